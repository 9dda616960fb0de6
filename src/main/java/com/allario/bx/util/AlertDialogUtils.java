/*
 * Launches SelPeopleTabActivity for a result, passing a title, a choice mode of 0 and the given id
 * list; the pick returns to the caller's onActivityResult under requestCode.
 */
package com.allario.bx.util;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.allario.bx.common.SelPeopleTabActivity;

import java.util.ArrayList;

public class AlertDialogUtils {

	public static void showDepTypeSig(
			Activity context, String sTitle, ArrayList<String> iDs, int requestCode){
		Intent intent = new Intent(context,SelPeopleTabActivity.class);
		intent.putExtra("choicemode",0);
		Log.i("coder", "----showDepTypeSig-title----"+sTitle);
		intent.putExtra("title",sTitle);
		intent.putStringArrayListExtra("ids", iDs);
		context.startActivityForResult(intent, requestCode);
	}
}
