package com.caldatia.platform.content.post;

/**
 * Build order request.
 */
public class PstBuilderOrder extends PostContentBase<PstBuilderOrderData> {
}
