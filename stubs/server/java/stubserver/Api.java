/*
 * Answers the app's HTTP calls from fixture records. The constructor loads data.json once, seeds
 * each user's subscription set from it, gives messages without an id their 1-based position, and
 * then fills a table that maps lower-cased paths to handlers. Each handler reads request fields
 * through str and num, filters one kind of record with eq and contains, orders the rows with
 * NEWEST or EARLIEST, cuts a page with page, and wraps the result with ok, error or notFound.
 * Record dates are offsets in days from today, so dt, horizon, projectsOn and the sltDay filter
 * all move with the current date. Two kinds of state outlive a call and live only in this object:
 * readMessage sets a message's read flag in the loaded data, and addDelCollect toggles a guid in a
 * user's subscription set, which htmlDesc and ztbInfoList then read. fileDownLoad answers with a
 * /Files/<bid>.pdf URL on the request's host, and pdf looks up the bytes for a bid in the files
 * resource folder.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * The endpoints: each reply is computed from the request body and data.json. A request field that is
 * absent, null or "" does not filter; pages are 1-based (0-based for ZTBInfoList) and a page out of
 * range is an empty list. Callers serialize access (see StubServer), so the state needs no locks.
 */
final class Api {
    interface Route {
        JsonObject handle(JsonObject body, String host);
    }

    private static final String API = "/phoneapi/api/";
    private static final DateTimeFormatter SEARCH_DATE = DateTimeFormatter.ofPattern("uuuu-M-d");
    /** Newest first: by day, then by time of day where a record has one. Sorts are stable. */
    private static final Comparator<JsonObject> NEWEST =
            Comparator.comparingInt((JsonObject r) -> num(r, "day", 0)).thenComparing(Api::time).reversed();
    private static final Comparator<JsonObject> EARLIEST =
            Comparator.comparingInt((JsonObject r) -> num(r, "day", 0)).thenComparing(Api::time);

    private final JsonObject data;
    private final Map<String, Route> routes = new HashMap<>();
    /** userId -> subscribed trading-notice guids. */
    private final Map<Integer, Set<String>> subscriptions = new HashMap<>();

