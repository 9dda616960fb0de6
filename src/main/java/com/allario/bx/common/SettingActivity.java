/*
 * Presents the settings menu and runs a manual data sync from it. Positions 0, 1, 3 and 4 of the
 * list open other screens. Position 2 checks the network, resets four flags, records the sync time
 * and starts UpdateDataThread and GetDicTable in parallel. UpdateDataThread replaces the locally
 * stored departments and users, and GetDicTable replaces the stored dictionary table; each posts
 * one message with what set to 1 or 2 and arg1 set to 1 for success. The handler runs on the main
 * thread and marks each job completed; only after both have reported does it close the progress
 * dialog and show a single success or failure toast.
 */
package com.allario.bx.common;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.allario.bx.OAApplication;
import com.allario.bx.R;
import com.allario.bx.apply.adapter.SettingAdapter;
import com.allario.bx.config.ActionUrl;
import com.allario.bx.http.HttpRequest;
import com.allario.bx.model.Department;
import com.allario.bx.model.DicDataModel;
import com.allario.bx.model.UserInfo;
import com.allario.bx.service.DepartmentService;
import com.allario.bx.service.DicDataService;
import com.allario.bx.service.UserInfoService;
import com.allario.bx.suggestion.SuggestionMainTabActivity;
import com.allario.bx.util.CheckNetUtil;
import com.allario.bx.util.DialogUtils;
import com.allario.bx.util.JsonUtils;
import com.allario.bx.util.LogHelper;
import com.allario.bx.util.ProgressDialogUtil;
import com.allario.bx.util.ToastUtils;
import com.allario.bx.view.CornerListView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * @describe 处理设置界面
 * @fileName SettingActivity.java
 */
public class SettingActivity extends BaseActivity implements View.OnClickListener {

	private CornerListView listView;
	private int[] imageIcons;
	private String[] settingStrs;
	private View titleView;
	private TextView title_name;
	private SharedPreferences mpref;

