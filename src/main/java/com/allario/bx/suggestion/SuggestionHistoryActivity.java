package com.allario.bx.suggestion;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.allario.bx.R;
import com.allario.bx.apply.adapter.SuggestionListAdapter;
import com.allario.bx.common.BaseActivity;
import com.allario.bx.config.ActionUrl;
import com.allario.bx.http.HttpRequest;
import com.allario.bx.model.Suggestion;
import com.allario.bx.util.CheckNetUtil;
import com.allario.bx.util.JsonUtils;
import com.allario.bx.util.LogHelper;
import com.allario.bx.util.ProgressDialogUtil;
import com.allario.bx.util.StringUtils;
import com.allario.bx.util.ToastUtils;
import com.allario.bx.view.PullToRefreshListView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 意见反馈历史列表
 * */
public class SuggestionHistoryActivity extends BaseActivity implements View.OnClickListener{

	private PullToRefreshListView sugg_lv;
	private View footerView;
	private ProgressBar footer_prog;
	private RelativeLayout fv_layout;

	private List<Suggestion> suggs;

	/**当前页*/
	private int currentPage;
	/**
	 * True means the next response replaces the list (first page or refresh); false means it is
	 * appended after a footer click.
	 */
	private boolean isAddHead = true;
	private SuggestionListAdapter adapter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.suggestion_histroy_list);
		init();
		if(CheckNetUtil.isNetworkAvailable(this)){
			ProgressDialogUtil.openProgressDialog(this, R.string.list_title_load, R.string.list_loading);
			currentPage = 1;
			new AsyRequestDataFromService().start();
		}else{
			ToastUtils.showNetUnavailingToast(this);
		}
	}
	
	@Override
	public void init() {
		super.init();
		sugg_lv = (PullToRefreshListView) findViewById(R.id.list_suggestion);
		footerView = LayoutInflater.from(this).inflate(R.layout.listview_footer, null);
		footer_prog = (ProgressBar) footerView.findViewById(R.id.footer_progressBar);
		fv_layout = (RelativeLayout) footerView.findViewById(R.id.listview_footer_id);
		fv_layout.setOnClickListener(this);
		
		sugg_lv.setonRefreshListener(new PullToRefreshListView.OnRefreshListener() {
			
			@Override
			public void onRefresh() {
				if(CheckNetUtil.isNetworkAvailable(SuggestionHistoryActivity.this)){
					isAddHead = true;
					currentPage = 1;
					// Refresh disables the "load more" footer so a page append cannot run
					// alongside a reload; the handler enables it again when the reply arrives.
					if (fv_layout.isEnabled()) {
						fv_layout.setEnabled(false);
					}
					new AsyRequestDataFromService().start();
				}else{
					sugg_lv.onRefreshComplete();
					ToastUtils.showNetUnavailingToast(SuggestionHistoryActivity.this);
				}
			}
		});
		sugg_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent dataIntent = new Intent(SuggestionHistoryActivity.this, SuggestionDeatilActivity.class);
				// position - 1 skips the pull-to-refresh header row, which takes index 0 in the
				// list view.
				dataIntent.putExtra("suggestion", (Serializable) suggs.get(position-1));
				startActivity(dataIntent);
			}
		});
	}
	
	Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			// Runs for every reply, success or failure, so the dialog, the footer spinner, the
			// footer a refresh disabled and the refresh header are always reset.
			ProgressDialogUtil.closeProgressDialog();
			if (footer_prog.getVisibility() == ProgressBar.VISIBLE) {
				footer_prog.setVisibility(ProgressBar.INVISIBLE);
			}
			fv_layout.setEnabled(true);
			sugg_lv.onRefreshComplete();
			// A null or blank obj means the request threw in the worker thread; only then is the
			// generic request error shown.
			if(msg.obj != null && StringUtils.isNotBlank(msg.obj.toString())){
				switch (msg.what) {
				case 30:
					try {
						
						JSONObject result = new JSONObject(msg.obj.toString());
						if(JsonUtils.getSuccessResult(msg.obj.toString())){
							JSONObject obj = result.getJSONObject("return_info");
							JSONArray array = obj.getJSONArray("feedBackList");
							// An empty page shows "no data" but leaves the current list and footer
							// untouched.
							if(array != null && array.length() > 0){
								parseJSON(array);
							}else{
								ToastUtils.showToast(SuggestionHistoryActivity.this, "暂无数据");
							}
						}else{
							ToastUtils.showToast(SuggestionHistoryActivity.this, result.getString("error_msg"));
						}
					} catch (JSONException e) {
						e.printStackTrace();
						LogHelper.logToFile(LogHelper.getStackMsg(e));
						LogHelper.upLoadErrorLog();
					}
					break;
					
				}
			}else{
				// A failed footer load takes its page back, so the next click asks for it again.
				if (!isAddHead) {
					currentPage--;
				}
				ToastUtils.showRequestErrorToast(SuggestionHistoryActivity.this);
			}
		}
	};
	
	private void parseJSON(JSONArray array) {
		Gson gson = new Gson();
		Type ts = new TypeToken<List<Suggestion>>(){}.getType();
		List<Suggestion> tmpDatas = gson.fromJson(array.toString(), ts);
		// A refresh builds a new adapter over the fresh list; an append mutates the list the
		// adapter already holds, so suggs must be that same instance.
		if(isAddHead){
			suggs = tmpDatas;
			adapter = new SuggestionListAdapter(this, suggs);
			sugg_lv.setAdapter(adapter);
		}else{
			suggs.addAll(tmpDatas);
			adapter.notifyDataSetChanged();
		}
		
		// Pages hold 15 items, so a full page just loaded suggests another page may exist and the
		// footer is offered; a last page of exactly 15 still shows it. It is removed before being
		// added so it is never attached twice.
		if (tmpDatas.size() > 14) {
			sugg_lv.removeFooterView(footerView);
			sugg_lv.addFooterView(footerView);
		} else {
			sugg_lv.removeFooterView(footerView);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.listview_footer_id:
			if(CheckNetUtil.isNetworkAvailable(this)){
				// The page number advances before the request; the handler rolls it back if that
				// request fails, so the next click asks for the same page.
				currentPage ++;
				isAddHead = false;
				if (footer_prog.getVisibility() == ProgressBar.INVISIBLE) {
					footer_prog.setVisibility(ProgressBar.VISIBLE);
				}
				new AsyRequestDataFromService().start();
			}else{
				ToastUtils.showNetUnavailingToast(this);
			}
			break;
		default:
			break;
		}
	}
	
	class AsyRequestDataFromService extends Thread{
		@Override
		public void run() {
			// Reads currentPage on this thread when run starts, so the value set on the UI thread
			// just before start() is the one sent.
			Message msg = handler.obtainMessage();
			Map<String, String> params = new HashMap<String, String>();
			params.put("current_page", currentPage+"");
			params.put("items_per_page", "15");
			try{
				msg.obj = HttpRequest.request(ActionUrl.GET_HISTORY_SUGGESTION, params);
			}catch(Exception e){
				e.printStackTrace();
				LogHelper.logToFile(LogHelper.getStackMsg(e));
				LogHelper.upLoadErrorLog();
			}
			// Sent even after an exception, with obj left null, so the handler always closes its
			// progress indicators.
			msg.what = 30;
			handler.sendMessage(msg);
			super.run();
		}
	}

}
