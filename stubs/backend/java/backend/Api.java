// Stand-in for the app's servers (not part of the app): the REST back end behind OKHttp's base URL
// and the WeChat login service. Accounts, sessions and per-user data live in memory.
package backend;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

final class Api {

    /** One account: the User fields the app reads, its password and its synced data. */
    private static final class Account {
        final JSONObject user = new JSONObject(true);
        String pwd;
        String code;
        final Map<Long, JSONObject> favs = new LinkedHashMap<>();
        final Map<Long, JSONObject> studies = new LinkedHashMap<>();
        List<String> searchKeys;
    }

    /** Paths that need a session (sessid; sessId for /changeSchema). */
    private static final List<String> SIGNED_IN = Arrays.asList("/logout", "/updatePwd", "/changeSchema",
            "/collectionLoc", "/studyHistory", "/searchHistory/save", "/synchroAllData", "/uploadUserPic", "/feedback/submit");

    private final byte[] data;
    private final byte[] zip;
    private final String md5;
    /** Every localism of the package by id. */
    final Map<Long, JSONObject> localisms = new LinkedHashMap<>();
    private final Map<String, Account> accounts = new HashMap<>();
    private final Map<String, String> sessions = new HashMap<>();
    private final Map<String, Req.Part> uploads = new HashMap<>();
    private final Set<String> removedRecordings = new HashSet<>();
    private final SecureRandom random = new SecureRandom();

