/*
 * Shows a paged list of the user's applications in the centre pane of a three-pane sliding layout,
 * with a navigation menu on the left and an expense-claim form on the right. Pages of 15 items are
 * fetched by GetAllNoExamFromServer on a worker thread and passed to handler, which either
 * replaces the list or appends to it. The choice between the two depends on isAddHeader and
 * currentPage, which are set before each fetch starts. The form's type buttons set tv_type and
 * clickEntertain, checkSaveData gates submission, and AddCommApplyThread posts the fields, plus
 * any files added through onActivityResult, replying to the same handler. handler closes the
 * shared progress dialog on every message it receives.
 */
package com.allario.bx.apply;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.DatePickerDialog.OnDateSetListener;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.app.TimePickerDialog.OnTimeSetListener;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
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
import com.allario.bx.apply.adapter.ApplyNoAdapter;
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
import com.allario.bx.util.JsonUtils;
import com.allario.bx.util.LogHelper;
import com.allario.bx.util.PreferencesUtils;
import com.allario.bx.util.ProgressDialogUtil;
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

public class ApplyAskForActivity extends BaseActivity implements OnClickListener {
	private TextView apply_no;
	private TextView apply_yes;
	private TextView apply_askfor;
	private TextView apply_write;
	private TextView backhome;
	
	private TextView apply_invent;
	
	private TextView tv_empty;
	
	private TextView apply_history;
	
	private View line1;
	private View line2;
	private View line3;
	private View line4;
	private View line5;
	private View contentView;
	private int select = 0;
	private int currentPage = 1; //当前显示第几页
	/**
	 * Backing list of the adapter; handler clears and refills it on a page-1 reply and appends to
	 * it on a load-more reply.
	 */
	private LinkedList<ApplyItem> applyItems;
	private ApplyNoAdapter adapter;
	private PullToRefreshListView lv_exano;
	private RelativeLayout footerView;
	/**
	 * Tells handler how to treat the next GET_NO_APPLY reply: true replaces the list (page 1),
	 * false appends the page. It must be set before the fetch thread is started.
	 */
	private boolean isAddHeader = true;
	private ProgressBar footerPros;
	private boolean isSaveDraft = false;
	private LayoutInflater inflater;
	/**
	 * Item last tapped in the list; it is passed to ApplyDetailActivity and removed from
	 * applyItems when a later result comes back with RESULT_OK.
	 */
	private ApplyItem seletItem;
	
	/**
	 * Holds the left menu, the centre list and the right form views, and switches between them
	 * with showleft and showright.
	 */
	private MyViewGroup slidingManu;
	private View leftView;
	private View centerView;
	private View rihtView;
	private Button other;
	private Button traffic;
	private Button entertain;
	private Button stay;
	private Button offic;
	private Button message;
	private Button subsidy;
	private EditText et_startdate;
	private EditText et_enddate;
	private EditText et_endtime;
	private EditText et_starttime;
	private EditText et_address;
	private EditText et_remark;
	private EditText et_client;
	private EditText et_sum;
	private AutoCompleteTextView et_approver;
	private LinearLayout ly_depat;
	private Button btn_affix;
	private Button btn_photo;
	/**
	 * Paths already attached from the file chooser; HashSet.add returns false for a repeated path,
	 * which makes onActivityResult refuse it.
	 */
	private HashSet<String> uploadFilePath;
	private AttachmentUtils attachUtils;
	private LinearLayout attach_layout;
	private String fileName;
	/**
	 * Attachment name to file, sent with the save request; names that attachUtils reports as
	 * deleted are removed from it just before upload.
	 */
	private HashMap<String, File> files;
	private File tempImageFile;
	
	/**
	 * Two-digit type code set by the type buttons; it stays empty until one is pressed, and
	 * checkSaveData refuses an empty value.
	 */
	private String tv_type;
	private String tv_leave_type;
	Calendar calendar;
	private String tempImageFilePath;
	
	private TextValidataClass tvClass = null;

	/**
	 * Request code for the camera intent; onActivityResult tests for it to tell a photo apart from
	 * other results.
	 */
	private int TAKE_PHOTO_ID = 4;
	
	/**
	 * Message code for list replies; save replies use 106.
	 */
	private final int GET_NO_APPLY = 101;
	
