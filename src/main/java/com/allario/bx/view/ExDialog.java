package com.allario.bx.view;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.allario.bx.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

/**
 * File browser started for a result by ChooseLocalFileDialog. It opens in the folder of the
 * intent's data (a file: Uri), lists ".." then folders then files, each sorted by name, and
 * returns the picked file as a file: Uri. Back leaves with RESULT_CANCELED (the default result).
 */
public class ExDialog extends Activity implements AdapterView.OnItemClickListener {

	private ListView lv_files;
	// 与列表行一一对应的文件, 第一行可能是上一级目录
	private List<File> files = new ArrayList<File>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.exdialog);
		TextView tv_title = (TextView) findViewById(R.id.exdialog_title);
		tv_title.setText(getIntent().getStringExtra("explorer_title"));
		lv_files = (ListView) findViewById(R.id.exdialog_list);
		lv_files.setOnItemClickListener(this);

		// The data must be a file: Uri. For a file, or a path that does not exist, the list opens
		// in its parent folder.
		File start = new File(getIntent().getData().getPath());
		showDir(start.isDirectory() ? start : start.getParentFile());
	}

	/**
	 * 列出目录内容: ".." 在最前, 然后是文件夹, 再是文件, 各自按名称排序
	 */
	private void showDir(File dir) {
		files.clear();
		List<String> names = new ArrayList<String>();
		// ".." is added only when a parent exists, so the filesystem root has no ".." row. files
		// and names always grow together, so row positions stay aligned.
		if (dir.getParentFile() != null) {
			files.add(dir.getParentFile());
			names.add("..");
		}
		// listFiles gives null for a folder that cannot be read. Then only ".." is listed.
		File[] children = dir.listFiles();
		if (children != null) {
			// Folders sort before files. Inside each group, names compare without regard to case.
			Arrays.sort(children, new Comparator<File>() {
				@Override
				public int compare(File f1, File f2) {
					if (f1.isDirectory() != f2.isDirectory()) {
						return f1.isDirectory() ? -1 : 1;
					}
					return f1.getName().compareToIgnoreCase(f2.getName());
				}
			});
			for (File f : children) {
				files.add(f);
				// The "/" suffix is display text only. files keeps the File itself.
				names.add(f.isDirectory() ? f.getName() + "/" : f.getName());
			}
		}
		lv_files.setAdapter(new ArrayAdapter<String>(this, R.layout.exdialog_item, names));
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// position indexes files directly, because names was built in the same order.
		File f = files.get(position);
		if (f.isDirectory()) {
			showDir(f);
		} else {
			// Only a file returns RESULT_OK with its file: Uri. Clicking a folder, "..", opens it
			// instead.
			setResult(RESULT_OK, new Intent().setData(Uri.fromFile(f)));
			finish();
		}
	}
}
