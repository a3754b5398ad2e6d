/*
 * Small working replacement for the efficiency-check web service that the app posts each report's
 * check to: an HTTP server on 127.0.0.1 that takes the JSON check on POST PATH, keeps each
 * well-formed one (in memory, and appended as a line to a file when one is given) and answers
 * {"ReplyId":"1"}, or {"ReplyId":"0"} for a body that is not a check.
 *
 * Start: java ... stub.webapi.EfficiencyCheckServer <port> <file>
 */
package stub.webapi;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class EfficiencyCheckServer implements HttpHandler {

    public static final String PATH = "/WebApi/api/pump/effeciencyCheckMobile";

    private final HttpServer mServer;
    private final File mFile;
    private final ObjectMapper mMapper = new ObjectMapper();
    private final List<JsonNode> mChecks = new CopyOnWriteArrayList<JsonNode>();

    /**
     * Port 0 takes a free port; a null file keeps the checks in memory only.
     */
    public EfficiencyCheckServer(int port, File file) throws IOException {
        mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        mServer.createContext(PATH, this);
        mFile = file;
    }

    public void start() {
        mServer.start();
    }

    public void stop() {
        mServer.stop(0);
    }

    /** The address to give the app as its server, such as http://127.0.0.1:8080. */
    public String getBaseUrl() {
        return "http://127.0.0.1:" + mServer.getAddress().getPort();
    }

    public List<JsonNode> getChecks() {
        return mChecks;
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String replyId = "0";
        if ("POST".equals(exchange.getRequestMethod())) {
            byte[] body = exchange.getRequestBody().readAllBytes();
            try {
                JsonNode check = mMapper.readTree(body);
                if (isCheck(check)) {
                    keep(check);
                    replyId = "1";
                }
            } catch (IOException notJson) {
                // answered as a body that is not a check
            }
        }
        byte[] reply = ("{\"ReplyId\":\"" + replyId + "\"}").getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(200, reply.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(reply);
        }
    }

    /** A check names its application type, lists at least one pump and gives its savings. */
    static boolean isCheck(JsonNode node) {
        return node != null && node.path("appType").isTextual()
                && node.path("pumpDataList").size() > 0
                && node.path("savings").isObject();
    }

    private synchronized void keep(JsonNode check) throws IOException {
        mChecks.add(check);
        if (mFile != null) {
            try (OutputStream out = new FileOutputStream(mFile, true)) {
                out.write((mMapper.writeValueAsString(check) + "\n").getBytes(StandardCharsets.UTF_8));
            }
        }
    }

    public static void main(String[] args) throws IOException {
        if (args.length != 2) {
            System.err.println("usage: EfficiencyCheckServer <port> <file>");
            System.exit(2);
        }
        EfficiencyCheckServer server = new EfficiencyCheckServer(Integer.parseInt(args[0]), new File(args[1]));
        server.start();
        System.out.println("Efficiency checks taken at " + server.getBaseUrl() + PATH + ", kept in " + args[1]);
    }
}