	private static int SELECT_PICTURE =0;
	/**
	 * Set from the user chosen in a request-code-2 result.
	 */
	private String selectId;
	private RecentUserInfo recentUserInfo;

	 /**
	  * Start and end date and time as picked; months are zero-based, as Calendar and DatePicker
	  * give them.
	  */
	 private int startYear;
	 private int startMonth;
	 private int startDay;
	 private int starHour;
	 private int startMinute;
	 private int endYear;
	 private int endMonth;
	 private int endDay;
	 private int endHour;
	 private int endMinute; 

	private UserInfoService userInfoService;
	
	/**
	 * User full name to user id, filled in init from the local UserInfoService; a repeated full
	 * name keeps the id of the last record read.
	 */
	private Map<String, String> allUserMaps;
	
	/**
	 * Read from the "token_id" preference, or "" when it is absent.
	 */
	private String currentUserId;

	/**
	 * init must run before newTask, because the fetch and its handler use lv_exano, applyItems and
	 * footerView, which init creates.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentLayout(R.layout.activity_main);
		OAApplication.getInstance().addActivity(this);
		contentView = this.getLyContentView();
		tv_type="";
		tv_leave_type="";
		init();		
		recentMaps = new HashMap<String, String>();
		newTask();
		lv_exano.setonRefreshListener(new PullToRefreshListView.OnRefreshListener() {
			public void onRefresh() {
				isAddHeader = true;
				currentPage = 1;
				new GetAllNoExamFromServer().start();
			}
		});
		
		lv_exano.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The list's positions are shifted by one, so position 1 maps to
				// applyItems.get(0).
				seletItem = applyItems.get(position-1);
				Intent intent = new Intent(ApplyAskForActivity.this,ApplyDetailActivity.class);
				intent.putExtra("data", seletItem);
				startActivity(intent);
			}
		});
	}

	/**
	 * Reloads page 1 in replace mode each time the screen returns. On first launch with the
	 * network up, onCreate's newTask has already started a fetch, so two page-1 requests are sent.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		isAddHeader = true;
		currentPage = 1;
		new GetAllNoExamFromServer().start();
	}
	
	@Override
	protected void onStop() {
		super.onStop();
	}

	@SuppressWarnings("deprecation")
	@Override
	public void init() {
		// Builds the three panes, wires every clickable view to onClick, reads the unread-count
		// preference and the local user list, and sets the picker defaults.
		this.hideTitleView();
		slidingManu = (MyViewGroup) findViewById(R.id.slidingMenu);
		leftView = getLayoutInflater().inflate(R.layout.leftview_apply, null);
		centerView = getLayoutInflater().inflate(R.layout.applyno, null);
		((TextView)centerView.findViewById(R.id.tv_title)).setText("在办");
		line1 = leftView.findViewById(R.id.line1);
		line2 = leftView.findViewById(R.id.line2);
		line3 = leftView.findViewById(R.id.line3);
		line4 = leftView.findViewById(R.id.line4);
		line5 = leftView.findViewById(R.id.line5);
		apply_no = (TextView) leftView.findViewById(R.id.left_news_img);
		apply_yes = (TextView) leftView.findViewById(R.id.left_activity_img);
		apply_askfor = (TextView) leftView.findViewById(R.id.left_older_apply_img);
		apply_write = (TextView) leftView.findViewById(R.id.left_draft_img);
		backhome = (TextView) leftView.findViewById(R.id.back_to_home);
		
		apply_history = (TextView) leftView.findViewById(R.id.left_history_img);
		
		apply_invent = (TextView) leftView.findViewById(R.id.left_ivent_img);
		
		// Highlights this screen's entry in the left menu and sets the divider lines around it.
		apply_no.setBackgroundResource(R.drawable.apply_check_no2);
		apply_askfor.setBackgroundResource(R.drawable.apply_for1);
		line1.setVisibility(View.INVISIBLE);
		line3.setVisibility(View.VISIBLE);
		line4.setVisibility(View.VISIBLE);
		
		
		apply_invent.setOnClickListener(this);
		apply_history.setOnClickListener(this);
		apply_no.setOnClickListener(this);
		apply_yes.setOnClickListener(this);
		apply_askfor.setOnClickListener(this);
		apply_write.setOnClickListener(this);
		backhome.setOnClickListener(this);
		slidingManu.setleftview(leftView);
		
		
		rihtView = getLayoutInflater().inflate(R.layout.addapply, null);
		slidingManu.setrightview(rihtView);
		slidingManu.setCenterView(centerView);
		centerView.findViewById(R.id.btn_left).setOnClickListener(this);
		centerView.findViewById(R.id.btn_right).setOnClickListener(this);		
		rihtView.findViewById(R.id.btn_back).setOnClickListener(this);
		
		
		TextView news = (TextView) leftView.findViewById(R.id.news);
		String newsCount = OAApplication.mprefs.getString("noReadedWipeoutCounts", null);
		// The unread badge is shown only for a stored count that is present and not "0".
		if(newsCount!=null&&!"0".equals(newsCount)){
			news.setVisibility(View.VISIBLE);
			news.setText(newsCount);
		}
		
		applyItems = new LinkedList<ApplyItem>();
		lv_exano = (PullToRefreshListView) contentView.findViewById(R.id.lv_exano);
		tv_empty = (TextView) contentView.findViewById(R.id.tv_empty);
		inflater = LayoutInflater.from(this);
		// The footer row is the "load more" control. handler adds it only when a page is full, and
		// its clicks go to the listview_footer_id case in onClick.
		footerView = (RelativeLayout) inflater.inflate(R.layout.listview_footer, null);
		footerView.setOnClickListener(this);
		footerPros = (ProgressBar) footerView.findViewById(R.id.footer_progressBar);
		footerView.setOnClickListener(this);

		
		rihtView.findViewById(R.id.apply_btn_submit).setOnClickListener(this);
		ly_depat = (LinearLayout) rihtView.findViewById(R.id.ly_depat);
		btn_affix = (Button) rihtView.findViewById(R.id.btn_affix);
		btn_photo = (Button) rihtView.findViewById(R.id.btn_photo);


		//注册报销单类型选择，或取对象
		other = (Button)rihtView.findViewById(R.id.appr_btn_otherone);
		traffic = (Button)rihtView.findViewById(R.id.appr_btn_traffic);
		entertain = (Button)rihtView.findViewById(R.id.appr_btn_entertain);
		stay = (Button)rihtView.findViewById(R.id.appr_btn_stay);
		offic = (Button)rihtView.findViewById(R.id.appr_btn_office);
		message = (Button)rihtView.findViewById(R.id.appr_btn_message);
		subsidy = (Button)rihtView.findViewById(R.id.appr_btn_subsidy);
		

		//获取编辑文本框对象
		et_sum = (EditText)rihtView.findViewById(R.id.et_sum);
		et_startdate = (EditText)rihtView.findViewById(R.id.et_startdate);
		et_address = (EditText)rihtView.findViewById(R.id.et_addres);
		et_remark = (EditText)rihtView.findViewById(R.id.et_remark);
		et_client = (EditText)rihtView.findViewById(R.id.et_client);

		//注册报销单类型选择按钮事件
		traffic.setOnClickListener(this);
		entertain.setOnClickListener(this);
		stay.setOnClickListener(this);
		offic.setOnClickListener(this);
		message.setOnClickListener(this);
		subsidy.setOnClickListener(this);
		other.setOnClickListener(this);	
		
			
		//注册编辑框事件
		et_sum.setOnClickListener(this);
		et_startdate.setOnClickListener(this);
		et_address.setOnClickListener(this);
		et_remark.setOnClickListener(this);
		et_client.setOnClickListener(this);


		calendar = Calendar.getInstance();
        startYear = calendar.get(Calendar.YEAR);
        startMonth = calendar.get(Calendar.MONTH);
        startDay = calendar.get(Calendar.DAY_OF_MONTH);
        // HOUR is the 12-hour field, so at 14:30 it gives 2 and starHour becomes 3.
        starHour = calendar.get(Calendar.HOUR) + 1;
        startMinute = calendar.get(Calendar.MINUTE);
        btn_affix.setOnClickListener(this);
        btn_photo.setOnClickListener(this);
        // Looked up on the activity rather than on rihtView; attachment rows are added to it by
        // attachUtils.
        attach_layout = (LinearLayout) findViewById(R.id.attach_layout);
        uploadFilePath = new HashSet<String>();
        // attachUtils is given this handler.
        attachUtils = new AttachmentUtils(this, handler);
        files = new HashMap<String, File>();
        userInfoService = new UserInfoService(this);
        List<UserInfo> infos = userInfoService.getAll();
        allUserMaps = new HashMap<String, String>();
        if(infos!=null && infos.size()>0){
        	for(UserInfo userInfo : infos){
        		Log.i("coder", userInfo.getUserFullName()+"id:---"+userInfo.getUserId());
        		allUserMaps.put(userInfo.getUserFullName(), userInfo.getUserId());
        	}
        }
        tvClass = new TextValidataClass();
        tvClass = new TextValidataClass();
        tvClass.setTitle(null);
        
        currentUserId = OAApplication.mprefs.getString("token_id","");
		super.init();
	}
	
	/**
	 * Shows the loading dialog, then fetches only if the network is up. When offline and the
	 * "has_import_to_exano" flag is not set, it closes the dialog and shows the no-network toast.
	 */
	private void newTask() {
		ProgressDialogUtil.openProgressDialog(this, getString(R.string.system_tip), getString(R.string.loading));
		if (CheckNetUtil.isNetworkAvailable(this)) {
			new GetAllNoExamFromServer().start();
		} else {
			if (!PreferencesUtils.hasImport(ApplyAskForActivity.this, "has_import_to_exano")) {
				ProgressDialogUtil.closeProgressDialog();
				ToastUtils.showNetUnavailingToast(this);
			}
		}
	}
	