	private DepartmentService departmentService;
	private UserInfoService userInfoService;
	private DicDataService dicDataService;
	private List<Department> departments;
	private List<UserInfo> userInfos;
	/**
	 * These are completion and success flags for each sync job, written only by handler; success
	 * is reported only when both success flags are true.
	 */
	private boolean isDeptCompleted = false;
	private boolean isDicCompleted = false;
	private boolean isDepteSuccess = false;
	private boolean isDicSuccess = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting2);
		OAApplication.getInstance().addActivity(this);
		departments = new ArrayList<Department>();
		userInfos = new ArrayList<UserInfo>();
		findViewById(R.id.exit).setOnClickListener(this);
		findViewById(R.id.btn_back).setOnClickListener(this);
		departmentService = new DepartmentService(this);
		userInfoService = new UserInfoService(this);
		listView = (CornerListView) findViewById(R.id.list1);

		// Five icons, matching positions 0 to 4 handled in the click listener.
		imageIcons = new int[] { R.drawable.moreitems_setting_icon,
				R.drawable.moreitems_setting_icon,
				R.drawable.moreitems_setting_icon,
				R.drawable.moreitems_setting_icon,
				R.drawable.moreitems_setting_icon };
		settingStrs = getResources().getStringArray(R.array.setting_str);
		SettingAdapter adapter = new SettingAdapter(this, imageIcons,
				settingStrs);
		listView.setAdapter(adapter);
		// init must run before any click, because it sets mpref, which the sync item uses, and
		// creates dicDataService, which GetDicTable uses.
		init();
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				Intent intent;
				switch (position) {
				case 0:
					intent = new Intent(SettingActivity.this,
							RemindSetActivity.class);
					startActivity(intent);
					break;
				case 1:
					startActivity(new Intent(SettingActivity.this,
							UpdateNewPwdActivity.class));
					break;
				case 2:
					if (!CheckNetUtil.isNetworkAvailable(SettingActivity.this)) {
						ToastUtils.showNetUnavailingToast(SettingActivity.this);
						break;
					}
					// Resetting the flags lets a second sync wait for both new results; if they
					// were left true from a previous run, the first message would close the dialog
					// at once.
					isDeptCompleted = false;
					isDicCompleted = false;
					isDepteSuccess = false;
					isDicSuccess = false;
					ProgressDialogUtil.openProgressDialog(SettingActivity.this,
							"系统提示", "正在同步数据...", false);
					// The time is stored when the sync starts, whether or not the sync later
					// succeeds.
					SharedPreferences.Editor editor = mpref.edit();
					editor.putLong("last_update_time",
							System.currentTimeMillis());
					editor.commit();
					// 同步数据
					new UpdateDataThread().start();
					new GetDicTable().start();
					break;
				case 3:
					startActivity(new Intent(SettingActivity.this,
							SuggestionMainTabActivity.class));
					break;
				case 4:
					intent = new Intent(SettingActivity.this,
							AboutActivity.class);
					startActivity(intent);
					break;
				}

			}
		});

	}

	@Override
	public void init() {
		mpref = OAApplication.mprefs;
		titleView = findViewById(R.id.common_title);
		title_name = (TextView) titleView.findViewById(R.id.tv_title);
		title_name.setText("设置");
		// The title view is handed to the base class before super.init runs.
		super.titleView = titleView;
		dicDataService = new DicDataService(this);
		super.init();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		case R.id.exit:
			DialogUtils.createExitDialog(this);
			break;
		}
	}

	/**
	 * @describe 后台获取数据字典表
	 */

	class GetDicTable extends Thread {
		@Override
		public void run() {
			Message msg = handler.obtainMessage();
			try {
				// Without a success result, arg1 keeps the 0 of a freshly obtained message, so an
				// error response counts as a failure.
				msg.what = 2;
				String response = HttpRequest.request(ActionUrl.GET_ALLDICDATA,
						null);
				msg.obj = response;
				Log.i("coder", "dicData:" + response);
				if (JsonUtils.getSuccessResult(response)) {
					List<DicDataModel> dataModels = JsonUtils
							.paraseDicData(response);
					// The old dictionary is deleted before the new rows are saved, and only the
					// save result decides arg1.
					dicDataService.deleteAll();
					boolean insertResult = dicDataService.saveAll(dataModels);
					msg.arg1 = insertResult ? 1 : 0;
				}
			} catch (Exception e) {
				LogHelper.logToFile(LogHelper.getStackMsg(e));
				LogHelper.upLoadErrorLog();
				Log.i("coder", "e:" + e.toString());
				msg.arg1 = 0;
			}
			handler.sendMessage(msg);
		}
	}

	class UpdateDataThread extends Thread {
		@Override
		public void run() {
			Map<String, String> params = new HashMap<String, String>();
			Message msg = handler.obtainMessage();
			msg.what = 1;
			String respose = null;
			try {
				respose = HttpRequest.request(ActionUrl.GET_DEPS_USERS, params);
				Log.i("coder", " GetDepsThread  respose:" + respose);
			} catch (Exception e) {
				Log.i("coder", " GetDepsThread e:" + e.toString());
				e.printStackTrace();
				LogHelper.logToFile(LogHelper.getStackMsg(e));
				LogHelper.upLoadErrorLog();
			}
			// A null response, whether from an exception or from the request itself, is reported
			// as a failure.
			if (respose != null) {
				try {
					if (JsonUtils.getSuccessResult(respose)) {
						Gson gson = new Gson();
						Type type = new TypeToken<List<UserInfo>>() {
						}.getType();
						Type type2 = new TypeToken<List<Department>>() {
						}.getType();
						userInfos = gson.fromJson(
								JsonUtils.getRetrunInfoStrArray(respose,
										"users"), type);
						Log.d("coder", "depts JSON:"
								+ JsonUtils.getRetrunInfoStrArray(respose,
										"depts"));
						departments = gson.fromJson(JsonUtils
								.getRetrunInfoStrArray(respose, "depts"), type2);
						// Each table is replaced only when its parsed list is non-empty, so an
						// empty or missing array keeps the stored rows; arg1 is still set to 1 in
						// that case.
						if (departments != null && departments.size() > 0) {
							Log.i("coder", "---departments.size:"
									+ departments.size());
							departmentService.deleteAll();
							departmentService.saveAll(departments);
						}
						if (userInfos != null && userInfos.size() > 0) {
							userInfoService.deleteAll();
							userInfoService.saveAll(userInfos);
						}
						msg.arg1 = 1;
					}
				} catch (Exception e) {
					LogHelper.logToFile(LogHelper.getStackMsg(e));
					LogHelper.upLoadErrorLog();
					Log.e("coder", "e:" + e.toString());
					msg.arg1 = 0;
				}
			} else {
				msg.arg1 = 0;
			}
			// One message is sent on every path, so handler receives both of the completions it
			// waits for.
			handler.sendMessage(msg);
		}
	}

	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				isDeptCompleted = true;
				if (msg.arg1 == 1) {
					isDepteSuccess = true;
				}
				break;
			case 2:
				isDicCompleted = true;
				if (msg.arg1 == 1) {
					isDicSuccess = true;
				}
				break;
			default:
				break;
			}
			// Example: the department job reports arg1 1 and the dictionary job arg1 0; after the
			// second message both are completed, the dialog closes and the failure toast shows.
			if (isDeptCompleted && isDicCompleted) {
				ProgressDialogUtil.closeProgressDialog();
				ToastUtils.showToast(SettingActivity.this,
						(isDepteSuccess && isDicSuccess) ? "数据同步成功" : "数据同步失败");
			}
		};
	};

}
