/*
 * Stand-in for the app's own server: the endpoints the app calls, dispatched on the path. Each
 * reply is computed from the request's info JSON and the State.
 */
package stubserver;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONObject;

import stubserver.State.Income;
import stubserver.State.Task;
import stubserver.State.User;
import stubserver.State.Withdrawal;
import stubserver.StubServer.Reply;
import stubserver.StubServer.Request;

/**
 * Answers the app's requests by path and returns null for unknown paths: "/web/" and
 * "/baorule/index" paths get HTML pages from the data's "pages", an op type 6 ad's download path
 * gets a lucky page, and the other paths map to JSON handlers that return code 200 or code 0 with
 * a message. Most handlers go through withUser, which looks up the user from the request's info in
 * the shared State and then reads or changes it (balances, tasks, incomes, withdrawals, phone
 * codes, lucky tokens). Some calls must come in order: a lucky page needs a token from
 * "/apiLucky/token", a phone code must be sent before it can be verified, and "/apiTask/start"
 * records a task that "/apiAuditing/create" and "/apiTask/sign" then require.
 */
final class Handlers {

    private final State state;
    private final Random random = new Random();

    Handlers(State state) {
        this.state = state;
    }

    /** The reply for a request, or null when no endpoint has this path. */
    Reply dispatch(Request req) throws Exception {
        String p = req.path;
        if (p.startsWith("/web/") || p.equals("/baorule/index")) {
            return page(p);
        }
        JSONObject lucky = luckyAd(p);
        if (lucky != null) {
            return luckyPage(req, lucky);
        }
        switch (p) {
            case "/api2/user_reg":
                return Reply.json(register(req.info));
            case "/api2/userinfo":
                return Reply.json(userinfo(req.info));
            case "/api2/sdk_sort":
                return Reply.json(ok().putOpt("task_sort", state.data.optJSONArray("task_sort"))
                        .putOpt("ad_sort", state.data.optJSONArray("ad_sort")));
            case "/api2/appren_info":
                return withUser(req, u -> apprenInfo(u));
            case "/api2/sign_detail":
                return withUser(req, u -> signDetail(u));
            case "/api2/user_sign":
                return withUser(req, u -> userSign(u));
            case "/apiTask/start":
                return withUser(req, u -> taskStart(req.info, u));
            case "/apiTask/sign":
                return withUser(req, u -> taskSign(req.info, u));
            case "/apiLucky/token":
                return withUser(req, u -> luckyToken(req.info, u));
            case "/api2/moeny_income":
                return withUser(req, u -> incomeList(req.info, u));
            case "/api2/appren_list":
                return withUser(req, u -> apprenList(req.info, u));
            case "/api2/appren_income":
                return withUser(req, u -> apprenIncome(req.info, u));
            case "/api2/moeny_summary":
                return withUser(req, u -> money(u));
            case "/apiTask/status":
                return withUser(req, u -> taskStatus(req.info, u));
            case "/apiAuditing/query":
                return withUser(req, u -> auditQuery(req.info, u));
            case "/apiAuditing/create":
                return withUser(req, u -> auditCreate(req, u));
            case "/apiAd/show":
                return Reply.json(ads());
            case "/api2/task_list":
                return withUser(req, u -> taskList(req.info, u));
            case "/apiContent/note":
                return Reply.json(ok().put("items", state.list("notes")));
            case "/api2/appren_master":
                return withUser(req, u -> apprenMaster(req.info, u));
            case "/api2/message_send":
                return withUser(req, u -> messageSend(req.info, u));
            case "/api2/message_verification":
                return withUser(req, u -> messageVerify(req.info, u));
            case "/api2/moeny_withdraw":
                return withUser(req, u -> withdraw(req.info, u));
            case "/api2/moeny_withdraw_list":
                return withUser(req, u -> withdrawList(req.info, u));
            case "/api2/share_qrcode":
                return withUser(req, u -> shareQrcode(u));
            default:
                return null;
        }
    }

