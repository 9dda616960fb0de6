/*
 * Lets the user pick a reminder interval and a file save path, and writes each to the app's shared
 * preferences as soon as it changes, so the screen has no save step. init loads the stored values
 * into a spinner and a text field, while onItemSelected and a text watcher write them back. The
 * title-bar back button and the back key both close the screen.
 */
package com.allario.bx.common;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.allario.bx.OAApplication;
import com.allario.bx.R;

public class RemindSetActivity extends BaseActivity implements View.OnClickListener,
		AdapterView.OnItemSelectedListener {

	private Spinner timeSpinner;
	private SharedPreferences mpref;
	private EditText et_file_save_path;
    private TextView title_name;
    private View title_view;
    private Button btn_back;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.remind_setting);
		OAApplication.getInstance().addActivity(this);
		mpref = OAApplication.mprefs;
		init();
	}

	@Override
	public void init() {
		title_view = findViewById(R.id.home_inc_title);
        title_name = (TextView)title_view.findViewById(R.id.tv_title);
        title_name.setText("设置");
        btn_back = (Button)title_view.findViewById(R.id.btn_back);
        btn_back.setOnClickListener(this);
		timeSpinner = (Spinner) findViewById(R.id.spn_remind_time);
		getResources().getStringArray(R.array.remind_time_str);
		ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this,
				R.array.remind_time_str, android.R.layout.simple_spinner_item);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		timeSpinner.setAdapter(adapter);
		timeSpinner.setOnItemSelectedListener(this);
		// RemindTime stores the interval value itself, not a spinner index, and is 2 when nothing
		// has been saved; the loop below finds the position whose value in remind_time_int matches
		// it.
		int remindTime = mpref.getInt("RemindTime", 2);
		Log.i("toby", "remindTime::" + remindTime);

		int[] times = getResources().getIntArray(R.array.remind_time_int);
		for (int i : times) {
			Log.i("toby", "times::" + i);
		}

		// The loop does not stop at the first match, so if a value appears twice the later
		// position is selected; with no match the spinner keeps its default position.
		for (int i = 0; i < times.length; i++) {
			if (remindTime == times[i]) {
				Log.i("toby", "remindTime index::" + i);
				timeSpinner.setSelection(i);
			}
		}

		et_file_save_path = (EditText) findViewById(R.id.et_file_save_path);
		et_file_save_path.setText(mpref.getString("savePath", "doa"));
		et_file_save_path.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Each edit is saved at once, including an empty string when the field is cleared.
				String savePath = et_file_save_path.getText().toString();
				mpref.edit().putString("savePath", savePath).commit();;
			}
		});

		et_file_save_path.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				Log.i("Toby", "onFocusChange::" + hasFocus);
			}
		});
		titleView = title_view;
		super.init();
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		int[] times = getResources().getIntArray(R.array.remind_time_int);
		// The spinner position indexes remind_time_int while the visible labels come from
		// remind_time_str, so both arrays must list the same number of entries in the same order.
		int remindTime = times[position];
		SharedPreferences.Editor editor = mpref.edit();
		editor.putInt("RemindTime", remindTime);
		editor.commit();
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

	
		case R.id.btn_back:
			finish();
			break;

		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = false;
		// The back key is acted on at ACTION_DOWN and reported as handled, so the base class never
		// sees it.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			result = true;
			finish();
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}
}
