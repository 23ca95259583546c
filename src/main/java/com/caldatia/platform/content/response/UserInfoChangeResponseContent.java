package com.caldatia.platform.content.response;

/**
 * Password change reply.
 */
public class UserInfoChangeResponseContent extends ResponseContentBase {
}
