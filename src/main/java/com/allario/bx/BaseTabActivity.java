/*
 * Hosts a list of intents as tabs behind a four-button bar, a title bar and a bottom area, and
 * re-applies the current skin on every resume. onCreate inflates the layout and wires the buttons.
 * A caller must then pass the intents to setIntents, because that method needs the tab host and
 * btn01 found in onCreate, and the btn03 and btn04 handlers read the stored list. Every click
 * restyles all four buttons and then switches the tab.
 */
package com.allario.bx;

import android.app.TabActivity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TabHost.TabSpec;
import android.widget.TextView;

import com.allario.bx.util.LogHelper;
import com.allario.bx.util.SkinUtil;

import java.util.List;

public class BaseTabActivity extends TabActivity {

	/**
	 * Each activity keeps its own views, so its buttons switch its own tabs.
	 */
	protected TabHost tabHost;
	/**
	 * Title bar container; tv_title, btn_left and btn_right are searched inside it, and
	 * toggleSkins repaints its background.
	 */
	protected View titleView;
	/**
	 * Gets a skin background in toggleSkins only when non-null; onCreate here does not look it up.
	 */
	protected View bootomView;
	protected Button btn01;
	protected Button btn02;
	protected Button btn03;
	protected Button btn04;

	protected Button btn_left;
	protected Button btn_right;
	protected Button apply_btn_submit;
	private View view_divider;
	private View view_divider03;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.commontab);
		tabHost = this.getTabHost();
		titleView = findViewById(R.id.common_title_twobtn);
		view_divider = findViewById(R.id.view_divider);
		view_divider03 = findViewById(R.id.view_divider03);
		btn01 = (Button) findViewById(R.id.btn01);
		btn02 = (Button) findViewById(R.id.btn02);
		btn03 = (Button) findViewById(R.id.btn03);
		btn04 = (Button) findViewById(R.id.btn04);
		tv_title = (TextView) titleView.findViewById(R.id.tv_title);
		btn_left = (Button) titleView.findViewById(R.id.btn_left);
		btn_right = (Button) titleView.findViewById(R.id.btn_right);

		apply_btn_submit = (Button) findViewById(R.id.apply_btn_submit);

		ly_bottombtn = (LinearLayout) findViewById(R.id.ly_bottombtn);
		btn_ok = (Button) findViewById(R.id.btn_ok);

		btn01.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Log.i("toby", "btn01 Click");
				// Each handler sets all four backgrounds and colours, so exactly one button looks
				// selected whatever was selected before; the outer buttons use left/right
				// drawables, the inner ones mid drawables.
				btn01.setBackgroundResource(R.drawable.tab_left_sel);
				btn01.setTextColor(Color.WHITE);
				btn02.setBackgroundResource(R.drawable.tab_mid_nor);
				btn02.setTextColor(Color.BLACK);
				btn03.setBackgroundResource(R.drawable.tab_mid_nor);
				btn03.setTextColor(Color.BLACK);
				btn04.setBackgroundResource(R.drawable.tab_right_nor);
				btn04.setTextColor(Color.BLACK);
				tabHost.setCurrentTab(0);

			}
		});
		btn02.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Log.i("toby", "btn02 Click");
				btn01.setBackgroundResource(R.drawable.tab_left_nor);
				btn01.setTextColor(Color.BLACK);
				btn02.setBackgroundResource(R.drawable.tab_mid_sel);
				btn02.setTextColor(Color.WHITE);
				btn03.setBackgroundResource(R.drawable.tab_mid_nor);
				btn03.setTextColor(Color.BLACK);
				btn04.setBackgroundResource(R.drawable.tab_right_nor);
				btn04.setTextColor(Color.BLACK);
				// btn02 always sits second, so it selects the second tab.
				tabHost.setCurrentTab(1);
			}
		});
		btn03.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Log.i("toby", "btn03 Click");
				btn01.setBackgroundResource(R.drawable.tab_left_nor);
				btn01.setTextColor(Color.BLACK);
				btn02.setBackgroundResource(R.drawable.tab_mid_nor);
				btn02.setTextColor(Color.BLACK);
				btn03.setBackgroundResource(R.drawable.tab_mid_sel);
				btn03.setTextColor(Color.WHITE);
				btn04.setBackgroundResource(R.drawable.tab_right_nor);
				btn04.setTextColor(Color.BLACK);
				// With four intents this is tab 2; btn03 and btn04 always map to the last two tabs
				// whatever the list size.
				int index = intents.size() - 2;
				Log.i("coder", "index:" + index);
				// With three intents btn03 picks tab 1, the same tab as btn02; the list must have
				// been set before any click because this handler dereferences it.
				tabHost.setCurrentTab(index);
			}
		});

		btn04.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Log.i("toby", "btn04 Click");

				btn01.setBackgroundResource(R.drawable.tab_left_nor);
				btn01.setTextColor(Color.BLACK);
				btn02.setBackgroundResource(R.drawable.tab_mid_nor);
				btn02.setTextColor(Color.BLACK);
				btn03.setBackgroundResource(R.drawable.tab_mid_nor);
				btn03.setTextColor(Color.BLACK);
				btn04.setBackgroundResource(R.drawable.tab_right_sel);
				btn04.setTextColor(Color.WHITE);

				// With four intents this selects tab 3.
				tabHost.setCurrentTab(intents.size() - 1);

			}
		});
	}

	private List<Intent> intents;

	/**
	 * Each call appends tabs and never removes earlier ones. Tags and indicators come from the
	 * position, giving TAB_00, TAB_01 and so on (TAB_010 at position 10). Each intent is copied
	 * with the Intent copy constructor before it becomes tab content.
	 */
	public void setIntents(List<Intent> intents) {
		this.intents = intents;
		for (int i = 0; i < intents.size(); i++) {
			Intent intent = new Intent(intents.get(i));
			TabSpec tab = tabHost.newTabSpec("TAB_0" + i)
					.setIndicator("TAB_0" + i).setContent(intent);
			tabHost.addTab(tab);
		}
		// Only btn01 gets its selected look here; the others keep their current styling, which is
		// the layout default on a first call.
		tabHost.setCurrentTab(0);
		btn01.setBackgroundResource(R.drawable.tab_left_sel);
		btn01.setTextColor(Color.WHITE);
	}

	public void setBtn01Text(String text) {
		btn01.setText(text);
	}

	/**
	 * Acts only while btn03 is VISIBLE, removing it and its divider from the layout; the tab it
	 * selected stays in the host.
	 */
	public void hideBtn03() {
		if (btn03 != null) {
			if (btn03.getVisibility() == View.VISIBLE) {
				btn03.setVisibility(View.GONE);
				view_divider03.setVisibility(View.GONE);
			}
		}
	}

	public void setBtn04Text(String text) {
		btn04.setText(text);
	}

	public Button getBtnLeft() {
		return btn_left;
	}

	/**
	 * INVISIBLE keeps the button's space in the title bar layout, unlike GONE.
	 */
	public void hideBtnRight() {
		if (btn_right != null) {
			btn_right.setVisibility(View.INVISIBLE);
		}
	}

	private TextView tv_title;
	private LinearLayout ly_bottombtn;
	private Button btn_ok;

	public void setTitleBarTitle(String title) {
		tv_title.setText(title);
	}

	/**
	 * Skins are applied before the superclass resume, so a skin changed while this activity was in
	 * the background shows when it returns.
	 */
	protected void onResume() {
		toggleSkins();
		super.onResume();
	}

	/**
	 * Each background is cleared, then set from the current skin's resource id. A Throwable from
	 * either area is logged to file, and only a title failure also uploads the error log. Each
	 * area has its own try block, so one failure does not stop the other.
	 */
	public void toggleSkins() {
		if (bootomView!=null) {
			bootomView.setBackgroundDrawable(null);
			try {
				bootomView.setBackgroundResource(SkinUtil.getCurrentSkinRes()
						.getBottom_bg());
			} catch (Throwable e1) {
				LogHelper.logToFile(e1.getMessage());
			}
		}
		if (titleView != null) {
			titleView.setBackgroundDrawable(null);
			try {
				titleView.setBackgroundResource(SkinUtil.getCurrentSkinRes()
						.getTitle_bg());
			} catch (Throwable e1) {
				LogHelper.logToFile(e1.getMessage());
				LogHelper.upLoadErrorLog();
			}

		}

	}

}
