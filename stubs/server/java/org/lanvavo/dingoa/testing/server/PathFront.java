// Part of the backend stand-in (see BackendServer): what listens on its ports 80 and 443. The app
// names some paths with a doubled slash after the host (https://pan.company.example//app/...),
// a request line the JDK's HttpServer refuses (400 "Bad request URI") before any handler sees it.
// The front takes each connection (ending TLS on 443), turns the slashes that start the request's
// path into one, and relays the connection to the HttpServer on its own port. That server closes
// every connection after its answer (Connection: close), so a connection carries one request.
package org.lanvavo.dingoa.testing.server;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;

final class PathFront {

    private PathFront() {
    }

    static void start(ServerSocket front, InetSocketAddress server, ExecutorService executor) {
        executor.execute(() -> {
            while (!front.isClosed()) {
                try {
                    Socket client = front.accept();
                    executor.execute(() -> relay(client, server, executor));
                } catch (IOException e) {
                    // a connection that failed to open: wait for the next one
                }
            }
        });
    }

    private static void relay(Socket client, InetSocketAddress server, ExecutorService executor) {
        try (Socket app = client; Socket backend = new Socket(server.getAddress(), server.getPort())) {
            InputStream in = app.getInputStream();
            ByteArrayOutputStream line = new ByteArrayOutputStream();
            for (int b; (b = in.read()) >= 0; ) {
                line.write(b);
                if (b == '\n')
                    break;
            }
            String request = new String(line.toByteArray(), StandardCharsets.ISO_8859_1).replaceFirst("^(\\S+ )/{2,}", "$1/");
            OutputStream out = backend.getOutputStream();
            out.write(request.getBytes(StandardCharsets.ISO_8859_1));
            out.flush();
            executor.execute(() -> copy(in, out));
            copy(backend.getInputStream(), app.getOutputStream());
        } catch (IOException e) {
            // the app or the server went away: nothing more to relay
        }
    }

    private static void copy(InputStream in, OutputStream out) {
        byte[] buf = new byte[8192];
        try {
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
                out.flush();
            }
        } catch (IOException e) {
            // the other side closed
        }
    }
}