    interface UserCall {
        JSONObject apply(User u) throws Exception;
    }

    /** Runs the call for the request's user; an unknown user gets code 0 and a sign-in hint. */
    private Reply withUser(Request req, UserCall call) throws Exception {
        User u = state.of(req.info);
        if (u == null) {
            return Reply.json(fail("用户不存在，请重新登录"));
        }
        return Reply.json(call.apply(u));
    }

    static JSONObject ok() throws Exception {
        return new JSONObject().put("code", 200);
    }

    static JSONObject fail(String info) throws Exception {
        return new JSONObject().put("code", 0).put("info", info);
    }

    // ---- money ----

    JSONObject money(User u) throws Exception {
        JSONObject m = ok();
        m.put("current_price", State.round(u.current));
        m.put("cashed_price", State.round(u.cashed));
        m.put("total_price", State.round(u.total));
        m.put("last_cashed", State.round(u.lastCashed));
        m.put("last_income", State.round(u.lastIncome));
        m.put("id_card", u.idCard);
        m.put("binding_alipay", u.accounts.containsKey(2) ? 1 : 0);
        JSONArray accounts = new JSONArray();
        for (java.util.Map.Entry<Integer, String[]> e : u.accounts.entrySet()) {
            accounts.put(new JSONObject().put("type", e.getKey())
                    .put("account", e.getValue()[0]).put("account_name", e.getValue()[1]));
        }
        m.put("withdraw_account", accounts);
        return m;
    }

    JSONObject withdraw(JSONObject in, User u) throws Exception {
        double money;
        try {
            money = Double.parseDouble(in.optString("withdraw_money"));
        } catch (NumberFormatException e) {
            return fail("提现金额不正确");
        }
        if (money <= 0) {
            return fail("提现金额不正确");
        }
        if (money < state.data.optDouble("min_withdraw", 0)) {
            return fail("提现金额不能少于" + state.data.optDouble("min_withdraw", 0) + "元");
        }
        if (money > State.round(u.current) + 1e-9) {
            return fail("余额不足");
        }
        if (u.phone.isEmpty()) {
            return fail("请先绑定手机号");
        }
        String account = in.optString("account");
        if (account.isEmpty()) {
            return fail("请填写提现账号");
        }
        Withdrawal w = new Withdrawal();
        w.time = System.currentTimeMillis() / 1000;
        w.money = money;
        w.type = in.optInt("type");
        w.account = account;
        w.accountName = in.optString("account_name");
        u.withdrawals.add(w);
        u.current = State.round(u.current - money);
        u.cashed = State.round(u.cashed + money);
        u.lastCashed = money;
        u.accounts.put(w.type, new String[] {w.account, w.accountName});
        if (in.has("id_card")) {
            u.idCard = in.optString("id_card");
        }
        return ok().put("info", "提现申请已提交");
    }

    /** One page of the user's withdrawals, newest first. */
    JSONObject withdrawList(JSONObject in, User u) throws Exception {
        List<Withdrawal> all = new ArrayList<Withdrawal>(u.withdrawals);
        java.util.Collections.reverse(all);
        all.sort((x, y) -> Long.compare(y.time, x.time));
        JSONArray list = new JSONArray();
        for (Withdrawal w : page(all, in)) {
            list.put(new JSONObject().put("withdraw_time", w.time)
                    .put("withdraw_name", (w.type == 2 ? "支付宝提现 " : "微信提现 ") + mask(w.account))
                    .put("withdraw_money", w.money).put("withdraw_status", w.status)
                    .put("withdraw_note", w.note));
        }
        return ok().put("withdraw_list", list);
    }

    static String mask(String account) {
        return account.length() == 11 ? account.substring(0, 3) + "****" + account.substring(7) : account;
    }

    // ---- tasks ----

    /** The ad of a task: its recorded ad id, else an ad whose ad_id or id_int is the task id. */
    JSONObject adOf(Task t) {
        JSONObject ad = state.ad(t.adId);
        return ad != null ? ad : state.ad(t.taskId);
    }

