/*
 * Gives screens a shared title bar, a content area, skinning and usage statistics. onCreate sets
 * the common title layout, looks up its views and configures the statistics SDK. Subclasses either
 * inflate their content into that layout with setContentLayout or replace it with their own, then
 * call init to skin titleView. onResume reapplies the skin and reports to the statistics SDK,
 * onPause reports too, and Back sends the task to the background instead of finishing.
 */
package com.allario.bx.common;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.mobstat.SendStrategyEnum;
import com.baidu.mobstat.StatService;
import com.allario.bx.R;
import com.allario.bx.util.LogHelper;
import com.allario.bx.util.SkinUtil;

public class BaseActivity extends Activity{
	private TextView tv_title;
	private Button btn_left;
	private Button btn_right;
	private LinearLayout ly_content;
	private View contentView;
	protected View titleView;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//软键盘默认隐藏,弹出时调整窗口大小
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
				| WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		// ly_content, tv_title and the buttons are looked up only in this layout, so
		// setContentLayout and setTitle depend on a subclass not replacing it.
		setContentView(R.layout.common_title);
		
		titleView = this.findViewById(R.id.common_title);
		tv_title = (TextView)titleView.findViewById(R.id.tv_title);
		btn_left = (Button)titleView.findViewById(R.id.btn_left);
		btn_right = (Button)titleView.findViewById(R.id.btn_right);
		ly_content = (LinearLayout)findViewById(R.id.ly_content);
		
		Log.i("BaseActivity", "------BaseActivity---onCreate---");
		// 调用百度统计SDK
		StatService.setAppChannel("Baidu Market");
		StatService.setAppKey("YOUR_BAIDU_APP_KEY");
		StatService.setSessionTimeOut(30);
		StatService.setOn(this, 1); // 开启异常日志统计功能
		StatService.setLogSenderDelayed(10);
		StatService.setSendLogStrategy(this, SendStrategyEnum.APP_START, 1, false);// 应用启动时发送
	}
	
	@Override
	protected void onResume() {
		Log.i("BaseActivity", "---baseactivity -onResume---");
		// The skin is reapplied on each resume so a skin changed on another screen shows when
		// returning here.
		toggleSkins();
		StatService.onResume(this);
		super.onResume();
	}
	@Override
	protected void onPause() {
		Log.i("BaseActivity", "---baseactivity -onPause---");
		/** 百度应用统计 ************* */
		StatService.onPause(this);
		super.onPause();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			// The event is consumed, so the default handling that would finish the activity never
			// runs; subclasses that should close override this.
			moveTaskToBack(false);
			return true;// 处理完后,不再向上传递事件
		}
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * Inflates layoutRes without a parent, sizes it to fill, clears its background and adds it to
	 * ly_content; the view is kept so getLyContentView can return it, which stays null until this
	 * runs.
	 */
	public void setContentLayout(int layoutRes){
		LayoutInflater inflater = (LayoutInflater)BaseActivity.this.getSystemService(LAYOUT_INFLATER_SERVICE);
		contentView = inflater.inflate(layoutRes, null);
		ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, 
				ViewGroup.LayoutParams.FILL_PARENT);
		contentView.setLayoutParams(params);
		contentView.setBackgroundDrawable(null);
		// If onCreate found no ly_content, the view is inflated but never shown.
		if(ly_content!=null){
			ly_content.addView(contentView);
		}
	}
	public View getLyContentView(){
		return contentView;
	}
	@Override
	public void setTitle(int titleId) {
		tv_title.setText(getString(titleId));
	}
	
	public void hideTitleView(){
		if(titleView!=null)
			titleView.setVisibility(View.GONE);
	}
	
	/**
	 * Subclasses call this at the end of their own init, after setting titleView, so the skin
	 * lands on the right view.
	 */
	public void init(){
		initSkins();
	}
	
	// 换肤的方法
	public void toggleSkins() {
		// The old background is cleared first; any failure, errors included, is written to the log
		// file and uploaded instead of crashing the resume.
		if (titleView != null) {
			titleView.setBackgroundDrawable(null);
			try{
				titleView.setBackgroundResource(SkinUtil
					.getCurrentSkinRes().getTitle_bg());
			}catch(Throwable e){
				LogHelper.logToFile(e.getMessage());
				LogHelper.upLoadErrorLog();
			}
		}
	}

	/**
	 * Same skin lookup as toggleSkins but without clearing or catching, so a failure here
	 * propagates to init.
	 */
	public void initSkins() {
		if (titleView != null) {
			titleView.setBackgroundResource(SkinUtil
					.getCurrentSkinRes().getTitle_bg());
		}
	}
	
	
}
