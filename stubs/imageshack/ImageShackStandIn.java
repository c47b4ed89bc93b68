// Stand-in for the ImageShack API (api.imageshack.us) and image host (imagizer.imageshack.us),
// which can't be reached here. It serves one folder as the album.
package imageshack;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * Serves a folder laid out as img<server>/<bucket>/<filename>. Any album request
 * (api.imageshack.us/v2/albums/...) is answered with a listing of that folder's files, and each
 * file's bytes are served at imagizer.imageshack.us/a/img<server>/<bucket>/<filename>. Anything
 * else is 404. The app's fixed urls reach it as the JVM's http proxy (see useAsProxy).
 */
public class ImageShackStandIn {
    private final File album;
    private final HttpServer server;

    public ImageShackStandIn(File album) throws IOException {
        this.album = album;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** Sends every http url of this JVM through this server. */
    public void useAsProxy() {
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        // Through a proxy the request line holds the whole url, so the uri has its host.
        URI uri = exchange.getRequestURI();
        String path = uri.getPath();
        byte[] body = null;
        try {
            // Any album id and any query get the same listing, whereas the real API answers for
            // the album named.
            if ("api.imageshack.us".equals(uri.getHost()) && path.startsWith("/v2/albums/")) {
                body = listing().getBytes(StandardCharsets.UTF_8);
            } else if ("imagizer.imageshack.us".equals(uri.getHost()) && path.startsWith("/a/")) {
                File file = new File(album, path.substring("/a/".length()));
                if (file.isFile()) {
                    body = Files.readAllBytes(file.toPath());
                }
            }
        } catch (JSONException e) {
            throw new IOException(e);
        }
        // No Content-Type header is sent, unlike a real image host.
        exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
        if (body != null) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        }
        exchange.close();
    }

    /** {"result":{"images":[{"id","server","bucket","filename","original_filename"}, ...]}} */
    private String listing() throws JSONException {
        JSONArray images = new JSONArray();
        for (File serverDir : album.listFiles((dir, name) -> name.startsWith("img"))) {
            for (File bucket : serverDir.listFiles(File::isDirectory)) {
                for (File file : bucket.listFiles(File::isFile)) {
                    String name = file.getName();
                    images.put(new JSONObject()
                            .put("id", name.replaceFirst("\\.[^.]*$", ""))
                            .put("server", serverDir.getName().substring("img".length()))
                            .put("bucket", bucket.getName())
                            .put("filename", name)
                            .put("original_filename", name));
                }
            }
        }
        return new JSONObject().put("result", new JSONObject().put("images", images)).toString();
    }
}
