package com.allario.bx.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.allario.bx.util.ToastUtils;

import java.io.File;

/**
 * Shows a two-choice dialog for picking a local file and reads back the chosen file's path from
 * the activity result.
 */
public class ChooseLocalFileDialog {

	/**
	 * 选择文件图片
	 */
	private static int SELECT_PICTURE;

	public static void showChooseDialog(final Activity context, String fileType, String title) {
		new AlertDialog.Builder(context).setTitle("选择文件")
				.setItems(new String[] { "浏览文件", "从相册选择" }, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						switch (which) {
						case 0:
							Intent intent = new Intent();
							intent.putExtra("explorer_title", "Open from dir");
							intent.setDataAndType(Uri.fromFile(new File("/")), "*/*"); // filter file by type;
							intent.setClass(context, ExDialog.class);
							context.startActivityForResult(intent, SELECT_PICTURE);
							break;
						case 1:
							Intent imageIntent = new Intent(Intent.ACTION_GET_CONTENT);
							imageIntent.setType("image/*");
							Intent wrapperIntent = Intent.createChooser(imageIntent, "Select Picture");
							context.startActivityForResult(wrapperIntent, SELECT_PICTURE);
							break;
						}
					}
				}).create().show();
	}

	/**
	 * 选择好文件后. 获得文件的路径
	 */
	public static String getFilePath(Activity context, int requestCode, Intent data) {
		String path = null;
		if (requestCode == SELECT_PICTURE) {
			if (data != null && data.getData() != null) {
				// A non-content URI uses its path directly; a content URI is resolved through the
				// media store's DATA column, and one that gives no path is refused below.
				path = getRealPathFromURI(context, data.getData());

				File uploadF = new File(path == null ? "" : path);

				if (!uploadF.isFile()) {
					ToastUtils.showToast(context, "上传失败,附件类型无法识别");
					return null;
				}

				// Rejects names with no dot or ending in a dot, so the file always has a non-empty
				// extension.
				if (!uploadF.getName().contains(".") || uploadF.getName().lastIndexOf(".") == (uploadF.getName().length() - 1)) {
					ToastUtils.showToast(context, "上传失败,附件类型无法识别");
					return null;
				}

				// 1024 * 1024 * 5 = 5,242,880 bytes; anything larger is refused.
				if (uploadF.length() > (1024 * 1024 * 5)) {
					ToastUtils.showToast(context, "附件大小必须小于5M");
					return null;
				}
			}
		}
		// Returns null when the request code differs, no URI came back, or after a rejection
		// shown by toast.
		return path;
	}

	public static String getRealPathFromURI(Activity context, Uri contentUri) {
		String res = "";
		// Any URI whose string lacks "content:", such as a file URI from the browser, is read as a
		// plain path.
		if (contentUri.toString().indexOf("content:") < 0) {
			res = contentUri.getPath();
		} else {
			String[] proj = { MediaStore.Images.Media.DATA };
			Cursor cursor = context.managedQuery(contentUri, proj, null, null, null);
			// A provider with no cursor, no DATA column or no row gives null.
			int column_index = cursor == null ? -1 : cursor.getColumnIndex(MediaStore.Images.Media.DATA);
			res = column_index >= 0 && cursor.moveToFirst() ? cursor.getString(column_index) : null;
		}
		return res;
	}

}
