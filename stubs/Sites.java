// Stand-in for the sites App and App2 drive, www.wukong.com (tabs, a plain sign-in that sets a lasting cookie,
// invited questions, answer editor, human check) and zhidao.baidu.com (search, results, answers), on one TLS port,
// chosen by the Host header. Run: java stubs/Sites.java PORT DATA N (human check after every N-th answer, 0: off)
import com.sun.net.httpserver.*;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import java.io.*;
import java.net.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.security.KeyStore;
import java.util.*;
import java.util.concurrent.Executors;

public class Sites {
    static List<String> tabs = new ArrayList<>();
    static List<String[]> questions = new ArrayList<>(); // {tab index, question}
    static List<String[]> entries = new ArrayList<>();   // {title, best answer, answer}
    static Map<Integer, String> answers = new HashMap<>();
    static int verifyEvery;

    public static void main(String[] args) throws Exception {
        for (String line : Files.readAllLines(Paths.get(args[1]), StandardCharsets.UTF_8)) {
            String[] f = line.split("\\|", -1);
            if (f[0].equals("tab")) tabs.add(f[1]);
            if (f[0].equals("q")) questions.add(new String[]{String.valueOf(tabs.size() - 1), f[1]});
            if (f[0].equals("z")) entries.add(new String[]{f[1], f[2], f[3]});
        }
        verifyEvery = Integer.parseInt(args[2]);
        File keystore = File.createTempFile("sites", ".p12");
        keystore.delete();
        new ProcessBuilder(Paths.get(System.getProperty("java.home"), "bin", "keytool").toString(), "-genkeypair", "-keyalg", "RSA",
                "-alias", "stub", "-dname", "CN=localhost", "-validity", "365", "-keystore", keystore.getPath(),
                "-storepass", "changeit", "-keypass", "changeit").inheritIO().start().waitFor();
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(KeyStore.getInstance(keystore, "changeit".toCharArray()), "changeit".toCharArray());
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(args[0])), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/", exchange -> {
            if (exchange.getRequestHeaders().getFirst("Host").startsWith("zhidao.")) zhidao(exchange); else wukong(exchange);
        });
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
        System.out.println("站点替身已启动: " + args[0]);
    }

    static synchronized void wukong(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        Map<String, String> q = params(ex.getRequestURI().getRawQuery());
        String cookie = ex.getRequestHeaders().getFirst("Cookie");
        boolean signedIn = cookie != null && cookie.contains("sid=");
        if (path.equals("/login")) {
            System.out.println("已登录");
            ex.getResponseHeaders().add("Set-Cookie", "sid=" + System.currentTimeMillis() + "; Max-Age=31536000; Path=/");
            ex.getResponseHeaders().add("Location", "/winner/");
            send(ex, 302, "");
        } else if (path.equals("/winner/")) {
            int tab = q.containsKey("tab") ? Integer.parseInt(q.get("tab")) : 0;
            if (q.containsKey("tab")) System.out.println("打开标签 " + tab + " " + tabs.get(tab));
            StringBuilder html = new StringBuilder("<div id=wrapper><main><div></div><div><div>");
            for (int i = 0; i < tabs.size(); i++) {
                html.append("<div onclick=\"location='/winner/?tab=").append(i).append("'\">").append(tabs.get(i)).append("</div>");
            }
            html.append("</div></div></main></div>");
            if (!signedIn) {
                html.append("<div id=pagelet-midbar><div><div><div></div><div><div></div><div><div><div>")
                        .append("<a href=/login>登录</a></div></div></div></div></div></div></div>");
            } else {
                html.append("<div id=invite-question-list><div><div>");
                for (int i = 0; i < questions.size(); i++) {
                    if (questions.get(i)[0].equals(String.valueOf(tab)) && !answers.containsKey(i)) {
                        html.append("<div><a href=\"/question/").append(i).append("/\" target=_blank>")
                                .append(esc(questions.get(i)[1])).append("</a></div>");
                    }
                }
                html.append("</div></div></div>");
            }
            send(ex, 200, html.toString());
        } else if (path.startsWith("/question/")) {
            int id = Integer.parseInt(path.split("/")[2]);
            String verify = "";
            if (ex.getRequestMethod().equals("POST")) {
                String text = params(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)).get("text");
                answers.put(id, text);
                System.out.println("回答 " + id + " " + questions.get(id)[1] + ": " + text);
                if (verifyEvery > 0 && answers.size() % verifyEvery == 0) verify = "<div id=verify-bar-box>请完成验证</div>";
            }
            send(ex, 200, "<title>" + esc(questions.get(id)[1]) + "？-悟空问答</title>" + verify
                    + "<div id=main-index-question-list><div></div><div><div><div></div><div></div><div></div><div></div><div>"
                    + "<div id=write-ueditor-inline contenteditable=true style=\"min-height:40px\"></div>"
                    + "<form method=post><input type=hidden name=text></form><div><div></div><div></div><div>"
                    + "<a href=# onclick=\"var f=document.forms[0];f.text.value=document.getElementById('write-ueditor-inline').innerText;f.submit();return false\">"
                    + "回答</a></div></div></div></div></div></div>");
        } else {
            send(ex, 404, "");
        }
    }

    static void zhidao(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        String word = params(ex.getRequestURI().getRawQuery()).getOrDefault("word", "");
        StringBuilder html = new StringBuilder("<form action=/search><input id=kw name=word value=\"")
                .append(esc(word)).append("\"><button id=search-btn>搜索答案</button></form>");
        if (path.equals("/search")) {
            List<Integer> found = new ArrayList<>();
            for (int i = 0; i < entries.size(); i++) {
                if (score(word, entries.get(i)[0]) > 0) found.add(i);
            }
            found.sort((a, b) -> score(word, entries.get(b)[0]) - score(word, entries.get(a)[0]));
            System.out.println("搜索 " + word + ": " + found.size() + " 条");
            html.append("<div id=wgt-list>");
            for (int i : found) {
                html.append("<dl><dt><a href=\"/question/").append(i).append(".html\" target=_blank>")
                        .append(esc(entries.get(i)[0])).append("</a></dt></dl>");
            }
            html.append("</div>");
        } else if (path.startsWith("/question/")) {
            String[] entry = entries.get(Integer.parseInt(path.replaceAll("\\D", "")));
            html = new StringBuilder("<title>" + esc(entry[0]) + "</title>");
            if (!entry[1].isEmpty()) {
                // the best answer stays folded until its button is clicked
                html.append("<div class=best-text style=\"display:none\">").append(esc(entry[1])).append("</div>")
                        .append("<span class=wgt-best-showbtn onclick=\"document.querySelector('.best-text').style.display='block'\">展开全部</span>");
            }
            html.append("<div class=answer-text>").append(esc(entry[2])).append("</div>");
        } else if (!path.equals("/")) {
            send(ex, 404, "");
            return;
        }
        send(ex, 200, html.toString());
    }

    // How many two-character pieces of the query stand in the title
    static int score(String query, String title) {
        int n = 0;
        for (int i = 0; i + 2 <= query.length(); i++) {
            if (title.contains(query.substring(i, i + 2)) && query.indexOf(query.substring(i, i + 2)) == i) n++;
        }
        return n;
    }

    static Map<String, String> params(String raw) {
        Map<String, String> map = new HashMap<>();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            String[] kv = pair.split("=", 2);
            if (kv.length == 2) map.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), URLDecoder.decode(kv[1], StandardCharsets.UTF_8));
        }
        return map;
    }

    static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    static void send(HttpExchange ex, int status, String body) throws IOException {
        byte[] bytes = ("<!DOCTYPE html><meta charset=utf-8>" + body).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "text/html;charset=UTF-8");
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }
}
