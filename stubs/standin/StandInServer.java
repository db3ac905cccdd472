// A stand-in for the app's two HTTPS backends and its vehicle catalogue host (tests and the run only): it answers each call in the shapes the app's parsers read and keeps in memory what the calls create; it commands no vehicle.
// It reads seed.json, keystore.p12 and vehicle.jpg from -Dstandin.dir (default stubs/standin); -Djdk.net.hosts.file=stubs/hosts and -Djavax.net.ssl.trustStore=stubs/truststore.jks lead the app's host names to it.
package standin;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import static java.nio.charset.StandardCharsets.UTF_8;

public final class StandInServer {

    private static final String DIR = System.getProperty("standin.dir", "stubs/standin");
    private static final Gson GSON = new GsonBuilder().serializeNulls().create();
    private static final Random RANDOM = new Random();
    private static final String[] USER = {"FirstName", "LastName", "Email", "Address", "Address2", "PhoneNumber", "PinCode"};
    private static final String[] SOUNDS = {"IsStartStopSoundEnabled", "IsAlarmSoundEnabled"};
    private static final String[] IMAGES = {"md5_image_side", "md5_image_front", "md5_image_side_fallback", "md5_image_front_fallback"};
    private static final List<HttpsServer> servers = new ArrayList<>();
    private static final Map<String, JsonElement> received = new HashMap<>();
    private static JsonObject seed;
    private static Map<String, JsonObject> accounts, vehicles, dealers;
    private static List<JsonObject> commands;
    private static int lastId;

    /** Listens on 127.0.0.1, ports 4443 and 443; does nothing while it already runs. */
    public static synchronized void start() {
        if (!servers.isEmpty()) return;
        try {
            if (seed == null) reset();
            char[] password = "changeit".toCharArray();
            KeyStore keys = KeyStore.getInstance("PKCS12");
            try (InputStream in = new FileInputStream(Paths.get(DIR, "keystore.p12").toFile())) {
                keys.load(in, password);
            }
            KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            keyManagers.init(keys, password);
            // The first provider's TLS: under Robolectric that is Conscrypt, with which the JDK's own TLS classes fail.
            SSLContext tls = SSLContext.getInstance("TLS");
            tls.init(keyManagers.getKeyManagers(), null, null);
            for (int port : new int[]{4443, 443}) {
                HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", port), 0);
                server.setHttpsConfigurator(new HttpsConfigurator(tls));
                server.createContext("/", StandInServer::handle);
                server.start();
                servers.add(server);
            }
        } catch (Exception e) {
            stop();
            throw new IllegalStateException(e);
        }
    }

    public static synchronized void stop() {
        for (HttpsServer server : servers) server.stop(0);
        servers.clear();
    }

