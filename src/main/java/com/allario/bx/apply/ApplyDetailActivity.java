/*
 * Shows one reimbursement form and lets the current auditor approve or reject it. onCreate binds
 * views in init, then starts GetDetailById on a background thread. Its response is posted to the
 * main-thread handler, which parses the JSON and adds the line items, attachments and audit
 * history. Approve starts ExaThread and reject starts ExaThread_no; both post their result back as
 * message 5. Recent approvers stored in preferences feed the approver autocomplete, and a typed
 * name is matched back to its user id when the user approves.
 */
package com.allario.bx.apply;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.allario.bx.OAApplication;
import com.allario.bx.R;
import com.allario.bx.apply.adapter.RecentUserAdapter;
import com.allario.bx.common.BaseActivity;
import com.allario.bx.config.ActionUrl;
import com.allario.bx.http.HttpRequest;
import com.allario.bx.model.ApplyItem;
import com.allario.bx.model.Attachment;
import com.allario.bx.model.RecentUserInfo;
import com.allario.bx.model.UserInfo;
import com.allario.bx.service.UserInfoService;
import com.allario.bx.util.AlertDialogUtils;
import com.allario.bx.util.CheckNetUtil;
import com.allario.bx.util.DateUtils;
import com.allario.bx.util.JsonUtils;
import com.allario.bx.util.LogHelper;
import com.allario.bx.util.PreferencesUtils;
import com.allario.bx.util.ProgressDialogUtil;
import com.allario.bx.util.StringUtils;
import com.allario.bx.util.TextViewUtil;
import com.allario.bx.util.ToastUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

