/*
 * Shows the user's colleague groups as an expandable list, with group members as the children, and
 * lets the user tick members into the application-wide selection. onCreate prepares empty lists,
 * then newTask opens a progress dialog and starts GetAddListThread, which fetches and parses the
 * group list off the main thread and posts it to handler. The handler closes the dialog, copies
 * each group's members into groupMembers at the same index as the group, and builds the adapter.
 * Child clicks read both groupMembers and the adapter's per-child check map, so both must stay in
 * step with groups.
 */
package com.allario.bx.common;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ExpandableListView;

import com.allario.bx.BaseSelPeopleTabActivity;
import com.allario.bx.OAApplication;
import com.allario.bx.R;
import com.allario.bx.apply.adapter.SelPeopleGroupAdapter;
import com.allario.bx.config.ActionUrl;
import com.allario.bx.http.HttpRequest;
import com.allario.bx.model.Group;
import com.allario.bx.model.GroupMember;
import com.allario.bx.model.UserInfo;
import com.allario.bx.util.CheckNetUtil;
import com.allario.bx.util.JsonUtils;
import com.allario.bx.util.LogHelper;
import com.allario.bx.util.ProgressDialogUtil;
import com.allario.bx.util.ToastUtils;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

public class SelPeopleGroupActivity extends Activity {

	private ExpandableListView expandableListView;
	private SelPeopleGroupAdapter adapter;
	private HashMap<String, String> groupMap;
	private List<Group> groups;

	private List<List<GroupMember>> groupMembers;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.selpeoplegroup);
		init();
		newTask();
		expandableListView
				.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
					@Override
					public boolean onChildClick(ExpandableListView parent,
							View v, int groupPosition, int childPosition,
							long id) {
						// The clicked member is wrapped in a fresh UserInfo holding only the id
						// and full name, and that object is what gets added to or removed from the
						// application's selection.
						UserInfo userInfo = new UserInfo();
						userInfo.setUserId(groupMembers.get(groupPosition)
								.get(childPosition).getMember());
						userInfo.setUserFullName(groupMembers
								.get(groupPosition).get(childPosition)
								.getMemberName());
						CheckBox childCB = (CheckBox) v
								.findViewById(R.id.childCheckBox);
						childCB.toggle();
						// The decision uses the adapter's stored "C_CB" flag, not the checkbox
						// just toggled, so it is the state before this click: true means the
						// member is deselected and removed, false means selected and added.
						boolean isChecked = adapter
								.getChildCheckBox().get(groupPosition)
								.get(childPosition).get("C_CB");
						if (isChecked) {
							adapter.getChildCheckBox().get(groupPosition)
									.get(childPosition).put("C_CB", false);
							((OAApplication) getApplication())
									.removeSelUserInfo(userInfo);
						} else {
							adapter.getChildCheckBox().get(groupPosition)
									.get(childPosition).put("C_CB", true);
							((OAApplication) getApplication())
									.addSelUserInfo(userInfo);
							adapter.notifyDataSetChanged();
						}
						// The fourth tab button shows the total selected across all tabs, for
						// example 已选(3) after three members are picked anywhere.
						BaseSelPeopleTabActivity.btn04.setText("已选("
								+ ((OAApplication) getApplication())
										.getSelectedUserInfos().size() + ")");
						return false;
					}
				});

	}

	/**
	 * @describe initialize the data
	 */
	public void init() {
		Log.i("coder", "------通讯录同事群---onCreate---");
		expandableListView = (ExpandableListView) findViewById(R.id.expand_listview);
		expandableListView.setGroupIndicator(null);// 取消自带箭头
		groupMap = new HashMap<String, String>();
		groups = new ArrayList<Group>();
		groupMembers = new ArrayList<List<GroupMember>>();

	}

	private void newTask() {
		// The dialog is anchored on the parent activity, the tab container hosting this screen.
		ProgressDialogUtil.openProgressDialog(this.getParent(),
				getString(R.string.system_tip),
				getString(R.string.loading));
		if (CheckNetUtil.isNetworkAvailable(SelPeopleGroupActivity.this)) {
			new GetAddListThread().start();
		} else {
			// Without a network the dialog must be closed here, because no message will reach
			// handler to close it.
			ProgressDialogUtil.closeProgressDialog();
			ToastUtils.showNetUnavailingToast(this);
		}

	}

	class GetAddListThread extends Thread {
		@Override
		public void run() {
			Message msg = handler.obtainMessage();
			msg.what = 601;
			Map<String, String> params = new HashMap<String, String>();
			// Stays null unless the request succeeds and the "groups" array parses, so every
			// failure reaches the handler as a null payload.
			List<Group> tempList = null;
			try {
				String respose = HttpRequest.request(ActionUrl.GET_ADDLIST_GROUP,
						params);
				Gson gson = new Gson();
				Type type = new TypeToken<List<Group>>() {
				}.getType();
				if (null != respose && JsonUtils.getSuccessResult(respose)) {
					try {
						tempList = gson.fromJson(JsonUtils
								.getRetrunInfoStrArray(respose, "groups"), type);
					} catch (JsonSyntaxException e) {
						e.printStackTrace();
						LogHelper.logToFile(LogHelper.getStackMsg(e));
						LogHelper.upLoadErrorLog();
					} catch (JSONException e) {
						Log.e("coder", "e:" + e.toString());
						LogHelper.logToFile(LogHelper.getStackMsg(e));
						LogHelper.upLoadErrorLog();
					}
				}

			} catch (Exception e) {
				Log.e("coder", "e:" + e.toString());
				e.printStackTrace();
				LogHelper.logToFile(LogHelper.getStackMsg(e));
				LogHelper.upLoadErrorLog();
			}
			// The message is sent on every path, so the handler gets to close the progress dialog
			// even after an error.
			msg.obj = tempList;
			handler.sendMessage(msg);
		}
	}

	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			ProgressDialogUtil.closeProgressDialog();
			// A null payload only closes the dialog; the list stays empty and no error is shown to
			// the user.
			if (null != msg.obj) {
				switch (msg.what) {
				case 601:
					groups = (List<Group>) msg.obj;
					Log.i("coder", "有几个群组" + groups.size());

					// Appending in group order makes groupMembers.get(i) the member list of
					// groups.get(i), which the click listener's index lookups rely on.
					for (Group group : groups) {
						groupMembers.add(group.getMembers());
					}

					adapter = new SelPeopleGroupAdapter(
							SelPeopleGroupActivity.this, groups, groupMembers);
					expandableListView.setAdapter(adapter);
					break;

				default:
					break;
				}

			}
		};
	};

}
