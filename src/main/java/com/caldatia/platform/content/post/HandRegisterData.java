package com.caldatia.platform.content.post;

/**
 * Register by hand: the chosen user name and its MD5 password, as a login carries them.
 */
public class HandRegisterData extends UserLoginPostData {
}
