/*
 * Lets the user email an invitation to a friend. onClick checks the two fields and the network,
 * opens a progress dialog and starts a SendInviteFriend thread, which posts the email and content
 * to the invite URL. The thread always sends its raw response to the handler as message 1, with
 * null if the request threw. The handler closes the dialog, then either shows a success toast and
 * finishes, shows the server's error_msg, or shows a generic request-error toast.
 */
package com.allario.bx.common;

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

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class InviteFriendActivity extends BaseActivity implements View.OnClickListener{

	private View contentView;
	private TextView sure;
	private EditText et_email;
	private EditText et_content;
	private Button btn_left;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentLayout(R.layout.invite_friend);		
		OAApplication.getInstance().addActivity(this);
		init();	
		
	}

	@Override
	public void init() {
		contentView = getLyContentView();
		contentView.setBackgroundResource(R.drawable.set_pwd_bg);
		sure = (TextView) contentView.findViewById(R.id.btn_sure);
		et_email = (EditText) contentView.findViewById(R.id.et_email);
		et_content= (EditText) contentView.findViewById(R.id.et_content);
		btn_left = (Button) contentView.findViewById(R.id.btn_back);
		sure.setOnClickListener(this);
		btn_left.setOnClickListener(this);
		super.init();
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			this.finish();
			break;
		case R.id.btn_sure:// 邀请
			// Content is checked before email, so if both are blank only the content prompt
			// appears.
			if (StringUtils.isBlank(et_content.getText().toString().trim())) {
				ToastUtils.showToast(InviteFriendActivity.this, "请输入邀请内容");
				return;
			}
			if (StringUtils.isBlank(et_email.getText().toString().trim())) {
				ToastUtils.showToast(InviteFriendActivity.this, "请输入好友邮箱");
				return;
			}
			// This only looks for an "@" anywhere, so "a@" passes; unlike the blank check, this
			// test uses the untrimmed text.
			if(!et_email.getText().toString().contains("@")){
				ToastUtils.showToast(InviteFriendActivity.this, "邮箱格式不正确");
				return;
			}
			if (CheckNetUtil.isNetworkAvailable(this)) {
				// The dialog stays open until handleMessage closes it, which happens on every path
				// because run always sends a message.
				ProgressDialogUtil.openProgressDialog(this,"邀请好友","正在发送邀请，请稍候...");
				// 发送邀请
				new SendInviteFriend().start();
			} else {
				System.out.println("1-----err");
				ToastUtils.showNetUnavailingToast(this);
			}
			break;
		default:
			break;
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes the activity on ACTION_DOWN and consumes the event; any other key goes to
		// the default handling.
		if ((keyCode == KeyEvent.KEYCODE_BACK)
				&& (event.getAction() == KeyEvent.ACTION_DOWN)) {// 点击BACK键响应事件
			this.finish();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	class SendInviteFriend extends Thread {
		@Override
		public void run() {
			String result = null;
			Message msg = handler.obtainMessage();
			Map<String, String> map = new HashMap<String, String>();
			// The values are sent untrimmed, even though validation trimmed them.
			map.put("email", et_email.getText().toString());
			map.put("inviteContent", et_content.getText().toString());

			try {

				result = HttpRequest.request(ActionUrl.SENT_INVIE_FRIEND, map);
				
				System.out.println(result+"------------sendemail");

			} catch (Exception e) {
				// After an exception result stays null, so the handler shows the generic
				// request-error toast.
				LogHelper.logToFile(LogHelper.getStackMsg(e));
				LogHelper.upLoadErrorLog();
			}

			msg.what = 1;
			msg.obj = result;

			handler.sendMessage(msg);
		}
	}

	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			ProgressDialogUtil.closeProgressDialog();
			// A null or blank response is handled before the switch on what.
			if(msg.obj == null || !StringUtils.isNotBlank(msg.obj.toString())){
				ToastUtils.showRequestErrorToast(InviteFriendActivity.this);
			}else{
				switch (msg.what) {
				case 1:
					try {
						if (JsonUtils.getSuccessResult(msg.obj.toString())) {
							ToastUtils.showToast(InviteFriendActivity.this, "邀请好友发送成功");
							InviteFriendActivity.this.finish();
						}else {
							// On failure the body is parsed again to read error_msg; if that key
							// is missing, the JSONException is only logged and no toast is shown.
							JSONObject obj = new JSONObject(msg.obj.toString());
							ToastUtils.showToast(InviteFriendActivity.this, obj.getString("error_msg"));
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
			}
		}
	};

}
