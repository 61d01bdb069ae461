// Stands in for the app's backend (/api/v1/) and weather API (/weather/api): in-memory state from seed.json.
package stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import javax.imageio.ImageIO;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.security.SecureRandom;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.util.*;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

public class StubServer {
    static final String PREFIX = "/api/v1/";
    final Gson gson = new Gson();
    final JsonObject seed;
    final HttpServer http;
    final ExecutorService pool = Executors.newCachedThreadPool(r -> { Thread t = new Thread(r, "stubserver"); t.setDaemon(true); return t; });
    final Map<String, JsonObject> users = new LinkedHashMap<>(), zones = new LinkedHashMap<>(), plans = new LinkedHashMap<>(),
            uavs = new LinkedHashMap<>(), pilots = new HashMap<>(), news = new LinkedHashMap<>(), msgs = new LinkedHashMap<>();
    final Map<String, String> tokens = new HashMap<>(), codes = new HashMap<>(), lastCodes = new HashMap<>();
    final Map<String, byte[]> files = new HashMap<>();
    final Map<String, Set<String>> newsRead = new HashMap<>();
    final Random random = new SecureRandom();
    int seq = 50000;

    record Raw(String type, byte[] data) {}

    static class Reply extends RuntimeException {
        final int status; final JsonObject body;
        Reply(int status, JsonObject body) { super(body.get("message").getAsString()); this.status = status; this.body = body; }
    }

    public static StubServer start(int port) throws IOException { return new StubServer(port); }