    Api(byte[] packageText) throws IOException {
        data = packageText;
        md5 = Backend.md5(data);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream z = new ZipOutputStream(bytes)) {
            z.putNextEntry(new ZipEntry("data.txt"));
            z.write(data);
            z.closeEntry();
        }
        zip = bytes.toByteArray();
        for (Object c : JSON.parseArray(new String(data, StandardCharsets.UTF_8))) {
            JSONObject cat = (JSONObject) c;
            add(cat.getJSONArray("content"));
            for (Object s : cat.getJSONArray("subC")) {
                add(((JSONObject) s).getJSONArray("content"));
            }
        }
    }

    private void add(JSONArray content) {
        for (Object l : content) {
            localisms.put(((JSONObject) l).getLong("id"), (JSONObject) l);
        }
    }

    private static JSONObject reply(int ret, String msg) {
        JSONObject o = new JSONObject(true);
        o.put("ret", ret);
        o.put("msg", msg);
        return o;
    }

    void wxLogin(HttpExchange ex) throws IOException {
        Req r = new Req(ex);
        String code = r.get("code");
        synchronized (this) {
            if (code == null || code.isEmpty()) {
                r.json(reply(1, "缺少微信授权码"));
                return;
            }
            String uname = "wx_" + Backend.md5(code.getBytes(StandardCharsets.UTF_8)).substring(0, 10);
            if (!accounts.containsKey(uname)) {
                newAccount(uname, "", 1).user.put("nickname", "微信用户" + uname.substring(3, 7));
            }
            r.json(login(accounts.get(uname)));
        }
    }

    void rest(HttpExchange ex) throws IOException {
        Req r = new Req(ex);
        synchronized (this) {
            route(r);
        }
    }

    private void route(Req r) throws IOException {
        if (r.path.startsWith("/upload/")) {
            Req.Part p = uploads.get(r.path.substring(8));
            if (p == null) {
                r.send(404, Req.JSON, JSON.toJSONBytes(reply(1, "文件不存在")));
            } else {
                r.send(200, p.type == null ? "application/octet-stream" : p.type, p.data);
            }
            return;
        }
        switch (r.path) {
            case "/datainfo":
                r.json(reply(0, "ok").fluentPut("md5", md5).fluentPut("url", r.base() + "/package/data.zip"));
                return;
            case "/package/data.zip":
                r.send(200, "application/zip", zip);
                return;
            case "/huyi":
                r.json(huyi());
                return;
            case "/register":
                register(r);
                return;
            case "/login": {
                Account a = accounts.get(r.get("uname"));
                r.json(a == null || a.pwd.isEmpty() || !a.pwd.equals(r.get("pwd"))
                        ? reply(1, "用户名或密码错误") : login(a));
                return;
            }
            case "/getForPwdCode":
                forPwdCode(r);
                return;
            case "/resetPwd": {
                Account a = accounts.get(r.get("uname"));
                if (a == null || a.code == null || !a.code.equals(r.get("code"))) {
                    r.json(reply(1, "验证码错误"));
                    return;
                }
                a.code = null;
                a.pwd = r.get("pwd");
                r.json(reply(0, "密码已重置,请重新登录").fluentPut("pwd", a.pwd));
                return;
            }
            case "/downloadFyFile": {
                String path = r.get("recordPath");
                String text = path == null || !path.startsWith("record/") ? null : localismOf(path.substring(7));
                if (text == null) {
                    r.json(reply(1, "录音文件不存在"));
                } else {
                    r.send(200, "audio/mpeg", Speech.mp3(text.length()));
                }
                return;
            }
            case "/synchroAllData":
                if (r.get("sessid") == null) {
                    // The first start's GET, sent before anyone signs in: no user, so nothing to sync yet.
                    r.json(reply(0, "ok").fluentPut("datas", new JSONObject(true).fluentPut("stuHistory", new JSONArray())
                            .fluentPut("collection", new JSONArray()).fluentPut("searchHistory", new JSONArray())));
                    return;
                }
                break;
        }
        if (!SIGNED_IN.contains(r.path)) {
            r.send(404, Req.JSON, JSON.toJSONBytes(reply(1, "not found")));
            return;
        }
        String key = r.path.equals("/changeSchema") ? "sessId" : "sessid";
        String uname = sessions.get(r.get(key));
        Account a = uname == null ? null : accounts.get(uname);
        if (a == null) {
            r.json(reply(1001, "登录已失效,请重新登录"));
            return;
        }
        signedIn(r, a);
    }

    private void signedIn(Req r, Account a) throws IOException {
        String uname = a.user.getString("uname");
        switch (r.path) {
            case "/logout":
                sessions.remove(a.user.getString("sessid"));
                a.user.put("sessid", "");
                a.user.put("state", 0);
                r.json(reply(0, "已退出登录"));
                return;
            case "/updatePwd":
                if (a.pwd.isEmpty() || !a.pwd.equals(r.get("oldPwd"))) {
                    r.json(reply(1, "原密码错误"));
                    return;
                }
                a.pwd = r.get("newPwd");
                r.json(reply(0, "密码修改成功"));
                return;
            case "/changeSchema": {
                int schema = toInt(r.get("schema"));
                if (schema < 1 || schema > 3) {
                    r.json(reply(1, "不支持该方言"));
                    return;
                }
                a.user.put("schema", schema);
                r.json(reply(0, "方言切换成功"));
                return;
            }
            case "/collectionLoc": {
                long lid = toInt(r.get("lid"));
                if (!localisms.containsKey(lid)) {
                    r.json(reply(1, "词条不存在"));
                    return;
                }
                boolean fav = Boolean.parseBoolean(r.get("isFav"));
                JSONObject c = new JSONObject(true);
                c.put("id", String.valueOf(lid));
                c.put("isFav", fav);
                c.put("lid", lid);
                c.put("uname", uname);
                c.put("schema", toInt(r.get("schema")));
                c.put("create_time", System.currentTimeMillis());
                a.favs.put(lid, c);
                r.json(reply(0, fav ? "收藏成功" : "已取消收藏"));
                return;
            }
            case "/studyHistory": {
                long lid = toInt(r.get("lid"));
                if (!localisms.containsKey(lid)) {
                    r.json(reply(1, "词条不存在"));
                    return;
                }
                JSONObject h = a.studies.get(lid);
                int isAdd = h == null ? 1 : 0;
                if (h == null) {
                    h = new JSONObject(true);
                    h.put("id", uname + "_" + lid);
                    h.put("lid", lid);
                    h.put("uname", uname);
                    h.put("rec_path", "");
                    a.studies.put(lid, h);
                }
                h.put("stu_time", System.currentTimeMillis());
                h.put("schema", toInt(r.get("schema")));
                h.put("sub_cate", toInt(r.get("sub_cate")));
                r.json(reply(0, "学习记录已保存").fluentPut("isAdd", isAdd).fluentPut("datas", h));
                return;
            }
            case "/searchHistory/save":
                try {
                    a.searchKeys = JSON.parseArray(r.get("key"), String.class);
                } catch (RuntimeException e) {
                    r.json(reply(1, "搜索记录格式错误"));
                    return;
                }
                r.json(reply(0, "保存成功"));
                return;
            case "/synchroAllData": {
                JSONObject datas = new JSONObject(true);
                datas.put("stuHistory", new ArrayList<>(a.studies.values()));
                datas.put("collection", new ArrayList<>(a.favs.values()));
                JSONArray search = new JSONArray();
                if (a.searchKeys != null && !a.searchKeys.isEmpty()) {
                    search.add(new JSONObject(true).fluentPut("uname", uname).fluentPut("key", a.searchKeys));
                }
                datas.put("searchHistory", search);
                r.json(reply(0, "ok").fluentPut("datas", datas));
                return;
            }
            case "/uploadUserPic":
                if (r.files.isEmpty()) {
                    r.json(reply(1, "没有收到图片"));
                    return;
                }
                a.user.put("user_pic", r.base() + "/upload/" + store(r.files.get(0)));
                r.json(reply(0, "头像已更新").fluentPut("img", a.user.getString("user_pic")));
                return;
            case "/feedback/submit": {
                String content = r.get("content");
                if (content == null || content.trim().isEmpty()) {
                    r.json(reply(1, "反馈内容不能为空"));
                    return;
                }
                List<String> images = new ArrayList<>();
                for (Req.Part p : r.files) {
                    images.add(r.base() + "/upload/" + store(p));
                }
                System.out.println("[backend] feedback from " + uname + " (" + r.get("phone") + "): "
                        + content + " " + images);
                r.json(reply(0, "感谢您的反馈"));
                return;
            }
        }
    }

    private void register(Req r) throws IOException {
        String uname = r.get("uname");
        String pwd = r.get("pwd");
        if (uname == null || uname.isEmpty() || pwd == null || pwd.isEmpty()) {
            r.json(reply(1, "用户名和密码不能为空"));
        } else if (accounts.containsKey(uname)) {
            r.json(reply(1, "用户名已被注册"));
        } else {
            Account a = newAccount(uname, pwd, 0);
            a.user.put("email", r.get("email"));
            r.json(reply(0, "注册成功").fluentPut("datas", a.user));
        }
    }

    private void forPwdCode(Req r) throws IOException {
        Account a = accounts.get(r.get("uname"));
        String email = r.get("email");
        if (a == null || email == null || !email.equalsIgnoreCase(a.user.getString("email"))) {
            r.json(reply(1, "用户名与邮箱不匹配"));
            return;
        }
        a.code = String.format("%06d", random.nextInt(1000000));
        Backend.mail(email, "找回密码", "您好 " + r.get("uname") + "，您的验证码是 " + a.code + "。");
        r.json(reply(0, "验证码已发送到您的邮箱"));
    }

    private Account newAccount(String uname, String pwd, int type) {
        Account a = new Account();
        a.pwd = pwd;
        a.user.put("uname", uname);
        a.user.put("nickname", uname);
        a.user.put("email", "");
        a.user.put("user_pic", "");
        a.user.put("schema", 1);
        a.user.put("type", type);
        a.user.put("state", 0);
        a.user.put("sessid", "");
        a.user.put("createdate", System.currentTimeMillis());
        accounts.put(uname, a);
        return a;
    }

    /** A new session replaces the account's old one, which then answers 1001. */
    private JSONObject login(Account a) {
        sessions.remove(a.user.getString("sessid"));
        String sessid = UUID.randomUUID().toString().replace("-", "");
        sessions.put(sessid, a.user.getString("uname"));
        a.user.put("sessid", sessid);
        a.user.put("state", 1);
        a.user.put("logindate", System.currentTimeMillis());
        return reply(0, "登录成功").fluentPut("datas", a.user);
    }

    /** Translation examples: each dialect's localisms as Mandarin/dialect pairs. */
    private JSONArray huyi() {
        JSONArray out = new JSONArray();
        for (int schema = 1; schema <= 3; schema++) {
            JSONArray txt = new JSONArray();
            for (JSONObject l : localisms.values()) {
                if (l.getIntValue("schema") == schema) {
                    txt.add(new JSONObject(true).fluentPut("m", l.getString("mandarin")).fluentPut("l", l.getString("localism")));
                }
            }
            out.add(new JSONObject(true).fluentPut("scheme", schema).fluentPut("txt", txt));
        }
        return out;
    }

    synchronized void removeRecording(String record) {
        removedRecordings.add(record);
    }

    /** The localism whose male or female recording has this name and is on the server, or null. */
    private String localismOf(String record) {
        if (record.isEmpty() || removedRecordings.contains(record)) {
            return null;
        }
        for (JSONObject l : localisms.values()) {
            if (record.equals(l.getString("record")) || record.equals(l.getString("recordF"))) {
                return l.getString("localism");
            }
        }
        return null;
    }

    private String store(Req.Part p) {
        String name = uploads.size() + 1 + "_" + p.filename.replaceAll("[^A-Za-z0-9._-]", "_");
        uploads.put(name, p);
        return name;
    }

    private static int toInt(String s) {
        try {
            return Integer.parseInt(s);
        } catch (NumberFormatException e) {
            return -1;
        }
    }
}
