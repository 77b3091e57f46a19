/*
 * Plain stand-ins for the ad services the SDKs call: dianle (com.weltevel, /dianle/api?act=...),
 * waps (com.meldenor.appchooser, /waps/...) and the task wall (com.valmetra.sdk, /offwow/...).
 * They hold the offers of the data file and credit points per SDK user_id ("2,uid,1").
 */
package stubserver;

import java.net.URLEncoder;

import org.json.JSONArray;
import org.json.JSONObject;

import stubserver.State.AdAccount;
import stubserver.StubServer.Reply;
import stubserver.StubServer.Request;

final class AdServices {

    private final State state;
    private int orders;

    AdServices(State state) {
        this.state = state;
    }

    Reply dispatch(Request req) throws Exception {
        String p = req.path;
        if (p.endsWith(".apk")) {
            return apk(req);
        }
        if (p.equals("/dianle/api")) {
            return dianle(req);
        }
        if (p.startsWith("/waps/")) {
            return waps(req);
        }
        if (p.startsWith("/offwow/")) {
            return taskwall(req);
        }
        return null;
    }

    private static JSONObject section(State state, String key) {
        JSONObject o = state.data.optJSONObject(key);
        return o == null ? new JSONObject() : o;
    }

    static AdAccount account(java.util.Map<String, AdAccount> map, String userId) {
        AdAccount a = map.get(userId);
        if (a == null) {
            a = new AdAccount();
            map.put(userId, a);
        }
        return a;
    }

    /** A tiny stand-in package file, so downloads complete; a waps APK also credits its offer. */
    private Reply apk(Request req) throws Exception {
        String name = req.path.substring(req.path.lastIndexOf('/') + 1);
        if (req.path.startsWith("/waps/apk/") && req.params.get("user_id") != null) {
            state.creditWaps(req.params.get("user_id"), name.substring(0, name.length() - 4));
        }
        return Reply.plain("application/vnd.android.package-archive", "stand-in package " + name);
    }

    // ---- dianle ----

    private Reply dianle(Request req) throws Exception {
        JSONObject d = section(state, "dianle");
        String user = req.params.get("user_id");
        if (user == null || user.isEmpty()) {
            return Reply.status(400, "缺少user_id");
        }
        AdAccount acc = account(state.dianle, user);
        String act = String.valueOf(req.params.get("act"));
        switch (act) {
            case "list": {
                int start = Math.max(parse(req.params.get("start"), 1), 1);
                int count = parse(req.params.get("count"), 20);
                JSONArray all = new JSONArray();
                JSONArray offers = d.optJSONArray("offers");
                for (int i = 0; offers != null && i < offers.length(); i++) {
                    JSONObject o = offers.getJSONObject(i);
                    if (!acc.credited.contains("ADLIST:" + o.optString("name"))) {
                        all.put(o);
                    }
                }
                JSONArray page = new JSONArray();
                for (int i = (start - 1) * count; i < all.length() && i < start * count; i++) {
                    page.put(all.get(i));
                }
                return Reply.plain("application/json", new JSONObject().put("list", page).toString());
            }
            case "tasklist": {
                JSONArray tasks = d.optJSONArray("tasks");
                return Reply.plain("application/json", new JSONObject()
                        .put("list", tasks == null ? new JSONArray() : tasks).toString());
            }
            case "total":
                return Reply.plain("application/json", new JSONObject()
                        .put("currency", d.optString("currency")).put("total", acc.points).toString());
            case "download": {
                String adId = String.valueOf(req.params.get("ad_id"));
                String type = String.valueOf(req.params.get("ad_type"));
                JSONObject offer = "ADLIST".equals(type) ? find(d.optJSONArray("offers"), "name", adId)
                        : find(d.optJSONArray("tasks"), "task_id", adId);
                if (offer == null) {
                    return Reply.status(404, "没有这个任务: " + adId);
                }
                String key = type + ":" + adId;
                if (acc.credited.contains(key)) {
                    return Reply.status(409, "已经领取过奖励");
                }
                acc.credited.add(key);
                acc.points += offer.optLong("number");
                return Reply.plain("application/json", new JSONObject()
                        .put("points_name", d.optString("currency")).put("order_id", "dl-" + (++orders))
                        .put("total", acc.points).toString());
            }
            default:
                return Reply.status(400, "未知的act: " + act);
        }
    }

    static int parse(String s, int def) {
        try {
            return Integer.parseInt(s);
        } catch (Exception e) {
            return def;
        }
    }

    static JSONObject find(JSONArray a, String key, String value) {
        for (int i = 0; a != null && i < a.length(); i++) {
            JSONObject o = a.optJSONObject(i);
            if (value.equals(o.optString(key))) {
                return o;
            }
        }
        return null;
    }

    // ---- waps ----

    private Reply waps(Request req) throws Exception {
        JSONObject w = section(state, "waps");
        String user = req.params.get("user_id");
        switch (req.path) {
            case "/waps/points":
                if (user == null || user.isEmpty()) {
                    return Reply.status(400, "缺少user_id");
                }
                return Reply.plain("application/json", new JSONObject()
                        .put("currency", w.optString("currency"))
                        .put("points", account(state.waps, user).points).toString());
            case "/waps/list": {
                if (user == null || user.isEmpty()) {
                    return Reply.status(400, "缺少user_id");
                }
                AdAccount acc = account(state.waps, user);
                StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<Items>\n");
                JSONArray offers = w.optJSONArray("offers");
                for (int i = 0; offers != null && i < offers.length(); i++) {
                    JSONObject o = offers.getJSONObject(i);
                    String key = o.optString("Key");
                    if (acc.credited.contains(key)) {
                        continue;
                    }
                    xml.append("  <Item>\n");
                    for (String tag : new String[] {"Key", "PackageName", "Name", "Brief", "IconUrl",
                            "Points", "Size", "AppType", "Type", "Action", "MimeType"}) {
                        xml.append("    <").append(tag).append('>').append(esc(o.optString(tag)))
                                .append("</").append(tag).append(">\n");
                    }
                    // the download link carries the user, so the stand-in knows whom to credit
                    xml.append("    <DownloadUrl>").append(esc("http://app.waps.example/waps/apk/" + key
                            + ".apk?user_id=" + URLEncoder.encode(user, "utf-8"))).append("</DownloadUrl>\n");
                    xml.append("  </Item>\n");
                }
                xml.append("</Items>\n");
                return Reply.plain("text/xml; charset=utf-8", xml.toString());
            }
            case "/waps/report":
                return Reply.plain("text/plain; charset=utf-8", "ok");
            default:
                return null;
        }
    }

