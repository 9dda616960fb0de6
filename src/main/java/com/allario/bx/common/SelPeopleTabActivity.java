/*
 * Hosts the people picker as four tabs (everyone, by department, colleague groups, already
 * selected) and returns the picks to the caller. onCreate reads choicemode, title and ids from the
 * launching intent and forwards them to the first three tab activities. Selections are held in the
 * application object rather than in this class. The commit button copies them into the result
 * intent and clears them, and back also clears them, so no selection carries over into the next
 * picker.
 */
package com.allario.bx.common;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TabHost;

import com.allario.bx.BaseSelPeopleTabActivity;
import com.allario.bx.OAApplication;
import com.allario.bx.R;
import com.allario.bx.model.UserInfo;
import com.allario.bx.util.ToastUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/***
 * 通用tab标签页
 * 
 */
public class SelPeopleTabActivity extends BaseSelPeopleTabActivity {
	private TabHost tabHost;
	private List<Intent> intents;
	private String title;
	private ArrayList<String> selectIds;// 接收用户选择的成员id集合
	private ArrayList<String> selectName;// 接收用户选择的成员name集合
	private ArrayList<String> ids;
	private List<UserInfo> selUserInfos;// 已选好的成员数组

	private int choiceMode;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		selectIds = new ArrayList<String>();
		selectName = new ArrayList<String>();
		selUserInfos = new ArrayList<UserInfo>();
		setBtn01Text("所有");
		showhideBtn02();
		setBtn02Text("按部门");
		setBtn03Text("同事群");
		setBtn04Text("已选");
		// The group tab's button is hidden, although its activity is still registered as the third
		// intent.
		btn03.setVisibility(View.GONE);
		hideBtnRight();
		setBtnLeftRes(R.drawable.back);
		// 选择人员的时候是否单选
		if (getIntent().hasExtra("choicemode")) {
			// 0为单选、1为多选
			choiceMode = getIntent().getIntExtra("choicemode", 0);
		}
		if (getIntent().hasExtra("title")) {
			title = getIntent().getStringExtra("title");
		}
		if (getIntent().hasExtra("ids")) {
			if (null != getIntent().getStringArrayListExtra("ids")) {
				ids = getIntent().getStringArrayListExtra("ids");					
			}
		}
		Log.i("coder", "choiceMode:" + choiceMode + "title:" + title);
		setTitleBarTitle(title);
		intents = new ArrayList<Intent>();
		Intent intent01 = new Intent(this, SelPeopleAllActivity.class);
		// 选择模式（0：单选模式，1：多选模式）
		intent01.putStringArrayListExtra("ids", ids);
		intent01.putExtra("choicemode", choiceMode);

		Intent intent02 = new Intent(this, SelPeopleDep2Activity.class);
		// 选择模式（0：单选模式，1：多选模式）
		intent02.putStringArrayListExtra("ids", ids);
		intent02.putExtra("choicemode", choiceMode);

		Intent intent03 = new Intent(this, SelPeopleGroupActivity.class);
		// 选择模式（0：单选模式，1：多选模式）
		intent03.putStringArrayListExtra("ids", ids);
		intent03.putExtra("choicemode", choiceMode);

		// The selected-people tab is started without ids or a choice mode.
		Intent intent04 = new Intent(this, SelPeopleEnterActivity.class);

		intents.add(intent01);
		intents.add(intent02);
		intents.add(intent03);
		intents.add(intent04);

		setIntents(intents);

		getBtnLeft().setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});

		getCommiteBtnRight().setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent data = new Intent();
				Map<String, UserInfo> selUserInfoMaps = ((OAApplication) getApplication())
						.getSelectedUserInfos();
				// An empty selection is refused with a toast built from the title; for example, a
				// title of 选择人员 gives 请选择人员.
				if (selUserInfoMaps.size() > 0) {
					for (String key : selUserInfoMaps.keySet()) {
						selUserInfos.add(selUserInfoMaps.get(key));

						// Entries flagged as departments (isDep 1) are kept in selUserInfos but
						// left out of the id and name lists returned in multi-select mode.
						if (selUserInfoMaps.get(key).getIsDep() != 1) {
							selectIds.add(key);
							selectName.add(selUserInfoMaps.get(key)
									.getUserFullName());
						}
					}
					if (choiceMode == 0) {
						// Single-select returns the first entry in the map's key order, and this
						// may be a department entry, since selUserInfos holds every entry.
						UserInfo result = selUserInfos.get(0);
						Log.i("coder", " user list result:" + result);
						data.putExtra("result", result);
					} else {
						data.putStringArrayListExtra("ids", selectIds);
						data.putStringArrayListExtra("names", selectName);
					}
					((OAApplication) getApplication()).clearSelectedUserInfos();
					SelPeopleTabActivity.this.setResult(RESULT_OK, data);
					finish();
					if (null != tabHost) {
						tabHost = null;
					}
				} else {
					ToastUtils.showToast(SelPeopleTabActivity.this, "请" + title);
				}
			}
		});

	}

	@Override
	public void onBackPressed() {
		// Clears the shared selection after the default back handling, so a cancelled pick leaves
		// nothing behind.
		super.onBackPressed();
		((OAApplication) getApplication()).clearSelectedUserInfos();
	}
}
