package backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.math.BigDecimal;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadLocalRandom;

/**
 * Stands in for the app's backend server, which can't be had. A small in-memory replacement written
 * from the app's callers: it serves the same paths under /app/, takes UTF-8 url-encoded form fields
 * and answers {"code":200,"message":...,"entity":...} (no "entity" when there is no result).
 * State is seeded from seed.json at each start and changed by what the screens submit.
 */
public final class BackendServer {
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    private static final DateTimeFormatter CODE_TIME = DateTimeFormatter.ofPattern("yyyyMMddHHmmss");
    private static final String NOT_IN = "不在仓库中", IN = "在仓库中", OUT = "已出库";
    private static final JsonObject NOT_FOUND = new JsonObject();

    private final HttpServer server;
    private final ExecutorService executor;
    private final JsonObject seed;
    private final List<Box> boxes = new ArrayList<>();
    private final List<Bag> bags = new ArrayList<>();
    private final List<JsonObject> exceptions = new ArrayList<>();

    /** A waste box; status is one of NOT_IN, IN, OUT. */
    private static final class Box {
        String id, name, code, hospitalId, status = NOT_IN;
        final JsonObject record = new JsonObject(); // who/when it was stored and taken out
    }

    /** A collected bag; box is null until it is linked to one. */
    private static final class Bag {
        String code, time, endTime, deptId, deptName, deptUserName, collectorId, hospitalId, weight;
        int type;
        Box box;
    }

