package com.allario.bx.common;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.allario.bx.OAApplication;
import com.allario.bx.R;
import com.allario.bx.apply.adapter.RemindListAdpter;
import com.allario.bx.config.ActionUrl;
import com.allario.bx.http.HttpRequest;
import com.allario.bx.model.RemindItem;
import com.allario.bx.util.CheckNetUtil;
import com.allario.bx.util.LogHelper;
import com.allario.bx.util.ProgressDialogUtil;
import com.allario.bx.util.StringUtils;
import com.allario.bx.util.ToastUtils;
import com.allario.bx.view.PullToRefreshListView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我-->提醒列表
 * 
 */
public class RemindListActivity extends BaseActivity implements View.OnClickListener,
		AdapterView.OnItemClickListener {

	private PullToRefreshListView lvMyRemind;
	private ArrayList<RemindItem> remindItem;
	private RemindListAdpter mAdapter;
	private boolean isLoadMore = false;
	private int currentPage = 1;
	private LayoutInflater inflater;
	private RelativeLayout footerView;
	private ProgressBar footerPros;
    private TextView title_name;
    private View title_view;
    private Button back;
    private View no_item;
    // 被选中的提醒
    private RemindItem selectRemind;

	/**
	 * Runs on the main thread. Message 50 carries the raw response string from RemindListThread.
	 * Message 53 carries a ready list, and no code in this class sends it. A null obj, from a
	 * failed request, shows an error toast and leaves the list untouched.
	 */
	Handler handler = new Handler() {

		@Override
		public void handleMessage(android.os.Message msg) {
			ProgressDialogUtil.closeProgressDialog();

			if (msg.obj != null) {
				switch (msg.what) {
				case 50: {
					// geneItems may replace remindItem, so the adapter is rebuilt on every
					// response rather than just notified.
					geneItems(msg.obj.toString());
					mAdapter = new RemindListAdpter(RemindListActivity.this, remindItem);
					lvMyRemind.setAdapter(mAdapter);
					footerPros.setVisibility(View.INVISIBLE);
				}
					break;
				case 53: {
					if (remindItem != null) {
						remindItem.clear();
					}
					remindItem = (ArrayList<RemindItem>) msg.obj;
					mAdapter = new RemindListAdpter(RemindListActivity.this, remindItem);
					lvMyRemind.setAdapter(mAdapter);
					break;
				}
				}

				lvMyRemind.onRefreshComplete();

				// The footer is shown once a full page (15 items, the page size sent in the
				// request) is loaded. It is removed before being added so it is never attached
				// twice.
				if (remindItem.size() > 14) {
					lvMyRemind.removeFooterView(footerView);
					lvMyRemind.addFooterView(footerView);
				}
				// The null check here comes after size() was already called above, so a null list
				// fails on the line above before reaching it; the two lines are order dependent.
				if (remindItem == null || remindItem.size() < 1) {
					no_item.setVisibility(View.VISIBLE);
				} else {
					no_item.setVisibility(View.GONE);
				}
			} else {
				// A failed request ends the pull refresh and hides the footer spinner; a failed
				// load-more takes its page back, so the next footer tap asks for it again.
				lvMyRemind.onRefreshComplete();
				footerPros.setVisibility(View.INVISIBLE);
				if (isLoadMore) {
					currentPage--;
				}
				ToastUtils.showToast(RemindListActivity.this, getString(R.string.request_error));
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.remind_list);
		OAApplication.getInstance().addActivity(this);
		init();
		lvMyRemind.setonRefreshListener(new PullToRefreshListView.OnRefreshListener() {

			@Override
			public void onRefresh() {
				// Pull to refresh resets to page 1 and clears isLoadMore, so the parsed page
				// replaces the list even after a load-more that failed or was not sent.
				currentPage = 1;
				isLoadMore = false;
				loadRemind();
			}

		});

		footerView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The visible progress bar doubles as an in-flight flag, so repeated taps do not
				// request the same page twice. The handler hides it again when the response
				// arrives or the request fails, and loadRemind when there is no network.
				if (footerPros.getVisibility() == View.INVISIBLE) {
					footerPros.setVisibility(View.VISIBLE);
					currentPage++;
					isLoadMore = true;
					// 执行底部刷新操作
					loadRemind();
				}
			}
		});
	}

	@Override
	public void init() {
		remindItem = new ArrayList<RemindItem>();
		title_view = findViewById(R.id.home_inc_title);
        title_name = (TextView)title_view.findViewById(R.id.tv_title);
        title_name.setText("提醒");
        back = (Button)title_view.findViewById(R.id.btn_back);
        back.setOnClickListener(this);

		lvMyRemind = (PullToRefreshListView) findViewById(R.id.lv_remind_list);
		lvMyRemind.setOnItemClickListener(this);

		inflater = LayoutInflater.from(this);
		footerView = (RelativeLayout) inflater.inflate(R.layout.listview_footer, null);
		footerView.setOnClickListener(this);
		footerPros = ((ProgressBar) footerView.findViewById(R.id.footer_progressBar));
		footerView.setOnClickListener(this);
		no_item = findViewById(R.id.no_item);
		titleView = title_view;
		super.init();
		
	}

	@Override
	protected void onResume() {
		// Reloads page 1 every time the activity resumes, including on return from a detail
		// screen. The dialog is closed by the handler, or by loadRemind when there is no network.
		ProgressDialogUtil.openProgressDialog(this, getString(R.string.system_tip),
				getString(R.string.loading));
		currentPage = 1;
		isLoadMore = false;
		loadRemind();
		super.onResume();
	}

	/**
	 * 网络请求加载数据
	 */
	protected void loadRemind() {
		if (CheckNetUtil.isNetworkAvailable(this)) {
			new RemindListThread().start();
		} else {
			ProgressDialogUtil.closeProgressDialog();
			// A request that cannot be sent is undone as a failed one is in the handler.
			lvMyRemind.onRefreshComplete();
			footerPros.setVisibility(View.INVISIBLE);
			if (isLoadMore) {
				currentPage--;
			}
			ToastUtils.showToast(this, getString(R.string.network_unavailing));
		}
	}

	/**
	 * 解析提醒列表数据
	 */
	private void paraseJson(String json) {
		Gson gson = new Gson();
		Type typeItems = new TypeToken<List<RemindItem>>() {
		}.getType();
		try {
			JSONObject jsonObject = new JSONObject(json);
			// getString throws if "reminds" is absent, so the null test never fires. A JSON null
			// comes back as the string "null" and leaves the list as it was.
			if (jsonObject.getString("reminds") != null) {
				if (!jsonObject.getString("reminds").equals("null")) {
					// When loading more, the new page is appended and the flag is reset. Otherwise
					// the list object is replaced by the parsed page.
					if (isLoadMore) {
						remindItem.addAll((ArrayList<RemindItem>) gson.fromJson(
								jsonObject.getString("reminds"), typeItems));
						isLoadMore = false;
					} else {
						if (remindItem != null) {
							remindItem.clear();
						}
						remindItem = (ArrayList<RemindItem>) gson.fromJson(jsonObject.getString("reminds"), typeItems);
					}
				}
			}
			// The stored unread count "msg" is reset to 0 after any parse that does not throw,
			// even when "reminds" was null.
			SharedPreferences mpref = OAApplication.mprefs;
			SharedPreferences.Editor editor = mpref.edit();
			editor.putInt("msg", 0);
			editor.commit();

		} catch (Exception e) {
			LogHelper.logToFile(LogHelper.getStackMsg(e));
			LogHelper.upLoadErrorLog();
		}
	}

	/**
	 * 解析获取返回数据
	 */
	private void geneItems(String json) {
		try {
			JSONObject jsonObject = new JSONObject(json);
			String result = jsonObject.getString("success");
			// Only "true" is parsed. An empty string shows an error toast, and any other value is
			// ignored without feedback.
			if (result.equals("true")) {
				paraseJson(jsonObject.getJSONObject("return_info").toString());
			} else if (result.equals("")) {
				ToastUtils.showToast(this, getString(R.string.request_error));
			}
		} catch (JSONException e) {
			LogHelper.logToFile(LogHelper.getStackMsg(e));
			LogHelper.upLoadErrorLog();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn_back:
				finish();
				break;

		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Log.i("toby", "view.getId()::" + view.getId());

		if (CheckNetUtil.isNetworkAvailable(this)) {
			if (view.getId() > View.NO_ID) {
				// Clicks are reported with header rows counted, so the header count is subtracted
				// to get the list index. For example, position 1 with one header gives item 0.
				position = position - lvMyRemind.getHeaderViewsCount();
				selectRemind = remindItem.get(position);
				OAApplication.getInstance();
				// "msg_ids_str" is a comma-separated list of unread remind ids. The clicked id is
				// removed from it once, at its first match, and the rest are joined back.
				String remindIdsStr = OAApplication.mprefs.getString("msg_ids_str", "");
				ArrayList<String> remindIds = new ArrayList<String>(
						Arrays.asList(remindIdsStr.split(",")));
				int count = remindIds.size();
				for (int i = 0; i < count; i++) {
					if (remindIds.get(i).equals(selectRemind.getRemindId())) {
						remindIds.remove(i);
						OAApplication.getInstance();
						OAApplication.mprefs.edit()
								.putString("msg_ids_str", StringUtils.join(remindIds, ","))
								.commit();
						break;
					}
				}

				// 是否要更新提醒列表
				boolean update = false;
				// 点击后可以查看的详情页面
				Intent selectActivity = null;
				if ("B01".equals(selectRemind.getSourceType())) {
				} else if ("B10".equals(selectRemind.getSourceType())) {
				} else {
					selectActivity = null;
				}

				// The list update is sent only when a detail screen was chosen. For every source
				// type shown here selectActivity stays null, so a click only clears the unread id.
				if (selectActivity != null) {
					update = true;
				}
				if (update) {
					new UpdateRemindList().start();
				}
				if (selectActivity != null) {
					startActivity(selectActivity);
				}
			} else {
				return;
			}
		} else {
			ToastUtils.showToast(this, getString(R.string.network_unavailing));
		}
	}

	/**
	 * Requests one page of 15 items. A response that is still null after an exception is still
	 * posted, so the handler always closes the dialog.
	 */
	class RemindListThread extends Thread {
		@Override
		public void run() {
			Message msg = handler.obtainMessage();
			String response = null;
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("token_id", OAApplication.mprefs.getString("token_id", ""));
			map.put("current_page", String.valueOf(currentPage));
			map.put("items_per_page", String.valueOf(15));
			try {
				response = HttpRequest.request(ActionUrl.GET_RMINDS_BY_SOURCETYPE, map);
			} catch (Exception e) {
				LogHelper.logToFile(LogHelper.getStackMsg(e));
				LogHelper.upLoadErrorLog();
			}
			msg.what = 50;
			msg.obj = response;
			handler.sendMessage(msg);
		}
	}

	/**
	 * Reads selectRemind when the thread runs, so a later click before it starts would send that
	 * item's id instead.
	 */
	class UpdateRemindList extends Thread {
		@Override
		public void run() {
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("id", selectRemind.getRemindId());
			try {
				HttpRequest.request(ActionUrl.UPDATE_REMINDLIST, map);
			} catch (Exception e) {
				LogHelper.logToFile(LogHelper.getStackMsg(e));
				LogHelper.upLoadErrorLog();
			}
		}
	}
}
