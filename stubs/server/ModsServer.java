// Stand-in for the mods server (mods-server.example, addons.example): a small HTTPS server that,
// reached through the JVM's proxy settings, serves the file <data folder>/<host>/<path> with its
// Content-Length (or chunked, without it), and 404 when there is none. Its certificate, for both
// hosts, is made by the JDK's keytool; HttpsURLConnection's default socket factory is set to trust it.
// The proxy only opens tunnels (CONNECT): a request in cleartext is refused.
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

public class ModsServer {
    private static final char[] PASSWORD = "stand-in".toCharArray();
    private static SSLContext tls;
    private final HttpsServer server;
    private final ServerSocket proxy;
    /** Sends files chunked, without a Content-Length. */
    public boolean chunked;

    public ModsServer(final File data) throws Exception {
        server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(tls()));
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                String host = exchange.getRequestHeaders().getFirst("Host").split(":")[0];
                File file = new File(data, host + exchange.getRequestURI().getPath());
                if (file.isFile()) {
                    byte[] body = Files.readAllBytes(file.toPath());
                    exchange.sendResponseHeaders(200, chunked ? 0 : body.length);
                    OutputStream out = exchange.getResponseBody();
                    out.write(body);
                } else {
                    exchange.sendResponseHeaders(404, -1);
                }
                exchange.close();
            }
        });
        server.start();
        proxy = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        daemon(() -> {
            while (true) {
                Socket client = proxy.accept();
                daemon(() -> tunnel(client));
            }
        });
    }

    /** A key pair and certificate for both hosts, made once by keytool, as client and server context. */
    private static synchronized SSLContext tls() throws Exception {
        if (tls == null) {
            File store = File.createTempFile("mods-server", ".p12");
            store.delete();
            store.deleteOnExit();
            Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
                    "-keystore", store.getPath(), "-storetype", "PKCS12", "-storepass", new String(PASSWORD),
                    "-alias", "server", "-keyalg", "EC", "-validity", "2", "-dname", "CN=mods-server.example",
                    "-ext", "SAN=dns:mods-server.example,dns:addons.example").inheritIO().start();
            if (keytool.waitFor() != 0) {
                throw new IOException("keytool failed");
            }
            KeyStore keys = KeyStore.getInstance("PKCS12");
            try (InputStream in = new FileInputStream(store)) {
                keys.load(in, PASSWORD);
            }
            KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            keyManagers.init(keys, PASSWORD);
            TrustManagerFactory trustManagers = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            trustManagers.init(keys);
            tls = SSLContext.getInstance("TLS", "SunJSSE");
            tls.init(keyManagers.getKeyManagers(), trustManagers.getTrustManagers(), null);
        }
        return tls;
    }

    private interface Work {
        void run() throws IOException;
    }

    private static void daemon(final Work work) {
        Thread thread = new Thread(() -> {
            try {
                work.run();
            } catch (IOException e) {
                // a socket closed: that connection, or the whole proxy on stop(), is over
            }
        });
        thread.setDaemon(true);
        thread.start();
    }

    /** Answers a CONNECT with a tunnel to the HTTPS server, and anything else by closing. */
    private void tunnel(final Socket client) throws IOException {
        InputStream in = client.getInputStream();
        StringBuilder head = new StringBuilder();
        for (int c; head.indexOf("\r\n\r\n") < 0 && (c = in.read()) != -1; ) {
            head.append((char) c);
        }
        if (!head.toString().startsWith("CONNECT ")) {
            client.close();
            return;
        }
        client.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
        // Every tunnel goes to this one HTTPS server, whatever host and port the CONNECT line
        // names, where a real proxy would connect to the named target.
        final Socket target = new Socket(InetAddress.getLoopbackAddress(), server.getAddress().getPort());
        daemon(() -> copy(target.getInputStream(), client.getOutputStream(), client, target));
        copy(in, target.getOutputStream(), client, target);
    }

    private static void copy(InputStream in, OutputStream out, Socket client, Socket target) throws IOException {
        try {
            byte[] chunk = new byte[8192];
            for (int read; (read = in.read(chunk)) != -1; ) {
                out.write(chunk, 0, read);
            }
        } finally {
            client.close();
            target.close();
        }
    }

    /** Points the JVM's proxy settings at this server and trusts its certificate, so every URL is asked of it. */
    public void useAsProxy() {
        for (String scheme : new String[]{"http", "https"}) {
            System.setProperty(scheme + ".proxyHost", proxy.getInetAddress().getHostAddress());
            System.setProperty(scheme + ".proxyPort", String.valueOf(proxy.getLocalPort()));
        }
        HttpsURLConnection.setDefaultSSLSocketFactory(tls.getSocketFactory());
    }

    public void stop() {
        try {
            proxy.close();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        server.stop(0);
    }
}