    StubServer(int port) throws IOException {
        seed = JsonParser.parseReader(new InputStreamReader(StubServer.class.getResourceAsStream("seed.json"), UTF_8)).getAsJsonObject();
        for (JsonElement e : seed.getAsJsonArray("users")) {
            JsonObject u = e.getAsJsonObject().deepCopy(), pilot = (JsonObject) u.remove("pilot");
            users.put(s(u, "id"), u);
            if (pilot != null) pilots.put(s(u, "id"), put(pilot, "id", id(), "approveStatus_dictText", dictText("approve_status", s(pilot, "approveStatus"))));
            for (JsonElement a : (JsonArray) u.remove("uavs")) uavs.put(s(a.getAsJsonObject(), "id"), put(a.getAsJsonObject(), "userId", s(u, "id")));
        }
        for (JsonElement e : seed.getAsJsonArray("zones")) { zones.put(s(e.getAsJsonObject(), "id"), e.getAsJsonObject()); placeholder(s(e.getAsJsonObject(), "images")); }
        for (JsonElement e : seed.getAsJsonArray("news")) { news.put(s(e.getAsJsonObject(), "id"), e.getAsJsonObject()); placeholder(s(e.getAsJsonObject(), "headerImage")); }
        // Listens only on the loopback address, so only clients on the same machine can reach it,
        // unlike a backend the app reaches over the network.
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::handle);
        http.setExecutor(pool);
        http.start();
    }

    public int port() { return http.getAddress().getPort(); }

    public String baseUrl() { return "http://" + InetAddress.getLoopbackAddress().getHostAddress() + ":" + port() + PREFIX; }

    public String weatherUrl() { return "http://" + InetAddress.getLoopbackAddress().getHostAddress() + ":" + port() + "/weather/api"; }

    public void stop() { http.stop(0); pool.shutdownNow(); }

    public static void main(String[] args) throws IOException {
        StubServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("base URL " + server.baseUrl());
        System.out.println("weather URL " + server.weatherUrl());
    }

    // ---- reviewer and test hooks (also under /admin/) ----

    public synchronized String lastCode(String phone) { return lastCodes.get(phone); }

    public synchronized void reviewPlan(String id, boolean pass, String reply) {
        JsonObject pl = plans.get(id);
        need(pl != null && "new".equals(s(pl, "approvalStatus")), "计划不存在或已审核");
        if (pass) for (String g : ids(s(pl, "flyAreaGrids")))
            need(free(s(pl, "flyAreaExtent"), g, time(s(pl, "flyStartTime")), time(s(pl, "flyEndTime"))), "空域已被占用");
        String status = pass ? "pass" : "reject", r = reply == null ? "" : reply;
        put(pl, "approvalStatus", status, "approvalStatus_dictText", dictText("approve_status", status), "reply", r, "approvalTime", now(), "updateTime", now());
        message(s(pl, "userId"), id, "plan", pass ? "飞行计划审核通过" : "飞行计划被驳回",
                s(pl, "flyAreaExtent_dictText") + " " + s(pl, "flyStartTime") + (r.isEmpty() ? "" : "：" + r));
    }

    public synchronized void reviewPilot(String phone, boolean pass, String reply) {
        JsonObject u = byPhone(phone), pilot = u == null ? null : pilots.get(s(u, "id"));
        need(pilot != null && "new".equals(s(pilot, "approveStatus")), "无待审核的飞手认证");
        String status = pass ? "pass" : "reject", r = reply == null ? "" : reply;
        put(pilot, "approveStatus", status, "approveStatus_dictText", dictText("approve_status", status), "reply", r);
        message(s(u, "id"), s(pilot, "id"), "pilot", pass ? "飞手认证通过" : "飞手认证被驳回", r);
    }

    // Ends the sessions of one phone's user, or of everyone when phone is empty.
    public synchronized void expireTokens(String phone) {
        JsonObject u = phone == null || phone.isEmpty() ? null : byPhone(phone);
        if (u != null || phone == null || phone.isEmpty()) tokens.values().removeIf(uid -> u == null || uid.equals(s(u, "id")));
    }

    // ---- HTTP ----

    void handle(HttpExchange ex) throws IOException {
        int status = 200;
        Object out;
        try {
            JsonObject p = new JsonObject();
            byte[] body = ex.getRequestBody().readAllBytes();
            String ct = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
            if (ct.contains("json") && body.length > 0) p = JsonParser.parseString(new String(body, UTF_8)).getAsJsonObject();
            String q = ex.getRequestURI().getRawQuery();
            if (q != null) for (String kv : q.split("&")) {
                int i = kv.indexOf('=');
                if (i > 0) p.addProperty(URLDecoder.decode(kv.substring(0, i), UTF_8), URLDecoder.decode(kv.substring(i + 1), UTF_8));
            }
            synchronized (this) { out = route(ex, ex.getRequestURI().getPath(), p, body, ct); }
        } catch (Reply r) {
            status = r.status; out = r.body;
        } catch (Exception e) {
            e.printStackTrace();
            status = 500; out = res(500, String.valueOf(e), null);
        }
        Raw raw = out instanceof Raw r ? r : new Raw("application/json;charset=UTF-8", gson.toJson((JsonElement) out).getBytes(UTF_8));
        ex.getResponseHeaders().set("Content-Type", raw.type());
        ex.sendResponseHeaders(status, raw.data().length == 0 ? -1 : raw.data().length);
        try (OutputStream os = ex.getResponseBody()) { os.write(raw.data()); }
    }

    Object route(HttpExchange ex, String path, JsonObject p, byte[] body, String ct) throws IOException {
        if (path.startsWith("/weather/")) return weather(s(p, "cityid"));
        if (path.startsWith("/admin/")) return admin(path.substring(7), p);
        String r = path.startsWith(PREFIX) ? path.substring(PREFIX.length()) : path;
        if (r.startsWith("sys/common/static/")) {
            byte[] f = files.get(r.substring(18));
            if (f == null) throw new Reply(404, res(404, "文件不存在", null));
            return new Raw(Objects.requireNonNullElse(URLConnection.guessContentTypeFromName(r), "application/octet-stream"), f);
        }
        return switch (r) {
            case "agreements/privacy.html" -> new Raw("text/html;charset=UTF-8", s(seed, "agreement").getBytes(UTF_8));
            case "flyControl/app/config" -> ok(seed.get("config"));
            case "sys/dict/queryAllDictItems" -> ok(seed.get("dict"));
            case "sys/sms" -> {
                String phone = s(p, "phone"), mode = s(p, "smsmode"), code = String.format("%06d", random.nextInt(1000000));
                need(phone.matches("1\\d{10}"), "手机号格式不正确");
                need(!mode.isEmpty(), "缺少短信类型");
                if (mode.equals("reset_password")) need(byPhone(phone) != null, "该手机号未注册");
                codes.put(phone + "|" + mode, code);
                lastCodes.put(phone, code);
                // The code is never texted. It is only printed here and kept in lastCodes, where
                // tests read it through lastCode or /admin/sms/last. A real SMS endpoint delivers
                // it to the phone.
                System.out.println("[sms] phone " + phone + " mode " + mode + " code " + code);
                yield res(0, "短信发送成功", null);
            }
            case "sys/loginByPhone" -> {
                String phone = s(p, "phone");
                need(checkCode(phone, "login_or_register", s(p, "code"), true), "验证码错误");
                JsonObject u = byPhone(phone);
                if (u == null) users.put(id(), u = obj("id", String.valueOf(seq), "username", phone, "phone", phone, "nickName", "用户" + phone.substring(7)));
                yield login(u);
            }
            case "sys/login" -> {
                String name = s(p, "username"), pw = s(p, "password");
                JsonObject u = users.values().stream().filter(x -> name.equals(s(x, "username")) || name.equals(s(x, "phone"))).findFirst().orElse(null);
                need(u != null && !pw.isEmpty() && pw.equals(s(u, "password")), "用户名或密码错误");
                yield login(u);
            }
            case "sys/logout" -> {
                tokens.remove(String.valueOf(ex.getRequestHeaders().getFirst("X-Access-Token")));
                yield res(0, "退出登录成功", null);
            }
            case "sys/user/myProfile" -> ok(userView(me(ex)));
            case "sys/user/updateProfile" -> {
                JsonObject u = me(ex);
                if (p.has("nickName")) need(!s(p, "nickName").isEmpty() && s(p, "nickName").length() <= 10 && !nickTaken(s(p, "nickName"), u), "该昵称不可用");
                if (p.has("signature")) need(s(p, "signature").length() <= 20, "签名过长");
                if (p.has("sex")) need(dictText("sex", s(p, "sex")) != null, "性别无效");
                if (p.has("birthday")) need(s(p, "birthday").matches("\\d{4}-\\d{2}-\\d{2}"), "生日格式不正确");
                if (p.has("avatar")) need(files.containsKey(s(p, "avatar")), "头像不存在");
                for (String k : List.of("nickName", "signature", "sex", "birthday", "avatar")) if (p.has(k)) u.addProperty(k, s(p, k));
                yield res(0, "修改成功", null);
            }
            case "sys/user/checkNickName" -> ok(!nickTaken(s(p, "nickName"), me(ex)));
            case "sys/user/phoneVerification" -> {
                need(checkCode(s(p, "phone"), null, s(p, "smscode"), false), "验证码错误");
                yield res(0, "验证成功", null);
            }
            case "sys/user/passwordChange", "sys/user/updatePassword" -> {
                String pw = s(p, "password");
                need(pw.matches("[0-9A-Za-z]{6,18}"), "密码需为6-18位数字或字母");
                JsonObject u;
                if (p.has("oldpassword")) {
                    u = me(ex);
                    need(!s(u, "password").isEmpty() && s(u, "password").equals(s(p, "oldpassword")), "旧密码错误");
                    need(!p.has("confirmpassword") || pw.equals(s(p, "confirmpassword")), "两次输入密码不一致");
                } else {
                    need((u = byPhone(s(p, "phone"))) != null, "该手机号未注册");
                    need(checkCode(s(p, "phone"), null, s(p, "smscode"), true), "验证码错误");
                }
                u.addProperty("password", pw);
                yield res(0, "密码修改成功", null);
            }
            case "sys/common/upload" -> {
                me(ex);
                String[] part = filePart(body, ct);
                need(part != null && !part[1].isEmpty(), "未收到文件");
                String name = id() + "_" + part[0].replaceAll("[^A-Za-z0-9._-]", "");
                files.put(name, part[1].getBytes(ISO_8859_1));
                yield res(0, name, null);
            }
            case "flyControl/uavPilot/verify" -> verifyPilot(me(ex), p);
            case "flyControl/uavPilot/list" -> {
                JsonObject pilot = pilots.get(s(me(ex), "id"));
                yield ok(page(pilot == null ? List.of() : List.of(pilot), p));
            }
            case "flyControl/uavBrateRix/add" -> addPlan(me(ex), p);
            case "flyControl/uavBrateRix/list" -> {
                String uid = s(me(ex), "id"), st = s(p, "approvalStatus");
                List<JsonObject> list = plans.values().stream().filter(x -> uid.equals(s(x, "userId")) && (st.isEmpty() || st.equalsIgnoreCase(s(x, "approvalStatus")))).collect(Collectors.toList());
                Collections.reverse(list);
                yield ok(page(list, p));
            }
            case "flyControl/uavBrateRix/queryById" -> ok(myPlan(me(ex), s(p, "id")));
            case "flyControl/uavBrateRix/reportTakeoff", "flyControl/uavBrateRix/reportLanding" -> {
                JsonObject pl = myPlan(me(ex), s(p, "planId"));
                need("pass".equals(s(pl, "approvalStatus")), "计划未通过审核");
                Date now = new Date();
                need(!now.before(time(s(pl, "flyStartTime"))) && now.before(time(s(pl, "flyEndTime"))), "不在计划飞行时间内");
                if (r.endsWith("Takeoff")) need(!pl.has("takeoffReportTime"), "已报备起飞");
                else need(pl.has("takeoffReportTime") && !pl.has("landingReportTime"), pl.has("takeoffReportTime") ? "已报备降落" : "请先报备起飞");
                pl.addProperty(r.endsWith("Takeoff") ? "takeoffReportTime" : "landingReportTime", now());
                yield res(0, "报备成功", null);
            }
            case "flyControl/uavBrateRix/flyRoundTimes" -> {
                JsonObject z = zone(s(p, "zoneId"));
                JsonArray rounds = new JsonArray();
                for (int h = Integer.parseInt(s(z, "startHour")); h < Integer.parseInt(s(z, "endHour")); h++)
                    rounds.add(obj("start", String.format("%02d:00", h), "end", String.format("%02d:00", h + 1)));
                yield ok(obj("startHour", s(z, "startHour"), "endHour", s(z, "endHour"), "rounds", rounds));
            }
            case "flyControl/flyControlZone/queryGridStatus" -> {
                JsonObject z = zone(s(p, "zoneId"));
                Date st = time(s(p, "startTime")), en = time(s(p, "endTime"));
                need(st != null && en != null && st.before(en), "时间格式不正确");
                JsonArray cells = grids(z);
                for (JsonElement c : cells) c.getAsJsonObject().addProperty("available", free(s(z, "id"), s(c.getAsJsonObject(), "id"), st, en));
                yield ok(cells);
            }
            case "flyControl/flyControlZone/listByLocation" -> {
                String type = s(p, "zoneType");
                List<String> words = Arrays.stream(s(p, "name").split("[/\\s]+")).filter(w -> !w.isEmpty() && !w.equals("市辖区")).toList();
                List<JsonObject> list = new ArrayList<>();
                for (JsonObject z : zones.values()) {
                    String text = s(z, "name") + " " + s(z, "locate");
                    if ("0".equals(s(z, "enabled")) || !type.isEmpty() && !type.equals(s(z, "zoneType")) || !words.stream().allMatch(text::contains)) continue;
                    double[] c = center(z);
                    list.add(put(z.deepCopy(), "distance", Math.round(distance(num(p, "lat", 0), num(p, "lng", 0), c[0], c[1]) * 10) / 10.0));
                }
                list.sort(Comparator.comparingDouble(v -> v.get("distance").getAsDouble()));
                yield ok(list);
            }
            case "flyControl/uav/list" -> {
                String uid = s(me(ex), "id");
                yield ok(page(uavs.values().stream().filter(v -> uid.equals(s(v, "userId"))).toList(), p));
            }
            case "flyControl/uav/resolveBarCode" -> {
                JsonElement hit = null;
                for (JsonElement e : seed.getAsJsonArray("catalogue")) if (s(p, "barCode").equals(s(e.getAsJsonObject(), "serialNumber"))) hit = e;
                need(hit != null, "未找到该序列号对应的飞行器");
                yield ok(hit);
            }
            case "flyControl/uav/add" -> {
                String uid = s(me(ex), "id");
                for (String k : List.of("name", "vendor", "model", "serialNumber")) need(!s(p, k).isEmpty(), "请填写完整的飞行器信息");
                need(uavs.values().stream().noneMatch(x -> uid.equals(s(x, "userId")) && s(p, "serialNumber").equals(s(x, "serialNumber"))), "该飞行器已添加");
                uavs.put(id(), obj("id", String.valueOf(seq), "userId", uid, "name", s(p, "name"), "vendor", s(p, "vendor"), "model", s(p, "model"), "serialNumber", s(p, "serialNumber")));
                yield res(0, "添加成功", null);
            }
            case "flyControl/uav/delete" -> {
                JsonObject v = uavs.get(s(p, "id"));
                need(v != null && s(me(ex), "id").equals(s(v, "userId")), "飞行器不存在");
                uavs.remove(s(p, "id"));
                yield res(0, "删除成功", null);
            }
            case "flyControl/news/list" -> {
                Set<String> read = newsRead.getOrDefault(s(me(ex), "id"), Set.of());
                List<JsonObject> list = new ArrayList<>();
                for (JsonObject n : news.values())
                    if (s(p, "newsType").isEmpty() || s(p, "newsType").equals(s(n, "newsType")))
                        list.add(put(n.deepCopy(), "newsType_dictText", s(seed.getAsJsonObject("newsTypes"), s(n, "newsType")), "read", read.contains(s(n, "id"))));
                list.sort(Comparator.comparing((JsonObject v) -> s(v, "createTime")).reversed());
                yield ok(page(list, p));
            }
            case "flyControl/news/markAsRead" -> {
                String uid = s(me(ex), "id");
                need(news.containsKey(s(p, "id")), "消息不存在");
                newsRead.computeIfAbsent(uid, k -> new HashSet<>()).add(s(p, "id"));
                yield res(0, "已读", null);
            }
            case "flyControl/uavApproveMessage/unreadMessage" -> {
                String uid = s(me(ex), "id");
                Set<String> read = newsRead.getOrDefault(uid, Set.of());
                List<JsonObject> list = new ArrayList<>(msgs.values().stream().filter(m -> uid.equals(s(m, "userId")) && !m.get("read").getAsBoolean()).toList());
                // Notices the user has not read count as unread too.
                news.values().stream().filter(n -> "notice".equals(s(n, "newsType")) && !read.contains(s(n, "id"))).forEach(list::add);
                yield ok(list);
            }
            case "flyControl/uavApproveMessage/markAsReaded" -> {
                String uid = s(me(ex), "id"), id = s(p, "id");
                msgs.values().stream().filter(m -> uid.equals(s(m, "userId")) && (id.isEmpty() || id.equals(s(m, "id")))).forEach(m -> m.addProperty("read", true));
                yield res(0, "已读", null);
            }
            default -> throw new Reply(404, res(404, "not found: " + path, null));
        };
    }

    Object admin(String a, JsonObject p) {
        switch (a) {
            case "sms/last" -> { return ok(lastCode(s(p, "phone"))); }
            case "plan/review" -> reviewPlan(s(p, "id"), Boolean.parseBoolean(s(p, "pass")), s(p, "reply"));
            case "pilot/review" -> reviewPilot(s(p, "phone"), Boolean.parseBoolean(s(p, "pass")), s(p, "reply"));
            case "token/expire" -> expireTokens(s(p, "phone"));
            case "plan/list" -> { return ok(plans.values().stream().filter(x -> s(p, "status").isEmpty() || s(p, "status").equalsIgnoreCase(s(x, "approvalStatus"))).toList()); }
            default -> throw new Reply(404, res(404, "not found: /admin/" + a, null));
        }
        return res(0, "ok", null);
    }

    // ---- endpoints with more steps ----

    JsonObject verifyPilot(JsonObject u, JsonObject p) {
        need(!s(p, "company").isEmpty(), "请输入所属单位");
        need(!s(p, "name").isEmpty(), "请输入真实姓名");
        need(s(p, "idCardNo").matches("\\d{17}[\\dXx]"), "身份证号格式不正确");
        need(dictText("uav_driving_license_issuer", s(p, "uavLicenseIssuer")) != null, "请选择发证单位");
        need(!s(p, "uavLicenseNumber").isEmpty(), "请输入证件编号");
        // Face codes the app treats as a bad capture (222001..223131).
        if (s(p, "photo").isEmpty()) throw new Reply(200, res(222001, "人脸图片为空", null));
        byte[] img;
        try {
            img = Base64.getMimeDecoder().decode(s(p, "photo"));
            if (ImageIO.read(new ByteArrayInputStream(img)) == null) img = null;
        } catch (Exception e) {
            img = null;
        }
        if (img == null) throw new Reply(200, res(222203, "人脸图片无法解析", null));
        files.put(id() + "_face.jpg", img);
        pilots.put(s(u, "id"), obj("photo", seq + "_face.jpg", "id", id(), "realName", s(p, "name"), "idCardNo", s(p, "idCardNo"),
                "uavLicenseNumber", s(p, "uavLicenseNumber"), "uavLicenseIssuer", s(p, "uavLicenseIssuer"),
                "uavLicenseIssuer_dictText", dictText("uav_driving_license_issuer", s(p, "uavLicenseIssuer")), "company", s(p, "company"),
                "approveStatus", "new", "approveStatus_dictText", dictText("approve_status", "new"), "createTime", now()));
        return res(0, "提交成功，等待审核", null);
    }

    JsonObject addPlan(JsonObject u, JsonObject p) {
        JsonObject z = zones.get(s(p, "flyAreaExtent"));
        need(z != null, "请选择飞行区域");
        need("flyable_area".equals(s(z, "zoneType")), "该区域不可申请飞行");
        Date st = time(s(p, "flyStartTime")), en = time(s(p, "flyEndTime"));
        need(st != null && en != null && st.before(en), "请选择飞行时间");
        need(en.after(new Date()), "飞行时间已过");
        Set<String> cells = new HashSet<>();
        for (JsonElement c : grids(z)) cells.add(s(c.getAsJsonObject(), "id"));
        need(!ids(s(p, "flyAreaGrids")).isEmpty(), "请选择空域");
        for (String g : ids(s(p, "flyAreaGrids"))) need(cells.contains(g) && free(s(z, "id"), g, st, en), "所选空域不可用");
        List<String> names = new ArrayList<>(), reasons = new ArrayList<>();
        for (String d : ids(s(p, "drones"))) {
            need(uavs.containsKey(d) && s(u, "id").equals(s(uavs.get(d), "userId")), "飞行器不存在");
            names.add(s(uavs.get(d), "name"));
        }
        need(!names.isEmpty(), "请选择飞行器");
        for (String r : ids(s(p, "flyReason"))) reasons.add(Objects.requireNonNullElse(dictText("purpose_of_fly_plan", r), ""));
        need(!reasons.isEmpty() && !reasons.contains(""), "请选择飞行目的");
        need(!ids(s(p, "flyReason")).contains("99") || !s(p, "flyReasonOther").isEmpty(), "请填写其他飞行目的说明");
        need(files.containsKey(s(p, "safetyAgreement")), "请上传安全责任书");
        JsonObject pilot = pilots.get(s(u, "id"));
        plans.put(id(), obj("id", String.valueOf(seq), "userId", s(u, "id"), "approvalStatus", "new", "approvalStatus_dictText", dictText("approve_status", "new"),
                "createBy", s(u, "username"), "createBy_dictText", pilot != null ? s(pilot, "realName") : s(u, "nickName"), "createTime", now(), "updateTime", now(),
                "drones", s(p, "drones"), "drones_dictText", String.join(",", names), "flyAreaExtent", s(z, "id"), "flyAreaExtent_dictText", s(z, "name"),
                "flyAreaLocate", s(z, "locate"), "zoneExtent", s(z, "zoneExtent"), "flyAreaGrids", s(p, "flyAreaGrids"), "flyStartTime", fmt(st), "flyEndTime", fmt(en),
                "flyMinHeight", "0", "flyMaxHeight", s(z, "limitFlyHeight"), "flyReason", s(p, "flyReason"), "flyReason_dictText", String.join(",", reasons),
                "flyReasonOther", s(p, "flyReasonOther"), "safetyAgreement", s(p, "safetyAgreement")));
        return res(0, "添加成功", null);
    }

    // The weather API's own shape (no BaseResponse): days from the seed dated from today, hours derived from the day's range.
    JsonObject weather(String cityId) {
        JsonObject c = seed.getAsJsonObject("weather").getAsJsonObject(cityId);
        if (c == null) return obj("errcode", 100, "errmsg", "city not found: " + cityId);
        JsonArray data = new JsonArray();
        // Whatever dates the seed holds, the first seeded day is always labelled today and each
        // later one the next day, so the forecast never goes stale as the real service's dates
        // would.
        LocalDate d = LocalDate.now();
        for (JsonElement e : c.getAsJsonArray("days")) {
            JsonObject o = e.getAsJsonObject().deepCopy();
            int hi = Integer.parseInt(s(o, "tem1")), lo = Integer.parseInt(s(o, "tem2"));
            String week = "星期" + "一二三四五六日".charAt(d.getDayOfWeek().getValue() - 1);
            JsonArray hours = new JsonArray();
            // These hourly figures are computed, not forecast as the weather API does. There are
            // eight points from 08时 to 05时 the next day. Each temperature is lo plus the day's
            // range scaled by 1 - |h - 14| / 12, floored at 0, so it peaks at 14时. With hi 30 and
            // lo 20, 14时 gives 30, 08时 gives 25, and 26时 (02时) gives 20.
            for (int h = 8; h < 32; h += 3)
                hours.add(obj("hours", String.format("%02d时", h % 24), "tem", String.valueOf(lo + Math.round((hi - lo) * Math.max(0, 1 - Math.abs(h - 14) / 12.0))),
                        "wea", s(o, "wea"), "wea_img", s(o, "wea_img"), "win", o.getAsJsonArray("win").get(0).getAsString(), "win_speed", s(o, "win_speed")));
            data.add(put(o, "date", d.toString(), "week", week, "day", d.getDayOfMonth() + "日（" + week + "）", "tem", String.valueOf((hi + lo) / 2),
                    "wea_day", s(o, "wea"), "wea_night", s(o, "wea"), "wea_day_img", s(o, "wea_img"), "wea_night_img", s(o, "wea_img"), "hours", hours));
            d = d.plusDays(1);
        }
        return obj("cityid", cityId, "city", s(c, "city"), "cityEn", s(c, "cityEn"), "country", "中国", "countryEn", "China", "update_time", now(),
                "data", data, "aqi", put(c.getAsJsonObject("aqi").deepCopy(), "city", s(c, "city"), "cityid", cityId, "update_time", now()));
    }

    // ---- helpers ----

    JsonObject me(HttpExchange ex) {
        String uid = tokens.get(String.valueOf(ex.getRequestHeaders().getFirst("X-Access-Token")));
        if (uid == null || !users.containsKey(uid)) throw new Reply(401, res(401, "Token失效，请重新登录", null));
        return users.get(uid);
    }

    JsonObject login(JsonObject u) {
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, s(u, "id"));
        JsonObject view = userView(u);
        return res(0, "登录成功", obj("token", token, "userInfo", view, "pilotIsVerified", view.get("pilotIsVerified")));
    }

    JsonObject userView(JsonObject u) {
        JsonObject v = u.deepCopy(), pilot = pilots.get(s(u, "id"));
        v.remove("password");
        if (pilot != null) v.add("uavPilot", pilot);
        return put(v, "pilotIsVerified", pilot != null && !"reject".equals(s(pilot, "approveStatus")));
    }

    JsonObject myPlan(JsonObject u, String id) {
        JsonObject pl = plans.get(id);
        need(pl != null && s(u, "id").equals(s(pl, "userId")), "计划不存在");
        return pl;
    }

    JsonObject zone(String id) {
        need(zones.containsKey(id), "区域不存在");
        return zones.get(id);
    }

    JsonObject byPhone(String phone) {
        return users.values().stream().filter(x -> phone.equals(s(x, "phone"))).findFirst().orElse(null);
    }

    boolean nickTaken(String nick, JsonObject me) {
        return users.values().stream().anyMatch(x -> x != me && nick.equals(s(x, "nickName")));
    }

    // Codes are kept per phone and mode; a null mode accepts a code of any mode.
    boolean checkCode(String phone, String mode, String code, boolean consume) {
        for (Map.Entry<String, String> e : codes.entrySet())
            if ((mode == null ? e.getKey().startsWith(phone + "|") : e.getKey().equals(phone + "|" + mode)) && e.getValue().equals(code)) {
                if (consume) codes.remove(e.getKey());
                return true;
            }
        return false;
    }

    // A cell is free unless a passed plan of the zone holds it in an overlapping time.
    boolean free(String zoneId, String cell, Date st, Date en) {
        return plans.values().stream().noneMatch(x -> "pass".equals(s(x, "approvalStatus")) && zoneId.equals(s(x, "flyAreaExtent"))
                && ids(s(x, "flyAreaGrids")).contains(cell) && time(s(x, "flyStartTime")).before(en) && st.before(time(s(x, "flyEndTime"))));
    }

    // 3x3 cells over the zone's bounding box, as GeoJSON polygons of [lng, lat].
    JsonArray grids(JsonObject z) {
        double la0 = 90, la1 = -90, ln0 = 180, ln1 = -180;
        for (JsonElement e : JsonParser.parseString(s(z, "zoneExtent")).getAsJsonArray()) {
            double la = e.getAsJsonObject().get("lat").getAsDouble(), ln = e.getAsJsonObject().get("lng").getAsDouble();
            la0 = Math.min(la0, la); la1 = Math.max(la1, la); ln0 = Math.min(ln0, ln); ln1 = Math.max(ln1, ln);
        }
        JsonArray cells = new JsonArray();
        double dla = (la1 - la0) / 3, dln = (ln1 - ln0) / 3;
        for (int i = 0; i < 9; i++) {
            double a = la1 - (i / 3) * dla, b = ln0 + (i % 3) * dln;
            double[][][] ring = {{{b, a}, {b + dln, a}, {b + dln, a - dla}, {b, a - dla}, {b, a}}};
            cells.add(obj("id", s(z, "id") + "-" + (i + 1), "num", i + 1, "available", true, "geoJson", gson.toJson(obj("type", "Polygon", "coordinates", ring))));
        }
        return cells;
    }

    double[] center(JsonObject z) {
        JsonArray pts = JsonParser.parseString(s(z, "zoneExtent")).getAsJsonArray();
        double la = 0, ln = 0;
        for (JsonElement e : pts) { la += e.getAsJsonObject().get("lat").getAsDouble(); ln += e.getAsJsonObject().get("lng").getAsDouble(); }
        return new double[]{la / pts.size(), ln / pts.size()};
    }

    static double distance(double la1, double ln1, double la2, double ln2) {
        double a = Math.pow(Math.sin(Math.toRadians(la2 - la1) / 2), 2)
                + Math.cos(Math.toRadians(la1)) * Math.cos(Math.toRadians(la2)) * Math.pow(Math.sin(Math.toRadians(ln2 - ln1) / 2), 2);
        return 2 * 6371000 * Math.asin(Math.sqrt(a));
    }

    void message(String userId, String busId, String busType, String title, String content) {
        msgs.put(id(), obj("id", String.valueOf(seq), "userId", userId, "busId", busId, "busType", busType, "title", title, "content", content, "createTime", now(), "read", false));
    }

    JsonObject page(List<JsonObject> all, JsonObject p) {
        int size = Math.max(1, (int) num(p, "pageSize", 10)), no = Math.max(1, (int) num(p, "pageNo", 1));
        return obj("records", all.stream().skip((long) (no - 1) * size).limit(size).toList(), "total", all.size(), "size", size, "current", no,
                "pages", (all.size() + size - 1) / size, "searchCount", true);
    }

    // Name and content of the multipart part named "file"; bytes kept as ISO-8859-1 chars.
    static String[] filePart(byte[] body, String ct) {
        int b = ct.indexOf("boundary=");
        if (b < 0) return null;
        String boundary = "--" + ct.substring(b + 9).replace("\"", "").split(";")[0].trim();
        for (String part : new String(body, ISO_8859_1).split(Pattern.quote(boundary))) {
            int h = part.indexOf("\r\n\r\n"), f = part.indexOf("filename=\"");
            if (h < 0 || !part.substring(0, h).contains("name=\"file\"")) continue;
            String name = f < 0 || f > h ? "file" : part.substring(f + 10, part.indexOf('"', f + 10));
            return new String[]{name, part.substring(h + 4, Math.max(h + 4, part.length() - 2))};
        }
        return null;
    }

    // Seeded zone and news images are plain generated PNGs.
    void placeholder(String name) throws IOException {
        if (name.isEmpty()) return;
        BufferedImage img = new BufferedImage(96, 64, BufferedImage.TYPE_INT_RGB);
        Graphics g = img.getGraphics();
        g.setColor(new Color(name.hashCode() | 0x404040));
        g.fillRect(0, 0, 96, 64);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        files.put(name, out.toByteArray());
    }

    String dictText(String group, String value) {
        for (JsonElement e : seed.getAsJsonObject("dict").getAsJsonArray(group))
            if (value.equals(s(e.getAsJsonObject(), "value"))) return s(e.getAsJsonObject(), "text");
        return null;
    }

    JsonObject ok(Object result) { return res(0, "操作成功", result); }

    JsonObject res(int code, String message, Object result) {
        return obj("code", code, "success", code == 0, "message", message, "result", result, "timestamp", System.currentTimeMillis());
    }

    JsonObject obj(Object... kv) { return put(new JsonObject(), kv); }

    JsonObject put(JsonObject o, Object... kv) {
        for (int i = 0; i < kv.length; i += 2) o.add((String) kv[i], kv[i + 1] instanceof JsonElement e ? e : gson.toJsonTree(kv[i + 1]));
        return o;
    }

    void need(boolean ok, String message) {
        if (!ok) throw new Reply(200, res(500, message, null));
    }

    String id() { return String.valueOf(++seq); }

    static String s(JsonObject o, String k) {
        JsonElement e = o.get(k);
        return e == null || e.isJsonNull() ? "" : e.isJsonPrimitive() ? e.getAsString().trim() : e.toString();
    }

    static double num(JsonObject o, String k, double dflt) {
        try { return Double.parseDouble(s(o, k)); } catch (NumberFormatException e) { return dflt; }
    }

    static List<String> ids(String csv) { return Arrays.stream(csv.split(",")).map(String::trim).filter(x -> !x.isEmpty()).toList(); }

    static Date time(String t) {
        try { return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(t); } catch (ParseException e) { return null; }
    }

    static String fmt(Date d) { return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(d); }

    static String now() { return fmt(new Date()); }
}
