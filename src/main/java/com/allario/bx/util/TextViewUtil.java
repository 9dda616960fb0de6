package com.allario.bx.util;

import android.content.Context;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;
import android.widget.Toast;

import com.allario.bx.OAApplication;
import com.allario.bx.config.FilePathConfig;
import com.allario.bx.http.HttpDownloader;
import com.allario.bx.model.Attachment;

public class TextViewUtil {
	/**
	 * 给TextView添加下载事件
	 * @param context
	 * @param textView
	 * @param fil
	 */
	public static void addTextViewUrl(final Context context, TextView textView, Attachment fil) {
		textView.setText(Html.fromHtml("<u>" + fil.getOrgFileName() + "</u>"));
		textView.setMovementMethod(LinkMovementMethod.getInstance());
		textView.setTag(fil);
		textView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Attachment clickFile = (Attachment) v.getTag();
				Log.i("cys",""+OAApplication.getInstance().downLoadFile.size());
				if (!OAApplication.getInstance().downLoadFile.containsKey(clickFile.getOrgFileName())) {
					HttpDownloader httpDownloader = new HttpDownloader();
					httpDownloader.startDownLoad(context, clickFile,
							FilePathConfig.getFileSavePath());
					OAApplication.getInstance().downLoadFile.put(
							clickFile.getOrgFileName(), "ss");
					Log.i("cys",""+OAApplication.getInstance().downLoadFile.size());
				} else {
					ToastUtils.showToast(context,
							"正在下载:" + clickFile.getOrgFileName(),
							Toast.LENGTH_SHORT);
				}

			}
		});

	}
}
