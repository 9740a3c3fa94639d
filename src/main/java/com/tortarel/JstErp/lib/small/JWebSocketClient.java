package com.tortarel.JstErp.lib.small;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.drafts.Draft_6455;

import java.net.URI;

/**
 * WebSocket client of the LAN print agent (ws://<ip>:13528); callers subclass it with their
 * onOpen/onMessage/onClose/onError.
 */
public abstract class JWebSocketClient extends WebSocketClient {
    public JWebSocketClient(URI serverUri) {
        super(serverUri, new Draft_6455());
    }
}
