package com.caldatia.platform.content.post;

/**
 * Password change request.
 */
public class UserInfoChangePostContent extends PostContentBase<UserInfoChangePostData> {
}
