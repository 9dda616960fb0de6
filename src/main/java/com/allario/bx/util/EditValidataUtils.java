/*
 * Form checks run before submitting: required text fields and password shape.
 */
package com.allario.bx.util;

import android.content.Context;
import android.widget.EditText;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class EditValidataUtils {
	
	public static boolean checkAllTextHasData(Context context,ArrayList<EditText> etList){
		boolean hasData = true;
		// Stops at the first empty field with a single toast; whitespace counts as filled and an
		// empty list passes.
		for (EditText editText : etList) {
			String value = editText.getText().toString();
			if(!"".equals(value)) continue;
			ToastUtils.showToast(context, "请填写完整信息！");
			hasData = false;
			return hasData;
		}
		return hasData;
	}

	public static boolean checkPassword(String pwd){
		// Six to eight letters, digits or underscores: "abc_12" matches, while five- or
		// nine-character input fails.
		String reg = "^[a-zA-Z0-9_]{6,8}$";
		Pattern p = Pattern.compile(reg);
		Matcher m = p.matcher(pwd); 
		return m.matches(); 
		
	}
}
