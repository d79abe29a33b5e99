// Stand-in for the HTTP mail API that App and Mail call (GET /api/auth/v1/sendEmail?to=&title=&context=).
// It delivers each mail by appending it to an outbox file and answers with JSON on what it did.
// Run: java stubs/MailApi.java PORT OUTBOX; the programs reach it through -Dhttp.proxyHost/-Dhttp.proxyPort.
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.util.*;

public class MailApi {
    static int sent = 0;

    public static void main(String[] args) throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(args[0])), 0);
        server.createContext("/api/auth/v1/sendEmail", exchange -> {
            Map<String, String> q = new HashMap<>();
            String raw = exchange.getRequestURI().getRawQuery();
            for (String pair : raw == null ? new String[0] : raw.split("&")) {
                String[] kv = pair.split("=", 2);
                q.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
            }
            String mail = "To: " + q.get("to") + "\nTitle: " + q.get("title") + "\n\n" + q.get("context") + "\n\n";
            synchronized (MailApi.class) {
                Files.write(Paths.get(args[1]), mail.getBytes(StandardCharsets.UTF_8), StandardOpenOption.CREATE, StandardOpenOption.APPEND);
                sent++;
            }
            System.out.println("已发送邮件 " + sent + " 给 " + q.get("to") + ": " + q.get("title"));
            byte[] body = ("{\"code\":0,\"msg\":\"已发送\",\"to\":" + json(q.get("to")) + ",\"title\":" + json(q.get("title")) + ",\"sent\":" + sent + "}").getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json;charset=UTF-8");
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
    }

    static String json(String s) {
        return s == null ? "null" : "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"").replace("\n", "\\n") + "\"";
    }
}