	/**
	 * True after the traffic, entertain or stay type is chosen. It shows ly_depat and makes the
	 * client field required in checkSaveData.
	 */
	private boolean clickEntertain=false;
	
	public void onClick(View v) {
		switch (v.getId()) {
		// Back on the form and the centre pane's right button share the same action.
		case R.id.btn_back:
		case R.id.btn_right:
			slidingManu.showright();
			break;
		case R.id.apply_btn_submit:
			// The progress dialog opened here is closed by handler when the 106 reply arrives.
			if (checkSaveData()) {
				ProgressDialogUtil.openProgressDialog(this, getString(R.string.system_tip), getString(R.string.loading_save));
				new AddCommApplyThread().start();
			}
			break;
			
			
		// Each type button stores its code (traffic 01, stay 02, entertain 03, office 04, message
		// 05, subsidy 06, other 07), gives itself the "2" drawable and gives the others the "1"
		// drawable.
		case R.id.appr_btn_traffic:
			clickEntertain=true;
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
			clickEntertain=true;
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
			clickEntertain=true;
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
		case R.id.appr_btn_office:
			clickEntertain=false;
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
			clickEntertain=false;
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
			clickEntertain=false;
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
			clickEntertain=false;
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
			// onCreateDialog builds this picker, initialised from the calendar read in init.
			showDialog(DATE_START_DIALOG_ID);
			break;
		case R.id.btn_photo:
			// The camera returns a thumbnail, which onActivityResult saves with ClippingPicture.
			Intent i = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);// 跳转到相机Activity
			startActivityForResult(i, TAKE_PHOTO_ID);// 直接进入拍照界面，拍照完毕后会跳转Activity进入onActivityResults

			break;
		case R.id.btn_affix:
			Log.i("coder", "选择附件");
			ChooseLocalFileDialog.showChooseDialog(this, "text/plain", "请选择附件");
			break;
		case R.id.btn_left:
			slidingManu.showleft();
			break;
		// Moving to a sibling screen finishes this one, while invite and settings below leave it
		// on the back stack.
		case R.id.left_news_img:
			Intent intent = new Intent();
			intent.setClass(this, ApplyNoActivity.class);
			startActivity(intent);
			this.finish();
			break;
		case R.id.left_activity_img:
			Intent intent_apply = new Intent();
			intent_apply.setClass(this, ApplyYesActivity.class);
			startActivity(intent_apply);
			this.finish();
			break;
		
		case R.id.left_draft_img:
			Intent draft_it = new Intent();
			draft_it.setClass(this, ApplyWriteActivity.class);
			startActivity(draft_it);
			this.finish();
			break;
			
		case R.id.left_history_img:
			Intent history_it = new Intent();
			history_it.setClass(this, ApplyHistoryActivity.class);
			startActivity(history_it);
			this.finish();
			break;
			
			
		case R.id.left_ivent_img:
			Intent invent = new Intent();
			invent.setClass(this, InviteFriendActivity.class);
			startActivity(invent);
			break;
		case R.id.back_to_home:
			Intent setting = new Intent();
			setting.setClass(this, SettingActivity.class);
			startActivity(setting);
			break;
		case R.id.listview_footer_id:
			// Load more: asks for the next page in append mode and shows the footer spinner until
			// the reply arrives.
			isAddHeader = false;
			currentPage++;
			if (footerPros.getVisibility() == View.INVISIBLE) {
				footerPros.setVisibility(View.VISIBLE);
			}
			new GetAllNoExamFromServer().start();
			break;
		}
	}

	
	
	/**
	 * Created on the main thread with the activity, so handleMessage runs on the UI thread and may
	 * touch views. A null msg.obj, meaning a failed fetch or no save response, shows the
	 * request-error toast.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			ProgressDialogUtil.closeProgressDialog();
			if (msg.obj != null) {
				switch (msg.what) {
				case GET_NO_APPLY:
					@SuppressWarnings("unchecked")
					List<ApplyItem>resultList = (List<ApplyItem>) msg.obj;
					// Replace mode builds a new adapter. Append mode below relies on adapter
					// already existing, which holds because the footer only appears after a
					// replace.
					if (isAddHeader) {
						applyItems.clear();
						for (ApplyItem applyItem : resultList) {
							applyItems.add(applyItem);
						}
						Log.i("coder", "examineItems.size" + applyItems.size());
						adapter = new ApplyNoAdapter(ApplyAskForActivity.this,applyItems);
						lv_exano.setAdapter(adapter);
						// 满一页(15条)时在列表底部加上"加载更多"
						lv_exano.removeFooterView(footerView);
						// More than 14 means a full page of 15, the page size
						// GetAllNoExamFromServer asks for, so there may be more to load.
						if (applyItems.size() > 14) {
							lv_exano.addFooterView(footerView);
						}
					} else {
						if (footerPros.getVisibility() == View.VISIBLE) {
							footerPros.setVisibility(View.INVISIBLE);
						}
						for (ApplyItem applyItem : resultList) {
							applyItems.addLast(applyItem);
						}
						adapter.notifyDataSetChanged();
						lv_exano.onRefreshComplete();
					}
					break;
				// 106 is the save reply. On success the form is cleared and the screen is replaced
				// by the draft list. A reply that is not JSON shows the request-error toast.
				case 106:

					try {
						if(JsonUtils.getSuccessResult(msg.obj.toString())){
							ToastUtils.showToast(ApplyAskForActivity.this,"报销申请单保存成功!");
							clearET();
							Intent intent = new Intent();
							intent.setClass(ApplyAskForActivity.this, ApplyWriteActivity.class);
							startActivity(intent);
							ApplyAskForActivity.this.finish();
							
						}else{
							ToastUtils.showToast(ApplyAskForActivity.this,"保存失败!");
						}
					} catch (JSONException e) {
						ToastUtils.showRequestErrorToast(ApplyAskForActivity.this);
						Log.e("coder","e:"+e.toString());
						LogHelper.logToFile(LogHelper.getStackMsg(e));
						LogHelper.upLoadErrorLog();
					}
				}
			} else {
				ToastUtils.showRequestErrorToast(ApplyAskForActivity.this);
			}
			// Runs for every message, save replies included, and ends any pull-to-refresh
			// indicator.
			lv_exano.onRefreshComplete();
		};
	};

	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		// A RESULT_OK removes seletItem from the list, except from the camera and the file chooser,
		// whose results have nothing to do with the list.
		if (resultCode == Activity.RESULT_OK && requestCode != SELECT_PICTURE && requestCode != TAKE_PHOTO_ID) {
				applyItems.remove(seletItem);
		}
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
		// SELECT_PICTURE is 0, the request code passed through ChooseLocalFileDialog.
		// uploadFilePath rejects a path that was already picked. files is keyed by file name, the
		// name the file is uploaded under, so a file with the name of one still attached is refused.
		if(requestCode == SELECT_PICTURE){
			String filePath = ChooseLocalFileDialog.getFilePath(this, requestCode, data);
			if(filePath != null ){
				fileName = StringUtils.getFileNameByFilePath(filePath);
				if((!files.containsKey(fileName) || attachUtils.getDelAttachmentNames().contains(fileName))
						&& uploadFilePath.add(filePath)){
					File uploadFile = new File(filePath);
					files.put(fileName, uploadFile);
					attachUtils.addAttachmentItem(fileName, attach_layout);
				}else{
					ToastUtils.showToast(this, "文件已选择");
				}
				
			}
		}else if (requestCode == 2) { // 选择好传过来的值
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
			PreferencesUtils.saveLastPeople(this, "recent_appr",recentUserInfo);
		} else if (requestCode == TAKE_PHOTO_ID) {
			if (resultCode == Activity.RESULT_OK) {
				Bitmap bitmap = (Bitmap) data.getExtras().get("data");
				Bitmap newBitmap = ClippingPicture.Resize(bitmap);
				ClippingPicture.saveTalkBitmap(newBitmap);
				this.tempImageFilePath = "/sdcard/bx/img/" + ClippingPicture.talkPicName;
				this.tempImageFile = new File(tempImageFilePath);
				files.put(ClippingPicture.talkPicName, tempImageFile);
				attachUtils.addAttachmentItem(ClippingPicture.talkPicName, attach_layout);

				// Both bitmaps are freed once the file has been written, since only the saved file
				// is uploaded.
				bitmap.recycle();
				newBitmap.recycle();
			}
		}
	}



/**
 * Ids passed to showDialog and switched on in onCreateDialog.
 */