    JSONObject taskStatus(JSONObject in, User u) throws Exception {
        String taskId = in.optString("task_id");
        if (taskId.isEmpty()) {
            return fail("任务不存在");
        }
        Task t = state.task(u, taskId, null);
        t.status = in.optInt("status");
        t.time = System.currentTimeMillis() / 1000;
        if (t.status == 6 && !t.paid) {
            JSONObject ad = adOf(t);
            if (ad != null) {
                t.paid = true;
                state.credit(u, ad.optDouble("ad_price"), ad.optString("ad_name"),
                        ad.optString("ad_icon"), ad.optString("ad_tip"));
            }
        }
        return ok();
    }

    JSONObject auditCreate(Request req, User u) throws Exception {
        String taskId = req.info.optString("task_id");
        if (taskId.isEmpty()) {
            return fail("任务不存在");
        }
        int files = 0;
        for (String name : req.files.keySet()) {
            if (name.startsWith("fileimages_") && req.files.get(name).length > 0) {
                files++;
            }
        }
        if (files < 2) {
            return fail("请上传至少2张截图");
        }
        Task t = u.tasks.get(taskId);
        if (t == null) {
            return fail("请先领取任务");
        }
        if (t.status == 6 || t.audit == 2) {
            return fail("任务已完成");
        }
        if (t.audit == 1) {
            return fail("任务正在审核中");
        }
        t.audit = 1;
        t.status = 8;
        t.files = files;
        t.comment = req.info.optString("comment");
        t.time = System.currentTimeMillis() / 1000;
        return ok().put("info", "提交成功，等待审核");
    }

    /** code_id per asked task: 1 under audit (or none), 2 passed, 3 rejected. */
    JSONObject auditQuery(JSONObject in, User u) throws Exception {
        JSONArray ids = in.optJSONArray("task_id");
        JSONArray out = new JSONArray();
        if (ids != null) {
            for (int i = 0; i < ids.length(); i++) {
                Task t = u.tasks.get(ids.optString(i));
                if (t != null && t.audit > 0) {
                    out.put(new JSONObject().put("task_id", t.taskId).put("code_id", t.audit));
                }
            }
        }
        return ok().put("task_id", out);
    }

    /** The own ads: text fields URL-encoded, ad_remain counted down by the tasks paid. */
    JSONObject ads() throws Exception {
        JSONArray list = new JSONArray();
        JSONArray ads = state.list("ads");
        for (int i = 0; i < ads.length(); i++) {
            JSONObject ad = new JSONObject(ads.getJSONObject(i).toString());
            for (String key : new String[] {"ad_adwords", "ad_download", "ad_name", "ad_searchword",
                    "ad_sort_name", "ad_tip"}) {
                if (ad.has(key)) {
                    ad.put(key, URLEncoder.encode(ad.optString(key), "utf-8"));
                }
            }
            int remain = ad.optInt("ad_num") - state.paidCount(ad.optString("ad_id"));
            ad.put("ad_remain", String.valueOf(Math.max(remain, 0)));
            list.put(ad);
        }
        return ok().put("list", list);
    }

    /** One page of the user's own income records, newest first (begin_num is 1-based). */
    JSONObject taskList(JSONObject in, User u) throws Exception {
        List<Income> own = new ArrayList<Income>();
        for (Income inc : u.incomes) {
            if (inc.kind == Income.TASK || inc.kind == Income.SIGN) {
                own.add(0, inc);
            }
        }
        JSONArray tasks = new JSONArray();
        for (Income inc : page(own, in)) {
            tasks.put(new JSONObject().put("task_time", inc.time).put("task_price", inc.price)
                    .put("task_name", inc.name).put("task_icon", inc.icon)
                    .put("task_detail", inc.detail));
        }
        return ok().put("tasks", tasks);
    }

