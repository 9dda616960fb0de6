/*
 * Handles sign-in for the app: restores the saved account, sends the typed or demo credentials to
 * the login endpoint on a worker thread, then hands the reply to a main-thread handler. A
 * successful reply is saved to the shared preferences, then a second request fetches permissions.
 * After the permission reply, the handler may start a background refresh of users and departments,
 * starts the reminder service and opens the next screen. Failure codes can offer a custom build
 * download or wipe local data and exit. The workers and the handler share the params, userInfos
 * and departments fields and the preferences object.
 */
package com.allario.bx.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.allario.bx.ApplyHelpActivity;
import com.allario.bx.OAApplication;
import com.allario.bx.R;
import com.allario.bx.apply.ApplyNoActivity;
import com.allario.bx.config.ActionUrl;
import com.allario.bx.config.VersionCodeConstant;
import com.allario.bx.http.HttpRequest;
import com.allario.bx.model.Department;
import com.allario.bx.model.UserInfo;
import com.allario.bx.service.DepartmentService;
import com.allario.bx.service.DicDataService;
import com.allario.bx.service.PalpitationService;
import com.allario.bx.service.UserInfoService;
import com.allario.bx.util.CheckNetUtil;
import com.allario.bx.util.DialogUtils;
import com.allario.bx.util.DownLoadAndInstallAPK;
import com.allario.bx.util.JsonUtils;
import com.allario.bx.util.LogHelper;
import com.allario.bx.util.PassWordUtils;
import com.allario.bx.util.ProgressDialogUtil;
import com.allario.bx.util.StringUtils;
import com.allario.bx.util.ToastUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.lang.reflect.Type;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each click, worker thread and handler callback reads or writes the same preferences object taken
 * from the application in init, so init must run before any listener fires.
 */
public class LoginActivity extends Activity implements View.OnClickListener {

	/**
	 * Set when a real login thread starts and cleared on the failure paths, so repeated taps on
	 * the login button cannot start overlapping requests.
	 */
	private boolean isLonging = false;
	/**
	 * True only for the demo button; the login thread reads it to choose between fixed demo
	 * credentials and the typed ones.
	 */
	private boolean isShow = false;
	private EditText et_user_name;
	private EditText et_user_pwd;
	private Button btn_login;
	private TextView btn_register;
	private TextView btn_show;
	private ImageButton btn_remember;
	private TextView tv_remember;
	private ImageButton btn_forget;
	private TextView tv_forget;
	private LinearLayout login_content;
	/**
	 * Rebuilt by every LoginFromNetWork run on its worker thread before the request is sent.
	 */
	private Map<String, String> params;
	private UserInfoService userInfoService;
	private DepartmentService departmentService;
	private DicDataService dicDataService;
	private SharedPreferences mpref;

