/*
 * Drives the pending-claims screen: a sliding menu with navigation on the left, a paged
 * pull-to-refresh list of unsubmitted claims in the centre, and a new-claim form with attachments
 * on the right. The list fetch, claim save and version check threads each post one Message to the
 * shared handler, and the APK download posts one only when it fails. The handler runs on the UI
 * thread and updates the list, reacts to the save result or offers an update. List paging uses
 * applyItems, currentPage and isAddHeader: a refresh resets to page 1 and replaces the list, while
 * the footer appends the next page. The form keeps a type code, text fields and a files map, which
 * checkSaveData validates before AddCommApplyThread sends it.
 */
package com.allario.bx.apply;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import com.allario.bx.OAApplication;
import com.allario.bx.R;
import com.allario.bx.apply.adapter.ApplyNoAndNoApplyerAdapter;
import com.allario.bx.common.BaseActivity;
import com.allario.bx.common.InviteFriendActivity;
import com.allario.bx.common.SettingActivity;
import com.allario.bx.config.ActionUrl;
import com.allario.bx.http.HttpRequest;
import com.allario.bx.model.ApplyItem;
import com.allario.bx.model.RecentUserInfo;
import com.allario.bx.model.UserInfo;
import com.allario.bx.service.UserInfoService;
import com.allario.bx.util.AttachmentUtils;
import com.allario.bx.util.CheckNetUtil;
import com.allario.bx.util.DownLoadManager;
import com.allario.bx.util.JsonUtils;
import com.allario.bx.util.LogHelper;
import com.allario.bx.util.PreferencesUtils;
import com.allario.bx.util.ProgressDialogEx;
import com.allario.bx.util.ProgressDialogUtil;
import com.allario.bx.util.RefleshNewMessagesCount;
import com.allario.bx.util.StringUtils;
import com.allario.bx.util.ToastUtils;
import com.allario.bx.util.UpdateDateUtils;
import com.allario.bx.view.ChooseLocalFileDialog;
import com.allario.bx.view.MyViewGroup;
import com.allario.bx.view.PullToRefreshListView;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.lang.reflect.Type;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * @category 未申请界面。
 *
 *主要功能：<br>
 * 1.添加新的未申请的报销单，<br>
 * 2.获取未申请的报销单列表和信息。<br>
 */
