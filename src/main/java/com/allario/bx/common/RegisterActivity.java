/*
 * Collects phone, name and password, then checks the network and the non-blank fields on the UI
 * thread. It then posts them from a RegisterToInternet worker thread, which hands the raw response
 * back through handler on the main thread. The handler closes the progress dialog and either opens
 * LoginActivity with the phone and password as extras or shows the server's error. The three
 * String fields are written in onClick before the thread starts and are read by both the thread
 * and the handler, so they carry one submission's values between the steps.
 */
package com.allario.bx.common;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.allario.bx.OAApplication;
import com.allario.bx.R;
import com.allario.bx.config.ActionUrl;
import com.allario.bx.http.HttpRequest;
import com.allario.bx.util.CheckNetUtil;
import com.allario.bx.util.JsonUtils;
import com.allario.bx.util.LogHelper;
import com.allario.bx.util.ProgressDialogUtil;
import com.allario.bx.util.StringUtils;
import com.allario.bx.util.ToastUtils;

import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 企业注册界面: 手机号(即登录名)、姓名、密码提交到服务器, 成功后回到登录界面并填好用户名和密码
 */
public class RegisterActivity extends Activity implements View.OnClickListener {

	private EditText et_phone;
	private EditText et_full_name;
	private EditText et_password;
	private Button btn_commit;
	private Button btn_back;
	private String phone;
	private String fullName;
	private String pwd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.register);
		OAApplication.getInstance().addActivity(this);
		init();
	}

	public void init() {
		et_phone = (EditText) findViewById(R.id.et_register_phone);
		et_full_name = (EditText) findViewById(R.id.et_register_name);
		et_password = (EditText) findViewById(R.id.et_register_pwd);
		btn_commit = (Button) findViewById(R.id.btn_register_commit);
		btn_back = (Button) findViewById(R.id.btn_register_back);
		btn_commit.setOnClickListener(this);
		btn_back.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_register_commit:
			phone = et_phone.getText().toString().trim();
			fullName = et_full_name.getText().toString().trim();
			// Unlike phone and name, the password is not trimmed, so leading or trailing spaces
			// are sent as typed. isBlank still rejects a password made only of spaces.
			pwd = et_password.getText().toString();
			// The checks run in order and stop at the first failure, so each tap shows at most one
			// toast.
			if (!CheckNetUtil.isNetworkAvailable(RegisterActivity.this)) {
				ToastUtils.showNetUnavailingToast(RegisterActivity.this);
				return;
			} else if (StringUtils.isBlank(phone)) {
				ToastUtils.showToast(RegisterActivity.this, "请输入手机号");
				return;
			} else if (StringUtils.isBlank(fullName)) {
				ToastUtils.showToast(RegisterActivity.this, "请输入姓名");
				return;
			} else if (StringUtils.isBlank(pwd)) {
				ToastUtils.showToast(RegisterActivity.this, "请输入密码");
				return;
			}
			// The dialog opened here is closed by handleMessage on every outcome, because the
			// worker sends its message even after a failed request.
			ProgressDialogUtil.openProgressDialog(RegisterActivity.this, "企业注册", "正在提交，请稍候...");
			// 新开线程提交注册请求
			new RegisterToInternet().start();
			break;
		case R.id.btn_register_back:
			finish();
			break;
		default:
			break;
		}
	}

	/**
	 * 提交注册信息的线程
	 */
	class RegisterToInternet extends Thread {

		@Override
		public void run() {
			Map<String, String> params = new LinkedHashMap<String, String>();
			params.put("phone", phone);
			params.put("fullName", fullName);
			params.put("password", pwd);
			// Obtaining the message from handler targets it at the main-thread handler, so
			// sendMessage below runs handleMessage on the UI thread.
			Message msg = handler.obtainMessage();
			try {
				// If the request throws, obj stays null and the handler treats the result as a
				// request error.
				msg.obj = HttpRequest.request(ActionUrl.REGISTER, params);
			} catch (Exception e) {
				e.printStackTrace();
				LogHelper.logToFile(LogHelper.getStackMsg(e));
				LogHelper.upLoadErrorLog();
			}
			// handleMessage does not read what, so the value only labels the message.
			msg.what = 1;
			handler.sendMessage(msg);
		}
	}

	/**
	 * Created as a field while the Activity is constructed on the main thread, so it binds to the
	 * main looper.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			ProgressDialogUtil.closeProgressDialog();
			// A null or blank body, whether from a failed request or an empty reply, shows the
			// generic error toast.
			if (msg.obj == null || StringUtils.isBlank(msg.obj.toString())) {
				ToastUtils.showRequestErrorToast(RegisterActivity.this);
				return;
			}
			try {
				// A JSONException from either branch, such as a body the JSONObject constructor
				// cannot parse, ends in the generic error toast below.
				if (JsonUtils.getSuccessResult(msg.obj.toString())) {
					ToastUtils.showToast(RegisterActivity.this, "注册成功");
					Intent intent = new Intent(RegisterActivity.this, LoginActivity.class);
					// LoginActivity receives the trimmed phone and the untrimmed password under
					// these two keys.
					intent.putExtra("register_ph", phone);
					intent.putExtra("register_pswd", pwd);
					startActivity(intent);
					// finish removes the registration screen, so Back from the login screen does
					// not return to it.
					finish();
				} else {
					JSONObject jo = new JSONObject(msg.obj.toString());
					// Shows the server's error_msg, or 注册失败 when that key is absent.
					ToastUtils.showToast(RegisterActivity.this, jo.optString("error_msg", "注册失败"));
				}
			} catch (JSONException e) {
				e.printStackTrace();
				LogHelper.logToFile(LogHelper.getStackMsg(e));
				ToastUtils.showRequestErrorToast(RegisterActivity.this);
			}
		}
	};
}
