// Stand-in for the app's backend server (stubs/): in-memory, per the app's own
// Retrofit/OkHttp calls. Test-only code: JDK HttpServer on 127.0.0.1, Gson for JSON.
package backendstub;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

/**
 * In-process replacement of the taxi backend. Start it, point the app at {@link #baseUrl()}, and
 * use the public methods below to set up state and inspect what reached the server. All state is
 * guarded by this object's monitor.
 */
public final class BackendStub {

    /** A registered user (customer or driver). */
    public static final class User {
        public long id;
        public String phone;
        public String firstName = "";
        public String lastName = "";
        public String middleName = "";
        public String accessExpired;     // yyyy-MM-dd, null while unpaid
        public String carColor;
        public String carModel;
        public String carNumber;
        public String password;          // the last confirmed sign-in code
        public String token;
        public byte[] image;             // uploaded PNG, null if none
        public int imageVersion;
    }

    /** A driver's offer on an order. */
    public static final class Offer {
        public long id;
        public long orderId;
        public long driverId;
        public double price2;
    }

    /** An order with its offers. */
    public static final class Order {
        public long id;
        public long userId;
        public long driverId;
        public long selectId;
        public long statusId;            // 0 open, 1 on the way, 2 waiting, 3 finished
        public boolean revoked;
        public String addrFrom;
        public String addrFromFull;
        public String addrFromEntr;
        public String addrTo;
        public String addrToFull;
        public String descr;
        public double price;
        public double price2;
        public double distance;          // metres
        public double duration;          // seconds
        public double[] fromLatLng;      // null when the address is not in the list
        public double[] toLatLng;
        public String timeCreated;
        public final List<Offer> offers = new ArrayList<>();
    }

    /** One rating of a driver on an order (one per order and driver). */
    public static final class Rating {
        public long orderId;
        public long driverId;
        public long raterId;
        public long like;
        public long dislike;
    }

    /** The last reported position of a user's car. */
    public static final class CarPosition {
        public long userId;
        public double latitude;
        public double longitude;
        public double angle;             // bearing from the previous position, degrees
        public String time;
    }

    /** A message sent to support. */
    public static final class SupportMessage {
        public long userId;
        public String phone;
        public String message;
        public String time;
    }

    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    private static final double SPEED_MPS = 30_000.0 / 3600.0;   // 30 km/h

    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private final SecureRandom random = new SecureRandom();

    private final Map<Long, User> users = new LinkedHashMap<>();
    private final Map<String, String> pendingCodes = new HashMap<>();   // phone -> code awaiting confirmation
    private final Map<String, String> lastCodes = new HashMap<>();      // phone -> last code made
    private final Map<Long, Order> orders = new LinkedHashMap<>();
    private final Map<String, Rating> ratings = new LinkedHashMap<>();  // "order:driver" -> rating
    private final Map<Long, CarPosition> positions = new LinkedHashMap<>();
    private final List<SupportMessage> support = new ArrayList<>();
    private final Map<String, double[]> placesByFull = new HashMap<>();
    private final Map<String, double[]> placesByPrimary = new HashMap<>();
    private long nextUserId = 1;
    private long nextOrderId = 1;
    private long nextOfferId = 1;

    private HttpServer server;
    private ExecutorService executor;
    private String baseUrl;

    // ---------------------------------------------------------------- test-facing methods

