/*
 * Lists a user's expense detail items page by page from the server and hosts a side form for
 * adding a new item with type, amount, date, place, client, remark and file or photo attachments.
 * Worker threads do each HTTP call and post the result to one Handler under a message code:
 * GET_NO_APPLY (101) for a list page, 109 for a delete and 106 for a save. The handler closes the
 * progress dialog and then refills or extends the list, or reports the outcome. currentPage and
 * isAddHeader decide whether a fetched page replaces the list or is appended to it. A three-pane
 * sliding view holds left navigation, the centre list and the right-hand form.
 */
package com.allario.bx.apply;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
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
import com.allario.bx.apply.adapter.ApplyWriteAdapter;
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

public class ApplyWriteActivity extends BaseActivity implements
		View.OnClickListener {

	/**
	 * Read by the tv_commite branch of onClick: only items whose id maps to true are passed on,
	 * and the map is cleared once the form screen is started. Being static, its entries outlive
	 * any single instance of this activity.
	 */
	public static HashMap<String, Boolean> map = new HashMap<String, Boolean>(); // 开始封装报销单的Map

	private LayoutInflater inflater;
	private PullToRefreshListView lv_exano;
	/**
	 * Backing list of the adapter. List positions are one higher than indexes here, so the click
	 * listeners subtract one.
	 */
	private LinkedList<ApplyItem> applyItems;
	private ApplyWriteAdapter adapter;
	private EditText et_startdate, et_address, et_remark, et_starttime,
			et_client, et_sum, et_enddate, et_endtime;
	private Button traffic, entertain, stay, subsidy, other, offic, message;
	/**
	 * Two-digit code of the chosen expense type, or "" until a type button is pressed;
	 * checkSaveData refuses "", and the save thread sends it as wipeout.type.
	 */
	private String tv_type;
	private int select = 0;
	private String tv_leave_type;
	private ApplyItem seletItem;
	private View leftView, rihtView;
	private View centerView, contentView;
	private MyViewGroup slidingManu;
	private ProgressBar footerPros;
	private RelativeLayout footerView;
	private TextView apply_no; // 报销申请
	private TextView apply_yes; // 已申报单
	private TextView apply_askfor; // 历史报销单
	private TextView apply_write; // 报销草稿
	private AutoCompleteTextView et_approver;
	private TextView apply_invent, apply_history;
	private TextView backhome; // 返回到主页
	private TextView commite_form; // 生成报销申请表
	private TextView tv_empty;
	/**
	 * 1-based page number sent as current_page; reset to 1 for a full reload and incremented by
	 * the footer.
	 */
	private int currentPage = 1;
	/**
	 * true makes the handler replace the list with the fetched page; false makes it append the
	 * page.
	 */
	private boolean isAddHeader = true;
	private boolean isSaveDraft = false;
	private Button btn_affix; // 发送附件
	private Button btn_photo; // 发送照片
	private AttachmentUtils attachUtils;

	private TextValidataClass tvClass = null;
	private View line1, line2, line3, line4, line5;
	private LinearLayout ly_depat;
	private RecentUserInfo recentUserInfo;
	private String selectId;
	private LinearLayout attach_layout;
	private String fileName;
	/**
	 * Full paths of picked files, so the same path cannot be attached twice; emptied by clearET.
	 */
	private HashSet<String> uploadFilePath;
	private File tempImageFile;
	private String tempImageFilePath;
	private UserInfoService userInfoService;
	private String currentUserId;

	// 拍照返回
	private int TAKE_PHOTO_ID = 4;
	// 选择本地文件返回
	private static int SELECT_PICTURE;
	/**
	 * Message code for a list page; deletes post 109 and saves post 106 to the same handler.
	 */
	private final int GET_NO_APPLY = 101;
	private Map<String, String> recentMaps;

	Calendar calendar;

	private int startYear;
	private int startMonth;
	private int startDay;

	private int endYear;
	private int endMonth;
	private int endDay;

	private int starHour;
	private int startMinute;

	private int endHour;
	private int endMinute;
	/**
	 * Attachments to upload, keyed by file name; a second file with an already used name would map
	 * to the same key.
	 */
	private HashMap<String, File> files;
	private Map<String, String> allUserMaps;
	// 是否选中需要填写“客户”选项的类型（交通费、招待费、住宿费）
	private boolean clickEntertain=false;

	/**
	 * init must run before newTask, because the fetch result is applied to lv_exano and the
	 * adapter, which init creates.
	 */
	protected void onCreate(android.os.Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentLayout(R.layout.activity_main);
		OAApplication.getInstance().addActivity(this);
		contentView = getLyContentView();
		tv_type = "";
		tv_leave_type = "";
		init();
		recentMaps = new HashMap<String, String>();
		newTask();

		// Pull-to-refresh always reloads from page 1 in replace mode.
		lv_exano.setonRefreshListener(new PullToRefreshListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				isAddHeader = true;
				currentPage = 1;
				new GetAllNoExamFromServer().start();
			}
		});

		lv_exano.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Position 1 is item 0 of applyItems, hence the minus one.
				seletItem = applyItems.get(position - 1);
				showDeleteApplyDailog(seletItem.getId());
				return true;
			}
		});

		lv_exano.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				seletItem = applyItems.get(position - 1);
				Intent intent = new Intent(ApplyWriteActivity.this,
						ModifyApplyActivity.class);
				intent.putExtra("data", seletItem);
				startActivity(intent);
			}
		});
	}

	/**
	 * Reloads page 1 in replace mode each time the activity comes to the foreground, which
	 * includes the first start right after onCreate.
	 */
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

	@Override
	public void init() {
		hideTitleView(); // 隐藏自己的标题
		slidingManu = (MyViewGroup) findViewById(R.id.slidingMenu);
		leftView = getLayoutInflater().inflate(R.layout.leftview_apply, null);
		centerView = getLayoutInflater().inflate(R.layout.apply_write_ly, null);
		((TextView) centerView.findViewById(R.id.tv_title)).setText("报销");

		line1 = leftView.findViewById(R.id.line1);
		line2 = leftView.findViewById(R.id.line2);
		line3 = leftView.findViewById(R.id.line3);
		line4 = leftView.findViewById(R.id.line4);
		line5 = leftView.findViewById(R.id.line5);
		commite_form = (TextView) centerView.findViewById(R.id.tv_commite);

		apply_no = (TextView) leftView.findViewById(R.id.left_news_img);
		apply_yes = (TextView) leftView.findViewById(R.id.left_activity_img);
		apply_askfor = (TextView) leftView
				.findViewById(R.id.left_older_apply_img);
		apply_write = (TextView) leftView.findViewById(R.id.left_draft_img);
		backhome = (TextView) leftView.findViewById(R.id.back_to_home);
		apply_history = (TextView) leftView.findViewById(R.id.left_history_img);
		apply_invent = (TextView) leftView.findViewById(R.id.left_ivent_img);

		commite_form.setOnClickListener(this);
		apply_no.setBackgroundResource(R.drawable.apply_check_no2); // 默认不填写
		apply_write.setBackgroundResource(R.drawable.apply_fillin1);

		line1.setVisibility(View.INVISIBLE);
		line4.setVisibility(View.VISIBLE);
		line5.setVisibility(View.VISIBLE);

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

		// 未审批单的个数
		TextView news = (TextView) leftView.findViewById(R.id.news);
		String newsCount = OAApplication.mprefs.getString(
				"noReadedWipeoutCounts", null);
		// The badge appears only when a stored count exists and is not "0".
		if (newsCount != null && !"0".equals(newsCount)) {
			news.setVisibility(View.VISIBLE);
			news.setText(newsCount);
		}

		applyItems = new LinkedList<ApplyItem>();
		// The list lives in the content view from BaseActivity, not in centerView.
		lv_exano = (PullToRefreshListView) contentView
				.findViewById(R.id.lv_exano); // 没有审批列表
		tv_empty = (TextView) contentView.findViewById(R.id.tv_empty);

		inflater = LayoutInflater.from(this);
		// "Load more" footer; the handler attaches it only when a page comes back full.
		footerView = (RelativeLayout) inflater.inflate(
				R.layout.listview_footer, null);
		footerView.setOnClickListener(this);
		footerPros = (ProgressBar) footerView
				.findViewById(R.id.footer_progressBar);

		footerView.setOnClickListener(this);
		rihtView.findViewById(R.id.apply_btn_submit).setOnClickListener(this); // 填写右侧保存按钮
		ly_depat = (LinearLayout) rihtView.findViewById(R.id.ly_depat);

		btn_affix = (Button) rihtView.findViewById(R.id.btn_affix);
		btn_photo = (Button) rihtView.findViewById(R.id.btn_photo);
		// 申请类型按钮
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
		// Start date defaults to today. starHour uses the 12-hour HOUR field plus one, so at 3:40
		// PM it becomes 4.
		startYear = calendar.get(Calendar.YEAR);
		startMonth = calendar.get(Calendar.MONTH);
		startDay = calendar.get(Calendar.DAY_OF_MONTH);

		starHour = calendar.get(Calendar.HOUR) + 1;
		startMinute = calendar.get(Calendar.MINUTE);

		btn_affix.setOnClickListener(this);
		btn_photo.setOnClickListener(this);
		attach_layout = (LinearLayout) findViewById(R.id.attach_layout);
		uploadFilePath = new HashSet<String>();
		attachUtils = new AttachmentUtils(this, handler);
		files = new HashMap<String, File>();

		userInfoService = new UserInfoService(this);
		// Keyed by full name; if two users share a name, the later one's id wins.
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
		// Id of the signed-in user from preferences, or "" when none is stored.
		currentUserId = OAApplication.mprefs.getString("token_id", "");
		super.init();
	}

	/**
	 * Opens the loading dialog before any request, so the handler's closeProgressDialog has
	 * something to close. When offline, the dialog is closed and a network toast shown only if the
	 * has_import_to_exano flag is not set.
	 */
	private void newTask() {
		ProgressDialogUtil.openProgressDialog(this,
				getString(R.string.system_tip), getString(R.string.loading));
		if (CheckNetUtil.isNetworkAvailable(this)) {
			new GetAllNoExamFromServer().start();
		} else {
			if (!PreferencesUtils.hasImport(this, "has_import_to_exano")) {
				ProgressDialogUtil.closeProgressDialog();
				ToastUtils.showNetUnavailingToast(this);
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back: // 填写报销场景——返回
			slidingManu.showright();
			break;
		case R.id.btn_right: // 中间view, 前往右侧填写报销
			slidingManu.showright();
			break;
		// The dialog opened here is closed by the handler when the 106 reply arrives.
		case R.id.apply_btn_submit:
			// 对提交的数据进行校验
			if (checkSaveData()) {
				ProgressDialogUtil.openProgressDialog(this,
						getString(R.string.system_tip),
						getString(R.string.loading_save));
				new AddCommApplyThread().start();// 保存数据到服务器
			}
			break;
		// Each type button stores its code, gives its own button the "2" drawable and resets every
		// other to "1". Traffic "01", stay "02" and entertain "03" show ly_depat and set
		// clickEntertain, so the client becomes required; "04" to "07" hide it and clear the flag.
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
			tv_type = "01";
			break;
		case R.id.appr_btn_entertain:
			clickEntertain=true;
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
		case R.id.appr_btn_stay:
			clickEntertain=true;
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
		case R.id.appr_btn_office:
			clickEntertain=false;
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
		case R.id.appr_btn_message:
			clickEntertain=false;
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
		case R.id.appr_btn_subsidy:
			clickEntertain=false;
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
		case R.id.appr_btn_otherone:
			clickEntertain=false;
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
		// Dialog id 1 is the start-date picker built in onCreateDialog.
		case R.id.et_startdate:
			showDialog(1);
			break;
		// The photo comes back in onActivityResult under TAKE_PHOTO_ID.
		case R.id.btn_photo:
			Intent camera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			startActivityForResult(camera, TAKE_PHOTO_ID);
			break;
		case R.id.btn_affix:
			// 选择附件
			Log.i("coder", "选择附件");
			ChooseLocalFileDialog.showChooseDialog(ApplyWriteActivity.this,
					"text/plain", "请选择附件");
			break;
		case R.id.tv_commite:
			// Walks applyItems in order and keeps items whose id maps to true; ids not in the
			// current list are ignored. Example: map {a: true, b: false} and list [a, b, c] give
			// [a]. A map holding only false values still passes the size check and sends an empty
			// list.
			if (map.size() > 0) {
				Intent intent_creatform = new Intent();
				intent_creatform.setClass(ApplyWriteActivity.this,
						ApplyCreatFormActivity.class);
				LinkedList<ApplyItem> tempitem = new LinkedList<ApplyItem>();
				for (int i = 0; i < applyItems.size(); i++) {
					if (map.get(applyItems.get(i).getId()) != null) {
						if (map.get(applyItems.get(i).getId())) {
							tempitem.add(applyItems.get(i));
						}
					}
				}
				intent_creatform.putExtra("creatformdatas", tempitem);
				startActivity(intent_creatform);
				map.clear();
			} else {
				ToastUtils.showToast(ApplyWriteActivity.this,
						"请选择需要生成报销单的报销明细单");
				break;
			}
			break;
		case R.id.btn_left: // 创建中间view, 前往左侧
			slidingManu.showleft();
			break;
		// The four record screens replace this one, so finish follows; invite and settings open on
		// top of it.
		case R.id.left_news_img: // 记录报销单
			Intent intent = new Intent();
			intent.setClass(ApplyWriteActivity.this, ApplyNoActivity.class);
			startActivity(intent);
			finish();
			break;
		case R.id.left_activity_img: // 已申报单
			Intent intent_apply = new Intent();
			intent_apply.setClass(ApplyWriteActivity.this,
					ApplyYesActivity.class);
			startActivity(intent_apply);
			finish();
			break;
		case R.id.left_older_apply_img: // 报销申请单
			Intent intent_askfor = new Intent();
			intent_askfor.setClass(ApplyWriteActivity.this, ApplyAskForActivity.class);
			startActivity(intent_askfor);
			finish();
			break;
		case R.id.left_history_img: // 历史报销单
			Intent history_it = new Intent();
			history_it
					.setClass(ApplyWriteActivity.this, ApplyHistoryActivity.class);
			startActivity(history_it);
			finish();
			break;
		case R.id.left_ivent_img: // 邀请好友
			Intent invent = new Intent();
			invent.setClass(ApplyWriteActivity.this,
					InviteFriendActivity.class);
			startActivity(invent);
			break;
		case R.id.back_to_home: // 返回到主页面
			Intent setting = new Intent();
			setting.setClass(ApplyWriteActivity.this, SettingActivity.class);
			startActivity(setting);
			break;
		// Switches to append mode and asks for the next page, e.g. after page 1 is shown this
		// fetches page 2 and adds it at the end.
		case R.id.listview_footer_id:
			isAddHeader = false;
			currentPage++;
			if (footerPros.getVisibility() == View.INVISIBLE) {
				footerPros.setVisibility(View.VISIBLE);
			}
			new GetAllNoExamFromServer().start();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// On RESULT_OK from any request other than file picking or the camera, including the
		// approver pick (code 2), the last selected item is dropped from the list.
		if (resultCode == Activity.RESULT_OK && requestCode != SELECT_PICTURE && requestCode != TAKE_PHOTO_ID) {
			// The camera and the file chooser have nothing to do with the list, so their
			// results remove no item.
			applyItems.remove(seletItem);
		}
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
		// SELECT_PICTURE is never assigned, so this matches request code 0.
		if (requestCode == SELECT_PICTURE) {
			String filePath = ChooseLocalFileDialog.getFilePath(this,
					requestCode, data);
			if (filePath != null) {
				// Attachments are keyed by file name, the name they are uploaded under, so a file
				// named like one still attached is refused as well.
				fileName = StringUtils.getFileNameByFilePath(filePath);
				// Because of && short-circuiting, the path is added to uploadFilePath only after
				// the name test passes, so a refused file leaves the set unchanged. Example: after
				// /a/x.txt, picking /b/x.txt is refused, since x.txt is already a key in files.
				if ((!files.containsKey(fileName) || attachUtils.getDelAttachmentNames().contains(fileName))
						&& uploadFilePath.add(filePath)) {
					File uploadFile = new File(filePath);
					files.put(fileName, uploadFile);
					attachUtils.addAttachmentItem(fileName, attach_layout);
				} else {
					// 文件已经选择
					ToastUtils.showToast(this, "文件已选择");
				}
			}

		} else if (requestCode == 2) { // 选人成功后返回的结果
			// Approver pick: keeps the chosen user's id in selectId, shows the name and saves the
			// user as the recent approver under "recent_appr".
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
			PreferencesUtils.saveLastPeople(this, "recent_appr", recentUserInfo);
		} else if (requestCode == TAKE_PHOTO_ID) { // 添加照片
			if (resultCode == Activity.RESULT_OK) {
				// The camera's "data" extra holds a bitmap. It is resized and saved by
				// ClippingPicture, then attached under ClippingPicture.talkPicName from
				// /sdcard/bx/img/. Both bitmaps are recycled only after the file is written.
				Bitmap bitmap = (Bitmap) data.getExtras().get("data");
				Bitmap newBitmap = ClippingPicture.Resize(bitmap);
				ClippingPicture.saveTalkBitmap(newBitmap);
				tempImageFilePath = "/sdcard/bx/img/"
						+ ClippingPicture.talkPicName;
				tempImageFile = new File(tempImageFilePath);
				files.put(ClippingPicture.talkPicName, tempImageFile);
				attachUtils.addAttachmentItem(ClippingPicture.talkPicName,
						attach_layout);
				bitmap.recycle();
				newBitmap.recycle();
			}
		}

	}

	/**
	 * The picker passes a 0-based month; it is stored as given and formatted by UpdateDateUtils.
	 */
	protected DatePickerDialog.OnDateSetListener mStartDateSetListener = new DatePickerDialog.OnDateSetListener() {
		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear,
				int dayOfMonth) {
			startYear = year;
			startMonth = monthOfYear;
			startDay = dayOfMonth;
			UpdateDateUtils.updateDate(et_startdate, year, monthOfYear,
					dayOfMonth);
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
	 * Ids 1 to 4 are start date, start time, end date and end time; any other id yields null.
	 * Initial values come from the Calendar taken in init, not from the last choice. The time
	 * pickers use 12-hour mode (false).
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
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
		default:
			dialog = null;
			break;
		}
		return dialog;
	}

	@Override
	public void onBackPressed() {
		finish();
	}

	/**
	 * 从服务器获取报销明细数据线程
	 * 
	 */
	class GetAllNoExamFromServer extends Thread {
		/**
		 * Always posts a GET_NO_APPLY message. obj is the parsed "wipeouts" list, or null when the
		 * call throws, the reply is null or unsuccessful, or parsing fails; the handler shows a
		 * request-error toast on null.
		 */
		public void run() {
			Message msg = handler.obtainMessage();
			msg.what = GET_NO_APPLY;
			Map<String, String> params = new HashMap<String, String>();
			params.put("requestFlag", "ytx");
			params.put("current_page", String.valueOf(currentPage));
			// Page size 15 pairs with the handler's size > 14 test for showing the footer.
			params.put("items_per_page", String.valueOf(15));
			List<ApplyItem> tempList = null;
			try {
				String respose = HttpRequest.request(ActionUrl.GET_YES_APPLY,
						params);
				Log.i("coder", " GetAllYesExamFromServer  respose:" + respose);
				Gson gson = new Gson();
				Type type = new TypeToken<List<ApplyItem>>() {
				}.getType();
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
	};

	/**
	 * Asks for confirmation; on OK a progress dialog opens and the delete thread runs with this
	 * id, and Cancel does nothing.
	 */
	private void showDeleteApplyDailog(final String id) {
		new AlertDialog.Builder(this)
				.setTitle("友情提示")
				.setMessage("您确定要删除吗?")
				.setPositiveButton("确定",
						new android.content.DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								isSaveDraft = true;
								ProgressDialogUtil.openProgressDialog(
										ApplyWriteActivity.this,
										getString(R.string.system_tip),
										"正在删除....");
								new DeleteWritenApplyThread(id).start();
							}
						})
				.setNegativeButton("取消",
						new android.content.DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {

							}
						}).create().show();
	}

	Handler handler = new Handler() {
		// This Handler is created with the activity, on the main thread, so handleMessage runs
		// there and may touch views. Every message first closes the progress dialog, and every
		// path ends with onRefreshComplete.
		@Override
		public void handleMessage(android.os.Message msg) {
			ProgressDialogUtil.closeProgressDialog();
			if (msg.obj != null) {
				switch (msg.what) {
				case GET_NO_APPLY:
					List<ApplyItem> resultList = (List<ApplyItem>) msg.obj;
					// Replace mode builds a new adapter over the refilled list. The footer is
					// always removed first, then added back only for 15 or more items: 15 shows
					// "load more", 9 does not.
					if (isAddHeader) {
						applyItems.clear();
						for (ApplyItem applyItem : resultList) {
							applyItems.add(applyItem);
						}
						Log.i("coder", "examineItems.size" + applyItems.size());
						adapter = new ApplyWriteAdapter(
								ApplyWriteActivity.this, applyItems);
						lv_exano.setAdapter(adapter);
						// 满一页(15条)时在列表底部加上"加载更多"
						lv_exano.removeFooterView(footerView);
						if (applyItems.size() > 14) {
							lv_exano.addFooterView(footerView);
						}
					} else {
						// Append mode reuses the adapter from an earlier replace, hides the footer
						// spinner and adds the page at the end.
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
				// Delete reply. On success the list is reloaded with whatever currentPage and
				// isAddHeader hold at that moment.
				case 109:
					try {
						if (JsonUtils.getSuccessResult(msg.obj.toString())) {
							ToastUtils.showToast(ApplyWriteActivity.this, "删除成功!");
							new GetAllNoExamFromServer().start();
						} else {
							ToastUtils.showToast(ApplyWriteActivity.this, "删除失败!");
						}
					} catch (JSONException e) {
						Log.e("coder", "e:" + e.toString());
						LogHelper.logToFile(LogHelper.getStackMsg(e));
						LogHelper.upLoadErrorLog();
					}
					break;
				// 106 is the save reply. Only on success are the form fields and attachment rows
				// cleared and page 1 reloaded.
				case 106: // 保存数据的返回数据处理
					try {
						if (JsonUtils.getSuccessResult(msg.obj.toString())) {
							ToastUtils.showToast(ApplyWriteActivity.this,
									"报销申请单保存成功!");
							//对编辑框等重置
							clearET();
							// After a save the form is cleared and the view moves back with
							// showright, then page 1 is reloaded in replace mode.
							slidingManu.showright();	
							isAddHeader = true;
							currentPage = 1;
							new GetAllNoExamFromServer().start();
						} else {
							ToastUtils.showToast(ApplyWriteActivity.this,
									"保存失败!");
						}
					} catch (JSONException e) {
						ToastUtils.showRequestErrorToast(ApplyWriteActivity.this);
						Log.e("coder", "e:" + e.toString());
						LogHelper.logToFile(LogHelper.getStackMsg(e));
						LogHelper.upLoadErrorLog();
					}
					break;
				default:
					break;
				}
			} else {
				ToastUtils.showRequestErrorToast(ApplyWriteActivity.this);
			}
			lv_exano.onRefreshComplete();
		}
	};

	/**
	 * Sends the delete as wipeoutIds with the single id and posts 109; on an exception the
	 * response stays null, which the handler reports as a request error.
	 */
	class DeleteWritenApplyThread extends Thread {
		private String id;

		public DeleteWritenApplyThread(String id) {
			this.id = id;
		}

		@Override
		public void run() {
			Message msg = handler.obtainMessage();
			Map<String, String> params = new HashMap<String, String>();
			msg.what = 109;
			params.put("wipeoutIds", id);
			String response = null;
			System.out.println("id--------" + id);
			try {
				response = HttpRequest.request(ActionUrl.DELETE_APPLY, params);
				System.out.println("deleteApply---------" + id + "-----------"
						+ response);
			} catch (Exception e) {
				Log.i("coder", "e:" + e.toString());
				LogHelper.logToFile(LogHelper.getStackMsg(e));
				LogHelper.upLoadErrorLog();
			}
			msg.obj = response;
			handler.sendMessage(msg);
			super.run();
		}
	}

	/**
	 * 检查本地数据是否正确
	 * 
	 * @return
	 */
	public boolean checkSaveData() {
		// Checks in order (type, amount, date, place, then client only when clickEntertain is set)
		// and shows the toast of the first check that fails. A field of only spaces counts as
		// empty, and the remark is optional.
		boolean flag = false;
		if (tv_type.equals("")) {
			ToastUtils.showToast(this, "请选择申请类型!");
		}
		else if (et_sum.getText().toString().trim().equals("")) {
			ToastUtils.showToast(this, "请输入金额!");
		} else if (et_startdate.getText().toString().trim().equals("")) {
			ToastUtils.showToast(this, "请选择日期!");
		}
		else if (et_address.getText().toString().trim().equals("")) {
			ToastUtils.showToast(this, "请填写地点!");
		} else if (clickEntertain&&et_client.getText().toString().trim().equals("")) {
			ToastUtils.showToast(this, "请填写客户!");
		} else {
			flag = true;
		}
		return flag;
	}

	class AddCommApplyThread extends Thread {
		/**
		 * Posts 106 with the raw response text, or null if the request throws.
		 */
		public void run() {
			Message msg = handler.obtainMessage();
			Map<String, String> params = new HashMap<String, String>();
			msg.what = 106;
			params.put("wipeout.type", tv_type);
			params.put("wipeout.money", et_sum.getText()
					.toString());
			params.put("wipeout.place", et_address.getText()
					.toString());
			params.put("wipeout.customer", et_client.getText()
					.toString());
			params.put("wipeout.remark", et_remark.getText()
					.toString());
			String startDateStr = "";
			if (et_startdate.getText().toString().length() != 0) {
				startDateStr = et_startdate.getText().toString();
			}
			params.put("wipeout.beginDate", startDateStr);
			
			String response = null;
			try {
				// 去掉已删除的新附件
				files.keySet().removeAll(attachUtils.getDelAttachmentNames());
				if (files.size() > 0) {
					response = HttpRequest.uploadFile(
							ActionUrl.SAVE_APPLY, params, files);
				} else {
					Log.i("coder", "没有上传附件");
					response = HttpRequest.request(
							ActionUrl.SAVE_APPLY, params);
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
	 * 提交后清空编辑框
	 */
	public void clearET(){
		// Clears the text fields, the attachment rows and both attachment collections, so the same
		// file can be picked again for the next item. The chosen type, its button highlight and
		// clickEntertain stay as they were.
		et_sum.setText("");
		et_startdate.setText("");
		et_address.setText("");
		et_remark.setText("");
		et_client.setText("");
		attach_layout.removeAllViews();
		files.clear();
		uploadFilePath.clear();
	}
}