protected static final int DATE_START_DIALOG_ID = 1;
protected static final int START_TIME_DIALOG_ID = 2;
protected static final int DATE_END_DIALOG_ID = 3;
protected static final int END_TIME_DIALOG_ID = 4;

/**
 * Each picker opens on the calendar captured in init. The time pickers are built with 12-hour
 * display.
 */
@Override
protected Dialog onCreateDialog(int id) {
	Dialog dialog = null;
	switch (id) {
	case DATE_START_DIALOG_ID:
		dialog = new DatePickerDialog(this, mStartDateSetListener, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),calendar.get(Calendar.DAY_OF_MONTH));
		break;
	case START_TIME_DIALOG_ID:
		dialog = new TimePickerDialog(this, mStartTimeSetListener,calendar.get(Calendar.HOUR_OF_DAY),calendar.get(Calendar.MINUTE), false);
		break;
	case DATE_END_DIALOG_ID:
		dialog = new DatePickerDialog(this, mEndDateSetListener,calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),	calendar.get(Calendar.DAY_OF_MONTH));
		break;
	case END_TIME_DIALOG_ID:
		dialog = new TimePickerDialog(this, mEndTimeSetListener,calendar.get(Calendar.HOUR_OF_DAY),calendar.get(Calendar.MINUTE), false);
	default:
		break;
	}
	return dialog;
}

