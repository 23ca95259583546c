package com.caldatia.platform.content.post;

/**
 * Binding request.
 */
public class UserBindingPostContent extends PostContentBase<UserBindingPostData> {
}