    static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    // ---- task wall ----

    private Reply taskwall(Request req) throws Exception {
        JSONObject tw = section(state, "taskwall");
        JSONArray tasks = tw.optJSONArray("tasks");
        String user = req.params.get("user_id");
        String site = req.params.get("website_id");
        String taskId = req.params.get("task_id");
        String q = "website_id=" + URLEncoder.encode(String.valueOf(site), "utf-8") + "&user_id="
                + URLEncoder.encode(String.valueOf(user), "utf-8");
        switch (req.path) {
            case "/offwow/help.do":
                return html(tw.optString("help_title", "帮助"), "<p>" + tw.optString("help") + "</p>");
            case "/offwow/getTaskList.do": {
                StringBuilder b = new StringBuilder("<ul>");
                for (int i = 0; tasks != null && i < tasks.length(); i++) {
                    JSONObject t = tasks.getJSONObject(i);
                    b.append("<li><a href=\"http://api.taskwall.example/offwow/getTaskDetail.do?").append(q)
                            .append("&task_id=").append(t.optString("task_id")).append("\">")
                            .append(t.optString("task_title")).append(" +").append(t.optLong("reward"))
                            .append(' ').append(tw.optString("currency")).append(' ')
                            .append(statusText(wallStatus(user, t.optString("task_id"))))
                            .append("</a></li>");
                }
                b.append("</ul><a href=\"http://api.taskwall.example/offwow/help.do?language=zh_CN\">帮助</a>");
                return html("任务墙", b.toString());
            }
            case "/offwow/getTaskDetail.do": {
                JSONObject t = find(tasks, "task_id", String.valueOf(taskId));
                if (t == null) {
                    return html("任务墙", "<p>任务不存在</p>");
                }
                JSONObject cpi = new JSONObject().put("task_id", t.optString("task_id"))
                        .put("task_title", t.optString("task_title"))
                        .put("task_download", "http://api.taskwall.example/offwow/apk/"
                                + t.optString("task_id") + ".apk")
                        .put("android_package", t.optString("android_package"))
                        .put("status", wallStatus(user, t.optString("task_id")));
                return html(t.optString("task_title"), "<p>" + t.optString("task_desc") + "</p>"
                        + "<script>wst.checkCpi(JSON.stringify(" + cpi + "));wst.loadFinsh();</script>");
            }
            case "/offwow/startTask.do":
            case "/offwow/complete.do":
            case "/offwow/checkTask.do": {
                if (user == null || user.isEmpty()) {
                    return wallReply(2, "缺少用户");
                }
                JSONObject t = find(tasks, "task_id", String.valueOf(taskId));
                if (t == null) {
                    return wallReply(2, "任务不存在");
                }
                java.util.Map<String, Integer> st = wallStates(user);
                int s = wallStatus(user, taskId);
                if (req.path.equals("/offwow/startTask.do")) {
                    if (s == -1) {
                        return wallReply(2, "任务已完成");
                    }
                    if (s == 0) {
                        st.put(taskId, 1);
                    }
                    return wallReply(1, "任务已开始");
                }
                if (s == -1) {
                    return req.path.equals("/offwow/checkTask.do") ? wallReply(1, "任务已完成")
                            : wallReply(2, "奖励已领取");
                }
                // complete.do pays a started task; checkTask.do one waiting for the check
                if ((req.path.equals("/offwow/complete.do") && s == 1)
                        || (req.path.equals("/offwow/checkTask.do") && s == 2)) {
                    st.put(taskId, -1);
                    account(state.taskwall, user).points += t.optLong("reward");
                    return wallReply(1, "获得" + t.optLong("reward") + tw.optString("currency"));
                }
                return wallReply(2, "任务未完成");
            }
            default:
                return null;
        }
    }

    java.util.Map<String, Integer> wallStates(String user) {
        java.util.Map<String, Integer> m = state.taskwallStates.get(user);
        if (m == null) {
            m = new java.util.LinkedHashMap<String, Integer>();
            state.taskwallStates.put(user, m);
        }
        return m;
    }

    int wallStatus(String user, String taskId) {
        Integer s = user == null ? null : wallStates(user).get(taskId);
        return s == null ? 0 : s;
    }

    static String statusText(int s) {
        return s == -1 ? "已完成" : s == 1 ? "进行中" : s == 2 ? "已领取" : "";
    }

    static Reply wallReply(int code, String msg) throws Exception {
        JSONObject o = new JSONObject().put("response_code", code).put("response_msg", msg);
        if (code == 1) {
            o.put("content_msg", msg);
        }
        return Reply.plain("application/json", o.toString());
    }

    static Reply html(String title, String body) {
        return Reply.plain("text/html; charset=utf-8", "<html><head><meta charset=\"utf-8\"><title>"
                + title + "</title></head><body>" + body + "</body></html>");
    }
}