/**
 * Stores the picked start date and writes it into et_startdate through UpdateDateUtils;
 * monthOfYear is zero-based.
 */
protected OnDateSetListener mStartDateSetListener = new OnDateSetListener() {
	public void onDateSet(DatePicker view, int year, int monthOfYear,int dayOfMonth) {
		startYear = year;
		startMonth = monthOfYear;
		startDay = dayOfMonth;
		UpdateDateUtils.updateDate(et_startdate, year, monthOfYear, dayOfMonth);
	}
};

/**
 * Stores the picked start time and writes it into et_starttime.
 */
protected OnTimeSetListener mStartTimeSetListener = new OnTimeSetListener() {
	public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
		starHour = hourOfDay;
		startMinute = minute;
		UpdateDateUtils.updateTime(et_starttime, hourOfDay, minute);
	}
};

/**
 * 监听结束日期
 */
protected OnDateSetListener mEndDateSetListener = new OnDateSetListener() {

	public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
		endYear = year;
		endMonth = monthOfYear;
		endDay = dayOfMonth;
		UpdateDateUtils.updateDate(et_enddate, year, monthOfYear, dayOfMonth);
	}
};

/**
 * 监听结束时间
 */
protected OnTimeSetListener mEndTimeSetListener = new OnTimeSetListener() {

	public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
		endHour = hourOfDay;
		endMinute = minute;
		UpdateDateUtils.updateTime(et_endtime, hourOfDay, minute);
	}
};



	/**
	 * Reads currentPage when it runs, so callers set it and isAddHeader first. It posts the parsed
	 * list, or null when the response is null, reports failure, fails to parse or throws, and
	 * handler turns null into an error toast.
	 */
	class GetAllNoExamFromServer extends Thread {
		@Override
		public void run() {
			Message msg = handler.obtainMessage();
			msg.what = GET_NO_APPLY;
			Map<String, String> params = new HashMap<String, String>();
			params.put("requestFlag", "ysq");
			params.put("current_page", String.valueOf(currentPage));
			// Page size 15, matched by the full-page test in handler.
			params.put("items_per_page", String.valueOf(15));
			
			List<ApplyItem> tempList = null;
			try {
				String respose = HttpRequest.request(ActionUrl.GET_YES_APPLY, params);
				Log.i("coder"," GetAllYesExamFromServer  respose:" +respose);
				Gson gson = new Gson();
				Type type = new TypeToken<List<ApplyItem>>(){}.getType();
				if (respose != null ) {
					if(JsonUtils.getSuccessResult(respose)){
						try {
							tempList = gson.fromJson(JsonUtils.getRetrunInfoStrArray(respose, "wipeouts"),type);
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
				}
			} catch (Exception e) {
				Log.i("coder","e:"+e.toString());
				e.printStackTrace();
				LogHelper.logToFile(LogHelper.getStackMsg(e));
				LogHelper.upLoadErrorLog();
			}
			Log.i("coder", "tempList:" + tempList);
			if(tempList!=null)
				Log.i("coder", "tempList.size:" + tempList.size());
			msg.obj = tempList;
			
			
			
			handler.sendMessage(msg);
		}
	}
	
	/**
	 * Finishes the activity whichever pane is showing.
	 */
	@Override
	public void onBackPressed() {
			finish();
	}

	private Map<String, String> recentMaps;
	

	
	//检查必填项是否已填写
	public boolean checkSaveData() {
		boolean result = false;
		if (tv_type.equals("")){
			ToastUtils.showToast(this,"请选择申请类型!");
		}else if (et_sum.getText().toString().trim().equals(""))
		{
			ToastUtils.showToast(this,"请输入金额!");
		} else if (et_startdate.getText().toString().trim().equals("")) {
			ToastUtils.showToast(this,"请选择日期!");
		} else if (et_address.getText().toString().trim().equals("")) {
			ToastUtils.showToast(this,"请填写地点!");
		}else if(clickEntertain){
			if (et_client.getText().toString().trim().equals("")) {
				ToastUtils.showToast(this,"请填写客户!");
			}else {
				result=true;
			}
		}else {
			result=true;
		}

		return result;
	}
	

	/**
	* 清空表单输入
	*/
	public void clearET() {
	et_sum.setText("");
	et_startdate.setText("");
	et_address.setText("");
	et_remark.setText("");
	et_client.setText("");
	}



	/**
	 * Builds the wipeout.* fields from the form at run time and posts the server's reply as
	 * message 106. An exception leaves the response null, which handler reports as a request
	 * error.
	 */
	class AddCommApplyThread extends Thread {
		@Override
		public void run() {
			Message msg = handler.obtainMessage();
			Map<String, String> params = new HashMap<String, String>();
			msg.what = 106;
			params.put("wipeout.type", tv_type);
			params.put("wipeout.money", et_sum.getText().toString());
			params.put("wipeout.place", et_address.getText().toString());
			params.put("wipeout.customer", et_client.getText().toString());
			params.put("wipeout.remark", et_remark.getText().toString());
			String startDateStr = "";
			// Empty date text gives an empty beginDate, though checkSaveData has already required
			// a date.
			if (et_startdate.getText().toString().length()!=0) {
				startDateStr = et_startdate.getText().toString();
			} 
			params.put("wipeout.beginDate", startDateStr);

			//处理请求异常
			String response = null;
			try {
				// When any attachment is present the form goes through the upload call together
				// with the files. Otherwise it goes as a plain request. Both reply through message
				// 106.
				// 去掉已删除的新附件
				files.keySet().removeAll(attachUtils.getDelAttachmentNames());
				if (files.size() > 0) {
					response = HttpRequest.uploadFile(ActionUrl.SAVE_APPLY, params, files);
				}else{
					Log.i("coder", "没有上传附件");
					response = HttpRequest.request(ActionUrl.SAVE_APPLY, params);
				}
				Log.i("coder", "response:" + response);
			} catch (Exception e) {
				Log.i("coder", "e:"+e.toString());
			LogHelper.logToFile(LogHelper.getStackMsg(e));
			LogHelper.upLoadErrorLog();
			}
			msg.obj = response;
			handler.sendMessage(msg);
		}
	}

}
