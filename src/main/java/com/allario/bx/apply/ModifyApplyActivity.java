/*
 * Lets the user edit an existing expense application. On start it fetches the record by id on a
 * worker thread and fills the form and attachment list from the JSON reply. On submit it validates
 * the fields and posts them on another worker thread, as a multipart upload when new files are
 * attached. Both threads report to the single handler with msg.obj holding the raw response
 * string, and the handler closes the progress dialog and then either fills the form or shows the
 * save outcome. tv_type and clickEntertain are shared by the type buttons, setTypeValues,
 * validation and the save threads, while parentId, set only from the loaded detail, picks the save
 * endpoint.
 */
package com.allario.bx.apply;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.allario.bx.R;
import com.allario.bx.common.BaseActivity;
import com.allario.bx.config.ActionUrl;
import com.allario.bx.http.HttpRequest;
import com.allario.bx.model.ApplyItem;
import com.allario.bx.model.Attachment;
import com.allario.bx.model.RecentUserInfo;
import com.allario.bx.model.UserInfo;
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
import com.google.gson.Gson;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

public class ModifyApplyActivity extends BaseActivity implements View.OnClickListener {
	private Button btn_photo;
	private Button btn_affix;
	private Button other, traffic, entertain, stay, offic, message, subsidy;
	/**
	 * True only for types 01, 02 and 03. While true, the client row ly_depat is visible and
	 * checkSaveData requires a client.
	 */
	private boolean clickEntertain = false;
	private EditText et_sum, et_startdate, et_address, et_remark, et_client;
	private LinearLayout ly_affixs;
	private String selectId;
	private LinearLayout ly_depat;
	/**
	 * tv_type holds the two-digit type code sent to the server. It starts as "", which
	 * checkSaveData rejects until a button or the loaded detail sets a code. tv_leave_type is only
	 * ever set to "".
	 */
	private String tv_type, tv_leave_type;
	/**
	 * Rebuilt from scratch by whichever save thread runs, so nothing carries over between submits.
	 */
	private Map<String, String> params;
	/**
	 * Taken from the "data" ApplyItem extra when one is passed, otherwise from the "appl_id"
	 * string extra. It is sent as the record id by the detail request and by both save requests.
	 */
	private String appl_id;
	Calendar calendar;
	/**
	 * Updated by mStartDateSetListener on each pick. The date picker itself opens from calendar,
	 * not from these fields.
	 */
	private int startYear, startMonth, startDay;
	/**
	 * A static int with no initializer, so it holds 0. onActivityResult treats a result with that
	 * request code as a chosen local file.
	 */
	private static int SELECT_PICTURE;
	/**
	 * Maps the name a file is uploaded under to its File. Chosen files are keyed by bare file name
	 * and photos by their generated name; a non-empty map switches saving to a multipart upload.
	 */
	HashMap<String, File> files;
	private Intent intent;
	private LinearLayout attach_layout;
	private List<String> attachNames;
	/**
	 * Full paths of every file accepted from the chooser. It is used only to refuse picking the
	 * same path twice.
	 */
	private HashSet<String> uploadFilePath;
	private AttachmentUtils attachUtils;
	private String fileName;
	private RecentUserInfo recentUserInfo;
	private AutoCompleteTextView et_approver;
	/**
	 * Request code for the camera intent, matched again in onActivityResult.
	 */
	private int TAKE_PHOTO_ID = 4;
	/**
	 * Set each time the camera is launched and read back when the result arrives, so only the most
	 * recent capture is known.
	 */
	private String tempImageName;
	private String tempImageFilePath;
	private File tempImageFile;
	private ApplyItem item;
	/**
	 * Stays null until the detail loads. Null or "0" routes a save to SAVE_APPLY; any other value
	 * routes it to SAVE_APPLY_BACK.
	 */
	private String parentId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.addapply);
		intent = this.getIntent();
		// init must run first, because the detail thread reads appl_id and the handler writes into
		// the views init looks up.
		init();
		// Without a network the detail is never requested, so the form stays empty and parentId
		// stays null.
		if (CheckNetUtil.isNetworkAvailable(this)) {
			newTask();
		} else {
			ToastUtils.showNetUnavailingToast(this);
		}
	}

	@Override
	public void init() {
		// When the ApplyItem extra is present its id wins over any "appl_id" string extra.
		item = (ApplyItem) intent.getSerializableExtra("data");
		if (item != null) {
			appl_id = item.getId();
			Log.i("coder", "item" + item);
		} else {
			appl_id = intent.getStringExtra("appl_id");
		}
		// Captured once. The date dialog opens at this day however often it is shown.
		calendar = Calendar.getInstance();
		startYear = calendar.get(Calendar.YEAR);
		startMonth = calendar.get(Calendar.MONTH);
		startDay = calendar.get(Calendar.DAY_OF_MONTH);
		// The empty codes mean "no type chosen" until setTypeValues or a type button sets one.
		tv_type = "";
		tv_leave_type = "";
		et_sum = (EditText) findViewById(R.id.et_sum);
		et_startdate = (EditText) findViewById(R.id.et_startdate);
		et_address = (EditText) findViewById(R.id.et_addres);
		et_remark = (EditText) findViewById(R.id.et_remark);
		et_client = (EditText) findViewById(R.id.et_client);
		ly_affixs = (LinearLayout) findViewById(R.id.ly_affixs);
		Button btn_back = (Button) findViewById(R.id.btn_back);
		Button btn_submit = (Button) findViewById(R.id.apply_btn_submit);
		btn_submit.setOnClickListener(this);
		ly_depat = (LinearLayout) findViewById(R.id.ly_depat);
		btn_affix = (Button) findViewById(R.id.btn_affix);
		btn_photo = (Button) findViewById(R.id.btn_photo);
		other = (Button) findViewById(R.id.appr_btn_otherone);
		traffic = (Button) findViewById(R.id.appr_btn_traffic);
		entertain = (Button) findViewById(R.id.appr_btn_entertain);
		stay = (Button) findViewById(R.id.appr_btn_stay);
		offic = (Button) findViewById(R.id.appr_btn_office);
		message = (Button) findViewById(R.id.appr_btn_message);
		subsidy = (Button) findViewById(R.id.appr_btn_subsidy);

		traffic.setOnClickListener(this);
		entertain.setOnClickListener(this);
		stay.setOnClickListener(this);
		offic.setOnClickListener(this);
		message.setOnClickListener(this);
		subsidy.setOnClickListener(this);
		other.setOnClickListener(this);
		btn_back.setOnClickListener(this);
		btn_affix.setOnClickListener(this);
		btn_photo.setOnClickListener(this);
		et_sum.setOnClickListener(this);
		et_startdate.setOnClickListener(this);
		et_address.setOnClickListener(this);
		et_remark.setOnClickListener(this);
		et_client.setOnClickListener(this);
		files = new HashMap<String, File>();
		attach_layout = (LinearLayout) findViewById(R.id.attach_layout);
		attachNames = new ArrayList<String>();
		uploadFilePath = new HashSet<String>();
		// The helper gets the same handler the worker threads post to. It also keeps the set of
		// names the user removed, which the save threads subtract from files.
		attachUtils = new AttachmentUtils(this, handler);
		super.init();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			this.finish();
			break;
		case R.id.apply_btn_submit:
			// Validation runs before the progress dialog opens. On failure only a toast appears
			// and nothing is sent.
			if (checkSaveData()) {
				ProgressDialogUtil.openProgressDialog(this,
						getString(R.string.system_tip),
						getString(R.string.loading_save));
				// If the detail load failed or has not returned yet, parentId is still null, so
				// such a save goes to the plain save endpoint.
				if (parentId == null || parentId.equals("0")) { // 原申请单，可以修改保存
					new AddCommApplyThread().start();
			}else { // 发出的回执申请
				new AddCommApplyThread_back().start();
				
			}
		}
		break;
	// Each type button shows its own "2" drawable, resets the other six to their "1" drawable and
	// records its code, matching what setTypeValues does for a loaded record.
	case R.id.appr_btn_traffic:
		clickEntertain = true;
		// Types 01 to 03 show the client row and make the client field mandatory.
		this.ly_depat.setVisibility(View.VISIBLE);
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
		this.ly_depat.setVisibility(View.VISIBLE);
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
		clickEntertain = true;
		this.ly_depat.setVisibility(View.VISIBLE);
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
		// Types 04 to 07 hide the client row and drop the client requirement.
		clickEntertain = false;
		this.ly_depat.setVisibility(View.GONE);
		tv_type = "04";
		traffic.setBackgroundResource(R.drawable.apply_traffic1);
		entertain.setBackgroundResource(R.drawable.apply_entertain1);
		stay.setBackgroundResource(R.drawable.apply_stay1);
		offic.setBackgroundResource(R.drawable.apply_office2);
		message.setBackgroundResource(R.drawable.apply_message1);
		subsidy.setBackgroundResource(R.drawable.apply_subsidy1);
		other.setBackgroundResource(R.drawable.apply_otherone1);
		// Clearing the client here keeps a client typed under an earlier 01 to 03 choice from
		// being sent with this type.
		et_client.setText("");
		break;
	case R.id.appr_btn_message:
		clickEntertain = false;
		this.ly_depat.setVisibility(View.GONE);
		tv_type = "05";
		traffic.setBackgroundResource(R.drawable.apply_traffic1);
		entertain.setBackgroundResource(R.drawable.apply_entertain1);
		stay.setBackgroundResource(R.drawable.apply_stay1);
		offic.setBackgroundResource(R.drawable.apply_office1);
		message.setBackgroundResource(R.drawable.apply_message2);
		subsidy.setBackgroundResource(R.drawable.apply_subsidy1);
		other.setBackgroundResource(R.drawable.apply_otherone1);
		et_client.setText("");
		break;
	case R.id.appr_btn_subsidy:
		clickEntertain = false;
		this.ly_depat.setVisibility(View.GONE);
		tv_type = "06";
		traffic.setBackgroundResource(R.drawable.apply_traffic1);
		entertain.setBackgroundResource(R.drawable.apply_entertain1);
		stay.setBackgroundResource(R.drawable.apply_stay1);
		offic.setBackgroundResource(R.drawable.apply_office1);
		message.setBackgroundResource(R.drawable.apply_message1);
		subsidy.setBackgroundResource(R.drawable.apply_subsidy2);
		other.setBackgroundResource(R.drawable.apply_otherone1);
		et_client.setText("");
		break;
	case R.id.appr_btn_otherone:
		clickEntertain = false;
		this.ly_depat.setVisibility(View.GONE);
		tv_type = "07";
		traffic.setBackgroundResource(R.drawable.apply_traffic1);
		entertain.setBackgroundResource(R.drawable.apply_entertain1);
		stay.setBackgroundResource(R.drawable.apply_stay1);
		offic.setBackgroundResource(R.drawable.apply_office1);
		message.setBackgroundResource(R.drawable.apply_message1);
		subsidy.setBackgroundResource(R.drawable.apply_subsidy1);
		other.setBackgroundResource(R.drawable.apply_otherone2);
		et_client.setText("");
		break;
	// Id 1 is the only id onCreateDialog builds, the start date picker.
	case R.id.et_startdate:
		showDialog(1);
		break;
	case R.id.btn_photo:
		// The name is the current time in milliseconds plus ".jpg", so each capture gets a fresh
		// file in the root of external storage.
		tempImageName = System.currentTimeMillis() + ".jpg";
		tempImageFilePath = Environment.getExternalStorageDirectory()
				.getAbsolutePath() + "/" + tempImageName;
		tempImageFile = new File(tempImageFilePath);
		Uri imageFileUri = Uri.fromFile(tempImageFile);
		Intent i = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// EXTRA_OUTPUT makes the camera write the full image to tempImageFile. The result branch
		// therefore uses that file and never reads the returned intent.
		i.putExtra(MediaStore.EXTRA_OUTPUT, imageFileUri);
		startActivityForResult(i, TAKE_PHOTO_ID);
		break;
	case R.id.btn_affix:
		// The chosen file comes back through onActivityResult under the chooser's request code.
		ChooseLocalFileDialog.showChooseDialog(this, "text/plain", "请选择附件");
		break;
	default:
		break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Every branch needs RESULT_OK, so a cancelled pick or photo leaves files and the
		// attachment list unchanged.
		if (resultCode == RESULT_OK) {
			if (requestCode == SELECT_PICTURE) {
				String filePath = ChooseLocalFileDialog.getFilePath(this, requestCode, data);
				if (filePath != null) {
					// uploadFilePath holds full paths, so choosing the same file twice is refused.
					// files is keyed by bare file name, the name it is uploaded under, so a file
					// named like one still attached is refused as well.
					fileName = StringUtils.getFileNameByFilePath(filePath);
					// Because of short-circuiting, a path is recorded only once the name test
					// passes. Picking /a/x.txt adds x.txt; picking /a/x.txt again fails the path
					// add and shows the toast. After removing x.txt, picking /b/x.txt passes both
					// tests and replaces the x.txt entry in files.
					if ((!files.containsKey(fileName) || attachUtils.getDelAttachmentNames().contains(fileName))
							&& uploadFilePath.add(filePath)) {
						File uploadFile = new File(filePath);
						files.put(fileName, uploadFile);
						attachUtils.addAttachmentItem(fileName, attach_layout);
					} else {
						ToastUtils.showToast(this, "文件已选择");
					}

				}
			}else if(requestCode == 2){
				UserInfo result = (UserInfo)data.getSerializableExtra("result");
				Log.i("coder", "userfullName:"+result.getUserFullName());
				Log.i("coder", "id:"+result.getUserId());
				selectId = result.getUserId();
				et_approver.setText(result.getUserFullName());
				recentUserInfo = new RecentUserInfo();
				recentUserInfo.setUserId(result.getUserId());
				recentUserInfo.setUserName(result.getUserFullName());
				recentUserInfo.setUserEmail(result.getUserEmail());
				PreferencesUtils.saveLastPeople(this, "recent_appr", recentUserInfo);
			}else if (requestCode == TAKE_PHOTO_ID
					&& resultCode == RESULT_OK) {
				// Photos skip the duplicate checks, since each capture has its own timestamp name.
				files.put(tempImageName, tempImageFile);
				attachUtils.addAttachmentItem(tempImageName, attach_layout);
			}
		}
	}

	/**
	 * 检查保存的数据
	 * 
	 * @return boolean
	 */
	public boolean checkSaveData() {
		// Fields are checked in a fixed order and only the first missing one is reported. The
		// amount is only tested for being non-blank, the remark is optional, and the client is
		// required only while clickEntertain is true.
		boolean check = false;
		if (tv_type.equals("")) {
			ToastUtils.showToast(this, "请选择申请类型!");
		} else if (et_sum.getText().toString().trim().equals("")) {
			ToastUtils.showToast(this, "请输入金额!");
		} else if (et_startdate.getText().toString().trim().equals("")) {
			ToastUtils.showToast(this, "请选择日期!");
		} else if (et_address.getText().toString().trim().equals("")) {
			ToastUtils.showToast(this, "请填写地点!");
		} else if (clickEntertain
				&& et_client.getText().toString().trim().equals("")) {
				ToastUtils.showToast(this, "请填写客户!");
		}else{
			check = true;
		}
		return check;
	}

	/**
	 * 进入页面刷新数据
	 */
	private void newTask() {
		// The handler closes this dialog when the detail thread posts its result.
		ProgressDialogUtil.openProgressDialog(this,
				getString(R.string.system_tip), "正在加载详情...");
		new GetDetailById().start();
	}

	/**
	 * 保存修改后的申请
	 */
	class AddCommApplyThread extends Thread {
		/**
		 * Builds the form from the current field values and posts it to SAVE_APPLY. The outcome
		 * goes to the handler as what 5.
		 */
		public void run() {
			Message msg = handler.obtainMessage();
			// Keys here carry the "wipeout." prefix, unlike the keys in AddCommApplyThread_back.
			params = new HashMap<String, String>();
			params.put("wipeout.id", appl_id);
			params.put("wipeout.type", tv_type);
			params.put("wipeout.money", et_sum.getText().toString());
			params.put("wipeout.place", et_address.getText().toString());
			params.put("wipeout.customer", et_client.getText().toString());
			params.put("wipeout.remark", et_remark.getText().toString());
			// A blank date is sent as "", though checkSaveData has already refused a blank date.
			String startDateStr = "";
			if (et_startdate.getText().toString().length() != 0) {
				startDateStr = et_startdate.getText().toString();
			}
			params.put("wipeout.beginDate", startDateStr);
			String response = null;
			try {
				// With at least one picked or photographed file the request is sent as a multipart
				// upload; otherwise only the plain form parameters are posted.
				// 去掉已删除的新附件
				files.keySet().removeAll(attachUtils.getDelAttachmentNames());
				if (files.size() > 0) {
					response = HttpRequest.uploadFile(ActionUrl.SAVE_APPLY,
							params, files);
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
			// The message is posted on every path, so the progress dialog always closes.
			msg.obj = response;
			msg.what = 5;
			handler.sendMessage(msg);
		}
	}
	class AddCommApplyThread_back extends Thread {
		/**
		 * Same flow as AddCommApplyThread, but for records whose parentId is set. It posts to
		 * SAVE_APPLY_BACK with unprefixed keys and sends the date under "date".
		 */
		public void run() {
			Message msg = handler.obtainMessage();
			// Uses the same wipeoutId key as the detail request rather than the "wipeout." form
			// keys.
			params = new HashMap<String, String>();
			msg.what = 106;
			params.put("wipeoutId", appl_id);
			params.put("type", tv_type);
			params.put("money", et_sum.getText().toString());
			params.put("place", et_address.getText().toString());
			params.put("customer", et_client.getText().toString());
			params.put("remark", et_remark.getText().toString());
			String startDateStr = "";
			if (et_startdate.getText().toString().length() != 0) {
				startDateStr = et_startdate.getText().toString();
			}
			params.put("date", startDateStr);
			String response =null;
			try {
				// 去掉已删除的新附件
				files.keySet().removeAll(attachUtils.getDelAttachmentNames());
				if (files.size() > 0) {
					response = HttpRequest.uploadFile(ActionUrl.SAVE_APPLY_BACK,
							params, files);
				} else {
					Log.i("coder", "没有上传附件");
					response = HttpRequest.request(
							ActionUrl.SAVE_APPLY_BACK, params);
				}
				Log.i("coder", "response:" + response);
			} catch (Exception e) {
				Log.i("coder", "e:" + e.toString());
				LogHelper.logToFile(LogHelper.getStackMsg(e));
				LogHelper.upLoadErrorLog();
			}
			msg.obj = response;
			msg.what = 5;
			handler.sendMessage(msg);
		}
	}

	/**
	 * 请求详情Task
	 * 
	 */
	class GetDetailById extends Thread {

		@Override
		public void run() {
			Message msg = handler.obtainMessage();
			msg.what = 105;
			// A local map that shadows the params field, so loading never disturbs a save in
			// progress.
			Map<String, String> params = new HashMap<String, String>();
			params.put("wipeoutId", appl_id);
			String response = null;
			try {
				response = HttpRequest.request(ActionUrl.GET_APPLYDETAIL_INFO,
						params);
				Log.i("coder", "response:" + response);
			} catch (Exception e) {
				Log.i("coder", "e:" + e.toString());
				LogHelper.logToFile(LogHelper.getStackMsg(e));
				LogHelper.upLoadErrorLog();
			}
			// The handler fills the form under what 1; a null response ends in the request error
			// toast.
			msg.obj = response;
			msg.what = 1;
			handler.sendMessage(msg);
		}
	}

	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Closed first for every message, whether it comes from a load or a save.
			ProgressDialogUtil.closeProgressDialog();
			// A null obj means the request threw, for loads and saves alike.
			if (null != msg.obj) {
				switch (msg.what) {
				case 5:
					try {
						// Only a reply JsonUtils reports as successful closes the screen. Any
						// other reply, or unparsable JSON, keeps the edits on screen with a
						// failure toast.
						if (JsonUtils.getSuccessResult(msg.obj.toString())) {
							ToastUtils.showToast(ModifyApplyActivity.this, "修改成功！");
							finish();
						} else {
							ToastUtils.showToast(ModifyApplyActivity.this, "修改失败！");
						}
					} catch (JSONException e) {
						Log.e("coder", "e:" + e.toString());
						LogHelper.logToFile(LogHelper.getStackMsg(e));
						LogHelper.upLoadErrorLog();
						ToastUtils.showToast(ModifyApplyActivity.this, "修改失败！");
					}
					break;
				// When the reply is not a success no toast appears and the form stays as it was.
				case 1:
					try {
						if (JsonUtils.getSuccessResult(msg.obj.toString())) {
							Log.i("coder", "结果:"
									+ JsonUtils.getSuccessResult(msg.obj
											.toString()));
							// Gson maps the "wipeout" object of the reply onto ApplyItem.
							Gson gson = new Gson();
							ApplyItem applyItem = gson
									.fromJson(
											JsonUtils.getRetrurnInfoStrObject(
													msg.obj.toString(),
													"wipeout"), ApplyItem.class);
							et_sum.setText(applyItem.getMoney());
							et_startdate.setText(applyItem.getBeginDateStr());
							et_address.setText(applyItem.getPlace());
							et_remark.setText(applyItem.getRemark());
							et_client.setText(applyItem.getCustomer());
							// The only place parentId is set, which decides the save endpoint used
							// later.
							parentId = applyItem.getParentId();
							String type = applyItem.getType();
                            // Restores the type code, the highlighted button and the client
                            // requirement. Unlike the buttons, it leaves the loaded customer in
                            // place.
                            setTypeValues(type);
							String attachmentsStr = applyItem
									.getAttachmentsUrlFileNameSize();
							// Entries are separated by "⊙_⊙" and their fields by "⊕_⊕". For
							// example "u1⊕_⊕a.pdf⊕_⊕12⊙_⊙u2⊕_⊕b.jpg⊕_⊕34" gives two attachments:
							// a.pdf of size 12 at u1 and b.jpg of size 34 at u2.
							if (attachmentsStr != null && !attachmentsStr.equals("")) {
								String[] attachmentEntries = attachmentsStr.split("⊙_⊙");
								for (int j = 0; j < attachmentEntries.length; j++) {
									new TextView(ModifyApplyActivity.this);
									Attachment attachment = new Attachment();
									String[] urls = attachmentEntries[j].split("⊕_⊕");
									// Index 2 is read without a length check, so each entry must
									// carry url, original name and size in that order.
									attachment.setUrl(urls[0]);
									attachment.setOrgFileName(urls[1]);
									attachment.setSize(urls[2]);
									// Existing attachments go to editAttachmentItem, not into
									// files, so they are shown but never uploaded again.
									attachUtils.editAttachmentItem(attachment,
											attach_layout);
								}
							}
						}
					} catch (JSONException e) {
						Log.e("coder", "e:" + e.toString());
						LogHelper.logToFile(LogHelper.getStackMsg(e));
						LogHelper.upLoadErrorLog();
						ToastUtils.showRequestErrorToast(ModifyApplyActivity.this);
					}
					break;
				default:
					break;
				}
			} else {
				ToastUtils.showRequestErrorToast(ModifyApplyActivity.this);
			}
		}
	};

	protected DatePickerDialog.OnDateSetListener mStartDateSetListener = new DatePickerDialog.OnDateSetListener() {
		public void onDateSet(DatePicker view, int year, int monthOfYear,
				int dayOfMonth) {
			// DatePicker months count from 0, so choosing March gives monthOfYear 2. The values
			// are passed on unchanged to UpdateDateUtils, which writes the text into et_startdate.
			startYear = year;
			startMonth = monthOfYear;
			startDay = dayOfMonth;
			UpdateDateUtils.updateDate(et_startdate, year, monthOfYear,
					dayOfMonth);
		}
	};

	@Override
	protected Dialog onCreateDialog(int id) {
		// Any id other than 1 returns null.
		Dialog dialog = null;
		switch (id) {
		case 1:
			dialog = new DatePickerDialog(ModifyApplyActivity.this,
					mStartDateSetListener, calendar.get(Calendar.YEAR),
					calendar.get(Calendar.MONTH),
					calendar.get(Calendar.DAY_OF_MONTH));
			break;
		default:
			break;
		}
		return dialog;
	}

	/**
	 * Applies a stored type code to the screen. An unknown code changes nothing, so a fresh screen
	 * keeps tv_type "" and validation then asks for a type.
	 */
	public void setTypeValues(String type){
		if (type.equals("01")) {
			// 交通费申请
            clickEntertain = true;
			this.ly_depat.setVisibility(View.VISIBLE);
			traffic.setBackgroundResource(R.drawable.apply_traffic2);
			entertain.setBackgroundResource(R.drawable.apply_entertain1);
			stay.setBackgroundResource(R.drawable.apply_stay1);
			offic.setBackgroundResource(R.drawable.apply_office1);
			message.setBackgroundResource(R.drawable.apply_message1);
			subsidy.setBackgroundResource(R.drawable.apply_subsidy1);
			other.setBackgroundResource(R.drawable.apply_otherone1);
			tv_type = "01";
		} else if (type.equals("02")) {
			// 住宿费申请
            clickEntertain = true;
			this.ly_depat.setVisibility(View.VISIBLE);
			tv_type = "02";
			traffic.setBackgroundResource(R.drawable.apply_traffic1);
			entertain.setBackgroundResource(R.drawable.apply_entertain1);
			stay.setBackgroundResource(R.drawable.apply_stay2);
			offic.setBackgroundResource(R.drawable.apply_office1);
			message.setBackgroundResource(R.drawable.apply_message1);
			subsidy.setBackgroundResource(R.drawable.apply_subsidy1);
			other.setBackgroundResource(R.drawable.apply_otherone1);
		} else if (type.equals("03")) {
			// 招待费申请
            clickEntertain = true;
			this.ly_depat.setVisibility(View.VISIBLE);
			tv_type = "03";
			traffic.setBackgroundResource(R.drawable.apply_traffic1);
			entertain.setBackgroundResource(R.drawable.apply_entertain2);
			stay.setBackgroundResource(R.drawable.apply_stay1);
			offic.setBackgroundResource(R.drawable.apply_office1);
			message.setBackgroundResource(R.drawable.apply_message1);
			subsidy.setBackgroundResource(R.drawable.apply_subsidy1);
			other.setBackgroundResource(R.drawable.apply_otherone1);
		} else if (type.equals("04")) {
			// 办公费申请
            clickEntertain = false;
			this.ly_depat.setVisibility(View.GONE);
			tv_type = "04";
			traffic.setBackgroundResource(R.drawable.apply_traffic1);
			entertain.setBackgroundResource(R.drawable.apply_entertain1);
			stay.setBackgroundResource(R.drawable.apply_stay1);
			offic.setBackgroundResource(R.drawable.apply_office2);
			message.setBackgroundResource(R.drawable.apply_message1);
			subsidy.setBackgroundResource(R.drawable.apply_subsidy1);
			other.setBackgroundResource(R.drawable.apply_otherone1);
		} else if (type.equals("05")) {
			// 通讯费申请
            clickEntertain = false;
			this.ly_depat.setVisibility(View.GONE);
			tv_type = "05";
			traffic.setBackgroundResource(R.drawable.apply_traffic1);
			entertain.setBackgroundResource(R.drawable.apply_entertain1);
			stay.setBackgroundResource(R.drawable.apply_stay1);
			offic.setBackgroundResource(R.drawable.apply_office1);
			message.setBackgroundResource(R.drawable.apply_message2);
			subsidy.setBackgroundResource(R.drawable.apply_subsidy1);
			other.setBackgroundResource(R.drawable.apply_otherone1);
		} else if (type.equals("06")) {
			// 补贴申请
            clickEntertain = false;
			this.ly_depat.setVisibility(View.GONE);
			tv_type = "06";
			traffic.setBackgroundResource(R.drawable.apply_traffic1);
			entertain.setBackgroundResource(R.drawable.apply_entertain1);
			stay.setBackgroundResource(R.drawable.apply_stay1);
			offic.setBackgroundResource(R.drawable.apply_office1);
			message.setBackgroundResource(R.drawable.apply_message1);
			subsidy.setBackgroundResource(R.drawable.apply_subsidy2);
			other.setBackgroundResource(R.drawable.apply_otherone1);
		} else if (type.equals("07")) {
			// 其他申请
            clickEntertain = false;
			this.ly_depat.setVisibility(View.GONE);
			tv_type = "07";
			traffic.setBackgroundResource(R.drawable.apply_traffic1);
			entertain.setBackgroundResource(R.drawable.apply_entertain1);
			stay.setBackgroundResource(R.drawable.apply_stay1);
			offic.setBackgroundResource(R.drawable.apply_office1);
			message.setBackgroundResource(R.drawable.apply_message1);
			subsidy.setBackgroundResource(R.drawable.apply_subsidy1);
			other.setBackgroundResource(R.drawable.apply_otherone2);
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back key presses end the screen at once, like btn_back, and the event is consumed.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
