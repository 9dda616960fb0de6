package com.allario.bx.common;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.allario.bx.OAApplication;
import com.allario.bx.R;
import com.allario.bx.util.DialogUtils;

/**
 * 功能说明:帮助界面(无设置管理)
 */
public class HelpActivity extends BaseActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Replaces the base class layout, so the title and button are looked up in this layout.
		setContentView(R.layout.nosettingmanager);
		OAApplication.getInstance().addActivity(this);
		
		TextView tv_title = (TextView)findViewById(R.id.tv_title);
		tv_title.setText("使用帮助");
		// Cast to TextView, which works whether btn_left is a Button or a plain TextView.
		TextView btn_left = (TextView)findViewById(R.id.btn_left);
		btn_left.setBackgroundResource(R.drawable.back);
		btn_left.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Shows the exit dialog on every Back event and keeps the event from the base class,
			// which would move the task to the back.
			DialogUtils.createExitDialog(this);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
