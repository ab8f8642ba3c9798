// Stand-in for the app's web server (R.string.WEBSITEURL), for running and testing the app on this machine.
// Run from the project root: java stubs/Backend.java [port]. Members are kept in memory; the slides are
// the files in stubs/SplashImages; uploaded bills are saved in stubs/uploads. SendOTP prints the password
// that it makes, standing for the SMS that the real server sends.
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Backend {
    static final File SLIDES = new File("stubs/SplashImages"), UPLOADS = new File("stubs/uploads");
    static final Map<String, Map<String, String>> members = new ConcurrentHashMap<>();
    static final Random random = new Random();

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/", Backend::handle);
        server.start();
        System.out.println("Stand-in backend on http://localhost:" + port);
    }

    static void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        System.out.println(exchange.getRequestMethod() + " " + path);
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        try {
            if (path.startsWith("/SplashImages/")) {
                File image = new File(SLIDES, new File(path).getName());
                if (image.isFile()) {
                    send(exchange, 200, "image/png", Files.readAllBytes(image.toPath()));
                } else {
                    send(exchange, 404, "text/plain", "Not found".getBytes());
                }
                return;
            }
            String reply;
            switch (path) {
                case "/api/SendOTP": {
                    String mobileNo = jsonField(body, "MobileNo");
                    String otp = String.format("%04d", random.nextInt(10000));
                    System.out.println("OTP for " + mobileNo + ": " + otp);
                    reply = object("strOTP", otp);
                    break;
                }
                case "/api/CheckMember": {
                    Map<String, String> member = members.get(jsonField(body, "MobileNo"));
                    reply = member == null ? object("Exists", "N", "Name", "", "EmailId", "", "Society", "", "Address", "")
                            : object("Exists", "Y", "Name", member.get("PersonName"), "EmailId", member.get("EmailId"),
                            "Society", member.get("SocietyName"), "Address", member.get("Address"));
                    break;
                }
                case "/api/SaveBirlaClient": {
                    Map<String, String> form = form(body);
                    boolean known = members.containsKey(form.get("MobileNo"));
                    members.put(form.get("MobileNo"), form);
                    reply = object("RetStr", known ? "Details updated" : "Registered successfully");
                    break;
                }
                case "/api/GetSplashImages": {
                    StringBuilder list = new StringBuilder();
                    String[] names = SLIDES.list();
                    Arrays.sort(names);
                    for (String name : names) {
                        String caption = name.replaceFirst("\\.[^.]*$", "").replace('_', ' ');
                        list.append(list.length() > 0 ? "," : "").append(object("ImageName", name, "DisplayText", caption));
                    }
                    reply = list.toString();
                    break;
                }
                case "/api/UploadBill": {
                    Map<String, String> form = form(body);
                    String prefix = form.get("MobileNo") + "-" + System.currentTimeMillis();
                    UPLOADS.mkdirs();
                    Files.write(new File(UPLOADS, prefix + "-product.jpg").toPath(), Base64.getMimeDecoder().decode(form.get("ProductImage")));
                    Files.write(new File(UPLOADS, prefix + "-bill.jpg").toPath(), Base64.getMimeDecoder().decode(form.get("BillImage")));
                    System.out.println("Bill for " + form.get("BillFor") + " saved as " + prefix);
                    reply = object("RetStr", "Bill uploaded");
                    break;
                }
                default:
                    send(exchange, 404, "text/plain", "Not found".getBytes());
                    return;
            }
            send(exchange, 200, "application/json", ("[" + reply + "]").getBytes(StandardCharsets.UTF_8));
        } catch (RuntimeException e) {
            send(exchange, 400, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    static void send(HttpExchange exchange, int status, String type, byte[] data) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, data.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(data);
        }
    }

    static String jsonField(String json, String name) {
        Matcher m = Pattern.compile("\"" + name + "\"\\s*:\\s*\"((?:[^\"\\\\]|\\\\.)*)\"").matcher(json);
        if (!m.find()) {
            throw new IllegalArgumentException("No " + name);
        }
        return m.group(1);
    }

    static Map<String, String> form(String body) {
        Map<String, String> form = new HashMap<>();
        for (String pair : body.split("&")) {
            String[] kv = pair.split("=", 2);
            form.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
        }
        return form;
    }

    // A JSON object of the given names and values; answers are arrays of these.
    static String object(String... namesAndValues) {
        StringBuilder json = new StringBuilder("{");
        for (int i = 0; i < namesAndValues.length; i += 2) {
            String value = namesAndValues[i + 1] == null ? "" : namesAndValues[i + 1];
            json.append(i > 0 ? "," : "").append('"').append(namesAndValues[i]).append("\":\"")
                    .append(value.replace("\\", "\\\\").replace("\"", "\\\"")).append('"');
        }
        return json.append("}").toString();
    }
}