    static <T> List<T> page(List<T> all, JSONObject in) {
        int begin = Math.max(in.optInt("begin_num", 1), 1) - 1;
        int count = in.optInt("end_num", 10);
        if (begin >= all.size() || count <= 0) {
            return new ArrayList<T>();
        }
        return all.subList(begin, Math.min(all.size(), begin + count));
    }

    JSONObject taskStart(JSONObject in, User u) throws Exception {
        String taskId = in.optString("task_id");
        JSONObject ad = state.ad(taskId);
        if (ad == null) {
            return fail("任务不存在");
        }
        Task t = u.tasks.get(taskId);
        if (t != null && (t.status == 6 || t.paid)) {
            return fail("任务已完成");
        }
        if (t != null && t.audit == 1) {
            return fail("任务正在审核中");
        }
        if (ad.optInt("ad_num") - state.paidCount(taskId) <= 0) {
            return fail("任务已领完");
        }
        t = state.task(u, taskId, ad.optString("ad_id"));
        t.status = 7;
        t.audit = 0;
        t.time = State.now();
        return ok();
    }

    JSONObject taskSign(JSONObject in, User u) throws Exception {
        Task t = u.tasks.get(in.optString("task_id"));
        if (t == null) {
            return fail("任务不存在");
        }
        if (t.signDays.contains(State.today())) {
            return fail("今日已签到");
        }
        t.signDays.add(State.today());
        return ok();
    }

    /** The op 6 ad whose ad_download page has this path, or null. */
    JSONObject luckyAd(String path) throws Exception {
        JSONArray ads = state.list("ads");
        for (int i = 0; i < ads.length(); i++) {
            JSONObject ad = ads.getJSONObject(i);
            String page = ad.optString("ad_download");
            if (ad.optInt("ad_op_type") == 6 && !page.isEmpty()
                    && path.equals(new java.net.URI(page).getPath())) {
                return ad;
            }
        }
        return null;
    }

    JSONObject luckyToken(JSONObject in, User u) throws Exception {
        String taskId = in.optString("task_id");
        JSONObject ad = state.ad(taskId);
        if (ad == null || ad.optInt("ad_op_type") != 6) {
            return fail("任务不存在");
        }
        String token = Long.toHexString(random.nextLong() & Long.MAX_VALUE);
        state.luckyTokens.put(token, new String[] {u.id, taskId});
        return ok().put("info", token);
    }

    Reply luckyPage(Request req, JSONObject ad) throws Exception {
        String[] owner = state.luckyTokens.get(req.params.get("token"));
        String body;
        if (owner == null || !ad.optString("ad_id").equals(owner[1])) {
            body = "<p>无效的抽奖链接</p>";
        } else {
            User u = state.users.get(owner[0]);
            body = "<h1>" + ad.optString("ad_name") + "</h1><p>" + u.name + "，"
                    + ad.optString("ad_tip") + "</p>";
        }
        return Reply.plain("text/html; charset=utf-8",
                "<html><head><meta charset=\"utf-8\"></head><body>" + body + "</body></html>");
    }

    // ---- sign-in ----

    JSONObject register(JSONObject in) throws Exception {
        String openid = in.optString("openid");
        if (openid.isEmpty()) {
            return fail("注册失败，缺少openid");
        }
        User u = state.byOpenid(openid);
        String device = in.optString("device_id");
        for (User other : state.users.values()) {
            if (other != u && !device.isEmpty() && device.equals(other.device)) {
                return fail("该设备已注册其他账号");
            }
        }
        if (u == null) {
            u = state.newUser(openid);
            u.device = device;
        }
        u.name = in.optString("name", u.name);
        u.face = in.optString("face", u.face);
        u.sex = in.optInt("sex", u.sex);
        u.province = in.optString("province", u.province);
        u.city = in.optString("city", u.city);
        return ok().put("openid", u.openid);
    }

