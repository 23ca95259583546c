package com.caldatia.platform.content.post;

/**
 * Init: asks for the pay app id.
 */
public class InitIappayPostContent extends PostContentBase<Object> {
}
