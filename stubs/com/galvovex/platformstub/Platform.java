/*
 * Part of the platform server stand-in (see PlatformServer): what it stores (accounts, SMS codes,
 * carts, orders, favourites, browse history, messages, share records, uploaded records and files)
 * and the answer to each path the app calls, computed from that and from the catalogue file
 * (stubs/platform/catalog.json). It grants no licence period, activation key, entitlement or
 * per-book validity, and no HTTP path marks a priced order paid (a 0.00 order is paid when made).
 */
package com.galvovex.platformstub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

final class Platform {

    static final class Req {
        String path;
        final Map<String, String> params = new HashMap<>();
        final Map<String, byte[]> files = new HashMap<>();
        final Map<String, String> fileNames = new HashMap<>();

        String p(String... keys) {
            for (String k : keys) {
                String v = params.get(k);
                if (v != null) {
                    return v;
                }
            }
            return "";
        }

        int i(String key, int def) {
            try {
                return Integer.parseInt(params.get(key));
            } catch (RuntimeException e) {
                return def;
            }
        }
    }

    private final File dataDir;
    private final File filesDir;
    private final JsonObject cat;
    private final Map<String, Function<Req, Object>> routes = new HashMap<>();
    private final SecureRandom random = new SecureRandom();

    final Map<String, String> smsCodes = new ConcurrentHashMap<>();
    private final List<JsonObject> users = new ArrayList<>();
    private final List<JsonObject> cart = new ArrayList<>();
    private final List<JsonObject> paperCart = new ArrayList<>();
    private final List<JsonObject> orders = new ArrayList<>();
    private final List<JsonObject> favourites = new ArrayList<>();
    private final List<JsonObject> history = new ArrayList<>();
    private final List<JsonObject> messages = new ArrayList<>();
    private final List<JsonObject> shares = new ArrayList<>();
    private final List<JsonObject> records = new ArrayList<>();
    private final List<JsonObject> addresses = new ArrayList<>();
    private final List<JsonObject> credits = new ArrayList<>();
    private final List<JsonObject> uploads = new ArrayList<>();
    private final List<JsonObject> webLogins = new ArrayList<>();
    private int seq = 1000;

    Platform(File dataDir, File catalogue) throws IOException {
        this.dataDir = dataDir;
        dataDir.mkdirs();
        filesDir = new File(catalogue.getParentFile(), "files");
        try (Reader r = new InputStreamReader(Files.newInputStream(catalogue.toPath()), StandardCharsets.UTF_8)) {
            cat = JsonParser.parseReader(r).getAsJsonObject();
        }
        routeAccount();
        routeCatalogue();
        routeShop();
        routeMine();
        routeRecords();
        routeStudy();
    }

    synchronized Object handle(Req r) {
        if (r.path.startsWith("files/") || r.path.startsWith("uploads/") || r.path.startsWith("ossFront/")
                && (r.path.startsWith("ossFront/files/") || r.path.startsWith("ossFront/images/"))) {
            return file(r.path.replaceFirst("^ossFront/files/", "files/"));
        }
        String key = r.path;
        Function<Req, Object> h = routes.get(key);
        if (h == null && key.startsWith("mobile/")) {
            // study module (config.xml): mobile/<name>[/<userid or news id>]
            String[] part = key.split("/");
            h = routes.get("mobile/" + part[1]);
            r.params.put("pathId", part.length > 2 ? part[2] : "");
        }
        if (h == null && key.contains("/")) {
            // the itname= gateways and the study module answer on their last path part
            h = routes.get(key.substring(key.lastIndexOf('/') + 1));
        }
        if (h == null) {
            return key.endsWith(".html") ? file("files/" + key.substring(key.lastIndexOf('/') + 1)) : null;
        }
        return h.apply(r);
    }

    private Object file(String path) {
        String name = path.substring(path.indexOf('/') + 1);
        File f = path.startsWith("uploads/") ? new File(dataDir, name) : new File(filesDir, name.substring(name.lastIndexOf('/') + 1));
        try {
            return f.isFile() && !name.contains("..") ? Files.readAllBytes(f.toPath()) : null;
        } catch (IOException e) {
            return null;
        }
    }

    // ---- reply shapes ----

    private static JsonObject ok(JsonElement data) {
        JsonObject o = new JsonObject();
        o.addProperty("status", "1");
        o.addProperty("msg", "成功");
        if (data != null) {
            o.add("data", data);
        }
        return o;
    }

    private static JsonObject ok() {
        return ok(null);
    }

    private static JsonObject fail(String msg) {
        JsonObject o = new JsonObject();
        o.addProperty("status", "0");
        o.addProperty("msg", msg);
        return o;
    }

    private static JsonArray arr(List<JsonObject> list) {
        JsonArray a = new JsonArray();
        list.forEach(a::add);
        return a;
    }

    /** One page of a list, with the counters under the names the list screens read. */
    private static JsonObject page(List<JsonObject> all, Req r) {
        int size = Math.max(1, r.i("pageSize", r.i("rows", 20)));
        int no = Math.max(1, r.i("pageNo", r.i("pageNumber", r.i("page", 1))));
        int pages = Math.max(1, (all.size() + size - 1) / size);
        JsonArray rows = arr(all.subList(Math.min(all.size(), (no - 1) * size), Math.min(all.size(), no * size)));
        JsonObject o = ok(rows);
        o.add("dataList", rows);
        o.add("result", rows);
        o.addProperty("total", all.size());
        o.addProperty("totalCount", all.size());
        o.addProperty("pages", String.valueOf(pages));
        o.addProperty("totalPages", pages);
        o.addProperty("pageNo", no);
        o.addProperty("pageSize", size);
        o.addProperty("hasNext", no < pages);
        o.addProperty("nextPage", Math.min(no + 1, pages));
        o.addProperty("prePage", Math.max(no - 1, 1));
        o.addProperty("hasPre", no > 1);
        return o;
    }

