/*
 * Password change screen with three fields: old, new and repeated new. On confirm, checks run on
 * the UI thread: no field blank, the two new entries equal, new different from old, and the format
 * rules. A worker thread then posts old password, new password and the stored account name to the
 * server. The handler closes the progress dialog and reads the reply under code 30. On success it
 * opens login and finishes; otherwise it shows the server's error_msg.
 */
package com.allario.bx.common;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.allario.bx.OAApplication;
import com.allario.bx.R;
import com.allario.bx.config.ActionUrl;
import com.allario.bx.http.HttpRequest;
import com.allario.bx.util.CheckNetUtil;
import com.allario.bx.util.EditValidataUtils;
import com.allario.bx.util.JsonUtils;
import com.allario.bx.util.LogHelper;
import com.allario.bx.util.ProgressDialogUtil;
import com.allario.bx.util.StringUtils;
import com.allario.bx.util.ToastUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdateNewPwdActivity extends BaseActivity implements View.OnClickListener {

	private View title_view;
	private Button btn_back;
	private TextView title_name;
	private View contentView;
	private Button btnSure;
	private EditText et_new_pwd;
	private EditText et_repeat_new_pwd;
	private EditText et_old_pwd;
	private String[] pwds;
	private List<EditText> ets;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		// 设置内容区域为自定义布局文件
		setContentLayout(R.layout.update_new_pwd_layout);
		// 将当前的activity加入集合，以便统一退出
		OAApplication.getInstance().addActivity(this);
		// 设置软键盘的输入模式
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		// 初始化界面
		init();
	}

	@Override
	public void init() {
		title_view = findViewById(R.id.home_inc_title);

		title_name = (TextView) title_view.findViewById(R.id.tv_title);

		title_name.setText("修改密码");

		btn_back = (Button) title_view.findViewById(R.id.btn_back);

		btn_back.setOnClickListener(this);

		// The fields are added below in the order old, new, repeat, which gives the indexes
		// valiEditText relies on: 0 old, 1 new, 2 repeat.
		ets = new ArrayList<EditText>();

		contentView = getLyContentView();
		contentView.setBackgroundResource(R.drawable.set_pwd_bg);

		btnSure = (Button) contentView.findViewById(R.id.btn_sure);

		et_new_pwd = (EditText) contentView.findViewById(R.id.et_new_password);
		et_repeat_new_pwd = (EditText) contentView.findViewById(R.id.et_repeat_new_password);
		et_old_pwd = (EditText) contentView.findViewById(R.id.et_old_password);

		et_repeat_new_pwd.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// The lookaheads require at least one digit and one letter, and matches() makes
				// the whole text 6 to 8 characters: "abc123" passes, "abcdef" fails for lack of a
				// digit, "abc12345x" fails at nine characters.
				String regex = "((?=.*\\d)(?=.*[a-zA-Z]).{6,8})$";

				if (!et_new_pwd.getText().toString().matches(regex)) {
					ToastUtils.showToast(UpdateNewPwdActivity.this, "你输入的新密码格式不符合，请重新输入");
				}

				// Returning false lets the touch reach the field, so it still takes focus and
				// opens the keyboard after the warning.
				return false;
			}
		});

		ets.add(et_old_pwd);
		ets.add(et_new_pwd);
		ets.add(et_repeat_new_pwd);

		btnSure.setOnClickListener(this);

		super.init();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		case R.id.btn_sure:

			// valiEditText shows its own toast on failure; the network check and the regex run
			// only after it passes.
			if (valiEditText()) {
				if (CheckNetUtil.isNetworkAvailable(this)) {

					String regex = "((?=.*\\d)(?=.*[a-zA-Z]).{6,8})$";

					// The touch warning does not block submission, so the pattern is checked again
					// here before any request is sent.
					if (!et_new_pwd.getText().toString().matches(regex)) {
						ToastUtils.showToast(this, "你输入的新密码格式不符合，请重新输入");
						return;
					}

					// Every message the handler receives closes this dialog first, including the
					// one sent after a failed request.
					ProgressDialogUtil.openProgressDialog(this, R.string.update_pwd, R.string.updating_pwd);

					AsynRequestFromService request = new AsynRequestFromService();
					request.start();
				} else {
					ToastUtils.showNetUnavailingToast(this);
				}
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 依次验证输入是否为空、新密码是否一致及格式是否正确
	 * 
	 * @return 全部验证通过时返回true
	 */
	private boolean valiEditText() {
		boolean isCanPost = true;
		// pwds is rebuilt on each call. The first field that is blank after trimming returns false
		// at once, and its toast names only that field: old filled and new blank gives "请输入新密码".
		pwds = new String[ets.size()];
		for (int i = 0; i < ets.size(); i++) {
			EditText et = ets.get(i);
			if (!StringUtils.isBlank(et.getText().toString().trim())) {
				pwds[i] = et.getText().toString().trim();
			} else {
				switch (i) {
				case 0:
					ToastUtils.showToast(this, "请输入原始密码");
					break;
				case 1:
					ToastUtils.showToast(this, "请输入新密码");
					break;
				case 2:
					ToastUtils.showToast(this, "请再次输入新密码");
					break;
				default:
					break;
				}
				return false;
			}
		}
		// Only the first failing check shows a toast. Old "abc123" with new and repeat both
		// "abc123" passes the equality check and then fails as same as old.
		if (!pwds[1].equals(pwds[2])) {
			ToastUtils.showToast(this, "两次输入的新密码不相同");
			isCanPost = false;

		} else if (pwds[0].equals(pwds[1])) {
			ToastUtils.showToast(this, "原始密码和新密码不能相同");
			isCanPost = false;
		} else {
			boolean isValid = EditValidataUtils.checkPassword(pwds[1]);
			if (isValid == false) {
				ToastUtils.showToast(this, "密码由6-8位字母加数字组成");
				isCanPost = false;
			}
		}

		return isCanPost;
	}

	class AsynRequestFromService extends Thread {

		@Override
		public void run() {
			Message msg = handler.obtainMessage();

			SharedPreferences mpref = OAApplication.mprefs;
			Map<String, String> hashMap = new HashMap<String, String>();
			// Values are read from the fields again here and trimmed the same way as in
			// valiEditText; userName falls back to an empty string when no account is stored.
			hashMap.put("oldPassword", et_old_pwd.getText().toString().trim());
			hashMap.put("newPassword", et_new_pwd.getText().toString().trim());
			hashMap.put("userName", mpref.getString("useraccount", ""));
			hashMap.put("userPassType", "false");
			try {
				// If the request throws, obj stays null but the message is still sent with code
				// 30, and the handler treats a null or blank obj as a request error.
				msg.obj = HttpRequest.request(ActionUrl.UPDATE_NEW_PWD, hashMap);

			} catch (Exception e) {
				e.printStackTrace();
				LogHelper.logToFile(LogHelper.getStackMsg(e));
				LogHelper.upLoadErrorLog();
			}
			msg.what = 30;
			handler.sendMessage(msg);
			super.run();
		}

	}

	Handler handler = new Handler() {

		public void handleMessage(Message msg) {
			ProgressDialogUtil.closeProgressDialog();

			// The null/blank test comes before the switch, so any empty reply shows the generic
			// request error toast.
			if (msg.obj != null&&StringUtils.isNotBlank(msg.obj.toString())) {
				switch (msg.what) {
				case 30:
					try {

						boolean success = JsonUtils.getSuccessResult(msg.obj.toString());
						if (success) {
							// 密码修改成功
							ToastUtils.showToast(UpdateNewPwdActivity.this, "密码修改成功");
							Intent intent = new Intent(UpdateNewPwdActivity.this, LoginActivity.class);

							startActivity(intent);
							finish();
						} else {
							// The reply is parsed again only to read error_msg; if that key is
							// missing, the JSONException is logged and no toast appears.
							JSONObject json = new JSONObject(msg.obj.toString());
							ToastUtils
									.showToast(UpdateNewPwdActivity.this, json.getString("error_msg"));
						}

					} catch (JSONException e) {
						e.printStackTrace();
						LogHelper.logToFile(LogHelper.getStackMsg(e));
						LogHelper.upLoadErrorLog();
					}
					break;
				default:
					break;
				}
			} else {
				ToastUtils.showRequestErrorToast(UpdateNewPwdActivity.this);
			}

		};

	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = false;
		// Back is handled only on ACTION_DOWN, and it just closes this screen without a
		// confirmation dialog.
		if (keyCode == android.view.KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			finish();
			result = true;
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}

}
