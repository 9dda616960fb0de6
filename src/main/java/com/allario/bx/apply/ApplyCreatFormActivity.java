/*
 * Builds a submission screen from a list of items, each shown as a row with type, amount, remark,
 * customer, date and attachment links, plus a running total. It then posts the remaining item ids,
 * a remark and an approver id to the audit endpoint. Items come from the intent extra
 * "creatformdatas" or, if that is missing or empty, from a worker thread that fetches them by
 * form_id. Every worker thread reports back to the main-thread handler: what 1 is a submit result,
 * 2 is the full item list and 3 is one re-fetched item. tempList, viewlist and each cancel
 * button's tag share one index per item, and sum and appl_id must track the rows the user cancels
 * or edits.
 */
package com.allario.bx.apply;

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
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 创建通用申请单表单
 */
public class ApplyCreatFormActivity extends BaseActivity implements View.OnClickListener {

    private Button apply_btn_submit;// 提交
    private Button btn_back;// 返回按键

    private Button btn_selpeople;

    private LinearLayout apply_listview;

    private AutoCompleteTextView et_approver;// 下一步审核人
    private EditText et_remark;// 审批意见
    /**
     * Names of recent approvers, in the same order as recentUserInfos; used as the auto-complete
     * source and to decide whether focusing shows the dropdown.
     */
    private String[] recentNames;
    private List<RecentUserInfo> recentUserInfos;
    /**
     * Maps a recent approver's name to their id so typed text can be turned into an id at submit;
     * with duplicate names the later put wins.
     */
    private Map<String, String> recentMaps;

    /**
     * Maps every contact's full name to their id, filled in init() from the local UserInfoService
     * store.
     */
    private Map<String, String> allUserMaps;

    private UserInfoService userInfoService;// 通讯录表相关操作（查询）

    /**
     * Approver id, set by the picker result (request 2) or looked up from recentMaps at submit;
     * null means no approver is known yet.
     */
    private String selectId;
    private RecentUserInfo recentUserInfo;

    /**
     * Child position in apply_listview of the row being replaced, captured before removal so the
     * reloaded row goes back to the same place.
     */
    public int itemViewIndex = 0;

    /**
     * Items currently shown; index i here matches viewlist index i and the tag on row i's cancel
     * button.
     */
    private List<ApplyItem> tempList;
    private RecentUserAdapter recentUserAdapter;

    private TextView tv_allsum;

    private List<TextView> tvList;
    /**
     * Comma-joined item ids, each followed by a comma, e.g. "12,2,"; sent as wipeoutIds on submit.
     */
    private String appl_id;

    /**
     * Index in tempList and viewlist of the row last opened for editing, set by that row's modify
     * click.
     */
    private int itemIndex = 0;
    private String form_id;
    /**
     * Running total of shown amounts; as a Double it is displayed with Double's own text form,
     * e.g. 350.0.
     */
    private Double sum = 0.00;
    // listview条保存起来
    private List<View> viewlist = new ArrayList<View>();

