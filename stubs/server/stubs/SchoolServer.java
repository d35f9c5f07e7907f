package stubs;

import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the school's server, which cannot be had: answers the paths that the app requests
 * from one school's data in stubs/school.json, looked up by the parameters sent, on a free port of
 * this machine. Opinion edits are kept for as long as it runs.
 */
public class SchoolServer {
    private final JsonObject school;
    private final HttpServer server;

    public SchoolServer() throws IOException {
        try (Reader reader = Files.newBufferedReader(Paths.get("stubs/school.json"))) {
            school = JsonParser.parseReader(reader).getAsJsonObject();
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    /** The signed-in user, as the app's sign-in would have stored it. */
    public JsonObject user() {
        return school.getAsJsonObject("user");
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        JsonObject reply = new JsonObject();
        try (InputStream in = exchange.getRequestBody()) {
            reply.add("data", answer(exchange.getRequestURI().getPath().substring(1), params(in)));
            reply.addProperty("code", 0);
        } catch (IllegalArgumentException e) {
            reply.addProperty("code", 1);
            reply.addProperty("msg", e.getMessage());
        }
        byte[] body = reply.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().add("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private synchronized JsonElement answer(String path, Map<String, String> params) {
        switch (path) {
            case "school_public/school_info":
            case "school_public/2c_app_studies_menu":
            case "school_public/2c_app_growth_menu":
                return school.get(path);
            case "school_public/class_course":
                return known(school.getAsJsonObject("classes"), params.get("class_id"), "班级");
            case "record/grade_option":
                return student(params).get("grades");
            case "record/archives_diathesis/term_list":
                return orNull(student(params).getAsJsonObject("terms").get(params.get("grade_id")));
            case "record/archives/student_id_report_status":
            case "record/archives_diathesis/connents_info":
                return orNull(report(params));
            case "record/archives_diathesis/opinion_edit":
            case "record/archives_diathesis/student_opinion_edit":
                JsonObject report = report(params);
                if (report == null) {
                    throw new IllegalArgumentException("暂无素质报告单");
                }
                String field = path.endsWith("student_opinion_edit") ? "student_opinion" : "opinion";
                report.addProperty(field, params.get(field));
                return new JsonObject();
            default:
                throw new IllegalArgumentException("未知的接口 " + path);
        }
    }

    private JsonObject student(Map<String, String> params) {
        return known(school.getAsJsonObject("students"), params.get("student_id"), "学生").getAsJsonObject();
    }

    private JsonObject report(Map<String, String> params) {
        JsonElement report = student(params).getAsJsonObject("reports")
                .get(params.get("term_id") + "_" + params.get("semester"));
        return report == null ? null : report.getAsJsonObject();
    }

    private static JsonElement known(JsonObject all, String id, String what) {
        if (id == null || !all.has(id)) {
            throw new IllegalArgumentException("未知的" + what + " " + id);
        }
        return all.get(id);
    }

    private static JsonElement orNull(JsonElement element) {
        return element == null ? JsonNull.INSTANCE : element;
    }

    private static Map<String, String> params(InputStream in) throws IOException {
        Map<String, String> params = new HashMap<>();
        String body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        for (String pair : body.split("&")) {
            int mark = pair.indexOf('=');
            if (mark > 0) {
                params.put(URLDecoder.decode(pair.substring(0, mark), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(mark + 1), StandardCharsets.UTF_8));
            }
        }
        return params;
    }
}