    JSONObject userinfo(JSONObject in) throws Exception {
        String openid = in.optString("openid");
        User u = state.byOpenid(openid);
        if (u == null) {
            u = state.users.get(openid);
        }
        if (u == null) {
            return fail("用户不存在，请重新登录");
        }
        JSONObject r = ok();
        r.put("info", qrcodeOf(u));
        r.put("userinfo", new JSONObject().put("id", u.id).put("id_num", String.valueOf(u.idNum))
                .put("appren", u.inviteCode).put("name", u.name).put("phone", u.phone)
                .put("face", u.face).put("register_time", u.registerTime));
        r.put("shareinfo", shareinfo(u));
        r.put("money", money(u));
        JSONObject qq = state.data.optJSONObject("qq");
        r.put("qq_group", qq == null ? "" : qq.optString("group"));
        r.put("qq_key", qq == null ? "" : qq.optString("key"));
        r.put("qrcode", qrcodeOf(u));
        return r;
    }

    String qrcodeOf(User u) {
        JSONObject share = state.data.optJSONObject("share");
        return (share == null ? "" : share.optString("qrcode")) + u.inviteCode;
    }

    /** The share text of the data, its url carrying the user's invite code. */
    JSONObject shareinfo(User u) throws Exception {
        JSONObject s = state.data.optJSONObject("shareinfo");
        if (s == null) {
            s = new JSONObject();
        }
        return new JSONObject().put("title", s.optString("title")).put("desc", s.optString("desc"))
                .put("img", s.optString("img")).put("url", s.optString("url") + u.inviteCode);
    }

    JSONObject apprenInfo(User u) throws Exception {
        double appren = 0, commission = 0;
        for (Income in : u.incomes) {
            if (in.kind == Income.APPREN) {
                appren += in.price;
            } else if (in.kind == Income.COMMISSION) {
                commission += in.price;
            }
        }
        User master = state.users.get(u.masterId);
        return ok().put("appren_price", State.round(appren))
                .put("commission_price", State.round(commission))
                .put("appren_code", u.inviteCode)
                .put("master_code", master == null ? "" : master.inviteCode)
                .put("shareinfo", shareinfo(u));
    }

    static String price(double d) {
        return new java.math.BigDecimal(String.valueOf(d)).stripTrailingZeros().toPlainString();
    }

    JSONObject signDetail(User u) throws Exception {
        boolean signed = u.signDays.contains(State.today());
        int streak = state.signStreak(u);
        // today: what today's sign gives (or gave); tomorrow: what the next day's gives. The task
        // list's sign row shows sign_price in points, as the ads' ad_points: 100 points a yuan.
        double today = state.signPrice(signed ? streak : streak + 1);
        double tomorrow = state.signPrice(signed ? streak + 1 : streak + 2);
        return ok().put("is_sign", signed ? 1 : 0).put("today_price", price(today))
                .put("tomorrow_price", price(tomorrow))
                .put("sign_price", String.valueOf(Math.round(today * 100)))
                .put("sign_tip", state.data.optString("sign_tip"));
    }

    JSONObject userSign(User u) throws Exception {
        if (u.signDays.contains(State.today())) {
            return fail("今日已签到");
        }
        double reward = state.signPrice(state.signStreak(u) + 1);
        u.signDays.add(State.today());
        state.add(u, new Income(State.now(), reward, "每日签到", "", "连续签到" + state.signStreak(u) + "天",
                null, Income.SIGN));
        return ok().put("info", "签到成功");
    }

    // ---- money lists ----

    /** All the user's incomes, newest first. */
    JSONObject incomeList(JSONObject in, User u) throws Exception {
        List<Income> all = new ArrayList<Income>(u.incomes);
        java.util.Collections.reverse(all);
        all.sort((x, y) -> Long.compare(y.time, x.time));
        JSONArray items = new JSONArray();
        for (Income inc : page(all, in)) {
            items.put(new JSONObject().put("task_time", inc.time).put("task_price", inc.price)
                    .put("task_name", inc.name).put("task_icon", inc.icon));
        }
        return ok().put("item_detail", items);
    }