    private BackendServer(int port) throws IOException {
        try (InputStream in = BackendServer.class.getResourceAsStream("seed.json")) {
            if (in == null) throw new IOException("seed.json not found next to BackendServer");
            seed = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        }
        for (JsonElement e : seed.getAsJsonArray("boxes")) {
            JsonObject o = e.getAsJsonObject();
            Box b = new Box();
            b.id = str(o, "id");
            b.name = str(o, "boxName");
            b.code = str(o, "boxBarcode");
            b.hospitalId = str(o, "refHospitalId");
            boxes.add(b);
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        executor = Executors.newFixedThreadPool(8, r -> {
            Thread t = new Thread(r, "backend-stub");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(executor);
        server.createContext("/", this::handle);
    }

    public static BackendServer start(int port) {
        try {
            BackendServer s = new BackendServer(port);
            s.server.start();
            return s;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    public static void main(String[] args) {
        int port = Integer.parseInt(System.getProperty("backend.port", "8080"));
        start(port);
        System.out.println("BackendServer listening on http://127.0.0.1:" + port + "/app/");
    }

    // ---------------------------------------------------------------- HTTP plumbing

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            JsonElement entity = NOT_FOUND;
            if (path.startsWith("/app/")) {
                Map<String, String> p = params(ex);
                synchronized (this) {
                    entity = dispatch(path.substring(5), p);
                }
            }
            if (entity == NOT_FOUND) {
                ex.sendResponseHeaders(404, -1);
                return;
            }
            JsonObject answer = new JsonObject();
            answer.addProperty("code", 200);
            answer.addProperty("message", entity == null ? "无结果" : "成功");
            if (entity != null) answer.add("entity", entity);
            byte[] body = GSON.toJson(answer).getBytes(StandardCharsets.UTF_8);
            ex.getResponseHeaders().set("Content-Type", "application/json;charset=UTF-8");
            // No kept-alive connections, so none outlives this server into the next one on the port.
            ex.getResponseHeaders().set("Connection", "close");
            ex.sendResponseHeaders(200, body.length);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(body);
            }
        } catch (RuntimeException e) {
            ex.sendResponseHeaders(500, -1);
        } finally {
            ex.close();
        }
    }

    private static Map<String, String> params(HttpExchange ex) throws IOException {
        Map<String, String> p = new HashMap<>();
        String query = ex.getRequestURI().getRawQuery();
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        for (String part : ((query == null ? "" : query) + "&" + body).split("&")) {
            if (part.isEmpty()) continue;
            int eq = part.indexOf('=');
            String k = eq < 0 ? part : part.substring(0, eq);
            String v = eq < 0 ? "" : part.substring(eq + 1);
            p.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
        return p;
    }

    /** Returns the entity, null for "no result", or NOT_FOUND for an unknown path. */
    private JsonElement dispatch(String op, Map<String, String> p) {
        switch (op) {
            case "login": return login(p);
            case "notBagBox/configuration/View": {
                JsonObject h = find("hospitals", "id", p.get("refHospitalId"));
                return h == null || !h.has("configuration") ? null : h.get("configuration");
            }
            case "appVersion/listAppVersion": return versions();
            case "MedicalWasteRecycle/listMedicalWasteRecycleDay": return todayBags(p.get("refUserId"));
            case "deviceInfo/getByDeviceClass":
                return list("devices", "refDeviceClassId", p.get("refDeviceClassId"), "refHospitalId",
                        p.get("refHospitalId"), "macAddress", "deviceName");
            case "medicalWasteRecycle/end": return collect(p);
            case "place/end": return placenta(p);
            case "relationNew/in": return linkBags(p);
            case "inStoreRecord/getInStoreRecordBagCode": return bagDetail(p);
            case "inStoreRecord/listInStoreRecordBoxCode": {
                Box b = box(p.get("boxBarCode"), p.get("refHospitalId"));
                return b == null ? null : boxJson(b, true);
            }
            case "housingNull/listHousingNull": return boxesWithStatus(p.get("refHospitalId"), NOT_IN);
            case "outStoreRecordNull/listOutStoreRecordNull": return boxesWithStatus(p.get("refHospitalId"), IN);
            case "housing/in": return moveBoxes(p, NOT_IN, IN);
            case "relation/out": return moveBoxes(p, IN, OUT);
            case "createMwAbnomalRecord/add": return exception(p);
            case "transport/listTransport": return transport(p);
            case "department/listDepartment":
                return list("departments", "refHospitalId", p.get("refHospitalId"), null, null, "id", "deptName");
            case "sysUser/listDeptSysUserId":
                return list("deptUsers", "refDeptId", p.get("refDeptId"), null, null, "id", "userName");
            case "maintenance/listMaintenanceCompany":
                return list("companies", null, null, null, null, "id", "companyName", "contacts", "identityCardNumber");
            case "temporary/listTemporary":
                return list("temporaryPlaces", "refHospitalId", p.get("refHospitalId"), null, null, "id", "temporaryName");
            case "wasteBox/listWasteBox": {
                JsonArray a = new JsonArray();
                for (Box b : boxes) if (b.hospitalId.equals(p.get("refHospitalId"))) a.add(boxJson(b, false));
                return a;
            }
            default: return NOT_FOUND;
        }
    }

    // ---------------------------------------------------------------- endpoints

    private JsonElement login(Map<String, String> p) {
        for (JsonElement e : seed.getAsJsonArray("collectors")) {
            JsonObject u = e.getAsJsonObject();
            if (str(u, "userTelephone").equals(p.get("userTelephone")) && str(u, "loginPwd").equals(p.get("loginPwd"))) {
                JsonObject h = find("hospitals", "id", str(u, "refHospitalId"));
                JsonObject o = new JsonObject();
                o.addProperty("userName", str(u, "userName"));
                o.addProperty("userId", str(u, "id"));
                o.addProperty("refHospitalName", h == null ? "" : str(h, "name"));
                o.addProperty("refHospitalId", str(u, "refHospitalId"));
                return o;
            }
        }
        return null;
    }

    private JsonElement versions() {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : seed.getAsJsonArray("appVersions")) list.add(e.getAsJsonObject().deepCopy());
        list.sort(Comparator.comparing((JsonObject o) -> str(o, "versionNumber"), BackendServer::compareVersions).reversed());
        JsonArray a = new JsonArray();
        list.forEach(a::add);
        return a;
    }

    private JsonElement todayBags(String collectorId) {
        String today = LocalDate.now().toString();
        JsonArray a = new JsonArray();
        for (Bag b : bags) if (b.collectorId.equals(collectorId) && b.time.startsWith(today)) a.add(bagJson(b));
        return a;
    }

    /** Collection screen: records each submitted bag for the department and hand-over person. */
    private JsonElement collect(Map<String, String> p) {
        JsonObject dept = find("departments", "id", p.get("refDeptId"));
        JsonObject user = find("deptUsers", "id", p.get("refDeptUserId"));
        if (dept == null || user == null) return null;
        List<Bag> fresh = new ArrayList<>();
        try {
            for (JsonElement e : JsonParser.parseString(p.getOrDefault("bags", "")).getAsJsonArray()) {
                JsonObject o = e.getAsJsonObject();
                String code = str(o, "bagBarcode");
                if (code.isEmpty() || bag(code, null) != null || fresh.stream().anyMatch(b -> b.code.equals(code))) continue;
                Bag b = newBag(code, dept, user, p);
                b.type = o.get("refWasteTypeId").getAsInt();
                b.weight = weight(str(o, "weight"));
                fresh.add(b);
            }
        } catch (RuntimeException e) { // malformed bags text, type or weight
            return null;
        }
        bags.addAll(fresh);
        JsonObject o = new JsonObject();
        o.addProperty("count", fresh.size());
        return o;
    }

    /** Placenta handover: one pathological bag with a new code, put straight into a chosen box. */
    private JsonElement placenta(Map<String, String> p) {
        JsonObject dept = find("departments", "id", p.get("refDeptId"));
        JsonObject user = find("deptUsers", "id", p.get("refDeptUserId"));
        Box box = box(p.get("boxBarcode"), null);
        if (dept == null || user == null || box == null || OUT.equals(box.status)) return null;
        String code;
        try {
            String w = weight(p.getOrDefault("weight", ""));
            do {
                code = "D" + LocalDateTime.now().format(CODE_TIME) + ThreadLocalRandom.current().nextInt(1000, 10000);
            } while (bag(code, null) != null);
            Bag b = newBag(code, dept, user, p);
            b.type = 13;
            b.weight = w;
            b.box = box;
            bags.add(b);
        } catch (RuntimeException e) {
            return null;
        }
        JsonObject o = new JsonObject();
        o.addProperty("bagBarcode", code);
        return o;
    }

    /** Box linking: a new box for the given bags (those not yet in a box). */
    private JsonElement linkBags(Map<String, String> p) {
        List<Bag> chosen = new ArrayList<>();
        for (String code : split(p.get("bagBarcode"))) {
            Bag b = bag(code, null);
            if (b != null && b.box == null && !chosen.contains(b)) chosen.add(b);
        }
        if (chosen.isEmpty()) return null;
        int next = 1, nextId = 1;
        for (Box b : boxes) {
            next = Math.max(next, digits(b.code) + 1);
            nextId = Math.max(nextId, digits(b.id) + 1);
        }
        Box box = new Box();
        box.id = String.valueOf(nextId);
        box.code = String.format("X%04d", next);
        box.name = next + "号箱";
        box.hospitalId = chosen.get(0).hospitalId;
        box.record.addProperty("refInWareUserId", p.getOrDefault("refInWareUserId", ""));
        boxes.add(box);
        String now = now();
        for (Bag b : chosen) {
            b.box = box;
            b.endTime = now;
        }
        JsonObject o = new JsonObject();
        o.addProperty("wasteBoxBarCode", box.code);
        o.addProperty("wasteBoxName", box.name);
        return o;
    }

    private JsonElement bagDetail(Map<String, String> p) {
        String code = p.containsKey("bagBarCode") ? p.get("bagBarCode") : p.get("bagBarcode");
        Bag b = bag(code, p.get("refHospitalId"));
        return b == null ? null : bagJson(b);
    }

    private JsonElement boxesWithStatus(String hospitalId, String status) {
        JsonArray a = new JsonArray();
        for (Box b : boxes) if (b.hospitalId.equals(hospitalId) && b.status.equals(status)) a.add(boxJson(b, true));
        return a;
    }

    /** Storage in (NOT_IN -> IN) and out (IN -> OUT) of the listed boxes; the form fields are kept. */
    private JsonElement moveBoxes(Map<String, String> p, String from, String to) {
        int count = 0;
        String now = now();
        for (String code : split(p.get("boxBarcode"))) {
            Box b = box(code, null);
            if (b == null || !b.status.equals(from)) continue;
            b.status = to;
            JsonObject r = new JsonObject();
            r.addProperty("time", now);
            p.forEach((k, v) -> { if (!k.equals("boxBarcode")) r.addProperty(k, v); });
            b.record.add(to.equals(IN) ? "housing" : "out", r);
            for (Bag bag : bags) if (bag.box == b) bag.endTime = now;
            count++;
        }
        if (count == 0) return null;
        JsonObject o = new JsonObject();
        o.addProperty("count", count);
        return o;
    }

    private JsonElement exception(Map<String, String> p) {
        if (split(p.get("bagBarcode")).isEmpty()) return null;
        JsonObject r = new JsonObject();
        r.addProperty("id", String.valueOf(exceptions.size() + 1));
        for (String k : new String[]{"bagBarcode", "abnoType", "abnoDetail", "abnoDiscBink", "refAbnoUserId"})
            r.addProperty(k, p.getOrDefault(k, ""));
        r.addProperty("createTime", now());
        exceptions.add(r);
        JsonObject o = new JsonObject();
        o.addProperty("id", str(r, "id"));
        return o;
    }

    /** A collector's rounds on one day, one per department, with weights summed by type 11..15. */
    private JsonElement transport(Map<String, String> p) {
        String day = p.getOrDefault("leaveTime", "");
        if (day.isEmpty()) day = LocalDate.now().toString();
        Map<String, List<Bag>> byDept = new LinkedHashMap<>();
        for (Bag b : bags)
            if (b.collectorId.equals(p.get("refOrgnUserId")) && b.time.startsWith(day))
                byDept.computeIfAbsent(b.deptId, k -> new ArrayList<>()).add(b);
        List<JsonObject> rounds = new ArrayList<>();
        String[] keys = {"oneAllCount", "twoAllCount", "threeAllCount", "fourAllCount", "fiveAllCount"};
        for (List<Bag> list : byDept.values()) {
            list.sort(Comparator.comparing(b -> b.time)); // stable: the later submission wins a tie
            Bag first = list.get(0), last = list.get(list.size() - 1);
            BigDecimal[] sums = new BigDecimal[5];
            Arrays.fill(sums, BigDecimal.ZERO);
            for (Bag b : list) if (b.type >= 11 && b.type <= 15) sums[b.type - 11] = sums[b.type - 11].add(new BigDecimal(b.weight));
            JsonObject batch = new JsonObject();
            for (int i = 0; i < 5; i++) batch.addProperty(keys[i], new BigDecimal(sums[i].stripTrailingZeros().toPlainString()));
            JsonObject r = new JsonObject();
            r.addProperty("arriveTime", first.time);
            r.addProperty("leaveTime", last.time);
            r.addProperty("refDeptUserName", last.deptUserName);
            r.addProperty("refOrgnDeptDeptName", last.deptName);
            r.add("mwBatchList", batch);
            rounds.add(r);
        }
        rounds.sort(Comparator.comparing(r -> str(r, "arriveTime")));
        JsonArray a = new JsonArray();
        rounds.forEach(a::add);
        return a;
    }

    // ---------------------------------------------------------------- helpers

    private Bag newBag(String code, JsonObject dept, JsonObject user, Map<String, String> p) {
        Bag b = new Bag();
        b.code = code;
        b.time = b.endTime = now();
        b.deptId = str(dept, "id");
        b.deptName = str(dept, "deptName");
        b.deptUserName = str(user, "userName");
        b.collectorId = p.getOrDefault("refUserId", "");
        String hospital = p.getOrDefault("refHospitalId", "");
        if (hospital.isEmpty()) hospital = str(dept, "refHospitalId");
        b.hospitalId = hospital;
        return b;
    }

    private static JsonObject bagJson(Bag b) {
        JsonObject o = new JsonObject();
        o.addProperty("reclMedicalTime", b.time);
        o.addProperty("bagBarcode", b.code);
        o.addProperty("refDeptName", b.deptName);
        o.addProperty("weight", b.weight);
        o.addProperty("refWasteTypeId", b.type);
        o.addProperty("refDeptUserName", b.deptUserName);
        o.addProperty("reclEndTime", b.endTime);
        o.addProperty("refWasteHousingStatus", b.box != null && !NOT_IN.equals(b.box.status) ? 2 : 1);
        o.addProperty("refWasteInstoreStatus", b.box != null ? 2 : 1);
        o.addProperty("refBoxName", b.box == null ? "" : b.box.name);
        o.addProperty("refBoxBarcode", b.box == null ? "" : b.box.code);
        return o;
    }

    private JsonObject boxJson(Box box, boolean withBags) {
        JsonObject o = new JsonObject();
        o.addProperty("id", box.id);
        o.addProperty("boxName", box.name);
        o.addProperty("boxBarcode", box.code);
        o.addProperty("status", box.status);
        BigDecimal total = BigDecimal.ZERO;
        JsonArray list = new JsonArray();
        for (Bag b : bags) {
            if (b.box != box) continue;
            total = total.add(new BigDecimal(b.weight));
            list.add(bagJson(b));
        }
        o.addProperty("weight", total.stripTrailingZeros().toPlainString());
        if (withBags) o.add("inStoreRecordList", list);
        return o;
    }

    private Bag bag(String code, String hospitalId) {
        for (Bag b : bags)
            if (b.code.equals(code) && (hospitalId == null || hospitalId.isEmpty() || b.hospitalId.equals(hospitalId))) return b;
        return null;
    }

    private Box box(String code, String hospitalId) {
        for (Box b : boxes)
            if (b.code.equals(code) && (hospitalId == null || hospitalId.isEmpty() || b.hospitalId.equals(hospitalId))) return b;
        return null;
    }

    private JsonObject find(String table, String key, String value) {
        for (JsonElement e : seed.getAsJsonArray(table))
            if (str(e.getAsJsonObject(), key).equals(value)) return e.getAsJsonObject();
        return null;
    }

    /** Rows of a seed table matching up to two key=value filters (a null key means no filter), picked to the given keys. */
    private JsonArray list(String table, String k1, String v1, String k2, String v2, String... keys) {
        JsonArray a = new JsonArray();
        for (JsonElement e : seed.getAsJsonArray(table)) {
            JsonObject row = e.getAsJsonObject();
            if ((k1 != null && !str(row, k1).equals(v1)) || (k2 != null && !str(row, k2).equals(v2))) continue;
            JsonObject o = new JsonObject();
            for (String k : keys) o.addProperty(k, str(row, k));
            a.add(o);
        }
        return a;
    }

    /** A non-negative decimal weight as plain text ("2.5"); throws for anything else. */
    private static String weight(String s) {
        BigDecimal w = new BigDecimal(s.trim());
        if (w.signum() < 0) throw new NumberFormatException("negative weight " + s);
        return w.toPlainString();
    }

    private static List<String> split(String csv) {
        List<String> out = new ArrayList<>();
        if (csv != null) for (String s : csv.split(",")) if (!s.trim().isEmpty()) out.add(s.trim());
        return out;
    }

    private static int digits(String s) {
        String d = s.replaceAll("\\D", "");
        return d.isEmpty() || d.length() > 9 ? 0 : Integer.parseInt(d);
    }

    private static int compareVersions(String a, String b) {
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int c = Integer.compare(i < x.length ? digits(x[i]) : 0, i < y.length ? digits(y[i]) : 0);
            if (c != 0) return c;
        }
        return 0;
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    private static String now() {
        return LocalDateTime.now().format(TIME);
    }
}
