/*
 * Shows one feedback entry that arrives as the "suggestion" serializable extra on the launching
 * Intent. onCreate sets the layout, registers the activity with the OAApplication instance and
 * calls init. init looks up the views, then fills them through showDatas. The left title-bar
 * button finishes the screen, and the right one is hidden.
 */
package com.allario.bx.suggestion;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RatingBar;
import android.widget.TextView;

import com.allario.bx.OAApplication;
import com.allario.bx.R;
import com.allario.bx.common.BaseActivity;
import com.allario.bx.model.Suggestion;
import com.allario.bx.util.TimeUtils;

/**
 * 意见反馈详情
 * */
public class SuggestionDeatilActivity extends BaseActivity implements
		View.OnClickListener {

	private View title_view;
	private Button btn_left;
	private Button btn_right;
	private TextView tv_title;
	
	private TextView tv_detail_title;
	private TextView tv_content;
	private TextView tv_version;
	private RatingBar rat_star;
	private TextView tv_time;
	private Intent data;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.suggestion_detail_layout);
		OAApplication.getInstance().addActivity(this);
		init();
	}
	
	@Override
	public void init() {
		tv_detail_title = (TextView) findViewById(R.id.suggestion_detail_tv_title);
		tv_content = (TextView) findViewById(R.id.suggestion_detail_tv_content);
		tv_version = (TextView) findViewById(R.id.suggestion_detail_tv_version);
		rat_star = (RatingBar) findViewById(R.id.suggestion_detail_rb_star);
		tv_time = (TextView) findViewById(R.id.suggestion_detaile_tv_time);
		
		title_view = findViewById(R.id.suggestion_detail_inc);
		btn_left = (Button)title_view.findViewById(R.id.btn_left);
		btn_right = (Button)title_view.findViewById(R.id.btn_right);
		tv_title = (TextView)title_view.findViewById(R.id.tv_title);
		btn_left.setOnClickListener(this);
		btn_right.setVisibility(View.INVISIBLE);
		tv_title.setText("意见详情");
		// showDatas writes into the views looked up just above, so it must run after them;
		// super.init() runs last.
		showDatas();
		super.init();
	}
	
	/**
	 * 填充数据
	 * */
	private void showDatas(){
		data = getIntent();
		// The key must match the one SuggestionHistoryActivity uses when it starts this screen
		// from a tapped list row.
		Suggestion sugg = (Suggestion) data.getSerializableExtra("suggestion");
		tv_detail_title.setText(sugg.getTitle());
		tv_content.setText("反馈内容："+sugg.getContent());
		tv_version.setText(sugg.getAndroidVersion());
		tv_time.setText(TimeUtils.subSecond(sugg.getCreateTime()));
		// The score goes in as raw progress rather than through setRating, so how many stars light
		// up depends on the bar's max and step settings in the layout.
		rat_star.setProgress(sugg.getScore());
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The left title button is the only click handled here; any other id falls through to
		// default and does nothing.
		case R.id.btn_left:
			finish();
			break;

		default:
			break;
		}
	}

}
