/*
 * Shows an about screen with a back button and the version name from OAApplication.getVerName,
 * prefixed with "V". onCreate lets the base class build its layout, replaces it with its own, then
 * init wires the views and hands the title view back to the base class for skinning.
 */
package com.allario.bx.common;

import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.allario.bx.OAApplication;
import com.allario.bx.R;

/**
 * 关于
 */
public class AboutActivity extends BaseActivity implements View.OnClickListener {

	private Button btn_left;
	private View titleView;
	private TextView tv_title;
	private TextView tv_vername;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about);
		OAApplication.getInstance().addActivity(this);
		init();
	}

	@Override
	public void init() {
		// 初始化标题
		titleView = findViewById(R.id.common_title_onebtn);
		tv_title = (TextView) titleView.findViewById(R.id.tv_title);
		tv_title.setText("关于");

		// 初始化左按钮
		btn_left = (Button) titleView.findViewById(R.id.btn_left);
		btn_left.setBackgroundResource(R.drawable.back);
		btn_left.setOnClickListener(this);
		
		//初始化版本号
		tv_vername = (TextView)findViewById(R.id.tv_vername);
		String verName = OAApplication.getVerName(this);
		Log.i("coder", "verName:"+verName);
		tv_vername.setText("V"+verName);
		
		
		// The base class found its titleView in the layout that setContentView replaced, so it is
		// pointed at this layout's title before super.init applies the skin to it.
		super.titleView = titleView;
		super.init();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_left:
			this.onBackPressed();
			break;

		default:
			break;
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			// The base class moves the task to the back; here Back only closes this screen.
			this.finish();
			return true;// 处理完后,不再向上传递事件
		}
		return super.onKeyDown(keyCode, event);
	}
}
