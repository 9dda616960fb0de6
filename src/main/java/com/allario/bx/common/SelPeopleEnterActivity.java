/*
 * Lists the people currently held in the application-wide selected map and lets the user untick
 * them. Each onResume rebuilds the list from that map, leaving out entries whose isDep is 1. A
 * click toggles the row's checkbox, adds the user to or removes it from the application map, and
 * refreshes the btn04 count.
 */
package com.allario.bx.common;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.allario.bx.BaseSelPeopleTabActivity;
import com.allario.bx.OAApplication;
import com.allario.bx.R;
import com.allario.bx.apply.adapter.SelPeopleEnterAdapter;
import com.allario.bx.model.UserInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/*
 * 选好的
 */
public class SelPeopleEnterActivity extends BaseActivity {
	private ListView lv_users;
	private List<UserInfo> selUserInfos;
	private SelPeopleEnterAdapter adapter;
	private TextView tv_result;//已选人姓名的文本

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.selpeopleenter);
		selUserInfos = new ArrayList<UserInfo>();
		lv_users = (ListView) findViewById(R.id.lv_users);
		tv_result = (TextView) findViewById(R.id.tv_result);

		lv_users.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// position indexes selUserInfos because that is the list the adapter was built
				// from.
				SelPeopleEnterAdapter.ViewHolder holder = (SelPeopleEnterAdapter.ViewHolder) view
						.getTag();
					holder.chk_approver.toggle();
					// Unticking does not remove the row. It stays in selUserInfos until the next
					// onResume rebuilds the list.
					SelPeopleEnterAdapter.isSelected.put(selUserInfos.get(position)
							.getUserId(), holder.chk_approver.isChecked());
					UserInfo userInfo=selUserInfos.get(position);
					if(holder.chk_approver.isChecked()){
						((OAApplication) getApplication()).addSelUserInfo(userInfo);
					}else{
						((OAApplication) getApplication()).removeSelUserInfo(userInfo);
					}
					BaseSelPeopleTabActivity.btn04.setText("\u5df2\u9009(" + ((OAApplication) getApplication()).getSelectedUserInfos().size() + ")");
			}

		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		selUserInfos.clear();
		// The list view is told of the clear, as nothing below notifies it when the selection is empty.
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
		Map<String, UserInfo> selectedUserInfos = ((OAApplication) getApplication()).getSelectedUserInfos();
		if (selectedUserInfos.size() > 0) {
			BaseSelPeopleTabActivity.btn04.setText("\u5df2\u9009(" + selectedUserInfos.size() + ")");
		}
		StringBuilder str = new StringBuilder();
		// Names of all entries, departments included, are joined with no separator, while only
		// non-department users are added to the list. isSelected marks every key as true,
		// department ids too.
		for (String key : selectedUserInfos.keySet()) {
			
			str.append(selectedUserInfos.get(key).getUserFullName());
			if(selectedUserInfos.get(key).getIsDep()!=1){
				selUserInfos.add(selectedUserInfos.get(key));
			}
			adapter = new SelPeopleEnterAdapter(this, selUserInfos);
			lv_users.setAdapter(adapter);
			SelPeopleEnterAdapter.isSelected.put(key, true);
			adapter.notifyDataSetChanged();
		}
		// The joined names are set on tv_result, but the view is hidden first.
		tv_result.setVisibility(View.GONE);
		tv_result.setText(str.toString());
	}

}
