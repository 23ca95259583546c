package com.caldatia.platform.content.response;

/**
 * Binding reply.
 */
public class UserBindingResponseContent extends ResponseContentBase {
}