public class ApplyDetailActivity extends BaseActivity implements
		View.OnClickListener {
	private TextView tv_applyer;
	private View titleView;
	private Button btn_back;
	private Button apply_btn_submit,btn_selpeople;
	private Intent intent;
	/**
	 * Form id sent as wipeoutId by the detail, approve and reject requests; taken from the "data"
	 * extra's item, otherwise from the "appl_id" string extra.
	 */
	private String appl_id;
	private ApplyItem item;
	private TextView tv_reason;
	private AutoCompleteTextView et_approver;
	private EditText et_approver_opi;   //审批用
	private LinearLayout apply_listview;
	private Button btn_pass,btn_nopass;
	private String[] recentNames;
	private LinearLayout ly_auditor;
	private LinearLayout ly_affixs;
	private List<RecentUserInfo> recentUserInfos;
	private RecentUserAdapter recentUserAdapter;
	/**
	 * Maps each recent approver's display name to their user id; with duplicate names, the last
	 * one read wins.
	 */
	private Map<String,String> recentMaps;
    private Map<String,String> allUserMaps;
    private UserInfoService userInfoService;
	private RecentUserInfo recentUserInfo;
	/**
	 * Id of the chosen next auditor; it stays null until the picker returns (request code 2) or a
	 * typed name matches a recent approver in onClick.
	 */
	private  String  selectId;
	private String isAppr;
	/**
	 * Filled only when the detail response is handled; "Y" means approving needs no next auditor.
	 */
	private String isWipeoutManager;

	private int select = 0;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.applybills);
		
		// add activity to list
		OAApplication.getInstance().addActivity(this);

		// init must run first, because GetDetailById reads appl_id and the adapter setup below
		// uses et_approver.
		init();
		if(CheckNetUtil.isNetworkAvailable(this)){
			newTask();
		}else {
			ToastUtils.showNetUnavailingToast(this);
		}
     recentMaps = new HashMap<String, String>();
		recentUserInfos = PreferencesUtils.readRecentUserInfo(ApplyDetailActivity.this, "recent_appr");
		recentUserAdapter = new RecentUserAdapter(ApplyDetailActivity.this,recentUserInfos,false);

		// recentNames and recentMaps are built from the same list in one pass, so the dropdown
		// shows exactly the names the approve handler can resolve.
		recentNames=new String[recentUserInfos.size()];
		for(int i=0;i<recentUserInfos.size();i++){
			recentNames[i]=recentUserInfos.get(i).getUserName();
			recentMaps.put(recentUserInfos.get(i).getUserName(),recentUserInfos.get(i).getUserId());
		}
		ArrayAdapter recentNamesAdapter = new ArrayAdapter(this,
				android.R.layout.simple_dropdown_item_1line, recentNames);

		et_approver.setAdapter(recentNamesAdapter);
		et_approver.setDropDownHeight(350);
		// A threshold of 1 starts suggesting after the first typed character.
		et_approver.setThreshold(1);
		et_approver.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				AutoCompleteTextView view = (AutoCompleteTextView) v;
				if (hasFocus) {
					// Opening an empty dropdown is skipped when no recent approvers are stored.
					if(recentNames.length>0){
						view.showDropDown();
					}
				}
			}
		});
	}
	@Override
	public void init() {

		btn_back = (Button) findViewById(R.id.btn_back);
		btn_back.setOnClickListener(this);
		btn_selpeople = (Button) findViewById(R.id.btn_selpeople);
		btn_selpeople.setOnClickListener(this);
		intent=getIntent();
		item=(ApplyItem)intent.getSerializableExtra("data");
		if(item!=null){
			appl_id=item.getId();
			Log.i("coder", "item" + item);
		}else{
			appl_id=intent.getStringExtra("appl_id");
		}
		userInfoService = new UserInfoService(this);
		List<UserInfo> infos = userInfoService.getAll();
		allUserMaps = new HashMap<String, String>();
		if(infos!=null&&infos.size()>0) {
			for (UserInfo userInfo : infos) {
				Log.i("coder",userInfo.getUserFullName()+ "id:---" + userInfo.getUserId());
				// Keyed by full name, so two users with the same full name keep only the later id.
				allUserMaps.put(userInfo.getUserFullName(), userInfo.getUserId());
			}
		}

		TextView tv_depat_name=(TextView)findViewById(R.id.tv_depat_name);
		TextView tv_applyer_name=(TextView)findViewById(R.id.tv_applyer_name);
		TextView tv_sum=(TextView)findViewById(R.id.tv_sum);
		apply_listview=(LinearLayout)findViewById(R.id.apply_listview);
		apply_btn_submit=(Button)findViewById(R.id.apply_btn_submit);
		apply_btn_submit.setOnClickListener(this);
		et_approver=(AutoCompleteTextView)findViewById(R.id.et_approver);
		et_approver.setOnClickListener(this);
		tv_reason=(TextView)findViewById(R.id.tv_reason);
		tv_applyer=(TextView)findViewById(R.id.tv_applyer);
		ly_affixs=(LinearLayout)findViewById(R.id.ly_affixs);
		ly_auditor=(LinearLayout)findViewById(R.id.apply_approve);
		btn_pass=(Button)findViewById(R.id.btn_pass);
		btn_nopass=(Button)findViewById(R.id.btn_nopass);
		btn_pass.setOnClickListener(this);
		btn_nopass.setOnClickListener(this);
		super.titleView = titleView;
		super.init();
	}

	private void newTask() {
		// The dialog opened here is closed by the handler, which closes it first for every message
		// it receives.
		ProgressDialogUtil.openProgressDialog(this,
				getString(R.string.system_tip), "正在加载详情...");
		Thread t = new GetDetailById();
		t.start();
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == Activity.RESULT_OK) {
			// The picked user's id is passed to ExaThread, which sends it as the next auditor.
			if (requestCode == 1010) {
				UserInfo userInfo = (UserInfo) data.getSerializableExtra("result");
				String sel_id = userInfo.getUserId();
				if (StringUtils.isNotBlank(sel_id)) {
					ExaThread asyExa = new ExaThread();
					asyExa.nextUserId = sel_id;
					asyExa.start();
				} else {
					ToastUtils.showToast(this, "未选择审核人，请重新选择");
				}
			}else if(requestCode == 2&&data!=null) {  //审批人
				UserInfo result = (UserInfo) data.getSerializableExtra("result");
				    Log.i("coder","userfullName:"+result.getUserFullName());
				    Log.i("coder","id:"+result.getUserId());
				    // A picked user overrides any name typed earlier, because onClick only looks
				    // up the typed name while selectId is null.
				    selectId=result.getUserId();
				    et_approver.setText(result.getUserFullName());
					recentUserInfo = new RecentUserInfo();
					recentUserInfo.setUserId(result.getUserId());
					recentUserInfo.setUserName(result.getUserFullName());
					recentUserInfo.setUserEmail(result.getUserEmail());
			  // Stores the pick under "recent_appr", the same key onCreate reads to build the
			  // suggestions.
			  PreferencesUtils.saveLastPeople(ApplyDetailActivity.this,
					  "recent_appr", recentUserInfo);
			}
		}
	}

	/**
	 * Created on the activity's main thread, so every view update below runs there, although the
	 * request threads run in the background.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			// A null msg.obj means the request threw or returned nothing, and the else branch at
			// the end then shows the request-error toast.
			ProgressDialogUtil.closeProgressDialog();
			if (msg.obj != null) {
				switch (msg.what) {
				case 1:   //申请单详情
					try {
						if (JsonUtils.getSuccessResult(msg.obj.toString())) {
							Log.i("coder","结果:"+JsonUtils.getSuccessResult(msg.obj.toString()));
							Gson gson=new Gson();
							// The "wipeout" object holds the header; "wipeouts" holds the line
							// items and "auditors" the audit history, and all three come from the
							// same response string.
							ApplyItem item = gson.fromJson(
							     ( JsonUtils.getRetrurnInfoStrObject(msg.obj.toString(), "wipeout")), 
							     ApplyItem.class);  //报销单详情1
							TextView tv_depat_name=(TextView)findViewById(R.id.tv_depat_name);
							TextView tv_applyer_name=(TextView)findViewById(R.id.tv_applyer_name);
							TextView tv_sum=(TextView)findViewById(R.id.tv_sum);
							TextView tv_date=(TextView)findViewById(R.id.tv_date);
							TextView tv_reason=(TextView)findViewById(R.id.tv_reason);

							// 退回状态
							if(item.getExtendsColumn2().equals("back") && item.getExtendsColumn1() != null) {
								apply_btn_submit.setVisibility(View.VISIBLE);
								// The button opens ApplyCreatFormActivity with this form's id (see
								// onClick).
								apply_btn_submit.setText("重新生成报销单");
							}

							tv_depat_name.setText(item.getDeptName());
							tv_applyer_name.setText(item.getApplyerName());
							tv_sum.setText("￥"+item.getMoney());
							if(item.getApplyDate() != null && !item.getApplyDate().equals("")) {
								tv_date.setText(DateUtils.getYMDHS(DateUtils.ParseNorDate(item.getApplyDate())));
							}
							tv_reason.setText(item.getRemark());
							// Both ExaThread and onClick read this value, so approving needs this
							// handler to have run first.
							isWipeoutManager=OAApplication.mprefs.getString("isWipeoutManager","");

							// The logged-in user's id is read from the "token_id" preference and
							// compared with the form's current auditor.
							String userId=OAApplication.mprefs.getString("token_id","");
							// 当前用户为审核人且流程未结束时显示审批区域
							if(item.getCurrentAuditor().equals(userId)){
								if(!item.getIsEnd().equals("Y")){
									LinearLayout ly_apply_approve=(LinearLayout)findViewById(R.id.ly_apply_approve);
									et_approver_opi=(EditText)findViewById(R.id.et_approver_opi);
									// Non-managers also see ly_appr, where the next approver is
									// chosen; managers approve without one.
									if(!isWipeoutManager.equals("Y")){
										LinearLayout ly_appr=(LinearLayout)findViewById(R.id.ly_appr);
										ly_appr.setVisibility(View.VISIBLE);
									}
									LinearLayout ly_apply_approver=(LinearLayout)findViewById(R.id.ly_apply_approver);
									ly_apply_approver.setVisibility(View.VISIBLE);
									et_approver_opi.setVisibility(View.VISIBLE);
									ly_apply_approve.setVisibility(View.VISIBLE);
								}

							}
      // The line items and the audit history are both parsed as ApplyItem lists with this single
      // type token.
      Type type_item = new TypeToken<List<ApplyItem>>() {}.getType();
						// 申请单明细2
								List<ApplyItem> tempList =gson.fromJson( 
										JsonUtils.getRetrunInfoStrArray(msg.obj.toString(), "wipeouts"),
										type_item);
								System.out.println("tempList.size()"+tempList.size());

							for(int i=0;i<tempList.size();i++){
								View viewItem = LayoutInflater.from(ApplyDetailActivity.this).
										inflate(R.layout.apply_listview_item_rl_nomodif,null);
								TextView 	tv_type =(TextView) viewItem.findViewById(R.id.apply_tv_type_edit);
								TextView tv_sum_edit =(TextView) viewItem.findViewById(R.id.apply_tv_sume_edit);
								TextView tv_remark =(TextView) viewItem.findViewById(R.id.apply_tv_remark_edit);
								TextView tv_date_edit =(TextView) viewItem.findViewById(R.id.apply_tv_date_edit);
								TextView tv_client  =(TextView) viewItem.findViewById(R.id.apply_tv_client_edit);
								// The field is pointed at this row's own container, so the
								// attachments below are added to the current item and not to the
								// page-level layout.
								ly_affixs=(LinearLayout) viewItem.findViewById(R.id.ly_affixs);
								
								RelativeLayout apply_listview_item_client_rl=(RelativeLayout) viewItem.findViewById(R.id.apply_listview_item_client_rl);
								
								tv_type.setText(tempList.get(i).getTypeValue());
								tv_sum_edit.setText("￥"+tempList.get(i).getMoney());
								tv_remark.setText(tempList.get(i).getRemark());
								// An empty customer hides the whole client row and does not show a
								// blank value.
								if(!tempList.get(i).getCustomer().equals("")){
									tv_client.setText(tempList.get(i).getCustomer());
								}else{
									apply_listview_item_client_rl.setVisibility(View.GONE);
								}
								
								if(tempList.get(i).getBeginDateStr() != null  && !tempList.get(i).getBeginDateStr().equals("")) {
									tv_date_edit.setText(DateUtils.getYMD(DateUtils.getDate(tempList.get(i).getBeginDateStr())));
								}
								
								
								// 附件：各附件以"⊙_⊙"分隔，地址、文件名、大小以"⊕_⊕"分隔
								
								String attachmentsStr=tempList.get(i).getAttachmentsUrlFileNameSize();
								if(attachmentsStr!=null&&(!attachmentsStr.equals(""))){
									
								      // For example "u1⊕_⊕a.pdf⊕_⊕12K⊙_⊙u2⊕_⊕b.jpg⊕_⊕3K" yields
								      // two entries, each with a url, a file name and a size.
								      String [] attachmentEntries=attachmentsStr.split("⊙_⊙");
								      for(int j=0;j<attachmentEntries.length;j++){
								    	  TextView tv_affix=new TextView(ApplyDetailActivity.this);

								    	  Attachment attachment=new Attachment();
								    	  String [] url=attachmentEntries[j].split("⊕_⊕");
								    	  // Each entry must split into at least three parts in
								    	  // this order: url, original file name, size.
								    	  attachment.setUrl(url[0]);
								    	  attachment.setOrgFileName(url[1]);
								    	  attachment.setSize(url[2]);

								    	  TextViewUtil.addTextViewUrl(ApplyDetailActivity.this, tv_affix, attachment);
								    	  
								    	  ly_affixs.addView(tv_affix);
								      }
								    
								}
								

								apply_listview.addView(viewItem);
							}
							// 流程
							
							List<ApplyItem> tempList_auditor =gson.fromJson( 
									JsonUtils.getRetrunInfoStrArray(msg.obj.toString(), "auditors"),
									type_item);    //报销单详情3
							// One row is added per audit step, in the order the server sends them.
							for(int j=0;j<tempList_auditor.size();j++){
								View AuditorItem = LayoutInflater.from(ApplyDetailActivity.this).
										inflate(R.layout.apply_approve_layout,null);
								TextView apply_tv_approve_edit =(TextView) AuditorItem.findViewById(R.id.apply_tv_approve_edit);
								TextView apply_tv_isPass_edit  =(TextView) AuditorItem.findViewById(R.id.apply_tv_isPass_edit);
								TextView apply_tv_time_edit    =(TextView) AuditorItem.findViewById(R.id.apply_tv_time_edit);
								TextView apply_tv_idea_edit    =(TextView) AuditorItem.findViewById(R.id.apply_tv_idea_edit);
								apply_tv_approve_edit.setText(tempList_auditor.get(j).getAuditorName());
								
								
								// "Y", "N" and empty map to passed, not passed and pending; any
								// other value leaves the field's layout text.
								if(tempList_auditor.get(j).getIsPassed().equals("Y")){
									apply_tv_isPass_edit.setText("通过");
								}else if(tempList_auditor.get(j).getIsPassed().equals("N")){
									apply_tv_isPass_edit.setText("不通过");
								}else if(tempList_auditor.get(j).getIsPassed().equals("")){
									apply_tv_isPass_edit.setText("待审核");
								}
								
								
								if(tempList_auditor.get(j).getCommentDate() != null && !tempList_auditor.get(j).getCommentDate().equals("")){
									apply_tv_time_edit.setText(DateUtils.getYMDHS(DateUtils.ParseNorDate(tempList_auditor.get(j).getCommentDate())));
								}
								apply_tv_idea_edit.setText(tempList_auditor.get(j).getContent());
								ly_auditor.addView(AuditorItem);
							}
						}
					} catch (JSONException e) {
						Log.e("coder","e:"+e.toString());
						LogHelper.logToFile(LogHelper.getStackMsg(e));
						LogHelper.upLoadErrorLog();
					}
					break;
				case 5:   //审批提交结果
					try {
						// Message 5 carries the result of both approve and reject, so the success
						// and failure text is shared.
						if (JsonUtils.getSuccessResult(msg.obj.toString())) {
							ToastUtils.showToast(ApplyDetailActivity.this,
									"提交成功！");
							// The activity finishes before ApplyYesActivity starts, so back does
							// not return to this form.
							finish();
							Intent intent = new Intent();
							intent.setClass(ApplyDetailActivity.this, ApplyYesActivity.class);
							startActivity(intent);
						} else {
							ToastUtils.showToast(ApplyDetailActivity.this,
									"提交失败！");
						}
					} catch (JSONException e) {
						e.printStackTrace();
						ToastUtils.showToast(ApplyDetailActivity.this, "提交失败！");
					}

					break;
				default:
					break;
				}
			} else {
				ToastUtils.showRequestErrorToast(ApplyDetailActivity.this);
			}
		}
	};
	/**
	 * Approves the form via SAVE_AUDITOR; it reads et_approver_opi and isWipeoutManager, which are
	 * set only after the detail response is handled.
	 */
	class ExaThread extends Thread{
		public String nextUserId;
		
		@Override
		public void run() {
			Message msg = handler.obtainMessage();
			Map<String, String> params = new HashMap<String, String>();
			 msg.what = 5;
			// Wipeout managers send no nextAuditorId at all.
			if(!isWipeoutManager.equals("Y")){
				// The next auditor is the user passed in, else the id onClick found (picked or
				// recent name).
				params.put("nextAuditorId", nextUserId != null ? nextUserId : selectId);
			}
			params.put("content", et_approver_opi.getText().toString());
			params.put("wipeoutId", appl_id);
			String response = null;
			try {
				response = HttpRequest.request(ActionUrl.SAVE_AUDITOR, params);
				Log.i("coder","response:"+response);
			} catch (Exception e) {
				Log.i("coder","e:"+e.toString());
				LogHelper.logToFile(LogHelper.getStackMsg(e));
				LogHelper.upLoadErrorLog();
			}
			// If the request threw, response is still null, and the handler reports it as a
			// request error.
			msg.obj = response;
			handler.sendMessage(msg);
		}
	}
    /**
     * Rejects the form via BACK_AUDITOR, sending only the opinion text and the form id.
     */
    class ExaThread_no extends Thread{
		
		@Override
		public void run() {
			Message msg = handler.obtainMessage();
			Map<String, String> params = new HashMap<String, String>();
			 msg.what = 5;
			 
			params.put("content", et_approver_opi.getText().toString());
			params.put("wipeoutId", appl_id);
			String response = null;
			try {
				response = HttpRequest.request(ActionUrl.BACK_AUDITOR, params);
				Log.i("coder","response:"+response);
			} catch (Exception e) {
				Log.i("coder","e:"+e.toString());
				LogHelper.logToFile(LogHelper.getStackMsg(e));
				LogHelper.upLoadErrorLog();
			}
			msg.obj = response;
			handler.sendMessage(msg);
		}
	}
	/**
	 * Fetches the form detail by appl_id and reports the response as message 1.
	 */
	class GetDetailById extends Thread {

		@Override
		public void run() {
			Message msg = handler.obtainMessage();
			msg.what = 105;
			Map<String, String> params = new HashMap<String, String>();
			params.put("wipeoutId", appl_id);		
			String response = null;
			try {
				response = HttpRequest.request(ActionUrl.GET_APPLYDETAIL,
						params);
				Log.i("coder","response:"+ response); 
			} catch (Exception e) {
				Log.i("coder","e:"+e.toString());
				LogHelper.logToFile(LogHelper.getStackMsg(e));
				LogHelper.upLoadErrorLog();
			}
			msg.obj = response;
			// The earlier what value is overwritten here, so the handler always sees 1.
			msg.what = 1;
			handler.sendMessage(msg);
		}

	}
	

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			onBackPressed();
			break;
		case R.id.apply_btn_submit:
			Intent intent = new Intent();
			intent.setClass(this, ApplyCreatFormActivity.class);
			intent.putExtra("form_id", appl_id);
			startActivity(intent);
			break;
		// Opens the approver picker; its result returns through onActivityResult with request code
		// 2.
		case R.id.btn_selpeople:
			ArrayList<String> ids = new ArrayList();
			ids.add(OAApplication.mprefs.getString("token_id", ""));
           AlertDialogUtils.showDepTypeSig(this,
										   "选择审批人", ids, 2);
			break;
		case R.id.btn_pass:
			// With no picked user, the trimmed text of the approver field is matched against
			// recent names; text that matches none leaves selectId null.
			if(selectId==null){
				if(recentMaps.size()>0){
					selectId=recentMaps.get(et_approver.getText().toString().trim());
					Log.i("coder",
							"recentMaps.get(et_approver.getText().toString()) "+ recentMaps.get(et_approver.getText().toString()));
				}
			}
			
			
			if (selectId!=null) {
				et_approver.getListSelection();
				boolean istrue = checkSaveData();
				if (istrue) {
					ProgressDialogUtil.openProgressDialog(
							this, getString(R.string.system_tip),
							"正在提交...");
					
					 
					ExaThread asyExa = new ExaThread();
					asyExa.start();
				} 
			}else{
				// A manager may approve without a next auditor; anyone else gets a prompt to
				// choose one.
				if(isWipeoutManager.equals("Y")){
					boolean istrue = checkSaveData();
					if (istrue) {
						ProgressDialogUtil.openProgressDialog(
								this, getString(R.string.system_tip),
								"正在提交...");
 
						
						ExaThread asyExa = new ExaThread();
						asyExa.start();
					}
					
				}else{
				ToastUtils.showToast(this,"请选择审批人");
				}
				
			}
			break;
		// Rejecting needs no approver, only a non-blank opinion.
		case R.id.btn_nopass:
			 isAppr="N";
			 boolean istrue = checkSaveData();
				if (istrue) {
					ProgressDialogUtil.openProgressDialog(
							this, getString(R.string.system_tip),
							"正在提交...");
					
					 
					ExaThread_no asyExa = new ExaThread_no();
					asyExa.start();
				} 
			
			break;
		default:
			break;
		}

	}
	

	/**
	 * Both approving and rejecting need a non-blank opinion; text made only of spaces counts as
	 * blank.
	 */
	public boolean checkSaveData() {
		if (et_approver_opi.getText().toString().trim()
				.equals("")) {
			ToastUtils.showToast(this, "请填写原因!");
			return false;
		} else {
				return true;
		}
	}
	
	 @Override
	    public boolean onKeyDown(int keyCode, KeyEvent event) {
	   
	        if (keyCode == KeyEvent.KEYCODE_BACK
	                && event.getAction() == KeyEvent.ACTION_DOWN) {
	         
	        	 // The back key closes this screen directly and returns true, so the default back
	        	 // handling is not run.
	        	 finish();
	            return true;
	        }
	        return super.onKeyDown(keyCode, event);
	    }
	
}