    JSONObject apprenList(JSONObject in, User u) throws Exception {
        List<User> all = state.apprenticesOf(u);
        java.util.Collections.reverse(all);
        JSONArray list = new JSONArray();
        for (User a : page(all, in)) {
            boolean earned = false;
            for (Income inc : a.incomes) {
                earned |= inc.kind == Income.TASK;
            }
            list.put(new JSONObject().put("appren_time", a.masterTime).put("appren_name", a.name)
                    .put("appren_price", state.broughtBy(u, a))
                    .put("appren_state", earned ? "已做任务" : "已拜师")
                    .put("appren_status", earned ? 3 : 1)
                    .put("appren_face", a.face).put("appren_client", ""));
        }
        return ok().put("appren_list", list);
    }

    JSONObject apprenIncome(JSONObject in, User u) throws Exception {
        List<Income> all = new ArrayList<Income>();
        for (Income inc : u.incomes) {
            if (inc.kind == Income.COMMISSION || inc.kind == Income.APPREN) {
                all.add(0, inc);
            }
        }
        JSONArray list = new JSONArray();
        for (Income inc : page(all, in)) {
            User a = state.users.get(inc.fromUser);
            String name = inc.kind == Income.APPREN ? inc.name
                    : (a == null ? "" : a.name) + " " + inc.name;
            list.put(new JSONObject().put("income_time", inc.time).put("income_name", name)
                    .put("income_price", inc.price).put("income_icon", inc.icon));
        }
        return ok().put("income_list", list);
    }

    // ---- apprentices, phone, share ----

    JSONObject apprenMaster(JSONObject in, User u) throws Exception {
        String code = in.optString("master_code").trim();
        User master = state.byInviteCode(code);
        if (master == null) {
            return fail("收徒码不存在");
        }
        if (master == u) {
            return fail("不能填写自己的收徒码");
        }
        if (u.masterId != null) {
            return fail("您已经有师傅了");
        }
        for (User m = master; m != null; m = state.users.get(m.masterId)) {
            if (m == u) {
                return fail("不能拜自己的徒弟为师");
            }
        }
        state.link(u, master);
        return ok().put("info", "拜师成功");
    }

    JSONObject messageSend(JSONObject in, User u) throws Exception {
        String phone = in.optString("phone");
        if (!phone.matches("[1][34578]\\d{9}")) {
            return fail("手机号码不正确");
        }
        for (User other : state.users.values()) {
            if (other != u && phone.equals(other.phone)) {
                return fail("该手机号已被绑定");
            }
        }
        String code = String.format("%06d", random.nextInt(1000000));
        state.phoneCodes.put(phone, code);
        state.phoneCodeUsers.put(phone, u.id);
        return ok().put("info", "验证码已发送");
    }

    JSONObject messageVerify(JSONObject in, User u) throws Exception {
        String phone = in.optString("phone");
        String code = state.phoneCodes.get(phone);
        if (code == null || !code.equals(in.optString("code").trim())
                || !u.id.equals(state.phoneCodeUsers.get(phone))) {
            return fail("验证码错误");
        }
        state.phoneCodes.remove(phone);
        u.phone = phone;
        return ok().put("info", "绑定成功");
    }

    JSONObject shareQrcode(User u) throws Exception {
        JSONObject share = state.data.optJSONObject("share");
        if (share == null) {
            share = new JSONObject();
        }
        return ok().put("banner", share.optString("banner"))
                .put("qrcode", qrcodeOf(u))
                .put("share", share.optJSONArray("templates") == null ? new JSONArray()
                        : share.optJSONArray("templates"));
    }

    // ---- web pages ----

    Reply page(String path) throws Exception {
        JSONObject pages = state.data.optJSONObject("pages");
        String text = pages == null ? null : pages.optString(path, null);
        if (text == null) {
            return null;
        }
        return Reply.plain("text/html; charset=utf-8",
                "<html><head><meta charset=\"utf-8\"></head><body><p>" + text + "</p></body></html>");
    }
}
