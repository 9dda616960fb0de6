/*
 * Builds one row per attachment inside a caller's LinearLayout and wires its tap and delete
 * actions. Rows for server attachments start a download on tap and delete on the server through a
 * worker thread that reports to the handler. Rows for newly picked files only record removed
 * names, which the caller reads back through getDelAttachmentNames. The view, tv and btn fields
 * are overwritten on every editAttachmentItem call, so each listener relies on its own captured
 * row and attachment instead.
 */
package com.allario.bx.util;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.allario.bx.OAApplication;
import com.allario.bx.R;
import com.allario.bx.config.ActionUrl;
import com.allario.bx.config.FilePathConfig;
import com.allario.bx.http.HttpDownloader;
import com.allario.bx.http.HttpRequest;
import com.allario.bx.model.Attachment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/*
 * description:处理附件的工具类
 * 增加附件，删除附件，打开附件
 */
public class AttachmentUtils {
	private Context context;
	private Handler handler;
	private View view;
	private ArrayList<View> views;
	/**
	 * Server delete results reach this handler as message 36, sent from a worker thread and
	 * delivered on the handler's own thread.
	 */
	public AttachmentUtils(Context context, Handler handler){
		this.context = context;
		this.handler = handler;
		views = new ArrayList<View>();
	}
	private List<String> delAttachmentNames = new ArrayList<String>();
	private TextView tv ;
	private Button btn;
	/**
	 * description:显示新增,编辑界面,增加删除附件功能
	 * @param attach 要显示的附件
	 * @param attachLayout 存放附件的线性布局
	 */
	public void editAttachmentItem(final Attachment attach, final LinearLayout attachLayout){
			view = LayoutInflater.from(context).inflate(R.layout.attachment_item, null);
			final View itemView = view;
			views.add(view);
			tv = (TextView)view.findViewById(R.id.tv_attachementname);
			btn = (Button)view.findViewById(R.id.imgbtn_del);
			tv.setText(attach.getOrgFileName());
			//要求显示只能在一行,太长则裁剪  
			tv.setSingleLine();
			tv.setEllipsize(TextUtils.TruncateAt.END);
			tv.setText(Html.fromHtml("<u>"+attach.getOrgFileName()+"</u>"));
			tv.setMovementMethod(LinkMovementMethod.getInstance());
			tv.setTag(attach);
			tv.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					Attachment clickFile = (Attachment)v.getTag();
					Log.i("cys", "" + OAApplication.getInstance().downLoadFile.size());
					// The global downLoadFile map, keyed by original file name, blocks a second
					// download of the same name while its entry is present; the stored value is
					// only a placeholder.
					if(!OAApplication.getInstance().downLoadFile.containsKey(clickFile.getOrgFileName())){
						HttpDownloader httpdownloader = new HttpDownloader();
						httpdownloader.startDownLoad(context,clickFile,FilePathConfig.getFileSavePath());
						OAApplication.getInstance().downLoadFile.put(clickFile.getOrgFileName(), "ss");
						Log.i("cys", "" + OAApplication.getInstance().downLoadFile.size());
					}else{
						ToastUtils.showToast(context, "正在下载:"+clickFile.getOrgFileName(), Toast.LENGTH_SHORT);
					}
			};
		});
			btn.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					// The row disappears before the server answers, and with no network nothing is
					// removed at all.
					if(CheckNetUtil.isNetworkAvailable(context)){
						attachLayout.removeView(itemView);
						final Map<String,String> params = new HashMap<String,String>();
						final String attachId = attach.getAttachmentId();
						params.put("id", attachId);
						ToastUtils.showToast(context,"正在删除附件");
						new Thread(){
							public void run() {
								Message msg = handler.obtainMessage();
								msg.what = 36;
								try {
									msg.obj = HttpRequest.request(ActionUrl.DEL_ATTACHMENT, params);
								} catch (Exception e) {
									e.printStackTrace();
									LogHelper.logToFile(LogHelper.getStackMsg(e));
									LogHelper.upLoadErrorLog() ;
								}
								// The message is sent even when the request threw, so the handler
								// gets obj null in that case instead of the raw response.
								handler.sendMessage(msg);
							}
						}.start();
		
					}else{
						ToastUtils.showNetUnavailingToast(context);
					}
				}
		});
		attachLayout.addView(view);
	}
	
	
	
	/**
	 * description:显示新增的附件,可删除
	 * @param attachName 要显示的附件
	 * @param attachLayout 存放附件的线性布局
	 */
	public void addAttachmentItem(final String attachName, final LinearLayout attachLayout){
			final View view = LayoutInflater.from(context).inflate(R.layout.attachment_item, null);
			TextView tv = (TextView)view.findViewById(R.id.tv_attachementname);
			Button btn = (Button)view.findViewById(R.id.imgbtn_del);
			tv.setText(attachName);
			//要求显示只能在一行,太长则裁剪  
			tv.setSingleLine();
			tv.setEllipsize(TextUtils.TruncateAt.END);
		btn.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				attachLayout.removeView(view);
				// Only the name is recorded and no request is made; the caller reads
				// delAttachmentNames before uploading to leave removed new files out.
				delAttachmentNames.add(attachName);
			}
		});
		// Re-adding a name removed earlier takes it back off the removal list, so only names whose
		// latest row was deleted stay there.
		delAttachmentNames.remove(attachName);
		attachLayout.addView(view);
	}

	public List<String> getDelAttachmentNames() {
		return delAttachmentNames;
	}
}
