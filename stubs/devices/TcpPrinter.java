// Stand-in for a network receipt/label printer on a raw TCP port (the shop's LAN printer): keeps the bytes it is sent
// and, after each block, answers the three-line "~HS" status the app parses (paper out, paused, remaining, buffer full, error).
package devices;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.Charset;

public class TcpPrinter {
    private final ServerSocket server;
    private final ByteArrayOutputStream printed = new ByteArrayOutputStream();
    /** Field 2 of the first status line: 1 while the printer is out of paper. */
    public volatile boolean paperOut;

    public TcpPrinter() throws IOException {
        server = new ServerSocket(0, 5, InetAddress.getLoopbackAddress());
        Thread t = new Thread(this::serve, "TcpPrinter");
        t.setDaemon(true);
        t.start();
    }

    public int port() {
        return server.getLocalPort();
    }

    /** What was sent to the printer so far, as the GBK text the app encodes it in. */
    public String printed() {
        synchronized (printed) {
            return new String(printed.toByteArray(), Charset.forName("GBK"));
        }
    }

    private void serve() {
        while (!server.isClosed()) {
            try (Socket s = server.accept()) {
                InputStream in = s.getInputStream();
                byte[] buf = new byte[8192];
                for (int n; (n = in.read(buf)) > 0; ) {
                    synchronized (printed) {
                        printed.write(buf, 0, n);
                    }
                    int paper = paperOut ? 1 : 0;
                    String status = "\u0002030," + paper + "," + paper + ",1245,000,0,0,0,000,0,0,0\u0003\r\n"
                            + "\u0002001,0,0,0,1,2,6,0,00000000,1,000\u0003\r\n"
                            + "\u00021234,0\u0003\r\n";
                    s.getOutputStream().write(status.getBytes("GBK"));
                }
            } catch (IOException e) {
                // the app closed the connection or the printer was stopped
            }
        }
    }

    public void stop() throws IOException {
        server.close();
    }
}
