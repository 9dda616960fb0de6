package com.allario.bx.util;

import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.allario.bx.OAApplication;
import com.allario.bx.config.ActionUrl;
import com.allario.bx.http.HttpRequest;

import org.json.JSONException;
import org.json.JSONObject;

public class RefleshNewMessagesCount extends Thread {

    private SharedPreferences mpref = OAApplication.mprefs;

    private Handler handler;

    private String noReadedWipeoutCounts;
    private String success;

    public RefleshNewMessagesCount() {

    }

    public RefleshNewMessagesCount(Handler handler) {
        this.handler = handler;
    }

    @Override
    public void run() {
        String response = null;
        try {
            response = HttpRequest.request(ActionUrl.GET_UPDTEHOMEDATA, null);
        } catch (Exception e) {
            LogHelper.logToFile(LogHelper.getStackMsg(e));
            LogHelper.upLoadErrorLog();
        }
        Log.i("coder", "UPDATEHOMEDATA:" + response);
        if (response != null) {
            try {
                JSONObject jsonObject = new JSONObject(response);
                noReadedWipeoutCounts = jsonObject.getString("noReadedWipeoutCounts");
                success = jsonObject.getString("success");
                SharedPreferences.Editor editor = mpref.edit();
                editor.putString("noReadedWipeoutCounts", noReadedWipeoutCounts);
                editor.commit();

                // the no-argument constructor leaves no handler to notify
                if (handler != null) {
                    Message msg = handler.obtainMessage();
                    msg.what = 101010;
                    msg.obj = success;
                    handler.sendMessage(msg);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        super.run();
    }

}
