/*
 * Stand-in for the patient-record server behind HttpClient.HttpService, which cannot be had here.
 * It serves the four calls of that interface on a loopback port, from the patients in
 * stubs/server/patients.json.
 */
package patientserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class PatientServer {

    public static final String DATA = "stubs/server/patients.json";
    private static final Gson GSON = new Gson();
    private static final String API = "/api/HomeInspection/";

    private final JsonArray patients;
    private final HttpServer http;
    /** The calls answered for a patient it holds, as "NotifyDDHOOutRange?id=1". */
    public final List<String> calls = new CopyOnWriteArrayList<>();

    public PatientServer(String dataFile) throws IOException {
        patients = GSON.fromJson(Files.readString(Paths.get(dataFile)), JsonArray.class);
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        http.createContext(API + "GetPatients", exchange -> answer(exchange,
                search(GSON.fromJson(new InputStreamReader(exchange.getRequestBody(),
                        StandardCharsets.UTF_8), JsonElement.class))));
        for (String name : new String[]{"SetAppInstallation", "NotifyDDHOOutRange", "NotifyDDHOEmergency"}) {
            http.createContext(API + name, exchange -> answer(exchange, notify(name, exchange)));
        }
        http.start();
    }

    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
    }

    /** One page of the patients that pass every filter, in the shape GetPatienRequestModel reads. */
    private JsonObject search(JsonElement request) {
        JsonObject answer = new JsonObject();
        JsonArray rows = new JsonArray();
        try {
            JsonObject body = request.getAsJsonObject();
            List<JsonElement> matches = new ArrayList<>();
            for (JsonElement patient : patients) {
                if (passes(patient.getAsJsonObject(), body.getAsJsonArray("filters"))) {
                    matches.add(patient);
                }
            }
            int page = body.get("page").getAsInt();
            int pageSize = body.get("pageSize").getAsInt();
            for (int i = page * pageSize; i < Math.min(matches.size(), (page + 1) * pageSize); i++) {
                rows.add(matches.get(i));
            }
            answer.addProperty("isException", false);
        } catch (RuntimeException e) {
            answer.addProperty("isException", true);
            answer.addProperty("messages", "Invalid search: " + e.getMessage());
        }
        JsonObject data = new JsonObject();
        data.add("data", rows);
        answer.add("data", data);
        return answer;
    }

    private static boolean passes(JsonObject patient, JsonArray filters) {
        for (JsonElement element : filters) {
            JsonObject filter = element.getAsJsonObject();
            if (!filter.get("function").getAsString().equals("equals")) {
                throw new IllegalArgumentException("unknown function " + filter.get("function"));
            }
            JsonElement field = patient.get(filter.get("name").getAsString());
            String value = filter.get("value").getAsString();
            boolean equal = filter.get("type").getAsString().equals("number")
                    ? field != null && field.getAsDouble() == Double.parseDouble(value)
                    : field != null && field.getAsString().equals(value);
            if (!equal) {
                return false;
            }
        }
        return true;
    }

    /** Accepts the call for a patient it holds, logging it; refuses it for any other id. */
    private JsonObject notify(String name, HttpExchange exchange) {
        String query = exchange.getRequestURI().getQuery();
        String id = query == null ? "" : query.replaceFirst("^id=", "");
        boolean held = false;
        for (JsonElement patient : patients) {
            held |= patient.getAsJsonObject().get("Id").getAsString().equals(id);
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("exception", !held);
        if (held) {
            calls.add(name + "?id=" + id);
            System.out.println("patient server: " + name + " for patient " + id);
            answer.addProperty("messages", name + " received");
        } else {
            answer.addProperty("messages", "No patient with id " + id);
        }
        return answer;
    }

    private static void answer(HttpExchange exchange, JsonObject body) throws IOException {
        byte[] bytes = body.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
