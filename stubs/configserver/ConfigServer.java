package configserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.Closeable;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stands in for the config server that CloudConfig checks for updates. Started on 127.0.0.1 with port 0, it answers
 * GET /checkUpdate from the signed config files in the folder it is given (id, type and version read from each file's
 * header): for each config of the request's {@code configs} parameter ({@code id:localVersion,...}) whose newest file
 * has a higher version, an item with configId, configType, configVersion and downloadUrl; and it serves those files
 * at GET /files/{name}.
 */
public final class ConfigServer implements Closeable {

    private final File folder;
    private final HttpServer server;
    private final List<String> checks = new CopyOnWriteArrayList<>();
    private volatile int productVersion;
    private volatile int errorCode;

    public ConfigServer(File folder) throws IOException {
        this.folder = folder;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/checkUpdate", this::checkUpdate);
        server.createContext("/files/", this::serveFile);
        server.start();
    }

    /** The address to point the app at (Builder.setAreaHost). */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** The product version the check answers carry. */
    public void setProductVersion(int productVersion) {
        this.productVersion = productVersion;
    }

    /** With a code other than 0, every request is answered with that HTTP status and no body. */
    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    /** The {@code configs} parameter of each check request received, in order. */
    public List<String> checks() {
        return checks;
    }

    @Override
    public void close() {
        server.stop(0);
    }

    private void checkUpdate(HttpExchange exchange) throws IOException {
        Map<String, String> query = new HashMap<>();
        String rawQuery = exchange.getRequestURI().getRawQuery();
        for (String pair : rawQuery == null ? new String[0] : rawQuery.split("&")) {
            int eq = pair.indexOf('=');
            query.put(decode(eq < 0 ? pair : pair.substring(0, eq)), eq < 0 ? "" : decode(pair.substring(eq + 1)));
        }
        String configs = query.getOrDefault("configs", "");
        checks.add(configs);
        if (errorCode != 0) {
            answer(exchange, errorCode, null);
            return;
        }
        try {
            JSONArray items = new JSONArray();
            for (String config : configs.isEmpty() ? new String[0] : configs.split(",")) {
                int colon = config.lastIndexOf(':');
                JSONObject newest = newest(config.substring(0, colon));
                if (newest != null && newest.getInt("configVersion") > Integer.parseInt(config.substring(colon + 1))) {
                    items.put(newest);
                }
            }
            JSONObject body = new JSONObject().put("productVersion", productVersion).put("items", items);
            answer(exchange, 200, body.toString().getBytes(StandardCharsets.UTF_8));
        } catch (JSONException | RuntimeException e) {
            answer(exchange, 400, null);
        }
    }

    /** The item for the highest version of a config among the folder's files, or null. */
    private JSONObject newest(String configId) throws IOException, JSONException {
        JSONObject newest = null;
        File[] files = folder.listFiles();
        for (File file : files == null ? new File[0] : files) {
            try (DataInputStream in = new DataInputStream(new FileInputStream(file))) {
                in.readShort();
                in.readShort();
                in.readInt();
                byte[] id = new byte[in.readShort()];
                in.readFully(id);
                int version = in.readInt();
                int type = in.readByte();
                if (configId.equals(new String(id, StandardCharsets.UTF_8))
                        && (newest == null || version > newest.getInt("configVersion"))) {
                    newest = new JSONObject().put("configId", configId).put("configType", type)
                            .put("configVersion", version).put("downloadUrl", url() + "/files/" + file.getName());
                }
            }
        }
        return newest;
    }

    private void serveFile(HttpExchange exchange) throws IOException {
        String name = exchange.getRequestURI().getPath().substring("/files/".length());
        File[] files = folder.listFiles();
        for (File file : files == null || errorCode != 0 ? new File[0] : files) {
            if (file.getName().equals(name)) {
                answer(exchange, 200, Files.readAllBytes(file.toPath()));
                return;
            }
        }
        answer(exchange, errorCode != 0 ? errorCode : 404, null);
    }

    private static void answer(HttpExchange exchange, int code, byte[] body) throws IOException {
        exchange.sendResponseHeaders(code, body == null ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            if (body != null) {
                out.write(body);
            }
        }
    }

    private static String decode(String value) {
        return URLDecoder.decode(value, StandardCharsets.UTF_8);
    }
}
