package com.caldatia.platform.content.response;

/**
 * Register by hand reply.
 */
public class UserHandRegisterResponseContent extends ResponseContentBase {
}
