/*
 * Exercises StubServer over real HTTP on the loopback address. Each test starts a server on port
 * 0, reads the real port from port(), and stops it afterwards, resetting the server's static
 * clock. request() form-encodes key/value pairs as a UTF-8 POST body, or sends a GET when there
 * are none. call() parses the reply as a JSON object. The tests cover login and passwords,
 * registration and join approval, attendance signs at fixed times, out-of-office signs with
 * pictures, and credential listing.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Clock;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.Arrays;
import java.util.Base64;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class StubServerTest {
    /**
     * Started before and stopped after each test; request() takes its port from here.
     */
    private StubServer server;

    @Before
    public void setUp() {
        server = StubServer.start(0);
    }

    @After
    public void tearDown() {
        server.stop();
        // setClock is static on StubServer, so it is put back to the system clock here. Otherwise
        // a fixed time set by at() would carry into later tests.
        StubServer.setClock(Clock.systemDefaultZone());
    }

    /**
     * Arguments come as key, value pairs; an odd count throws ArrayIndexOutOfBoundsException. Only
     * values are URL-encoded, as UTF-8. Setting doOutput makes HttpURLConnection send a POST. With
     * no pairs it stays a GET, so parameters must then ride in the path's query string. A non-2xx
     * reply makes getInputStream throw an IOException.
     */
    private String request(String path, String... kv) throws IOException {
        StringBuilder form = new StringBuilder();
        for (int i = 0; i < kv.length; i += 2) {
            form.append(i == 0 ? "" : "&").append(kv[i]).append('=').append(URLEncoder.encode(kv[i + 1], "UTF-8"));
        }
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + server.port() + path).openConnection();
        if (kv.length > 0) {
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            try (OutputStream out = c.getOutputStream()) {
                out.write(form.toString().getBytes(StandardCharsets.UTF_8));
            }
        }
        return new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    }

    private JsonObject call(String path, String... kv) throws IOException {
        return JsonParser.parseString(request(path, kv)).getAsJsonObject();
    }

    /**
     * Logs in to account demo with the given mobile and password, always passing choose=false.
     */
    private JsonObject login(String mobile, String password) throws IOException {
        return call("/app/login.htm", "account", "demo", "mobile", mobile, "password", password, "choose", "false");
    }

    /**
     * Pins the server's clock to the given hour and minute on one fixed day in the system zone.
     * Late and early checks and recorded sign times then come out the same on every run.
     */
    private static void at(int hour, int minute) {
        StubServer.setClock(Clock.fixed(LocalDateTime.of(2024, 3, 4, hour, minute).atZone(ZoneId.systemDefault()).toInstant(),
                ZoneId.systemDefault()));
    }

    @Test
    public void loginAnswersAndPasswordChanges() throws IOException {
        // The first seeded user logs in with status 1 and an empty msg. Fields in data such as
        // apply_status 3 and is_admin 0 come back as strings, and autoOrientation comes back as a
        // boolean.
        JsonObject admin = login("13800000001", "123456");
        assertEquals(1, admin.get("status").getAsInt());
        assertEquals("", admin.get("msg").getAsString());
        JsonObject data = admin.getAsJsonObject("data");
        assertEquals("3", data.get("apply_status").getAsString());
        assertEquals("0", data.get("is_admin").getAsString());
        assertEquals("1", data.get("personId").getAsString());
        assertTrue(data.get("autoOrientation").getAsBoolean());
        // Another seeded user has apply_status 1, and a wrong password gives status -1.
        assertEquals("1", login("13800000003", "123456").getAsJsonObject("data").get("apply_status").getAsString());
        assertEquals(-1, login("13800000001", "wrong").get("status").getAsInt());

        // modifyPassword checks oldPassword: a wrong one is refused with -1, the right one
        // succeeds, and the new password then works for login.
        assertEquals(-1, call("/app/modifyPassword.htm", "personId", "2", "oldPassword", "bad", "newPassword", "abcdef").get("status").getAsInt());
        assertEquals(1, call("/app/modifyPassword.htm", "personId", "2", "oldPassword", "123456", "newPassword", "abcdef").get("status").getAsInt());
        assertEquals(1, login("13800000002", "abcdef").get("status").getAsInt());

        // sendForgetCode returns a six-character checkWord for a known mobile. For an unknown
        // mobile it returns status 0, not the -1 used for refusals elsewhere.
        assertEquals(6, call("/app/sendForgetCode.htm", "mobile", "13800000002").getAsJsonObject("data").get("checkWord").getAsString().length());
        assertEquals(0, call("/app/sendForgetCode.htm", "mobile", "13900000000").get("status").getAsInt());
        JsonArray accounts = call("/app/queryAccounts.htm", "mobile", "13800000002").getAsJsonArray("data");
        assertEquals("demo", accounts.get(0).getAsJsonObject().get("account").getAsString());
        // resetPassword needs an existing account and mobile. Afterwards the previous password
        // fails and the new one works, and an unknown account is refused.
        assertEquals(1, call("/app/resetPassword.htm", "account", "demo", "mobile", "13800000002", "password", "654321").get("status").getAsInt());
        assertEquals(-1, login("13800000002", "abcdef").get("status").getAsInt());
        assertEquals(1, login("13800000002", "654321").get("status").getAsInt());
        assertEquals(-1, call("/app/resetPassword.htm", "account", "nobody", "mobile", "13800000002", "password", "654321").get("status").getAsInt());
    }

    @Test
    public void registerJoinApproveRejectAndWithdraw() throws IOException {
        // checkAccount and checkPhone answer -1 when the account or mobile is already taken.
        assertEquals(-1, call("/app/checkAccount.htm", "account", "demo").get("status").getAsInt());
        assertEquals(-1, call("/app/checkPhone.htm", "mobile", "13800000003").get("status").getAsInt());
        // register creates the account newco, whose owner then logs in with apply_status 3 and
        // is_admin 0.
        assertEquals(1, call("/app/register.htm", "mobile", "13700000009", "name", "赵老板", "password", "123456",
                "company", "新建公司", "account", "newco", "referrer", "").get("status").getAsInt());
        JsonObject boss = call("/app/login.htm", "account", "newco", "mobile", "13700000009", "password", "123456").getAsJsonObject("data");
        assertEquals("3", boss.get("apply_status").getAsString());
        assertEquals("0", boss.get("is_admin").getAsString());

        // A keyword search over companies returns exactly one match, together with its registering
        // person.
        JsonArray found = call("/app/company/query.htm", "keyWord", "示例", "pageNo", "1", "pageSize", "5").getAsJsonArray("data");
        assertEquals(1, found.size());
        assertEquals("张经理", found.get(0).getAsJsonObject().get("reg_person").getAsString());
        assertEquals(1, call("/app/company/join.htm", "mobile", "13500000004", "companyId", "1", "name", "钱一", "password", "123456").get("status").getAsInt());
        assertEquals(1, call("/app/company/join.htm", "mobile", "13500000005", "companyId", "1", "name", "孙二", "password", "123456").get("status").getAsInt());
        // A second join with the same mobile is refused.
        assertEquals(-1, call("/app/company/join.htm", "mobile", "13500000005", "companyId", "1", "name", "孙二", "password", "123456").get("status").getAsInt());
        // A fresh join starts at apply_status 1, pending.
        assertEquals("1", login("13500000004", "123456").getAsJsonObject("data").get("apply_status").getAsString());
        // Person 1 sees 3 undealt join applications (the two just made plus one already in the
        // data) and 2 awaiting approval. Person 2 sees 0.
        JsonObject counts = call("/app/getIndexCount.htm?person_id=1&keyCode=k");
        assertEquals(3, counts.getAsJsonObject("data").get("noDealJoinApplyCount").getAsInt());
        assertEquals(2, counts.getAsJsonObject("data").get("noApprovalCount").getAsInt());
        assertEquals(0, call("/app/getIndexCount.htm?person_id=2").getAsJsonObject("data").get("noDealJoinApplyCount").getAsInt());

        // Web pages authenticate with account, mobile and password query parameters, and
        // appRedirect serves the page named by url.
        String auth = "account=demo&mobile=13800000001&password=123456";
        String page = request("/mobile/appRedirect.htm?" + auth + "&url=member/auditPersonList.htm");
        assertTrue(page.contains("钱一") && page.contains("孙二") && page.contains("王新人"));
        String id = login("13500000004", "123456").getAsJsonObject("data").get("personId").getAsString();
        // The audit list links each applicant to audit.htm with the same credentials, that
        // applicant's personId and status 3.
        assertTrue(page.contains("/mobile/member/audit.htm?" + auth + "&personId=" + id + "&status=3"));
        // Person 2 gets the admin-only refusal page. An audit sent with person 2's credentials
        // leaves the applicant at apply_status 1.
        assertTrue(request("/mobile/appRedirect.htm?account=demo&mobile=13800000002&password=123456&url=member/auditPersonList.htm").contains("只有管理员"));
        request("/mobile/member/audit.htm?account=demo&mobile=13800000002&password=123456&personId=" + id + "&status=3");
        assertEquals("1", login("13500000004", "123456").getAsJsonObject("data").get("apply_status").getAsString());
        // Audited by person 1 with status 3, the applicant drops out of the returned list and then
        // logs in with apply_status 3.
        page = request("/mobile/member/audit.htm?" + auth + "&personId=" + id + "&status=3");
        assertFalse(page.contains("钱一"));
        assertEquals("3", login("13500000004", "123456").getAsJsonObject("data").get("apply_status").getAsString());
        String other = login("13500000005", "123456").getAsJsonObject("data").get("personId").getAsString();
        // Status 2 sets apply_status 2 and frees the mobile for checkPhone. The undealt count
        // falls from 3 to 1.
        request("/mobile/member/audit.htm?" + auth + "&personId=" + other + "&status=2");
        assertEquals("2", login("13500000005", "123456").getAsJsonObject("data").get("apply_status").getAsString());
        assertEquals(1, call("/app/checkPhone.htm", "mobile", "13500000005").get("status").getAsInt());
        assertEquals(1, call("/app/getIndexCount.htm?person_id=1").getAsJsonObject("data").get("noDealJoinApplyCount").getAsInt());

        // cancelJoin is refused for the just-approved member but accepted for the seeded pending
        // one. After it, that user cannot log in, the mobile is free, and a repeat is refused.
        assertEquals(-1, call("/app/company/cancelJoin.htm", "mobile", "13500000004", "account", "demo").get("status").getAsInt());
        assertEquals(1, call("/app/company/cancelJoin.htm", "mobile", "13800000003", "account", "demo").get("status").getAsInt());
        assertEquals(-1, login("13800000003", "123456").get("status").getAsInt());
        assertEquals(1, call("/app/checkPhone.htm", "mobile", "13800000003").get("status").getAsInt());
        assertEquals(-1, call("/app/company/cancelJoin.htm", "mobile", "13800000003", "account", "demo").get("status").getAsInt());
    }

    @Test
    public void lateEarlySignsAndUnknownTimeIds() throws IOException {
        // At 09:10 slot 1 counts as late and slot 2 does not. The first on-sign for slot 1
        // succeeds, and a second one, sent here without a location, is refused.
        at(9, 10);
        assertTrue(call("/app/sign/isLate.htm", "personId", "2", "timeId", "1").get("isLate").getAsBoolean());
        assertFalse(call("/app/sign/isLate.htm", "personId", "2", "timeId", "2").get("isLate").getAsBoolean());
        assertEquals(1, call("/app/sign/sign.htm", "personId", "2", "timeId", "1", "sign_type", "1",
                "latitude", "30.25", "longitude", "120.16", "address", "西湖区").get("status").getAsInt());
        assertEquals(-1, call("/app/sign/sign.htm", "personId", "2", "timeId", "1", "sign_type", "1").get("status").getAsInt());
        // At 11:30 leaving slot 1 is early, at 13:20 slot 2 is not late, and at 18:05 leaving slot
        // 2 is not early.
        at(11, 30);
        assertTrue(call("/app/sign/isEarly.htm", "personId", "2", "timeId", "1").get("isEarly").getAsBoolean());
        call("/app/sign/sign.htm", "personId", "2", "timeId", "1", "sign_type", "2", "latitude", "30.26", "longitude", "120.17", "address", "上城区");
        at(13, 20);
        assertFalse(call("/app/sign/isLate.htm", "personId", "2", "timeId", "2").get("isLate").getAsBoolean());
        call("/app/sign/sign.htm", "personId", "2", "timeId", "2", "sign_type", "1", "latitude", "30.26", "longitude", "120.17", "address", "上城区");
        at(18, 5);
        assertFalse(call("/app/sign/isEarly.htm", "personId", "2", "timeId", "2").get("isEarly").getAsBoolean());

        // preSign for the fixed day gives its label and per-slot flags. Slot 1 has both signs, is
        // late and early, and shows on time 09:10; slot 2 has only its on-sign.
        JsonObject pre = call("/app/sign/preSign.htm?personId=2");
        assertEquals("2024-03-04 星期一", pre.getAsJsonObject("data").get("timeLabel").getAsString());
        JsonObject first = pre.getAsJsonObject("data").getAsJsonArray("signInfoList").get(0).getAsJsonObject();
        assertTrue(first.get("isOnSign").getAsBoolean() && first.get("isLate").getAsBoolean());
        assertTrue(first.get("isOffSign").getAsBoolean() && first.get("isEarly").getAsBoolean());
        assertEquals("09:10", first.get("onSignTime").getAsString());
        JsonObject second = pre.getAsJsonObject("data").getAsJsonArray("signInfoList").get(1).getAsJsonObject();
        assertTrue(second.get("isOnSign").getAsBoolean() && !second.get("isLate").getAsBoolean() && !second.get("isOffSign").getAsBoolean());

        // monthList for the month returns 4 day entries. The first is the fixed day, with slot 1
        // marked late.
        JsonArray month = call("/app/sign/monthList.htm", "personId", "2", "year", "2024", "month", "3").getAsJsonArray("data");
        assertEquals(4, month.size());
        JsonObject day = month.get(0).getAsJsonObject();
        assertEquals("2024-03-04", day.get("signDate").getAsString());
        assertTrue(day.getAsJsonArray("timeslotSignInfos").get(0).getAsJsonObject().get("late").getAsBoolean());
        // detail stores longitude as onX and latitude as onY (120.16 and 30.25 from the first
        // sign) and keeps the off-sign's address.
        JsonObject detail = call("/app/sign/detail.htm", "personId", "2", "date", "2024-03-04", "timeId", "1")
                .getAsJsonObject("data").getAsJsonObject("timeslotSignInfo");
        assertEquals("上城区", detail.get("offSignAddress").getAsString());
        assertEquals(120.16, detail.get("onX").getAsDouble(), 1e-9);
        assertEquals(30.25, detail.get("onY").getAsDouble(), 1e-9);

        // After an automatic sign, the day's path holds 4 points: the three accepted signs above
        // plus the automatic one. The first is typed as a sign-in and the last as automatic.
        call("/app/sign/autoSign.htm", "personId", "2", "latitude", "30.3", "longitude", "120.2", "address", "拱墅区");
        JsonArray path = call("/app/sign/checkingInPath.htm?personId=2&date=2024-03-04&keyCode=k").getAsJsonArray("data");
        assertEquals(4, path.size());
        assertEquals("签到", path.get(0).getAsJsonObject().get("type").getAsString());
        assertEquals("自动", path.get(3).getAsJsonObject().get("type").getAsString());

        // Unknown time ids such as 0 and 999 are refused with -1, and the isLate reply still
        // carries false.
        JsonObject refused = call("/app/sign/isLate.htm", "personId", "2", "timeId", "0");
        assertEquals(-1, refused.get("status").getAsInt());
        assertFalse(refused.get("isLate").getAsBoolean());
        assertEquals(-1, call("/app/sign/sign.htm", "personId", "2", "timeId", "0", "sign_type", "1").get("status").getAsInt());
        assertEquals(-1, call("/app/sign/sign.htm", "personId", "2", "timeId", "999", "sign_type", "2").get("status").getAsInt());
        assertEquals(-1, call("/app/sign/detail.htm", "personId", "2", "date", "2024-03-04", "timeId", "999").get("status").getAsInt());
    }

    @Test
    public void outSignPicturesAreStoredAndServed() throws IOException {
        at(10, 15);
        // The base64 picture is split by an escaped newline inside the JSON data field. The server
        // must accept the line break, and the served file's size must equal the decoded byte
        // count.
        String png = "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAIAAACQd1PeAAAADElEQVR42mP4z8AAAAMBAQAY3Y2wAAAAAElFTkSuQmCC";
        JsonObject answer = call("/app/outsign/sign.htm", "personId", "2", "customerName", "客户甲", "visitExplain", "洽谈",
                "latitude", "30.25", "longitude", "120.16", "address", "西湖区",
                "attachMentstr", "[{\"data\":\"" + png.substring(0, 40) + "\\n" + png.substring(40) + "\",\"fileName\":\"test.jpg\",\"fileSize\":10.0}]");
        // Out-sign answers carry status as the JSON string "1", not as a number.
        assertTrue(answer.get("status").isJsonPrimitive() && answer.get("status").getAsJsonPrimitive().isString());
        assertEquals("1", answer.get("status").getAsString());
        // The count and the list row are read back. signHM is 10:15 from the fixed clock, remark
        // is the visitExplain value, and picPath holds a server path that is served as image/png.
        assertEquals(1, call("/app/sign/getOutSignCount.htm?personId=2").getAsJsonArray("data").get(0).getAsJsonObject().get("count").getAsInt());
        JsonObject row = call("/app/sign/getOutSignList.htm?personId=2&date=2024-03-04").getAsJsonArray("data").get(0).getAsJsonObject();
        assertEquals("洽谈", row.get("remark").getAsString());
        assertEquals("李员工", row.get("person_name").getAsString());
        assertEquals("10:15", row.get("signHM").getAsString());
        String pic = row.getAsJsonArray("picPath").get(0).getAsString();
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + server.port() + pic).openConnection();
        assertEquals("image/png", c.getContentType());
        assertEquals(Base64.getDecoder().decode(png).length, c.getInputStream().readAllBytes().length);
        // The out-sign list page for person 2 embeds that same picture path.
        assertTrue(request("/mobile/appRedirect.htm?account=demo&mobile=13800000002&password=123456&url=outsign/toList.htm").contains(pic));
    }

    @Test
    public void credentialsSearchFilterAndPaging() throws IOException {
        // Member 1 has 12 credentials. With no pageSize sent, pages hold 10, so pages 1 to 3 give
        // 10, 2 and 0.
        assertEquals(10, credentials("pageNo", "1").size());
        assertEquals(2, credentials("pageNo", "2").size());
        assertEquals(0, credentials("pageNo", "3").size());
        // name, cre_type_id and cre_status_id filter the list before paging.
        assertEquals(3, credentials("name", "建造师", "pageNo", "1").size());
        assertEquals(6, credentials("cre_type_id", "1", "pageNo", "1").size());
        assertEquals(3, credentials("cre_type_id", "2", "pageNo", "1").size());
        assertEquals(3, credentials("cre_status_id", "2", "pageNo", "1").size());
        // A name search finds a business-licence item. Its detail, fetched by id, carries the
        // registration number and the staff name.
        JsonObject item = credentials("name", "开户", "pageNo", "1").get(0).getAsJsonObject();
        assertEquals("营业执照", item.get("cre_type").getAsString());
        JsonObject detail = call("/app/credential/getCredentialInfo.htm?id=" + item.get("id").getAsLong() + "&keyCode=k").getAsJsonObject("data");
        assertEquals("J3310000000001", detail.get("regis_no").getAsString());
        assertEquals("张经理", detail.get("staffInfo_name").getAsString());
        // Member 1 has six credential types and three statuses.
        assertEquals(6, call("/app/credential/listCreType.htm?member_id=1").getAsJsonArray("data").size());
        assertEquals(3, call("/app/credential/listCreStatus.htm?member_id=1").getAsJsonArray("data").size());
    }

    /**
     * Puts member_id 1 and keyCode k before the filter pairs. copyOf pads the four fixed strings
     * with nulls up to the full length, and arraycopy fills those slots from filter. For example,
     * (pageNo, 1) becomes member_id, 1, keyCode, k, pageNo, 1.
     */
    private JsonArray credentials(String... filter) throws IOException {
        String[] kv = Arrays.copyOf(new String[] {"member_id", "1", "keyCode", "k"}, 4 + filter.length);
        System.arraycopy(filter, 0, kv, 4, filter.length);
        return call("/app/credential/list.htm", kv).getAsJsonArray("data");
    }
}
