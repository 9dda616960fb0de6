/*
 * Lets a user request a new password by username and email. init takes its views from the content
 * that setContentLayout inflated into the base layout and pre-fills the username from the userName
 * extra. A valid submit opens a progress dialog and starts SendEmailToInternet, which sends the
 * trimmed fields to the server off the main thread and hands the response to handler as message
 * 23. handler closes the dialog and shows either the server's error message or a confirmation,
 * saving the returned session id on success.
 */
package com.allario.bx.common;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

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
 * 密码找回界面类
 */
public class GetPWDInfoActivity extends BaseActivity implements View.OnClickListener {

	private EditText et_username;
	private EditText et_email;
	private Button btn_commit;
	private Button btn_back_to_login;
	private View contentView;
	private Button left_btn;
	/**
	 * Insertion-ordered and reused across submits; each request overwrites the same two keys.
	 */
	private Map<String, String> params;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before init, since getLyContentView returns null until content has been
		// inflated.
		setContentLayout(R.layout.get_validate_layout);
		OAApplication.getInstance().addActivity(this);
		init();
	}

	@Override
	public void init() {
		contentView = getLyContentView();
		contentView.setBackgroundResource(R.drawable.set_pwd_bg);
		btn_commit = (Button) contentView.findViewById(R.id.btn_commit);
		btn_back_to_login = (Button) contentView.findViewById(R.id.btn_back_to_login);
		et_username = (EditText) contentView.findViewById(R.id.et_find_pwd_name);
		et_email = (EditText) contentView.findViewById(R.id.et_find_pwd_email);
		//初始化左边按钮
		left_btn = (Button) contentView.findViewById(R.id.btn_left);
		left_btn.setBackgroundResource(R.drawable.back);
		left_btn.setOnClickListener(this);
		
		//设置标题
		TextView tv_title = (TextView) contentView.findViewById(R.id.tv_title);
		tv_title.setText("找回密码");
		//初始化用户名
		String userName = this.getIntent().getStringExtra("userName");
		if(userName!=null){
			et_username.setText(userName);
		}
		btn_commit.setOnClickListener(this);
		btn_back_to_login.setOnClickListener(this);
		params = new LinkedHashMap<String, String>();
		// Applies the skin to the base class's own title view, which this method leaves unchanged.
		super.init();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_commit:
			// Checks run in order and stop at the first failure: network, then username, then
			// email.
			if (!CheckNetUtil.isNetworkAvailable(GetPWDInfoActivity.this)) {
				ToastUtils.showNetUnavailingToast(GetPWDInfoActivity.this);
				return;
			} else if (StringUtils.isBlank(et_username.getText().toString())) {
				ToastUtils.showToast(GetPWDInfoActivity.this, "请输入用户 名");
				return;
			} else if (StringUtils.isBlank(et_email.getText().toString().trim())) {
				ToastUtils.showToast(GetPWDInfoActivity.this, "请输入正确的邮箱");
				return;
			}
			//弹出等待框
			ProgressDialogUtil.openProgressDialog(GetPWDInfoActivity.this,
					R.string.list_title_load, R.string.list_loading);
			// 新开线程提交找回密码请求
			new SendEmailToInternet().start();
			break;
		case R.id.btn_back_to_login:
		case R.id.btn_left://返回到登陆界面
			this.finish();
			break;

		default:
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			finish();
			return true;// 处理完后,不再向上传递事件
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 发送邮箱到外网服务器的线程
	 * 
	 */
	class SendEmailToInternet extends Thread {

		@Override
		public void run() {
			// 建立参数Map
			params.put("userName", et_username.getText().toString().trim());
			params.put("userEmail", et_email.getText().toString().trim());
			Message msg = handler.obtainMessage();
			try {
				// If the request throws, msg.obj stays null and handler shows the request error
				// toast.
				msg.obj = HttpRequest.request(ActionUrl.GET_NEW_PWD, params);
			} catch (Exception e) {
				e.printStackTrace();
				LogHelper.logToFile(LogHelper.getStackMsg(e));
				LogHelper.upLoadErrorLog();
			}
			// Must match the case in handler; any other value is ignored after the dialog closes.
			msg.what = 23;// 修改密码固定值
			handler.sendMessage(msg);
			super.run();
		}
	}

	/**
	 * Created while the activity is constructed on the main thread, so messages from the worker
	 * thread are handled there and may touch views.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			ProgressDialogUtil.closeProgressDialog();
			if (msg.obj == null || StringUtils.isBlank(msg.obj.toString())) {
				ToastUtils.showRequestErrorToast(GetPWDInfoActivity.this);
				return;
			}
			JSONObject oj = null;
			switch (msg.what) {
			case 23:	//新密码通知邮箱
				try {
					if (JsonUtils.getSuccessResult(msg.obj.toString())) {
						oj = new JSONObject(msg.obj.toString());
						SharedPreferences.Editor editor = OAApplication.mprefs.edit();
						// The session id comes from the JESSONID field; optString does not throw
						// when that field is missing.
						editor.putString("jsessionid", oj.optString("JESSONID"));
						editor.commit();
						ToastUtils.showToast(GetPWDInfoActivity.this,"密码已经发送到您的邮箱");
					} else {
						// getString throws if error_msg is absent; the exception is logged and
						// uploaded below and no toast is shown.
						JSONObject jo = new JSONObject(msg.obj.toString());
						ToastUtils.showToast(GetPWDInfoActivity.this,jo.getString("error_msg"));
					}
				} catch (JSONException e1) {
					e1.printStackTrace();
					LogHelper.logToFile(LogHelper.getStackMsg(e1));
					LogHelper.upLoadErrorLog();
				}
				break;
			default:
				break;
			}
		}

	};
}
