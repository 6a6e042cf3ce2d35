// Stand-in for the serverless monitoring API (registration service and event service) and for
// CloudWatch Logs, which can't be had here. It listens on 127.0.0.1, keeps what it is sent in
// memory and answers from that; each request it receives is printed on a line of its own.
// Run: java -cp <gson jar> stubs/MonitoringApiStub.java [port]   (port 0, the default, picks a free one)

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class MonitoringApiStub {

    // registration: ids given out per application and per tier, BTs and backends per routing key
    private final Map<String, Long> applicationIds = new HashMap<>();
    private final Map<String, Long> tierIds = new HashMap<>();
    private final Map<String, Map<String, JsonObject>> bts = new HashMap<>();
    private final Map<String, Map<String, JsonObject>> backends = new HashMap<>();
    private long lastBtId;
    private long lastBackendId;

    // CloudWatch Logs: log group to its streams
    private final Map<String, Set<String>> logGroups = new HashMap<>();

    public static void main(String[] args) throws IOException {
        MonitoringApiStub stub = new MonitoringApiStub();
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", args.length > 0 ? Integer.parseInt(args[0]) : 0), 0);
        server.createContext("/", stub::handle);
        server.start();
        System.out.println("port " + server.getAddress().getPort());
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        String target = exchange.getRequestHeaders().getFirst("X-Amz-Target");
        String path = exchange.getRequestURI().getPath().replaceAll("/+$", "");
        String routingKey = exchange.getRequestHeaders().getFirst("x-appd-routing-key");
        try {
            if (target != null) {
                // No Authorization header or request signature is checked here, unlike CloudWatch
                // Logs, which rejects requests not signed with valid AWS credentials.
                cloudWatchLogs(exchange, target.substring(target.indexOf('.') + 1), JsonParser.parseString(body).getAsJsonObject());
            } else if (exchange.getRequestHeaders().getFirst("x-api-key") == null || routingKey == null) {
                reply(exchange, 403, "{\"message\":\"missing x-api-key or x-appd-routing-key\"}");
            } else if (path.endsWith("/Stage/agentconfig")) {
                JsonObject request = JsonParser.parseString(body).getAsJsonObject();
                System.out.println("agentconfig " + request);
                reply(exchange, 200, agentConfig(routingKey, request).toString());
            } else if (path.endsWith("/Stage/events")) {
                for (JsonElement event : JsonParser.parseString(body).getAsJsonArray()) {
                    event(routingKey, event.getAsJsonObject());
                }
                reply(exchange, 200, "");
            } else {
                reply(exchange, 404, "{\"message\":\"no such path\"}");
            }
        } catch (RuntimeException e) {
            System.out.println("bad request " + path + " => " + e);
            reply(exchange, 400, "{\"message\":\"bad request\"}");
        }
    }

    private JsonObject agentConfig(String routingKey, JsonObject request) {
        String account = request.get("account_name").getAsString();
        String host = request.get("controller_host").getAsString();
        String application = account + "|" + request.get("application_name").getAsString();
        String tier = application + "|" + request.get("tier_name").getAsString();

        JsonObject response = new JsonObject();
        response.addProperty("account_guid", UUID.nameUUIDFromBytes((account + "@" + host).getBytes(StandardCharsets.UTF_8)).toString());
        response.addProperty("controller_guid", UUID.nameUUIDFromBytes(host.getBytes(StandardCharsets.UTF_8)).toString());
        response.addProperty("application_id", applicationIds.computeIfAbsent(application, key -> applicationIds.size() + 1L));
        response.addProperty("tier_id", tierIds.computeIfAbsent(tier, key -> tierIds.size() + 1L));
        response.addProperty("time_skew", 0);
        response.addProperty("lagging", false);
        response.addProperty("global_account_name", account);
        response.add("bts", toArray(bts.get(routingKey)));
        response.add("backends", toArray(backends.get(routingKey)));
        return response;
    }

    private void event(String routingKey, JsonObject event) {
        System.out.println("event " + event);
        String type = event.get("event_type").getAsString();
        if ("REGISTRATION_BT".equals(type)) {
            String name = event.get("entry_point_name").getAsString();
            String entryPointType = event.get("entry_point_type").getAsString();
            bts.computeIfAbsent(routingKey, key -> new LinkedHashMap<>()).computeIfAbsent(name + "|" + entryPointType, key -> {
                JsonObject bt = new JsonObject();
                bt.addProperty("bt_id", ++lastBtId);
                bt.addProperty("entry_point_name", name);
                bt.addProperty("entry_point_type", entryPointType);
                System.out.println("registered BT " + bt);
                return bt;
            });
        } else if ("REGISTRATION_BACKEND".equals(type)) {
            JsonElement exitType = event.get("exit_point_type");
            JsonElement exitSubType = event.get("exit_point_sub_type");
            JsonElement properties = event.get("identifying_properties");
            backends.computeIfAbsent(routingKey, key -> new LinkedHashMap<>()).computeIfAbsent(exitType + "|" + exitSubType + "|" + properties, key -> {
                JsonObject backend = new JsonObject();
                backend.addProperty("backend_id", ++lastBackendId);
                backend.addProperty("resolved_entity_type", "UNRESOLVED");
                backend.add("exit_point_type", exitType);
                backend.add("exit_point_sub_type", exitSubType);
                backend.add("identifying_properties", properties);
                System.out.println("registered backend " + backend);
                return backend;
            });
        }
    }

    private void cloudWatchLogs(HttpExchange exchange, String operation, JsonObject request) throws IOException {
        String group = request.get("logGroupName").getAsString();
        // A missing logStreamName becomes null, and CreateLogStream in this stub accepts null as a
        // stream name, while CloudWatch Logs rejects a CreateLogStream request that lacks one.
        String stream = request.has("logStreamName") ? request.get("logStreamName").getAsString() : null;
        Set<String> streams = logGroups.get(group);
        switch (operation) {
            case "CreateLogGroup":
                if (streams != null) {
                    awsError(exchange, "ResourceAlreadyExistsException", "log group " + group + " already exists");
                } else {
                    logGroups.put(group, new HashSet<>());
                    System.out.println("created log group " + group);
                    reply(exchange, 200, "{}");
                }
                break;
            case "CreateLogStream":
                if (streams == null) {
                    awsError(exchange, "ResourceNotFoundException", "no log group " + group);
                } else if (!streams.add(stream)) {
                    awsError(exchange, "ResourceAlreadyExistsException", "log stream " + stream + " already exists");
                } else {
                    System.out.println("created log stream " + group + " " + stream);
                    reply(exchange, 200, "{}");
                }
                break;
            case "PutLogEvents":
                if (streams == null || !streams.contains(stream)) {
                    awsError(exchange, "ResourceNotFoundException", "no log stream " + group + " " + stream);
                } else {
                    for (JsonElement logEvent : request.getAsJsonArray("logEvents")) {
                        System.out.println("log " + group + " " + stream + " " + logEvent.getAsJsonObject().get("message").getAsString().trim());
                    }
                    reply(exchange, 200, "{}");
                }
                break;
            default:
                awsError(exchange, "UnknownOperationException", operation);
        }
    }

    private static JsonArray toArray(Map<String, JsonObject> entries) {
        JsonArray array = new JsonArray();
        if (entries != null) {
            entries.values().forEach(array::add);
        }
        return array;
    }

    private static void awsError(HttpExchange exchange, String type, String message) throws IOException {
        JsonObject error = new JsonObject();
        error.addProperty("__type", type);
        error.addProperty("message", message);
        reply(exchange, 400, error.toString());
    }

    private static void reply(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
