/*
 * Builds the two-tab feedback screen on BaseTabActivity, with writing feedback first and the
 * feedback history second, passed as an ordered Intent list. The first and fourth buttons are
 * labelled, and the third button and the right title button are hidden. The left button gets the
 * back drawable and finishes the screen.
 */
package com.allario.bx.suggestion;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.allario.bx.BaseTabActivity;
import com.allario.bx.OAApplication;
import com.allario.bx.R;

import java.util.ArrayList;
import java.util.List;

public class SuggestionMainTabActivity extends BaseTabActivity {
	
	private List<Intent> intents;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		OAApplication.getInstance().addActivity(this);
		intents = new ArrayList<Intent>();
		Intent intent1 = new Intent(this, WriteSuggestionActivity.class);
		Intent intent2 = new Intent(this, SuggestionHistoryActivity.class);
		intents.add(intent1);
		intents.add(intent2);
		setIntents(intents);
		setBtn01Text("撰写反馈");
		setBtn04Text("历史反馈");
		hideBtn03();
		setTitleBarTitle("意见反馈");
		hideBtnRight();
		getBtnLeft().setBackgroundResource(R.drawable.back);
		getBtnLeft().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

}
