package com.caldatia.platform.content.post;

/**
 * Quick register request.
 */
public class RegisterPostContent extends PostContentBase<RegisterData> {
}
