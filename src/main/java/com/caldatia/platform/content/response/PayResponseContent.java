package com.caldatia.platform.content.response;

/**
 * The pay's outcome.
 */
public class PayResponseContent extends ResponseContentBase {
}
