/* Stand-in for the app's backend, a server that can't be had: the HTTP side. It is the JVM's proxy
 * for every placeholder host; plain http arrives in absolute form, https as CONNECT, answered over
 * TLS with the stand-in's own keystore. Each request is a form post handed to Backend. */
package standin;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.net.URLDecoder;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

final class Http {

    static final String HOSTS = "DNS:api.example,DNS:pay.example,DNS:admin.example,DNS:adminv3.example,"
            + "DNS:adminv3.driverservice.example,DNS:adminv3.service.example,DNS:api.driverapp.example,"
            + "DNS:admin.driver-app.example,DNS:admin.driver-service.example,DNS:admin.driverservice.example,"
            + "DNS:backend.example";

    private final Backend backend;
    private final ServerSocket serverSocket;
    private final SSLSocketFactory tls;

    Http(Backend backend, int port, File keystore, String password) throws Exception {
        this.backend = backend;
        if (!keystore.exists()) {
            keytool(keystore, password);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(KeyStore.getInstance(keystore, password.toCharArray()), password.toCharArray());
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(kmf.getKeyManagers(), null, null);
        tls = context.getSocketFactory();
        tls.createSocket().close(); // SunJSSE's statics before Robolectric installs Conscrypt first
        serverSocket = new ServerSocket();
        serverSocket.setReuseAddress(true);
        serverSocket.bind(new java.net.InetSocketAddress(InetAddress.getByName("127.0.0.1"), port));
        Thread accept = new Thread(() -> {
            while (!serverSocket.isClosed()) {
                try {
                    Socket socket = serverSocket.accept();
                    Thread worker = new Thread(() -> serve(socket), "stand-in-http");
                    worker.setDaemon(true);
                    worker.start();
                } catch (IOException closed) {
                    // the server is stopping
                }
            }
        }, "stand-in-accept");
        accept.setDaemon(true);
        accept.start();
    }

    void stop() throws IOException {
        serverSocket.close();
    }

    private static void keytool(File keystore, String password) throws Exception {
        keystore.getAbsoluteFile().getParentFile().mkdirs();
        String keytool = new File(System.getProperty("java.home"), "bin/keytool").getPath();
        Process p = new ProcessBuilder(keytool, "-genkeypair", "-alias", "standin", "-keyalg", "RSA", "-keysize", "2048",
                "-validity", "3650", "-dname", "CN=api.example", "-ext", "SAN=" + HOSTS, "-storetype", "PKCS12",
                "-keystore", keystore.getPath(), "-storepass", password, "-keypass", password).inheritIO().start();
        if (p.waitFor() != 0) {
            throw new IOException("keytool failed for " + keystore);
        }
    }

    /** One connection: keep-alive requests, switched to TLS by CONNECT. */
    private void serve(Socket socket) {
        try {
            InputStream in = new BufferedInputStream(socket.getInputStream());
            OutputStream out = socket.getOutputStream();
            for (String line; (line = readLine(in)) != null && !line.isEmpty(); ) {
                String[] request = line.split(" ");
                Map<String, String> headers = new HashMap<>();
                for (String h; (h = readLine(in)) != null && !h.isEmpty(); ) {
                    int colon = h.indexOf(':');
                    headers.put(h.substring(0, colon).trim().toLowerCase(Locale.ROOT), h.substring(colon + 1).trim());
                }
                if (request[0].equals("CONNECT")) {
                    out.write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(ISO_8859_1));
                    out.flush();
                    int colon = request[1].lastIndexOf(':');
                    SSLSocket ssl = (SSLSocket) tls.createSocket(socket, request[1].substring(0, colon),
                            Integer.parseInt(request[1].substring(colon + 1)), true);
                    ssl.setUseClientMode(false);
                    socket = ssl;
                    in = new BufferedInputStream(ssl.getInputStream());
                    out = ssl.getOutputStream();
                    continue;
                }
                // Only a Content-Length body is read, and a missing length counts as an empty
                // body. A chunked request body is left unread, although HTTP/1.1 servers must
                // accept chunked bodies.
                byte[] body = in.readNBytes(Integer.parseInt(headers.getOrDefault("content-length", "0")));
                String path = URI.create(request[1]).getRawPath();
                Map<String, Object> form = parse(headers.getOrDefault("content-type", ""), body);
                byte[] json;
                int status = 200;
                try {
                    json = Backend.json(backend.handle(path.replaceFirst("^/", ""), form)).getBytes(UTF_8);
                } catch (Backend.NotFound e) {
                    status = 404;
                    json = ("{\"result\":\"0\",\"msg\":\"" + e.getMessage() + "\"}").getBytes(UTF_8);
                }
                // The only error status is 404. Any other failure while handling a request ends
                // the connection without a status line.
                out.write(("HTTP/1.1 " + status + (status == 200 ? " OK" : " Not Found")
                        + "\r\nContent-Type: application/json; charset=utf-8\r\nContent-Length: " + json.length
                        + "\r\n\r\n").getBytes(ISO_8859_1));
                out.write(json);
                out.flush();
            }
        } catch (IOException e) {
            // the client went away
        } finally {
            try {
                socket.close();
            } catch (IOException ignored) {
                // already closed
            }
        }
    }

    /** Form fields; a file part is kept as its bytes under its field name. */
    static Map<String, Object> parse(String contentType, byte[] body) {
        Map<String, Object> form = new LinkedHashMap<>();
        if (contentType.contains("multipart/form-data")) {
            String boundary = "--" + contentType.substring(contentType.indexOf("boundary=") + 9).replace("\"", "");
            String text = new String(body, ISO_8859_1);
            for (String part : text.split(java.util.regex.Pattern.quote(boundary))) {
                int split = part.indexOf("\r\n\r\n");
                if (split < 0) {
                    continue;
                }
                String head = part.substring(0, split);
                String content = part.substring(split + 4, Math.max(split + 4, part.length() - 2));
                java.util.regex.Matcher name = java.util.regex.Pattern.compile("name=\"([^\"]*)\"").matcher(head);
                if (!name.find()) {
                    continue;
                }
                java.util.regex.Matcher file = java.util.regex.Pattern.compile("filename=\"([^\"]*)\"").matcher(head);
                if (file.find()) {
                    form.put(name.group(1), content.getBytes(ISO_8859_1));
                    form.put(name.group(1) + ".filename", new String(file.group(1).getBytes(ISO_8859_1), UTF_8));
                } else {
                    form.put(name.group(1), new String(content.getBytes(ISO_8859_1), UTF_8));
                }
            }
        } else if (body.length > 0) {
            for (String pair : new String(body, UTF_8).split("&")) {
                int eq = pair.indexOf('=');
                String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), UTF_8);
                form.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), UTF_8));
            }
        }
        return form;
    }

    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        for (int c; (c = in.read()) != '\n'; ) {
            if (c < 0) {
                return line.size() == 0 ? null : line.toString(ISO_8859_1);
            }
            if (c != '\r') {
                line.write(c);
            }
        }
        return line.toString(ISO_8859_1);
    }
}
