package com.caldatia.platform.content.post;

/**
 * Login request.
 */
public class UserLoginPostContent extends PostContentBase<UserLoginPostData> {
}
