/*
 * Splash screen that decides how the app reaches the login screen. With no network it shows a
 * toast and opens login at once. With a network it either waits three seconds, if the dictionary
 * import flag is already stored, or starts a background thread that downloads the dictionary data
 * and replaces the local copy. The thread reports back through the shared handler, and each of its
 * message codes (0, 1, 500) ends by opening login and finishing this screen.
 */
package com.allario.bx.common;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;

import com.allario.bx.OAApplication;
import com.allario.bx.R;
import com.allario.bx.config.ActionUrl;
import com.allario.bx.http.HttpRequest;
import com.allario.bx.service.DicDataService;
import com.allario.bx.util.CheckNetUtil;
import com.allario.bx.util.DialogUtils;
import com.allario.bx.util.JsonUtils;
import com.allario.bx.util.LogHelper;
import com.allario.bx.util.PreferencesUtils;
import com.allario.bx.util.ToastUtils;

public class StartActivity extends BaseActivity {

	private SharedPreferences mpref;
	private boolean isFirstLogin;

	Intent intent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.start_layout);
		// 将当前的activity加入集合，以便统一退出
		OAApplication.getInstance().addActivity(this);
		mpref = OAApplication.mprefs;
		isFirstLogin = mpref.getBoolean("isFirstLogin", true);
		// Built once here and reused by every branch that leaves this screen, including those in
		// the handler.
		intent = new Intent(StartActivity.this, LoginActivity.class);
		// 判断是否有网络
		if (CheckNetUtil.isNetworkAvailable(StartActivity.this)) {
			// 判断是否已经上传了数据字典到数据库
			if (PreferencesUtils.hasImport(this, "has_import_to_dicdata")) {
				Message msg = this.handler.obtainMessage();
				msg.what = 0;
				// Code 0 is posted with a 3000 ms delay so the splash layout stays visible before
				// login opens.
				this.handler.sendMessageDelayed(msg, 3000);
			} else {
				GetDicTable dicData = new GetDicTable();
				dicData.start();
			}
		} else {
			ToastUtils.showToast(StartActivity.this, "无网络连接请确认是否打开网络连接");
			startActivity(intent);
			finish();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	class GetDicTable extends Thread {

		@Override
		public void run() {
			Message msg = handler.obtainMessage();
			String response = null;
			try {
				response = HttpRequest.request(ActionUrl.GET_ALLDICDATA, null);
				if (JsonUtils.getSuccessResult(response)) {
					// 数据字典保存到数据库，结果交给handler记录
					DicDataService dicDataService = new DicDataService(StartActivity.this);
					// Existing rows are cleared before saving so a repeated import does not add
					// duplicates; saveAll's Boolean result travels as obj and is read by the
					// handler under code 500.
					dicDataService.deleteAll();
					msg.what = 500;
					msg.obj = dicDataService.saveAll(JsonUtils.paraseDicData(response));
					handler.sendMessage(msg);
					return;
				}
			} catch (Exception e) {
				LogHelper.logToFile(LogHelper.getStackMsg(e));
				LogHelper.upLoadErrorLog();
			}
			// Reached when the request throws or the reply is not a success; in the second case
			// obj carries the reply text, so the handler shows no toast.
			msg.what = 1;
			// A null obj tells the handler the request failed, because the exception path never
			// assigns response.
			msg.obj = response;
			handler.sendMessage(msg);
		}
	}

	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// The handler was created on the main thread during construction, so these screen
			// changes run there even though the download thread sends the messages.
			if (msg.what == 0) {
				startActivity(intent);
				finish();
			} else if (msg.what == 1) {
				if (msg.obj == null) {
					ToastUtils.showToast(StartActivity.this, "无法连接服务器,请确认是否打开网络连接");
				}

				startActivity(intent);
				finish();
			} else if (msg.what == 500) {
				// 状态记录已全部上传到数据字典
				boolean isSaveReslut = (Boolean) msg.obj;
				// The flag is stored only when saveAll returned true, so a failed save makes the
				// next start download the dictionary again.
				if (isSaveReslut) {
					PreferencesUtils.saveImportFlag(StartActivity.this, "has_import_to_dicdata");
				}

				startActivity(intent);
				finish();
			}
		}
	};

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Returning true consumes the back key, so the exit dialog replaces the default close.
			DialogUtils.createExitDialog(this);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

}
