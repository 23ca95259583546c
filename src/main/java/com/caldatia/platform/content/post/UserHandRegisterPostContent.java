package com.caldatia.platform.content.post;

/**
 * Register by hand request.
 */
public class UserHandRegisterPostContent extends PostContentBase<HandRegisterData> {
}