    /**
     * Starts the server on a free port of 127.0.0.1 and loads the address list; started again
     * after stop(), it takes its former port, keeping what it holds.
     */
    public synchronized BackendStub start() throws IOException {
        loadAddresses();
        int port = baseUrl == null ? 0 : Integer.parseInt(baseUrl.substring(baseUrl.lastIndexOf(':') + 1));
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        executor = Executors.newSingleThreadExecutor(r -> {
            Thread t = new Thread(r, "backend-stub");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(executor);
        server.start();
        baseUrl = "http://127.0.0.1:" + server.getAddress().getPort();
        return this;
    }

    /** "http://127.0.0.1:PORT". */
    public synchronized String baseUrl() {
        return baseUrl;
    }

    /** Stops the server and its executor. */
    public void stop() {
        HttpServer s;
        ExecutorService e;
        synchronized (this) {
            s = server;
            e = executor;
            server = null;
            executor = null;
        }
        if (s != null) {
            s.stop(0);
        }
        if (e != null) {
            e.shutdownNow();
            try {
                e.awaitTermination(5, TimeUnit.SECONDS);
            } catch (InterruptedException ie) {
                Thread.currentThread().interrupt();
            }
        }
    }

    /** The last sign-in code made for the phone (by register or signUp), or null. */
    public synchronized String lastCode(String phone) {
        return lastCodes.get(normalizePhone(phone));
    }

    /** Creates (or re-confirms) a user as registering would; returns the password (a new code). */
    public synchronized String signUp(String phone, String firstName) {
        String p = normalizePhone(phone);
        if (p == null) {
            throw new IllegalArgumentException("phone has no digits: " + phone);
        }
        String code = newCode(p);
        pendingCodes.remove(p);
        User u = confirmUser(p, code);
        if (firstName != null) {
            u.firstName = firstName;
        }
        return code;
    }

    /** Sets (yyyy-MM-dd) or clears (null) the user's paid-until date. */
    public synchronized void setAccessExpired(String phone, String date) {
        User u = requireUser(phone);
        if (date != null) {
            LocalDate.parse(date);   // rejects anything but yyyy-MM-dd
        }
        u.accessExpired = date;
    }

    /** The user's token (what the app sends as Authorization), or null if no such user. */
    public synchronized String token(String phone) {
        User u = userByPhone(normalizePhone(phone));
        return u == null ? null : u.token;
    }

    /** The user with that phone (any format with the same digits), or null. */
    public synchronized User user(String phone) {
        return userByPhone(normalizePhone(phone));
    }

    /** All users, in creation order. */
    public synchronized List<User> users() {
        return new ArrayList<>(users.values());
    }

    /** The order with that id, or null. */
    public synchronized Order order(long id) {
        return orders.get(id);
    }

    /** All orders (revoked ones included), in creation order. */
    public synchronized List<Order> orders() {
        return new ArrayList<>(orders.values());
    }

    /** All ratings. */
    public synchronized List<Rating> ratings() {
        return new ArrayList<>(ratings.values());
    }

    /** The last car position of every user that reported one. */
    public synchronized List<CarPosition> carPositions() {
        return new ArrayList<>(positions.values());
    }

    /** All support messages, in arrival order. */
    public synchronized List<SupportMessage> supportMessages() {
        return new ArrayList<>(support);
    }

    /**
     * Runs one API call as the user with that phone (as if sent with its token), without HTTP;
     * for a test or run playing the other side (e.g. a driver joining an order). Returns the
     * answer's JSON. Example: request("+380501112233", "POST", "/api/joindriver",
     * "{\"order_id\":1,\"price2\":150}").
     */
    public synchronized String request(String phone, String method, String path, String jsonBody) {
        User u = requireUser(phone);
        return dispatch(method, path, null, u.token, jsonBody == null ? "" : jsonBody).json;
    }

    // ---------------------------------------------------------------- HTTP plumbing

    private static final class Answer {
        final int code;
        final String json;
        final byte[] bytes;
        final String type;

        Answer(int code, String json) {
            this.code = code;
            this.json = json;
            this.bytes = json.getBytes(StandardCharsets.UTF_8);
            this.type = "application/json; charset=utf-8";
        }

        Answer(byte[] bytes, String type) {
            this.code = 200;
            this.json = null;
            this.bytes = bytes;
            this.type = type;
        }
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            byte[] raw = ex.getRequestBody().readAllBytes();
            String body = new String(raw, StandardCharsets.UTF_8);
            String token = ex.getRequestHeaders().getFirst("Authorization");
            Answer a;
            try {
                synchronized (this) {
                    a = dispatch(ex.getRequestMethod(), ex.getRequestURI().getPath(),
                            ex.getRequestURI().getRawQuery(), token, body);
                }
            } catch (RuntimeException e) {
                e.printStackTrace();
                a = new Answer(500, gson.toJson(error("500", "Внутренняя ошибка: " + e)));
            }
            ex.getResponseHeaders().set("Content-Type", a.type);
            ex.sendResponseHeaders(a.code, a.bytes.length == 0 ? -1 : a.bytes.length);
            if (a.bytes.length > 0) {
                try (OutputStream os = ex.getResponseBody()) {
                    os.write(a.bytes);
                }
            }
        } finally {
            ex.close();
        }
    }

    private Answer dispatch(String method, String path, String query, String token, String body) {
        if (!path.startsWith("/")) {
            path = "/" + path;
        }
        int q = path.indexOf('?');
        if (q >= 0) {
            query = path.substring(q + 1);
            path = path.substring(0, q);
        }
        String route = method.toUpperCase() + " " + path;

        if (route.startsWith("GET /img/")) {
            return image(path.substring("/img/".length()));
        }

        JsonObject in;
        try {
            in = parseBody(body);
        } catch (RuntimeException e) {
            return new Answer(400, gson.toJson(error("400", "Неверный формат запроса")));
        }

        if (route.equals("POST /apisign/register")) {
            return ok(register(in));
        }
        if (route.equals("POST /apisign/login")) {
            return ok(login(in));
        }

        User me = userByToken(token);
        if (me == null) {
            return new Answer(401, gson.toJson(error("401", "Требуется авторизация")));
        }
        switch (route) {
            case "GET /api/currentprofile": return ok(success(profileResults(me, false)));
            case "POST /api/updateprofile": return ok(updateProfile(me, in));
            case "POST /api/carlocation": return ok(postLocation(me, in));
            case "GET /api/carlocation": return ok(getLocations(me));
            case "POST /api/createorder": return ok(createOrder(me, in));
            case "GET /api/currentorder": return ok(success(orderJson(openOrderOf(me), me)));
            case "GET /api/queueorders": return ok(queue(me));
            case "POST /api/joindriver": return ok(joinDriver(me, in));
            case "POST /api/selectdriver": return ok(selectDriver(me, in));
            case "POST /api/statusorder": return ok(statusOrder(me, in));
            case "POST /api/revokeorder": return ok(revokeOrder(me, in));
            case "POST /api/rateorder": return ok(rateOrder(me, in));
            case "GET /api/historycustomer": return ok(history(me, false));
            case "POST /api/historydrivers": return ok(history(me, true));
            case "GET /api/others": return ok(others(queryParam(query, "sku")));
            case "POST /api/support": return ok(support(me, in));
            case "POST /api/getroute": return ok(route(in));
            default: return new Answer(404, gson.toJson(error("404", "Нет такого метода: " + route)));
        }
    }

    private Answer ok(JsonObject o) {
        return new Answer(200, gson.toJson(o));
    }

    /** JSON object body; a form-encoded body is read into the same shape; empty body = {}. */
    private JsonObject parseBody(String body) {
        String b = body == null ? "" : body.trim();
        if (b.isEmpty()) {
            return new JsonObject();
        }
        if (b.startsWith("{")) {
            JsonObject o = gson.fromJson(b, JsonObject.class);
            return o == null ? new JsonObject() : o;
        }
        if (b.startsWith("[")) {
            throw new JsonParseException("array body");
        }
        JsonObject o = new JsonObject();
        for (String pair : b.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            o.addProperty(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
        return o;
    }

    private static String queryParam(String rawQuery, String name) {
        if (rawQuery == null) {
            return null;
        }
        for (String pair : rawQuery.split("&")) {
            int eq = pair.indexOf('=');
            String k = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            if (k.equals(name)) {
                return eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
            }
        }
        return null;
    }

    private static JsonObject success(JsonElement results) {
        JsonObject o = new JsonObject();
        o.addProperty("status", "success");
        o.addProperty("code", "200");
        if (results != null) {
            o.add("results", results);
        }
        return o;
    }

    private static JsonObject error(String code, String message) {
        JsonObject o = new JsonObject();
        o.addProperty("status", "error");
        o.addProperty("code", code);
        o.addProperty("message", message);
        return o;
    }

    /** An error that still carries the (unchanged) order, so the app's screens keep working. */
    private JsonObject error(String message, Order o, User viewer) {
        JsonObject e = error("400", message);
        if (o != null) {
            e.add("results", orderJson(o, viewer));
        }
        return e;
    }

    private static String str(JsonObject in, String key) {
        JsonElement e = in.get(key);
        if (e == null || e.isJsonNull()) {
            return null;
        }
        return e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    private static long num(JsonObject in, String key) {
        return (long) dbl(in, key);
    }

    private static double dbl(JsonObject in, String key) {
        String s = str(in, key);
        if (s == null || s.isBlank()) {
            return 0;
        }
        try {
            return Double.parseDouble(s.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    // ---------------------------------------------------------------- sign-in

    private JsonObject register(JsonObject in) {
        String phone = normalizePhone(str(in, "phone"));
        if (phone == null) {
            return error("400", "Не указан телефон");
        }
        String code = str(in, "code");
        if (code == null || code.isBlank()) {
            newCode(phone);
            JsonObject o = success(null);
            o.addProperty("message", "Код отправлен");
            return o;
        }
        String expected = pendingCodes.get(phone);
        if (expected == null || !expected.equals(code.trim())) {
            return error("400", "Неверный код");
        }
        pendingCodes.remove(phone);
        User u = confirmUser(phone, expected);
        return success(profileResults(u, true));
    }

    private JsonObject login(JsonObject in) {
        User u = userByPhone(normalizePhone(str(in, "phone")));
        String passw = str(in, "passw");
        if (u == null || passw == null || !passw.trim().equals(u.password)) {
            return error("400", "Неверный телефон или пароль");
        }
        return success(profileResults(u, true));
    }

    private String newCode(String phone) {
        String code = String.format("%04d", random.nextInt(10_000));
        pendingCodes.put(phone, code);
        lastCodes.put(phone, code);
        System.out.println("BackendStub: sign-in code for " + phone + " is " + code);
        return code;
    }

    private User confirmUser(String phone, String code) {
        User u = userByPhone(phone);
        if (u == null) {
            u = new User();
            u.id = nextUserId++;
            u.phone = phone;
            u.token = newToken();
            users.put(u.id, u);
        }
        u.password = code;
        return u;
    }

    private String newToken() {
        byte[] b = new byte[20];
        random.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) {
            sb.append(String.format("%02x", x));
        }
        return sb.toString();
    }

    // ---------------------------------------------------------------- profile

    private JsonObject profileResults(User u, boolean withOrder) {
        JsonObject r = new JsonObject();
        r.addProperty("token", u.token);
        r.add("profile", profileJson(u));
        JsonObject car = carJson(u, false);
        if (car != null) {
            r.add("car", car);
        }
        if (withOrder) {
            Order open = openOrderOf(u);
            if (open != null) {
                r.add("orders", orderJson(open, u));
            }
        }
        return r;
    }

    private JsonObject profileJson(User u) {
        JsonObject p = new JsonObject();
        p.addProperty("id", u.id);
        p.addProperty("first_name", u.firstName);
        p.addProperty("last_name", u.lastName);
        p.addProperty("middle_name", u.middleName);
        p.addProperty("phone", u.phone);
        p.addProperty("picture", pictureUrl(u));
        if (u.accessExpired != null) {
            p.addProperty("access_expired", u.accessExpired);
        }
        JsonObject car = carJson(u, false);
        if (car != null) {
            p.add("car", car);
        }
        return p;
    }

    /** The user's car, or null when none was ever given (unless always is set: then "" fields). */
    private static JsonObject carJson(User u, boolean always) {
        if (!always && u.carColor == null && u.carModel == null && u.carNumber == null) {
            return null;
        }
        JsonObject c = new JsonObject();
        c.addProperty("color", u.carColor == null ? "" : u.carColor);
        c.addProperty("model", u.carModel == null ? "" : u.carModel);
        c.addProperty("number", u.carNumber == null ? "" : u.carNumber);
        return c;
    }

    private String pictureUrl(User u) {
        if (u.image == null) {
            return baseUrl + "/img/avtar-2.jpg";
        }
        return baseUrl + "/img/" + u.id + ".png?v=" + u.imageVersion;
    }

    private Answer image(String name) {
        if (name.endsWith(".png")) {
            try {
                User u = users.get(Long.parseLong(name.substring(0, name.length() - 4)));
                if (u != null && u.image != null) {
                    return new Answer(u.image, "image/png");
                }
            } catch (NumberFormatException ignored) {
                // falls through to 404
            }
        }
        return new Answer(404, gson.toJson(error("404", "Нет изображения")));
    }

    private JsonObject updateProfile(User me, JsonObject in) {
        String first = str(in, "first_name");
        String phone = normalizePhone(str(in, "phone"));
        if (first == null || first.isBlank()) {
            return error("400", "Не указано имя");
        }
        if (phone == null) {
            return error("400", "Не указан телефон");
        }
        User other = userByPhone(phone);
        if (other != null && other != me) {
            return error("400", "Этот телефон уже зарегистрирован");
        }
        byte[] image = null;
        String picture = str(in, "picture");
        if (picture != null && !picture.isBlank() && !picture.startsWith("http")) {
            try {
                image = Base64.getMimeDecoder().decode(picture.trim());
            } catch (IllegalArgumentException e) {
                return error("400", "Неверное изображение");
            }
        }
        if (!phone.equals(me.phone)) {
            // codes follow the user to the new phone
            String code = lastCodes.remove(me.phone);
            if (code != null) {
                lastCodes.put(phone, code);
            }
            pendingCodes.remove(me.phone);
            me.phone = phone;
        }
        me.firstName = first.trim();
        me.lastName = trimOrEmpty(str(in, "last_name"));
        me.middleName = trimOrEmpty(str(in, "middle_name"));
        if (image != null) {
            me.image = image;
            me.imageVersion++;
        }
        JsonElement car = in.get("car");
        if (car != null && car.isJsonObject()) {
            JsonObject c = car.getAsJsonObject();
            me.carColor = trimOrEmpty(str(c, "color"));
            me.carModel = trimOrEmpty(str(c, "model"));
            me.carNumber = trimOrEmpty(str(c, "number"));
        }
        return success(profileResults(me, false));
    }

    private static String trimOrEmpty(String s) {
        return s == null ? "" : s.trim();
    }

    // ---------------------------------------------------------------- car positions

    private JsonObject postLocation(User me, JsonObject in) {
        if (!in.has("latitude") || !in.has("longitude")) {
            return error("400", "Нет координат");
        }
        double lat = dbl(in, "latitude");
        double lon = dbl(in, "longitude");
        CarPosition p = positions.get(me.id);
        if (p == null) {
            p = new CarPosition();
            p.userId = me.id;
        } else if (p.latitude != lat || p.longitude != lon) {
            p.angle = bearing(p.latitude, p.longitude, lat, lon);
        }
        p.latitude = lat;
        p.longitude = lon;
        p.time = LocalDateTime.now().format(TIME);
        positions.put(me.id, p);
        return success(null);
    }

    private JsonObject getLocations(User me) {
        JsonArray arr = new JsonArray();
        for (CarPosition p : positions.values()) {
            if (p.userId == me.id) {
                continue;
            }
            JsonObject o = new JsonObject();
            o.addProperty("angle", p.angle);
            o.addProperty("latitude", p.latitude);
            o.addProperty("longitude", p.longitude);
            arr.add(o);
        }
        return success(arr);
    }

    // ---------------------------------------------------------------- orders

    private Order openOrderOf(User u) {
        Order found = null;
        for (Order o : orders.values()) {
            if (o.userId == u.id && !o.revoked && o.statusId < 3) {
                found = o;   // the newest one wins
            }
        }
        return found;
    }

    private JsonObject createOrder(User me, JsonObject in) {
        Order existing = openOrderOf(me);
        if (existing != null) {
            return error("У вас уже есть активный заказ", existing, me);
        }
        JsonObject from = in.has("addr_from") && in.get("addr_from").isJsonObject()
                ? in.getAsJsonObject("addr_from") : null;
        JsonObject to = in.has("addr_to") && in.get("addr_to").isJsonObject()
                ? in.getAsJsonObject("addr_to") : null;
        String fromText = from == null ? null : str(from, "primaryText");
        String toText = to == null ? null : str(to, "primaryText");
        if (fromText == null || fromText.isBlank()) {
            return error("400", "Не указан адрес подачи");
        }
        if (toText == null || toText.isBlank()) {
            return error("400", "Не указан адрес назначения");
        }
        double price = dbl(in, "price");
        if (price <= 0) {
            return error("400", "Не указана цена");
        }
        Order o = new Order();
        o.id = nextOrderId++;
        o.userId = me.id;
        o.addrFrom = fromText.trim();
        o.addrFromFull = str(from, "fullText");
        o.addrTo = toText.trim();
        o.addrToFull = str(to, "fullText");
        o.addrFromEntr = trimOrEmpty(str(in, "addr_from_entr"));
        o.descr = trimOrEmpty(str(in, "descr"));
        o.price = price;
        o.fromLatLng = lookup(o.addrFromFull, o.addrFrom);
        o.toLatLng = lookup(o.addrToFull, o.addrTo);
        if (o.fromLatLng != null && o.toLatLng != null) {
            o.distance = Math.round(haversine(o.fromLatLng, o.toLatLng));
            o.duration = Math.round(o.distance / SPEED_MPS);
        }
        o.timeCreated = LocalDateTime.now().format(TIME);
        orders.put(o.id, o);
        return success(orderJson(o, me));
    }

    private JsonObject queue(User me) {
        CarPosition pos = positions.get(me.id);
        List<Order> list = new ArrayList<>();
        for (Order o : orders.values()) {
            if (!o.revoked && o.statusId == 0 && o.selectId == 0 && o.userId != me.id) {
                list.add(o);
            }
        }
        list.sort(Comparator.comparingLong((Order o) -> o.id).reversed());
        if (pos != null) {
            double[] here = {pos.latitude, pos.longitude};
            list.sort(Comparator.comparingDouble(
                    (Order o) -> o.fromLatLng == null ? Double.MAX_VALUE : haversine(here, o.fromLatLng)));
        }
        return success(ordersJson(list, me));
    }

    private JsonObject joinDriver(User me, JsonObject in) {
        Order o = orders.get(num(in, "order_id"));
        if (o == null || o.revoked) {
            return error("404", "Заказ не найден");
        }
        if (o.userId == me.id) {
            return error("400", "Нельзя взять свой заказ");
        }
        if (o.statusId != 0 || o.selectId != 0) {
            return error("400", "Водитель уже выбран");
        }
        double price2 = dbl(in, "price2");
        if (price2 < 0) {
            return error("400", "Неверная цена");
        }
        Offer offer = offerOf(o, me.id);
        if (offer == null) {
            offer = new Offer();
            offer.id = nextOfferId++;
            offer.orderId = o.id;
            offer.driverId = me.id;
            o.offers.add(offer);
        }
        offer.price2 = price2;
        return success(null);
    }

    private static Offer offerOf(Order o, long driverId) {
        for (Offer f : o.offers) {
            if (f.driverId == driverId) {
                return f;
            }
        }
        return null;
    }

    private JsonObject selectDriver(User me, JsonObject in) {
        Order o = orders.get(num(in, "order_id"));
        if (o == null || o.revoked || o.userId != me.id) {
            return error("404", "Заказ не найден");
        }
        if (o.statusId != 0) {
            return error("400", "Заказ уже выполняется");
        }
        Offer offer = offerOf(o, num(in, "driver_id"));
        if (offer == null) {
            return error("400", "Водитель не откликался на заказ");
        }
        o.driverId = offer.driverId;
        o.selectId = offer.driverId;
        o.price2 = offer.price2;
        return success(null);
    }

    private JsonObject statusOrder(User me, JsonObject in) {
        Order o = orders.get(num(in, "order_id"));
        if (o == null) {
            return error("404", "Заказ не найден");
        }
        if (o.selectId != me.id) {
            return error("Вы не выбраны водителем этого заказа", o, me);
        }
        if (o.revoked) {
            return error("Заказ отменён", o, me);
        }
        if (o.statusId == 3) {
            return error("Заказ уже завершён", o, me);
        }
        long status = num(in, "status_id");
        if (status < 1 || status > 3) {
            return error("Неверный статус", o, me);
        }
        o.statusId = status;
        return success(orderJson(o, me));
    }

    private JsonObject revokeOrder(User me, JsonObject in) {
        Order o = orders.get(num(in, "order_id"));
        if (o == null || o.userId != me.id) {
            return error("404", "Заказ не найден");
        }
        if (o.revoked || o.statusId == 3) {
            return error("Заказ уже закрыт", o, me);
        }
        o.revoked = true;
        return success(null);
    }

    private JsonObject rateOrder(User me, JsonObject in) {
        Order o = orders.get(num(in, "order_id"));
        if (o == null) {
            return error("404", "Заказ не найден");
        }
        long driverId = num(in, "driver_id");
        if (o.userId != me.id) {
            return error("Оценивать может только заказчик", o, me);
        }
        if (offerOf(o, driverId) == null && o.selectId != driverId) {
            return error("Водитель не участвовал в заказе", o, me);
        }
        Rating r = new Rating();
        r.orderId = o.id;
        r.driverId = driverId;
        r.raterId = me.id;
        r.like = num(in, "r_like") > 0 ? 1 : 0;
        r.dislike = r.like == 0 && num(in, "r_dislike") > 0 ? 1 : 0;
        ratings.put(o.id + ":" + driverId, r);
        return success(orderJson(o, me));
    }

    private JsonObject history(User me, boolean asDriver) {
        List<Order> list = new ArrayList<>();
        for (Order o : orders.values()) {
            if (!o.revoked && (asDriver ? o.selectId == me.id : o.userId == me.id)) {
                list.add(o);
            }
        }
        list.sort(Comparator.comparingLong((Order o) -> o.id).reversed());
        return success(ordersJson(list, me));
    }

    private JsonArray ordersJson(List<Order> list, User viewer) {
        JsonArray arr = new JsonArray();
        for (Order o : list) {
            arr.add(orderJson(o, viewer));
        }
        return arr;
    }

    /** The order as the viewer sees it (its own ratings in r_like / r_dislike); null stays null. */
    private JsonObject orderJson(Order o, User viewer) {
        if (o == null) {
            return null;
        }
        User customer = users.get(o.userId);
        JsonObject j = new JsonObject();
        j.addProperty("id", o.id);
        j.addProperty("user_id", o.userId);
        j.addProperty("driver_id", o.driverId);
        j.addProperty("status_id", o.statusId);
        j.addProperty("select_id", o.selectId);
        j.addProperty("addr_from", o.addrFrom);
        j.addProperty("addr_from_entr", o.addrFromEntr);
        j.addProperty("addr_to", o.addrTo);
        j.addProperty("descr", o.descr);
        j.addProperty("distance", o.distance);
        j.addProperty("duration", o.duration);
        j.addProperty("first_name", customer.firstName);
        j.addProperty("last_name", customer.lastName);
        j.addProperty("middle_name", customer.middleName);
        j.addProperty("phone", customer.phone);
        j.addProperty("price", o.price);
        j.addProperty("price2", o.price2);
        j.addProperty("time_created", o.timeCreated);
        j.add("rate", rateJson(o, o.driverId, viewer));
        // the selected driver's entry comes first: the app shows drivers[0] as "the driver"
        List<Offer> offers = new ArrayList<>(o.offers);
        offers.sort(Comparator.comparing((Offer f) -> f.driverId != o.selectId).thenComparingLong(f -> f.id));
        JsonArray drivers = new JsonArray();
        for (Offer f : offers) {
            User d = users.get(f.driverId);
            JsonObject dj = new JsonObject();
            dj.addProperty("id", f.id);
            dj.addProperty("order_id", o.id);
            dj.addProperty("driver_id", f.driverId);
            dj.addProperty("first_name", d.firstName);
            dj.addProperty("last_name", d.lastName);
            dj.addProperty("phone", d.phone);
            dj.addProperty("picture", pictureUrl(d));
            dj.addProperty("price2", f.price2);
            dj.add("rate", rateJson(o, f.driverId, viewer));
            dj.add("car", carJson(d, true));
            drivers.add(dj);
        }
        j.add("drivers", drivers);
        return j;
    }

    private JsonObject rateJson(Order o, long driverId, User viewer) {
        long rLike = 0;
        long rDislike = 0;
        long tLike = 0;
        long tDislike = 0;
        if (driverId != 0) {
            Rating mine = ratings.get(o.id + ":" + driverId);
            if (mine != null && viewer != null && mine.raterId == viewer.id) {
                rLike = mine.like;
                rDislike = mine.dislike;
            }
            for (Rating r : ratings.values()) {
                if (r.driverId == driverId) {
                    tLike += r.like;
                    tDislike += r.dislike;
                }
            }
        }
        JsonObject j = new JsonObject();
        j.addProperty("r_like", rLike);
        j.addProperty("r_dislike", rDislike);
        j.addProperty("t_like", tLike);
        j.addProperty("t_dislike", tDislike);
        return j;
    }

    // ---------------------------------------------------------------- documents, support, route

    private JsonObject others(String sku) {
        String[][] docs = {
            {"1", "policy", "<h3>Политика конфиденциальности</h3>"
                    + "<p>Мы храним ваш номер телефона, имя, фото и адреса заказов только для работы сервиса.</p>"
                    + "<p>Координаты автомобиля водителя видны другим пользователям во время работы приложения.</p>"
                    + "<p>Мы не передаём ваши данные третьим лицам.</p>"},
            {"2", "terms", "<h3>Условия использования</h3>"
                    + "<p>Заказчик указывает адреса и цену, водители предлагают свою цену.</p>"
                    + "<p>Заказчик сам выбирает водителя и может отменить заказ до его завершения.</p>"
                    + "<p>Расчёт за поездку производится напрямую между заказчиком и водителем.</p>"},
            {"3", "access", "<h3>Доступ для водителей</h3>"
                    + "<p>Режим водителя доступен только с оплаченным доступом.</p>"
                    + "<p>Срок действия доступа указан в параметрах профиля водителя.</p>"
                    + "<p>Для продления доступа напишите нам через раздел «Обратная связь».</p>"},
        };
        for (String[] d : docs) {
            if (d[1].equals(sku)) {
                JsonObject r = new JsonObject();
                r.addProperty("id", d[0]);
                r.addProperty("descr", d[2]);
                r.addProperty("sku", d[1]);
                return success(r);
            }
        }
        return error("404", "Документ не найден");
    }

    private JsonObject support(User me, JsonObject in) {
        String message = str(in, "message");
        if (message == null || message.isBlank()) {
            return error("400", "Пустое сообщение");
        }
        SupportMessage m = new SupportMessage();
        m.userId = me.id;
        m.phone = me.phone;
        m.message = message.trim();
        m.time = LocalDateTime.now().format(TIME);
        support.add(m);
        return success(null);
    }

    private JsonObject route(JsonObject in) {
        Order o = orders.get(num(in, "order_id"));
        if (o == null) {
            return error("404", "Заказ не найден");
        }
        if (o.fromLatLng == null || o.toLatLng == null) {
            return error("404", "Маршрут не известен");
        }
        // a straight line from pickup to destination, one point about every 500 m (2..50 points)
        int n = (int) Math.max(1, Math.min(49, Math.round(haversine(o.fromLatLng, o.toLatLng) / 500)));
        List<double[]> points = new ArrayList<>();
        for (int i = 0; i <= n; i++) {
            double t = (double) i / n;
            points.add(new double[]{
                o.fromLatLng[0] + (o.toLatLng[0] - o.fromLatLng[0]) * t,
                o.fromLatLng[1] + (o.toLatLng[1] - o.fromLatLng[1]) * t});
        }
        JsonObject r = new JsonObject();
        r.add("points", new JsonPrimitive(Polyline.encode(points)));
        JsonArray arr = new JsonArray();
        arr.add(r);
        return success(arr);
    }

    /** Google's encoded polyline format (1e-5 degrees, zig-zag deltas, 5-bit chunks + 63). */
    public static final class Polyline {
        private Polyline() {
        }

        /** Encodes {latitude, longitude} pairs. */
        public static String encode(List<double[]> points) {
            StringBuilder sb = new StringBuilder();
            long prevLat = 0;
            long prevLng = 0;
            for (double[] p : points) {
                long lat = Math.round(p[0] * 1e5);
                long lng = Math.round(p[1] * 1e5);
                encodeValue(lat - prevLat, sb);
                encodeValue(lng - prevLng, sb);
                prevLat = lat;
                prevLng = lng;
            }
            return sb.toString();
        }

        private static void encodeValue(long v, StringBuilder sb) {
            long s = v < 0 ? ~(v << 1) : (v << 1);
            while (s >= 0x20) {
                sb.append((char) ((0x20 | (s & 0x1f)) + 63));
                s >>= 5;
            }
            sb.append((char) (s + 63));
        }
    }

    // ---------------------------------------------------------------- addresses and geometry

    private void loadAddresses() throws IOException {
        placesByFull.clear();
        placesByPrimary.clear();
        InputStream is = BackendStub.class.getClassLoader().getResourceAsStream("stub_addresses.tsv");
        if (is == null) {
            Path p = Path.of("stubs", "data", "stub_addresses.tsv");
            if (!Files.exists(p)) {
                System.out.println("BackendStub: stub_addresses.tsv not found; orders get no coordinates");
                return;
            }
            is = Files.newInputStream(p);
        }
        try (BufferedReader r = new BufferedReader(new InputStreamReader(is, StandardCharsets.UTF_8))) {
            String line;
            while ((line = r.readLine()) != null) {
                if (line.isBlank() || line.startsWith("#")) {
                    continue;
                }
                String[] c = line.split("\t");
                if (c.length < 5) {
                    continue;
                }
                try {
                    double[] ll = {Double.parseDouble(c[3].trim()), Double.parseDouble(c[4].trim())};
                    placesByFull.putIfAbsent(c[0].trim() + ", " + c[1].trim(), ll);
                    placesByPrimary.putIfAbsent(c[0].trim(), ll);
                } catch (NumberFormatException ignored) {
                    // a malformed line is skipped
                }
            }
        }
    }

    private double[] lookup(String fullText, String primaryText) {
        double[] ll = fullText == null ? null : placesByFull.get(fullText.trim());
        if (ll == null && primaryText != null) {
            ll = placesByPrimary.get(primaryText.trim());
        }
        return ll;
    }

    private static double haversine(double[] a, double[] b) {
        double r = 6_371_000;
        double dLat = Math.toRadians(b[0] - a[0]);
        double dLon = Math.toRadians(b[1] - a[1]);
        double h = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(a[0])) * Math.cos(Math.toRadians(b[0]))
                * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return 2 * r * Math.atan2(Math.sqrt(h), Math.sqrt(1 - h));
    }

    /** Initial bearing from one point to another, degrees clockwise from north, 0..360. */
    private static double bearing(double lat1, double lon1, double lat2, double lon2) {
        double f1 = Math.toRadians(lat1);
        double f2 = Math.toRadians(lat2);
        double dl = Math.toRadians(lon2 - lon1);
        double y = Math.sin(dl) * Math.cos(f2);
        double x = Math.cos(f1) * Math.sin(f2) - Math.sin(f1) * Math.cos(f2) * Math.cos(dl);
        return (Math.toDegrees(Math.atan2(y, x)) + 360) % 360;
    }

    // ---------------------------------------------------------------- users

    /** "+" and the digits, or null when there are no digits. */
    private static String normalizePhone(String phone) {
        if (phone == null) {
            return null;
        }
        String digits = phone.replaceAll("[^0-9]", "");
        return digits.isEmpty() ? null : "+" + digits;
    }

    private User userByPhone(String phone) {
        if (phone == null) {
            return null;
        }
        for (User u : users.values()) {
            if (u.phone.equals(phone)) {
                return u;
            }
        }
        return null;
    }

    private User userByToken(String token) {
        if (token == null) {
            return null;
        }
        String t = token.startsWith("Bearer ") ? token.substring(7) : token;
        for (User u : users.values()) {
            if (u.token.equals(t.trim())) {
                return u;
            }
        }
        return null;
    }

    private User requireUser(String phone) {
        User u = userByPhone(normalizePhone(phone));
        if (u == null) {
            throw new IllegalArgumentException("no user with phone " + phone);
        }
        return u;
    }
}