    Api() {
        try (InputStream in = Api.class.getResourceAsStream("/stubserver/data.json")) {
            if (in == null) {
                throw new IllegalStateException("/stubserver/data.json is not on the class path");
            }
            Reader reader = new InputStreamReader(in, StandardCharsets.UTF_8);
            data = JsonParser.parseReader(reader).getAsJsonObject();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        for (JsonObject s : all("subscriptions")) {
            subscriptions.computeIfAbsent(num(s, "userId", 0), k -> new LinkedHashSet<>()).add(str(s, "guid"));
        }
        List<JsonObject> messages = all("messages");
        for (int i = 0; i < messages.size(); i++) {
            if (!messages.get(i).has("id")) {
                messages.get(i).addProperty("id", i + 1);
            }
        }
        route(API + "ztb/index", (b, h) -> ztbIndex(b));
        route(API + "ztb/gethtmldesc", (b, h) -> htmlDesc(b));
        route(API + "ztb/getztbfileurlparam", (b, h) -> fileUrlParam(b));
        route(API + "ztb/getztbfiledownload", this::fileDownLoad);
        route(API + "ztb/getanswerlist", (b, h) -> answerList(b));
        route(API + "landannounce/index", (b, h) -> titled("land", b, r -> flagMatches(b, r)));
        route(API + "territory/index", (b, h) -> titled("territory", b, r -> flagMatches(b, r)));
        route(API + "notice/index", (b, h) -> titled("centre", b,
                r -> flagMatches(b, r) && eq(str(b, "category"), str(r, "category"))));
        route(API + "projects/index", (b, h) -> projects(b));
        route(API + "projects/getcdappointment", (b, h) -> cdAppointment(b));
        route(API + "projects/getcdappointmentinfo", (b, h) -> cdAppointmentInfo(b));
        route(API + "projects/gettodayjy", (b, h) -> todayJY());
        route(API + "flow/getflowstate", (b, h) -> flowState(b));
        route(API + "flow/getflowproject", (b, h) -> flowProject(b));
        route(API + "message/index", (b, h) -> messages(b));
        route(API + "message/getmessageinfo", (b, h) -> messageInfo(b));
        route(API + "message/readmessage", (b, h) -> readMessage(b));
        route(API + "corpinfo/index", (b, h) -> corpIndex(b));
        route(API + "corpinfo/corpinfo", (b, h) -> corpInfo(b));
        route(API + "corpinfo/corpfiles", (b, h) -> corpFiles(b));
        route(API + "corpinfo/corpachievement", (b, h) -> corpAchievement(b));
        route(API + "corpinfo/getggzy_credit_illegal", (b, h) -> creditList(b));
        route(API + "corpinfo/getggzy_credit_illegalinfo", (b, h) -> creditInfo(b));
        route(API + "home/index", (b, h) -> homeIndex());
        route(API + "home/getmenulink", (b, h) -> menuLink(b));
        route("/login.ashx", (b, h) -> login(b));
        route("/gggs/ztbinfolist.ashx", (b, h) -> ztbInfoList(b));
        route("/gggs/adddelcollect.ashx", (b, h) -> addDelCollect(b));
    }

    private void route(String path, Route r) {
        routes.put(path, r);
    }

    /** The route for a lower-cased path, or null. */
    Route route(String lowerPath) {
        return routes.get(lowerPath);
    }

    /** The PDF bytes of the document with that bid, or null. */
    byte[] pdf(String bid) {
        JsonObject doc = find("docs", "bid", bid);
        if (doc == null) {
            return null;
        }
        try (InputStream in = Api.class.getResourceAsStream("/stubserver/files/" + str(doc, "file"))) {
            return in == null ? null : StubServer.readAll(in);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    // ---- trading notices -------------------------------------------------------------------

    private JsonObject ztbIndex(JsonObject b) {
        int cls = num(b, "bCodeClass", 0);
        int flag = num(b, "flag", 0);
        Integer days = num(b, "sltDay");
        LocalDate today = LocalDate.now();
        List<JsonObject> rows = sorted(all("notices").stream()
                .filter(n -> num(n, "bCodeClass", -1) == cls && num(n, "flag", -1) == flag)
                .filter(n -> days == null || !date(n).isBefore(today.minusDays(days)) && !date(n).isAfter(today))
                .filter(n -> eq(str(b, "sltCity"), str(n, "city")) && eq(str(b, "zczbflag"), str(n, "zczbflag")))
                .filter(n -> eq(str(b, "slClassId"), str(n, "classId")) && eq(str(b, "dogId"), str(n, "dogId")))
                .filter(n -> contains(str(b, "keyword"), str(n, "title"))), NEWEST);
        JsonObject result = new JsonObject();
        result.add("List", array(page(rows, b, "pageIndex", "pageSize", 1), Api::noticeRow));
        result.addProperty("total", rows.size());
        return ok(result);
    }

    private static JsonObject noticeRow(JsonObject n) {
        return obj("title", str(n, "title"), "guid", str(n, "guid"), "id", num(n, "id", 0),
                "classId", num(n, "classId", 0), "dt", dt(n));
    }

    private JsonObject htmlDesc(JsonObject b) {
        int type = num(b, "typeId", 0);
        String guid = str(b, "guid");
        JsonObject r = null;
        if (type == 0) {
            Integer id = num(b, "id");
            r = guid != null ? find("notices", "guid", guid)
                    : id == null ? null : all("notices").stream().filter(n -> num(n, "id", 0) == id).findFirst().orElse(null);
        } else if ((type == 1 || type == 2) && guid != null) {
            r = find(type == 1 ? "centre" : "land", "guid", guid);
        }
        if (r == null) {
            return notFound("未找到该公告");
        }
        String title = html(str(r, "title"));
        String content = str(r, "content");
        String page = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body>"
                + "<h3>" + title + "</h3><p>发布时间：" + dt(r) + "</p>"
                + (content == null ? "" : "<div>" + html(content) + "</div>") + "</body></html>";
        Integer user = num(b, "userId");
        boolean collected = user != null && subscriptions.getOrDefault(user, Collections.emptySet()).contains(str(r, "guid"));
        return ok(obj("html", page, "isCollect", collected));
    }

    private JsonObject fileUrlParam(JsonObject b) {
        String guid = str(b, "guid");
        // The app sends classId "0" and id 0 when it has none, so those do not filter either.
        String classId = "0".equals(str(b, "classId")) ? null : str(b, "classId");
        Integer id = num(b, "id");
        JsonObject n = guid == null ? null : find("notices", "guid", guid);
        List<JsonObject> docs = new ArrayList<>();
        if (n != null && eq(classId, str(n, "classId")) && (id == null || id == 0 || id == num(n, "id", 0))) {
            docs = sorted(all("docs").stream().filter(d -> guid.equals(str(d, "noticeGuid"))), NEWEST);
        }
        return ok(array(docs, d -> obj("name", str(d, "name"), "bid", str(d, "bid"), "filePOrB", str(d, "filePOrB"))));
    }

    private JsonObject fileDownLoad(JsonObject b, String host) {
        String bid = str(b, "bid");
        JsonObject doc = bid == null ? null : find("docs", "bid", bid);
        if (doc == null || !eq(str(b, "filePOrB"), str(doc, "filePOrB"))) {
            return notFound("未找到该文件");
        }
        return ok(new JsonPrimitive("http://" + host + "/Files/" + bid + ".pdf"));
    }

    private JsonObject answerList(JsonObject b) {
        String kw = str(b, "keyword");
        List<JsonObject> rows = sorted(all("answers").stream()
                .filter(a -> eq(str(b, "guid"), str(a, "noticeGuid")))
                .filter(a -> contains(kw, str(a, "aqContent")) || kw != null && contains(kw, str(a, "replyText"))), NEWEST);
        return ok(obj("list", array(page(rows, b, "pageIndex", "pageSize", 1), a -> obj("aqContent", str(a, "aqContent"),
                "projectName", str(a, "projectName"), "replyId", num(a, "replyId", 0),
                "replyText", str(a, "replyText"), "replyDate", dt(a)))));
    }

    // ---- land, property rights and centre notices -------------------------------------------

    private static boolean flagMatches(JsonObject b, JsonObject r) {
        int flag = num(b, "flag", 0);
        return flag == 0 || flag == num(r, "flag", -1);
    }

    private JsonObject titled(String kind, JsonObject b, Predicate<JsonObject> match) {
        List<JsonObject> rows = sorted(all(kind).stream().filter(match)
                .filter(r -> contains(str(b, "keyword"), str(r, "title"))), NEWEST);
        return ok(obj("List", array(page(rows, b, "pageIndex", "pageSize", 1), Api::titleRow)));
    }

    private static JsonObject titleRow(JsonObject r) {
        return obj("title", str(r, "title"), "guid", str(r, "guid"), "dt", dt(r));
    }

    // ---- bid-opening plans and rooms ----------------------------------------------------------

    private JsonObject projects(JsonObject b) {
        String zbzzxs = "0".equals(str(b, "zbzzxs")) ? null : str(b, "zbzzxs");
        int bcode = num(b, "bcode", 0);
        LocalDate[] range = horizon(str(b, "timeHorizon"));
        List<JsonObject> rows = sorted(all("projects").stream()
                .filter(p -> contains(str(b, "projectName"), str(p, "projectName")) && contains(str(b, "keyword"), str(p, "projectName")))
                .filter(p -> contains(str(b, "corpName"), str(p, "corpname_cg")) || str(b, "corpName") != null
                        && contains(str(b, "corpName"), str(p, "corp_dl")))
                .filter(p -> eq(zbzzxs, str(p, "zbzzxs")) && num(p, "bcode", -1) == bcode && eq(str(b, "areaCode"), str(p, "areaCode")))
                .filter(p -> range == null || !date(p).isBefore(range[0]) && !date(p).isAfter(range[1])), EARLIEST);
        return ok(obj("list", array(page(rows, b, "pageIndex", "pageSize", 1), p -> obj("projectName", str(p, "projectName"),
                "corpname_cg", str(p, "corpname_cg"), "corp_dl", str(p, "corp_dl"), "zbflag", str(p, "zbflag"),
                "investsum", str(p, "investsum"), "datestart", dt(p) + " " + time(p), "pbroomid", str(p, "room"),
                "pb", str(p, "pb")))));
    }

    /** timeHorizon 2 this week (Monday..Sunday), 3 next week, 4 this month, 5 next month; else all. */
    private static LocalDate[] horizon(String code) {
        LocalDate today = LocalDate.now();
        LocalDate monday = today.with(DayOfWeek.MONDAY);
        LocalDate first = today.withDayOfMonth(1);
        if ("2".equals(code) || "3".equals(code)) {
            LocalDate start = "2".equals(code) ? monday : monday.plusWeeks(1);
            return new LocalDate[] {start, start.plusDays(6)};
        }
        if ("4".equals(code) || "5".equals(code)) {
            LocalDate start = "4".equals(code) ? first : first.plusMonths(1);
            return new LocalDate[] {start, start.plusMonths(1).minusDays(1)};
        }
        return null;
    }

    /** The projects on the SearchDate (today when not set), by time; null when the date is invalid. */
    private List<JsonObject> projectsOn(JsonObject b) {
        LocalDate day;
        try {
            String s = str(b, "SearchDate");
            day = s == null ? LocalDate.now() : LocalDate.parse(s.trim(), SEARCH_DATE);
        } catch (DateTimeParseException e) {
            return null;
        }
        return sorted(all("projects").stream().filter(p -> date(p).equals(day)), EARLIEST);
    }

    private static boolean morning(JsonObject p) {
        return time(p).compareTo("12:00") < 0;
    }

    private JsonObject cdAppointment(JsonObject b) {
        List<JsonObject> day = projectsOn(b);
        if (day == null) {
            return error("400", "日期格式错误");
        }
        JsonArray result = new JsonArray();
        result.add(obj("period", "AM", "roomCount", day.stream().filter(Api::morning).map(p -> str(p, "room")).distinct().count()));
        result.add(obj("period", "PM", "roomCount", day.stream().filter(p -> !morning(p)).map(p -> str(p, "room")).distinct().count()));
        return ok(result);
    }

    private JsonObject cdAppointmentInfo(JsonObject b) {
        List<JsonObject> day = projectsOn(b);
        if (day == null) {
            return error("400", "日期格式错误");
        }
        JsonArray result = new JsonArray();
        for (JsonElement room : data.getAsJsonArray("rooms")) {
            List<JsonObject> in = day.stream().filter(p -> room.getAsString().equals(str(p, "room"))).collect(Collectors.toList());
            if (!in.isEmpty()) {
                result.add(obj("roomName", room.getAsString(), "list",
                        array(in, p -> obj("projectname", str(p, "projectName"), "datestart", time(p)))));
            }
        }
        return ok(result);
    }

    private JsonObject todayJY() {
        List<JsonObject> today = projectsOn(new JsonObject());
        Function<JsonObject, JsonObject> row = p -> obj("projectName", str(p, "projectName"),
                "xmlb", str(p, "xmlb"), "roomName", str(p, "room"), "start", time(p));
        return ok(obj("AMDetail", array(today.stream().filter(Api::morning).collect(Collectors.toList()), row),
                "PMDetail", array(today.stream().filter(p -> !morning(p)).collect(Collectors.toList()), row)));
    }

    // ---- the user's flows, messages and subscriptions ------------------------------------------

    private Stream<JsonObject> flows(JsonObject b) {
        int cls = num(b, "bcodeClass", 0);
        return all("flows").stream().filter(f -> eq(str(b, "userGuid"), str(f, "userGuid")) && num(f, "bcodeClass", -1) == cls);
    }

    private JsonObject flowState(JsonObject b) {
        int cls = num(b, "bcodeClass", 0);
        List<JsonObject> mine = flows(b).collect(Collectors.toList());
        JsonArray result = new JsonArray();
        for (JsonObject t : all("flowTypes")) {
            if (num(t, "bcodeClass", -1) != cls) {
                continue;
            }
            int type = num(t, "flowType", 0);
            long done = mine.stream().filter(f -> num(f, "flowType", 0) == type && bool(f, "completed")).count();
            long open = mine.stream().filter(f -> num(f, "flowType", 0) == type && !bool(f, "completed")).count();
            result.add(obj("flowName", str(t, "flowName"), "flowType", type, "completed", done, "inCompleted", open));
        }
        return ok(result);
    }

    private JsonObject flowProject(JsonObject b) {
        int type = num(b, "flowType", 0);
        boolean completed = num(b, "isCompleted", 0) == 1;
        List<JsonObject> rows = sorted(flows(b)
                .filter(f -> num(f, "flowType", 0) == type && bool(f, "completed") == completed)
                .map(f -> find("notices", "guid", str(f, "noticeGuid"))).filter(n -> n != null)
                .filter(n -> contains(str(b, "keyword"), str(n, "title"))), NEWEST);
        return ok(obj("List", array(page(rows, b, "pageIndex", "pageSize", 1), n -> obj("title", str(n, "title"),
                "guid", str(n, "guid"), "classId", num(n, "classId", 0), "id", num(n, "id", 0), "dt", dt(n)))));
    }

    private JsonObject messages(JsonObject b) {
        String kw = str(b, "keyword");
        List<JsonObject> rows = sorted(all("messages").stream().filter(m -> eq(str(b, "userGuid"), str(m, "userGuid")))
                .filter(m -> contains(kw, str(m, "messageTitle")) || kw != null && contains(kw, str(m, "messageText"))), NEWEST);
        return ok(obj("list", array(page(rows, b, "pageIndex", "pageSize", 1), m -> obj("guid", str(m, "guid"),
                "KeyGuid", str(m, "KeyGuid"), "messageTitle", str(m, "messageTitle"), "messageText", str(m, "messageText"),
                "id", num(m, "id", 0), "sentTime", dt(m) + " " + time(m), "isRead", bool(m, "read")))));
    }

    private JsonObject messageInfo(JsonObject b) {
        JsonObject m = find("messages", "guid", str(b, "guid"));
        return m == null ? notFound("未找到该消息") : ok(obj("messageTitle", str(m, "messageTitle"),
                "messageText", str(m, "messageText"), "AddTime", dt(m) + " " + time(m)));
    }

    private JsonObject readMessage(JsonObject b) {
        JsonObject m = find("messages", "guid", str(b, "guid"));
        if (m == null) {
            return notFound("未找到该消息");
        }
        m.addProperty("read", true);
        return ok(obj("guid", str(m, "guid"), "isRead", true));
    }

    private JsonObject login(JsonObject b) {
        String phone = str(b, "UserPhone");
        String password = str(b, "UserPassWord");
        for (JsonObject u : all("users")) {
            if (phone != null && password != null && phone.equals(str(u, "phone")) && password.equals(str(u, "password"))) {
                return ok(obj("UserGuid", str(u, "UserGuid"), "Users_PersonName", str(u, "Users_PersonName"),
                        "Users_Alias", str(u, "Users_Alias"), "Users_Kind", num(u, "Users_Kind", 0),
                        "ID", num(u, "ID", 0), "DogID", str(u, "DogID")));
            }
        }
        return error("401", "用户名或密码错误");
    }

    private JsonObject ztbInfoList(JsonObject b) {
        int cls = num(b, "IsGGOrGS", 0);
        Set<String> mine = subscriptions.getOrDefault(num(b, "UserID", 0), Collections.emptySet());
        List<JsonObject> rows = sorted(mine.stream().map(g -> find("notices", "guid", g))
                .filter(n -> n != null && num(n, "bCodeClass", -1) == cls && contains(str(b, "ProjectName"), str(n, "title"))), NEWEST);
        JsonObject reply = obj("code", "200");
        reply.add("resultlist", array(page(rows, b, "PageNum", "PageSize", 0), n -> obj("ProjectName", str(n, "title"),
                "KeyGUID", str(n, "guid"), "ClassId", str(n, "classId"), "ID", str(n, "id"), "DateTime", dt(n))));
        return reply;
    }

    private JsonObject addDelCollect(JsonObject b) {
        String guid = str(b, "KeyGuid");
        if (guid == null || find("notices", "guid", guid) == null) {
            return notFound("未找到该公告");
        }
        Set<String> mine = subscriptions.computeIfAbsent(num(b, "UserID", 0), k -> new LinkedHashSet<>());
        boolean added = mine.add(guid);
        if (!added) {
            mine.remove(guid);
        }
        return obj("code", "200", "msg", added ? "收藏成功" : "取消收藏成功");
    }

    // ---- companies -----------------------------------------------------------------------------

    private JsonObject corpIndex(JsonObject b) {
        List<JsonObject> rows = all("companies").stream().filter(c -> contains(str(b, "keyword"), str(c, "corpName")))
                .collect(Collectors.toList());
        return ok(obj("List", array(page(rows, b, "pageIndex", "pageSize", 1), c -> obj("guid", str(c, "guid"),
                "corpName", str(c, "corpName"), "socialCreditCode", str(c, "socialCreditCode")))));
    }

    private JsonObject corpInfo(JsonObject b) {
        JsonObject c = find("companies", "guid", str(b, "guid"));
        if (c == null) {
            return notFound("未找到该企业");
        }
        JsonObject info = new JsonObject();
        for (String k : new String[] {"corpName", "socialCreditCode", "address", "registerMoney", "foundTime", "zipCode",
                "fax", "tel", "netAddress", "introduction"}) {
            String v = str(c, k);
            info.addProperty(k, v == null ? "" : v);
        }
        return ok(obj("corpInfo", info));
    }

    private JsonObject corpFiles(JsonObject b) {
        List<JsonObject> rows = sorted(all("docs").stream()
                .filter(d -> str(d, "corpGuid") != null && eq(str(b, "guid"), str(d, "corpGuid"))), NEWEST);
        return ok(obj("List", array(page(rows, b, "pageIndex", "pageSize", 1), d -> obj("fileName", str(d, "name"),
                "dt", dt(d), "bid", str(d, "bid"), "filePOrB", str(d, "filePOrB")))));
    }

    private JsonObject corpAchievement(JsonObject b) {
        List<JsonObject> rows = sorted(all("achievements").stream().filter(a -> eq(str(b, "guid"), str(a, "corpGuid"))), NEWEST);
        return ok(obj("List", array(page(rows, b, "pageIndex", "pageSize", 1), a -> obj("projectName", str(a, "projectName"),
                "money", str(a, "money"), "dt", dt(a)))));
    }

    private JsonObject creditList(JsonObject b) {
        List<JsonObject> rows = sorted(all("credit").stream().filter(c -> eq(str(b, "guid"), str(c, "corpGuid"))), NEWEST);
        return ok(array(rows, c -> obj("guid", str(c, "guid"), "title", str(c, "title"), "dt", dt(c))));
    }

    private JsonObject creditInfo(JsonObject b) {
        JsonObject c = find("credit", "guid", str(b, "guid"));
        if (c == null) {
            return notFound("未找到该记录");
        }
        JsonObject corp = find("companies", "guid", str(c, "corpGuid"));
        return ok(obj("title", str(c, "title"), "content", str(c, "content"), "dt", dt(c),
                "corpName", corp == null ? "" : str(corp, "corpName")));
    }

    // ---- home page -----------------------------------------------------------------------------

    private JsonObject homeIndex() {
        return ok(obj("zfcg", newest(all("notices").stream().filter(n -> num(n, "bCodeClass", -1) == 1)),
                "gcjs", newest(all("notices").stream().filter(n -> num(n, "bCodeClass", -1) == 0)),
                "notice", newest(all("centre").stream())));
    }

    private static JsonArray newest(Stream<JsonObject> s) {
        return array(sorted(s, NEWEST).stream().limit(5).collect(Collectors.toList()), Api::titleRow);
    }

    private JsonObject menuLink(JsonObject b) {
        List<JsonObject> rows = all("menus").stream().filter(m -> eq(str(b, "dogid"), str(m, "dogId"))).collect(Collectors.toList());
        return ok(array(rows, m -> obj("name", str(m, "name"), "url", str(m, "url"))));
    }

    // ---- helpers -------------------------------------------------------------------------------

    private List<JsonObject> all(String kind) {
        List<JsonObject> out = new ArrayList<>();
        JsonArray a = data.getAsJsonArray(kind);
        if (a != null) {
            for (JsonElement e : a) {
                out.add(e.getAsJsonObject());
            }
        }
        return out;
    }

    private JsonObject find(String kind, String key, String value) {
        if (value == null) {
            return null;
        }
        return all(kind).stream().filter(r -> value.equals(str(r, key))).findFirst().orElse(null);
    }

    private static List<JsonObject> sorted(Stream<JsonObject> s, Comparator<JsonObject> order) {
        return s.sorted(order).collect(Collectors.toList());
    }

    /** Page {@code index} (counted from {@code base}) of {@code size} rows; no size field = all rows. */
    private static List<JsonObject> page(List<JsonObject> rows, JsonObject b, String indexKey, String sizeKey, int base) {
        Integer size = num(b, sizeKey);
        if (size == null) {
            return rows;
        }
        long from = (long) (num(b, indexKey, base) - base) * size;
        if (size <= 0 || from < 0 || from >= rows.size()) {
            return Collections.emptyList();
        }
        return rows.subList((int) from, (int) Math.min(from + size, rows.size()));
    }

    /** A string field; null when absent, null, not a primitive, or "". */
    static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        if (e == null || !e.isJsonPrimitive()) {
            return null;
        }
        String s = e.getAsString();
        return s.isEmpty() ? null : s;
    }

    /** An int field, given as a number or a numeric string; null when not set or not a number. */
    static Integer num(JsonObject o, String key) {
        String s = str(o, key);
        if (s == null) {
            return null;
        }
        try {
            return new BigDecimal(s.trim()).intValue();
        } catch (NumberFormatException e) {
            return null;
        }
    }

    static int num(JsonObject o, String key, int fallback) {
        Integer v = num(o, key);
        return v == null ? fallback : v;
    }

    private static boolean bool(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e != null && e.isJsonPrimitive() && e.getAsBoolean();
    }

    private static boolean eq(String wanted, String actual) {
        return wanted == null || wanted.equals(actual);
    }

    private static boolean contains(String wanted, String actual) {
        return wanted == null || actual != null && actual.contains(wanted);
    }

    private static LocalDate date(JsonObject r) {
        return LocalDate.now().plusDays(num(r, "day", 0));
    }

    /** yyyy-MM-dd, computed from the record's day offset. */
    private static String dt(JsonObject r) {
        return date(r).toString();
    }

    private static String time(JsonObject r) {
        String t = str(r, "time");
        return t == null ? "00:00" : t;
    }

    private static String html(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static <T> JsonArray array(List<T> items, Function<T, JsonObject> row) {
        JsonArray a = new JsonArray();
        items.forEach(i -> a.add(row.apply(i)));
        return a;
    }

    /** An object from key, value pairs (String, Number, Boolean or JsonElement values). */
    private static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) {
            String k = (String) kv[i];
            Object v = kv[i + 1];
            if (v instanceof JsonElement) {
                o.add(k, (JsonElement) v);
            } else if (v instanceof Number) {
                o.addProperty(k, (Number) v);
            } else if (v instanceof Boolean) {
                o.addProperty(k, (Boolean) v);
            } else {
                o.addProperty(k, v == null ? "" : v.toString());
            }
        }
        return o;
    }

    static JsonObject ok(JsonElement result) {
        JsonObject o = obj("code", "200");
        o.add("result", result);
        return o;
    }

    static JsonObject error(String code, String msg) {
        return obj("code", code, "msg", msg);
    }

    static JsonObject notFound(String msg) {
        return error("404", msg);
    }
}
