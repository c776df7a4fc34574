package portal;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the news portal's mobile API (the paths of the app's ApiUrl), an HTTP server on
 * this machine with its state in memory. Paths are matched by their last part, ignoring case, and
 * replies have the shapes the app's http/api parsers read. The notifications and the version come
 * from whoever starts it: {@code java -cp target/classes portal.PortalServer PORT VERSION
 * [PUSH|MESSAGE|REGDATE ...]}.
 */
public class PortalServer {

    /** Push setting tags by the gb number the app sends; gb 0 is all of them. */
    private static final String[] TAGS = {null, "ingul", "main", "opinion", "goodfee", null, "selnewat", "inews", "jim",
            "etiq", "selsrsat", "selgrpat"};

    private final HttpServer server;
    private final String version;
    private final List<String[]> notices = new ArrayList<>();
    private final Map<String, Map<String, String>> settingsByToken = new HashMap<>();
    private final Map<String, String> tokenByMember = new HashMap<>();
    private final List<String> calls = new ArrayList<>();

    public PortalServer(int port, String version) throws IOException {
        this.version = version;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** A new unread notification; its code is its place in the list, from 1. */
    public synchronized void addNotice(String push, String message, String regDate) {
        notices.add(new String[]{String.valueOf(notices.size() + 1), push, message, regDate, "T"});
    }

    /** How many calls reached the endpoint, named as in its path without .aspx. */
    public synchronized int calls(String endpoint) {
        int count = 0;
        for (String call : calls) {
            if (call.equalsIgnoreCase(endpoint)) count++;
        }
        return count;
    }

    /** The push settings the portal holds for a token, tag to Y or N; null for an unknown token. */
    public synchronized Map<String, String> settings(String token) {
        return settingsByToken.get(token);
    }

    private synchronized String reply(String endpoint, Map<String, String> query, String member) {
        calls.add(endpoint);
        String token = query.get("token");
        if (token != null && !token.isEmpty() && member != null) {
            tokenByMember.put(member, token);
        }

        switch (endpoint) {
            case "updatetoken":
                settingsOf(token);
                return "0";
            case "noti_start":
                setAll(settingsOf(token), "Y");
                return "<result>ok</result>";
            case "setpush":
                int gb = Integer.parseInt(query.get("gb"));
                if (gb == 0) {
                    setAll(settingsOf(token), query.get("setup"));
                } else {
                    settingsOf(token).put(TAGS[gb], query.get("setup"));
                }
                return "<result>ok</result>";
            case "getpush":
                if (token == null && member != null) token = tokenByMember.get(member);
                StringBuilder push = new StringBuilder("<push>");
                for (Map.Entry<String, String> tag : settingsOf(token == null ? "" : token).entrySet()) {
                    push.append('<').append(tag.getKey()).append('>').append(tag.getValue())
                            .append("</").append(tag.getKey()).append('>');
                }
                return push.append("</push>").toString();
            case "noti_list_v2":
                int pageSize = Integer.parseInt(query.get("pageSize"));
                int from = (Integer.parseInt(query.get("pageNo")) - 1) * pageSize;
                StringBuilder list = new StringBuilder("<notify>");
                for (int i = from; i < Math.min(from + pageSize, notices.size()); i++) {
                    String[] notice = notices.get(i);
                    list.append("<list><code>").append(notice[0]).append("</code><push>").append(notice[1])
                            .append("</push><message>").append(escape(notice[2])).append("</message><new_gb>")
                            .append(notice[4]).append("</new_gb><regDate>").append(notice[3]).append("</regDate></list>");
                }
                return list.append("</notify>").toString();
            case "noti_view":
                for (String[] notice : notices) {
                    if (notice[0].equals(query.get("code"))) notice[4] = "F";
                }
                return "<result>OK</result>";
            case "noti_count_v2":
                int unread = 0;
                for (String[] notice : notices) {
                    if ("T".equals(notice[4])) unread++;
                }
                return "<count>" + unread + "</count>";
            case "set_logout":
                return "<result>OK</result>";
            case "checkver":
                return "<version>" + version + "</version>";
            default:
                return null;
        }
    }

    private Map<String, String> settingsOf(String token) {
        Map<String, String> settings = settingsByToken.get(token);
        if (settings == null) {
            settings = new LinkedHashMap<>();
            setAll(settings, "N");
            settingsByToken.put(token, settings);
        }
        return settings;
    }

    private static void setAll(Map<String, String> settings, String setup) {
        for (String tag : TAGS) {
            if (tag != null) settings.put(tag, setup);
        }
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String endpoint = path.substring(path.lastIndexOf('/') + 1).toLowerCase().replace(".aspx", "");
        String member = null;
        String cookie = exchange.getRequestHeaders().getFirst("Cookie");
        if (cookie != null) {
            for (String part : cookie.split(";")) {
                String[] pair = part.trim().split("=", 2);
                if (pair.length == 2 && pair[0].equals("MemId")) member = pair[1];
            }
        }

        String body;
        try {
            body = reply(endpoint, parse(exchange.getRequestURI().getRawQuery()), member);
        } catch (RuntimeException e) {
            body = null;
        }
        byte[] bytes = (body == null ? "not found" : body).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", body == null ? "text/plain; charset=utf-8"
                : body.startsWith("<") ? "text/xml; charset=utf-8" : "text/plain; charset=utf-8");
        exchange.sendResponseHeaders(body == null ? 404 : 200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static Map<String, String> parse(String rawQuery) throws UnsupportedEncodingException {
        Map<String, String> query = new HashMap<>();
        if (rawQuery != null) {
            for (String part : rawQuery.split("&")) {
                String[] pair = part.split("=", 2);
                query.put(URLDecoder.decode(pair[0], "UTF-8"), pair.length == 2 ? URLDecoder.decode(pair[1], "UTF-8") : "");
            }
        }
        return query;
    }

    public static void main(String[] args) throws IOException {
        PortalServer portal = new PortalServer(Integer.parseInt(args[0]), args[1]);
        for (int i = 2; i < args.length; i++) {
            String[] notice = args[i].split("\\|", 3);
            portal.addNotice(notice[0], notice[1], notice[2]);
        }
        System.out.println("portal stand-in at http://127.0.0.1:" + portal.getPort());
    }
}
