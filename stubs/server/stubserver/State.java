/*
 * Stand-in for the app's own server: the in-memory state of the stub server (users, balances,
 * task records, phone codes, withdrawals) and the data it loads at start (ads, notes, share
 * templates, offers). Tests may read and preset it; handlers lock on it.
 */
package stubserver;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public final class State {

    /** Users by id (the user_id the app sends back after login). */
    public final Map<String, User> users = new LinkedHashMap<String, User>();
    /** Last code issued per phone number (api2/message_send). */
    public final Map<String, String> phoneCodes = new LinkedHashMap<String, String>();
    /** The user each phone's code was issued to. */
    public final Map<String, String> phoneCodeUsers = new LinkedHashMap<String, String>();
    /** Lucky tokens issued (apiLucky/token): token -> {user id, task id}. */
    public final Map<String, String[]> luckyTokens = new LinkedHashMap<String, String[]>();
    /** Ad-service accounts (dianle, waps) by the user_id those SDKs send ("2,uid,1"). */
    public final Map<String, AdAccount> dianle = new LinkedHashMap<String, AdAccount>();
    public final Map<String, AdAccount> waps = new LinkedHashMap<String, AdAccount>();
    public final Map<String, AdAccount> taskwall = new LinkedHashMap<String, AdAccount>();
    /** Task wall states by user and task id: 1 started, 2 claimed (waiting for the check), -1 done. */
    public final Map<String, Map<String, Integer>> taskwallStates =
            new LinkedHashMap<String, Map<String, Integer>>();
    /** The data file: ads, notes, share, offers, pages, commission_rate... */
    public JSONObject data;

    private int nextIdNum = 100001;

    State(JSONObject data) {
        this.data = data;
    }

    public JSONArray list(String key) {
        JSONArray a = data.optJSONArray(key);
        return a == null ? new JSONArray() : a;
    }

    public User newUser(String openid) {
        User u = new User();
        u.idNum = nextIdNum++;
        u.id = "u" + u.idNum;
        u.openid = openid;
        u.inviteCode = String.valueOf(u.idNum);
        u.registerTime = System.currentTimeMillis() / 1000;
        users.put(u.id, u);
        return u;
    }

    public User byOpenid(String openid) {
        for (User u : users.values()) {
            if (openid != null && openid.equals(u.openid)) {
                return u;
            }
        }
        return null;
    }

    public User byInviteCode(String code) {
        for (User u : users.values()) {
            if (u.inviteCode.equals(code)) {
                return u;
            }
        }
        return null;
    }

    /** The user a request speaks for: user_id, else user_id_int, else null. */
    public User of(JSONObject req) {
        User u = users.get(req.optString("user_id"));
        if (u == null) {
            String idNum = req.optString("user_id_int");
            for (User x : users.values()) {
                if (String.valueOf(x.idNum).equals(idNum)) {
                    return x;
                }
            }
        }
        return u;
    }

    public List<User> apprenticesOf(User master) {
        List<User> out = new ArrayList<User>();
        for (User u : users.values()) {
            if (master.id.equals(u.masterId)) {
                out.add(u);
            }
        }
        return out;
    }

    /** The ad (data "ads") whose ad_id or id_int is the given id, or null. */
    public JSONObject ad(String id) {
        if (id == null || id.isEmpty()) {
            return null;
        }
        JSONArray ads = list("ads");
        for (int i = 0; i < ads.length(); i++) {
            JSONObject ad = ads.optJSONObject(i);
            if (id.equals(ad.optString("ad_id")) || id.equals(ad.optString("id_int"))) {
                return ad;
            }
        }
        return null;
    }

    /** The user's record of a task, made on first use. */
    public Task task(User u, String taskId, String adId) {
        Task t = u.tasks.get(taskId);
        if (t == null) {
            t = new Task();
            t.taskId = taskId;
            t.time = System.currentTimeMillis() / 1000;
            u.tasks.put(taskId, t);
        }
        if (adId != null && !adId.isEmpty()) {
            t.adId = adId;
        }
        return t;
    }

    /** How many users have been paid for this ad. */
    public int paidCount(String adId) {
        int n = 0;
        JSONObject ad = ad(adId);
        for (User u : users.values()) {
            for (Task t : u.tasks.values()) {
                if (t.paid && ad != null && ad == ad(t.adId != null ? t.adId : t.taskId)) {
                    n++;
                }
            }
        }
        return n;
    }

    /** Decides an audit (what the server's reviewers do): passing pays the task's ad price. */
    public void review(User u, String taskId, boolean pass) {
        Task t = u.tasks.get(taskId);
        if (t == null || t.audit != 1) {
            throw new IllegalStateException("no audit pending for " + taskId);
        }
        t.audit = pass ? 2 : 3;
        t.status = pass ? 6 : 9;
        JSONObject ad = ad(t.adId != null ? t.adId : t.taskId);
        if (pass && !t.paid && ad != null) {
            t.paid = true;
            credit(u, ad.optDouble("ad_price"), ad.optString("ad_name"), ad.optString("ad_icon"),
                    ad.optString("ad_tip"));
        }
    }

    /** Credits a waps offer (data "waps" offers, by Key) once to a waps user_id. */
    public void creditWaps(String wapsUser, String key) {
        AdAccount acc = AdServices.account(waps, wapsUser);
        JSONObject w = data.optJSONObject("waps");
        JSONObject offer = w == null ? null : AdServices.find(w.optJSONArray("offers"), "Key", key);
        if (offer != null && !acc.credited.contains(key)) {
            acc.credited.add(key);
            acc.points += offer.optLong("Points");
        }
    }

    /** Credits money to a user as income; the master, if any, earns commission_rate of it. */
    public void credit(User u, double amount, String name, String icon, String detail) {
        add(u, new Income(now(), amount, name, icon, detail, null, Income.TASK));
        User master = users.get(u.masterId);
        if (master != null) {
            double c = round(amount * data.optDouble("commission_rate", 0));
            if (c > 0) {
                add(master, new Income(now(), c, name, icon, detail, u.id, Income.COMMISSION));
            }
        }
    }

    /** Books an income on the user's balance. */
    public void add(User u, Income in) {
        u.current = round(u.current + in.price);
        u.total = round(u.total + in.price);
        u.lastIncome = in.price;
        u.incomes.add(in);
    }

    /** Links an apprentice to a master; the master gets the data's appren_reward. */
    public void link(User apprentice, User master) {
        apprentice.masterId = master.id;
        apprentice.masterTime = now();
        double reward = data.optDouble("appren_reward", 0);
        if (reward > 0) {
            add(master, new Income(now(), reward, "收徒奖励 " + apprentice.name, apprentice.face, "",
                    apprentice.id, Income.APPREN));
        }
    }

    /** What an apprentice has brought its master (rewards and commissions). */
    public double broughtBy(User master, User apprentice) {
        double sum = 0;
        for (Income in : master.incomes) {
            if (apprentice.id.equals(in.fromUser)) {
                sum += in.price;
            }
        }
        return round(sum);
    }

    public static long now() {
        return System.currentTimeMillis() / 1000;
    }

    public static String today() {
        return new java.text.SimpleDateFormat("yyyyMMdd").format(new java.util.Date());
    }

    /** Consecutive sign days ending today, or ending yesterday when not signed today. */
    public int signStreak(User u) {
        java.util.Calendar c = java.util.Calendar.getInstance();
        java.text.SimpleDateFormat f = new java.text.SimpleDateFormat("yyyyMMdd");
        if (!u.signDays.contains(f.format(c.getTime()))) {
            c.add(java.util.Calendar.DAY_OF_MONTH, -1);
        }
        int n = 0;
        while (u.signDays.contains(f.format(c.getTime()))) {
            n++;
            c.add(java.util.Calendar.DAY_OF_MONTH, -1);
        }
        return n;
    }

    /** Reward of the n-th consecutive sign day (1-based), from the data's sign_prices. */
    public double signPrice(int day) {
        JSONArray prices = list("sign_prices");
        if (prices.length() == 0) {
            return 0;
        }
        return prices.optDouble(Math.min(day, prices.length()) - 1);
    }

    static double round(double d) {
        return Math.round(d * 100) / 100.0;
    }

    public static final class User {
        public String id;
        public int idNum;
        public String openid;
        /** The device (android id) that registered this user. */
        public String device = "";
        public String inviteCode;
        public String name = "";
        public String face = "";
        public int sex;
        public String province = "";
        public String city = "";
        public String phone = "";
        public String idCard = "";
        public long registerTime;
        public String masterId;
        /** When the master was linked (seconds). */
        public long masterTime;
        /** Available, withdrawn, earned in all; last withdrawal and last income. */
        public double current, cashed, total, lastCashed, lastIncome;
        /** Withdrawal accounts by type (2 Alipay, 1 WeChat): {account, account_name}. */
        public final Map<Integer, String[]> accounts = new LinkedHashMap<Integer, String[]>();
        /** Task records by task id. */
        public final Map<String, Task> tasks = new LinkedHashMap<String, Task>();
        public final List<Income> incomes = new ArrayList<Income>();
        public final List<Withdrawal> withdrawals = new ArrayList<Withdrawal>();
        /** Days (yyyyMMdd) on which the user signed. */
        public final List<String> signDays = new ArrayList<String>();
    }

    public static final class Task {
        public String taskId;
        public String adId;
        public int status;
        /** 0 none, 1 under audit, 2 passed, 3 rejected. */
        public int audit;
        public String comment;
        public int files;
        public long time;
        public boolean paid;
        /** Days (yyyyMMdd) on which this sign task was signed (apiTask/sign). */
        public final List<String> signDays = new ArrayList<String>();
    }

    public static final class Income {
        public static final int TASK = 1, SIGN = 2, COMMISSION = 3, APPREN = 4;
        public final int kind;
        public final long time;
        public final double price;
        public final String name, icon, detail;
        /** The apprentice this commission came from; null for own income. */
        public final String fromUser;

        public Income(long time, double price, String name, String icon, String detail,
                String fromUser, int kind) {
            this.kind = kind;
            this.time = time;
            this.price = price;
            this.name = name;
            this.icon = icon;
            this.detail = detail;
            this.fromUser = fromUser;
        }
    }

    /** A user's account with an ad service: points and the offers credited. */
    public static final class AdAccount {
        public long points;
        public final List<String> credited = new ArrayList<String>();
    }

    public static final class Withdrawal {
        public long time;
        public double money;
        public int type;
        public String account, accountName;
        /** 1 withdrawing, 2 paid out, other failed. */
        public int status = 1;
        /** Shown instead of the status text when not empty. */
        public String note = "";
    }
}
