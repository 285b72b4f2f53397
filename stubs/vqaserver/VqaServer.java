// Stand-in for the vendor's remote visual question answering service (the cloud host that
// vqasdk.VqaDetectCloud names). A small local HTTP server that answers the client's request format
// from what it receives: it echoes the request id and checks that a question and an image came. It
// computes no answer: it gives the one a test handed in (setAnswer), else answers "no answer".
// Point the app at it with the secure setting "vqa_server_url" = url().
package vqaserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

public final class VqaServer {
    /** Status codes: the client's success code, a request without question or image, no answer. */
    public static final String SUCCESS = "0000000000";
    public static final String BAD_REQUEST = "0000000001";
    public static final String NO_ANSWER = "0000000002";

    private final HttpServer mServer;
    private volatile String mAnswer;
    private volatile JsonObject mLastRequest;

    private VqaServer(int port) throws IOException {
        mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        mServer.createContext("/hiai/api/cv/v1/visual", this::handle);
        mServer.start();
    }

    /** Starts on the given port (0: any free port). */
    public static VqaServer start(int port) throws IOException {
        return new VqaServer(port);
    }

    public static void main(String[] args) throws IOException {
        VqaServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("VQA stand-in at " + server.url());
    }

    /** The value for the "vqa_server_url" setting. */
    public String url() {
        return "http://127.0.0.1:" + mServer.getAddress().getPort();
    }

    /** The answer to give to well-formed requests; null for none. */
    public void setAnswer(String answer) {
        mAnswer = answer;
    }

    /** The last request body received, or null. */
    public JsonObject getLastRequest() {
        return mLastRequest;
    }

    public void stop() {
        mServer.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        JsonObject response = new JsonObject();
        try (InputStream in = exchange.getRequestBody()) {
            JsonObject request = JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8))
                    .getAsJsonObject();
            mLastRequest = request;
            response.add("requestId", request.get("requestId"));
            JsonObject content = request.getAsJsonObject("content");
            String answer = mAnswer;
            if (content == null || isEmpty(content, "question") || isEmpty(content, "image")) {
                reply(response, BAD_REQUEST, "no question or image", null);
            } else if (answer == null) {
                reply(response, NO_ANSWER, "no answer", null);
            } else {
                reply(response, SUCCESS, "success", answer);
            }
        } catch (RuntimeException e) {
            reply(response, BAD_REQUEST, "not a JSON request", null);
        }
        byte[] body = response.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static boolean isEmpty(JsonObject json, String key) {
        return !json.has(key) || json.get(key).isJsonNull() || json.get(key).getAsString().isEmpty();
    }

    private static void reply(JsonObject response, String statusCode, String description, String answer) {
        response.addProperty("statusCode", statusCode);
        response.addProperty("description", description);
        response.addProperty("answer", answer);
        response.add("grounding", new JsonArray());
    }
}
