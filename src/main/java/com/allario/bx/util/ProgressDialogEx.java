package com.allario.bx.util;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.allario.bx.R;

public class ProgressDialogEx extends Dialog {

    private TextView tv_title; // 标题
    private TextView tv_Precent;// 百分比
    private TextView tv_otherMsg;// 其他消息，目前显示进度信息
    private ProgressBar progressBar;// 进度条

    public int intFlagMax = 1;// 设置最大值
    public int intCurrentValueFlag = 2;// 设置当前值
    public int intOtherMsg = 3;// 其他消息

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Log.i("msbObject", msg.obj.toString());
            if (msg.what == intFlagMax) {
                intMaxValue = Integer.parseInt(msg.obj.toString());
                progressBar.setMax(intMaxValue);
                Log.i("maxValue", intMaxValue + "");
            }
            if (msg.what == intCurrentValueFlag) {
                int value = Integer.parseInt(msg.obj.toString());
                progressBar.setProgress(value);
                Log.i("currentValue", value + "");

                int intValue = (int) (((float) value / intMaxValue) * 100);
                tv_Precent.setText(intValue + "%");

                tv_otherMsg.setText(value + "k/" + intMaxValue + "k");
            }
        }
    };

    private int intMaxValue = 100;

    public ProgressDialogEx(Context context) {
        super(context, R.style.dialog);
        setContentView(R.layout.progressdialog);

        Window window = this.getWindow();
        WindowManager.LayoutParams params = window.getAttributes();

        DisplayMetrics display = getWeithHeight(context);
        params.width = display.widthPixels;
        params.height = 200;
        params.gravity = Gravity.TOP;
        window.setAttributes(params);

        tv_title = (TextView) findViewById(R.id.tv_Title);
        tv_Precent = (TextView) findViewById(R.id.tvPercent);
        tv_otherMsg = (TextView) findViewById(R.id.tvOtherMsg);
        progressBar = (ProgressBar) findViewById(R.id.progressBar1);

    }

    @Override
    public void setTitle(CharSequence title) {
        tv_title.setText(title);
    }

    /***
     * 设置最大值
     *
     * @param maxValue
     */
    public void setProgressMax(int maxValue) {
        Message msg = handler.obtainMessage();
        msg.what = intFlagMax;
        msg.obj = maxValue;
        handler.sendMessage(msg);
    }

    /***
     * 设置当前值
     *
     * @param value
     */
    public void setProgressValue(int value) {
        Message msg = handler.obtainMessage();
        msg.what = intCurrentValueFlag;
        msg.obj = value;
        handler.sendMessage(msg);
    }

    /***
     * 获取设备宽度和高度
     *
     * @param context
     * @return 屏幕显示信息
     */
    private DisplayMetrics getWeithHeight(Context context) {
        return context.getResources().getDisplayMetrics();
    }
}
