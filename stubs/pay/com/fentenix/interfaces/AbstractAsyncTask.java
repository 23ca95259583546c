/*
 * Stand-in for the FenteNix pay SDK's request task (see FenteNix): only its callback type.
 */
package com.fentenix.interfaces;

import com.fentenix.interfaces.network.protocol.response.OrderMsgResponse;

public abstract class AbstractAsyncTask {
    public interface Callback {
        void onCallback(OrderMsgResponse response);
    }
}
