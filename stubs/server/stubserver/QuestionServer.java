/*
 * Stand-in for the app's question server, which can't be had here. On the JDK alone it answers, from
 * questions.tsv and images/ beside it:
 * v4/v5_arrayofquenc.php?qid=N, the questions with an id above N;
 * v4/v5_quupdateenc.php?dated=yyyyMMdd, the questions changed on or after that date;
 * images/NAME.jpg, a question's image.
 * Questions go out as the app stores them: text fields as Base64 of UTF-8, ans as Base64 of the id
 * followed by the answer letter.
 * Run from the project's root: java stubs/server/stubserver/QuestionServer.java [port], 8089 by default.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.function.Predicate;

public class QuestionServer {

    private static final String[] FIELDS = {"question", "opta", "optb", "optc", "optd"};

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8089;
        start(port, Paths.get("stubs", "server"));
        System.out.println("Question server on http://127.0.0.1:" + port + "/");
    }

    public static HttpServer start(int port, Path dir) throws IOException {
        List<String[]> rows = new ArrayList<>();
        List<String> lines = Files.readAllLines(dir.resolve("questions.tsv"), StandardCharsets.UTF_8);
        for (String line : lines.subList(1, lines.size())) {
            if (!line.isEmpty()) {
                rows.add(line.split("\t", -1));
            }
        }
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/v4/v5_arrayofquenc.php", exchange -> {
            int qid = Integer.parseInt(parameter(exchange, "qid"));
            sendQuestions(exchange, rows, row -> Integer.parseInt(row[0]) > qid);
        });
        server.createContext("/v4/v5_quupdateenc.php", exchange -> {
            String dated = parameter(exchange, "dated");
            sendQuestions(exchange, rows, row -> !row[2].isEmpty() && row[2].compareTo(dated) >= 0);
        });
        server.createContext("/images/", exchange -> {
            String name = Paths.get(exchange.getRequestURI().getPath()).getFileName().toString();
            Path image = dir.resolve("images").resolve(name);
            if (Files.isRegularFile(image)) {
                send(exchange, 200, "image/jpeg", Files.readAllBytes(image));
            } else {
                send(exchange, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
            }
        });
        server.start();
        return server;
    }

    private static void sendQuestions(HttpExchange exchange, List<String[]> rows, Predicate<String[]> wanted) throws IOException {
        StringBuilder json = new StringBuilder("[");
        for (String[] row : rows) {
            if (wanted.test(row)) {
                append(json, row);
            }
        }
        send(exchange, 200, "application/json", json.append(']').toString().getBytes(StandardCharsets.UTF_8));
    }

    /**
     * A row is: id, catid, changed, question, opta, optb, optc, optd, answer letter, explanation, img.
     */
    private static void append(StringBuilder json, String[] row) {
        if (json.length() > 1) {
            json.append(',');
        }
        json.append("{\"id\":\"").append(row[0]).append("\",\"catid\":\"").append(row[1]).append('"');
        for (int i = 0; i < FIELDS.length; i++) {
            json.append(",\"").append(FIELDS[i]).append("\":\"").append(encode(row[3 + i])).append('"');
        }
        json.append(",\"ans\":\"").append(encode(row[0] + row[8])).append('"');
        json.append(",\"explanation\":\"").append(encode(row[9])).append('"');
        json.append(",\"img\":\"").append(row[10].replace("\\", "\\\\").replace("\"", "\\\"")).append('"');
        json.append(",\"yourans\":\"0\"}");
    }

    private static String encode(String text) {
        return Base64.getEncoder().encodeToString(text.getBytes(StandardCharsets.UTF_8));
    }

    private static String parameter(HttpExchange exchange, String name) {
        String query = exchange.getRequestURI().getRawQuery();
        for (String pair : query == null ? new String[0] : query.split("&")) {
            String[] parts = pair.split("=", 2);
            if (parts[0].equals(name) && parts.length == 2) {
                return URLDecoder.decode(parts[1], StandardCharsets.UTF_8);
            }
        }
        return "";
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
