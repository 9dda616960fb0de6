/*
 * Builds a three-panel expense application screen. init inflates a left menu, a center header and
 * a right form, hands them to the sliding container, and routes their buttons and fields to the
 * single onClick handler. onClick switches panels and stores the chosen expense type as a
 * two-digit code in tv_type. It also shows or removes the department row and restyles the type and
 * menu buttons so that one of each appears selected. The start-date field opens dialog 1, whose
 * listener stores the picked date and writes it into the field. The photo and attachment buttons
 * start a camera intent or a file chooser.
 */
package com.allario.bx;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.allario.bx.apply.TextValidataClass;
import com.allario.bx.common.BaseActivity;
import com.allario.bx.common.InviteFriendActivity;
import com.allario.bx.common.SettingActivity;
import com.allario.bx.util.UpdateDateUtils;
import com.allario.bx.view.ChooseLocalFileDialog;
import com.allario.bx.view.MyViewGroup;

import java.io.File;
import java.util.Calendar;
import java.util.HashMap;

public class ApplyHelpActivity extends BaseActivity implements
		OnClickListener {
	private int select = 0; // 审批的状态参数
	/**
	 * currentPage and isAddHeader are put back to 1 and true in onResume every time the activity
	 * comes to the front.
	 */
	private int currentPage = 1; // 当前页
	private boolean isAddHeader = true;
	private boolean isSaveDraft = false;

	private MyViewGroup slidingManu;
	private View leftView;
	private View centerView;
	private View rihtView;
	private Button entertain;
	private Button traffic;
	private Button stay;
	private Button other;
	private Button offic;
	private Button message;
	private Button subsidy;
	private TextView apply_no, apply_yes, apply_askfor, apply_write, backhome,
	apply_history, apply_invent;
	private EditText et_sum, et_startdate, et_address, et_remark, et_client;
	private LinearLayout ly_depat;
	/**
	 * Set by the type buttons in onClick to a code from "01" to "07"; it stays empty from onCreate
	 * until one of them is tapped.
	 */
	private String tv_type; // 申请类型：交通补助、住宿补助等
	private String tv_leave_type;
	private Button btn_affix, btn_photo;
	private String currentUserId;
	private View contentView;
	private HashMap<String, File> files;
	private TextValidataClass tvClass = null;
	/**
	 * Filled once in init; onCreateDialog reads this same snapshot for the picker's first date.
	 */
	Calendar calendar;
	/**
	 * startMonth follows Calendar's zero-based months, so March is 2; onDateSet overwrites year,
	 * month and day but never the hour or minute.
	 */
	private int startYear;
	private int startMonth;
	private int startDay;
	private int starHour;
	private int startMinute;
	private boolean isNowUpdateDate = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentLayout(R.layout.activity_main);
		OAApplication.getInstance().addActivity(this);
		contentView = this.getLyContentView();
		tv_type = "";
		tv_leave_type = "";
		// init must come after setContentLayout, because it looks up R.id.slidingMenu in the
		// layout just set.
		init();

	}

	protected void onResume() {
		super.onResume();
		isAddHeader = true;
		currentPage = 1;
	}
	
	protected void onStop() {
		super.onStop();
	}

	@Override
	public void init() {         
		hideTitleView();
		slidingManu = (MyViewGroup) findViewById(R.id.slidingMenu);// 初始化滚动

		// The three panels are inflated without a parent and handed to the sliding container; the
		// left and right views also hold every menu entry and form field looked up below.
		leftView = getLayoutInflater().inflate(R.layout.leftview_apply, null);
		centerView = getLayoutInflater().inflate(R.layout.nosettingmanager,
				null);
		slidingManu.setleftview(leftView);

		rihtView = getLayoutInflater().inflate(R.layout.addapply, null);
		slidingManu.setrightview(rihtView);
		slidingManu.setCenterView(centerView);

		// 绑定事件
		centerView.findViewById(R.id.btn_left).setOnClickListener(this);
		centerView.findViewById(R.id.btn_right).setOnClickListener(this);
		rihtView.findViewById(R.id.btn_back).setOnClickListener(this);
		TextView tv_title = (TextView) centerView.findViewById(R.id.tv_title);
		tv_title.setText("待办");

		apply_no = (TextView) leftView.findViewById(R.id.left_news_img);
		apply_yes = (TextView) leftView.findViewById(R.id.left_activity_img);
		apply_askfor = (TextView) leftView
				.findViewById(R.id.left_older_apply_img);
		apply_write = (TextView) leftView.findViewById(R.id.left_draft_img);
		backhome = (TextView) leftView.findViewById(R.id.back_to_home);
		apply_history = (TextView) leftView.findViewById(R.id.left_history_img);
		apply_invent = (TextView) leftView.findViewById(R.id.left_ivent_img);
		ly_depat = (LinearLayout) rihtView.findViewById(R.id.ly_depat);// 部门布局
		et_sum = (EditText) rihtView.findViewById(R.id.et_sum);// 金额
		et_startdate = (EditText) rihtView.findViewById(R.id.et_startdate);// 开始时间
		et_address = (EditText) rihtView.findViewById(R.id.et_addres);// 出差地点
		et_remark = (EditText) rihtView.findViewById(R.id.et_remark);// 备注
		et_client = (EditText) rihtView.findViewById(R.id.et_client);// 客户名称
		// Every form field gets this listener, but only et_startdate has a case in onClick; taps
		// on the others fall through the switch and only do normal editing.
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

		rihtView.findViewById(R.id.apply_btn_submit).setOnClickListener(this);
		btn_affix = (Button) rihtView.findViewById(R.id.btn_affix);// 附件上传
		btn_photo = (Button) rihtView.findViewById(R.id.btn_photo);// 拍照上传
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
		// Calendar.HOUR is the 12-hour field (0 to 11), so starHour ranges from 1 to 12: at 15:40
		// HOUR is 3 and starHour becomes 4.
		starHour = calendar.get(Calendar.HOUR) + 1;
		startMinute = calendar.get(Calendar.MINUTE);

		btn_affix.setOnClickListener(this);
		btn_photo.setOnClickListener(this);
		files = new HashMap<String, File>();
		tvClass = new TextValidataClass();
		tvClass = new TextValidataClass();
		tvClass.setTitle(null);
		// Reads token_id from the shared preferences and falls back to an empty string when the
		// key is absent.
		currentUserId = OAApplication.mprefs.getString("token_id", "");
		super.init();
	}

	/**
	 * Request code sent with the camera intent, so the camera result comes back to this activity
	 * tagged with 4.
	 */
	private int TAKE_PHOTO_ID = 4;
	private final int GET_NO_APPLY = 101;
	/**
	 * Set to true by the traffic, entertain and stay taps and to false by the other four, so after
	 * any type tap it matches whether ly_depat is shown.
	 */
	private boolean clickEntertain = false;

	/**
	 * A single handler for every view registered in init, dispatched on view id; ids with no case
	 * drop out of the switch and do nothing.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
	
		// Only slides to the right form panel; no field is read and nothing is sent in this case.
		case R.id.apply_btn_submit:// 提交审批
			slidingManu.showright();
			break;
		// Each type case gives its own button the drawable ending in 2, resets the other six to
		// the one ending in 1, and sets tv_type; traffic, entertain and stay show ly_depat, while
		// the other four use GONE so the row takes no space.
		case R.id.appr_btn_traffic:// 交通补助
			clickEntertain = true;
			ly_depat.setVisibility(View.VISIBLE);
			traffic.setBackgroundResource(R.drawable.apply_traffic2);
			entertain.setBackgroundResource(R.drawable.apply_entertain1);
			stay.setBackgroundResource(R.drawable.apply_stay1);
			offic.setBackgroundResource(R.drawable.apply_office1);
			message.setBackgroundResource(R.drawable.apply_message1);
			subsidy.setBackgroundResource(R.drawable.apply_subsidy1);
			other.setBackgroundResource(R.drawable.apply_otherone1);
			// Codes by button: traffic 01, stay 02, entertain 03, office 04, message 05, subsidy
			// 06, other 07.
			tv_type = "01";
			break;
		case R.id.appr_btn_entertain:// 招待费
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
		case R.id.appr_btn_stay:// 住宿补助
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
		case R.id.appr_btn_office:// 办公用品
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
		case R.id.appr_btn_message:// 通讯费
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
		case R.id.appr_btn_subsidy:// 补贴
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
		case R.id.appr_btn_otherone:// 其他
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
		// Android runs onCreateDialog for id 1 only on the first showDialog; later taps reuse that
		// dialog, which keeps the last date picked.
		case R.id.et_startdate:// 开始日期
			showDialog(1);
			break;
		case R.id.btn_photo:// 拍照上传
		{
				// Hands image capture to whatever camera app answers the intent; no output file is
				// set here.
				Intent intent = new Intent(
						MediaStore.ACTION_IMAGE_CAPTURE);
				startActivityForResult(intent, TAKE_PHOTO_ID);
			
			break;
			
		}
		case R.id.btn_affix:// 文件上传
		{
			Log.i("coder", "选择附件");
			// Passes text/plain as the MIME type, with a prompt string, to the chooser.
			ChooseLocalFileDialog.showChooseDialog(this, "text/plain", "请选择附件");

			break;
		}
		case R.id.btn_left:
			slidingManu.showleft();
			break;

		// btn_right in the center panel and btn_back in the form share this case, and both slide
		// to the right panel.
		case R.id.btn_right:// 新建
		case R.id.btn_back:
			slidingManu.showright();
			break;

		// Each of the five left-menu cases keeps the left panel shown, marks its own entry with
		// the drawable ending in 1 and the others with 2 (the reverse of the type buttons);
		// apply_invent is never restyled.
		case R.id.left_news_img:// 待办事项
			slidingManu.showleft();
			apply_no.setBackgroundResource(R.drawable.apply_check_no1);

			apply_yes.setBackgroundResource(R.drawable.apply_check_yes2);
			apply_write.setBackgroundResource(R.drawable.apply_fillin2);
			apply_askfor.setBackgroundResource(R.drawable.apply_for2);
			apply_history.setBackgroundResource(R.drawable.apply_history2);
			break;
		case R.id.left_activity_img:
			slidingManu.showleft();
			apply_no.setBackgroundResource(R.drawable.apply_check_no2);

			apply_yes.setBackgroundResource(R.drawable.apply_check_yes1);
			apply_write.setBackgroundResource(R.drawable.apply_fillin2);
			apply_askfor.setBackgroundResource(R.drawable.apply_for2);
			apply_history.setBackgroundResource(R.drawable.apply_history2);
			break;
		case R.id.left_older_apply_img:
			slidingManu.showleft();
			apply_no.setBackgroundResource(R.drawable.apply_check_no2);

			apply_yes.setBackgroundResource(R.drawable.apply_check_yes2);
			apply_write.setBackgroundResource(R.drawable.apply_fillin2);
			apply_askfor.setBackgroundResource(R.drawable.apply_for1);
			apply_history.setBackgroundResource(R.drawable.apply_history2);

			break;
		case R.id.left_draft_img:
			slidingManu.showleft();
			apply_no.setBackgroundResource(R.drawable.apply_check_no2);

			apply_yes.setBackgroundResource(R.drawable.apply_check_yes2);
			apply_write.setBackgroundResource(R.drawable.apply_fillin1);
			apply_askfor.setBackgroundResource(R.drawable.apply_for2);
			apply_history.setBackgroundResource(R.drawable.apply_history2);

			break;
		case R.id.left_history_img:
			slidingManu.showleft();
			apply_no.setBackgroundResource(R.drawable.apply_check_no2);

			apply_yes.setBackgroundResource(R.drawable.apply_check_yes2);
			apply_write.setBackgroundResource(R.drawable.apply_fillin2);
			apply_askfor.setBackgroundResource(R.drawable.apply_for2);
			apply_history.setBackgroundResource(R.drawable.apply_history1);

			break;
		// The last two menu entries leave this screen instead of switching panels, each starting
		// an activity by explicit class.
		case R.id.left_ivent_img:// 邀请好友
		{
			Intent invent = new Intent();
			invent.setClass(this, InviteFriendActivity.class);
			startActivity(invent);
		}
		break;

		case R.id.back_to_home:// 设置
		{
			Intent setting = new Intent();
			setting.setClass(this, SettingActivity.class);
			startActivity(setting);
		}
		break;

		}
	}

	/**
	 * Builds only dialog 1, a date picker; any other id returns null, so no dialog appears.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		case 1:
			dialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
				@Override
				public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
					startYear = year;
					startMonth = monthOfYear;
					startDay = dayOfMonth;
					UpdateDateUtils.updateDate(et_startdate, year, monthOfYear, dayOfMonth);
				}
			}, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
					calendar.get(Calendar.DAY_OF_MONTH));
			break;
		}
		return dialog;
	}

}
