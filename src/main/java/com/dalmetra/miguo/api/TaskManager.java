/*
 * Static entry points for the task, sign, money and audit endpoints. The async methods each start
 * a fresh thread running a Runnable, which reports through one of the three callback interfaces
 * declared at the end. commitTaskState and updateCheckTaskState do their HTTP work in place, so
 * they must run off Android's main thread. The GET requests shown here share one shape: common
 * params plus request fields are encrypted and URL-encoded into the info query parameter. The
 * reply is URL-decoded, decrypted and read as JSON, and code 200 means success.
 */
package com.dalmetra.miguo.api;

import android.content.Context;
import android.text.TextUtils;

import com.dalmetra.miguo.database.TaskDatabase;
import com.dalmetra.miguo.model.TaskInfo;
import com.dalmetra.miguo.net.FormFile;
import com.dalmetra.miguo.net.HttpClient;
import com.dalmetra.miguo.util.CounterStore;
import com.dalmetra.miguo.util.DebugLog;
import com.dalmetra.miguo.util.EncryptUtil;

import java.io.File;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class TaskManager {

    /**
     * Fire-and-forget: each call starts a new thread, so repeated calls run concurrently and may
     * finish in any order.
     */
    public static void updateMoneyInfo(Context context, MoneyCallback callback) {
        final Thread t = new Thread(new MoneyInfoUpdater(context, callback));
        t.start();
    }

    public static void startCallbackTask(Context context, String taskId, String idInt, StringCallback callback) {
        final Thread t = new Thread(new StartTaskRunnable(context, taskId, idInt, callback));
        t.start();
    }

    public static void commitTaskAsync(Context context, TaskInfo taskInfo, TaskCallback callback) {
        final Thread t = new Thread(new CommitTaskStateRunnable(context, taskInfo, callback));
        t.start();
    }


    /**
     * Blocking. Returns true only when the decrypted reply has code 200. It returns false for an
     * empty body, a non-200 HTTP status, any decode or parse error, or any other code.
     */
    public static boolean commitTaskState(Context context, TaskInfo taskInfo) {
        String url = "http://api.198pai.com/apiTask/status?info=";
        try {
            JSONObject json = CommonParams.buildCommonParams(context);
            // Reports the task's id together with whatever state taskInfo holds at the time of the
            // call.
            json.put("task_id", taskInfo.id);
            json.put("status", taskInfo.state);

            String info = json.toString();
            String encryptedInfo = EncryptUtil.encrypt(info);
            String encodeInfo = URLEncoder.encode(encryptedInfo, "utf-8");
            url = url + encodeInfo;
        } catch (Exception e) {
            e.printStackTrace();
        }

        DebugLog.info("commitTaskState url", url);

        boolean isSuccess = false;
        if (url != null) {
            try {
                HttpClient client = HttpClient.createDefault();
                String content = client.get(context, url);
                if (!TextUtils.isEmpty(content)) {
                    DebugLog.info("commitTaskState onResponse", content);
                    // URLDecoder解码
                    content = URLDecoder.decode(content, "utf-8");
                    JSONObject json = new JSONObject(EncryptUtil.decrypt(content));

                    DebugLog.info("commitTaskState onResponse", json.toString());

                    int code = json.optInt("code");
                    if (200 == code) {
                        isSuccess = true;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return isSuccess;
    }

    public static void commitSignTask(Context context, String taskId, TaskCallback callback) {
        final Thread t = new Thread(new CommitSignTaskRunnable(context, taskId, callback));
        t.start();
    }

    public static void userSign(Context context, StringCallback callback) {
        final Thread t = new Thread(new UserSignRunnable(context, callback));
        t.start();
    }


    /**
     * Posts the front and back files, plus the person file when personPath is non-empty, as the
     * multipart parts fileimages_1, fileimages_2 and fileimages_3. Both timeouts are 180000 ms
     * (three minutes). The raw response body is returned without decryption, and exceptions from
     * HttpClient reach the caller.
     */
    public static String uploadFiles(Context context,String url, String frontPath, String backPath, String personPath
    ) throws Exception {
        String content = null;
        // A null or empty personPath selects the two-file request.
        if (TextUtils.isEmpty(personPath)) {
            FormFile frontFile = new FormFile(frontPath,
                    new File(frontPath), "fileimages_1", null);
            FormFile backFile = new FormFile(backPath,
                    new File(backPath), "fileimages_2", null);
            HttpClient client = HttpClient.createWithTimeouts(180000, 180000);
            content = client.postWithFiles(context, url, null, frontFile, backFile);
        } else {

            FormFile frontFile = new FormFile(frontPath,
                    new File(frontPath), "fileimages_1", null);
            FormFile backFile = new FormFile(backPath,
                    new File(backPath), "fileimages_2", null);
            FormFile personFile = new FormFile(personPath,
                    new File(personPath), "fileimages_3", null);
            HttpClient client = HttpClient.createWithTimeouts(180000, 180000);
            content = client.postWithFiles(context, url, null, frontFile, backFile,personFile);
        }


        return content;
    }

    /**
     * Polls audit results for the task ids that TaskDatabase lists as auditing, at most once per
     * QUERY_INTERVAL of one hour. For example, if the stored time is 1,000,000 ms, any call before
     * 4,600,000 ms returns immediately.
     */
    public static void updateCheckTaskState(Context context) {
        long lastTime = CounterStore.getLong(context, "updateCheckTaskStateTime");
        if (System.currentTimeMillis() - lastTime < QUERY_INTERVAL) {
            return;
        }
        ArrayList<String> taskIds = TaskDatabase.getAuditingAdIds(context);
        // Returns without writing the timestamp, so the next call that finds pending ids queries
        // at once.
        if(taskIds == null || taskIds.size() == 0){
            return;
        }
        String url = "http://api.198pai.com/apiAuditing/query?info=";
        try {
            JSONObject json = CommonParams.buildCommonParams(context);
            JSONArray array = new JSONArray();
            for (int i = 0; i < taskIds.size(); i++) {
                array.put(taskIds.get(i));
            }
            // All ids are sent as one JSON array under task_id, and the reply lists per-task
            // objects under the same key.
            json.put("task_id", array);

            String info = json.toString();
            String encryptedInfo = EncryptUtil.encrypt(info);

            String encodeInfo = URLEncoder.encode(encryptedInfo, "utf-8");
            url = url + encodeInfo;
        } catch (Exception e) {
            e.printStackTrace();
        }

        DebugLog.info("updateCheckTaskState url", url);

        if (url != null) {
            try {
                HttpClient client = HttpClient.createDefault();
                String content = client.get(context, url);
                if (!TextUtils.isEmpty(content)) {
                    // URLDecoder解码
                    content = URLDecoder.decode(content, "utf-8");
                    JSONObject json = new JSONObject(EncryptUtil.decrypt(content));

                    DebugLog.info("updateCheckTaskState onResponse", json.toString());

                    // The timestamp is written only after a code 200 reply, so a network or server
                    // failure lets the very next call retry.
                    int code = json.optInt("code");
                    if (200 == code) {
                        JSONArray array = json.optJSONArray("task_id");
                        if (array != null && array.length() > 0) {
                            for (int i = 0; i < array.length(); i++) {
                                JSONObject item = array.optJSONObject(i);
                                String taskId = item.optString("task_id");
                                int codeId = item.optInt("code_id");
                                // code_id 2 sets the stored state to 6 and code_id 3 sets it to 9.
                                // Other values leave the row as it is, so it stays in the auditing
                                // list for the next query.
                                if (codeId == 2) {
                                    TaskDatabase.updateStateById(context, taskId, 6);
                                } else if (codeId == 3) {
                                    TaskDatabase.updateStateById(context, taskId, 9);
                                }
                            }
                        }
                        //记录时间
                        CounterStore.putLong(context, "updateCheckTaskStateTime", System.currentTimeMillis());
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    // 审核状态查询间隔：1小时
    private static final long QUERY_INTERVAL = 60 * 60 * 1000;


    public interface TaskCallback {
        public void onSuccess();
        public void onFailure();
    }

    /**
     * MoneyInfoUpdater invokes these on its own worker thread, so a listener that updates UI must
     * switch threads itself.
     */
    public interface MoneyCallback {
        public void onSuccess();
        public void onFailure();
    }

    /**
     * Unlike the other two callbacks, failure here carries a message string.
     */
    public interface StringCallback {
        public void onSuccess();
        public void onFailure(String info);
    }
}
