package com.caldatia.platform.content.post;

/**
 * Login verify request.
 */
public class UserLoginVerifyPostContent extends PostContentBase<UserLoginVerifyPostData> {
}
