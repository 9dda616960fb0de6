/*
 * Shows a paged list of application items fetched from the server, plus a sliding panel with a
 * form for filing a new expense application. The form can carry attachments and a camera photo.
 * Background threads do the network work: GetAllNoExamFromServer fetches one page of 15 items and
 * AddCommApplyThread sends the form. Both post to the shared handler, which on the main thread
 * either replaces or extends applyItems, or reacts to the save reply. currentPage and isAddHeader
 * must be set before a fetch thread starts, because the thread reads the page and the handler
 * reads the mode when the reply arrives.
 */
package com.allario.bx.apply;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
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

/**
 * The activity is also the click listener for the menu entries, the form buttons, the form fields
 * and the list footer, and onClick dispatches on the clicked view's id.
 */
public class ApplyHistoryActivity extends BaseActivity implements
		View.OnClickListener 
{

	// 标题栏
	private MyViewGroup slidingManu;

	private View leftView;
	private View centerView;
	/**
	 * Right-hand panel inflated from addapply; it holds the new-application form that the submit
	 * button validates and sends.
	 */
	private View rihtView;

	private View contentView;

	// 申请类型
	private String tv_type;

	private TextView apply_no;
	private TextView apply_yes;
	private TextView apply_askfor;
	private TextView apply_write;
	private TextView backhome;

	private TextView apply_history;
	private TextView apply_invent;

	private EditText et_sum;
	private EditText et_startdate;
	private EditText et_enddate;
	private EditText et_starttime;
	private EditText et_endtime;
	private EditText et_address;
	private EditText et_client;
	private EditText et_remark;
	private AutoCompleteTextView et_approver;

	private Button traffic;
	private Button entertain;
	private Button stay;
	private Button offic;
	private Button message;
	private Button subsidy;
	private Button other;
	

	private Button btn_affix;
	private Button btn_photo;

	private LinearLayout ly_depat;

	/**
	 * Captured once in init, so each picker dialog opens at the moment init ran, not at the time
	 * the dialog is shown.
	 */
	Calendar calendar;
	private int startYear;
	private int startMonth;
	private int startDay;
	/**
	 * init seeds this from Calendar.HOUR plus one, a 12-hour field; at 15:20 that gives 4. The
	 * start-time listener later overwrites it with a 0–23 hour.
	 */
	private int starHour;
	private int startMinute;
	private int endYear;
	private int endMonth;
	private int endDay;
	private int endHour;
	private int endMinute;

	private View line1;
	private View line2;
	private View line3;
	private View line4;
	private View line5;
	private View line6;

	private LinearLayout attach_layout;
	private AttachmentUtils attachUtils;
	/**
	 * Full paths already picked as attachments; because it is a set, add returns false for a
	 * repeat, and onActivityResult uses that to reject the same file twice.
	 */
	private HashSet<String> uploadFilePath;

	private UserInfoService userInfoService;
	private Map<String, String> allUserMaps;

	/**
	 * Never assigned in this class, so it keeps Java's default of 0, and onActivityResult treats
	 * request code 0 as the file-chooser result.
	 */
	private static int SELECT_PICTURE;
	// 选择的文件名称
	private String fileName;
	// 已经上传的文件Map
	private HashMap<String, File> files;

	private int select = 0;

	// ListView相关
	private LayoutInflater inflater;
	private RelativeLayout footerView;
	private PullToRefreshListView lv_exano;
	private ApplyNoAdapter adapter;
	/**
	 * Backing list for the adapter; only the handler and onActivityResult change it, both on the
	 * main thread.
	 */
	private LinkedList<ApplyItem> applyItems;
	/**
	 * One-based page number sent as current_page; the refresh paths reset it to 1 and the footer
	 * click increments it.
	 */
	private int currentPage = 1;
	private TextView tv_empty;
	private boolean isAddHeader = true; // true:刷新 false:增加
	private ProgressBar footerPros;
	// 获取数据
	private final int GET_NO_APPLY = 101;

	private boolean isSaveDraft = false;

	/**
	 * The item most recently tapped in the list; onActivityResult removes it from applyItems when
	 * any other screen returns RESULT_OK.
	 */
	private ApplyItem seletItem;

	private TextValidataClass tvClass = null;

	private String tv_leave_type;

	/**
	 * Last approver picked through request code 2; it is saved to preferences under recent_appr.
	 */
	private RecentUserInfo recentUserInfo;
	private Map<String, String> recentMaps;
	private String currentUserId;
	private String selectId;

	/**
	 * Request code for the camera intent started from the photo button; onActivityResult matches
	 * it to handle the returned thumbnail.
	 */
	private int TAKE_PHOTO_ID = 4;

	// 是否需要填写客户
	private boolean clickEntertain = false;

	/**
	 * Where the last camera photo was saved; it is added to files under the photo's name.
	 */
	private File tempImageFile;
	private String tempImageFilePath;

	/**
	 * init must run before newTask and the listener setup, because both use lv_exano and the
	 * handler's views.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentLayout(R.layout.activity_main);

		OAApplication.getInstance().addActivity(this);
		contentView = getLyContentView();
		// An empty tv_type means no expense type is chosen yet, and checkSaveData refuses to
		// submit until a type button sets it.
		tv_type = "";
		tv_leave_type = "";

		init();
		
		recentMaps = new HashMap<String, String>();
		// 线程查询所有申请单
		newTask();
		
		// Pulling down resets to page 1 in replace mode, so the reply rebuilds the list instead of
		// appending to it.
		lv_exano.setonRefreshListener(new PullToRefreshListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				isAddHeader = true;
				currentPage = 1;
				new GetAllNoExamFromServer().start();
			}
		});

		lv_exano.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The list position runs one ahead of applyItems, so tapping position 3 opens the
				// item at index 2.
				seletItem = applyItems.get(position - 1);
				Intent intent = new Intent(ApplyHistoryActivity.this,
						ApplyDetailActivity.class);
				intent.putExtra("data", seletItem);
				startActivity(intent);
			}
		});

	}

	/**
	 * Refetches page 1 whenever the screen returns to the front, so items changed on other screens
	 * show up. On first launch this runs right after onCreate's own fetch, and both replies
	 * replace the list.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		isAddHeader = true;
		currentPage = 1;
		
		new GetAllNoExamFromServer().start();
	}
	
	@Override
	protected void onStop()
	{
		super.onStop();
	}
	/**
	 * Opens the loading dialog and starts a fetch only when the network is up. When offline and
	 * the import flag is already set, nothing closes the dialog here; the handler closes it when
	 * any later reply arrives.
	 */
	private void newTask()
	{
		ProgressDialogUtil.openProgressDialog(ApplyHistoryActivity.this,
				getString(R.string.system_tip),
				getString(R.string.loading));
		if (CheckNetUtil.isNetworkAvailable(this))
		{
			new GetAllNoExamFromServer().start();
		}else
		{
			if(!PreferencesUtils.hasImport(this, "has_import_to_exano"))
			{
				ProgressDialogUtil.closeProgressDialog();
				ToastUtils.showNetUnavailingToast(this);
			}
		}
	}

	@Override
	public void init() {
		hideTitleView();
		slidingManu = (MyViewGroup) this.findViewById(R.id.slidingMenu);

		// Left panel holding the navigation entries; the entry for this screen gets the
		// highlighted backgrounds below.
		leftView = getLayoutInflater().inflate(R.layout.leftview_apply, null);
		centerView = getLayoutInflater().inflate(R.layout.applyno, null);
		((TextView)centerView.findViewById(R.id.tv_title)).setText("完成");
		
		line1 = leftView.findViewById(R.id.line1);
		line2 = leftView.findViewById(R.id.line2);
		line3 = leftView.findViewById(R.id.line3);
		line4 = leftView.findViewById(R.id.line4);
		line5 = leftView.findViewById(R.id.line5);
		line6 = leftView.findViewById(R.id.line6);

		apply_no = (TextView) leftView.findViewById(R.id.left_news_img);
		apply_yes = (TextView) leftView.findViewById(R.id.left_activity_img);
		apply_askfor = (TextView) leftView
				.findViewById(R.id.left_older_apply_img);
		apply_write = (TextView) leftView.findViewById(R.id.left_draft_img);
		backhome = (TextView) leftView.findViewById(R.id.back_to_home);
		apply_history = (TextView) leftView.findViewById(R.id.left_history_img);
		apply_invent = (TextView) leftView.findViewById(R.id.left_ivent_img);

		apply_no.setBackgroundResource(R.drawable.apply_check_no2);
		apply_history.setBackgroundResource(R.drawable.apply_history1);

		line1.setVisibility(View.INVISIBLE);
		line5.setVisibility(View.VISIBLE);
		line6.setVisibility(View.VISIBLE);

		
		apply_invent.setOnClickListener(this);
		apply_history.setOnClickListener(this);
		apply_no.setOnClickListener(this);
		apply_yes.setOnClickListener(this);
		apply_askfor.setOnClickListener(this);
		apply_write.setOnClickListener(this);
		backhome.setOnClickListener(this);
		
		slidingManu.setleftview(leftView);

		rihtView = this.getLayoutInflater().inflate(R.layout.addapply, null);
		slidingManu.setrightview(rihtView);

		slidingManu.setCenterView(centerView);
		centerView.findViewById(R.id.btn_left).setOnClickListener(this);
		centerView.findViewById(R.id.btn_right).setOnClickListener(this);

		rihtView.findViewById(R.id.btn_back).setOnClickListener(this);

		// 消息条数
		TextView news = (TextView) leftView.findViewById(R.id.news);
		// Shows the unread-count badge only when the stored count exists and is not "0".
		String newsCount = OAApplication.mprefs.getString(
				"noReadedWipeoutCounts", null);
		if (newsCount != null && !"0".equals(newsCount)) {
			news.setVisibility(View.VISIBLE);
			news.setText(newsCount);
		}

		applyItems = new LinkedList<ApplyItem>();

		lv_exano = (PullToRefreshListView) contentView
				.findViewById(R.id.lv_exano);
		tv_empty = (TextView) contentView.findViewById(R.id.tv_empty);

		inflater = LayoutInflater.from(this);
		// Load-more footer; the handler attaches it only after a full page arrives, and clicks on
		// it reach onClick as listview_footer_id.
		footerView = (RelativeLayout) inflater.inflate(
				R.layout.listview_footer, null);
		footerView.setOnClickListener(this);

		footerPros = (ProgressBar) footerView.findViewById(R.id.footer_progressBar);

		// 给底部视图添加监听器
		footerView.setOnClickListener(this);

		rihtView.findViewById(R.id.apply_btn_submit).setOnClickListener(this);
		ly_depat = (LinearLayout) rihtView.findViewById(R.id.ly_depat);

		btn_affix = (Button) rihtView.findViewById(R.id.btn_affix);
		btn_photo = (Button) rihtView.findViewById(R.id.btn_photo);
		other = (Button) rihtView.findViewById(R.id.appr_btn_otherone);
		traffic = (Button) rihtView.findViewById(R.id.appr_btn_traffic);
		entertain = (Button) rihtView.findViewById(R.id.appr_btn_entertain);
		stay = (Button) rihtView.findViewById(R.id.appr_btn_stay);
		offic = (Button) rihtView.findViewById(R.id.appr_btn_office);
		message = (Button) rihtView.findViewById(R.id.appr_btn_message);
		subsidy = (Button) rihtView.findViewById(R.id.appr_btn_subsidy);

		et_sum = (EditText) rihtView.findViewById(R.id.et_sum);
		et_startdate = (EditText) rihtView.findViewById(R.id.et_startdate);
		et_address = (EditText) rihtView.findViewById(R.id.et_addres);
		et_remark = (EditText) rihtView.findViewById(R.id.et_remark);
		et_client = (EditText) rihtView.findViewById(R.id.et_client);

		traffic.setOnClickListener(this);
		entertain.setOnClickListener(this);
		stay.setOnClickListener(this);
		offic.setOnClickListener(this);
		message.setOnClickListener(this);
		subsidy.setOnClickListener(this);
		other.setOnClickListener(this);

		et_sum.setOnClickListener(this);
		et_startdate.setOnClickListener(this);
		et_address.setOnClickListener(this);
		et_remark.setOnClickListener(this);
		et_client.setOnClickListener(this);

		calendar = Calendar.getInstance();
		startYear = calendar.get(Calendar.YEAR);
		startMonth = calendar.get(Calendar.MONTH);
		startDay = calendar.get(Calendar.DAY_OF_MONTH);
		starHour = calendar.get(Calendar.HOUR) + 1;
		startMinute = calendar.get(Calendar.MINUTE);

		btn_affix.setOnClickListener(this);
		btn_photo.setOnClickListener(this);

		attach_layout = (LinearLayout) this.findViewById(R.id.attach_layout);
		uploadFilePath = new HashSet<String>();
		// AttachmentUtils gets the same handler the fetch and save threads post to.
		attachUtils = new AttachmentUtils(this, handler);
		files = new HashMap<String, File>();

		userInfoService = new UserInfoService(this);
		// Maps each local user's full name to their id; if two users share a full name, the later
		// one's id wins.
		List<UserInfo> infos = userInfoService.getAll();
		allUserMaps = new HashMap<String, String>();
		if (infos != null && infos.size() > 0) {
			for (UserInfo userInfo : infos) {
				Log.i("coder", userInfo.getUserFullName() + "id:---"
						+ userInfo.getUserId());
				allUserMaps.put(userInfo.getUserFullName(), userInfo.getUserId());
			}
		}
		tvClass = new TextValidataClass();
		
		tvClass = new TextValidataClass();

		tvClass.setTitle(null);
		// Falls back to an empty string when no token_id is stored.
		currentUserId = OAApplication.mprefs.getString(
				"token_id", "");
		super.init();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Both the form's back button and the center panel's right button toggle the right-hand
		// form panel.
		case R.id.btn_back:
		case R.id.btn_right:
			slidingManu.showright();
			break;
		// The submit path validates first, then opens a dialog that the handler closes when the
		// save thread posts its reply (what 106).
		case R.id.apply_btn_submit: {
			if (checkSaveData()) {
				ProgressDialogUtil.openProgressDialog(ApplyHistoryActivity.this,
						getString(R.string.system_tip),
						getString(R.string.loading_save));
				new AddCommApplyThread().start();
			}
			break;
		}

		// Each expense-type button sets tv_type to its code, gives itself the "2" background and
		// the other six buttons the "1" background. Traffic, entertain and stay also show ly_depat
		// and set clickEntertain, which makes the client field required in checkSaveData.
		case R.id.appr_btn_traffic: {
			clickEntertain = true;
			ly_depat.setVisibility(View.VISIBLE);
			traffic.setBackgroundResource(R.drawable.apply_traffic2);
			entertain.setBackgroundResource(R.drawable.apply_entertain1);
			stay.setBackgroundResource(R.drawable.apply_stay1);
			offic.setBackgroundResource(R.drawable.apply_office1);
			message.setBackgroundResource(R.drawable.apply_message1);
			subsidy.setBackgroundResource(R.drawable.apply_subsidy1);
			other.setBackgroundResource(R.drawable.apply_otherone1);
			tv_type = "01";

			break;
		}
		case R.id.appr_btn_entertain: {
			clickEntertain = true;
			ly_depat.setVisibility(View.VISIBLE);
			tv_type = "03";
			traffic.setBackgroundResource(R.drawable.apply_traffic1);
			entertain.setBackgroundResource(R.drawable.apply_entertain2);
			stay.setBackgroundResource(R.drawable.apply_stay1);
			offic.setBackgroundResource(R.drawable.apply_office1);
			message.setBackgroundResource(R.drawable.apply_message1);
			subsidy.setBackgroundResource(R.drawable.apply_subsidy1);
			other.setBackgroundResource(R.drawable.apply_otherone1);
			break;
		}
		case R.id.appr_btn_stay: {
			clickEntertain = true;
			ly_depat.setVisibility(View.VISIBLE);
			tv_type = "02";
			traffic.setBackgroundResource(R.drawable.apply_traffic1);
			entertain.setBackgroundResource(R.drawable.apply_entertain1);
			stay.setBackgroundResource(R.drawable.apply_stay2);
			offic.setBackgroundResource(R.drawable.apply_office1);
			message.setBackgroundResource(R.drawable.apply_message1);
			subsidy.setBackgroundResource(R.drawable.apply_subsidy1);
			other.setBackgroundResource(R.drawable.apply_otherone1);
			break;
		}
		// Office, message, subsidy and other hide ly_depat and clear clickEntertain, so the client
		// field becomes optional again.
		case R.id.appr_btn_office: {
			clickEntertain = false;
			ly_depat.setVisibility(View.GONE);
			tv_type = "04";
			traffic.setBackgroundResource(R.drawable.apply_traffic1);
			entertain.setBackgroundResource(R.drawable.apply_entertain1);
			stay.setBackgroundResource(R.drawable.apply_stay1);
			offic.setBackgroundResource(R.drawable.apply_office2);
			message.setBackgroundResource(R.drawable.apply_message1);
			subsidy.setBackgroundResource(R.drawable.apply_subsidy1);
			other.setBackgroundResource(R.drawable.apply_otherone1);
			break;
		}
		case R.id.appr_btn_message: {
			clickEntertain = false;
			ly_depat.setVisibility(View.GONE);
			tv_type = "05";
			traffic.setBackgroundResource(R.drawable.apply_traffic1);
			entertain.setBackgroundResource(R.drawable.apply_entertain1);
			stay.setBackgroundResource(R.drawable.apply_stay1);
			offic.setBackgroundResource(R.drawable.apply_office1);
			message.setBackgroundResource(R.drawable.apply_message2);
			subsidy.setBackgroundResource(R.drawable.apply_subsidy1);
			other.setBackgroundResource(R.drawable.apply_otherone1);
			break;
		}

		case R.id.appr_btn_subsidy: {
			clickEntertain = false;
			ly_depat.setVisibility(View.GONE);
			tv_type = "06";
			traffic.setBackgroundResource(R.drawable.apply_traffic1);
			entertain.setBackgroundResource(R.drawable.apply_entertain1);
			stay.setBackgroundResource(R.drawable.apply_stay1);
			offic.setBackgroundResource(R.drawable.apply_office1);
			message.setBackgroundResource(R.drawable.apply_message1);
			subsidy.setBackgroundResource(R.drawable.apply_subsidy2);
			other.setBackgroundResource(R.drawable.apply_otherone1);
			break;
		}
		case R.id.appr_btn_otherone: {
			clickEntertain = false;
			ly_depat.setVisibility(View.GONE);
			tv_type = "07";
			traffic.setBackgroundResource(R.drawable.apply_traffic1);
			entertain.setBackgroundResource(R.drawable.apply_entertain1);
			stay.setBackgroundResource(R.drawable.apply_stay1);
			offic.setBackgroundResource(R.drawable.apply_office1);
			message.setBackgroundResource(R.drawable.apply_message1);
			subsidy.setBackgroundResource(R.drawable.apply_subsidy1);
			other.setBackgroundResource(R.drawable.apply_otherone2);
			break;
		}

		// Opens dialog id 1, the start-date picker built in onCreateDialog; onClick opens no other
		// dialog id.
		case R.id.et_startdate:
			showDialog(1);
			break;

		// The camera returns a thumbnail bitmap in the result extras under "data", which
		// onActivityResult reads for TAKE_PHOTO_ID.
		case R.id.btn_photo: {
			Intent camera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			startActivityForResult(camera, TAKE_PHOTO_ID);
			break;
		}
		// The chosen file comes back through onActivityResult under SELECT_PICTURE.
		case R.id.btn_affix: {

			Log.i("coder", "选择附件");
			ChooseLocalFileDialog.showChooseDialog(this,
					"text/plain", "请选择附件");
			break;
		}

		case R.id.btn_left:
			slidingManu.showleft();
			break;

		// The four status entries open their screen and finish this one, so Back does not return
		// here; the invite and settings entries below keep this screen open.
		case R.id.left_news_img:		
		{
			Intent intent = new Intent();
			intent.setClass(ApplyHistoryActivity.this, ApplyNoActivity.class);
			startActivity(intent);
			finish();
		}
		

			break;
		case R.id.left_activity_img: {
			// 进入已完成页面
			Intent intent_apply = new Intent();
			intent_apply.setClass(ApplyHistoryActivity.this,
					ApplyYesActivity.class);
			startActivity(intent_apply);
			finish();
		}
			break;
		case R.id.left_older_apply_img: {
			Intent intent_askfor = new Intent();
			intent_askfor.setClass(ApplyHistoryActivity.this,
					ApplyAskForActivity.class);
			startActivity(intent_askfor);
			finish();

		}
			break;
		case R.id.left_draft_img: {
			// 进入草稿页面
			Intent draft_it = new Intent();
			draft_it.setClass(ApplyHistoryActivity.this,
					ApplyWriteActivity.class);
			startActivity(draft_it);
			finish();
		}

			break;
		case R.id.left_ivent_img:
			
			
			Intent invent = new Intent();
			invent.setClass(ApplyHistoryActivity.this, InviteFriendActivity.class);
			startActivity(invent);
			
			
			break;
		case R.id.back_to_home:
			// 设置
			Intent setting = new Intent();
			setting.setClass(ApplyHistoryActivity.this, SettingActivity.class);
			startActivity(setting);
			break;

		// 下一页
		case R.id.listview_footer_id: {
			// Switches to append mode and asks for the next page; the spinner shown here is hidden
			// by the handler when the page arrives.
			isAddHeader = false;
			currentPage = currentPage + 1;
			if(footerPros.getVisibility() == View.INVISIBLE)
			{
				footerPros.setVisibility(View.VISIBLE);
			}
			new GetAllNoExamFromServer().start();
		}
			break;
		}
	}

	/**
	 * Results come back from the detail screen, the file chooser, the user picker (request code 2)
	 * and the camera (TAKE_PHOTO_ID).
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 返回成功时移除所选申请单(拍照和选附件的返回与所选申请单无关)
		if (resultCode == RESULT_OK && requestCode != SELECT_PICTURE && requestCode != TAKE_PHOTO_ID)
			applyItems.remove(seletItem);
		// Runs for every result, so the list redraws after seletItem may have been removed.
		if (adapter != null)
			adapter.notifyDataSetChanged();

		// 添加附件
		if (requestCode == SELECT_PICTURE) {
			String filePath = ChooseLocalFileDialog.getFilePath(this, requestCode,
					data);

			if (filePath != null) {
				// uploadFilePath is a set of paths, so choosing the same file twice is rejected
				// with a toast. Attachments in files are keyed by file name, the name they are
				// uploaded under, so a file named like one still attached is rejected too.
				fileName = StringUtils.getFileNameByFilePath(filePath);
				// A name that attachUtils lists as deleted counts as free, so a removed attachment
				// can be picked again. uploadFilePath.add runs only when the name test passes, so
				// a rejected file's path is not recorded.
				if ((!files.containsKey(fileName) || attachUtils.getDelAttachmentNames().contains(fileName))
						&& uploadFilePath.add(filePath)) {
					File uploadFile = new File(filePath);
					files.put(fileName, uploadFile);
					attachUtils.addAttachmentItem(fileName, attach_layout);
				} else
					ToastUtils.showToast(this, "文件已选择");
			}
		} 
		else if (requestCode == 2) 
		{
			// The user picker returns a UserInfo under "result"; its id becomes selectId and its
			// name fills the approver field.
			UserInfo result = (UserInfo) data.getSerializableExtra("result");
			Log.i("coder", "userfullName:" + result.getUserFullName());
			Log.i("coder", "id:" + result.getUserId());

			selectId  = result.getUserId();
			Log.i("coder","选择回来的ID"+selectId);
			et_approver.setText(result.getUserFullName());
			recentUserInfo = new RecentUserInfo();
			recentUserInfo.setUserId(result.getUserId());
			recentUserInfo.setUserName(result.getUserFullName());
			recentUserInfo.setUserEmail(result.getUserEmail());	

			PreferencesUtils.saveLastPeople(this, "recent_appr", recentUserInfo);
		} 
		else if (requestCode == TAKE_PHOTO_ID && resultCode == RESULT_OK)
		{
			// The camera thumbnail is resized and saved by ClippingPicture, and its file name
			// builds the path added to files. A photo whose name matches an earlier entry replaces
			// that entry in files.
			Bitmap bitmap = (Bitmap) data.getExtras().get("data");
			Bitmap newBitmap = ClippingPicture.Resize(bitmap);
			ClippingPicture.saveTalkBitmap(newBitmap);

			tempImageFilePath = "/sdcard/bx/img/"
					+ ClippingPicture.talkPicName;
			tempImageFile = new File(tempImageFilePath);

			files.put(ClippingPicture.talkPicName, tempImageFile);
			attachUtils
					.addAttachmentItem(ClippingPicture.talkPicName, attach_layout);
			
			// Both bitmaps are recycled once the file is saved, because neither is used after this
			// point.
			bitmap.recycle();
			newBitmap.recycle();
		}
	}

	/**
	 * Each picker listener stores the picked values in the matching fields and writes them into
	 * its text field through UpdateDateUtils. Months arrive zero-based from the picker, so January
	 * is 0.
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

	/**
	 * Dialog ids 1 to 4 map to start date, start time, end date and end time. The time pickers use
	 * 12-hour mode (false), and any other id returns null.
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
	 * Finishes directly, so the screen closes even while a side panel is open.
	 */
	@Override
	public void onBackPressed() {
		finish();
	}

	/**
	 * Created on the main thread, so every reply is handled there. The progress dialog is closed
	 * first for every message, and a null obj always means the request failed.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			ProgressDialogUtil.closeProgressDialog();
			if (msg.obj != null) {
				switch (msg.what) {
				case GET_NO_APPLY:
					List<ApplyItem> resultList = (List<ApplyItem>) msg.obj;
					// isAddHeader set before the fetch decides whether this page replaces the list
					// (refresh, resume, first load) or is appended (footer click).
					if (isAddHeader) {
						applyItems.clear();
						for (ApplyItem applyItem : resultList) {
							applyItems.add(applyItem);
						}

						Log.i("coder","examineItems.size"+applyItems.size());
						// A new adapter is built on each replace, which also scrolls the list back
						// to the top.
						adapter = new ApplyNoAdapter(ApplyHistoryActivity.this, applyItems);
						lv_exano.setAdapter(adapter);
						// 满一页(15条)时在列表底部加上"加载更多"
						lv_exano.removeFooterView(footerView);
						if (applyItems.size() > 14) {
							lv_exano.addFooterView(footerView);
						}
					} else {
						
						// The append path only runs after the footer was clicked, and the footer
						// exists only after a replace has created the adapter, so adapter is not
						// null here.
						if(footerPros.getVisibility() == View.VISIBLE)
						{
							footerPros.setVisibility(View.INVISIBLE);
						}
						
						for (ApplyItem applyItem : resultList) {
							applyItems.addLast(applyItem);
						}
						adapter.notifyDataSetChanged();
						lv_exano.onRefreshComplete();
					}
					break;

				case 106:
					try {
						// Only a success flag in the JSON reply clears the form and leaves for the
						// draft screen; a parse failure is logged and uploaded, and the
						// request-error toast is shown.
						if (JsonUtils.getSuccessResult(msg.obj.toString())) {
							ToastUtils.showToast(ApplyHistoryActivity.this, "报销申请单保存成功!");
							
							clearET();
							Intent intent = new Intent();
							intent.setClass(ApplyHistoryActivity.this,
									ApplyWriteActivity.class);
							startActivity(intent);
							finish();

						}else {
							ToastUtils.showToast(ApplyHistoryActivity.this, "保存失败!");
						}
					} catch (JSONException e) {
						ToastUtils.showRequestErrorToast(ApplyHistoryActivity.this);
						Log.e("coder", "e:" + e.toString());
						LogHelper.logToFile(LogHelper.getStackMsg(e));
						LogHelper.upLoadErrorLog();
					}
					break;
				}
				
			} else {
				ToastUtils.showRequestErrorToast(ApplyHistoryActivity.this);
			}
			// Called for every message, so a pull-to-refresh spinner stops even when the request
			// failed.
			lv_exano.onRefreshComplete();
		}
	};



	/**
	 * Checks the fields in order and stops at the first failure, so only one toast appears. Text
	 * is trimmed first, so a field holding only spaces counts as empty; the client is required
	 * only after a traffic, entertain or stay type was chosen.
	 */
	public boolean checkSaveData() {
		boolean flag = true;

		if (tv_type.equals("")) {
			flag = false;
			ToastUtils.showToast(this, "请选择申请类型!");
		} else if (et_sum.getText().toString().trim().equals("")) {
			flag = false;
			ToastUtils.showToast(this, "请输入金额!");
		} else if (et_startdate.getText().toString().trim().equals("")) {
			flag = false;
			ToastUtils.showToast(this, "请选择日期!");
		} else if (et_address.getText().toString().trim().equals("")) {
			flag = false;
			ToastUtils.showToast(this, "请填写地点!");
		}

		else if (clickEntertain && et_client.getText().toString().trim().equals("")) {
			flag = false;
			ToastUtils.showToast(this, "请填写客户!");
		}

		return flag;
	}


	
	/**
	 * Clears only the text fields; tv_type, the type buttons and files keep their state.
	 */
	public void clearET()
	{
		// 清除
		et_sum.setText("");
		et_startdate.setText("");
		et_address.setText("");
		et_remark.setText("");
		et_client.setText("");

	}
	/**
	 * Builds the save request from the form fields; any exception leaves response null, which the
	 * handler reports with the request-error toast.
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
			// An empty start date is sent as an empty string.
			if (et_startdate.getText().toString().length() != 0) {
				
				startDateStr = et_startdate.getText().toString();
			}
			params.put("wipeout.beginDate", startDateStr);		
			
			String response = null;
			
			try {
				// With at least one attachment or photo in files, the form goes out as a multipart
				// upload; otherwise it is sent as a plain request with the same parameters.
				// 去掉已删除的新附件
				files.keySet().removeAll(attachUtils.getDelAttachmentNames());
				// Removing names from the key set also removes their entries from files, so this
				// count covers only attachments still listed.
				if(files.size()>0){
					response = HttpRequest.uploadFile(ActionUrl.SAVE_APPLY, params,
							files);
				}else
				{
					Log.i("coder","没有上传附件");
					response = HttpRequest.request(ActionUrl.SAVE_APPLY, params);
				}
				
				Log.i("coder", "response:" + response);
			} catch (Exception e) {
				Log.i("coder", "e:" + e.toString());
				LogHelper.logToFile(LogHelper.getStackMsg(e));
				LogHelper.upLoadErrorLog();
			}
			// Posted even on failure, so the handler always gets a reply and always closes the
			// dialog.
			msg.obj = response;
			handler.sendMessage(msg);
		}
	}



	// 已审批流程
	class GetAllNoExamFromServer extends Thread {
		@Override
		public void run() {
			// currentPage is read when run starts, so the value set just before start() is the one
			// sent. Fifteen items per page matches the handler's full-page test. tempList stays
			// null on any network error, any parse error or a reply without the success flag.
			Message msg = handler.obtainMessage();
			msg.what = GET_NO_APPLY;
			List<ApplyItem> tempList = null;
			Map<String, String> params = new HashMap<String, String>();
			params.put("requestFlag", "ls");
			params.put("current_page", String.valueOf(currentPage));
			params.put("items_per_page",
					String.valueOf(15));
			try {
				String respose = HttpRequest
						.request(ActionUrl.GET_YES_APPLY, params);
				Log.i("coder", " GetAllYesExamFromServer  respose:" + respose);
				Gson gson = new Gson();
				Type type = new TypeToken<List<ApplyItem>>() {
				}.getType();
				// The item array is read from the "wipeouts" field only when the reply's success
				// flag is set.
				if (respose != null && JsonUtils.getSuccessResult(respose)) {
					try {
						tempList = gson.fromJson(
								JsonUtils.getRetrunInfoStrArray(respose,
										"wipeouts"), type);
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
			msg.obj = tempList;
			handler.sendMessage(msg);
		}
	}


}