    /** Back to the seed: forgets the accounts, vehicle changes, commands and requests since. */
    public static synchronized void reset() {
        try {
            seed = new JsonParser().parse(new String(Files.readAllBytes(Paths.get(DIR, "seed.json")), UTF_8)).getAsJsonObject();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        accounts = new LinkedHashMap<>();
        vehicles = new LinkedHashMap<>();
        dealers = new HashMap<>();
        commands = new ArrayList<>();
        received.clear();
        lastId = 0;
        for (JsonElement account : seed.getAsJsonArray("accounts")) addAccount(account.getAsJsonObject());
        for (JsonElement dealer : seed.getAsJsonArray("dealers")) dealers.put(str(dealer.getAsJsonObject(), "dealerCode"), dealer.getAsJsonObject());
        for (JsonElement unit : seed.getAsJsonArray("units")) {
            JsonObject v = unit.getAsJsonObject();
            for (String key : new String[]{"DealerName", "ImageId", "WebSiteURL", "iOSAppStoreId"}) if (!v.has(key)) v.addProperty(key, "");
            if (!v.has("Name")) v.add("Name", JsonNull.INSTANCE);
            if (!v.has("MaxAuthorizations")) v.addProperty("MaxAuthorizations", 10);
            if (!v.has("Features")) v.add("Features", new JsonArray());
            if (!v.has("Aux")) v.add("Aux", new JsonParser().parse("[{\"CarCommand\":10,\"Option\":null},{\"CarCommand\":11,\"Option\":null}]"));
            for (JsonElement authorization : v.getAsJsonArray("Authorizations")) authorization.getAsJsonObject().addProperty("Id", "authorization-" + ++lastId);
            if (v.has("Install")) install(v, v.getAsJsonObject("Install"));
            vehicles.put(str(v, "Id"), v);
        }
    }

    /** The body, or else the path argument or query, of the last request to an operation such as "SendCarCommand"; null if none came. */
    public static synchronized JsonElement received(String operation) {
        return received.get(operation);
    }

    public static synchronized JsonObject account(String email) {
        return accounts.get(email.toLowerCase(Locale.ROOT));
    }

    public static synchronized JsonObject vehicle(String id) {
        return vehicles.get(id);
    }

    private static void handle(HttpExchange exchange) throws IOException {
        Object reply;
        try {
            URI uri = exchange.getRequestURI();
            String[] path = uri.getPath().split("/");
            int at = path.length - 1;
            for (int i = 0; i < path.length - 1; i++) if (path[i].endsWith(".svc")) at = i + 1;
            String operation = path[at], argument = at + 1 < path.length ? path[at + 1] : null;
            Map<String, String> query = new HashMap<>();
            if (uri.getQuery() != null) for (String pair : uri.getQuery().split("&")) query.put(pair.split("=", 2)[0], pair.contains("=") ? pair.split("=", 2)[1] : "");
            String text = new String(exchange.getRequestBody().readAllBytes(), UTF_8);
            JsonElement body = text.trim().isEmpty() ? JsonNull.INSTANCE : new JsonParser().parse(text);
            synchronized (StandInServer.class) {
                received.put(operation, !body.isJsonNull() ? body.deepCopy() : new JsonPrimitive(argument != null ? argument : String.valueOf(uri.getQuery())));
                reply = answer(operation, argument, query, body.isJsonObject() ? body.getAsJsonObject() : new JsonObject(), caller(exchange));
            }
        } catch (Exception e) {
            e.printStackTrace();
            reply = 500;
        }
        if (reply instanceof Integer) {
            exchange.sendResponseHeaders((Integer) reply, -1);
        } else {
            byte[] bytes = reply instanceof byte[] ? (byte[]) reply
                    : (reply instanceof String ? (String) reply : GSON.toJson((JsonElement) reply)).getBytes(UTF_8);
            exchange.getResponseHeaders().set("Content-Type", reply instanceof byte[] ? "image/jpeg"
                    : reply instanceof String ? "text/html; charset=utf-8" : "application/json; charset=utf-8");
            exchange.sendResponseHeaders(200, bytes.length);
            exchange.getResponseBody().write(bytes);
        }
        exchange.close();
    }

    /** A JSON element, a page, an image, or a bare status code. */
    private static Object answer(String op, String arg, Map<String, String> query, JsonObject in, JsonObject me) throws IOException {
        if (op.endsWith(".jpg")) return image(op);
        if (op.endsWith(".html")) return "<!DOCTYPE html><html><body><h1>" + op + "</h1><p>Page of the stand-in server.</p></body></html>";
        JsonObject make = find(seed.getAsJsonArray("makes"), "makeid", query.get("makeid"));
        JsonObject model = make == null ? null : find(make.getAsJsonArray("models"), "modelid", query.get("modelid"));
        switch (op) {
            case "makes.json":
                return list("makes", seed.getAsJsonArray("makes"), "models");
            case "models.json":
                return list("models", make == null ? null : make.getAsJsonArray("models"), "vehicles");
            case "vehicles.json":
                return list("vehicles", model == null ? null : model.getAsJsonArray("vehicles"), "");
            case "vehicle_images.json": {
                JsonObject[] found = catalogueVehicle(query.get("vehicleid"));
                if (found == null) return 404;
                JsonObject images = new JsonObject();
                images.add("vehicle", images(found[2]));
                return images;
            }
            case "codeValidation": {
                JsonObject[] found = code(str(in, "initializationCode"));
                int status = found == null ? 0 : num(found[0], "ProviderStatus");
                return status(status, status == 0 ? "OK" : "Communicate with the provider");
            }
            case "getDealerInfo": {
                JsonObject v = bySerial(num(in, "serialNo"));
                JsonObject dealer = v == null ? null : dealers.get(str(v.getAsJsonObject("Install"), "dealerCode"));
                if (dealer == null) return status(1, "No dealer for this serial number");
                JsonObject reply = status(0, "OK");
                reply.add("result", dealer);
                return reply;
            }
            case "getVehicles": {
                JsonArray list = new JsonArray();
                for (JsonObject v : vehicles.values()) if (v.has("Install") && num(v, "SerialNumber") == num(in, "serialNo")) list.add(information(v));
                JsonObject result = new JsonObject(), reply = status(0, "OK");
                result.add("vehiclesList", list);
                reply.add("result", result);
                return reply;
            }
            case "updateVehicle": {
                JsonObject v = vehicles.containsKey(str(in, "vehicleId")) ? vehicles.get(str(in, "vehicleId")) : bySerial(num(in, "serialNo"));
                if (v == null) return status(1, "Unknown vehicle");
                if (!dealers.containsKey(str(in, "dealerCode"))) return status(110, "Dealer code not valid");
                v.add("Name", name(str(in, "vehicleName")));
                option(v, 0, str(in, "aux1"));
                option(v, 1, str(in, "aux2"));
                in.addProperty("vehicleUpdatedDate", now());
                install(v, in);
                JsonObject reply = status(0, "OK");
                reply.add("result", new JsonObject());
                return reply;
            }
            case "getCommands": {
                JsonArray list = new JsonArray();
                for (JsonObject command : commands) if (str(command, "vehicle_id").equals(str(in, "vehicleId"))) list.add(command);
                JsonObject result = new JsonObject(), reply = status(0, "OK");
                result.add("commands_list", list);
                result.addProperty("total", String.valueOf(list.size()));
                reply.add("result", result);
                return reply;
            }
            case "deleteCommands":
                commands.removeIf(command -> str(command, "vehicle_id").equals(str(in, "vehicleId")));
                return status(0, "OK");
            case "RequestVehiclePosition":
                return new JsonPrimitive(vehicles.containsKey(query.get("vehicleId")));
            case "GetLastVehiclePosition": {
                JsonObject v = vehicles.get(query.get("vehicleId"));
                JsonObject position = v != null && v.has("Position") ? v.getAsJsonObject("Position").deepCopy() : new JsonObject();
                position.addProperty("VehicleId", query.get("vehicleId"));
                return position;
            }
            case "CreateUser":
                if (accounts.containsKey(str(in, "Email").toLowerCase(Locale.ROOT))) return 409;
                in.addProperty("Password", decode(str(in, "Password")));
                return new JsonPrimitive(str(addAccount(in), "Id"));
            case "SendTemporaryPassword": {
                JsonObject account = accounts.get(str(in, "Email").toLowerCase(Locale.ROOT));
                if (account == null) return 410;
                account.addProperty("Password", String.format(Locale.ROOT, "%08d", RANDOM.nextInt(100_000_000)));
                account.addProperty("MustChangePassword", true);
                return 200;
            }
        }
        if (me == null) return 401;
        switch (op) {
            case "Login": {
                JsonObject login = pick(me, "MustChangePassword", "PinCode");
                login.addProperty("CarCommandTimeOut_1s", 30);
                return login;
            }
            case "User":
                return pick(me, "Id", "FirstName", "LastName", "Email", "Address", "Address2", "PhoneNumber", "Login", "MustChangePassword", "PinCode");
            case "UpdateUser":
                copy(in, me, "FirstName", "LastName", "PhoneNumber", "Address", "Address2", "PinCode");
                return 200;
            case "ChangePassword":
                if (!decode(str(in, "OldPassword")).equals(str(me, "Password"))) return 401;
                me.addProperty("Password", decode(str(in, "Password")));
                me.addProperty("MustChangePassword", false);
                return 200;
            case "UpdateRegistrationIdAndLanguage":
                copy(in, me, "RegistrationId", "SystemLanguage", "AppName");
                return 200;
            case "GetAllVehicles": {
                me.addProperty("AppName", arg);
                JsonArray list = new JsonArray();
                for (JsonObject v : vehicles.values()) if (authorization(v, me) != null) list.add(vehicleOf(v, me));
                return list;
            }
            case "RegisterVehicle":
                return register(me, str(in, "authorizationCode"));
            case "RevokeVehicleAuthorization":
                for (JsonObject v : vehicles.values()) {
                    for (JsonElement each : v.getAsJsonArray("Authorizations")) {
                        if (!str(each.getAsJsonObject(), "Id").equals(arg)) continue;
                        JsonObject mine = authorization(v, me);
                        if (!bool(mine, "Owner") || mine == each) return 400;
                        each.getAsJsonObject().addProperty("Revoked", true);
                        return 200;
                    }
                }
                return 400;
        }
        // Every other call names a vehicle, which the caller must hold an authorization for.
        JsonObject v = vehicles.get(arg != null ? arg : in.has("VehicleId") ? str(in, "VehicleId") : str(in, "Id"));
        JsonObject mine = v == null ? null : authorization(v, me);
        if (mine == null) return 400;
        switch (op) {
            case "UpdateVehicle": {
                JsonElement name = name(str(in, "Name"));
                if (!name.equals(v.get("Name"))) {
                    if (!bool(mine, "Owner")) return 400;
                    v.add("Name", name);
                }
                copy(in, mine, SOUNDS);
                if (bool(in, "IsDefault")) me.addProperty("DefaultVehicle", str(v, "Id"));
                else if (str(v, "Id").equals(str(me, "DefaultVehicle"))) me.remove("DefaultVehicle");
                return 200;
            }
            case "UpdateVehicleOptions": {
                if (!bool(mine, "Owner")) return 400;
                JsonArray options = in.getAsJsonArray("AuxiliaryOptions");
                for (int n = 0; options != null && n < options.size(); n++) option(v, n, options.get(n).isJsonNull() ? "" : options.get(n).getAsString());
                return 200;
            }
            case "DeleteVehicle":
                if (bool(mine, "Owner")) {
                    // The owner's removal frees the unit: its code registers it again.
                    JsonObject again = pick(mine, "Id", "ActivationCode", "Owner");
                    JsonArray authorizations = new JsonArray();
                    authorizations.add(again);
                    v.add("Authorizations", authorizations);
                    v.add("Name", JsonNull.INSTANCE);
                    v.remove("Install");
                } else {
                    mine.addProperty("Revoked", true);
                }
                if (str(v, "Id").equals(str(me, "DefaultVehicle"))) me.remove("DefaultVehicle");
                return 200;
            case "GenerateAccessAutorizationVoucher":
            case "GenerateTransfertAutorizationVoucher": {
                if (!bool(mine, "Owner")) return 400;
                String code;
                do code = String.format(Locale.ROOT, "%09d", RANDOM.nextInt(1_000_000_000)); while (code(code) != null);
                JsonObject voucher = new JsonObject();
                voucher.addProperty("Id", "authorization-" + ++lastId);
                voucher.addProperty("ActivationCode", code);
                voucher.addProperty("Owner", op.startsWith("GenerateTransfert"));
                v.getAsJsonArray("Authorizations").add(voucher);
                return new JsonPrimitive(code);
            }
            case "GetVehicleAuthorizations": {
                JsonArray list = new JsonArray();
                for (JsonElement each : v.getAsJsonArray("Authorizations")) {
                    JsonObject authorization = each.getAsJsonObject(), holder = accounts.get(str(authorization, "Email").toLowerCase(Locale.ROOT));
                    if (bool(authorization, "Revoked")) continue;
                    JsonObject entry = pick(authorization, "Id", "ActivationCode", "Owner");
                    entry.addProperty("FirstName", str(holder, "FirstName"));
                    entry.addProperty("LastName", str(holder, "LastName"));
                    entry.addProperty("Activated", authorization.has("Email"));
                    entry.addProperty("CanRevoke", bool(mine, "Owner") && authorization != mine);
                    list.add(entry);
                }
                return list;
            }
            case "SendCarCommand": {
                int command = num(in, "CarCommand");
                JsonObject entry = new JsonObject();
                entry.addProperty("id", String.valueOf(++lastId));
                entry.addProperty("date", now());
                entry.addProperty("timezone", "0");
                entry.addProperty("latitude", str(in, "Latitude"));
                entry.addProperty("longitude", str(in, "Longitude"));
                entry.addProperty("command", String.valueOf(command));
                entry.addProperty("status", "1");
                entry.addProperty("response_type", "1");
                entry.addProperty("user_id", str(me, "Email"));
                entry.addProperty("vehicle_id", str(v, "Id"));
                entry.addProperty("is_owner", bool(mine, "Owner") ? "1" : "0");
                entry.addProperty("username", str(me, "FirstName") + " " + str(me, "LastName"));
                commands.add(0, entry);
                // Start (3) and Stop (4) set the engine state that GetCarStatus reports.
                if (command == 3 || command == 4) v.addProperty("EngineRunning", command == 3);
                JsonObject result = new JsonObject();
                result.addProperty("Result", true);
                result.add("VehicleFeature", JsonNull.INSTANCE);
                return result;
            }
            case "GetCarStatus":
                return new JsonPrimitive(bool(v, "EngineRunning"));
        }
        return 404;
    }

    private static JsonObject register(JsonObject me, String code) {
        JsonObject[] found = code(code);
        JsonObject v = found == null ? new JsonObject() : found[0], authorization = found == null ? null : found[1];
        int holders = 0;
        for (JsonElement each : v.has("Authorizations") ? v.getAsJsonArray("Authorizations") : new JsonArray())
            if (each.getAsJsonObject().has("Email") && !bool(each.getAsJsonObject(), "Revoked")) holders++;
        // ResponseCode: 0 unknown, 1 accepted, 2 refused, 3 maximum authorizations, 4 expired, 5 already used, 6 wrong app.
        int result = authorization == null ? 0
                : bool(authorization, "Revoked") ? 2
                : authorization.has("Expires") && Instant.parse(str(authorization, "Expires")).isBefore(Instant.now()) ? 4
                : authorization.has("Email") ? 5
                : me.has("AppName") && !str(v, "AppName").replace(" ", "").equalsIgnoreCase(str(me, "AppName")) ? 6
                : !bool(authorization, "Owner") && holders >= num(v, "MaxAuthorizations") ? 3 : 1;
        if (result == 1) {
            // The caller's earlier authorization goes, and so does the owner's on a transfer.
            for (JsonElement each : v.getAsJsonArray("Authorizations")) {
                JsonObject other = each.getAsJsonObject();
                if (other.has("Email") && (str(other, "Email").equalsIgnoreCase(str(me, "Email")) || bool(authorization, "Owner") && bool(other, "Owner"))) other.addProperty("Revoked", true);
            }
            authorization.addProperty("Email", str(me, "Email"));
        }
        JsonObject answer = new JsonObject(), reply = new JsonObject();
        answer.addProperty("ResponseCode", result);
        for (String key : new String[]{"AppName", "iOSAppStoreId", "AndroidAppPackageName"}) answer.addProperty(key, str(v, key));
        reply.add("RegisterVehicleResult", answer);
        return reply;
    }

    private static JsonObject vehicleOf(JsonObject v, JsonObject me) {
        JsonObject mine = authorization(v, me);
        JsonObject vehicle = pick(v, "Id", "Name", "DealerName", "ImageId", "WebSiteURL", "SerialNumber", "Features", "Aux");
        vehicle.addProperty("IsOwner", bool(mine, "Owner"));
        vehicle.addProperty("IsDefault", str(v, "Id").equals(str(me, "DefaultVehicle")));
        for (String sound : SOUNDS) vehicle.addProperty(sound, !mine.has(sound) || bool(mine, sound));
        return vehicle;
    }

    /** The unit as the services backend describes it, with the make, model and year it was installed in. */
    private static JsonObject information(JsonObject v) {
        JsonObject install = v.has("Install") ? v.getAsJsonObject("Install") : new JsonObject();
        JsonObject information = new JsonObject();
        information.add("serialNo", v.get("SerialNumber"));
        information.add("vehicleId", v.get("Id"));
        information.addProperty("vehicleName", str(v, "Name"));
        for (String key : new String[]{"userId", "appId", "appVersion", "osType", "dealerCode", "vehicleUpdatedDate"}) information.addProperty(key, str(install, key));
        information.addProperty("isOwner", num(install, "isOwner"));
        JsonObject[] found = catalogueVehicle(str(install, "yearId"));
        if (found != null) {
            information.add("vehicleMake", found[0].get("makeid"));
            information.add("makeName", found[0].get("name"));
            information.add("vehicleModel", found[1].get("modelid"));
            information.add("modelName", found[1].get("name"));
            information.add("vehicleYear", found[2].get("vehicleid"));
            information.add("yearName", found[2].get("year"));
            JsonObject images = images(found[2]);
            for (String key : IMAGES) {
                if (!str(images, key).equals("false")) {
                    information.add("vehicleImageMd5", images.get(key));
                    break;
                }
            }
        }
        JsonArray aux = v.getAsJsonArray("Aux");
        for (int n = 0; n < 2; n++) {
            JsonElement option = n < aux.size() ? aux.get(n).getAsJsonObject().get("Option") : null;
            information.addProperty("aux" + (n + 1), option != null && option.isJsonObject() ? str(option.getAsJsonObject(), "Id") : "");
        }
        return information;
    }

    private static void install(JsonObject v, JsonObject install) {
        JsonObject dealer = dealers.get(str(install, "dealerCode"));
        v.add("Install", install);
        v.addProperty("DealerName", str(dealer, "dealerName"));
        v.addProperty("WebSiteURL", str(dealer, "website"));
    }

    /** Sets aux output n of the vehicle to an option id, or to none when the id is empty. */
    private static void option(JsonObject v, int n, String id) {
        JsonArray aux = v.getAsJsonArray("Aux");
        if (n >= aux.size()) return;
        JsonObject option = new JsonObject();
        option.addProperty("Id", id);
        option.addProperty("Label", str(seed.getAsJsonObject("auxOptions"), id));
        aux.get(n).getAsJsonObject().add("Option", id.isEmpty() ? JsonNull.INSTANCE : option);
    }

    private static JsonObject addAccount(JsonObject account) {
        for (String key : USER) if (!account.has(key)) account.addProperty(key, "");
        account.addProperty("Id", "user-" + ++lastId);
        account.add("Login", account.get("Email"));
        if (!account.has("MustChangePassword")) account.addProperty("MustChangePassword", false);
        accounts.put(str(account, "Email").toLowerCase(Locale.ROOT), account);
        return account;
    }

    /** The account whose e-mail and password the Basic authorization names, or null. */
    private static JsonObject caller(HttpExchange exchange) {
        String header = exchange.getRequestHeaders().getFirst("Authorization");
        if (header == null || !header.startsWith("Basic ")) return null;
        String[] login = decode(header.substring(6)).split(":", 2);
        JsonObject account = accounts.get(login[0].toLowerCase(Locale.ROOT));
        return account != null && login.length == 2 && str(account, "Password").equals(login[1]) ? account : null;
    }

    private static JsonObject authorization(JsonObject v, JsonObject account) {
        for (JsonElement each : v.getAsJsonArray("Authorizations")) {
            JsonObject authorization = each.getAsJsonObject();
            if (!bool(authorization, "Revoked") && str(authorization, "Email").equalsIgnoreCase(str(account, "Email"))) return authorization;
        }
        return null;
    }

    /** The unit and authorization that an activation code belongs to, or null. */
    private static JsonObject[] code(String code) {
        for (JsonObject v : vehicles.values())
            for (JsonElement each : v.getAsJsonArray("Authorizations"))
                if (!code.isEmpty() && str(each.getAsJsonObject(), "ActivationCode").equals(code)) return new JsonObject[]{v, each.getAsJsonObject()};
        return null;
    }

    private static JsonObject bySerial(int serial) {
        for (JsonObject v : vehicles.values()) if (num(v, "SerialNumber") == serial) return v;
        return null;
    }

    /** The make, model and year entries of a catalogue vehicle id, or null. */
    private static JsonObject[] catalogueVehicle(String id) {
        for (JsonElement make : seed.getAsJsonArray("makes"))
            for (JsonElement model : make.getAsJsonObject().getAsJsonArray("models")) {
                JsonObject year = find(model.getAsJsonObject().getAsJsonArray("vehicles"), "vehicleid", id);
                if (year != null) return new JsonObject[]{make.getAsJsonObject(), model.getAsJsonObject(), year};
            }
        return null;
    }

    private static JsonObject images(JsonObject year) {
        JsonObject images = new JsonObject();
        for (String key : IMAGES) images.addProperty(key, year.has(key) ? str(year, key) : "false");
        return images;
    }

    /** The picture of a catalogue image name, by the md5 it starts with. */
    private static Object image(String name) throws IOException {
        for (JsonElement make : seed.getAsJsonArray("makes"))
            for (JsonElement model : make.getAsJsonObject().getAsJsonArray("models"))
                for (JsonElement year : model.getAsJsonObject().getAsJsonArray("vehicles"))
                    for (String key : IMAGES)
                        if (year.getAsJsonObject().has(key) && name.startsWith(str(year.getAsJsonObject(), key))) return Files.readAllBytes(Paths.get(DIR, "vehicle.jpg"));
        return 404;
    }

    private static JsonObject find(JsonArray list, String key, String value) {
        if (list != null) for (JsonElement each : list) if (str(each.getAsJsonObject(), key).equals(value)) return each.getAsJsonObject();
        return null;
    }

    private static JsonObject list(String key, JsonArray items, String childKey) {
        JsonArray list = new JsonArray();
        if (items != null) {
            for (JsonElement each : items) {
                JsonObject item = each.getAsJsonObject().deepCopy();
                item.remove(childKey);
                list.add(item);
            }
        }
        JsonObject reply = new JsonObject();
        reply.add(key, list);
        return reply;
    }

    private static JsonObject status(int code, String description) {
        JsonObject status = new JsonObject(), reply = new JsonObject();
        status.addProperty("code", code);
        status.addProperty("description", description);
        reply.add("status", status);
        return reply;
    }

    private static JsonObject pick(JsonObject from, String... keys) {
        JsonObject picked = new JsonObject();
        for (String key : keys) picked.add(key, from.get(key));
        return picked;
    }

    private static void copy(JsonObject from, JsonObject to, String... keys) {
        for (String key : keys) if (from.has(key)) to.add(key, from.get(key));
    }

    /** The app sends a vehicle with no name as "null". */
    private static JsonElement name(String name) {
        return name.isEmpty() || name.equals("null") ? JsonNull.INSTANCE : new JsonPrimitive(name);
    }

    private static String decode(String base64) {
        return new String(Base64.getMimeDecoder().decode(base64), UTF_8);
    }

    private static String now() {
        return LocalDateTime.now(ZoneOffset.UTC).format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss", Locale.ROOT));
    }

    private static String str(JsonObject o, String key) {
        return o != null && o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : "";
    }

    private static int num(JsonObject o, String key) {
        return str(o, key).isEmpty() ? 0 : o.get(key).getAsInt();
    }

    private static boolean bool(JsonObject o, String key) {
        return !str(o, key).isEmpty() && o.get(key).getAsBoolean();
    }
}
