/*
 * Shows every user of the departments returned by getAll(1) in a list sorted by pinyin, and lets
 * the caller pick one person or several. GetAllUsersThread runs the query in the background and
 * posts the list to handler. The handler fills in each pinyin key, sorts the users and builds the
 * adapter. Typing in et_filter filters the adapter, and touching a letter on the side bar scrolls
 * to the first user under that letter. Picks are written to two places: the application-wide
 * selected map and the adapter's static isSelected map. onResume rebuilds the checkbox state from
 * the application map.
 */
package com.allario.bx.common;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.allario.bx.BaseSelPeopleTabActivity;
import com.allario.bx.OAApplication;
import com.allario.bx.R;
import com.allario.bx.apply.adapter.SelPeopleAllAdapter2;
import com.allario.bx.model.Department;
import com.allario.bx.model.UserInfo;
import com.allario.bx.service.DepartmentService;
import com.allario.bx.service.UserInfoService;
import com.allario.bx.util.PinyinComparator;
import com.allario.bx.util.PinyinUtils;
import com.allario.bx.util.ProgressDialogUtil;
import com.allario.bx.util.ToastUtils;
import com.allario.bx.view.MySideBar;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/*
 * 搜索人
 */
public class SelPeopleAllActivity extends BaseActivity implements
		MySideBar.OnTouchingLetterChangedListener {
	private ListView lv_users;
	private TextView overlay;
	private EditText et_filter;
	/**
	 * Static, so this holds whichever adapter the handler built last. It stays null until the
	 * first load finishes.
	 */
	public static SelPeopleAllAdapter2 adapter;
	// 类里面成员变量
	private MySideBar myView;
	private List<UserInfo> userInfos;
	private int choiceMode;
	/**
	 * Holds the single-mode pick keyed by user id. After the first click it always has exactly one
	 * entry.
	 */
	private HashMap<String, Boolean> allSingleSle;
	private String lastSelectId="";
	private UserInfoService userInfoService;
	private DepartmentService departmentService;
	private ArrayList<String> ids;
	private ArrayList<String> depIds;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.selpeopleall);
		departmentService = new DepartmentService(this);
		userInfoService = new UserInfoService(this);
		userInfos = new ArrayList<UserInfo>();
		allSingleSle=new HashMap<String, Boolean>();
		depIds = new ArrayList<String>();
		List<Department> departments = departmentService.getAll(1);
		for (Department department : departments) {
			depIds.add(department.getDeptId());
		}
		ids = new ArrayList<String>();
		et_filter = (EditText) findViewById(R.id.et_filter);
		lv_users = (ListView) findViewById(R.id.lv_users);
		myView = (MySideBar) findViewById(R.id.myView);// 获取自定义的快速搜索View条
		overlay = (TextView) findViewById(R.id.tvLetter); // 显示当前选中字母的TextView
		lv_users.setTextFilterEnabled(true);
		// 滚动条监听器
		myView.setOnTouchingLetterChangedListener(this);
		overlay.setVisibility(View.INVISIBLE);
		// With no extra, choiceMode stays 0, which the click handler treats as single selection.
		// Any other value means multi-select.
		if(getIntent().hasExtra("choicemode")){
			choiceMode = getIntent().getIntExtra("choicemode", 0);
		}
		if(getIntent().hasExtra("ids")){
			ids = getIntent().getStringArrayListExtra("ids");
		}
		
		// 开启线程获取数据
		newTask();
		//过滤接口
		et_filter.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Filtering only runs once the adapter has rows. Text typed earlier is not applied
				// when the list arrives.
				if (adapter.getCount() > 0) {
					adapter.getFilter().filter(et_filter.getText().toString());
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

		lv_users.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				
				SelPeopleAllAdapter2.ViewHolder holder = (SelPeopleAllAdapter2.ViewHolder) view
						.getTag();
				// 单选模式
				if (choiceMode == 0) {
					//第一次选择，还没有已选人时
					Log.i("coder", "allSingleSle.size() :"+allSingleSle.size());
					// First pick: remember the id and mark it. Nothing needs to be unset yet.
					if(allSingleSle.size()==0){
						Log.i("coder", "\u8fd8\u6ca1\u6709\u9009\u4e2d\u4efb\u4f55\u4eba");
						//记录此次选择的人ID
						lastSelectId=adapter.getItem(position).getUserId();
						Log.i("coder", "lastSelectId:"+lastSelectId);
						//放进allSingleSle容器里
						allSingleSle.put(lastSelectId, true);
						SelPeopleAllAdapter2.isSelected.put(lastSelectId, true);
					}
					//第N次选择时
					else if(allSingleSle.size()>=1){
						Log.i("coder", "\u9009\u4e2d\u4e86\u4e00\u4e2a\u4eba");
						//先移除上一次选择的人ID
						Log.i("coder", "\u79fb\u9664\u4e0a\u4e00\u6b21\u9009\u62e9\u7684\u4eba"+lastSelectId);
						allSingleSle.remove(lastSelectId);
						//更新此次选择的人ID
						String nowSelId = adapter.getItem(position).getUserId();
						//放进allSingleSle容器里
						allSingleSle.put(nowSelId, true);
						Log.i("coder", "put\u8fd9\u4e00\u6b21\u9009\u62e9\u7684\u4eba:"+nowSelId);
						//重置上一次选择的人
						SelPeopleAllAdapter2.isSelected.put(lastSelectId, false);
						//选中此次选择人
						SelPeopleAllAdapter2.isSelected.put(nowSelId, true);
						lastSelectId=nowSelId;
					}
					((OAApplication) getApplication()).clearSelectedUserInfos();
					((OAApplication) getApplication()).addSelUserInfo(adapter
							.getItem(position));
                    adapter.notifyDataSetChanged();
				}
				// 模式多选
				else {
					// The checkbox is toggled first, and its new state is what both isSelected and
					// the application map follow. The btn04 label then shows the size of the
					// application map.
					holder.chk_approver.toggle();
					SelPeopleAllAdapter2.isSelected.put(adapter.getItem(position)
							.getUserId(), holder.chk_approver.isChecked());
					UserInfo userInfo=adapter.getItem(position);
					if(holder.chk_approver.isChecked()){
						((OAApplication) getApplication()).addSelUserInfo(userInfo);
						BaseSelPeopleTabActivity.btn04.setText("\u5df2\u9009("+((OAApplication) getApplication()).getSelectedUserInfos().size()+")");
					}else{
						((OAApplication) getApplication()).removeSelUserInfo(userInfo);
						BaseSelPeopleTabActivity.btn04.setText("\u5df2\u9009("+((OAApplication) getApplication()).getSelectedUserInfos().size()+")");
					}
				}
			}
		});
		
		
	}
	/**
	 * The handler is created with the activity, so handleMessage runs on the main thread, where
	 * touching views is allowed. It ignores msg.what and decides only on whether obj is null.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			ProgressDialogUtil.closeProgressDialog();
			if (msg.obj!= null) {
				//清除原来的
				userInfos.clear();
				@SuppressWarnings("unchecked")
				List<UserInfo> results = (List<UserInfo>) msg.obj;
				userInfos=results;
				Log.i("coder", "userinfos.size"+userInfos.size());
				// The users are copied to an array so that Arrays.sort with PinyinComparator can
				// order them by the py value set just above. Arrays.asList then wraps that sorted
				// array as a fixed-size list. Because userInfos is replaced by this sorted list,
				// alphaIndexer positions match the unfiltered adapter rows.
				UserInfo[] aUserinfos =new UserInfo[userInfos.size()];
				for (int i = 0; i < userInfos.size(); i++) {
					UserInfo userinfo = userInfos.get(i);
					userinfo.setPy(PinyinUtils.getAlpha(userinfo.getUserFullName()));
					aUserinfos[i] = userinfo;
				}
				//对用户进行排序
				Arrays.sort(aUserinfos, new PinyinComparator());
				userInfos = Arrays.asList(aUserinfos);
				adapter = new SelPeopleAllAdapter2(SelPeopleAllActivity.this, userInfos);
				lv_users.setAdapter(adapter);
			}
			else {
				ToastUtils.showRequestErrorToast(SelPeopleAllActivity.this);
			}
		}
	};

	@Override
	protected void onResume() {
		super.onResume();
		// The application map is the source of truth. First every loaded user is unchecked, then
		// each selected id is checked again. On the first resume, userInfos is still empty and
		// adapter is still null, so only btn04 and allSingleSle change.
		Map<String, UserInfo> selUserInfos = ((OAApplication) getApplication())
				.getSelectedUserInfos();
		// The label is only rewritten when something is selected. An empty map leaves whatever
		// text btn04 already shows.
		if (selUserInfos.size() > 0) {
			BaseSelPeopleTabActivity.btn04.setText("\u5df2\u9009(" + selUserInfos.size() + ")");
		}
		for (UserInfo userinfo : userInfos) {
			SelPeopleAllAdapter2.isSelected.put(userinfo.getUserId(), false);
		}
		for (String key : selUserInfos.keySet()) {
			Log.i("coder", "--SelPeopleAllActivity-onResume--\u5df2\u9009\u62e9\u7684\u7528\u6237\u6709:" + key);
			// With several keys, lastSelectId ends up as the last one iterated, which is the one
			// single mode would unset on the next click.
			lastSelectId=key;
			allSingleSle.put(lastSelectId,true);
			if (adapter != null) {
				SelPeopleAllAdapter2.isSelected.put(key, true);
				adapter.notifyDataSetChanged();
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * The dialog opened here is closed by handleMessage once the thread posts its result.
	 */
	private void newTask() {
		ProgressDialogUtil.openProgressDialog(this,
				getString(R.string.system_tip), getString(R.string.loading));
		new GetAllUsersThread().start();

	}
	
	/**
	 * 获取所有用户数据的线程
	 */
	class GetAllUsersThread extends Thread {
		@Override
		public void run() {

			// Obtaining the message from handler makes it the message's target, so sendMessage
			// delivers it to handleMessage.
			Message msg = handler.obtainMessage();
			msg.what = 107;
			List<UserInfo> tempList=new ArrayList<UserInfo>();
			// This database query runs on the worker thread. Its result, possibly null, is passed
			// through msg.obj.
			tempList = userInfoService.getByDepId(depIds,ids);
			Log.i("coder", "\u6570\u91cf:"+tempList.size());
			msg.obj= tempList;
			handler.sendMessage(msg);
		}
	}
	

	/**
	 * A Runnable posted to handler, not a separate thread. It hides the letter overlay on the main
	 * thread.
	 */
	private class OverlayThread implements Runnable {

		@Override
		public void run() {
			overlay.setVisibility(View.GONE);
		}

	}

	private OverlayThread overlayThread = new OverlayThread();

	@Override
	public void onTouchingLetterChanged(String s) {
		overlay.setText(s);
		overlay.setVisibility(View.VISIBLE);
		// A pending hide is cancelled before a new one is scheduled. The overlay therefore stays
		// visible while letters keep changing and disappears one second after the last touch.
		handler.removeCallbacks(overlayThread);
		// 延迟一秒后执行，让overlay为不可见
		handler.postDelayed(overlayThread, 1000);
		// 判断选中的字母是listview中的第几个，并显示到listview中
		if (alphaIndexer(s) >= 0) {
			int position = alphaIndexer(s);
			Log.i("coder", "position:" + position);
			lv_users.setSelection(position);
		}
	}

	/**
	 * 返回拼音以该字母开头的第一个用户的位置，找不到时返回-1
	 */
	public int alphaIndexer(String s) {
		// Returns -1 when no user's pinyin starts with s, or when no users are loaded.
		int position = -1;
		// Linear scan of the pinyin-sorted list that returns the first match. For example, with py
		// values "BA", "CH", "CU" and s = "C", the result is 1.
		for (int i = 0; i < userInfos.size(); i++) {
			String sortStr = userInfos.get(i).getPy();
			if (sortStr.startsWith(s)) {
				position = i;
				break;
			}
		}
		if (position >= 0) {
			Log.i("coder", "i" + position + String.valueOf(userInfos.get(position)));
		}
		return position;
	}
	
}
