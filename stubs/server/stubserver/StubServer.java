/*
 * Stand-in for the app's backend server, which cannot be had: a small HTTP server (com.sun.net.httpserver, Gson)
 * whose state lives in memory, loaded from /seed.json; every answer is computed from that state and the request.
 */
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.time.Clock;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.YearMonth;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import static java.nio.charset.StandardCharsets.UTF_8;

/**
 * Every request goes through handle. A path among the decoded files is served as bytes, /mobile/
 * paths get HTML pages that re-check login from the parameters, and everything else goes to api,
 * whose returned map is sent as JSON (a null answer becomes 404, and a thrown RuntimeException
 * becomes a status -1 reply). Query and form parameters are merged, with the form winning on
 * duplicate names. The seed's JSON arrays act as tables that where and find scan in order and add
 * appends to, with nextId numbering new rows. Times come from the settable static clock, and
 * verification codes are kept per mobile, readable through sentCode.
 */
public class StubServer {
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    private static final String[] WEEK = {"星期一", "星期二", "星期三", "星期四", "星期五", "星期六", "星期天"};
    private static final int CREDENTIAL_PAGE = 10;
    private static Clock clock = Clock.systemDefaultZone();
    private final HttpServer http;
    private final JsonObject db;
    private final Map<String, byte[]> files = new HashMap<>();
    private final Random random = new Random();
    private final Map<String, String> sms = new HashMap<>();
    private long nextId = 1000;

    private StubServer(HttpServer http, JsonObject db) {
        this.http = http;
        this.db = db;
        for (Map.Entry<String, JsonElement> f : db.getAsJsonObject("files").entrySet()) {
            files.put(f.getKey(), Base64.getDecoder().decode(f.getValue().getAsString()));
        }
    }

