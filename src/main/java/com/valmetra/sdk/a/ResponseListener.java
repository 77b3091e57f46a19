/*
 * Turns an HTTP response from an asynchronous request into Callback calls. A missing or non-200
 * response, an empty body and unparseable JSON each become onError with a fixed code, while a
 * parsed body is judged by its response_code field. On success the content passed on comes from
 * content_msg, else viewRecords, else an empty string. onStart is forwarded to the callback
 * unchanged.
 */
package com.valmetra.sdk.a;

import android.content.Context;
import android.util.Log;

import com.valmetra.sdk.net.AsyncRequest;
import com.valmetra.sdk.net.HttpResponse;
import com.valmetra.sdk.util.StringUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class ResponseListener extends AsyncRequest.ResponseHandler{

    private String tag = "OffWowDataListener";
    private Context context ;
    private Callback callback;

    public ResponseListener(Context context , Callback callback) {
        this.callback = callback;
    }

    private static final int SUCCESS_CODE = 1;
    private static final int FAILURE_CODE = 2 ;



    @Override
    protected void onStart() {
        callback.onStart();
    }

    @Override
    protected void onResponse(com.valmetra.sdk.net.HttpResponse response) {
        // A null response and every non-200 status share error code 404, so the callback cannot
        // tell them apart by code.
        if (response == null || response.getStatusCode() != 200) {
            callback.onError(404,"无网络连接!");
            return;
        }
        Log.i(tag, response.getMessage());
        String data = response.getBody();
        Log.i(tag, data);
        if (StringUtils.isEmpty(data)) {
            callback.onError(101,"服务器无响应!");
            return;
        }

        try {
            JSONObject json = new JSONObject(data);
            // A body without response_code counts as success, e.g. {"content_msg":"hi"} yields
            // onSuccess("hi").
            int code = json.optInt("response_code", SUCCESS_CODE);
            String msg = json.optString("response_msg", "");
            if (SUCCESS_CODE == code) {
                String msgContent = "";
                if (json.has("content_msg")) {
                    msgContent = json.optString("content_msg","");
                    callback.onSuccess(msgContent);
                }else if (json.has("viewRecords")) {
                    msgContent = json.optString("viewRecords","");
                    callback.onSuccess(msgContent );
                }else{
                    callback.onSuccess("");
                }
            }else {
                // Any other code, including 2 or 0, is passed through with response_msg, which
                // defaults to an empty string.
                callback.onError(code,msg);
            }
        }catch(JSONException e){
            e.printStackTrace();
            callback.onError(FAILURE_CODE, "服务器响应异常!");
        }
    }

    public static abstract class Callback {
        public void onStart(){}
        public abstract void onSuccess(String content);
        public abstract void onError(int code , String msg);
    }
}