	// 用户信息
	private List<UserInfo> userInfos;
	// 部门信息
	private List<Department> departments;
	/**
	 * Read together with the 12-hour check before a user and department download is started.
	 */
	private boolean isNowUpdateDate = false;// 正在下载数据
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Only a blank code or one of the two listed codes sets the login_nor layout here, and
		// init looks its views up by id right after.
		String uniqueCode = getResources().getString(R.string.uniquecode);
		if (StringUtils.isBlank(uniqueCode)) {
		  setContentView(R.layout.login_nor);
		}else if(uniqueCode.equals("ydbg") || uniqueCode.equals("swzs") ){
			setContentView(R.layout.login_nor);
		}
		// Registers the activity with the application so that the exitApp call after a data wipe
		// can close it.
		OAApplication.getInstance().addActivity(this);
		init();

	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	/**
	 * Creates the local data services, fills the form from preferences and wires every clickable
	 * view to onClick; the register extras are applied last, so they replace the restored name and
	 * password.
	 */
	public void init() {
		dicDataService = new DicDataService(this);
		userInfoService = new UserInfoService(this);
		departmentService = new DepartmentService(this);
		userInfos = new ArrayList<UserInfo>();
		departments = new ArrayList<Department>();
		mpref = OAApplication.mprefs;
		et_user_name = (EditText) findViewById(R.id.et_username);
		et_user_pwd = (EditText) findViewById(R.id.et_password);
		btn_login = (Button) findViewById(R.id.btn_login);
		btn_register = (TextView) findViewById(R.id.btn_login_register);
		btn_show = (TextView) findViewById(R.id.btn_show);
		login_content = (LinearLayout) this.findViewById(R.id.login_content);

		btn_remember = (ImageButton) findViewById(R.id.btn_remember);
		btn_forget = (ImageButton) findViewById(R.id.btn_forget);
		tv_remember = (TextView) findViewById(R.id.tv_remember);
		tv_forget = (TextView) findViewById(R.id.tv_forget);

		// 上次用户名
		et_user_name.setText(mpref.getString("useraccount", ""));
		// 是否记住密码
		if (mpref.getBoolean("isRemember", false)) {
			// The stored password is kept encrypted, so it is decrypted only when the remember
			// flag is set; otherwise the field stays empty.
			et_user_pwd.setText(new PassWordUtils().getDecryptPassword(mpref.getString("pwd", "")));
			btn_remember.setImageResource(R.drawable.check_bg2);
		} else {
			btn_remember.setImageResource(R.drawable.check_bg1);
		}
		
		//如果是新用户注册完成之后，获取注册时候的用户名，密码
		if(getIntent().getStringExtra("register_ph")!=null && getIntent().getStringExtra("register_pswd")!=null){
			String ph=getIntent().getStringExtra("register_ph");
			String pswd=getIntent().getStringExtra("register_pswd");
			et_user_name.setText(ph);
			et_user_pwd.setText(pswd);
		}

		btn_register.setOnClickListener(this);
		btn_remember.setOnClickListener(this);
		btn_forget.setOnClickListener(this);
		btn_login.setOnClickListener(this);
		btn_show.setOnClickListener(this);
		tv_remember.setOnClickListener(this);
		tv_forget.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.btn_remember:
		case R.id.tv_remember:
			// Flips the stored remember flag and its checkbox image together. commit writes it at
			// once, so init reads the new value on the next launch.
			SharedPreferences.Editor editor = mpref.edit();
			// 记住密码
			if (mpref.getBoolean("isRemember", false)) {
				editor.putBoolean("isRemember", false);
				btn_remember.setImageResource(R.drawable.check_bg1);
			} else {
				editor.putBoolean("isRemember", true);
				btn_remember.setImageResource(R.drawable.check_bg2);
			}

			editor.commit();
			break;
		case R.id.tv_forget:
		case R.id.btn_forget:
			Intent in = new Intent(this, GetPWDInfoActivity.class);
			// The typed name is passed to the recovery screen only when it is non-empty.
			if (!et_user_name.getText().toString().equals("")) {
				in.putExtra("userName", et_user_name.getText().toString());
			}
			startActivity(in);
			break;
		case R.id.btn_login:
			// Cleared here so that a demo attempt earlier does not make this attempt send the demo
			// credentials.
			isShow = false;
			if (checkData()) {
				if (CheckNetUtil.isNetworkAvailable(this)) {
					// A second tap while a request is in flight does nothing and shows no message.
					if (!isLonging) {
						isLonging = true;
						ProgressDialogUtil.openProgressDialog(LoginActivity.this, R.string.login, R.string.logining);
						new LoginFromNetWork().start();
					}
					
				} else {
					ToastUtils.showToast(this, "没有网络请确认是否打开网络连接");
				}
			}
			break;
		case R.id.btn_show:
			// The demo path skips the field check, the network check and the isLonging guard, so
			// each tap starts a new thread.
			isShow = true;
			ProgressDialogUtil.openProgressDialog(LoginActivity.this, "进入演示", " 正在加载中，请稍候...");
			new LoginFromNetWork().start();
			break;
		// 企业注册
		case R.id.btn_login_register:
			Intent intent = new Intent(this, RegisterActivity.class);
			startActivity(intent);
			break;
		}
	}

	/**
	 * Checks the name first and then the password, so only the first empty field produces a toast
	 * and the method returns false.
	 */
	private boolean checkData() {
		boolean isValid = false;
		if (et_user_name.getText().toString().equals("")) {
			ToastUtils.showToast(this, "请输入用户 名");
		} else if (et_user_pwd.getText().toString().equals("")) {
			ToastUtils.showToast(this, "请输入密码");
		} else
			isValid = true;
		return isValid;
	}

	/**
	 * Back shows the exit dialog and returns true, so the activity does not close directly.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
	  if (keyCode == KeyEvent.KEYCODE_BACK) {
	    DialogUtils.createExitDialog(LoginActivity.this);
	    return true;
	  }
	  return super.onKeyDown(keyCode, event);
	}

	/*
	 * 访问网络登录
	 */
	class LoginFromNetWork extends Thread {
		@Override
		public void run() {
			// obj stays null if anything below throws, and the handler treats a null obj as a
			// failed request.
			Message msg = new Message();
			try {
			  String userName = et_user_name.getText().toString().trim();
	      String password = et_user_pwd.getText().toString().trim();
	      SharedPreferences.Editor editor = mpref.edit();
	      
	      // 记录是否切换了用户
	      if (userName.equals(mpref.getString("lastusername", ""))) {
	        editor.putBoolean("is_change_user", false);
	      } else {
	        editor.putBoolean("is_change_user", true);
	      }
	      editor.commit();
			  
				params = new HashMap<String, String>();
				if (isShow) {
					params.put("j_username", "10000000000");
					params.put("j_password", "DEMO_PASSWORD");
					params.put("u", VersionCodeConstant.UNIQUECODE);
				} else {
					params.put("j_username", userName);
					params.put("j_password", password);
					params.put("u", VersionCodeConstant.UNIQUECODE);
				}
			  StringBuilder sb = new StringBuilder();
	      for (Map.Entry<String, String> entry : params.entrySet()) {
	        if (entry.getValue() != null) {
	          sb.append(entry.getKey()).append("=").append(URLEncoder.encode(entry.getValue(), "utf-8"));
	          sb.append("&");
	        }
	      }
	      sb.deleteCharAt(sb.length() - 1);
				// The reply body becomes msg.obj and is parsed on the main thread, not here.
				msg.obj = HttpRequest.request(ActionUrl.LOGIN_RUL, params);
				
			} catch (Exception e) {
			  LogHelper.logToFile(LogHelper.getStackMsg(e));
			}
			// what is set to 1 on success and on failure alike; the handler tells them apart by
			// the null or blank obj.
			msg.what = 1;
			handler.sendMessage(msg);
			super.run();
		}
	}

	/**
	 * Built as a field during activity construction, so it runs on the main thread and may touch
	 * views. It receives code 1 for login, 40 for permissions and -1 from the department download.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// 关闭dialog
			ProgressDialogUtil.closeProgressDialog();

			// This check runs before the switch for every code. A null -1 message from the
			// department download also shows the request error toast, and a non-null one falls to
			// default.
			if (msg.obj == null || StringUtils.isBlank(msg.obj.toString())) {
				isLonging = false;
			  ToastUtils.showRequestErrorToast(LoginActivity.this); 
				return;
			}

			// 处理消息
			switch (msg.what) {
			// 登录
			case 1:
				try {
					JSONObject result = new JSONObject(msg.obj.toString());
					
					// On success every returned session field is saved in one editor; optString
					// yields an empty string for any missing key.
					if (JsonUtils.getSuccessResult(msg.obj.toString())) {
						SharedPreferences.Editor editor = mpref.edit();
						editor.putBoolean("isEncry", true);
						String token_id = result.optString("token_id");// 获取用户token_id
						String userName = result.optString("userName");// 获取用户name作显示用
						String deptName = result.optString("deptName");// 获取用户部门
						String deptId = result.optString("deptId");// 获取用户部门id
						String myDeptName = result.optString("myDeptName");// 获取父部门名称
						String isWipeoutManager = result.optString("isWipeoutManager");
						String isHavedFinancerAndManager = result.optString("isHavedFinancerAndManager");// 判断是否有财务和行政
						editor.putString("token_id", token_id);
						editor.putString("userName", userName);
						editor.putString("deptName", deptName);
						editor.putString("deptId", deptId);
						editor.putString("myDeptName", myDeptName);
						editor.putString("isWipeoutManager", isWipeoutManager);
						editor.putString("isHavedFinancerAndManager", isHavedFinancerAndManager);
						editor.putString("useraccount", et_user_name.getText().toString());
						// The password is saved encrypted after every successful login; the
						// remember flag only decides whether init puts it back in the form.
						editor.putString("pwd", new PassWordUtils().getEncryptPassword(et_user_pwd.getText().toString()));// 加密
						editor.putString("jsessionid", result.optString("JESSONID"));
						editor.putString("isActivityMember", result.optString("isActivityMember"));
						editor.putString("dirId", result.optString("dirId"));
						editor.putString("isActivityMember", result.optString("isActivityMember"));
						editor.putString("isManager", result.optString("isManager"));
						editor.putString("androidCompanyLogo", result.optString("androidCompanyLogo"));
						editor.putString("logoComposeType", result.optString("logoComposeType"));
						editor.putString("userphone", result.optString("userphone", ""));
						editor.putString("userMobile", result.optString("userMobile", ""));

						editor.putInt("purviewNum", 3);
						editor.putBoolean("isFirstLogin", false);// 是否是第一次登录
						// Updating lastusername here gives the next run's is_change_user check its
						// reference name.
						if (!et_user_name.getText().toString().equals(OAApplication.mprefs.getString("lastusername", ""))) {
							editor.putString("lastusername", et_user_name.getText().toString());
						}
						editor.commit();

						// 登录成功后获取权限
						if (CheckNetUtil.isNetworkAvailable(LoginActivity.this)) {
							ProgressDialogUtil.openProgressDialog(LoginActivity.this, "获取权限", "获取用户权限中...");
							new LoadDownPurview().start();
						} else {
							ToastUtils.showNetUnavailingToast(LoginActivity.this);
						}
					} else {
						isLonging = false;
						// getString throws when result is missing, and the catch below clears
						// isLonging and logs the error.
						String resultCode = result.getString("result");
						// 0 用户名密码不正确
						// 1 版本不一样，返回uniqueCode 让更新相应版本
						// 2 登录失败，账号被暂停使用
						// 99 登录失败，账号被停用
						if (resultCode.equals("0")) {
					     ToastUtils.showToast(LoginActivity.this, R.string.username_pwd_error);
						} else if (resultCode.equals("1")) {
							final String uniqueCode = result.getString("uniqueCode");
							// The download address is built from the uniqueCode the server
							// returns, not from this build's resource.
							final String apkUrl = ActionUrl.ACTION_URL + ActionUrl.getApkUrl(uniqueCode);
							final DownLoadAndInstallAPK downApk = new DownLoadAndInstallAPK(LoginActivity.this, apkUrl);

							new AlertDialog.Builder(LoginActivity.this).setTitle("提示").setMessage("系统检测到你的账号应安装定制化版本，是否下载？").setPositiveButton("下载", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int whichButton) {
									downApk.downLoadApk();

									SharedPreferences.Editor editor = OAApplication.mprefs.edit();
									// Marks the next start as a first login once the download of
									// the other build has begun.
									editor.putBoolean("isFirstLogin", true);
									editor.commit();
								}
							}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int whichButton) {
									// 点击"取消"按钮之后的操作
								}
							}).show();
						} else if (resultCode.equals("2")) {
							// 账号被暂停使用，删除本地数据
							DeleteUserData deleteUserDate = new DeleteUserData();
							ToastUtils.showToast(LoginActivity.this, "登陆失败，账号被暂停使用");
							// DeleteUserData is a Thread but is run as the Runnable of a new
							// Thread, so its run method executes on that new thread.
							new Thread(deleteUserDate).start();
						} else if (resultCode.equals("99")) {
							// 账号被停用，删除本地数据
							DeleteUserData deleteUserDate = new DeleteUserData();
							ToastUtils.showToast(LoginActivity.this, "登陆失败，账号被停用");
							new Thread(deleteUserDate).start();
						} else {
							ToastUtils.showToast(LoginActivity.this, "未知错误，请联系管理员");
						}
					}
				} catch (JSONException e) {
					isLonging = false;
		      LogHelper.logToFile(LogHelper.getStackMsg(e));
					e.printStackTrace();
				}
				break;
			case 40:
				try {
					if (msg.obj == null || StringUtils.isBlank(msg.obj.toString())) {
						ToastUtils.showRequestErrorToast(LoginActivity.this);
					} else {
						JSONObject result = new JSONObject(msg.obj.toString());
						if (JsonUtils.getSuccessResult(msg.obj.toString())) {
							// Both getInt and getString throw when the key is absent. The version
							// and the permission list are saved only when the list is not blank,
							// so an empty list keeps the old version.
							int varsion = result.getInt("varsion");// 读取返回的版本号

							String purviewIds = result.getString("purviewIds");// 读取返回的权限

							if (StringUtils.isNotBlank(purviewIds)) {
								SharedPreferences.Editor ed = OAApplication.mprefs.edit();
								ed.putInt("clientVersion", varsion);
								ed.putString("purviewIds", purviewIds);
								ed.commit();
							}
						} else {
							String errorMsg = result.getString("error_msg");// 获取错误描述
							ToastUtils.showToast(LoginActivity.this, errorMsg);
						}
						// 12 * 3600 * 1000 is 43,200,000 ms. For example, a last update 13 hours
						// ago gives 46,800,000, which is above the limit and starts a download. A
						// missing timestamp defaults to 0, so the first login always downloads.
						long currentUpdateTime = System.currentTimeMillis();
						if (currentUpdateTime - mpref.getLong("last_update_time", 0) > 12 * 3600 * 1000&&!isNowUpdateDate) {
							// 在网络没问题下才进行
							if (CheckNetUtil.isNetworkAvailable(LoginActivity.this)) {
								ProgressDialogUtil.openProgressDialog(LoginActivity.this, "提示", "正在初始化数据，请稍等", false);
								new GetDepsThread().start();
							} else {
								ToastUtils.showNetUnavailingToast(LoginActivity.this);
							}
						}
						// 登录成功后启动提醒轮询
						startService(new Intent(LoginActivity.this, PalpitationService.class));
						String isHavedFinancerAndManager = OAApplication.mprefs.getString("isHavedFinancerAndManager", "");
						// Only the value "Y" opens the management screen; any other value,
						// including empty, opens the help screen. Both branches finish this
						// activity.
						if (!isHavedFinancerAndManager.equals("Y")) {
							isLonging = false;
							// 没有
							Intent it = new Intent(LoginActivity.this, ApplyHelpActivity.class);
							startActivity(it);
							finish();
						} else {
							// 有，显示管理页面
							Intent intent = new Intent(LoginActivity.this, ApplyNoActivity.class);
							startActivity(intent);
							finish();
						}
					}
				} catch (JSONException e) {
					isLonging = false;
					ToastUtils.showRequestErrorToast(LoginActivity.this);
					e.printStackTrace();
					LogHelper.logToFile(LogHelper.getStackMsg(e));
		      LogHelper.upLoadErrorLog();
				}

				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * 下载权限的任务Thread
	 */
	class LoadDownPurview extends Thread {

		@Override
		public void run() {
			// obtainMessage ties the message to the main-thread handler.
			Message msg = handler.obtainMessage();
			String response = null;
			Map<String, String> params = new HashMap<String, String>();
			// Sends the permission version saved from the last reply, or 0 when none is stored.
			int version = OAApplication.mprefs.getInt("clientVersion", 0);
			params.put("clientVersion", version + "");
			try {
				response = HttpRequest.request(ActionUrl.GET_PURVIEW, params);
			} catch (Exception e) {
				e.printStackTrace();
				LogHelper.logToFile(LogHelper.getStackMsg(e));
        LogHelper.upLoadErrorLog();
			}
			// A failed request leaves response null, which the handler reports with the request
			// error toast.
			msg.obj = response;
			msg.what = 40;
			handler.sendMessage(msg);
			super.run();
		}

	}

	/**
	 * Deletes the oa database, the files directory and each file under shared_prefs, then waits
	 * 4000 ms. Whether it returns early, throws or finishes, the finally block always signals
	 * h_DeleteFinish, so the app exits.
	 */
	class DeleteUserData extends Thread {
		@Override
		public void run() {
			super.run();
			try {
				Context context = getApplicationContext();
				// 删除本地数据库、文件和配置
				context.deleteDatabase("oa");
				context.getFilesDir().delete();
				String strShardPrefs = context.getApplicationInfo().dataDir + "/shared_prefs";
				File fileDir = new File(strShardPrefs);
				if (fileDir.exists() && fileDir.isDirectory()) {
					File children[] = fileDir.listFiles();
					// An empty or unreadable prefs folder returns here without the sleep, but the
					// finally block still sends the exit message.
					if (children == null || children.length == 0)
						return;
					for (File f : children) {
						f.delete();
					}
				}
				Thread.sleep(4000);
			} catch (Exception e) {
				Log.i("error", e.getMessage());
			} finally {
				h_DeleteFinish.sendMessage(h_DeleteFinish.obtainMessage());
			}

		}
	}

	/**
	 * Runs on the main thread and closes every registered activity once the wipe thread reports
	 * back.
	 */
	Handler h_DeleteFinish = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			OAApplication.getInstance().exitApp();
		}
	};

	/**
	 * 访问网络获取用户和部门并保存到本地
	 */
	class GetDepsThread extends Thread {

		@Override
		public void run() {
			// The user and department request sends no parameters.
			Map<String, String> params = new HashMap<String, String>();
			String respose = null;
			try {
				respose = HttpRequest.request(ActionUrl.GET_DEPS_USERS, params);
			} catch (Exception e) {
				e.printStackTrace();
				LogHelper.logToFile(LogHelper.getStackMsg(e));
        LogHelper.upLoadErrorLog();
			}

			if (respose != null) {

				// 拿出所有成员保存本地

				try {
					if (JsonUtils.getSuccessResult(respose)) {
						Gson gson = new Gson();
						Type type = new TypeToken<List<UserInfo>>() {
						}.getType();// 获取type
						Type type2 = new TypeToken<List<Department>>() {
						}.getType();// 获取type
						// The users and depts arrays are read from the reply and turned into model
						// lists with Gson type tokens.
						userInfos = gson.fromJson(JsonUtils.getRetrunInfoStrArray(respose, "users"), type);
						departments = gson.fromJson(JsonUtils.getRetrunInfoStrArray(respose, "depts"), type2);

						// 所有部门和用户保存至本地
						if (departments != null && departments.size() > 0) {
							departmentService.deleteAll();
							departmentService.saveAll(departments);
						}

						if (userInfos != null && userInfos.size() > 0) {
							userInfoService.deleteAll();
							userInfoService.saveAll(userInfos);
						}

					}
				} catch (Exception e) {
	        LogHelper.logToFile(LogHelper.getStackMsg(e));
          LogHelper.upLoadErrorLog();
				}

				// 保存下载时间到sp
				long currentUpdateTime = System.currentTimeMillis();
				SharedPreferences.Editor edit = mpref.edit();
				edit.putLong("last_update_time", currentUpdateTime);
				edit.commit();

			}

			// Code -1 matches no case in the handler, so a non-null reply only closes the progress
			// dialog.
			handler.obtainMessage(-1, respose).sendToTarget();

		}

	}
}