    private static String s(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? "" : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date());
    }

    private String nextId() {
        return String.valueOf(++seq);
    }

    private List<JsonObject> list(String key) {
        List<JsonObject> l = new ArrayList<>();
        if (cat.has(key)) {
            cat.getAsJsonArray(key).forEach(e -> l.add(e.getAsJsonObject()));
        }
        return l;
    }

    private List<JsonObject> goods(Predicate<JsonObject> p) {
        List<JsonObject> l = new ArrayList<>();
        for (JsonObject g : list("goods")) {
            if (p.test(g)) {
                l.add(view(g));
            }
        }
        return l;
    }

    private JsonObject good(String idOrUuid) {
        for (JsonObject g : list("goods")) {
            if (s(g, "id").equals(idOrUuid) || s(g, "uuid").equals(idOrUuid)) {
                return g;
            }
        }
        return null;
    }

    private static boolean tagged(JsonObject g, String field, String value) {
        JsonElement e = g.get(field);
        if (e == null) {
            return false;
        }
        if (e.isJsonArray()) {
            for (JsonElement x : e.getAsJsonArray()) {
                if (x.getAsString().equals(value)) {
                    return true;
                }
            }
            return false;
        }
        return e.getAsString().equals(value);
    }

    /**
     * The codes the app's screens route a kind of goods by: the home cards (book 1, paper 4, paper book 7),
     * search results and the other lists (0, 1, 3), related goods and topics (5, 7, 8).
     */
    private static final Map<String, String[]> CODES = Map.of("book", new String[]{"1", "0", "5"},
            "paper", new String[]{"4", "1", "7"}, "paperbook", new String[]{"7", "3", "8"});
    /** The reader a file format opens in (0 document, 1 PDF, 2 EPUB). */
    private static final Map<String, String> READERS = Map.of("dpub", "0", "pdf", "1", "epub", "2");

    /** The format of a goods' file (the ending of its name), as the app's FileHelper.getBooksType takes it. */
    private static String format(JsonObject g) {
        String file = s(g, "file");
        return file.contains(".") ? file.substring(file.lastIndexOf('.') + 1).toLowerCase(Locale.ROOT) : "";
    }

    /** A goods entry under every name the app's list, detail and cart parsers read. */
    private JsonObject view(JsonObject g) {
        JsonObject v = new JsonObject();
        String id = s(g, "id"), uuid = s(g, "uuid"), name = s(g, "name"), author = s(g, "author");
        String publisher = s(g, "publisher"), price = s(g, "price"), icon = s(g, "icon");
        String discount = g.has("discountPrice") ? s(g, "discountPrice") : price;
        String alias = alias(s(g, "form"));
        for (String k : new String[]{"id", "merchandiseId", "resourceId", "paperbookId", "tkPaperid", "courseId"}) {
            v.addProperty(k, id);
        }
        for (String k : new String[]{"uuid", "merchandiseUuid", "resourceUuid", "goodsUuid", "goods_uuid", "goodsuuid"}) {
            v.addProperty(k, uuid);
        }
        for (String k : new String[]{"name", "merchandiseName", "resourceName", "goodsName", "goodsname", "paperbookName", "tkPapersubject", "courseFull", "title"}) {
            v.addProperty(k, name);
        }
        for (String k : new String[]{"author", "authorInfor", "resourceAuthor", "authors"}) {
            v.addProperty(k, author);
        }
        for (String k : new String[]{"publishName", "publishShowName", "resourcePublish", "resourcePublishName", "resourcePublishShowName", "publisher", "cpShowName"}) {
            v.addProperty(k, publisher);
        }
        for (String k : new String[]{"standardPrice", "price", "resourcePrice", "paperbookPrice", "goodsPrice"}) {
            v.addProperty(k, price);
        }
        v.addProperty("discountPrice", discount);
        v.addProperty("resourceDiscountPrice", discount);
        for (String k : new String[]{"iconUrl", "resourceIcon", "resourceIconUrl", "goodsIcon", "fullIconUrl"}) {
            v.addProperty(k, icon);
        }
        v.addProperty("resourceTypeCode", CODES.get(s(g, "kind"))[0]);
        v.addProperty("resourceType", CODES.get(s(g, "kind"))[1]);
        v.addProperty("bookType", READERS.getOrDefault(format(g), "-1"));
        for (String k : new String[]{"goodsForm", "resourceForm", "goods_form"}) {
            v.addProperty(k, s(g, "form"));
        }
        v.addProperty("goods_form_alias", alias);
        for (String k : new String[]{"description", "merchandiseDescription", "resourceDescription", "paperbookDescription", "tkPapermemo"}) {
            v.addProperty(k, s(g, "description"));
        }
        int comments = 0, good = 0;
        List<JsonObject> all = list("comments");
        all.addAll(credits);
        for (JsonObject c : all) {
            if (s(c, "goods").equals(uuid)) {
                comments++;
                good += credit(c) > 0 ? 1 : 0;
            }
        }
        v.addProperty("commentCount", String.valueOf(comments));
        String rate = comments == 0 ? "0" : String.valueOf(100 * good / comments);
        v.addProperty("gcommentCountRate", rate);
        v.addProperty("commentCountGoodRate", rate);
        v.addProperty("salesCount", String.valueOf(sales(uuid)));
        v.addProperty("salesStatus", "1");
        v.addProperty("intSalesStatus", "1");
        v.addProperty("dateTime", s(g, "date"));
        v.addProperty("pubdate", s(g, "date"));
        v.addProperty("publishDate", s(g, "date"));
        v.addProperty("cpLoginName", s(g, "cp"));
        v.addProperty("url", "/ossFront/goods/" + uuid);
        v.addProperty("isbn", s(g, "isbn"));
        return v;
    }

    private String alias(String form) {
        for (JsonObject a : list("aliases")) {
            if (("," + s(a, "goods_form") + ",").contains("," + form + ",")) {
                return s(a, "goods_form_alias");
            }
        }
        return "";
    }

    private int sales(String uuid) {
        int n = 0;
        for (JsonObject o : orders) {
            if (o.get("paid").getAsBoolean() && o.getAsJsonArray("items").toString().contains("\"" + uuid + "\"")) {
                n++;
            }
        }
        return n;
    }

    // ---- accounts ----

    private JsonObject user(Req r) {
        String id = r.p("userId", "userid", "useId", "user_id");
        String name = r.p("loginName", "loginname", "username", "userName", "buyerLoginName");
        for (JsonObject u : users) {
            if (!id.isEmpty() && s(u, "userid").equals(id)) {
                return u;
            }
            if (!name.isEmpty() && (s(u, "loginname").equals(name) || s(u, "telephone").equals(name) || s(u, "email").equals(name))) {
                return u;
            }
        }
        return null;
    }

    private JsonObject userByPhone(String phone) {
        for (JsonObject u : users) {
            if (s(u, "telephone").equals(phone)) {
                return u;
            }
        }
        return null;
    }

    private void message(JsonObject u, String title, String text) {
        JsonObject m = new JsonObject();
        m.addProperty("pid", nextId());
        m.addProperty("userId", s(u, "userid"));
        m.addProperty("title", title);
        m.addProperty("msg", text);
        m.addProperty("source", "1"); // the app's message type: 1 notice, 2 feedback reply, 4 resource update
        m.addProperty("dateline", now());
        m.addProperty("isnew", true);
        messages.add(m);
    }

    private List<JsonObject> of(List<JsonObject> l, JsonObject u) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject o : l) {
            if (u != null && s(o, "userId").equals(s(u, "userid"))) {
                out.add(o);
            }
        }
        return out;
    }

    /** The account as the login reply carries it (CPUser): no licence period, key or balance. */
    private JsonObject cpUser(JsonObject u) {
        JsonObject c = ok();
        for (String k : new String[]{"userid", "loginname", "telephone", "email"}) {
            c.addProperty(k, s(u, k));
        }
        c.addProperty("usertype", "0");
        c.addProperty("personRole", "0");
        c.addProperty("passport", "");
        c.addProperty("cloudversion", "1");
        c.addProperty("clientRenewType", "0");
        String created = s(u, "created");
        // beginDate, endDate and endDateExtend all carry the account's creation time, so the
        // period they describe has length zero.
        c.addProperty("beginDate", created);
        c.addProperty("endDate", created);
        c.addProperty("endDateExtend", created);
        c.addProperty("personlOfflineUseTime", "0");
        c.addProperty("systime", String.valueOf(System.currentTimeMillis()));
        c.addProperty("androidAmountShowName", "学习币");
        c.addProperty("androidAmount", "0");
        c.addProperty("sourcePlatform", "");
        c.addProperty("sourceOrgCode", "");
        c.addProperty("sourceLoginName", "");
        return c;
    }

    private JsonObject userBean(JsonObject u) {
        JsonObject b = new JsonObject();
        b.addProperty("userid", s(u, "userid"));
        b.addProperty("loginname", s(u, "loginname"));
        b.addProperty("username", s(u, "nick"));
        b.addProperty("fullname", s(u, "nick"));
        b.addProperty("telphone", s(u, "telephone"));
        b.addProperty("email", s(u, "email"));
        b.addProperty("face", s(u, "face"));
        b.addProperty("sex", "");
        b.addProperty("androidMoney", "0");
        b.addProperty("myCollectionNum", String.valueOf(of(favourites, u).size()));
        b.addProperty("mechandiseLogNum", String.valueOf(of(history, u).size()));
        int paid = 0, unpaid = 0;
        for (JsonObject o : of(orders, u)) {
            if (o.get("paid").getAsBoolean()) {
                paid++;
            } else {
                unpaid++;
            }
        }
        b.addProperty("noPayNum", String.valueOf(unpaid));
        b.addProperty("yesPayNum", String.valueOf(paid));
        b.addProperty("notCreditNum", "0");
        b.addProperty("recordsNum", recordBooks(u).size());
        b.addProperty("shareGoodsNum", of(shares, u).size());
        b.addProperty("recordsSharedNum", 0);
        return b;
    }

    private void routeAccount() {
        Map<String, Function<Req, Object>> it = new HashMap<>();
        it.put("phonevalidatenew", r -> {
            String phone = r.p("phone");
            boolean registered = userByPhone(phone) != null;
            if (phone.length() < 11) {
                return fail("手机号格式不正确");
            }
            if ("0".equals(r.p("sendtype")) && registered) {
                return fail("该手机号已注册");
            }
            if (!"0".equals(r.p("sendtype")) && !registered) {
                return fail("该手机号未注册");
            }
            // The code is only kept in smsCodes, which is visible outside this class, and nothing
            // here texts it to the phone, unlike the platform's service, which sends it by SMS; it
            // is six digits with leading zeros, so a draw of 4207 is stored as 004207.
            smsCodes.put(phone, String.format("%06d", random.nextInt(1000000)));
            return ok();
        });
        it.put("phonevalidate", r -> {
            // the older screen compares the code on the phone: the reply carries the code it sent
            JsonObject o = (JsonObject) it.get("phonevalidatenew").apply(r);
            if ("1".equals(s(o, "status"))) {
                o.addProperty("code", smsCodes.get(r.p("phone")));
            }
            return o;
        });
        it.put("phoneregistnew", r -> {
            String phone = r.p("phone");
            if (userByPhone(phone) != null) {
                return fail("该手机号已注册");
            }
            if (r.p("code").isEmpty() || !r.p("code").equals(smsCodes.get(phone))) {
                return fail("验证码错误");
            }
            if (r.p("pwd").length() < 6) {
                return fail("密码至少6位");
            }
            smsCodes.remove(phone);
            JsonObject u = new JsonObject();
            u.addProperty("userid", nextId());
            u.addProperty("loginname", phone);
            u.addProperty("telephone", phone);
            u.addProperty("email", "");
            u.addProperty("nick", phone);
            u.addProperty("pwd", r.p("pwd"));
            u.addProperty("created", String.valueOf(System.currentTimeMillis()));
            users.add(u);
            message(u, "欢迎", "欢迎注册，账号为 " + phone);
            return cpUser(u);
        });
        it.put("phoneresetpwdnew", r -> {
            JsonObject u = userByPhone(r.p("phone"));
            if (u == null) {
                return fail("该手机号未注册");
            }
            if (r.p("code").isEmpty() || !r.p("code").equals(smsCodes.get(r.p("phone")))) {
                return fail("验证码错误");
            }
            smsCodes.remove(r.p("phone"));
            u.addProperty("pwd", r.p("pwd"));
            return ok();
        });
        for (String older : new String[]{"phoneregist", "phoneresetpwd"}) {
            // the older screen checked the sent code itself and registers or resets without it
            it.put(older, r -> {
                r.params.put("code", smsCodes.getOrDefault(r.p("phone"), ""));
                return it.get(older + "new").apply(r);
            });
        }
        it.put("login", r -> {
            JsonObject u = user(r);
            if (u == null || !s(u, "pwd").equals(r.p("pwd"))) {
                return fail("用户名或密码错误");
            }
            // the device answers for the account last signed in on it (the file route finds the user by udid)
            for (JsonObject x : users) {
                if (s(x, "udid").equals(r.p("udid"))) {
                    x.addProperty("udid", "");
                }
            }
            u.addProperty("udid", r.p("udid"));
            return cpUser(u);
        });
        it.put("phoneLoging", r -> {
            JsonObject u = userByPhone(r.p("phone"));
            return u == null ? fail("该手机号未注册") : ok(cpUser(u));
        });
        it.put("changetelphonenew", r -> {
            JsonObject u = user(r);
            String phone = r.p("telphone");
            if (u == null || !r.p("code").equals(smsCodes.get(phone))) {
                return fail("验证码错误");
            }
            if (userByPhone(phone) != null) {
                return fail("该手机号已注册");
            }
            u.addProperty("telephone", phone);
            JsonArray a = new JsonArray();
            a.add(userBean(u));
            return ok(a);
        });
        it.put("unbindUserUdid", r -> {
            JsonObject u = user(r);
            if (u == null) {
                return fail("用户不存在");
            }
            u.addProperty("udid", "");
            return ok();
        });
        it.put("getFaceURL", r -> {
            JsonObject u = user(r);
            JsonObject o = ok();
            o.addProperty("faceURL", u == null ? "" : s(u, "face"));
            return o;
        });
        it.put("getUnreadMsgCount", r -> {
            int n = 0;
            for (JsonObject m : of(messages, user(r))) {
                n += m.get("isnew").getAsBoolean() ? 1 : 0;
            }
            JsonObject o = ok();
            o.addProperty("count", String.valueOf(n));
            return o;
        });
        it.put("sendFeedbackMsg", r -> {
            JsonObject u = user(r);
            if (u == null || r.p("msg").isEmpty()) {
                return fail("反馈失败");
            }
            saveUpload("feedback", u, r);
            return ok();
        });
        // Entitlement: the server holds no certificate for anyone.
        it.put("getPersonCert", r -> ok(new JsonArray()));
        it.put("getBatchCert", r -> fail("该用户没有证书"));
        it.put("getBatchCertByType", r -> fail("该用户没有证书"));
        it.put("getAuthorUserDpubs", r -> fail("该用户没有授权"));
        it.put("authoResByUser", r -> fail("该用户没有授权"));
        it.put("authorClient", r -> fail("该用户没有授权"));
        it.put("bindUuid", r -> errorcode("2"));
        it.put("authorsbycard", r -> errorcode("2"));
        it.put("getDpubMsg", this::dpubMsg);
        it.put("getresourcepackagemsg", this::dpubMsg);
        it.put("getGoodsInfo", r -> {
            JsonObject g = good(r.p("uuid", "goodsuuid"));
            if (g == null) {
                return fail("商品不存在");
            }
            JsonObject goods = ok();
            goods.addProperty("NAME", s(g, "name"));
            goods.addProperty("ICON_URL", s(g, "icon"));
            goods.addProperty("FILE_UPLOADPATH", "/files/" + s(g, "file"));
            JsonObject data = new JsonObject();
            data.add("goods", goods);
            return ok(data);
        });
        it.put("getMainXML", this::mainXml);
        Function<Req, Object> gateway = r -> {
            Function<Req, Object> h = it.get(r.p("itname"));
            return h == null ? fail("不支持的接口") : h.apply(r);
        };
        routes.put("userCenter/SingleVersion", gateway);
        routes.put("userCenter/IT", gateway);
        // a web login shown as a QR code, confirmed on the phone by the account it signs in; each session once
        routes.put("clientInterface/swaplogin/login.do", r -> {
            JsonObject u = user(r);
            if (u == null || !s(u, "userid").equals(r.p("userId")) || !s(u, "loginname").equals(r.p("loginName"))) {
                return fail("账号不符，不能确认该登录");
            }
            boolean stale = r.p("sessionId").isEmpty();
            for (JsonObject w : webLogins) {
                stale |= s(w, "sessionId").equals(r.p("sessionId"));
            }
            if (stale) {
                return fail("该登录请求已失效");
            }
            JsonObject w = new JsonObject();
            for (String k : new String[]{"platform", "sessionId", "timeCode", "userId", "loginName"}) {
                w.addProperty(k, r.p(k));
            }
            w.addProperty("date", now());
            webLogins.add(w);
            JsonObject o = ok();
            o.addProperty("msg", "已确认登录");
            return o;
        });

        routes.put("getUserInfoClientList.do", r -> {
            JsonObject u = user(r);
            if (u == null) {
                return fail("用户不存在");
            }
            JsonArray a = new JsonArray();
            a.add(userBean(u));
            return ok(a);
        });
        routes.put("updateUserPassWord.do", r -> {
            JsonObject u = user(r);
            if (u == null || !s(u, "pwd").equals(r.p("oldPassWord"))) {
                return fail("原密码错误");
            }
            u.addProperty("pwd", r.p("newPassWord"));
            return ok(new JsonArray());
        });
        routes.put("updateNick", r -> {
            JsonObject u = user(r);
            if (u == null || r.p("nick", "nickName").isEmpty()) {
                return fail("修改失败");
            }
            u.addProperty("nick", r.p("nick", "nickName"));
            return ok();
        });
        routes.put("uploadFacePicture", r -> {
            JsonObject u = user(r);
            byte[] pic = r.files.get("facePicFile");
            if (u == null || pic == null) {
                return fail("上传失败");
            }
            u.addProperty("face", "/" + store("face/" + s(u, "userid") + "." + (r.p("suffix").isEmpty() ? "png" : r.p("suffix")), pic));
            JsonArray a = new JsonArray();
            a.add(userBean(u));
            return ok(a);
        });
        routes.put("upInfo.do", r -> {
            JsonObject u = user(r);
            if (u == null) {
                return fail("用户不存在");
            }
            u.addProperty("pushToken", "1".equals(r.p("optype")) ? "" : r.p("token"));
            return ok(new JsonArray());
        });
        routes.put("getUserAccount", r -> {
            JsonObject u = user(r);
            if (u == null) {
                return fail("用户不存在");
            }
            JsonObject o = ok();
            o.addProperty("androidAmountShowName", "学习币");
            o.addProperty("androidAmount", String.valueOf(balance(u)));
            return o;
        });
        // study module (config.xml names the paths): XML login that remembers the device and the token
        routes.put("mobile/login", r -> {
            Req q = new Req();
            q.params.put("loginName", r.p("user_id"));
            JsonObject u = user(q);
            boolean ok = u != null && s(u, "pwd").equals(r.p("password"));
            if (ok) {
                u.addProperty("studyDevice", r.p("deviceId"));
                u.addProperty("studyToken", Integer.toHexString(random.nextInt()));
            }
            return "<?xml version=\"1.0\" encoding=\"UTF-8\"?><auth><auth_status>" + ok + "</auth_status><auth_token>"
                    + (ok ? s(u, "studyToken") : "") + "</auth_token><userid>" + (ok ? s(u, "userid") : "")
                    + "</userid></auth>";
        });
        routes.put("mobile/device", r -> {
            for (JsonObject u : users) {
                if (s(u, "userid").equals(r.p("pathId"))) {
                    return s(u, "studyDevice");
                }
            }
            return "";
        });
    }

    private static double balance(JsonObject u) {
        return s(u, "balance").isEmpty() ? 0 : Double.parseDouble(s(u, "balance"));
    }

    private JsonObject errorcode(String code) {
        JsonObject o = fail("授权失败");
        o.addProperty("errorcode", code);
        return o;
    }

    private Object dpubMsg(Req r) {
        JsonObject g = good(r.p("uuid"));
        if (g == null) {
            return fail("资源不存在");
        }
        return ok(view(g));
    }

    /** Book files for a goods the user bought (paid order) or that is free; no device-bound key. */
    private Object mainXml(Req r) {
        JsonObject g = good(r.p("uuid"));
        if (g == null) {
            return fail("资源不存在");
        }
        JsonObject u = user(r);
        for (JsonObject x : users) {
            u = u == null && !r.p("udid").isEmpty() && s(x, "udid").equals(r.p("udid")) ? x : u;
        }
        if ((u == null || !owned(s(u, "userid"), s(g, "uuid"))) && !"0".equals(s(g, "price"))) {
            return fail("您尚未购买该资源");
        }
        JsonObject m = ok();
        String file = s(g, "file");
        boolean epub = file.endsWith(".epub");
        m.addProperty("merchandiseName", s(g, "name"));
        m.addProperty("iconUrl", s(g, "icon"));
        m.addProperty("shareUrl", "/ossFront/goods/" + s(g, "uuid"));
        // the app downloads a goods' own file from this full address (BookItemView, BookDownloadView)
        m.addProperty("filePath", "http://storage.example/files/" + file);
        m.addProperty("epubFilePath", epub ? "/files/" + file : "");
        m.addProperty("epubFileName", epub ? file : "");
        long size = new File(filesDir, file).length();
        m.addProperty("filesize", String.valueOf(size));
        m.addProperty("epubFileSize", String.valueOf(epub ? size : 0));
        m.addProperty("fileVersion", "1");
        m.addProperty("descVersion", "1");
        m.addProperty("rs", "");
        m.addProperty("epubRs", "");
        return m;
    }

    private boolean owned(String who, String uuid) {
        for (JsonObject o : orders) {
            if (o.get("paid").getAsBoolean() && (s(o, "userId").equals(who) || s(o, "loginName").equals(who))
                    && o.getAsJsonArray("items").toString().contains("\"" + uuid + "\"")) {
                return true;
            }
        }
        return false;
    }

    // ---- catalogue ----

    private void routeCatalogue() {
        routes.put("getMobileStartPic.do", r -> {
            JsonObject o = ok();
            o.addProperty("mobileStartPicIcon", s(cat, "startPic"));
            o.add("mobileAdPicIcon", cat.has("adPics") ? cat.get("adPics") : new JsonArray());
            return o;
        });
        routes.put("getIndexDate.do", r -> {
            JsonObject u = user(r);
            JsonObject o = ok();
            o.addProperty("isSignInToday", u != null && now().substring(0, 10).equals(s(u, "signedIn")));
            o.addProperty("pltCourseAuthorityData", "{\"hasPltCourseAuthority\":\"0\"}");
            o.add("bannerData", ok(arr(banners("home"))));
            o.add("tagListData", ok(modules(true)));
            o.add("recommendData", ok(arr(goods(g -> g.has("recommend")))));
            o.add("GuessYouLikeData", ok(arr(guess(u))));
            o.add("fixedFunctionJson", cat.get("fixedFunction"));
            return o;
        });
        routes.put("getMobileBannerClientList.do", r -> ok(arr(banners("home"))));
        routes.put("getCategoryBannerClientListByType.do", r -> ok(arr(banners(r.p("categoryType")))));
        routes.put("getMobileModuleAndTagList.do", r -> ok(modules(false)));
        routes.put("getMobileColumnClientList.do", r -> ok(cat.get("navTabs")));
        routes.put("getApplicationCenterClientList.do", r -> ok(cat.get("apps")));
        routes.put("getResourceByTagId.do", r -> ok(arr(limit(byTag(r.p("tagId", "tagid")), r.i("showNum", 100)))));
        routes.put("getAllResourceByTagId.do", r -> ok(arr(byTag(r.p("tagId", "tagid")))));
        routes.put("getAllRecommendDataByLoginName.do", r -> ok(arr(goods(g -> g.has("recommend")))));
        routes.put("getAllGuessYouLikeDataByLoginName.do", r -> ok(arr(guess(user(r)))));
        routes.put("getResourceDetailByClickBanner.do", r -> {
            for (JsonObject b : list("banners")) {
                if (s(b, "bannerUrl").equals(r.p("bannerUrl"))) {
                    return ok(arr(related(byTag(s(b, "tag")))));
                }
            }
            return ok(new JsonArray());
        });
        routes.put("getGoodsAliasAndgoodsOrder.do", r -> ok(cat.get("aliases")));
        routes.put("getSearchKeys.do", r -> ok(cat.get("searchKeys")));
        Function<Req, Object> search = r -> {
            String q = r.p("q").toLowerCase(Locale.ROOT);
            List<JsonObject> found = goods(g -> (s(g, "name") + s(g, "author") + s(g, "publisher")).toLowerCase(Locale.ROOT).contains(q));
            sort(found, r.p("sortby", "param", "orderBy"), r.p("bysort", "ascOrDescSort"));
            return ok(page(found, r));
        };
        routes.put("search.do", search);
        routes.put("newSearch.do", search);
        routes.put("searchBysort.do", search);
        routes.put("getClientQueryShowGoodsByType22.do", r -> {
            List<JsonObject> l = goods(g -> g.has("type22"));
            sort(l, r.p("sortby"), r.p("bysort"));
            return page(l, r);
        });
        routes.put("getBookDetailById.do", this::detail);
        routes.put("getARGoodsDetailById.do", this::detail);
        routes.put("getResourceDetail.do", this::detail);
        routes.put("getPaperDetailById.do", this::detail);
        routes.put("getPaperBookDetailById.do", this::detail);
        routes.put("getBookComment.do", r -> comments(r.p("uuid")));
        routes.put("getPaperBookCommentById.do", r -> {
            JsonObject g = good(r.p("paperBookId"));
            return comments(g == null ? "" : s(g, "uuid"));
        });
        routes.put("getRelateResource.do", r -> {
            JsonObject g = good(r.p("resourceId"));
            String c = g == null ? "" : s(g, "category");
            return ok(arr(related(goods(x -> g != null && s(x, "category").equals(c) && x != g))));
        });
        // category tab: book categories, recommend pane, courses
        routes.put("getMerchandiseCatByPid", r -> {
            List<JsonObject> first = categories("0");
            for (JsonObject f : first) {
                List<JsonObject> second = categories(s(f, "id"));
                for (JsonObject c : second) {
                    c.addProperty("ishaveChild", String.valueOf(!categories(s(c, "id")).isEmpty()));
                }
                f.add("childlist", arr(second));
            }
            return ok(arr(first));
        });
        routes.put("getSubMerchandiseCatByPid", r -> ok(arr(categories(r.p("pid")))));
        Function<Req, Object> byCategory = r -> {
            String tag = r.p("tagId", "tagid");
            List<JsonObject> l = goods(g -> tagged(g, "category", tag) || tagged(g, "tags", tag));
            sort(l, r.p("orderBy").isEmpty() ? r.path : r.p("orderBy"), r.p("ascOrDescSort"));
            return page(l, r);
        };
        routes.put("getClientOtherTypeResource.do", byCategory);
        for (String p : new String[]{"getBooksByTagId", "getBooksByTagIdOrderBySalesCount", "getBooksByTagIdOrderByGcomment", "getBooksByTagIdOrderByUpdateTime"}) {
            routes.put(p, byCategory);
        }
        routes.put("getRecommendCpClientList.do", r -> {
            JsonObject o = ok(cat.get("cps"));
            o.addProperty("isShow22Plus", "1");
            return o;
        });
        for (String p : new String[]{"getResourceByClickCP.do", "getResourceByClickCPOrderBySalesCount.do", "getResourceByClickCPOrderByGcomment.do", "getResourceByClickCPOrderByUpdateTime.do"}) {
            routes.put(p, r -> {
                List<JsonObject> l = goods(g -> s(g, "cp").equals(r.p("cpLoginName")));
                sort(l, p, "desc");
                return page(l, r);
            });
        }
        routes.put("getAllCourseOrganization.do", r -> ok(cat.get("organizations")));
        routes.put("getCourseByGrade.do", r -> ok(arr(courses(c -> s(c, "courseGrade").equals(r.p("courseGrade"))))));
        routes.put("getAllCourseMajor.do", r -> {
            List<JsonObject> l = new ArrayList<>();
            for (JsonObject m : list("majors")) {
                if (s(m, "courseorganizationId").equals(r.p("organizationId"))) {
                    l.add(m);
                }
            }
            return ok(arr(l));
        });
        routes.put("getMajorAddCourseClientList.do", r -> ok(arr(courses(c -> tagged(c, "majors", r.p("majorCode"))))));
        routes.put("get22PlusCourse.do", r -> ok(arr(courses(c -> "1".equals(s(c, "isnot22"))))));
        routes.put("getCourseInfo.do", r -> ok(arr(courses(c -> s(c, "courseId").equals(r.p("id"))))));
        routes.put("getCourseResourceByCourseId.do", r -> ok(arr(goods(g -> tagged(g, "courses", r.p("courseId"))))));
        routes.put("getCourse.do", r -> {
            List<JsonObject> mine = new ArrayList<>();
            for (JsonObject c : courses(c -> true)) {
                for (JsonObject g : list("goods")) {
                    if (tagged(g, "courses", s(c, "courseId")) && owned(r.p("userid"), s(g, "uuid"))) {
                        mine.add(c);
                        break;
                    }
                }
            }
            return ok(arr(mine));
        });
        routes.put("cart-item!wxdetail.action", r -> {
            JsonObject g = good(r.p("goodsuuid"));
            return g == null ? null : "<html><body><h1>" + s(g, "name") + "</h1><p>" + s(g, "author") + " · " + s(g, "publisher")
                    + "</p><p>¥" + s(g, "price") + "</p><p>" + s(g, "description") + "</p></body></html>";
        });
        routes.put("showIntergrationRule.do", r -> "<html><body><p>每日签到 +1</p><p>下载资源 +1</p></body></html>");
        routes.put("getAllFontFormat.do", r -> ok(cat.get("fonts")));
        // state 1 when the app's version is older than the latest one the catalogue holds
        routes.put("getVersion", r -> {
            JsonObject latest = cat.getAsJsonObject("version"), v = new JsonObject();
            String[] have = r.p("version").split("\\."), want = s(latest, "versionName").split("\\.");
            int cmp = 0;
            for (int i = 0; cmp == 0 && i < Math.max(have.length, want.length); i++) {
                cmp = Integer.compare(i < have.length ? Integer.parseInt("0" + have[i].replaceAll("\\D", "")) : 0,
                        i < want.length ? Integer.parseInt("0" + want[i].replaceAll("\\D", "")) : 0);
            }
            v.addProperty("state", cmp < 0 ? 1 : 0);
            v.addProperty("downloadUrl", s(latest, "downloadUrl"));
            v.addProperty("updateLog", s(latest, "updateLog"));
            return ok(v);
        });
        routes.put("getAreaDataMsg.do", r -> ok(cat.get("areas")));
        routes.put("getCpExpressTypeList.do", r -> ok(cat.get("expressTypes")));
    }

    private List<JsonObject> limit(List<JsonObject> l, int n) {
        return l.subList(0, Math.min(l.size(), Math.max(0, n)));
    }

    /** Related goods and a banner's topic carry the codes their screens route by. */
    private List<JsonObject> related(List<JsonObject> l) {
        l.forEach(v -> v.addProperty("resourceType", CODES.get(s(good(s(v, "uuid")), "kind"))[2]));
        return l;
    }

    private List<JsonObject> byTag(String tag) {
        return goods(g -> tagged(g, "tags", tag));
    }

    /** Guess-you-like: goods of the categories the user looked at, not yet bought; else the newest. */
    private List<JsonObject> guess(JsonObject u) {
        List<String> cats = new ArrayList<>();
        for (JsonObject h : of(history, u)) {
            JsonObject g = good(s(h, "uuid"));
            if (g != null) {
                cats.add(s(g, "category"));
            }
        }
        List<JsonObject> l = goods(g -> (cats.isEmpty() || cats.contains(s(g, "category"))) && (u == null || !owned(s(u, "userid"), s(g, "uuid"))));
        sort(l, "updateTime", "desc");
        return limit(l, 6);
    }

    private static void sort(List<JsonObject> l, String by, String dir) {
        String low = by.toLowerCase(Locale.ROOT);
        String key = low.contains("date") || low.contains("time") ? "dateTime"
                : low.contains("sales") ? "salesCount"
                : low.contains("comment") || low.contains("commend") ? "gcommentCountRate"
                : low.isEmpty() || low.equals("default") ? null : "dateTime";
        if (key == null) {
            return;
        }
        l.sort((a, b) -> key.equals("dateTime") ? s(a, key).compareTo(s(b, key))
                : Double.compare(Double.parseDouble(s(a, key)), Double.parseDouble(s(b, key))));
        if (!"asc".equalsIgnoreCase(dir)) {
            Collections.reverse(l);
        }
    }

    private List<JsonObject> banners(String type) {
        List<JsonObject> l = new ArrayList<>();
        for (JsonObject b : list("banners")) {
            if (s(b, "categoryType").equals(type)) {
                JsonObject v = b.deepCopy();
                v.addProperty("bannerPic", s(b, "bannerIcon"));
                v.addProperty("url", s(b, "bannerUrl"));
                v.addProperty("isShow", "1");
                l.add(v);
            }
        }
        return l;
    }

    /** Home modules, each with its tags and (for the index) each tag's goods. */
    private JsonArray modules(boolean withGoods) {
        JsonArray out = new JsonArray();
        for (JsonObject m : list("modules")) {
            JsonObject v = m.deepCopy();
            JsonArray tags = new JsonArray();
            for (JsonElement t : m.getAsJsonArray("tags")) {
                JsonObject tag = t.getAsJsonObject().deepCopy();
                tag.addProperty("moduleId", s(m, "id"));
                if (withGoods) {
                    tag.add("tagResourceData", arr(byTag(s(tag, "id"))));
                }
                tags.add(tag);
            }
            v.remove("tags");
            v.add("tbMobileModuleTagList", tags);
            out.add(v);
        }
        return out;
    }

    private List<JsonObject> categories(String parent) {
        List<JsonObject> l = new ArrayList<>();
        for (JsonObject c : list("categories")) {
            if (s(c, "parentId").equals(parent)) {
                l.add(c.deepCopy());
            }
        }
        return l;
    }

    private List<JsonObject> courses(Predicate<JsonObject> p) {
        List<JsonObject> l = new ArrayList<>();
        for (JsonObject c : list("courses")) {
            if (p.test(c)) {
                l.add(c);
            }
        }
        return l;
    }

    private Object detail(Req r) {
        JsonObject g = good(r.p("bookId", "arGoodsId", "resourceId", "paperId", "paperBookId"));
        if (g == null) {
            return fail("商品不存在");
        }
        JsonObject v = view(g);
        // the detail's download files the book by its format
        v.addProperty("goodsForm", format(g));
        JsonObject u = user(r);
        String uuid = s(g, "uuid");
        if (u != null) {
            history.removeIf(h -> s(h, "userId").equals(s(u, "userid")) && s(h, "uuid").equals(uuid));
            JsonObject h = view(g);
            h.addProperty("id", nextId());
            h.addProperty("uuid", uuid);
            h.addProperty("userId", s(u, "userid"));
            h.addProperty("loginName", s(u, "loginname"));
            h.addProperty("date", now());
            h.addProperty("dateStr", now());
            h.addProperty("favorite_status", favourite(u, uuid) ? 1 : 0);
            history.add(0, h);
        }
        v.addProperty("favorite_status", u != null && favourite(u, uuid) ? "1" : "0");
        v.addProperty("shopcarNum", String.valueOf(of(cart, u).size()));
        v.addProperty("buyStatus", u != null && owned(s(u, "userid"), uuid) ? "1" : "0");
        v.addProperty("salesStatusShowMsg", "");
        v.addProperty("bookMsgStructure", s(g, "bookInfo"));
        v.addProperty("directoryStructure", s(g, "catalog"));
        v.addProperty("authorDesc", s(g, "authorDesc"));
        v.addProperty("associateResource", "");
        v.addProperty("isMultiFile", false);
        return ok(v);
    }

    private boolean favourite(JsonObject u, String uuid) {
        for (JsonObject f : of(favourites, u)) {
            if (s(f, "merchandiseUuid").equals(uuid)) {
                return true;
            }
        }
        return false;
    }

    private static int credit(JsonObject c) {
        try {
            return Integer.parseInt(s(c, "buyerCredit"));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** All comments of a goods, and the good (credit above 0), middle (0) and bad (below 0) ones apart. */
    private JsonObject comments(String uuid) {
        JsonArray all = new JsonArray(), good = new JsonArray(), mid = new JsonArray(), bad = new JsonArray();
        List<JsonObject> l = list("comments");
        l.addAll(credits);
        for (JsonObject c : l) {
            if (s(c, "goods").equals(uuid)) {
                all.add(c);
                int credit = credit(c);
                (credit > 0 ? good : credit < 0 ? bad : mid).add(c);
            }
        }
        JsonObject data = new JsonObject();
        data.addProperty("commentCount", String.valueOf(all.size()));
        data.add("allComment", all);
        data.add("gComment", good);
        data.add("mComment", mid);
        data.add("bComment", bad);
        data.addProperty("gcommentCountRate", all.size() == 0 ? "0" : String.valueOf(100 * good.size() / all.size()));
        return ok(data);
    }

    // ---- cart, orders, favourites ----

    private void routeShop() {
        routes.put("getTbMobileCartByUserName.do", r -> ok(arr(of(cart, user(r)))));
        routes.put("addTbMobileCart.do", r -> {
            JsonObject u = user(r);
            if (u == null) {
                return fail("用户不存在");
            }
            for (JsonElement e : JsonParser.parseString(r.p("json")).getAsJsonArray()) {
                JsonObject item = e.getAsJsonObject();
                JsonObject g = good(s(item, item.has("id") ? "id" : "uuid"));
                if (g == null) {
                    return fail("商品不存在");
                }
                if (owned(s(u, "userid"), s(g, "uuid"))) {
                    return fail("您已购买该商品");
                }
                cart.removeIf(c -> s(c, "userId").equals(s(u, "userid")) && s(c, "goodsuuid").equals(s(g, "uuid")));
                JsonObject c = view(g);
                c.addProperty("id", nextId());
                c.addProperty("userId", s(u, "userid"));
                c.addProperty("username", s(u, "loginname"));
                c.addProperty("quantity", s(item, "count").isEmpty() ? "1" : s(item, "count"));
                c.addProperty("createdate", now());
                c.addProperty("type", s(item, "resourceType"));
                c.addProperty("goodsorpackage", "0");
                cart.add(c);
            }
            return ok();
        });
        routes.put("delbMobileCartByuuid.do", r -> {
            JsonObject u = user(r);
            List<String> ids = java.util.Arrays.asList(r.p("goodsuuid").split(","));
            cart.removeIf(c -> u != null && s(c, "userId").equals(s(u, "userid")) && (ids.contains(s(c, "goodsuuid")) || ids.contains(s(c, "id"))));
            return ok(arr(of(cart, u)));
        });
        Function<Req, Object> submit = r -> {
            JsonObject u = user(r);
            if (u == null) {
                return fail("用户不存在");
            }
            JsonArray items = new JsonArray();
            double total = 0;
            for (JsonElement e : JsonParser.parseString(r.p("goodsJson", "json")).getAsJsonArray()) {
                JsonObject item = e.getAsJsonObject();
                JsonObject g = good(s(item, item.has("uuid") ? "uuid" : "id"));
                if (g == null) {
                    return fail("商品不存在");
                }
                int count = s(item, "count").isEmpty() ? 1 : Integer.parseInt(s(item, "count"));
                total += count * Double.parseDouble(g.has("discountPrice") ? s(g, "discountPrice") : s(g, "price"));
                items.add(s(g, "uuid"));
            }
            if (items.size() == 0) {
                return fail("未选择商品");
            }
            JsonObject o = order(u, items, total, "0");
            cart.removeIf(c -> s(c, "userId").equals(s(u, "userid")) && items.contains(JsonParser.parseString("\"" + s(c, "goodsuuid") + "\"")));
            return ok(o);
        };
        routes.put("submitOrders", submit);
        routes.put("addOrder.do", submit);
        // Payment is a stand-in: it never completes (only a test marks an order paid).
        // Coins: the stored balance (none is ever credited) decides the message; the order stays unpaid.
        routes.put("pay", r -> {
            JsonObject o = order(r.p("orderNo"));
            if (o == null || user(r) == null) {
                return fail("订单不存在");
            }
            return fail(balance(user(r)) < Double.parseDouble(s(o, "totalMoney")) ? "余额不足，支付未完成" : "支付未完成");
        });
        // Even a known order gets a failure here, so no payment starts and the order stays unpaid,
        // where the platform's route would begin a payment through the payment service.
        routes.put("AlipayTopay", r -> order(r.p("orderNo")) == null ? fail("订单不存在") : fail("支付服务不可用"));
        routes.put("getAddCollectionList.do", r -> {
            JsonObject u = user(r);
            JsonObject g = good(r.p("merchandiseUuid"));
            if (u == null || g == null) {
                return fail("收藏失败");
            }
            if (!favourite(u, s(g, "uuid"))) {
                JsonObject f = view(g);
                f.addProperty("collectionId", nextId());
                f.addProperty("userId", s(u, "userid"));
                f.addProperty("userLogin", s(u, "loginname"));
                f.addProperty("dateline", now());
                favourites.add(0, f);
            }
            return ok();
        });
        routes.put("getRemoveCollectionList.do", r -> {
            JsonObject u = user(r);
            List<String> ids = java.util.Arrays.asList(r.p("ids").split(","));
            boolean removed = favourites.removeIf(f -> u != null && s(f, "userId").equals(s(u, "userid"))
                    && (ids.contains(s(f, "merchandiseUuid")) || ids.contains(s(f, "collectionId"))));
            return removed ? ok() : fail("未收藏该商品");
        });
        routes.put("getMyCollectionList.do", r -> ok(arr(of(favourites, user(r)))));
        // paper books: cart, addresses, orders
        routes.put("getPaperBookCartList.do", r -> ok(paperCartByCp(user(r))));
        routes.put("addPaperBookCart.do", r -> {
            JsonObject u = user(r);
            if (u == null) {
                return fail("用户不存在");
            }
            JsonElement json = JsonParser.parseString(r.p("json"));
            for (JsonElement e : json.isJsonArray() ? json.getAsJsonArray() : singleton(json)) {
                JsonObject item = e.getAsJsonObject();
                JsonObject g = good(s(item, item.has("paperBookId") ? "paperBookId" : "id"));
                if (g == null) {
                    return fail("商品不存在");
                }
                JsonObject c = null;
                for (JsonObject x : of(paperCart, u)) {
                    c = s(x, "paperbookId").equals(s(g, "id")) ? x : c;
                }
                int add = s(item, "count").isEmpty() ? 1 : Integer.parseInt(s(item, "count"));
                if (c == null) {
                    c = view(g);
                    c.addProperty("userId", s(u, "userid"));
                    c.addProperty("quantity", "0");
                    paperCart.add(c);
                }
                c.addProperty("quantity", String.valueOf(Integer.parseInt(s(c, "quantity")) + add));
            }
            return ok(new JsonArray());
        });
        routes.put("updatePaperBookCartNum.do", r -> {
            for (JsonObject c : of(paperCart, user(r))) {
                if (s(c, "paperbookId").equals(r.p("paperBookId")) && r.i("count", 0) > 0) {
                    c.addProperty("quantity", r.p("count"));
                    return ok(new JsonArray());
                }
            }
            return fail("更新失败");
        });
        routes.put("delPaperBookCart.do", r -> {
            JsonObject u = user(r);
            List<String> ids = java.util.Arrays.asList(r.p("paperBookId").split(","));
            paperCart.removeIf(c -> u != null && s(c, "userId").equals(s(u, "userid")) && ids.contains(s(c, "paperbookId")));
            return ok(new JsonArray());
        });
        routes.put("getPaperBookExpressAddressList.do", r -> ok(arr(of(addresses, user(r)))));
        routes.put("addPaperBookExpressAddress.do", r -> {
            JsonObject u = user(r);
            if (u == null || r.p("receiverName").isEmpty() || r.p("receiverPhone").isEmpty()) {
                return fail("请填写完整的收货信息");
            }
            JsonObject a = new JsonObject();
            a.addProperty("id", r.p("opTableId", "id").isEmpty() ? nextId() : r.p("opTableId", "id"));
            addresses.removeIf(x -> s(x, "id").equals(s(a, "id")));
            a.addProperty("userId", s(u, "userid"));
            a.addProperty("loginName", s(u, "loginname"));
            for (String k : new String[]{"receiverName", "receiverPhone", "receiverArea", "receiverAddress", "addressDefault"}) {
                a.addProperty(k, r.p(k));
            }
            a.addProperty("opTime", now());
            addresses.add(a);
            return ok();
        });
        routes.put("addPaperBookOrders.do", r -> {
            JsonObject u = user(r);
            if (u == null) {
                return fail("用户不存在");
            }
            JsonArray items = new JsonArray();
            double total = 0;
            JsonElement books = JsonParser.parseString(r.p("cpPaperBookJson"));
            for (JsonElement e : books.isJsonArray() ? books.getAsJsonArray() : singleton(books)) {
                String text = e.toString();
                double goods = 0;
                int units = 0;
                for (JsonObject c : of(paperCart, u)) {
                    if (text.contains("\"" + s(c, "paperbookId") + "\"")) {
                        items.add(s(c, "merchandiseUuid"));
                        units += Integer.parseInt(s(c, "quantity"));
                        goods += Integer.parseInt(s(c, "quantity")) * Double.parseDouble(s(c, "discountPrice"));
                    }
                }
                total += goods + postage(e, goods, units);
            }
            if (items.size() == 0) {
                return fail("未选择商品");
            }
            JsonObject o = order(u, items, total, "1");
            paperCart.removeIf(c -> s(c, "userId").equals(s(u, "userid")) && items.contains(JsonParser.parseString("\"" + s(c, "merchandiseUuid") + "\"")));
            return ok(o);
        });
        Function<Req, Object> evaluate = r -> {
            JsonObject o = order(r.p("orderId"));
            if (o == null || !o.get("paid").getAsBoolean()) {
                return fail("订单未支付，不能评价");
            }
            JsonObject c = new JsonObject();
            c.addProperty("orderId", r.p("orderId"));
            JsonObject g = good(r.p("goodsUuid", "paperBookId"));
            c.addProperty("goods", g == null ? "" : s(g, "uuid"));
            c.addProperty("buyer", r.p("loginName"));
            c.addProperty("buyerCredit", r.p("buyerCredit"));
            c.addProperty("buyerEvaluate", r.p("buyerEvaluate"));
            c.addProperty("buyerEvaltime", now());
            credits.add(c);
            return ok();
        };
        routes.put("saveImallCredit", evaluate);
        routes.put("savePaperBookImallCredit.do", evaluate);
        // order lists (e-goods: kind 0, paper books: kind 1), newest first; status 1 unpaid, 2 paid
        routes.put("getOrderList.do", r -> ok(arr(orderList(user(r), "0"))));
        routes.put("getPaperBookOrderList.do", r -> ok(arr(orderList(user(r), "1"))));
    }

    private List<JsonObject> orderList(JsonObject u, String kind) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject o : of(orders, u)) {
            if (!s(o, "kind").equals(kind)) {
                continue;
            }
            JsonObject v = o.deepCopy();
            v.remove("items");
            boolean paid = o.get("paid").getAsBoolean(), rated = false;
            for (JsonObject c : credits) {
                rated |= s(c, "orderId").equals(s(o, "orderNo"));
            }
            v.addProperty("sourceOrderId", s(o, "orderNo"));
            v.addProperty("createTime", s(o, "dateline"));
            v.addProperty("status", paid ? "2" : "1");
            v.addProperty("payStatus", paid ? "2" : "1");
            v.addProperty("orderListPrice", s(o, "totalMoney"));
            v.addProperty("goodsCount", String.valueOf(o.getAsJsonArray("items").size()));
            v.addProperty("paperbookTotalNum", String.valueOf(o.getAsJsonArray("items").size()));
            v.addProperty("isEvaluate", rated ? "1" : "0");
            v.addProperty("evaluate_status", String.valueOf(rated));
            v.addProperty("evaluationStatus", rated ? "2" : "1");
            JsonArray items = new JsonArray();
            for (JsonElement e : o.getAsJsonArray("items")) {
                JsonObject g = good(e.getAsString());
                if (g != null) {
                    JsonObject item = view(g);
                    item.addProperty("orderId", s(o, "orderNo"));
                    item.addProperty("goodsQuantity", "1");
                    item.addProperty("paperbookNum", "1");
                    item.addProperty("paperbookMoney", s(item, "discountPrice"));
                    item.addProperty("payStatus", paid ? "2" : "1");
                    item.addProperty("evaluationStatus", rated ? "2" : "1");
                    // the rating the buyer gave the item; 2 (no star chosen) until then
                    item.addProperty("buyerCredit", "2");
                    for (JsonObject c : credits) {
                        if (s(c, "orderId").equals(s(o, "orderNo")) && s(c, "goods").equals(s(g, "uuid"))) {
                            item.addProperty("buyerCredit", s(c, "buyerCredit"));
                        }
                    }
                    items.add(item);
                }
            }
            v.add("goodsList", items);
            v.add("paperbookChildren", items);
            out.add(0, v);
        }
        return out;
    }

    /** Postage of one shop's part, paid online (paymentMethod 2) below the courier's free-postage amount. */
    private double postage(JsonElement part, double goods, int units) {
        JsonObject p = part.isJsonObject() ? part.getAsJsonObject() : new JsonObject();
        for (JsonObject x : list("expressTypes")) {
            if (units > 0 && "2".equals(s(p, "paymentMethod")) && s(x, "expressTypeId").equals(s(p, "cpExpressType"))
                    && goods < Double.parseDouble(s(x, "freePostageMoney"))) {
                return Double.parseDouble(s(x, "firstPostageMoney")) + (units - 1) * Double.parseDouble(s(x, "increasePostageMoney"));
            }
        }
        return 0;
    }

    private static JsonArray singleton(JsonElement e) {
        JsonArray a = new JsonArray();
        a.add(e);
        return a;
    }

    private JsonArray paperCartByCp(JsonObject u) {
        Map<String, JsonObject> byCp = new LinkedHashMap<>();
        for (JsonObject c : of(paperCart, u)) {
            JsonObject group = byCp.computeIfAbsent(s(c, "cpLoginName"), cp -> {
                JsonObject provider = new JsonObject();
                provider.addProperty("cpLoginName", cp);
                provider.addProperty("cpShowName", s(c, "cpShowName"));
                provider.addProperty("cpFreePostageMoney", "99");
                provider.add("expresses", cat.get("expressTypes"));
                JsonObject gr = new JsonObject();
                gr.add("provider", provider);
                gr.add("books", new JsonArray());
                return gr;
            });
            group.getAsJsonArray("books").add(c);
        }
        JsonArray a = new JsonArray();
        byCp.values().forEach(a::add);
        return a;
    }

    private JsonObject order(JsonObject u, JsonArray items, double total, String kind) {
        JsonObject o = new JsonObject();
        o.addProperty("orderNo", "NO" + System.currentTimeMillis() + nextId());
        o.addProperty("orderId", s(o, "orderNo"));
        o.addProperty("userId", s(u, "userid"));
        o.addProperty("loginName", s(u, "loginname"));
        o.add("items", items);
        o.addProperty("kind", kind);
        o.addProperty("dateline", now());
        o.addProperty("paid", total == 0); // a free order is settled when made: the app calls no pay route for it
        o.addProperty("isfree", total == 0 ? "1" : "0");
        o.addProperty("totalMoney", String.format(Locale.ROOT, "%.2f", total));
        o.addProperty("orderMoney", s(o, "totalMoney"));
        o.addProperty("accountMoney", "0");
        o.addProperty("iosMoney", "0");
        o.addProperty("overtime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date(System.currentTimeMillis() + 86400000L)));
        orders.add(o);
        message(u, "订单已生成", "订单 " + s(o, "orderNo") + " 待支付，金额 " + s(o, "totalMoney"));
        JsonObject copy = o.deepCopy();
        copy.remove("paid");
        return copy;
    }

    private JsonObject order(String orderNo) {
        for (JsonObject o : orders) {
            if (s(o, "orderNo").equals(orderNo)) {
                return o;
            }
        }
        return null;
    }

    synchronized boolean markPaid(String orderNo) {
        JsonObject o = order(orderNo);
        if (o == null) {
            return false;
        }
        o.addProperty("paid", true);
        return true;
    }

    synchronized boolean isPaid(String orderNo) {
        JsonObject o = order(orderNo);
        return o != null && o.get("paid").getAsBoolean();
    }

    // ---- my: history, messages, shares, notes, points ----

    private void routeMine() {
        routes.put("getUserMerchandiseLog.do", r -> ok(arr(of(history, user(r)))));
        routes.put("deleteUserMerchandiseLog.do", r -> {
            JsonObject u = user(r);
            history.removeIf(h -> u != null && s(h, "userId").equals(s(u, "userid")));
            return ok();
        });
        routes.put("deleteMerchandiseLog.do", r -> history.removeIf(h -> s(h, "id").equals(r.p("merchandiseLogId")))
                ? ok() : fail("记录不存在"));
        routes.put("getMessageInfo.do", r -> ok(arr(of(messages, user(r)))));
        routes.put("getReadMessage.do", r -> {
            for (JsonObject m : of(messages, user(r))) {
                if (s(m, "pid").equals(r.p("id"))) {
                    m.addProperty("isnew", false);
                    return ok();
                }
            }
            return fail("消息不存在");
        });
        routes.put("deleteSingleMessage.do", r -> {
            JsonObject u = user(r);
            List<String> ids = java.util.Arrays.asList(r.p("ids").split(","));
            return messages.removeIf(m -> u != null && s(m, "userId").equals(s(u, "userid")) && ids.contains(s(m, "pid")))
                    ? ok() : fail("消息不存在");
        });
        routes.put("saveShareRecord.do", r -> {
            JsonObject u = user(r);
            JsonObject g = good(r.p("goodsUuid", "merchandiseUuid", "resourceUuid", "uuid"));
            if (u == null || g == null) {
                return fail("分享记录保存失败");
            }
            JsonObject sh = view(g);
            sh.addProperty("id", nextId());
            sh.addProperty("userId", s(u, "userid"));
            sh.addProperty("loginname", s(u, "loginname"));
            sh.addProperty("platformType", r.p("platformType"));
            sh.addProperty("originType", r.i("originType", 0));
            sh.addProperty("date", now());
            sh.addProperty("recordTime", now());
            sh.addProperty("dateStr", now());
            sh.addProperty("buyStatus", owned(s(u, "userid"), s(g, "uuid")) ? "1" : "0");
            shares.add(0, sh);
            return ok();
        });
        routes.put("getShareRecord.do", r -> ok(arr(of(shares, user(r)))));
        routes.put("getRecordedBookByUserName.do", r -> ok(arr(recordBooks(user(r)))));
        routes.put("userSignIn.do", r -> {
            JsonObject u = user(r);
            if (u == null) {
                return fail("用户不存在");
            }
            if (now().substring(0, 10).equals(s(u, "signedIn"))) {
                return fail("今天已签到");
            }
            u.addProperty("signedIn", now().substring(0, 10));
            points(u, "signIn", "签到");
            return ok();
        });
        routes.put("addIntergration.do", r -> {
            JsonObject u = user(r);
            if (u == null) {
                return fail("用户不存在");
            }
            points(u, r.p("intergrationCode"), r.p("goodsName"));
            return ok();
        });
        routes.put("myIntergration.do", r -> {
            JsonObject u = user(r);
            JsonObject o = ok();
            List<String> days = new ArrayList<>();
            for (JsonObject x : pointsOf(u)) {
                if ("signIn".equals(s(x, "code")) && !days.contains(s(x, "date").substring(0, 10))) {
                    days.add(s(x, "date").substring(0, 10));
                }
            }
            int month = 0, row = 0;
            SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
            for (String d : days) {
                month += d.startsWith(now().substring(0, 7)) ? 1 : 0;
            }
            while (days.contains(day.format(new Date(System.currentTimeMillis() - row * 86400000L)))) {
                row++;
            }
            o.addProperty("intergrationNum", u == null || s(u, "points").isEmpty() ? 0 : Integer.parseInt(s(u, "points")));
            o.addProperty("signConut", month);
            o.addProperty("signContinuousConut", row);
            return o;
        });
        routes.put("myIntergrationItem.do", r -> {
            List<JsonObject> l = new ArrayList<>();
            for (JsonObject x : pointsOf(user(r))) {
                JsonObject d = new JsonObject();
                d.addProperty("year", s(x, "date").substring(0, 4));
                d.addProperty("date", s(x, "date").substring(5, 10));
                d.addProperty("intergrationDesc", s(x, "name"));
                d.addProperty("intergrationNum", "+" + s(x, "score"));
                l.add(0, d);
            }
            int size = 15, no = Math.max(1, r.i("pageNum", 1));
            return ok(arr(l.subList(Math.min(l.size(), (no - 1) * size), Math.min(l.size(), no * size))));
        });
        routes.put("save.do", r -> {
            if (r.p("feedbackContent", "content").isEmpty()) {
                return fail("反馈内容为空");
            }
            saveUpload("feedback", user(r), r);
            return ok();
        });
    }

    private void points(JsonObject u, String code, String what) {
        int p = (s(u, "points").isEmpty() ? 0 : Integer.parseInt(s(u, "points"))) + 1;
        u.addProperty("points", String.valueOf(p));
        JsonObject x = new JsonObject();
        x.addProperty("kind", "points");
        x.addProperty("userId", s(u, "userid"));
        x.addProperty("code", code);
        x.addProperty("name", what);
        x.addProperty("score", "1");
        x.addProperty("date", now());
        uploads.add(x);
    }

    synchronized List<JsonObject> uploadsOf(String kind) {
        List<JsonObject> l = new ArrayList<>();
        for (JsonObject x : uploads) {
            if (kind.equals(s(x, "kind"))) {
                l.add(x);
            }
        }
        return l;
    }

    private List<JsonObject> pointsOf(JsonObject u) {
        List<JsonObject> l = new ArrayList<>();
        for (JsonObject x : uploads) {
            if (u != null && "points".equals(s(x, "kind")) && s(x, "userId").equals(s(u, "userid"))) {
                l.add(x);
            }
        }
        return l;
    }

    /** Books the user has uploaded reading records for (the notes list). */
    private List<JsonObject> recordBooks(JsonObject u) {
        List<JsonObject> l = new ArrayList<>();
        List<String> seen = new ArrayList<>();
        for (JsonObject rec : of(records, u)) {
            String book = s(rec, "bookid").replaceFirst("^android", "");
            JsonObject g = good(book);
            if (!seen.contains(book)) {
                seen.add(book);
                JsonObject v = g == null ? new JsonObject() : view(g);
                v.addProperty("merchandiseUuid", g == null ? book : s(g, "uuid"));
                v.addProperty("bookId", book);
                l.add(v);
            }
        }
        return l;
    }

    // ---- uploads: records, homework, quiz scores, statistics, rank/voting ----

    // ---- study module (catalogue "study"; lists need the token the XML login handed out) ----

    private void routeStudy() {
        JsonObject study = cat.getAsJsonObject("study");
        routes.put("mobile/courses", r -> studyUser(r) == null ? null : list(study.getAsJsonArray("courses"), c -> {
            StringBuilder b = new StringBuilder();
            for (JsonElement ch : c.getAsJsonArray("chapters")) {
                b.append(tag("chepter", ch.getAsJsonObject()));
                for (JsonElement se : ch.getAsJsonObject().getAsJsonArray("sections")) {
                    JsonObject x = se.getAsJsonObject();
                    b.append("<section><id>").append(xml(s(x, "id"))).append("</id><name>").append(xml(s(x, "name")))
                            .append("</name><video>http://exam.example").append(xml(s(x, "video"))).append("</video><time>")
                            .append(xml(s(x, "time"))).append("</time></section>");
                }
                b.append("</chepter>");
            }
            return b.toString();
        }));
        routes.put("mobile/exercises", r -> studyUser(r) == null ? null : list(study.getAsJsonArray("courses"), c -> {
            StringBuilder b = new StringBuilder();
            for (JsonElement ch : c.getAsJsonArray("chapters")) {
                b.append(tag("chapter", ch.getAsJsonObject()));
                for (JsonElement pe : study.getAsJsonArray("papers")) {
                    JsonObject x = pe.getAsJsonObject();
                    b.append(x.has("exercise") && s(x, "chapter").equals(s(ch.getAsJsonObject(), "id")) ? paperItem(x) : "");
                }
                b.append("</chapter>");
            }
            return b.toString();
        }));
        routes.put("mobile/papers", r -> studyUser(r) == null ? null : list(study.getAsJsonArray("courses"), c -> {
            StringBuilder b = new StringBuilder();
            for (JsonElement pe : study.getAsJsonArray("papers")) {
                JsonObject x = pe.getAsJsonObject();
                b.append(!x.has("exercise") && s(x, "book").equals(s(c, "id")) ? paperItem(x) : "");
            }
            return b.toString();
        }));
        routes.put("mobile/infos", r -> {
            if (tokenUser(r) == null) {
                return null;
            }
            Map<String, StringBuilder> groups = new LinkedHashMap<>();
            for (JsonElement e : study.getAsJsonArray("infos")) {
                JsonObject x = e.getAsJsonObject();
                groups.computeIfAbsent("<infoGroup id=\"" + xml(s(x, "group")) + "\" name=\"" + xml(s(x, "groupName")) + "\">",
                        k -> new StringBuilder()).append("<info><id>").append(xml(s(x, "id")))
                        .append("</id><url>http://exam.example/mobile/info/").append(xml(s(x, "id"))).append("</url><title>")
                        .append(xml(s(x, "title"))).append("</title></info>");
            }
            StringBuilder b = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><informations>");
            groups.forEach((k, v) -> b.append(k).append(v).append("</infoGroup>"));
            return b.append("</informations>").toString();
        });
        routes.put("mobile/info", r -> {
            for (JsonElement e : study.getAsJsonArray("infos")) {
                if (tokenUser(r) != null && s(e.getAsJsonObject(), "id").equals(r.p("pathId"))) {
                    return "<html><head><meta charset=\"utf-8\"></head><body><h3>" + xml(s(e.getAsJsonObject(), "title"))
                            + "</h3>" + s(e.getAsJsonObject(), "html") + "</body></html>";
                }
            }
            return null;
        });
        routes.put("mobile/update", r -> {
            JsonObject u = study.getAsJsonObject("update");
            return tokenUser(r) == null ? null : "<?xml version=\"1.0\" encoding=\"UTF-8\"?><update><version_code>"
                    + s(u, "versionCode") + "</version_code><version_info>" + xml(s(u, "info")) + "</version_info><apk_url>"
                    + xml(s(u, "apk")) + "</apk_url></update>";
        });
        routes.put("mobile/paper", r -> {
            for (JsonElement e : study.getAsJsonArray("papers")) {
                if (s(e.getAsJsonObject(), "id").equals(r.p("paperId"))) {
                    return paperZip(e.getAsJsonObject());
                }
            }
            return null;
        });
    }

    /** The account named by the path whose study login handed out the request's token. */
    private JsonObject studyUser(Req r) {
        JsonObject u = tokenUser(r);
        return u != null && s(u, "userid").equals(r.p("pathId")) ? u : null;
    }

    private JsonObject tokenUser(Req r) {
        for (JsonObject u : users) {
            if (!r.p("authToken").isEmpty() && s(u, "studyToken").equals(r.p("authToken"))) {
                return u;
            }
        }
        return null;
    }

    private static String xml(String v) {
        return v.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static String tag(String name, JsonObject o) {
        return "<" + name + " id=\"" + xml(s(o, "id")) + "\" name=\"" + xml(s(o, "name")) + "\">";
    }

    private static String list(JsonArray books, Function<JsonObject, String> inner) {
        StringBuilder b = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><books>");
        for (JsonElement e : books) {
            b.append(tag("book", e.getAsJsonObject())).append(inner.apply(e.getAsJsonObject())).append("</book>");
        }
        return b.append("</books>").toString();
    }

    private static String paperItem(JsonObject p) {
        return "<paper><id>" + s(p, "id") + "</id><code>" + xml(s(p, "code")) + "</code><name>" + xml(s(p, "name")) + "</name></paper>";
    }

    /** The paper package: paper.XML built from the stored paper, its questions grouped by type. */
    private static byte[] paperZip(JsonObject p) {
        int total = 0;
        Map<String, StringBuilder> types = new LinkedHashMap<>();
        for (JsonElement e : p.getAsJsonArray("questions")) {
            JsonObject q = e.getAsJsonObject();
            total += Integer.parseInt(s(q, "score"));
            StringBuilder b = types.computeIfAbsent(s(q, "type"), k -> new StringBuilder());
            b.append("<question><tqId>").append(xml(s(q, "id"))).append("</tqId><parentid>0</parentid><has_sub>0</has_sub><qtype>")
                    .append(xml(s(q, "qtype"))).append("</qtype><score>").append(xml(s(q, "score"))).append("</score><categoryId>")
                    .append(xml(s(q, "category"))).append("</categoryId><categoryName>").append(xml(s(q, "categoryName")))
                    .append("</categoryName><questionContent>").append(xml(s(q, "content"))).append("</questionContent>");
            q.getAsJsonObject("options").entrySet().forEach(o -> b.append("<option optionIndex=\"").append(xml(o.getKey()))
                    .append("\">").append(xml(o.getValue().getAsString())).append("</option>"));
            b.append("<answer>").append(xml(s(q, "answer"))).append("</answer><analysis>").append(xml(s(q, "analysis")))
                    .append("</analysis></question>");
        }
        StringBuilder x = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><paper><papersource><papertitle>")
                .append(xml(s(p, "name"))).append("</papertitle><papertime>").append(xml(s(p, "time"))).append("</papertime><paperscore>")
                .append(total).append("</paperscore><papersuthor>").append(xml(s(p, "author"))).append("</papersuthor></papersource>");
        types.forEach((k, v) -> x.append("<type type_name=\"").append(xml(k)).append("\">").append(v).append("</type>"));
        x.append("</paper>");
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(out)) {
            zip.putNextEntry(new ZipEntry("paper.XML"));
            zip.write(x.toString().getBytes(StandardCharsets.UTF_8));
            zip.closeEntry();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }

    private void routeRecords() {
        routes.put("cloudstore/store", r -> {
            String type = r.p("type");
            List<JsonObject> mine = new ArrayList<>();
            for (JsonObject rec : records) {
                if (s(rec, "userId").equals(r.p("userid")) && s(rec, "bookid").equals(r.p("bookid"))) {
                    mine.add(rec);
                }
            }
            if ("update".equals(type)) {
                JsonArray a = new JsonArray();
                for (JsonObject rec : mine) {
                    JsonObject x = new JsonObject();
                    x.addProperty("id", s(rec, "id"));
                    x.addProperty("version", s(rec, "version"));
                    a.add(x);
                }
                return a.size() == 0 ? "" : a;
            }
            if ("download".equals(type)) {
                JsonArray a = new JsonArray();
                String wanted = r.p("idlist");
                for (JsonObject rec : mine) {
                    if (wanted.contains("\"" + s(rec, "id") + "\"")) {
                        JsonObject x = new JsonObject();
                        x.addProperty("id", s(rec, "id"));
                        x.addProperty("url", "http://" + "storage.example/" + s(rec, "file"));
                        a.add(x);
                    }
                }
                return a;
            }
            if ("delete".equals(type)) {
                String del = r.p("dellist");
                records.removeIf(rec -> mine.contains(rec) && del.contains(s(rec, "id")));
                return "success";
            }
            return fail("不支持的操作");
        });
        routes.put("cloudstore/share", r -> {
            if ("share".equals(r.p("type"))) {
                byte[] zip = r.files.isEmpty() ? null : r.files.values().iterator().next();
                if (zip == null) {
                    return "NO";
                }
                JsonObject rec = new JsonObject();
                rec.addProperty("id", r.p("id"));
                rec.addProperty("userId", r.p("userid"));
                rec.addProperty("bookid", r.p("bookid"));
                rec.addProperty("pagenum", r.p("pagenum"));
                rec.addProperty("version", r.p("version"));
                rec.addProperty("shared", true);
                rec.addProperty("file", store("share/" + r.p("userid") + "/" + r.p("id") + ".zip", zip));
                records.removeIf(x -> s(x, "id").equals(r.p("id")) && x.has("shared"));
                records.add(rec);
                return "YES";
            }
            JsonArray a = new JsonArray();
            for (JsonObject rec : records) {
                // pagenum -1: the shares of the whole book
                if (rec.has("shared") && s(rec, "bookid").equals(r.p("bookid"))
                        && (r.p("pagenum").equals("-1") || s(rec, "pagenum").equals(r.p("pagenum")))
                        && !s(rec, "userId").equals(r.p("userid"))) {
                    // the content is the record zip the sharer uploaded on the socket under the same id
                    String content = s(rec, "file");
                    for (JsonObject up : records) {
                        if (!up.has("shared") && s(up, "id").equals(s(rec, "id"))) {
                            content = s(up, "file");
                        }
                    }
                    JsonObject x = new JsonObject();
                    x.addProperty("id", s(rec, "id"));
                    x.addProperty("version", Long.parseLong("0" + s(rec, "version").replaceAll("\\D", "")));
                    x.addProperty("url", "http://storage.example/" + content);
                    x.addProperty("iconurl", "http://storage.example/" + s(rec, "file"));
                    a.add(x);
                }
            }
            return a;
        });
        routes.put("getAddAnswerSet.do", r -> {
            if (user(r) == null || r.p("resultSet").isEmpty()) {
                return fail("作业提交失败");
            }
            saveUpload("homework", user(r), r);
            return ok();
        });
        routes.put("cloudstore/ITTestScore", r -> {
            saveUpload("quizScore", user(r), r);
            return "YES";
        });
        routes.put("userbehavior/ITUserBehavior", r -> {
            saveUpload("statistics", user(r), r);
            return "YES";
        });
        // rank (puzzle scores) and voting (Type "stats") of view/userbehavior/HttpManager
        routes.put("mall/cs/interactive.if", r -> {
            boolean rank = "rank".equals(r.p("Type"));
            String board = rank ? r.p("RankingID") : r.p("VotingID");
            saveUpload(rank ? "rank" : "vote", null, r);
            Map<String, Double> scores = new LinkedHashMap<>();
            for (JsonObject x : uploads) {
                if (s(x, "kind").equals(rank ? "rank" : "vote") && s(x, rank ? "RankingID" : "VotingID").equals(board)) {
                    String key = rank ? s(x, "NickName") : s(x, "Voting");
                    double v = rank ? Double.parseDouble("0" + s(x, "Data").replaceAll("[^0-9.]", "")) : 1;
                    scores.merge(key, v, rank ? (ascending(r) ? Math::min : Math::max) : Double::sum);
                }
            }
            List<Map.Entry<String, Double>> sorted = new ArrayList<>(scores.entrySet());
            sorted.sort(Map.Entry.comparingByValue());
            if (!rank || !ascending(r)) {
                Collections.reverse(sorted);
            }
            StringBuilder result = new StringBuilder();
            int n = 0, mine = sorted.size();
            for (Map.Entry<String, Double> e : sorted) {
                if (e.getKey().equals(r.p("NickName"))) {
                    mine = n;
                }
                if (n++ < r.i("RankNum", 10)) {
                    result.append(e.getKey()).append(',').append(e.getValue()).append(';');
                }
            }
            JsonObject o = new JsonObject();
            o.addProperty("Result", result.toString());
            o.addProperty("Ratio", sorted.isEmpty() ? "0%" : (100 * (sorted.size() - mine) / sorted.size()) + "%");
            o.addProperty("Data", r.p("Data", "Voting"));
            o.addProperty("backstatus", "1");
            o.addProperty("errormsg", "Success");
            o.addProperty("ID", String.valueOf(uploads.size()));
            o.addProperty("UserID", r.p("UserID"));
            o.addProperty("Type", r.p("Type"));
            return o;
        });
    }

    private static boolean ascending(Req r) {
        return !r.p("RankOrder").toLowerCase(Locale.ROOT).startsWith("desc");
    }

    private void saveUpload(String kind, JsonObject u, Req r) {
        JsonObject x = new JsonObject();
        x.addProperty("kind", kind);
        x.addProperty("userId", u == null ? r.p("userId", "userid") : s(u, "userid"));
        x.addProperty("date", now());
        r.params.forEach(x::addProperty);
        r.files.forEach((name, bytes) -> x.addProperty(name, store(kind + "/" + nextId() + "-" + r.fileNames.get(name), bytes)));
        uploads.add(x);
    }

    /** Writes an uploaded file under dataDir and returns the path it is served at. */
    private String store(String relative, byte[] bytes) {
        File f = new File(dataDir, relative.replace("..", "_"));
        f.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(bytes);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return "uploads/" + relative.replace("..", "_");
    }

    /** Uploaded records arrive on the storage host's socket: header, resume offset, bytes, confirmation. */
    void receiveUpload(DataInputStream in, OutputStream out) throws IOException {
        Map<String, String> h = PlatformServer.kv(in.readUTF());
        long total = Long.parseLong(h.get("content-Length"));
        String user = h.getOrDefault("userid", "");
        String relative = "records/" + user + "/" + h.getOrDefault("bookid", "") + "/" + new File(h.getOrDefault("filename", "record.zip")).getName();
        File f = new File(dataDir, relative);
        f.getParentFile().mkdirs();
        long have = f.length();
        if (have >= total) {
            out.write("status=yes\n\n\n".getBytes(StandardCharsets.UTF_8));
            out.flush();
            return;
        }
        out.write(("status=no\nposition=" + have + "\n\n").getBytes(StandardCharsets.UTF_8));
        out.flush();
        try (RandomAccessFile raf = new RandomAccessFile(f, "rw")) {
            raf.seek(have);
            byte[] buf = new byte[8192];
            long left = total - have;
            for (int n; left > 0 && (n = in.read(buf, 0, (int) Math.min(buf.length, left))) > 0; left -= n) {
                raf.write(buf, 0, n);
            }
        }
        if (f.length() < total) {
            return;
        }
        synchronized (this) {
            String id = h.getOrDefault("sourceid", f.getName());
            records.removeIf(x -> s(x, "id").equals(id) && !x.has("shared"));
            JsonObject rec = new JsonObject();
            rec.addProperty("id", id);
            rec.addProperty("userId", user);
            rec.addProperty("bookid", h.getOrDefault("bookid", ""));
            rec.addProperty("version", h.getOrDefault("timestamp", ""));
            rec.addProperty("file", "uploads/" + relative);
            records.add(rec);
        }
        out.write("status=success\n\n\n".getBytes(StandardCharsets.UTF_8));
        out.flush();
    }
}
