// Stand-in for the LAN print agent (the cloud-print helper program a shop runs on a PC, WebSocket on port 13528): answers
// "getPrinters" with its printers and "print" with success, and keeps every message it received.
package devices;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class PrintAgent extends WebSocketServer {
    /** Every message the app sent, in order. */
    public final List<JSONObject> received = Collections.synchronizedList(new ArrayList<JSONObject>());
    private final String[] printers;
    private final CountDownLatch started = new CountDownLatch(1);

    public PrintAgent(String... printers) {
        super(new InetSocketAddress("127.0.0.1", 13528));
        this.printers = printers;
        setReuseAddr(true);
    }

    /** Starts listening on 127.0.0.1:13528 and returns once it does. */
    public PrintAgent begin() throws InterruptedException {
        start();
        started.await(5, TimeUnit.SECONDS);
        return this;
    }

    @Override
    public void onStart() {
        started.countDown();
    }

    @Override
    public void onMessage(WebSocket conn, String message) {
        JSONObject in = JSON.parseObject(message);
        received.add(in);
        JSONObject out = new JSONObject();
        out.put("cmd", in.getString("cmd"));
        out.put("requestID", in.getString("requestID"));
        if ("getPrinters".equals(in.getString("cmd"))) {
            List<JSONObject> list = new ArrayList<>();
            for (String name : printers) {
                JSONObject p = new JSONObject();
                p.put("name", name);
                list.add(p);
            }
            out.put("printers", list);
        } else {
            out.put("status", "success");
        }
        conn.send(out.toJSONString());
    }

    @Override
    public void onOpen(WebSocket conn, ClientHandshake handshake) {
    }

    @Override
    public void onClose(WebSocket conn, int code, String reason, boolean remote) {
    }

    @Override
    public void onError(WebSocket conn, Exception ex) {
    }
}
