/*
 * Collects a feedback title, body and star rating, checks them and posts them with the app's
 * version name on a background thread. init wires the views and reads the package info, and a
 * commit click validates the input and builds params through initParams before AsyCommitSuggestion
 * starts. The worker always posts its Message back to handler. The handler runs on the main
 * thread, closes the progress dialog and shows a success, failure or request-error toast. A
 * call-service text, shown only for one uniquecode value, asks for confirmation before dialling
 * the number it displays.
 */
package com.allario.bx.suggestion;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;

import com.allario.bx.OAApplication;
import com.allario.bx.R;
import com.allario.bx.common.BaseActivity;
import com.allario.bx.config.ActionUrl;
import com.allario.bx.http.HttpRequest;
import com.allario.bx.util.EditValidataUtils;
import com.allario.bx.util.JsonUtils;
import com.allario.bx.util.LogHelper;
import com.allario.bx.util.ProgressDialogUtil;
import com.allario.bx.util.StringUtils;
import com.allario.bx.util.ToastUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 写下你宝贵的意见
 */
public class WriteSuggestionActivity extends BaseActivity implements
		View.OnClickListener {
	private EditText etTitle;
	private EditText etContent;
	private RatingBar ratBar;
	private Button btnCommit;
	private TextView tvVersionInfo;
	private TextView tvCallService;
	private TextView tv_Call_hotPhoneLable;//热线电话标签
	
	/**效验输入框集合*/
	private ArrayList<EditText> valiEts;
	
	/**
	 * Read once in init; its versionName is shown on screen and also sent as the request's
	 * androidVersion field.
	 */
	private PackageInfo packInfo;

	/**
	 * Rebuilt by initParams on each commit and read by the worker thread. Filling it before
	 * start() makes the new thread see the completed map.
	 */
	private Map<String, String> params;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.write_suggestion_layout);
		init();
	}

	@Override
	public void init() {
		super.init();
		btnCommit = (Button) findViewById(R.id.btn_suggestion_commit);
		// 标题栏布局
		TextView tv_title = (TextView) findViewById(R.id.tv_title);
		TextView tv_left = (TextView) findViewById(R.id.btn_left);
		tv_title.setText("意见反馈");
		tv_left.setBackgroundResource(R.drawable.back);
		tv_left.setOnClickListener(this);
		tvVersionInfo = (TextView) findViewById(R.id.tv_version_info);
		ratBar = (RatingBar) findViewById(R.id.suggestion_rb);
		etTitle = (EditText) findViewById(R.id.et_suggestion_title);
		etContent = (EditText) findViewById(R.id.et_suggestion_content);
		
		valiEts = new ArrayList<EditText>();
		valiEts.add(etTitle);
		valiEts.add(etContent);
		
		btnCommit.setOnClickListener(this);
		PackageManager pm = getPackageManager();
		try {
			// Flags 0 ask for basic package info only, which is enough for versionName.
			packInfo = pm.getPackageInfo(this.getPackageName(),
					0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			LogHelper.logToFile(LogHelper.getStackMsg(e));
			LogHelper.upLoadErrorLog();
		}
		tvVersionInfo.setText(packInfo.versionName);

		tvCallService = (TextView) findViewById(R.id.tv_Call_suggestion);
		CharSequence text = tvCallService.getText();
		// The layout's text is re-parsed as HTML so markup in the resource renders. The displayed
		// result is later reused as the dialled number.
		tvCallService.setText(Html.fromHtml(text.toString()));
		tv_Call_hotPhoneLable = (TextView) findViewById(R.id.tv_Call_hotPhoneLable);
		tvCallService.setOnClickListener(this);
		// Unless the uniquecode resource equals "ydbg", both the number and its label are set to
		// GONE, so they take no layout space and cannot be clicked.
		if(!OAApplication.getInstance().getString(R.string.uniquecode).equals("ydbg")){
			tvCallService.setVisibility(View.GONE);
			tv_Call_hotPhoneLable.setVisibility(View.GONE);
		}
	}

	private void initParams() {
		params = new HashMap<String, String>();
		params.put("feedBack.title", etTitle.getText().toString());
		params.put("feedBack.content", etContent.getText().toString());
		// The float rating is sent as text, so 3.5 stars gives "3.5" and 4 stars gives "4.0".
		params.put("feedBack.score", ratBar.getRating() + "");
		params.put("feedBack.androidVersion", packInfo.versionName);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_left:
			finish();
			break;
		case R.id.btn_suggestion_commit:
			//效验所有输入框是否有内容
			if(EditValidataUtils.checkAllTextHasData(this, valiEts)){
				
				// This check runs only after the text check passes, so empty fields are reported
				// first. A zero rating blocks the request with a toast.
				if(ratBar.getRating() > 0){
					// params must be built before the thread starts, because the thread reads the
					// field directly.
					initParams();
					ProgressDialogUtil.openProgressDialog(this, "提交", "提交中...");
					new AsyCommitSuggestion().start();
				}else{
					ToastUtils.showToast(this, "请为这个版本评分");
				}
			}
			break;
		case R.id.tv_Call_suggestion:
			AlertDialog.Builder dialog = new AlertDialog.Builder(this);
			dialog.setTitle("提示");
			dialog.setMessage("是否拨打电话");
			dialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					// ACTION_CALL places the call at once instead of opening the dialer, and
					// Android requires the CALL_PHONE permission for it.
					Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:"+tvCallService.getText()));
					startActivity(intent);
				}
			});
			dialog.setNegativeButton("取消", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			dialog.show();
			break;
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key finishes on ACTION_DOWN and consumes the event. Other keys, and back key-up
		// events, go to the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (event.getAction() == KeyEvent.ACTION_DOWN) {
				finish();
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}
	
	Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			// Every reply closes the dialog before anything is checked, whether the request
			// succeeded or failed.
			ProgressDialogUtil.closeProgressDialog();
			if(msg.obj != null && StringUtils.isNotBlank(msg.obj.toString())){
				try{
					// 校验返回内容是否为合法 JSON
					new JSONObject(msg.obj.toString());
					if(JsonUtils.getSuccessResult(msg.obj.toString())){
						ToastUtils.showToast(WriteSuggestionActivity.this, R.string.suggestion_success);
					}else{
						ToastUtils.showToast(WriteSuggestionActivity.this, R.string.suggestion_fail);
					}
				}catch(JSONException e){
					e.printStackTrace();
					LogHelper.logToFile(LogHelper.getStackMsg(e));
					LogHelper.upLoadErrorLog();
				}
			}else{
				ToastUtils.showRequestErrorToast(WriteSuggestionActivity.this);
			}
			super.handleMessage(msg);
		}
	};
	
	class AsyCommitSuggestion extends Thread{
		@Override
		public void run() {
			// The Message is obtained before the request, so obj stays null if the request throws.
			// The handler then takes the null-or-blank branch and shows the request-error toast.
			Message msg = handler.obtainMessage();
			try{
				msg.obj = HttpRequest.request(ActionUrl.CREATE_SUGGESTION, params);
			}catch(Exception e){
				e.printStackTrace();
				LogHelper.logToFile(LogHelper.getStackMsg(e));
				LogHelper.upLoadErrorLog();
			}
			// The what tag is set, but this handler never reads it.
			msg.what = 31;
			handler.sendMessage(msg);
			super.run();
		}
	}
}