    public static StubServer start(int port) {
        try {
            HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
            JsonObject db = JsonParser.parseReader(new InputStreamReader(StubServer.class.getResourceAsStream("/seed.json"), UTF_8)).getAsJsonObject();
            StubServer server = new StubServer(http, db);
            http.createContext("/", server::handle);
            http.start();
            return server;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public static void main(String[] args) {
        StubServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8088);
        System.out.println("stub server listening on http://127.0.0.1:" + server.port());
    }

    public static void setClock(Clock c) {
        clock = c;
    }

    public String sentCode(String mobile) {
        return sms.get(mobile);
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        Map<String, String> p = params(ex);
        byte[] body;
        String type = "application/json; charset=UTF-8";
        int code = 200;
        if (files.containsKey(path)) {
            body = files.get(path);
            type = path.endsWith(".jpg") ? "image/jpeg" : "image/png";
        } else if (path.startsWith("/mobile/")) {
            body = page(path, p).getBytes(UTF_8);
            type = "text/html; charset=UTF-8";
        } else {
            Object answer;
            try {
                answer = api(path, p);
            } catch (RuntimeException e) {
                answer = fail(-1, "请求有误: " + e);
            }
            if (answer == null) {
                code = 404;
                answer = fail(-1, "没有这个请求: " + path);
            }
            body = GSON.toJson(answer).getBytes(UTF_8);
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    private static Map<String, String> params(HttpExchange ex) throws IOException {
        Map<String, String> p = new HashMap<>();
        String query = ex.getRequestURI().getRawQuery();
        String form = new String(ex.getRequestBody().readAllBytes(), UTF_8);
        for (String pair : ((query == null ? "" : query) + "&" + form).split("&")) {
            int i = pair.indexOf('=');
            if (i > 0) {
                p.put(URLDecoder.decode(pair.substring(0, i), UTF_8), URLDecoder.decode(pair.substring(i + 1), UTF_8));
            }
        }
        return p;
    }

    private Object api(String path, Map<String, String> p) {
        switch (path) {
            case "/app/login.htm": {
                JsonObject u = login(p.get("account"), p.get("mobile"), p.get("password"));
                if (u == null) {
                    return fail(-1, "企业账号、手机号或密码错误");
                }
                JsonObject c = company(u);
                return ok(m("apply_status", s(u, "apply_status"), "company", s(c, "name"),
                        "attendanceStartHour", s(c, "attendanceStartHour"), "attendanceStartMinute", s(c, "attendanceStartMinute"),
                        "attendanceEndHour", s(c, "attendanceEndHour"), "attendanceEndMinute", s(c, "attendanceEndMinute"),
                        "orientationTime", s(c, "orientationTime"), "autoOrientation", c.get("autoOrientation").getAsBoolean(),
                        "personId", s(u, "id"), "companyId", s(c, "id"), "photo_path", s(u, "photo_path"),
                        "personName", s(u, "name"), "is_admin", s(u, "is_admin")));
            }
            case "/app/sendRegisterCode.htm":
                return ok(m("checkWord", code(p.get("mobile"))));
            case "/app/sendForgetCode.htm":
                return where("persons", x -> s(x, "mobile").equals(p.get("mobile"))).isEmpty() ? fail(0, "该手机号未注册")
                        : ok(m("checkWord", code(p.get("mobile"))));
            case "/app/checkPhone.htm":
                return where("persons", x -> s(x, "mobile").equals(p.get("mobile")) && !"2".equals(s(x, "apply_status"))).isEmpty()
                        ? ok(m()) : fail(-1, "此手机号不可注册");
            case "/app/checkAccount.htm":
                return find("companies", "account", p.get("account")) == null ? ok(m()) : fail(-1, "该企业账号已存在");
            case "/app/register.htm": {
                if (find("companies", "account", p.get("account")) != null) {
                    return fail(-1, "该企业账号已存在");
                }
                JsonObject c = db.getAsJsonObject("companyDefaults").deepCopy();
                c.addProperty("id", nextId++);
                c.addProperty("account", p.get("account"));
                c.addProperty("name", p.get("company"));
                c.addProperty("referrer", p.getOrDefault("referrer", ""));
                for (JsonElement slot : c.getAsJsonArray("slots")) {
                    slot.getAsJsonObject().addProperty("timeId", nextId++);
                }
                db.getAsJsonArray("companies").add(c);
                addPerson(c, p, "3", "0");
                return ok(m());
            }
            case "/app/company/query.htm": {
                String key = p.getOrDefault("keyWord", "");
                int size = Integer.parseInt(p.getOrDefault("pageSize", "10"));
                return ok(where("companies", c -> s(c, "name").contains(key) || s(c, "account").contains(key)).stream()
                        .skip((Integer.parseInt(p.getOrDefault("pageNo", "1")) - 1L) * size).limit(size)
                        .map(c -> m("id", s(c, "id"), "reg_person", where("persons", x -> s(x, "companyId").equals(s(c, "id"))
                                && "0".equals(s(x, "is_admin"))).stream().map(x -> s(x, "name")).findFirst().orElse(""),
                                "company", s(c, "name"), "account", s(c, "account")))
                        .collect(Collectors.toList()));
            }
            case "/app/company/join.htm": {
                JsonObject c = find("companies", "id", p.get("companyId"));
                if (c == null) {
                    return fail(-1, "企业不存在");
                }
                JsonObject old = member(c, p.get("mobile"));
                if (old != null && !"2".equals(s(old, "apply_status"))) {
                    return fail(-1, "已申请或已加入该企业");
                }
                if (old != null) {
                    db.getAsJsonArray("persons").remove(old);
                }
                addPerson(c, p, "1", "1");
                return ok(m());
            }
            case "/app/company/cancelJoin.htm": {
                JsonObject c = find("companies", "account", p.get("account"));
                JsonObject u = c == null ? null : member(c, p.get("mobile"));
                if (u == null || !"1".equals(s(u, "apply_status"))) {
                    return fail(-1, "没有待审核的申请");
                }
                db.getAsJsonArray("persons").remove(u);
                return ok(m());
            }
            case "/app/queryAccounts.htm": {
                List<Object> rows = where("persons", x -> s(x, "mobile").equals(p.get("mobile"))).stream()
                        .map(x -> m("id", s(x, "id"), "account", s(company(x), "account"), "company", s(company(x), "name"),
                                "companyId", s(x, "companyId"), "mobile", s(x, "mobile"), "name", s(x, "name")))
                        .collect(Collectors.toList());
                return rows.isEmpty() ? fail(0, "暂无数据") : ok(rows);
            }
            case "/app/resetPassword.htm": {
                JsonObject c = find("companies", "account", p.get("account"));
                JsonObject u = c == null ? null : member(c, p.get("mobile"));
                if (u == null) {
                    return fail(-1, "账号不存在");
                }
                u.addProperty("password", p.get("password"));
                return ok(m());
            }
            case "/app/modifyPassword.htm": {
                JsonObject u = person(p);
                if (!s(u, "password").equals(p.get("oldPassword"))) {
                    return fail(-1, "原密码错误");
                }
                u.addProperty("password", p.get("newPassword"));
                return ok(m());
            }
            case "/app/getBidProjects.htm":
                return ok(ofCompany("news", person(p)).stream().map(n -> m("name", s(n, "name"), "bidCost", s(n, "bidCost")))
                        .collect(Collectors.toList()));
            case "/app/getCurrTime.htm":
                return ok(m("currTime", now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")), "currWeek", week(today())));
            case "/app/getIndexCount.htm": {
                JsonObject u = find("persons", "id", p.get("person_id"));
                long joins = "0".equals(s(u, "is_admin")) ? ofCompany("persons", u).stream().filter(x -> "1".equals(s(x, "apply_status"))).count() : 0;
                return ok(m("noApprovalCount", pendingApprovals(u).size(), "noDealJoinApplyCount", joins));
            }
            case "/app/dept/list.htm":
            case "/app/dept/children.htm": {
                String parent = p.getOrDefault("deptId", "");
                return ok(ofCompany("depts", person(p)).stream().filter(d -> s(d, "parentId").equals(parent))
                        .map(d -> m("id", s(d, "id"), "name", s(d, "name"))).collect(Collectors.toList()));
            }
            case "/app/dept/staff.htm": {
                String dept = p.getOrDefault("deptId", "");
                return ok(staff(person(p)).stream().filter(x -> dept.isEmpty() || s(x, "deptId").equals(dept))
                        .map(x -> m("name", s(x, "name"), "mobile", s(x, "mobile"), "photo_path", s(x, "photo_path"),
                                "department", m("name", deptName(x))))
                        .collect(Collectors.toList()));
            }
            case "/app/person/info.htm": {
                JsonObject u = person(p);
                return ok(m("personName", s(u, "name"), "mobile", s(u, "mobile"), "company", s(company(u), "name"),
                        "department", m("name", deptName(u)), "photo_path", s(u, "photo_path")));
            }
            case "/app/credential/listCreType.htm":
                return ok(where("creTypes", t -> s(t, "companyId").equals(p.get("member_id"))).stream()
                        .map(t -> m("id", t.get("id").getAsLong(), "name", s(t, "name"), "depth", t.get("depth").getAsInt(),
                                "parent_id", t.get("parent_id").getAsLong()))
                        .collect(Collectors.toList()));
            case "/app/credential/listCreStatus.htm":
                return ok(where("creStatuses", t -> s(t, "companyId").equals(p.get("member_id"))).stream()
                        .map(t -> m("id", t.get("id").getAsLong(), "name", s(t, "name"))).collect(Collectors.toList()));
            case "/app/credential/list.htm": {
                String name = p.getOrDefault("name", "");
                String type = p.getOrDefault("cre_type_id", "");
                String status = p.getOrDefault("cre_status_id", "");
                return ok(where("credentials", x -> s(x, "companyId").equals(p.get("member_id")) && s(x, "name").contains(name)
                        && (type.isEmpty() || isTypeWithin(s(x, "typeId"), type)) && (status.isEmpty() || s(x, "statusId").equals(status)))
                        .stream().skip((Integer.parseInt(p.getOrDefault("pageNo", "1")) - 1L) * CREDENTIAL_PAGE).limit(CREDENTIAL_PAGE)
                        .map(x -> m("id", x.get("id").getAsLong(), "cre_name", s(x, "name"), "cre_status", s(find("creStatuses", "id", s(x, "statusId")), "name"),
                                "cre_type", s(find("creTypes", "id", s(x, "typeId")), "name"), "staff_name", s(find("persons", "id", s(x, "staffId")), "name")))
                        .collect(Collectors.toList()));
            }
            case "/app/credential/getCredentialInfo.htm": {
                JsonObject x = find("credentials", "id", p.get("id"));
                if (x == null) {
                    return fail(-1, "证件不存在");
                }
                return ok(m("regis_no", s(x, "regis_no"), "name", s(x, "name"), "available_state", s(find("creStatuses", "id", s(x, "statusId")), "name"),
                        "credentialType", s(find("creTypes", "id", s(x, "typeId")), "name"), "staffInfo_name", s(find("persons", "id", s(x, "staffId")), "name"),
                        "issue_date", s(x, "issue_date"), "expire_date", s(x, "expire_date"), "remark", s(x, "remark")));
            }
            case "/app/sign/isLate.htm":
            case "/app/sign/isEarly.htm": {
                JsonObject slot = slot(person(p), p.get("timeId"));
                boolean late = path.endsWith("isLate.htm");
                Map<String, Object> answer = slot == null ? fail(-1, "无效的考勤时段") : ok(m());
                answer.put(late ? "isLate" : "isEarly", slot != null && outOfRule(slot, late));
                return answer;
            }
            case "/app/sign/sign.htm": {
                JsonObject u = person(p);
                JsonObject slot = slot(u, p.get("timeId"));
                if (slot == null) {
                    return fail(-1, "无效的考勤时段");
                }
                boolean on = "1".equals(p.get("sign_type"));
                String k = on ? "on" : "off";
                JsonObject r = record(s(u, "id"), today(), slot, true);
                if (r.get(k + "Sign").getAsBoolean()) {
                    return fail(-1, on ? "已签到" : "已签退");
                }
                double lat = Double.parseDouble(p.getOrDefault("latitude", "0"));
                double lng = Double.parseDouble(p.getOrDefault("longitude", "0"));
                r.addProperty(k + "Sign", true);
                r.addProperty(k + "SignTime", hm());
                r.addProperty(k + "SignAddress", p.getOrDefault("address", ""));
                r.addProperty(k + "X", lng);
                r.addProperty(k + "Y", lat);
                r.addProperty(on ? "late" : "early", outOfRule(slot, on));
                point(u, on ? "签到" : "签退", p.getOrDefault("address", ""), lat, lng);
                return ok(m());
            }
            case "/app/sign/preSign.htm": {
                JsonObject u = person(p);
                List<Object> list = new ArrayList<>();
                for (JsonElement e : company(u).getAsJsonArray("slots")) {
                    JsonObject slot = e.getAsJsonObject();
                    JsonObject r = record(s(u, "id"), today(), slot, false);
                    list.add(m("timeId", slot.get("timeId").getAsLong(), "onRuleTime", s(slot, "onRuleTime"), "offRuleTime", s(slot, "offRuleTime"),
                            "isOnSign", r.get("onSign").getAsBoolean(), "isOffSign", r.get("offSign").getAsBoolean(),
                            "isLate", r.get("late").getAsBoolean(), "isEarly", r.get("early").getAsBoolean(),
                            "onSignTime", s(r, "onSignTime"), "offSignTime", s(r, "offSignTime"),
                            "onSignAddress", s(r, "onSignAddress"), "offSignAddress", s(r, "offSignAddress")));
                }
                return ok(m("timeLabel", today() + " " + week(today()), "signInfoList", list));
            }
            case "/app/sign/monthList.htm": {
                JsonObject u = person(p);
                YearMonth ym = YearMonth.of(Integer.parseInt(p.get("year")), Integer.parseInt(p.get("month")));
                List<Object> days = new ArrayList<>();
                for (LocalDate d = ym.atEndOfMonth().isAfter(today()) ? today() : ym.atEndOfMonth(); !d.isBefore(ym.atDay(1)); d = d.minusDays(1)) {
                    List<Object> slots = new ArrayList<>();
                    for (JsonElement slot : company(u).getAsJsonArray("slots")) {
                        slots.add(record(s(u, "id"), d, slot.getAsJsonObject(), false));
                    }
                    days.add(m("signDate", d.toString(), "signWeek", week(d), "timeslotSignInfos", slots));
                }
                return ok(days);
            }
            case "/app/sign/detail.htm": {
                JsonObject u = person(p);
                JsonObject slot = slot(u, p.get("timeId"));
                if (slot == null) {
                    return fail(-1, "无效的考勤时段");
                }
                return ok(m("date", p.get("date"), "timeslotSignInfo", record(s(u, "id"), LocalDate.parse(p.get("date")), slot, false)));
            }
            case "/app/sign/autoSign.htm":
                point(person(p), "自动", p.getOrDefault("address", ""), Double.parseDouble(p.getOrDefault("latitude", "0")),
                        Double.parseDouble(p.getOrDefault("longitude", "0")));
                return ok(m());
            case "/app/outsign/sign.htm": {
                JsonObject u = find("persons", "id", p.get("personId"));
                if (u == null) {
                    return m("status", "-2", "msg", "参数缺失");
                }
                List<String> pics = new ArrayList<>();
                for (JsonElement a : JsonParser.parseString(p.getOrDefault("attachMentstr", "[]")).getAsJsonArray()) {
                    byte[] bytes = Base64.getMimeDecoder().decode(s(a.getAsJsonObject(), "data"));
                    String pic = "/upload/" + nextId++ + (bytes.length > 0 && bytes[0] == (byte) 0xFF ? ".jpg" : ".png");
                    files.put(pic, bytes);
                    pics.add(pic);
                }
                double lat = Double.parseDouble(p.getOrDefault("latitude", "0"));
                double lng = Double.parseDouble(p.getOrDefault("longitude", "0"));
                add("outsigns", "id", nextId++, "personId", s(u, "id"), "date", today().toString(), "time", hm(),
                        "customerName", p.getOrDefault("customerName", ""), "remark", p.getOrDefault("visitExplain", ""),
                        "address", p.getOrDefault("address", ""), "latitude", lat, "longitude", lng, "picPath", pics);
                point(u, "外勤", p.getOrDefault("address", ""), lat, lng);
                return m("status", "1", "msg", "签到成功");
            }
            case "/app/sign/getOutSignCount.htm":
                return ok(List.of(m("count", outsigns(p.get("personId"), today().toString()).size())));
            case "/app/sign/getOutSignList.htm":
                return ok(outsigns(p.get("personId"), p.get("date")).stream()
                        .map(o -> m("address", s(o, "address"), "customerName", s(o, "customerName"), "remark", s(o, "remark"),
                                "person_name", s(find("persons", "id", s(o, "personId")), "name"), "signWeek", week(LocalDate.parse(s(o, "date"))),
                                "signYmd", s(o, "date"), "signHM", s(o, "time"), "picPath", o.get("picPath")))
                        .collect(Collectors.toList()));
            case "/app/sign/checkingInPath.htm":
                return ok(where("points", x -> s(x, "personId").equals(p.get("personId")) && s(x, "date").equals(p.get("date"))).stream()
                        .sorted((a, b) -> s(a, "time").compareTo(s(b, "time")))
                        .map(x -> m("address", s(x, "address"), "signWeek", week(LocalDate.parse(s(x, "date"))), "signHourAndMinute", s(x, "time"),
                                "type", s(x, "type"), "longitude", s(x, "longitude"), "latitude", s(x, "latitude")))
                        .collect(Collectors.toList()));
            default:
                return null;
        }
    }

    private String page(String path, Map<String, String> p) {
        JsonObject u = login(p.get("account"), p.get("mobile"), p.get("password"));
        if (u == null) {
            return html("登录失败", "<p>企业账号、手机号或密码错误</p>");
        }
        boolean admin = "0".equals(s(u, "is_admin"));
        if (path.equals("/mobile/member/audit.htm")) {
            JsonObject x = find("persons", "id", p.get("personId"));
            if (admin && x != null && s(x, "companyId").equals(s(u, "companyId")) && "1".equals(s(x, "apply_status"))) {
                x.addProperty("apply_status", p.get("status"));
            }
            p.put("url", "member/auditPersonList.htm");
        }
        StringBuilder b = new StringBuilder("<ul>");
        switch (p.getOrDefault("url", "")) {
            case "member/auditPersonList.htm": {
                if (!admin) {
                    return html("待审人员", "<p>只有管理员可以审核</p>");
                }
                String auditLink = "/mobile/member/audit.htm?account=" + enc(p.get("account")) + "&mobile=" + enc(p.get("mobile"))
                        + "&password=" + enc(p.get("password")) + "&personId=";
                for (JsonObject x : ofCompany("persons", u)) {
                    if ("1".equals(s(x, "apply_status"))) {
                        b.append("<li>").append(esc(s(x, "name"))).append(" ").append(esc(s(x, "mobile")))
                                .append(" <a href=\"").append(auditLink).append(s(x, "id")).append("&status=3\">通过</a>")
                                .append(" <a href=\"").append(auditLink).append(s(x, "id")).append("&status=2\">拒绝</a></li>");
                    }
                }
                return html("待审人员", b.append("</ul>").toString());
            }
            case "member/listMessage.htm":
                for (JsonObject x : ofCompany("messages", u)) {
                    b.append("<li><b>").append(esc(s(x, "title"))).append("</b> ").append(esc(s(x, "time")))
                            .append("<p>").append(esc(s(x, "content"))).append("</p></li>");
                }
                return html("系统消息", b.append("</ul>").toString());
            case "approval/listMobileNoApproval.htm":
                for (JsonObject x : pendingApprovals(u)) {
                    b.append("<li><b>").append(esc(s(x, "title"))).append("</b> ").append(esc(s(find("persons", "id", s(x, "applicantId")), "name")))
                            .append(" ").append(esc(s(x, "time"))).append("<p>").append(esc(s(x, "content"))).append("</p></li>");
                }
                return html("待审批消息", b.append("</ul>").toString());
            case "member/center.htm":
                return html("个人中心", "<p>姓名：" + esc(s(u, "name")) + "</p><p>手机：" + esc(s(u, "mobile")) + "</p><p>企业："
                        + esc(s(company(u), "name")) + "</p><p>部门：" + esc(deptName(u)) + "</p>");
            case "member/listWorkMate.htm":
                for (JsonObject x : staff(u)) {
                    b.append("<li>").append(esc(s(x, "name"))).append(" ").append(esc(deptName(x)))
                            .append(" <a href=\"tel:").append(s(x, "mobile")).append("\">").append(s(x, "mobile")).append("</a></li>");
                }
                return html("同事", b.append("</ul>").toString());
            case "outsign/toList.htm":
                List<JsonObject> visits = where("outsigns", o -> s(o, "personId").equals(s(u, "id")));
                Collections.reverse(visits);
                for (JsonObject x : visits) {
                    b.append("<li>").append(esc(s(x, "date"))).append(" ").append(esc(s(x, "time"))).append(" ").append(esc(s(x, "address")))
                            .append("<p>").append(esc(s(x, "customerName"))).append(" ").append(esc(s(x, "remark"))).append("</p>");
                    for (JsonElement pic : x.getAsJsonArray("picPath")) {
                        b.append("<img src=\"").append(pic.getAsString()).append("\" width=\"80\">");
                    }
                    b.append("</li>");
                }
                return html("外勤记录", b.append("</ul>").toString());
            default:
                return html("页面不存在", "<p>" + esc(p.getOrDefault("url", "")) + "</p>");
        }
    }

    private String code(String mobile) {
        String code = String.format("%06d", random.nextInt(1000000));
        sms.put(mobile, code);
        return code;
    }

    private JsonObject login(String account, String mobile, String password) {
        JsonObject c = find("companies", "account", account);
        JsonObject u = c == null ? null : member(c, mobile);
        return u != null && s(u, "password").equals(password) ? u : null;
    }

    private void addPerson(JsonObject c, Map<String, String> p, String applyStatus, String isAdmin) {
        add("persons", "id", nextId++, "companyId", s(c, "id"), "deptId", "", "name", p.get("name"), "mobile", p.get("mobile"),
                "password", p.get("password"), "apply_status", applyStatus, "is_admin", isAdmin, "photo_path", "");
    }

    private JsonObject member(JsonObject c, String mobile) {
        return where("persons", x -> s(x, "companyId").equals(s(c, "id")) && s(x, "mobile").equals(mobile)).stream().findFirst().orElse(null);
    }

    private JsonObject person(Map<String, String> p) {
        return find("persons", "id", p.get("personId"));
    }

    private JsonObject company(JsonObject person) {
        return find("companies", "id", s(person, "companyId"));
    }

    private List<JsonObject> ofCompany(String table, JsonObject person) {
        return where(table, x -> s(x, "companyId").equals(s(person, "companyId")));
    }

    private List<JsonObject> staff(JsonObject person) {
        return ofCompany("persons", person).stream().filter(x -> "3".equals(s(x, "apply_status"))).collect(Collectors.toList());
    }

    private String deptName(JsonObject person) {
        return s(find("depts", "id", s(person, "deptId")), "name");
    }

    private List<JsonObject> pendingApprovals(JsonObject person) {
        return where("approvals", x -> s(x, "approverId").equals(s(person, "id")) && "0".equals(s(x, "state")));
    }

    private boolean isTypeWithin(String typeId, String ancestorId) {
        for (String t = typeId; !t.isEmpty() && !t.equals("0"); t = s(find("creTypes", "id", t), "parent_id")) {
            if (t.equals(ancestorId)) {
                return true;
            }
        }
        return false;
    }

    private JsonObject slot(JsonObject person, String timeId) {
        for (JsonElement e : company(person).getAsJsonArray("slots")) {
            if (s(e.getAsJsonObject(), "timeId").equals(timeId)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    private JsonObject record(String personId, LocalDate date, JsonObject slot, boolean create) {
        JsonObject found = where("signs", x -> s(x, "personId").equals(personId) && s(x, "date").equals(date.toString())
                && s(x, "timeId").equals(s(slot, "timeId"))).stream().findFirst().orElse(null);
        if (found != null) {
            return found;
        }
        Map<String, Object> r = m("personId", personId, "date", date.toString(), "timeId", slot.get("timeId").getAsLong(), "late", false, "early", false);
        for (String k : new String[] {"on", "off"}) {
            r.putAll(m(k + "Sign", false, k + "SignTime", "", k + "SignAddress", "", k + "Remark", "", k + "X", 0, k + "Y", 0));
        }
        return create ? add("signs", r) : GSON.toJsonTree(r).getAsJsonObject();
    }

    private static boolean outOfRule(JsonObject slot, boolean on) {
        LocalTime t = now().toLocalTime();
        return on ? t.isAfter(LocalTime.parse(s(slot, "onRuleTime"))) : t.isBefore(LocalTime.parse(s(slot, "offRuleTime")));
    }

    private void point(JsonObject person, String type, String address, double lat, double lng) {
        add("points", "personId", s(person, "id"), "date", today().toString(), "time", hm(), "type", type,
                "address", address, "latitude", lat, "longitude", lng);
    }

    private List<JsonObject> outsigns(String personId, String date) {
        return where("outsigns", x -> s(x, "personId").equals(personId) && s(x, "date").equals(date));
    }

    private List<JsonObject> where(String table, Predicate<JsonObject> test) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : db.getAsJsonArray(table)) {
            if (test.test(e.getAsJsonObject())) {
                list.add(e.getAsJsonObject());
            }
        }
        return list;
    }

    private JsonObject find(String table, String key, String value) {
        return where(table, x -> s(x, key).equals(value)).stream().findFirst().orElse(null);
    }

    private JsonObject add(String table, Object... kv) {
        JsonObject o = GSON.toJsonTree(kv.length == 1 ? kv[0] : m(kv)).getAsJsonObject();
        db.getAsJsonArray(table).add(o);
        return o;
    }

    private static String s(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    private static Map<String, Object> m(Object... kv) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) {
            map.put((String) kv[i], kv[i + 1]);
        }
        return map;
    }

    private static Map<String, Object> ok(Object data) {
        return m("status", 1, "msg", "", "data", data);
    }

    private static Map<String, Object> fail(int status, String msg) {
        return m("status", status, "msg", msg);
    }

    private static LocalDateTime now() {
        return LocalDateTime.now(clock);
    }

    private static LocalDate today() {
        return now().toLocalDate();
    }

    private static String hm() {
        return now().format(DateTimeFormatter.ofPattern("HH:mm"));
    }

    private static String week(LocalDate d) {
        return WEEK[d.getDayOfWeek().getValue() - 1];
    }

    private static String enc(String v) {
        return URLEncoder.encode(v, UTF_8);
    }

    private static String esc(String v) {
        return v.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static String html(String title, String body) {
        return "<!DOCTYPE html><html><head><meta charset=\"UTF-8\"><title>" + title + "</title></head><body><h3>" + title + "</h3>"
                + body + "</body></html>";
    }
}