    /**
     * Attachment container of the row built last; reassigned for every row.
     */
    private LinearLayout ly_affixs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.apply_creatform);
        OAApplication.getInstance().addActivity(this);
        // init() must run first, because it binds et_approver, which the code below configures.
        init();

        recentMaps = new HashMap<String, String>();
        // Reads the list stored under "recent_appr", the same key onActivityResult saves a picked
        // approver to.
        recentUserInfos = PreferencesUtils.readRecentUserInfo(this, "recent_appr");
        recentUserAdapter = new RecentUserAdapter(this, recentUserInfos, false);
        recentNames = new String[recentUserInfos.size()];
        for (int i = 0; i < recentUserInfos.size(); i++) {
            recentNames[i] = recentUserInfos.get(i).getUserName();
            recentMaps.put(recentUserInfos.get(i).getUserName(), recentUserInfos.get(i).getUserId());
        }
        // 自动补全
        ArrayAdapter<String> recentNamesAdapter = new ArrayAdapter<String>(ApplyCreatFormActivity.this,
                android.R.layout.simple_dropdown_item_1line, recentNames);
        et_approver.setAdapter(recentNamesAdapter);
        // Dropdown height is in pixels; a threshold of 1 shows suggestions after one typed
        // character.
        et_approver.setDropDownHeight(350);
        et_approver.setThreshold(1);
        // Focusing the field shows every recent name without typing, but only when at least one
        // recent name exists.
        et_approver.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View v, boolean hasFocus) {
                AutoCompleteTextView view = (AutoCompleteTextView) v;
                if (hasFocus) {
                    if (recentNames.length > 0)
                        view.showDropDown();
                }
            }
        });

    }

    @Override
    public void init() {
        apply_listview = (LinearLayout) findViewById(R.id.apply_listview);
        btn_back = (Button) findViewById(R.id.btn_back);
        btn_back.setOnClickListener(this);

        btn_selpeople = (Button) findViewById(R.id.btn_selpeople);// 选择审批人
        btn_selpeople.setOnClickListener(this);

        et_approver = (AutoCompleteTextView) findViewById(R.id.et_approver);// 审批人
        et_approver.setOnClickListener(this);
        et_remark = (EditText) findViewById(R.id.et_remark);// 审核意见

        apply_btn_submit = (Button) findViewById(R.id.apply_btn_submit);// 提交申请
        apply_btn_submit.setOnClickListener(this);

        // An absent or empty list sends control to the network path, which builds the rows later
        // through the handler (what 2).
        tempList = (List<ApplyItem>) getIntent().getSerializableExtra("creatformdatas");

        if (null != tempList && tempList.size() > 0) {
            // Rows are built at once from the intent data, so no progress dialog is needed on this
            // path.
            creatform();
        } else {
            form_id = getIntent().getStringExtra("form_id");
            // 网络加载表单数据
            ProgressDialogUtil.openProgressDialog(ApplyCreatFormActivity.this, "系统提示", "数据加载中...");
            // The dialog opened above is closed by the handler when this thread's message arrives.
            new GetDataById().start();
        }

        // The contact map is built on both paths, even while the fetch thread may still be
        // running.
        userInfoService = new UserInfoService(this);
        List<UserInfo> infos = userInfoService.getAll();
        allUserMaps = new HashMap<String, String>();
        if (null != infos && infos.size() > 0) {
            for (UserInfo userInfo : infos) {
                Log.i("coder", userInfo.getUserFullName() + "id:---" + userInfo.getUserId());
                allUserMaps.put(userInfo.getUserFullName(), userInfo.getUserId());
            }
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Two request codes come back here: 1010 from ModifyApplyActivity and 2 from the approver
        // picker started in onClick.
        if (resultCode == RESULT_OK) {

            if (requestCode == 1010) {
                UserInfo userInfo = (UserInfo) data.getSerializableExtra("result");
                String sel_id = userInfo.getUserId();
                if (StringUtils.isNotBlank(sel_id)) {
                    // Submits at once with the user returned by the edit screen; nextUserId takes
                    // priority over selectId in ExaThread.
                    ExaThread asyExa = new ExaThread();
                    asyExa.nextUserId = sel_id;
                    asyExa.start();
                } else {
                    ToastUtils.showToast(ApplyCreatFormActivity.this, "未选择审核人，请重新选择");
                }
            } else if (requestCode == 2) {
                if (null != data) {
                    UserInfo result = (UserInfo) data.getSerializableExtra("result");

                    Log.i("coder", "userfullName:" + result.getUserFullName());
                    Log.i("coder", "id:" + result.getUserId());

                    // Setting selectId makes the next submit skip the recentMaps lookup.
                    selectId = result.getUserId();
                    Log.i("coder", "选择回来的ID" + selectId);

                    et_approver.setText(result.getUserFullName());
                    recentUserInfo = new RecentUserInfo();
                    recentUserInfo.setUserId(result.getUserId());
                    recentUserInfo.setUserName(result.getUserFullName());
                    recentUserInfo.setUserEmail(result.getUserEmail());
                    // Saved under "recent_appr" so onCreate offers this name on the next launch.
                    PreferencesUtils.saveLastPeople(this, "recent_appr", recentUserInfo);
                }

            }
        }else{
            //重新填写资金申请单了
            if(requestCode == 1010){
                // A non-OK return from the edit screen means the item was rewritten. Its row is
                // dropped, and the item is fetched again by its id, then re-added at the row's
                // place (kept in itemViewIndex) in creatItemForm().
                itemViewIndex = apply_listview.indexOfChild(viewlist.get(itemIndex));
                // The row's position was read first, since indexOfChild no longer finds the view
                // after it is removed.
                apply_listview.removeView(viewlist.get(itemIndex));
                // form_id is reused to fetch just the edited item; GetDataById_back tags its reply
                // as what 3.
                form_id = tempList.get(itemIndex).getId();
                ProgressDialogUtil.openProgressDialog(ApplyCreatFormActivity.this, "系统提示", "数据加载中...");
                new GetDataById_back().start();
            }
        }

    }

    /**
     * 单击事件
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.btn_back:
            onBackPressed();
            break;
        case R.id.apply_btn_submit:
            //特殊处理，输入一个下一级人员即可完成提交
            if(selectId == null){
                // The lookup uses the trimmed text; a name not in the map yields null, so selectId
                // stays null and the submit below does not run.
                if(recentMaps.size() > 0){
                    selectId = recentMaps.get(et_approver.getText().toString().trim());
                    Log.i("coder", "recentMaps.get(et_approver.getText().toString()) "+recentMaps.get(et_approver.getText().toString()));
                }
            }
            
            if (selectId != null) {
                et_approver.getListSelection();
                    ProgressDialogUtil.openProgressDialog(ApplyCreatFormActivity.this, "系统提示", "正在提交通用申请单...");    
                        // Started without nextUserId, so ExaThread sends selectId as the auditor.
                        new ExaThread().start();
                    }
                break;
            case R.id.btn_selpeople:// 选择审批人
                ArrayList<String> ids = new ArrayList<String>();
                // The only id passed to the picker is "token_id" from preferences, or "" if it is
                // unset.
                ids.add(OAApplication.mprefs.getString("token_id", ""));
                // The 2 here is the request code that onActivityResult handles for a picked
                // approver.
                AlertDialogUtils.showDepTypeSig(ApplyCreatFormActivity.this, "选择审批人", ids, 2);
                break;
            default:
                break;
        }
    }

    /**
     * Posts the audit request off the main thread and hands the raw response to the handler as
     * what 1.
     */
    class ExaThread extends Thread {

        /**
         * Set before start() only by the 1010 path in onActivityResult; otherwise null.
         */
        public String nextUserId;

        @Override
        public void run() {
            Message msg = handler.obtainMessage();
            Map<String, String> params = new HashMap<String, String>();
            msg.what = 1;
            // The approver is the user chosen on the edit screen, else the id onClick found (picked
            // or recent name).
            params.put("auditor", nextUserId != null ? nextUserId : selectId);
            params.put("remark", et_remark.getText().toString());
            // appl_id is sent as it stands, trailing comma included.
            params.put("wipeoutIds", appl_id);
            String response = null;
            try {
                // On any exception response stays null, so the handler shows the generic
                // request-error toast.
                response = HttpRequest.request(ActionUrl.TOAUDITOR, params);
                Log.i("coder", "response:" + response);
            } catch (Exception e) {
                Log.i("coder", "e:" + e.toString());
                LogHelper.logToFile(LogHelper.getStackMsg(e));
                LogHelper.upLoadErrorLog();
            }
            msg.obj = response;
            // A message is sent on every path, so the progress dialog is always closed.
            handler.sendMessage(msg);

        }
    }

    /**
     * http连接处理数据
     */

    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // The dialog is closed first for every message code, whether or not the response
            // succeeded.
            ProgressDialogUtil.closeProgressDialog();
            // A null response means the request threw; that gives one error toast for all three
            // codes.
            if (msg.obj != null) {
                switch (msg.what) {

                case 1:
                    try {
                        if (JsonUtils.getSuccessResult(msg.obj.toString())) {
                            ToastUtils.showToast(ApplyCreatFormActivity.this, "提交成功！");
                            // The screen is finished before the list screen starts, so back from
                            // there does not return to this form.
                            finish();
                            
                            Intent intent = new Intent();
                            intent.setClass(ApplyCreatFormActivity.this, ApplyAskForActivity.class);
                            startActivity(intent);
                        } else {
                            ToastUtils.showToast(ApplyCreatFormActivity.this, "提交失败！");
                        }
                    } catch (JSONException e) {
                        Log.e("coder", "e:" + e.toString());
                        LogHelper.logToFile(LogHelper.getStackMsg(e));
                        LogHelper.upLoadErrorLog();
                    }
                    break;
                    //获取数据
                case 2:
                    try {
                        if (JsonUtils.getSuccessResult(msg.obj.toString())) {
                            Gson gson = new Gson();
                            Type type_item = new TypeToken<List<ApplyItem>>() {}.getType();
                            // The "wipeouts" array is parsed with Gson into a List<ApplyItem>,
                            // replacing tempList before rows are built; on a non-success reply
                            // nothing is shown.
                            tempList = gson.fromJson(JsonUtils.getRetrunInfoStrArray(msg.obj.toString(), "wipeouts"), type_item);
                            System.out.println("--tempList.size---"+tempList.size());
                            System.out.println("--tempList-"+String.valueOf(tempList)+"--"+tempList.size());
                            creatform();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                    //修改后重新取回的单条数据
                case 3:
                    try {
                        if (JsonUtils.getSuccessResult(msg.obj.toString())) {
                            Gson gson = new Gson();
                            JSONObject json = new JSONObject(msg.obj.toString());
                            // A single item sits at return_info.wipeout; a missing key throws
                            // JSONException, which is only printed.
                            String wipeoutJson = json.getJSONObject("return_info").getJSONObject("wipeout").toString();
                            ApplyItem applyItem = gson.fromJson(wipeoutJson, ApplyItem.class);
                            creatItemForm(applyItem);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                }
            } else {
                ToastUtils.showRequestErrorToast(ApplyCreatFormActivity.this);
            }
        }
    };
    
/**
 * Fetches the items for form_id and tags the reply as what 2, which rebuilds every row.
 */
class GetDataById extends Thread{

    @Override
    public void run() {
        Message msg = handler.obtainMessage();
        Map<String,String> params=new HashMap<String, String>();
        params.put("wipeoutId",form_id);
        String response=null;
        try {
            response=HttpRequest.request(ActionUrl.CREATFORM,params);
            Log.i("coder", "response:"+response);
        } catch (Exception e) {
            Log.i("coder", "e:"+e.toString());
                LogHelper.logToFile(LogHelper.getStackMsg(e));
                LogHelper.upLoadErrorLog();
        }
        msg.obj=response;
        msg.what=2;
        handler.sendMessage(msg);
    }
    
}
/**
 * Sends the same request as GetDataById; only the code what 3 differs, so the handler rebuilds one
 * row instead of the whole list.
 */
class GetDataById_back extends Thread{

    @Override
    public void run() {
        Message msg = handler.obtainMessage();
        Map<String,String> params=new HashMap<String, String>();
        params.put("wipeoutId",form_id);
        String response=null;
        try {
            response=HttpRequest.request(ActionUrl.CREATFORM,params);
            Log.i("coder", "response:"+response);
        } catch (Exception e) {
            Log.i("coder", "e:"+e.toString());
                LogHelper.logToFile(LogHelper.getStackMsg(e));
                LogHelper.upLoadErrorLog();
        }
        msg.obj=response;
        msg.what=3;
        handler.sendMessage(msg);
    }
    
}
    //显示内容
    public void creatform() {
        TextView tv_depat_name = (TextView) findViewById(R.id.tv_depat_name);
        TextView tv_applyer_name = (TextView) findViewById(R.id.tv_applyer_name);
        // Kept as a field because cancel and reload handlers update the total later.
        tv_allsum = (TextView) findViewById(R.id.tv_sum);
        // The header's applicant and department names come from preferences, "" if unset.
        String userName = OAApplication.mprefs.getString("userName", "");
        String deptNmae = OAApplication.mprefs.getString("myDeptName","");
        tv_depat_name.setText(deptNmae);
        tv_applyer_name.setText(userName);
        StringBuffer buf = new StringBuffer();
        tvList = new LinkedList<TextView>();
        for (int i=0;i<tempList.size();i++) {
            View viewItem = LayoutInflater.from(this).inflate(R.layout.apply_listview_item_ly, null);
            // k holds this pass's index for the listener below, which cannot capture the changing
            // loop variable i.
            int k = i;
            TextView tv_type = (TextView) viewItem.findViewById(R.id.apply_tv_type_edit);
            TextView tv_sum = (TextView) viewItem.findViewById(R.id.apply_tv_sume_edit);
            TextView tv_remark = (TextView) viewItem.findViewById(R.id.apply_tv_remark_edit);
            TextView tv_date = (TextView) viewItem.findViewById(R.id.apply_tv_date_edit);
            TextView tv_client = (TextView) viewItem.findViewById(R.id.apply_tv_client_edit);
            TextView tv_modif = (TextView) viewItem.findViewById(R.id.apply_tv_modif);
            TextView tv_cancel = (TextView) viewItem.findViewById(R.id.apply_tv_cancel);
            
            /**
             * 附件
             */
            ly_affixs = (LinearLayout) viewItem.findViewById(R.id.ly_affixs);
           
            // The tag holds the item's index, which clickbtn reads to find the item and its row.
            tv_cancel.setTag(i);
            // 修改表单
            tv_modif.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Remembers which row is being edited; onActivityResult reads it back for
                    // request 1010.
                    itemIndex = k;
                    //重新填写
                    Intent intent = new Intent(ApplyCreatFormActivity.this, ModifyApplyActivity.class);
                    intent.putExtra("data", tempList.get(k));
                    startActivityForResult(intent, 1010);
                }
            });
            // 取消表单
            tv_cancel.setOnClickListener(new clickbtn(tv_cancel));

            tv_type.setText(tempList.get(i).getTypeValue());
            tv_sum.setText("￥" + tempList.get(i).getMoney());
            tv_remark.setText(tempList.get(i).getRemark());
            tv_client.setText(tempList.get(i).getCustomer());
            // The date is only set for a non-empty string, so rows without a date leave the field
            // as the layout had it.
            if (null != tempList.get(i).getBeginDateStr() && !(tempList.get(i).getBeginDateStr().equals(""))) {
                tv_date.setText(DateUtils.getYMD(DateUtils.getDate(tempList.get(i).getBeginDateStr())));
            }
            // Each id is followed by a comma: ids 12 and 2 give "12,2,".
            buf.append(tempList.get(i).getId() + ",");
            // Money must be a numeric string; parseDouble throws NumberFormatException on anything
            // else and NullPointerException on null.
            sum = sum + Double.parseDouble(tempList.get(i).getMoney());

            /*
             * 附件获取string字符串处理，然后解析出url,fileName,和文件大小(长度）
             */
            String attachmentsStr = tempList.get(i).getAttachmentsUrlFileNameSize();
            if (null != attachmentsStr && !attachmentsStr.equals("")) {
                // Entries are separated by "⊙_⊙" and the fields of an entry by "⊕_⊕", in the order
                // url, file name, size.
                String[] attachmentEntries = attachmentsStr.split("⊙_⊙");
                for (int j = 0; j < attachmentEntries.length; j++) {

                    TextView tv_affix = new TextView(this);
                    Attachment attachment = new Attachment();
                    String[] urls = attachmentEntries[j].split("⊕_⊕");
                    // Each entry needs at least three fields; fewer throws
                    // ArrayIndexOutOfBoundsException.
                    attachment.setUrl(urls[0]);
                    attachment.setOrgFileName(urls[1]);
                    attachment.setSize(urls[2]);
                    TextViewUtil.addTextViewUrl(this, tv_affix, attachment);
                    ly_affixs.addView(tv_affix);
                }

            }
            // Inserting at i keeps the rows in list order ahead of any children the layout already
            // had.
            apply_listview.addView(viewItem, i);
            // viewlist is only appended to here, so its index matches tempList's.
            viewlist.add(viewItem);
            System.out.println("apply_listview" + i);
        }
        // For amounts "100" and "200.5" this shows "￥300.5".
        tv_allsum.setText("￥" + sum);
        // The substring spans the whole string, so appl_id keeps the trailing comma that the
        // cancel handlers rely on.
        appl_id = buf.toString().substring(0, buf.toString().length());
    }

    // 重新加载修改后的单条数据
    public void creatItemForm(ApplyItem applyItem) {
        
        StringBuffer buf = new StringBuffer();
        tvList = new LinkedList<TextView>();
      View viewItem = LayoutInflater.from(this).inflate(R.layout.apply_listview_item_ly, null);
     TextView tv_type = (TextView) viewItem.findViewById(R.id.apply_tv_type_edit);
      TextView tv_sum = (TextView) viewItem.findViewById(R.id.apply_tv_sume_edit);
      TextView tv_remark = (TextView) viewItem.findViewById(R.id.apply_tv_remark_edit);
      TextView tv_date = (TextView) viewItem.findViewById(R.id.apply_tv_date_edit);
      TextView tv_client = (TextView) viewItem.findViewById(R.id.apply_tv_client_edit);
      TextView tv_modif = (TextView) viewItem.findViewById(R.id.apply_tv_modif);
      TextView tv_cancel = (TextView) viewItem.findViewById(R.id.apply_tv_cancel);
            
            /**
             * 附件
             */
      ly_affixs = (LinearLayout) viewItem.findViewById(R.id.ly_affixs);
           
      // The new row takes the index of the row it replaces, so tempList, viewlist and tags stay
      // aligned.
      tv_cancel.setTag(itemIndex);
      // k keeps this row's index for a later edit, even after itemIndex changes.
      int k = itemIndex;
            System.out.println("11111--"+itemIndex);
            // 重新填写
            tv_modif.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    itemIndex = k;
                    Intent intent = new Intent(ApplyCreatFormActivity.this, ModifyApplyActivity.class);
                    // Passes the reloaded item, which tempList also holds once the set below runs.
                    intent.putExtra("data", applyItem);
                    startActivityForResult(intent, 1010);
                }
            });
            // 取消表单
      tv_cancel.setOnClickListener(new clickbtn_one(tv_cancel,applyItem));

      tv_type.setText(applyItem.getTypeValue());
            tv_sum.setText("￥" + applyItem.getMoney());
      tv_remark.setText(applyItem.getRemark());
      tv_client.setText(applyItem.getCustomer());
            if (null != applyItem.getBeginDateStr() && !(applyItem.getBeginDateStr().equals(""))) {
                tv_date.setText(DateUtils.getYMD(DateUtils.getDate(applyItem.getBeginDateStr())));
            }
            buf.append(applyItem.getId() + ",");
            /*
             * 附件获取string字符串处理，然后解析出url,fileName,和文件大小(长度）
             */

            String attachmentsStr = applyItem.getAttachmentsUrlFileNameSize();
            if (null != attachmentsStr&&!attachmentsStr.equals("")) {
                String[] attachmentEntries = attachmentsStr.split("⊙_⊙");
                for (int j = 0; j < attachmentEntries.length; j++) {

                    TextView tv_affix = new TextView(this);
                    Attachment attachment = new Attachment();
                    String[] urls = attachmentEntries[j].split("⊕_⊕");
                    attachment.setUrl(urls[0]);
                    attachment.setOrgFileName(urls[1]);
                    attachment.setSize(urls[2]);
                    TextViewUtil.addTextViewUrl(this, tv_affix, attachment);
                    ly_affixs.addView(tv_affix);
                }

            }
      // This swaps the old amount of the edited item for its new amount. For example, with sum
      // 300, old 100 and new 150, the result is 350. tempList then holds the new item.
      sum=sum-Double.parseDouble(tempList.get(itemIndex).getMoney())+Double.parseDouble(applyItem.getMoney());
      // Reading the old amount from tempList must come before this set overwrites it.
      tempList.set(itemIndex, applyItem);
      tv_allsum.setText("￥" + sum);
            // This re-inserts the reloaded row at the place of the row that was edited, and it
            // takes that row's entry in viewlist.
            apply_listview.addView(viewItem,itemViewIndex);
            // viewlist keeps one entry per item, so the replacement goes into the same slot.
            viewlist.set(itemIndex, viewItem);

    }

    // 按钮
    public class clickbtn implements View.OnClickListener {

        private TextView texview;

        public clickbtn(TextView texview) {
            this.texview = texview;
        }

        @Override
        public void onClick(View v) {
            // Reads the index stored in the tag when the row was built.
            int i = (Integer) texview.getTag();
            System.out.println("i--" + i);

            String itemId = tempList.get(i).getId();// 取出该条的ID
            // This removes the whole "id," from the comma list, e.g. "12,2," with id 2 becomes
            // "12,". It relies on the trailing comma added in creatform().
            appl_id = ("," + appl_id).replace("," + itemId + ",", ",").substring(1);
            // 刷新
            apply_listview.removeView(viewlist.get(i));
            // This subtracts the cancelled item's amount from the running total.
            sum=sum-Double.parseDouble(tempList.get(i).getMoney());
            // Only the display is clamped at 0; sum itself may go below zero.
            if(sum < 0){
                tv_allsum.setText("￥" + String.valueOf(0));
            }else{
                tv_allsum.setText("￥" + String.valueOf(sum));
            }
        }
    }

    // 按钮
    public class clickbtn_one implements View.OnClickListener {

        private TextView texview;
        private ApplyItem applyItem;

        public clickbtn_one(TextView texview,ApplyItem applyItem) {
            this.texview = texview;
            this.applyItem=applyItem;
        }

        @Override
        public void onClick(View v) {
            int i = (Integer) texview.getTag();
            System.out.println("i--" + i);

            String itemId = tempList.get(i).getId();// 取出该条的ID
            // The same removal as in clickbtn: with "12,2," and id 12, ",12,2," becomes ",2," and
            // then "2,".
            appl_id = ("," + appl_id).replace("," + itemId + ",", ",").substring(1);
            // 刷新

            apply_listview.removeView(viewlist.get(i));
            System.out.println("sum"+String.valueOf(sum)+"--222"+applyItem.getMoney());
            // Takes the amount from the captured item, which matches tempList after
            // creatItemForm()'s set.
            sum=sum-Double.parseDouble(applyItem.getMoney());
            if(sum < 0){
                tv_allsum.setText("￥" + String.valueOf(0));
            }else{
                tv_allsum.setText("￥" + String.valueOf(sum));
            }
        }
    }
    
    /**
     * 监听back键按钮
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean flag = true;
        // A back press finishes the screen directly and returns true to consume the key; every
        // other key goes to the default handling.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getAction() == KeyEvent.ACTION_DOWN)) {
            finish();
        } else {
            flag = super.onKeyDown(keyCode, event);
        }
        return flag;
    }

}
