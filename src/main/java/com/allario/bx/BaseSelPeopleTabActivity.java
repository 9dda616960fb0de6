/*
 * Hosts a TabHost under a title bar and a row of four buttons that act as segmented tabs. Callers
 * pass one Intent per tab to setIntents, which adds the tabs, selects the first and marks btn01 as
 * chosen. A tap on any button restyles all four so that only the tapped one looks selected, then
 * switches the tab. onResume re-reads btn04 and reapplies the current skin to the title and bottom
 * views.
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
import android.widget.TextView;

import com.allario.bx.util.LogHelper;
import com.allario.bx.util.SkinUtil;

import java.util.List;

/**
 * Tab container with four text buttons above a TabHost. Only btn04 is static, so the tabs can
 * update its count; it is pointed at the picker shown, each time one resumes.
 */
public class BaseSelPeopleTabActivity extends TabActivity {

	private TabHost tabHost;
	public Button btn01, btn02, btn03;
	public static Button btn04;
	public Button btn_right, btn_left;
	private Button submite;
	private LinearLayout ly_bottombtn;
	private Button btn_ok;
	private TextView tv_title;
	private View view_divider, view_divider03;
	private List<Intent> intents;
	private View titleView;
	/**
	 * Protected and never assigned in this class; toggleSkins skips it while it is null.
	 */
	protected View bootomView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.commontab);
		// getTabHost needs the layout set first, since TabActivity finds the host inside
		// commontab.
		tabHost = getTabHost();
		submite = (Button) findViewById(R.id.apply_btn_submit);
		titleView = findViewById(R.id.common_title_twobtn);
		view_divider = findViewById(R.id.view_divider);
		view_divider03 = findViewById(R.id.view_divider03);
		btn01 = (Button) findViewById(R.id.btn01);
		btn02 = (Button) findViewById(R.id.btn02);
		btn03 = (Button) findViewById(R.id.btn03);
		btn04 = (Button) findViewById(R.id.btn04);
		// The title, left and right buttons are looked up inside the common_title_twobtn view, not
		// the whole window.
		tv_title = (TextView) titleView.findViewById(R.id.tv_title);
		btn_left = (Button) titleView.findViewById(R.id.btn_left);
		btn_right = (Button) titleView.findViewById(R.id.btn_right);
		ly_bottombtn = (LinearLayout) findViewById(R.id.ly_bottombtn);
		btn_ok = (Button) findViewById(R.id.btn_ok);

		btn01.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Each click resets all four buttons: the tapped one gets its _sel background and
				// white text, the rest get _nor and black.
				btn01.setBackgroundResource(R.drawable.tab_left_sel);
				btn01.setTextColor(Color.WHITE);
				btn02.setBackgroundResource(R.drawable.tab_mid_nor);
				btn02.setTextColor(Color.BLACK);
				btn03.setBackgroundResource(R.drawable.tab_mid_nor);
				btn03.setTextColor(Color.BLACK);
				btn04.setBackgroundResource(R.drawable.tab_right_nor);
				btn04.setTextColor(Color.BLACK);
				// The first two buttons select tabs 0 and 1, while the last two count back from the
				// end of the list. With four intents this gives tabs 0, 1, 2 and 3.
				tabHost.setCurrentTab(0);

			}
		});
		btn02.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				btn01.setBackgroundResource(R.drawable.tab_left_nor);
				btn01.setTextColor(Color.BLACK);
				btn02.setBackgroundResource(R.drawable.tab_mid_sel);
				btn02.setTextColor(Color.WHITE);
				btn03.setBackgroundResource(R.drawable.tab_mid_nor);
				btn03.setTextColor(Color.BLACK);
				btn04.setBackgroundResource(R.drawable.tab_right_nor);
				btn04.setTextColor(Color.BLACK);
				// btn02 always sits second, so it selects the second tab. intents is null until
				// setIntents is called, so tapping buttons 3 and 4 before then throws a
				// NullPointerException.
				tabHost.setCurrentTab(1);

			}
		});
		btn03.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				btn01.setBackgroundResource(R.drawable.tab_left_nor);
				btn01.setTextColor(Color.BLACK);
				btn02.setBackgroundResource(R.drawable.tab_mid_nor);
				btn02.setTextColor(Color.BLACK);
				btn03.setBackgroundResource(R.drawable.tab_mid_sel);
				btn03.setTextColor(Color.WHITE);
				btn04.setBackgroundResource(R.drawable.tab_right_nor);
				btn04.setTextColor(Color.BLACK);
				// btn03 and btn04 count back from the end of the list: with five intents they pick
				// tabs 3 and 4, so tab 2 has no button; with three, btn02 and btn03 both pick tab
				// 1.
				Log.i("coder", "index:" + (intents.size() - 2));
				tabHost.setCurrentTab(intents.size() - 2);

			}
		});
		btn04.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Log.i("coder", "btn04");
				btn01.setBackgroundResource(R.drawable.tab_left_nor);
				btn01.setTextColor(Color.BLACK);
				btn02.setBackgroundResource(R.drawable.tab_mid_nor);
				btn02.setTextColor(Color.BLACK);
				btn03.setBackgroundResource(R.drawable.tab_mid_nor);
				btn03.setTextColor(Color.BLACK);
				btn04.setBackgroundResource(R.drawable.tab_right_sel);
				btn04.setTextColor(Color.WHITE);
				tabHost.setCurrentTab(intents.size() - 1);

			}
		});
	}

	/**
	 * Keeps the list for the size-based indexes used by btn03 and btn04, and adds one tab per
	 * entry from a copy of each Intent; tags run TAB_00, TAB_01 and so on, so the eleventh becomes
	 * TAB_010.
	 */
	public void setIntents(List<Intent> intents) {
		this.intents = intents;
		for (int i = 0; i < intents.size(); i++) {
			Intent intent = new Intent(intents.get(i));
			TabHost.TabSpec tabSpec = tabHost
					.newTabSpec("TAB_0" + i).setIndicator("TAB_0" + i)
					.setContent(intent);
			tabHost.addTab(tabSpec);
		}
		// Tab 0 is selected and btn01 is styled as chosen; the other buttons keep whatever look
		// the layout gives them.
		tabHost.setCurrentTab(0);
		btn01.setTextColor(Color.WHITE);
		btn01.setBackgroundResource(R.drawable.tab_left_sel);
	}

	public void setBtn01Text(String text) {
		this.btn01.setText(text);
	}

	public void setBtn02Text(String text) {
		this.btn02.setText(text);

	}

	/**
	 * Only ever shows: when btn02 is GONE, it and view_divider become visible; in any other state
	 * nothing changes.
	 */
	public void showhideBtn02() {
		if (this.btn02 != null) {
			if (this.btn02.getVisibility() == View.GONE) {
				this.btn02.setVisibility(View.VISIBLE);
				this.view_divider.setVisibility(View.VISIBLE);
			}
		}
	}

	public void setBtn03Text(String text) {
		this.btn03.setText(text);

	}

	public void setBtn04Text(String text) {
		this.btn04.setText(text);

	}

	public void setBtnLeftRes(int resid) {
		this.btn_left.setBackgroundResource(resid);
	}

	public Button getBtnLeft() {
		return btn_left;
	}

	/**
	 * Returns the apply_btn_submit button from the main layout, not the title bar's btn_right.
	 */
	public Button getCommiteBtnRight() {
		return submite;
	}

	/**
	 * INVISIBLE keeps the button's space in the title bar, unlike GONE.
	 */
	public void hideBtnRight() {
		if (btn_right != null) {
			btn_right.setVisibility(View.INVISIBLE);
		}
	}

	public void setTitleBarTitle(String title) {
		tv_title.setText(title);
	}

	@Override
	protected void onResume() {
		this.toggleSkins();
		// toggleSkins runs before super.onResume, and btn04 is re-read so that, with several of
		// these activities open, the static field refers to the one resumed last.
		btn04 = (Button) findViewById(R.id.btn04);
		super.onResume();
	}

	/**
	 * Each view's background is cleared first, so if the skin lookup throws, that view is left
	 * with no background and only the exception message is written to the log file.
	 */
	public void toggleSkins() {
		if(bootomView!=null){
			bootomView.setBackgroundDrawable(null);
			try {
				bootomView.setBackgroundResource(SkinUtil.getCurrentSkinRes().getBottom_bg());
			} catch (Throwable e1) {
				LogHelper.logToFile(e1.getMessage());
			}
		}
		if(titleView!=null){
			titleView.setBackgroundDrawable(null);
			try {
				titleView.setBackgroundResource(SkinUtil.getCurrentSkinRes().getTitle_bg());
			} catch (Throwable e) {
				LogHelper.logToFile(e.getMessage());
			}
		}
	}

}
