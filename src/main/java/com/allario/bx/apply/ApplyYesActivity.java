/*
 * Shows a paged, pull-to-refresh list of expense applications fetched from the server, inside a
 * three-pane sliding layout whose left pane opens sibling screens and whose right pane holds a
 * form for a new expense claim. Two background threads do the network work: GetAllNoExamFromServer
 * fetches list pages and AddCommApplyThread saves the form, and each posts its result to the
 * shared handler. The handler runs on the main thread, closes the progress dialog, and then
 * updates the list or reacts to the save. Paging state lives in currentPage and isAddHeader: a
 * refresh or resume fetches page 1 and replaces the list, while a footer click fetches the next
 * page and appends it. init must run before newTask and before the list listeners, because it
 * creates the views and collections they use.
 */
package com.allario.bx.apply;

import android.app.Activity;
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
 * 已办的报销申请
 */
public class ApplyYesActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Holds the Java default 0, as nothing here assigns it, so onActivityResult treats request
	 * code 0 as the file chooser's result.
	 */
	private static int SELECT_PICTURE;

	private ApplyNoAdapter adapter;
	private PullToRefreshListView lv_exano;
	private LayoutInflater inflater;
	private RelativeLayout footerView;
	private ProgressBar footerPros;
	/**
	 * The handler clears and refills this same list object on a refresh and appends to it on
	 * load-more; item clicks index into it.
	 */
	private LinkedList<ApplyItem> applyItems;
	/**
	 * Item last tapped in the list; it is sent to the detail screen and later removed from the
	 * list when an unrelated result comes back OK.
	 */
	private ApplyItem seletItem;

	private TextView tv_empty;
	private TextView apply_yes;
	private TextView apply_no;
	private TextView apply_askfor;
	private TextView apply_write;
	private TextView backhome;
	private TextView apply_history;
	private TextView apply_invent;
	/** 侧滑效果 */
	private MyViewGroup slidingManu;
	/** 左侧 */
	private View leftView;
	/** 右侧视图 */
	private View rihtView;
	private View centerView;

	private int select = 0;
	/**
	 * True means the next list result replaces the list (page 1); false means it is appended. Set
	 * before each fetch thread starts, and read by the handler when the result arrives.
	 */
	private boolean isAddHeader = true;
	/**
	 * 1-based page number sent as current_page; refresh and onResume reset it to 1, and the footer
	 * click increments it before fetching.
	 */
	private int currentPage = 1;

	/** 保存草稿 */
	private boolean isSaveDraft = false;

	/** 验证类 */
	private TextValidataClass tvClass = null;

	/** 所有 分割线 */
	private View line1, line2, line3, line4, line5;

	/**
	 * Code of the chosen expense type, "" until a type button is clicked; checkSaveData refuses ""
	 * and the save thread sends it as wipeout.type.
	 */
	private String tv_type;
	private String tv_leave_type;
	private Button traffic; // 交通费
	private Button entertain; // 业务招待费
	private Button stay; // 外地住宿费
	private Button subsidy; // 员工补助
	private Button offic; // 办公费
	private Button message; // 通讯费
	private Button other; // 其它费用
	private EditText et_sum; // 编辑框金额
	private EditText et_startdate, et_starttime, et_enddate, et_endtime; // 起始日期
	private LinearLayout ly_depat; // 客户
	private EditText et_remark; // 申请理由
	private LinearLayout attach_layout;
	private EditText et_address;// 报销单地址
	private EditText et_client;// 报销客户

	private Button btn_affix, btn_photo; // 上传附件
	private View contentView;

	private Map<String, String> recentMaps;

	private RecentUserInfo recentUserInfo;
	private AutoCompleteTextView et_approver;
	private AttachmentUtils attachUtils;
	/**
	 * what-code for list results posted to the handler; save results use 106.
	 */
	private final int GET_NO_APPLY = 101;
	/**
	 * Full paths of the files already attached, used so the same file is not added twice.
	 */
	private HashSet<String> uploadFilePath;
	/** 附件名 */
	private String fileName;
	/**
	 * Attachments to upload, keyed by the name they are sent under; chosen files and camera photos
	 * both land here, and putting an existing key replaces its file.
	 */
	private HashMap<String, File> files;

	private UserInfoService userInfoService;
	/**
	 * User full name mapped to user id, built from the local UserInfoService in init; when two
	 * users share a full name, the id put last wins.
	 */
	private Map<String, String> allUserMaps;

	/** 当前用户的id */
	private String currentUserId;
	/** 被选中人的id */
	private String selectId;
	// 拍照时存储图片的路径
	private File tempImageFile;
	private String tempImageFilePath;

	/**
	 * Request code for the camera intent, checked in onActivityResult.
	 */
	private int TAKE_PHOTO_ID = 4;

	Calendar calendar;
	/**
	 * Start and end date/time parts, written by the picker listeners below; months are 0-based as
	 * Calendar and DatePicker report them.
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

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The layout is set first so that init can find the views and collections; init is called
		// before newTask and before the list listeners, which depend on them.
		setContentLayout(R.layout.activity_main);
		// 加入堆栈
		OAApplication.getInstance().addActivity(this);
		contentView = getLyContentView();

		tv_type = "";
		tv_leave_type = "";

		init();

		recentMaps = new HashMap<String, String>();

		// onResume runs right after onCreate and also fetches page 1, so the first display starts
		// two fetches; each one replaces the list, so whichever result arrives last is shown.
		newTask();

		lv_exano.setonRefreshListener(new PullToRefreshListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// A pull-down switches back to replace mode on page 1, so the result replaces any
				// pages that load-more had appended instead of adding to them.
				isAddHeader = true;
				currentPage = 1;
				new GetAllNoExamFromServer().start();
			}
		});

		lv_exano.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Position 0 is taken by the pull-to-refresh header, so list position p maps to
				// applyItems index p - 1; the header is added as not selectable, so it reports no click.
				seletItem = applyItems.get(position - 1);

				Intent intent = new Intent(ApplyYesActivity.this, ApplyDetailActivity.class);
				intent.putExtra("data", seletItem);
				startActivity(intent);
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Refetches page 1 every time the screen comes back, for example from the detail screen,
		// so the list follows the server; pages loaded by the footer are dropped.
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
		hideTitleView();
		slidingManu = (MyViewGroup) findViewById(R.id.slidingMenu);
		leftView = getLayoutInflater().inflate(R.layout.leftview_apply, null);

		// 中间的view
		centerView = getLayoutInflater().inflate(R.layout.applyno, null);
		((TextView) centerView.findViewById(R.id.tv_title)).setText("已办");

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

		apply_no.setBackgroundResource(R.drawable.apply_check_no2);
		apply_yes.setBackgroundResource(R.drawable.apply_check_yes1);
		line1.setVisibility(View.INVISIBLE);
		line3.setVisibility(View.VISIBLE);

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
		// 设置中间View
		slidingManu.setCenterView(centerView);

		centerView.findViewById(R.id.btn_left).setOnClickListener(this);
		centerView.findViewById(R.id.btn_right).setOnClickListener(this);
		rihtView.findViewById(R.id.btn_back).setOnClickListener(this);

		TextView news = (TextView) leftView.findViewById(R.id.news);

		// The unread badge is shown only when a count is stored and is not "0"; otherwise the
		// badge keeps the visibility the layout gives it.
		String newsCount = OAApplication.mprefs.getString("noReadedWipeoutCounts", null);
		if (newsCount != null) {
			if (!"0".equals(newsCount)) {
				news.setVisibility(View.VISIBLE);
				news.setText(newsCount);
			}
		}

		applyItems = new LinkedList<ApplyItem>();
		lv_exano = (PullToRefreshListView) contentView.findViewById(R.id.lv_exano);
		tv_empty = (TextView) contentView.findViewById(R.id.tv_empty);
		inflater = LayoutInflater.from(this);
		// Inflated once and reused; the handler adds it to the list or removes it from the list
		// after each page-1 result.
		footerView = (RelativeLayout) inflater.inflate(R.layout.listview_footer, null);
		footerView.setOnClickListener(this);
		footerPros = (ProgressBar) footerView.findViewById(R.id.footer_progressBar);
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
		// HOUR is the 12-hour field (0 to 11), so at 3 pm it gives 3, and starHour becomes 4.
		starHour = calendar.get(Calendar.HOUR) + 1;
		startMinute = calendar.get(Calendar.MINUTE);
		// 上传附件
		btn_affix.setOnClickListener(this);
		btn_photo.setOnClickListener(this);
		attach_layout = (LinearLayout) findViewById(R.id.attach_layout);

		uploadFilePath = new HashSet<String>();
		// AttachmentUtils shares the activity's handler and keeps the names of attachments the
		// user deleted; onActivityResult and the save thread both read that set.
		attachUtils = new AttachmentUtils(this, handler);

		files = new HashMap<String, File>();

		userInfoService = new UserInfoService(this);

		// Builds the name-to-id map from the users stored locally; a null or empty result leaves
		// the map empty.
		List<UserInfo> infos = userInfoService.getAll();
		allUserMaps = new HashMap<String, String>();

		if (infos != null && infos.size() > 0) {
			for (UserInfo userInfo : infos) {

				Log.i("coder", userInfo.getUserFullName() + "id:---" + userInfo.getUserId());

				allUserMaps.put(userInfo.getUserFullName(), userInfo.getUserId());
			}
		}

		tvClass = new TextValidataClass();
		tvClass = new TextValidataClass();
		tvClass.setTitle(null);
		// Id stored under token_id, or "" when none is saved.
		currentUserId = OAApplication.mprefs.getString("token_id", "");

		super.init();
	}

	/**
	 * 联网查询
	 */
	private void newTask() {
		// The dialog opened here is closed by the handler when a fetch result arrives. When
		// offline and has_import_to_exano is set, this method neither closes it nor starts a
		// fetch.
		ProgressDialogUtil.openProgressDialog(this, this.getString(R.string.system_tip),
				this.getString(R.string.loading));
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
		// Both buttons call showright on the sliding view.
		case R.id.btn_back:
		case R.id.btn_right:
			slidingManu.showright();
			break;
		case R.id.apply_btn_submit:
			// Saving starts only after validation passes; the handler closes the dialog when the
			// 106 result arrives.
			if (checkSaveData()) {
				ProgressDialogUtil.openProgressDialog(this, this.getString(R.string.system_tip),
						this.getString(R.string.loading_save));
				// 新线程中执行 添加报销申请
				new AddCommApplyThread().start();
			}
			break;
		case R.id.appr_btn_traffic:

			// Each type button highlights itself with its "2" drawable and resets the others to
			// "1", then sets tv_type. Only the entertain button sets clickEntertain to true, which
			// makes the customer field required. ly_depat is shown for traffic, entertain and
			// stay, and hidden for the other four.
			clickEntertain = false;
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
		case R.id.appr_btn_stay:

			clickEntertain = false;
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
		case R.id.appr_btn_message:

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
		case R.id.appr_btn_subsidy:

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
		case R.id.appr_btn_otherone:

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

		case R.id.et_startdate:
			// Activity.showDialog calls onCreateDialog only the first time for an id and reuses
			// that dialog afterwards.
			showDialog(1);
			break;
		case R.id.btn_photo:
			// No output URI is given, so the camera returns only a small bitmap in the "data"
			// extra, which onActivityResult reads.
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			startActivityForResult(intent, TAKE_PHOTO_ID);
			break;
		case R.id.btn_affix:
			Log.i("coder", "选择附件");
			// The chooser is limited to the "text/plain" type.
			ChooseLocalFileDialog.showChooseDialog(this, "text/plain", "请选择附件");

			break;
		case R.id.btn_left:
			slidingManu.showleft();
			break;
		// This entry and the next three start their screen and finish this one; invite and
		// settings below keep this screen on the stack.
		case R.id.left_news_img:
			Intent intent_news = new Intent();
			intent_news.setClass(ApplyYesActivity.this, ApplyNoActivity.class);
			startActivity(intent_news);
			finish();
			break;
		case R.id.left_older_apply_img:
			Intent intent_apply = new Intent();
			intent_apply.setClass(ApplyYesActivity.this, ApplyAskForActivity.class);

			startActivity(intent_apply);
			finish();
			break;

		case R.id.left_draft_img:
			Intent draft_it = new Intent();
			draft_it.setClass(ApplyYesActivity.this, ApplyWriteActivity.class);
			startActivity(draft_it);
			finish();
			break;
		case R.id.left_history_img:
			Intent history_it = new Intent();
			history_it.setClass(ApplyYesActivity.this, ApplyHistoryActivity.class);
			startActivity(history_it);
			finish();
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

		case R.id.listview_footer_id:// 继续加载更多
			// Switches to append mode on the next page, shows the footer spinner, and starts the
			// fetch; the handler hides the spinner when the page arrives.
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
		if (resultCode == Activity.RESULT_OK && requestCode != SELECT_PICTURE && requestCode != TAKE_PHOTO_ID) {
			// A successful result, except from the camera and the file chooser (they have nothing
			// to do with the list), drops the last opened item from the list; when nothing was
			// opened seletItem is null and remove(null) changes nothing.
			applyItems.remove(seletItem);
		}
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}

		// This branch runs whatever the resultCode is; a null path from the chooser adds nothing.
		if (requestCode == SELECT_PICTURE) {
			String filePath = ChooseLocalFileDialog.getFilePath(this, requestCode, data);
			if (filePath != null) {
				// The set keys on the full path, so picking the same file twice only shows a
				// toast; files is keyed by bare file name, the name it is uploaded under, so a
				// file named like one still attached is refused with the same toast.
				fileName = StringUtils.getFileNameByFilePath(filePath);
				if ((!files.containsKey(fileName) || attachUtils.getDelAttachmentNames().contains(fileName))
						&& uploadFilePath.add(filePath)) {
					File uploadFile = new File(filePath);
					files.put(fileName, uploadFile);
					attachUtils.addAttachmentItem(fileName, attach_layout);
				} else {
					ToastUtils.showToast(this, "文件已选择");
				}
			}
		} else if (requestCode == 2) {
			// The approver picker's result: the chosen user's name fills et_approver, the id goes
			// into selectId, and the user is saved under recent_appr as the last approver chosen.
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
		} else if (requestCode == TAKE_PHOTO_ID && resultCode == Activity.RESULT_OK) {

			// The thumbnail is resized and saved by ClippingPicture, and then registered for
			// upload under ClippingPicture.talkPicName. A later photo with the same name replaces
			// this entry in files.
			Bitmap bitmap = (Bitmap) data.getExtras().get("data");
			Bitmap newBitmap = ClippingPicture.Resize(bitmap);
			ClippingPicture.saveTalkBitmap(newBitmap);

			tempImageFilePath = "/sdcard/bx/img/" + ClippingPicture.talkPicName;

			tempImageFile = new File(tempImageFilePath);

			files.put(ClippingPicture.talkPicName, tempImageFile);

			attachUtils.addAttachmentItem(ClippingPicture.talkPicName, attach_layout);

			// Both bitmaps are recycled only after the file has been saved and registered, since
			// saving needs the resized bitmap.
			bitmap.recycle();
			newBitmap.recycle();

		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		// Ids 1 and 2 are the start date and start time, 3 and 4 the end date and end time; any
		// other id returns null.
		switch (id) {

		case 1:
			// All four dialogs start from calendar, which is set once in init, so they open at the
			// time the activity was created rather than at the value last picked.
			dialog = new DatePickerDialog(ApplyYesActivity.this, mStartDateSetListener, calendar.get(Calendar.YEAR)
					, calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));

			break;
		case 2:
			dialog = new TimePickerDialog(ApplyYesActivity.this, mStartTimeSetListener, calendar.get(Calendar.HOUR_OF_DAY),
					calendar.get(Calendar.MINUTE), false);

			break;

		case 3:
			dialog = new DatePickerDialog(ApplyYesActivity.this, mEndDateSetListener, calendar.get(Calendar.YEAR),
					calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));

			break;
		case 4:
			dialog = new TimePickerDialog(ApplyYesActivity.this, mEndTimeSetListener, calendar.get(Calendar.HOUR_OF_DAY),
					calendar.get(Calendar.MINUTE), false);

			break;
		default:
			break;
		}
		return dialog;
	}

	/**
	 * Stores the picked start date and writes it into et_startdate through UpdateDateUtils;
	 * monthOfYear is 0-based, so January is 0.
	 */
	protected DatePickerDialog.OnDateSetListener mStartDateSetListener = new DatePickerDialog.OnDateSetListener() {

		public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
			startYear = year;
			startMonth = monthOfYear;
			startDay = dayOfMonth;
			UpdateDateUtils.updateDate(et_startdate, year, monthOfYear, dayOfMonth);

		}
	};

	/**
	 * hourOfDay runs from 0 to 23 no matter how the picker displays it.
	 */
	protected TimePickerDialog.OnTimeSetListener mStartTimeSetListener = new TimePickerDialog.OnTimeSetListener() {
		public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
			starHour = hourOfDay;
			startMinute = minute;
			UpdateDateUtils.updateTime(et_starttime, hourOfDay, minute);

		}
	};

	protected DatePickerDialog.OnDateSetListener mEndDateSetListener = new DatePickerDialog.OnDateSetListener() {

		public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
			endYear = year;
			endMonth = monthOfYear;
			endDay = dayOfMonth;
			UpdateDateUtils.updateDate(et_enddate, year, monthOfYear, dayOfMonth);
		}
	};

	protected TimePickerDialog.OnTimeSetListener mEndTimeSetListener = new TimePickerDialog.OnTimeSetListener() {
		public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
			endHour = hourOfDay;
			endMinute = minute;
			UpdateDateUtils.updateTime(et_endtime, hourOfDay, minute);
		}
	};


	@Override
	public void onBackPressed() {
		// Back finishes the activity, whatever pane is showing.
		finish();
	}

	/**
	 * 添加申请消息提交 验证
	 */
	public boolean checkSaveData() {
		// Checks run in order and only the first failure shows a toast; trim makes whitespace-only
		// input count as empty, and the customer is checked only when the entertain type is
		// selected.
		boolean result = false;
		if (tv_type.equals("")) {
			ToastUtils.showToast(this, "请选择申请类型!");
		} else if (et_sum.getText().toString().trim().equals("")) {
			ToastUtils.showToast(this, "请输入金额!");
		} else if (et_startdate.getText().toString().trim().equals("")) {
			ToastUtils.showToast(this, "请选择日期!");

		} else if (et_address.getText().toString().trim().equals("")) {
			ToastUtils.showToast(this, "请填写地点!");
		} else if (clickEntertain && et_client.getText().toString().trim().equals("")) {
			ToastUtils.showToast(this, "请填写客户!");
		} else {
			result = true;

		}
		return result;
	}

	/**
	 * 清空编辑框中的数据
	 */
	public void clearET() {
		// Only the text fields are cleared; tv_type, the type highlights and the attachments stay
		// as they were.
		et_sum.setText("");
		et_startdate.setText("");
		et_address.setText("");
		et_remark.setText("");

		et_client.setText("");
	}

	/**
	 * Reads the form fields on this background thread and posts message 106 holding the server
	 * response. The response stays null when the request throws, and the handler then shows the
	 * request-error toast.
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
			String startDateStr;
			if (et_startdate.getText().toString().length() != 0) {
				startDateStr = et_startdate.getText().toString();
			} else {
				startDateStr = "";
			}
			params.put("wipeout.beginDate", startDateStr);

			String response = null;

			try {
				/*
				 * 上传文件
				 */
				// 去掉已删除的新附件
				files.keySet().removeAll(attachUtils.getDelAttachmentNames());
				// Sent as a multipart upload when any file remains, otherwise as a plain request
				// with the same parameters.
				if (files.size() > 0) {
					response = HttpRequest.uploadFile(ActionUrl.SAVE_APPLY, params, files);
				} else {
					Log.i("coder", "没有上传附件");
					response = HttpRequest.request(ActionUrl.SAVE_APPLY, params);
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

	class GetAllNoExamFromServer extends Thread {
		@Override
		public void run() {
			// Reads currentPage when the thread runs, so callers must update it before start. Asks
			// for 15 items per page under requestFlag ysh.
			Message msg = handler.obtainMessage();
			msg.what = GET_NO_APPLY;

			Map<String, String> params = new HashMap<String, String>();
			params.put("requestFlag", "ysh");
			params.put("current_page", String.valueOf(currentPage));
			// Page size 15 matches the handler's footer threshold of more than 14 items.
			params.put("items_per_page", String.valueOf(15));

			List<ApplyItem> tempList = null;
			String respose = null;
			try {
				respose = HttpRequest.request(ActionUrl.GET_YES_APPLY, params);

				Log.i("coder", " GetAllYesExamFromServer  respose:" + respose);

				Gson gson = new Gson();
				// The TypeToken keeps the generic List<ApplyItem> type, so Gson builds ApplyItem
				// elements rather than maps.
				Type type = new TypeToken<List<ApplyItem>>() {
				}.getType();
				if (respose != null) {
					// tempList stays null when the response is null, when the success flag is
					// false, or when parsing fails; the handler treats null as a request error,
					// while an empty list is a valid result.
					if (JsonUtils.getSuccessResult(respose)) {
						try {
							// Parses only the "wipeouts" array of the response.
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
				}

			} catch (Exception e) {
				Log.i("coder", "e:" + e.toString());
				e.printStackTrace();
				LogHelper.logToFile(LogHelper.getStackMsg(e));
				LogHelper.upLoadErrorLog();

			}

			Log.i("coder", "tempList:" + tempList);
			if (tempList != null)
				Log.i("coder", "tempList.size:" + tempList.size());
			msg.obj = tempList;
			handler.sendMessage(msg);
		}
	}

	/**
	 * True only while the entertain type is selected; checkSaveData reads it to require a
	 * customer.
	 */
	private boolean clickEntertain = false;

	Handler handler = new Handler() {
		public void handleMessage(Message msg) {

			// Closes the progress dialog for every message, including list results and save
			// results.
			ProgressDialogUtil.closeProgressDialog();

			if (msg.obj != null) {
				switch (msg.what) {
				case GET_NO_APPLY:
					List<ApplyItem> resultList = (List<ApplyItem>) msg.obj;
					// Replace mode builds a new adapter over applyItems. Append mode only
					// notifies, and that is enough because the footer, which is the only way to
					// reach append mode, is added only after a replace has set the adapter.
					if (isAddHeader) {
						applyItems.clear();
						for (ApplyItem applyItem : resultList) {
							applyItems.add(applyItem);
						}
						Log.i("coder", "examineItems.size" + applyItems.size());
						adapter = new ApplyNoAdapter(ApplyYesActivity.this, applyItems);
						lv_exano.setAdapter(adapter);
						// 满一页(15条)时在列表底部加上"加载更多"
						lv_exano.removeFooterView(footerView);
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
				case 106:
					try {
						// A save response that is not valid JSON is logged and shows the request-error
						// toast.
						if (JsonUtils.getSuccessResult(msg.obj.toString())) {
							ToastUtils.showToast(ApplyYesActivity.this, "报销申请单保存成功!");

							// After a successful save the form is cleared, and the activity moves
							// to the draft screen and finishes itself.
							clearET();
							// 跳转到草案页
							Intent intent = new Intent();
							intent.setClass(ApplyYesActivity.this, ApplyWriteActivity.class);
							startActivity(intent);
							finish();
						} else {
							ToastUtils.showToast(ApplyYesActivity.this, "保存失败!");
						}
					} catch (JSONException e) {
						ToastUtils.showRequestErrorToast(ApplyYesActivity.this);
						Log.e("coder", "e:" + e.toString());
						LogHelper.logToFile(LogHelper.getStackMsg(e));
						LogHelper.upLoadErrorLog();
					}
					break;
				}
			} else {
				ToastUtils.showRequestErrorToast(ApplyYesActivity.this);
			}
			// Runs for every message, save results included, so the pull header is reset even when
			// the list was not fetched.
			lv_exano.onRefreshComplete();
		}
	};

}