public class ApplyNoActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Pull-to-refresh list in the centre panel, looked up inside contentView, so onCreate must set
	 * contentView before init runs.
	 */
	private PullToRefreshListView lv_exano;
	private TextView tv_empty;
	private LayoutInflater inflater;
	/**
	 * Load-more row, placed under the list only when the latest reload filled a whole page;
	 * clicking it fetches the next page.
	 */
	private RelativeLayout footerView;
	private ProgressBar footerPros;
	private int select = 0;
	private ApplyNoAndNoApplyerAdapter adapter;
	/**
	 * Backing list given to the adapter; the handler clears and refills it on reload or appends to
	 * it on load-more, and onActivityResult may remove seletItem from it.
	 */
	private LinkedList<ApplyItem> applyItems;
	/**
	 * Item last opened from the list; a successful activity result that is neither a file pick nor
	 * a photo removes it from applyItems.
	 */
	private ApplyItem seletItem;
	/**
	 * Never assigned here, so it holds Java's default 0, and request code 0 takes the
	 * file-attachment branch in onActivityResult.
	 */
	private static int SELECT_PICTURE;
	/**
	 * One-based page number sent to the server; reset to 1 on refresh and resume, and increased by
	 * one on each footer click.
	 */
	private int currentPage = 1;
	/**
	 * Request code for the camera intent started from btn_photo.
	 */
	private int TAKE_PHOTO_ID=4;
	/**
	 * True means the next list result replaces applyItems; false means it is appended as a further
	 * page.
	 */
	private boolean isAddHeader = true;
	/**
	 * Message code for list results posted by GetAllNoExamFromServer.
	 */
	private final int GET_NO_APPLY = 101;
	private String currentUserId;
	private TextView apply_no;
	private TextView apply_yes;
	private TextView apply_askfor;
	private TextView apply_write;
	private TextView backhome;
	private TextView apply_history;
	private TextView apply_invent;
	
	private Button other;;
	private Button traffic;
	private Button entertain;
	private Button stay;
	private Button offic;
	private Button message;
	private Button subsidy;
	
	
	private View contentView;
	private View leftView;
	private View rihtView;
	private View centerView;
	
	
	private EditText et_sum;
	private EditText et_startdate;
	private EditText et_starttime;
	private EditText et_address;
	private EditText et_remark;
	private EditText et_client;
	private EditText et_enddate;
	private EditText et_endtime;
	private AutoCompleteTextView et_approver;
	private LinearLayout ly_depat;
	private Button btn_photo;
	
	
	/**
	 * Two-digit type code set by the type buttons; it stays empty until one is pressed, and
	 * checkSaveData rejects an empty code.
	 */
	private String tv_type ;
	private String tv_leave_type ;
	private String selectId;
	private Map<String, String> recentMaps;
	private RecentUserInfo recentUserInfo;
	private UserInfoService userInfoService;
	private MyViewGroup slidingManu;
	private String fileName;
	private File tempImageFile;
	private String tempImageFilePath;
	
	
	private boolean isSaveDraft = false;				//是否是保存草稿
	private TextValidataClass tvClass = null;			//非空判断
	/**
	 * Keyed by full name, so a later user with the same name overwrites the earlier id.
	 */
	private Map<String, String> allUserMaps;			//所有userId
	/**
	 * Set by the traffic, entertain and stay buttons and cleared by the other type buttons; while
	 * true, ly_depat is shown and the client field is required.
	 */
	private boolean clickEntertain = false;
	private boolean isNowUpdateDate = false;
	
	/**选择日期后(start)**/
	private int startYear,startMonth,startDay,starHour,startMinute;
	private int endYear,endHour,endMonth,endDay,endMinute;
	/**选择日期后(end)**/
	
	/**附件相关**/
	private HashMap<String, File> files;			//保存上传的文件信息
	/**
	 * Builds attachment rows in attach_layout and tracks the names the user deleted; the save
	 * thread strips those names from files.
	 */
	private AttachmentUtils attachUtils;
	private LinearLayout attach_layout;			//附件列表
	/**
	 * Full paths already picked, so the same path cannot be attached a second time, even after its
	 * row has been deleted.
	 */
	private HashSet<String> uploadFilePath;
	private Button btn_affix;						//附件选择
	
	/**
	 * Snapshot taken in init; it seeds the date and time pickers.
	 */
	Calendar calendar;
	/**
	 * Created on the UI thread, so every worker's Message is processed there. It closes the
	 * progress dialog first. A null obj shows a request-error toast for any message code,
	 * including the download-failure message, which carries no obj.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			
			ProgressDialogUtil.closeProgressDialog();
			if (msg.obj != null) {
				switch (msg.what) {
				case GET_NO_APPLY:
					List<ApplyItem>  resultList = (List<ApplyItem>) msg.obj;
					// Reload mode: the page replaces the whole list. If applyItems were null, the
					// handler returns without rebinding.
					if (isAddHeader) {
						if (applyItems != null) {
							applyItems.clear();
							for (ApplyItem applyItem : resultList) {
									applyItems.add(applyItem);
							}
							Log.i("coder", "examineItems.size" + applyItems.size());
						}else {
							// Returning here also skips the onRefreshComplete call at the end.
							return;
						}
						// A new adapter is built on every reload and bound to the list.
						adapter = new ApplyNoAndNoApplyerAdapter(
								ApplyNoActivity.this, applyItems);
						lv_exano.setAdapter(adapter);
						// 满一页(15条)时在列表底部加上"加载更多"
						lv_exano.removeFooterView(footerView);
						// The footer is removed first so it is never added twice. For example, 15
						// results add it and 9 results leave it off.
						if (applyItems.size() > 14) {
							lv_exano.addFooterView(footerView);
						}
					} else {
						// Load-more mode hides the footer spinner and appends the page; an empty
						// page changes nothing but still completes the refresh.
						if (View.VISIBLE == footerPros.getVisibility()) {
							footerPros.setVisibility(View.INVISIBLE);
						}
						for (ApplyItem applyItem : resultList) {
							applyItems.addLast(applyItem);
						}
						adapter.notifyDataSetChanged();
						lv_exano.onRefreshComplete();
					}
					break;
				// Version check result: reads the apkversion2 object from the response and
				// compares its apkversionid with the installed version code.
				case 1000:
					if(msg.obj != null){
					try {
						JSONObject jsonObject=new JSONObject(JsonUtils.getRetrurnInfoStrObject(msg.obj.toString(), "apkversion2"));
							String versionCode=jsonObject.optString("apkversionid");
							Log.i("coder", "versionCode:"+versionCode);	
							if(!versionCode.equals("")){
								// Example: "12" parses to 12.0; against an installed code of 11
								// the update dialog opens, while against 12 nothing is shown.
								double version=Double.parseDouble(versionCode);
								int vcode=OAApplication.getVerCode(ApplyNoActivity.this);
								if(version> vcode){
									AlertDialog dialog = new AlertDialog.Builder(ApplyNoActivity.this)
									.setTitle("有新版本") // 设置头部标题
									.setMessage(jsonObject.optString("updatecontent")) // 设置内容
									.setPositiveButton("确定", new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int whichButton)
										{
											 downLoadApk();
										}


									}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int whichButton)
										{
										}
									}).show();
								}
							}else{
								// An empty version id returns early, skipping onRefreshComplete.
								return;
							}
							} catch (JSONException e) {
								LogHelper.logToFile(LogHelper.getStackMsg(e));
								LogHelper.upLoadErrorLog();
								Log.e("coder", "e:"+e.toString());
							}
					}
					break;
				// Save result from AddCommApplyThread. On success the form is cleared and the user
				// is taken to ApplyWriteActivity, and this screen finishes. A failed result keeps
				// the form as entered.
				case 106:
					try {
						// A response that is not valid JSON lands in the catch, which shows the
						// request-error toast and logs to file.
						if (JsonUtils.getSuccessResult(msg.obj.toString())) {
							ToastUtils.showToast(ApplyNoActivity.this, "报销申请单保存成功!");
							clearET();
							//进行跳转
							Intent intent = new Intent();
							intent.setClass(ApplyNoActivity.this, ApplyWriteActivity.class);
							startActivity(intent);
							finish();
						}else{
							ToastUtils.showToast(ApplyNoActivity.this, "保存失败!");
						}
					} catch (JSONException e) {
						ToastUtils.showRequestErrorToast(ApplyNoActivity.this);
						Log.e("coder", "e:"+e.toString());
						LogHelper.logToFile(LogHelper.getStackMsg(e));
						LogHelper.upLoadErrorLog();
					}
					break;
				case 101010:
					/**
					 * 更新未读消息数据
					 */
					  TextView news = (TextView) leftView.findViewById(R.id.news); 
					  String newsCount = OAApplication.mprefs.getString("noReadedWipeoutCounts",null);
					  
					  // The badge is shown only for a stored count other than null or "0"; nothing
					  // here hides it again.
					  if (null != newsCount && !"0".equals(newsCount)) {
						  news.setVisibility(View.VISIBLE);  
						  news.setText(newsCount);
					 }
					break;	
				};
			}else {
				ToastUtils.showRequestErrorToast(ApplyNoActivity.this);
			}
			// Reached for every message except the two early returns, so the pull-down header is
			// reset even after errors.
			lv_exano.onRefreshComplete();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentLayout(R.layout.activity_main);
		OAApplication.getInstance().addActivity(this);
		// Must come before init, which looks up the list views inside contentView.
		contentView = getLyContentView();
		tv_type = "";
		// tv_type starts empty, so the form fails validation until a type button is pressed.
		tv_leave_type = "";
		//初始化
		if(!isNowUpdateDate)
		checkVersion();	
		// isNowUpdateDate starts false and nothing here sets it, so the version check above starts
		// on every create. init must run before newTask and the listeners below because it creates
		// lv_exano and applyItems.
		init();
		recentMaps = new HashMap<String, String>();
		// Opens the loading dialog and starts the first fetch; onResume also fetches page 1 after
		// this.
		newTask();
		lv_exano.setonRefreshListener(new PullToRefreshListView.OnRefreshListener() {

			@Override
			public void onRefresh() {
				// Pull-down resets to page 1 in replace mode before fetching.
				isAddHeader = true;
				currentPage = 1;
				new GetAllNoExamFromServer().start();
			}
		});
		lv_exano.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// List positions run one ahead of applyItems, so position-1 maps the clicked row
				// back to its item.
				seletItem = applyItems.get(position-1);
				Intent intent = new Intent(ApplyNoActivity.this,
						ApplyDetailActivity.class);
				
				intent.putExtra("data", seletItem);
				startActivity(intent);
				
			}
		});
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Runs after onCreate and on every return to the screen, reloading page 1 in replace mode.
		isAddHeader = true;
		currentPage = 1;
		new GetAllNoExamFromServer().start();
	}
	
	@Override
	protected void onStop() {
		super.onStop();
	}
	/**
	 * Inflates the three panels into the sliding menu and wires the clickable views to onClick. It
	 * also prepares the empty list, the attachment state and a name-to-id user map. Finally it
	 * reads the stored token_id into currentUserId and calls the base init.
	 */
	@Override
	public void init() {
		hideTitleView();
		slidingManu = (MyViewGroup) findViewById(R.id.slidingMenu);
		leftView = getLayoutInflater().inflate(R.layout.leftview_apply, null);
		centerView = getLayoutInflater().inflate(R.layout.applyno, null);
		slidingManu.setleftview(leftView);
		rihtView = getLayoutInflater().inflate(R.layout.addapply, null);
		slidingManu.setrightview(rihtView);
		slidingManu.setCenterView(centerView);
		
		centerView.findViewById(R.id.btn_left).setOnClickListener(this);
		centerView.findViewById(R.id.btn_right).setOnClickListener(this);
		rihtView.findViewById(R.id.btn_back).setOnClickListener(this);
		((TextView)centerView.findViewById(R.id.tv_title)).setText("待办");
		/**左侧滑页面**/
		apply_no=(TextView) leftView.findViewById(R.id.left_news_img);
		apply_yes=(TextView) leftView.findViewById(R.id.left_activity_img);
		apply_askfor=(TextView) leftView.findViewById(R.id.left_older_apply_img);
		apply_write=(TextView) leftView.findViewById(R.id.left_draft_img);
		backhome=(TextView) leftView.findViewById(R.id.back_to_home);
		apply_history=(TextView) leftView.findViewById(R.id.left_history_img);
		apply_invent=(TextView) leftView.findViewById(R.id.left_ivent_img);
		/**右侧滑页面**/
		
		ly_depat=(LinearLayout)rihtView.findViewById(R.id.ly_depat);
		et_sum=(EditText)rihtView.findViewById(R.id.et_sum);
		et_startdate=(EditText)rihtView.findViewById(R.id.et_startdate);
		et_address=(EditText)rihtView.findViewById(R.id.et_addres);
		et_remark=(EditText)rihtView.findViewById(R.id.et_remark);
		et_client=(EditText)rihtView.findViewById(R.id.et_client);
		
		
		et_sum.setOnClickListener(this);
		et_startdate.setOnClickListener(this);
		et_address.setOnClickListener(this);
		et_remark.setOnClickListener(this);
		et_client.setOnClickListener(this);
		
		apply_history.setOnClickListener(this);
		apply_invent.setOnClickListener(this);
		apply_no.setOnClickListener(this);
		apply_yes.setOnClickListener(this);
		apply_askfor.setOnClickListener(this);
		apply_write.setOnClickListener(this);
		backhome.setOnClickListener(this);
		//更新未读消息的条目数
		new RefleshNewMessagesCount(handler).start();
		
		// Created here, before any list message can arrive, because the handler's reload branch
		// returns early while it is null.
		applyItems = new LinkedList<ApplyItem>();
		lv_exano = (PullToRefreshListView) contentView.findViewById(R.id.lv_exano);
		tv_empty = (TextView) contentView.findViewById(R.id.tv_empty);
		inflater=LayoutInflater.from(this); 
		// The footer view is reused across reloads; the handler adds or removes it by size.
		footerView = (RelativeLayout) inflater
				.inflate(R.layout.listview_footer, null);
		footerView.setOnClickListener(this);
		footerPros = (ProgressBar) footerView.findViewById(R.id.footer_progressBar);
		footerView.setOnClickListener(this);
		rihtView.findViewById(R.id.apply_btn_submit).setOnClickListener(this);
	     btn_affix=(Button) rihtView.findViewById(R.id.btn_affix);
	     btn_photo=(Button)rihtView.findViewById(R.id.btn_photo);
	     
	     other = (Button)rihtView.findViewById(R.id.appr_btn_otherone);
	     traffic = (Button)rihtView.findViewById(R.id.appr_btn_traffic);
	     entertain = (Button)rihtView.findViewById(R.id.appr_btn_entertain);
	     stay = (Button)rihtView.findViewById(R.id.appr_btn_stay);
	     offic = (Button)rihtView.findViewById(R.id.appr_btn_office);
	     message = (Button)rihtView.findViewById(R.id.appr_btn_message);
	     subsidy = (Button)rihtView.findViewById(R.id.appr_btn_subsidy);
	     
	     EditText et_sum=(EditText)rihtView.findViewById(R.id.et_sum);
	     EditText et_startdate=(EditText)rihtView.findViewById(R.id.et_startdate);
	     EditText et_address=(EditText)rihtView.findViewById(R.id.et_addres);
	     EditText et_remark=(EditText)rihtView.findViewById(R.id.et_remark);
	     EditText et_client=(EditText)rihtView.findViewById(R.id.et_client);
	     
	     traffic.setOnClickListener(this);
	     entertain.setOnClickListener(this);
	     stay.setOnClickListener(this);
	     offic.setOnClickListener(this);
	     message.setOnClickListener(this);
	     subsidy.setOnClickListener(this);
	     other.setOnClickListener(this);;
	     et_sum.setOnClickListener(this);
	     et_startdate.setOnClickListener(this);
	     et_address.setOnClickListener(this);
	     et_remark.setOnClickListener(this);
	     et_client.setOnClickListener(this);
		/** 初始化时分块显示当前时间(start)**/
			calendar = Calendar.getInstance();
			startYear = calendar.get(Calendar.YEAR);
			startMonth = calendar.get(Calendar.MONTH);
			startDay = calendar.get(Calendar.DAY_OF_MONTH);
			starHour =calendar.get(Calendar.HOUR)+1;
			startMinute = calendar.get(Calendar.MINUTE);
			/** 初始化时分块显示当前时间(end)**/
		btn_affix.setOnClickListener(this);
		btn_photo.setOnClickListener(this);
		attach_layout=(LinearLayout)findViewById(R.id.attach_layout);
		uploadFilePath = new HashSet<String>();
		attachUtils=new AttachmentUtils(this, handler);
		files=new HashMap<String, File>();
		userInfoService=new UserInfoService(this);
		
		/**初始化时读出所有people加入到map集合中**/
		List<UserInfo> infos=userInfoService.getAll();
		allUserMaps=new HashMap<String, String>();
		if (infos!=null&&infos.size()>0) {
			for (UserInfo userInfo : infos) {
				Log.i("coder", userInfo.getUserFullName()+"id:---"+userInfo.getUserId());
				allUserMaps.put(userInfo.getUserFullName(), userInfo.getUserId());
			}
		}
		tvClass = new TextValidataClass();
		tvClass=new TextValidataClass();
		tvClass.setTitle(null);
		currentUserId = OAApplication.mprefs.getString("token_id", "");
		super.init();
	}
	/**
	 * 开始加载数据
	 */
	private void newTask() {
		// The dialog opened here is closed by the handler when the list message arrives. When
		// offline, it is closed with a no-network toast only if the has_import_to_exano marker is
		// absent.
		ProgressDialogUtil.openProgressDialog(ApplyNoActivity.this,
				ApplyNoActivity.this.getString(R.string.system_tip),
				ApplyNoActivity.this.getString(R.string.loading));
		if (CheckNetUtil.isNetworkAvailable(ApplyNoActivity.this)) {
			new GetAllNoExamFromServer().start();
		} else {
			if (!PreferencesUtils.hasImport(ApplyNoActivity.this,
					"has_import_to_exano")) {
				ProgressDialogUtil.closeProgressDialog();
				ToastUtils.showNetUnavailingToast(ApplyNoActivity.this);
			}
		}
	}
	
	
	/**
	 * Single click dispatcher for all three panels and the footer, keyed by view id.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Both ids open the right-hand new-claim form.
		case R.id.btn_right:
		case R.id.btn_back:
			slidingManu.showright();
			break;	
		case R.id.apply_btn_submit:						
			// Validation failures only toast; the progress dialog and save thread start only for a
			// valid form.
			if (checkSaveData()) {
				ProgressDialogUtil.openProgressDialog(ApplyNoActivity.this,
						getString(R.string.system_tip),
						getString(R.string.loading_save));
				new AddCommApplyThread().start();
			}
			break;
		// Each type button stores its code in tv_type, gives its own button the ...2 drawable and
		// every other button the ...1 drawable. For example, stay sets "02", shows ly_depat and
		// makes the client field required.
		case R.id.appr_btn_traffic:
			clickEntertain = true;
			ly_depat.setVisibility(View.VISIBLE);
			traffic.setBackgroundResource(R.drawable.apply_traffic2);
			entertain.setBackgroundResource(R.drawable.apply_entertain1);
			stay.setBackgroundResource(R.drawable.apply_stay1);
			offic.setBackgroundResource(R.drawable.apply_office1);
			message.setBackgroundResource(R.drawable.apply_message1);
			subsidy.setBackgroundResource(R.drawable.apply_subsidy1);
			other.setBackgroundResource(R.drawable.apply_otherone1);
			tv_type="01";
			break;
		case R.id.appr_btn_entertain:
			clickEntertain = true;
			ly_depat.setVisibility(View.VISIBLE);
			tv_type="03";
			traffic.setBackgroundResource(R.drawable.apply_traffic1);
			entertain.setBackgroundResource(R.drawable.apply_entertain2);
			stay.setBackgroundResource(R.drawable.apply_stay1);
			offic.setBackgroundResource(R.drawable.apply_office1);
			message.setBackgroundResource(R.drawable.apply_message1);
			subsidy.setBackgroundResource(R.drawable.apply_subsidy1);
			other.setBackgroundResource(R.drawable.apply_otherone1);
			break;
		case R.id.appr_btn_stay:
			clickEntertain = true;
			ly_depat.setVisibility(View.VISIBLE);
			tv_type="02";
			traffic.setBackgroundResource(R.drawable.apply_traffic1);
			entertain.setBackgroundResource(R.drawable.apply_entertain1);
			stay.setBackgroundResource(R.drawable.apply_stay2);
			offic.setBackgroundResource(R.drawable.apply_office1);
			message.setBackgroundResource(R.drawable.apply_message1);
			subsidy.setBackgroundResource(R.drawable.apply_subsidy1);
			other.setBackgroundResource(R.drawable.apply_otherone1);
			break;
		// Office, message, subsidy and other hide ly_depat and make the client field optional
		// again.
		case R.id.appr_btn_office:
			clickEntertain = false;
			ly_depat.setVisibility(View.GONE);
			tv_type="04";
			traffic.setBackgroundResource(R.drawable.apply_traffic1);
			entertain.setBackgroundResource(R.drawable.apply_entertain1);
			stay.setBackgroundResource(R.drawable.apply_stay1);
			offic.setBackgroundResource(R.drawable.apply_office2);
			message.setBackgroundResource(R.drawable.apply_message1);
			subsidy.setBackgroundResource(R.drawable.apply_subsidy1);
			other.setBackgroundResource(R.drawable.apply_otherone1);
			break;
		case R.id.appr_btn_message:
			clickEntertain = false;
			ly_depat.setVisibility(View.GONE);
			tv_type="05";
			traffic.setBackgroundResource(R.drawable.apply_traffic1);
			entertain.setBackgroundResource(R.drawable.apply_entertain1);
			stay.setBackgroundResource(R.drawable.apply_stay1);
			offic.setBackgroundResource(R.drawable.apply_office1);
			message.setBackgroundResource(R.drawable.apply_message2);
			subsidy.setBackgroundResource(R.drawable.apply_subsidy1);
			other.setBackgroundResource(R.drawable.apply_otherone1);
			break;
		case R.id.appr_btn_subsidy:
			clickEntertain = false;
			ly_depat.setVisibility(View.GONE);
			tv_type="06";
			traffic.setBackgroundResource(R.drawable.apply_traffic1);
			entertain.setBackgroundResource(R.drawable.apply_entertain1);
			stay.setBackgroundResource(R.drawable.apply_stay1);
			offic.setBackgroundResource(R.drawable.apply_office1);
			message.setBackgroundResource(R.drawable.apply_message1);
			subsidy.setBackgroundResource(R.drawable.apply_subsidy2);
			other.setBackgroundResource(R.drawable.apply_otherone1);
			break;
		case R.id.appr_btn_otherone:
			clickEntertain = false;
			ly_depat.setVisibility(View.GONE);
			tv_type="07";
			traffic.setBackgroundResource(R.drawable.apply_traffic1);
			entertain.setBackgroundResource(R.drawable.apply_entertain1);
			stay.setBackgroundResource(R.drawable.apply_stay1);
			offic.setBackgroundResource(R.drawable.apply_office1);
			message.setBackgroundResource(R.drawable.apply_message1);
			subsidy.setBackgroundResource(R.drawable.apply_subsidy1);
			other.setBackgroundResource(R.drawable.apply_otherone2);
			break;
		case R.id.et_startdate:
			// Id 1 is the start-date picker built in onCreateDialog.
			showDialog(1);
			break;
		
		case R.id.btn_photo:
			//相机
			Intent camera = new Intent(
					android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
			// The result comes back to onActivityResult under TAKE_PHOTO_ID with a thumbnail
			// bitmap in the "data" extra.
			startActivityForResult(camera,TAKE_PHOTO_ID);
			break;
		case R.id.btn_affix:
			//附件
			Log.i("coder", "选择附件");
			// The picked file comes back through onActivityResult and is resolved with
			// ChooseLocalFileDialog.getFilePath.
			ChooseLocalFileDialog.showChooseDialog(this, "text/plain", "请选择附件");
			break;
		/*****左侧滑屏*****/	
		case R.id.btn_left:
			slidingManu.showleft();
			break;
		case R.id.left_news_img:
				
			break;
		// Sibling apply screens finish this one when opened, while the invite and settings screens
		// keep it on the stack.
		case R.id.left_activity_img:
			Intent intent=new Intent();
			intent.setClass(this, ApplyYesActivity.class);
			startActivity(intent);
			finish();
			break;
		case R.id.left_older_apply_img:
			Intent intent_apply = new Intent();
			intent_apply.setClass(this, ApplyAskForActivity.class);
			startActivity(intent_apply);
			finish();
			break;
		case R.id.left_draft_img:
			Intent draft_it = new Intent();
			draft_it.setClass(this, ApplyWriteActivity.class);
			startActivity(draft_it);
			finish();
			break;
		case R.id.left_history_img:
			Intent history_it=new Intent();
			history_it.setClass(this, ApplyHistoryActivity.class);
			startActivity(history_it);
			finish();
			break;
		case R.id.left_ivent_img:
			Intent invent=new Intent();
			invent.setClass(this, InviteFriendActivity.class);
			startActivity(invent);
			break;
		case R.id.back_to_home:
			Intent setting = new Intent();
			setting.setClass(this, SettingActivity.class);
			startActivity(setting);
			break;
		case R.id.listview_footer_id:

			// Append mode for the next page; the spinner stays visible until the handler receives
			// that page.
			isAddHeader = false;
			currentPage += 1;
			if (View.INVISIBLE == footerPros.getVisibility()) {
				footerPros.setVisibility(View.VISIBLE);
			}
			new GetAllNoExamFromServer().start();
			break;
		default:
			break;
		}
	}
	/**
	 * A successful result that is neither a file pick nor a photo drops the opened item from the
	 * list. File picks and photos become attachments, and request code 2 records the chosen
	 * approver.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 拍照和选附件的返回与列表中的单子无关
		if(resultCode==RESULT_OK && requestCode!=SELECT_PICTURE && requestCode!=TAKE_PHOTO_ID){
			applyItems.remove(seletItem);
		}
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
		/**选择文件成功(start)**/
		if (requestCode == SELECT_PICTURE) {
			String filePath = ChooseLocalFileDialog.getFilePath(ApplyNoActivity.this, requestCode, data);
			if (filePath != null) {
				// Example: picking /a/x.txt adds key x.txt, and picking /b/x.txt is then refused
				// while x.txt is attached. After x.txt is deleted, /b/x.txt passes, but /a/x.txt
				// fails because uploadFilePath already holds that path. The add runs only when the
				// name check passes.
				fileName = StringUtils.getFileNameByFilePath(filePath);
				// 附件按文件名上传: 已附上(未删除)同名文件时不再添加
				if ((!files.containsKey(fileName) || attachUtils.getDelAttachmentNames().contains(fileName))
						&& uploadFilePath.add(filePath)) {
					File uploadFile = new File(filePath);
					files.put(fileName, uploadFile);
					attachUtils.addAttachmentItem(fileName, attach_layout);
				}else {
					ToastUtils.showToast(ApplyNoActivity.this, "文件已选择");
				}
			}
		/**选择文件成功(end)**/
		}else if (requestCode == 2) {
			// The chosen user is also saved in preferences under recent_appr as the most recent
			// approver.
			UserInfo result = (UserInfo) data.getSerializableExtra("result");
			Log.i("coder", "userfullName:" + result.getUserFullName());
			Log.i("coder", "id:" + result.getUserId());
			selectId = result.getUserId();
			Log.i("coder", "选择回来的ID" + selectId);
			et_approver.setText(result.getUserFullName());
			recentUserInfo = new RecentUserInfo();
			recentUserInfo.setUserId(result.getUserId());
			recentUserInfo.setUserName(result.getUserFullName());
			recentUserInfo.setUserEmail(result.getUserEmail());
			PreferencesUtils.saveLastPeople(ApplyNoActivity.this, "recent_appr",
					recentUserInfo);
		}
		else if(requestCode==TAKE_PHOTO_ID && resultCode==RESULT_OK){
			//obtain bitmap
			Bitmap bitmap = (Bitmap) data.getExtras().get("data");
			// The thumbnail is resized and saved, then attached under ClippingPicture.talkPicName,
			// so a repeated name replaces the earlier file entry. Both bitmaps are recycled once
			// saved.
			Bitmap newBitmap =ClippingPicture.Resize(bitmap);
			ClippingPicture.saveTalkBitmap(newBitmap);
			tempImageFilePath = "/sdcard/bx/img/"
					+ ClippingPicture.talkPicName;
			tempImageFile = new File(tempImageFilePath);
			files.put(ClippingPicture.talkPicName, tempImageFile);
			attachUtils.addAttachmentItem(ClippingPicture.talkPicName, attach_layout);
			bitmap.recycle();
			newBitmap.recycle();
		}
	}
	

	/**
	 * Managed dialogs: showDialog calls this once per id and reuses the result, so a picker
	 * reopens at its first date rather than at a fresh calendar.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		case 1:
			dialog = new DatePickerDialog(this, mStartDateSetListener,
					calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
					calendar.get(Calendar.DAY_OF_MONTH));
			break;
		case 2:
			dialog = new TimePickerDialog(this, mStartTimeSetListener,
					calendar.get(Calendar.HOUR_OF_DAY),
					calendar.get(Calendar.MINUTE), false);
			break;
		case 3:
			dialog = new DatePickerDialog(this, mEndDateSetListener,
					calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
					calendar.get(Calendar.DAY_OF_MONTH));
			break;
		case 4:
			dialog = new TimePickerDialog(this, mEndTimeSetListener,
					calendar.get(Calendar.HOUR_OF_DAY),
					calendar.get(Calendar.MINUTE), false);
			break;
		}
		return dialog;
	}
	
	/**
	 * Stores the picked start date; monthOfYear arrives zero-based and is kept that way in
	 * startMonth.
	 */
	protected DatePickerDialog.OnDateSetListener mStartDateSetListener = new DatePickerDialog.OnDateSetListener() {
		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear,
				int dayOfMonth) {
			startYear = year;
			startMonth = monthOfYear;
			startDay = dayOfMonth;
			UpdateDateUtils.updateDate(et_startdate, year, monthOfYear, dayOfMonth);
		}
	};

	protected TimePickerDialog.OnTimeSetListener mStartTimeSetListener = new TimePickerDialog.OnTimeSetListener() {
		@Override
		public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
			starHour = hourOfDay;
			startMinute = minute;
			UpdateDateUtils.updateTime(et_starttime, hourOfDay, minute);
		}
	};

	protected DatePickerDialog.OnDateSetListener mEndDateSetListener = new DatePickerDialog.OnDateSetListener() {
		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear,
				int dayOfMonth) {
			endYear = year;
			endMonth = monthOfYear;
			endDay = dayOfMonth;
			UpdateDateUtils.updateDate(et_enddate, year, monthOfYear, dayOfMonth);
		}
	};

	protected TimePickerDialog.OnTimeSetListener mEndTimeSetListener = new TimePickerDialog.OnTimeSetListener() {
		@Override
		public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
			endHour = hourOfDay;
			endMinute = minute;
			UpdateDateUtils.updateTime(et_endtime, hourOfDay, minute);
		}
	};

	@Override
	public void onBackPressed() {
		finish();
	}
	/**============添加未申请的报销到服务器============**/
	
	/**
	 * ADD未申请的报销信息
	 */
	class AddCommApplyThread extends Thread {
		/**
		 * Posts exactly one message with code 106. Its obj is the server response, or null when
		 * the request threw, which the handler turns into an error toast.
		 */
		@Override
		public void run() {
			Message msg = handler.obtainMessage();
			Map<String, String> params = new HashMap<String, String>();
			msg.what = 106;
			String response = null;
			// The form fields are sent as typed; only the start date is copied through a blank
			// check, which yields an empty string.
			params.put("wipeout.type", tv_type);
			params.put("wipeout.money", et_sum.getText().toString());
			params.put("wipeout.place", et_address.getText().toString());
			params.put("wipeout.customer", et_client.getText().toString());
			params.put("wipeout.remark", et_remark.getText().toString());
			String startDateStr = "";
			if (et_startdate.getText().toString().length() != 0)
				startDateStr = et_startdate.getText().toString();
			params.put("wipeout.beginDate", startDateStr);

			try {
				// 去掉已删除的新附件
				files.keySet().removeAll(attachUtils.getDelAttachmentNames());
				// removeAll on the key set also removes the map entries, so deleted attachments
				// are not uploaded. With no files left, a plain request is sent instead of a
				// multipart upload.
				if (files.size() > 0) {
					response = HttpRequest.uploadFile(
							ActionUrl.SAVE_APPLY, params, files);
					;

				} else {
					Log.i("coder", "没有上传附件");
					response = HttpRequest.request(ActionUrl.SAVE_APPLY,
							params);
				}
				Log.i("coder", "response:" + response);
			} catch (Exception e) {
				Log.i("coder", "e:" + e.toString());
				LogHelper.logToFile(LogHelper.getStackMsg(e));
				LogHelper.upLoadErrorLog();
			}
			msg.obj = response;
			handler.sendMessage(msg);
		}
	}
	
	/**
	 * Checks run in order and stop at the first failure with a toast and false. For example, type
	 * "04", amount "12", a date and address "  " fail on the address because it is trimmed. The
	 * client field is checked only while clickEntertain is set.
	 */
	public boolean checkSaveData(){
	     boolean isNext = false;
	     
	     if(tv_type.equals("")){
	    	 ToastUtils.showToast(this, "请选择申请类型!");
	    	 return isNext;
	     }else{
		     //金额
		     if(et_sum.getText().toString().trim().equals("")){
		    	 ToastUtils.showToast(this, "请输入金额!");
		    	 return isNext;
		     }
		     if(et_startdate.getText().toString().trim().equals("")){
		    	 ToastUtils.showToast(this, "请选择日期!");
		    	 return isNext;
		     }
		     if(et_address.getText().toString().trim().equals("")){
		    	 ToastUtils.showToast(this, "请填写地点!");
		    	 return isNext;
		     }
		    if ( clickEntertain && et_client.getText().toString().trim().equals("")) {
				ToastUtils.showToast(this, "请填写客户!");
				return isNext;
			}
	     }
	     isNext = true;
	     return isNext;
	    }
	
	/**
	 * Clears only the five text fields; tv_type, attachments and the files map are left as they
	 * are.
	 */
	public void clearET(){
		et_sum.setText("");
		et_startdate.setText("");
		et_address.setText("");
		et_remark.setText("");
		et_client.setText("");
	}
	
	class GetAllNoExamFromServer extends Thread {

		@Override
		public void run() {
			// Reads currentPage when it runs, so callers set it and isAddHeader before start.
			Message msg = handler.obtainMessage();
			msg.what = GET_NO_APPLY;
			///重新加载数据
			Map<String, String> params = new HashMap<String, String>();
			params.put("requestFlag", "dsh");
			params.put("current_page", String.valueOf(currentPage));
			// Page size 15 matches the handler's footer rule of more than 14 items.
			params.put("items_per_page", String.valueOf(15));
			List<ApplyItem> tempList = null;
			try {
				String respose = HttpRequest
						.request(ActionUrl.GET_NO_APPLY, params);
				Log.i("coder", " GetAllYesExamFromServer  respose:" + respose);
				Gson gson = new Gson();
				Type type = new TypeToken<List<ApplyItem>>() {
				}.getType();
				// Parses the wipeouts array into ApplyItem objects with Gson, and only from a
				// response JsonUtils reports as successful.
				if (respose != null && JsonUtils.getSuccessResult(respose)) {
					try {
						tempList = gson.fromJson(JsonUtils.getRetrunInfoStrArray(respose, "wipeouts"), type);
					} catch (JsonSyntaxException e) {
						e.printStackTrace();
						LogHelper.logToFile(LogHelper.getStackMsg(e));
						LogHelper.upLoadErrorLog();
					} catch (JSONException e) {
						e.printStackTrace();
						LogHelper.logToFile(LogHelper.getStackMsg(e));
						LogHelper.upLoadErrorLog();
					}
				}
			} catch (Exception e) {
				Log.i("coder", "e:" + e.toString());
				e.printStackTrace();
				LogHelper.logToFile(LogHelper.getStackMsg(e));
				LogHelper.upLoadErrorLog();
			}
			Log.i("coder", "tempList:" + tempList);
			if (tempList != null) {
				Log.i("coder", "tempList.size:" + tempList.size());
			}
			// Null when the request, the success check or the parsing fails; the handler then
			// shows an error toast and leaves the list unchanged.
			msg.obj = tempList;
			handler.sendMessage(msg);
		}
	}
	/**
	 * Sends an empty-parameter request on a new thread and posts message code 1000 with the
	 * response, or null if the request threw.
	 */
	private void checkVersion(){
		new Thread() {
			@Override
			public void run() {
				Map<String, String> params = new HashMap<String, String>();
				String responseStr = null;
				try {
					responseStr = HttpRequest.request(
							ActionUrl.CHECKVERSIONURL, params);
				} catch (Exception e) {
					LogHelper.logToFile(LogHelper.getStackMsg(e));
					LogHelper.upLoadErrorLog();
				}
				Message msg = handler.obtainMessage();
				msg.what = 1000;
				msg.obj = responseStr;
				handler.sendMessage(msg);

			}
		}.start();
	}
	
	/**
	 * Called from the update dialog's confirm button. DownLoadManager receives pd, and after a
	 * one-second pause the downloaded file goes to installApk. On any exception pd is dismissed
	 * and code 10001 is posted with no obj, which the handler shows as a request-error toast.
	 */
	protected void downLoadApk() {
		final ProgressDialogEx pd = new ProgressDialogEx(this);
		pd.setTitle("正在下载更新");
		
		pd.show();
		new Thread() {
			@Override
			public void run() {
				try {
					File file = DownLoadManager.getFileFromServer(ActionUrl.APKURL, pd);
					sleep(1000);
					installApk(file);
					pd.dismiss(); // 结束掉进度条对话框
				} catch (Exception e) {
					pd.dismiss();
					LogHelper.logToFile(LogHelper.getStackMsg(e));
					LogHelper.upLoadErrorLog();
					Message msg = new Message();
					msg.what = 10001;
					handler.sendMessage(msg);
					e.printStackTrace();
				}
			}

		}.start();
	}

	/**
	 * Opens the downloaded file through ACTION_VIEW with the APK MIME type, after clearing the
	 * has_import_to_dicdata marker in preferences.
	 */
	protected void installApk(File file) {
		Intent intent = new Intent();
		// 执行动作
		intent.setAction(Intent.ACTION_VIEW);
		// 执行的数据类型
		intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
		PreferencesUtils.ClearSharedPreferencesByHasImport(this,"has_import_to_dicdata");
		startActivity(intent);
	}
	
}
