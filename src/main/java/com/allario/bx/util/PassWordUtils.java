package com.allario.bx.util;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.allario.bx.OAApplication;

import java.util.regex.Pattern;

public class PassWordUtils {

	/**
	 * 字符串密码解密
	 *
	 * @param pwd
	 *            需要解密的密码
	 * @return 返回解密后的密码
	 */
	public String getDecryptPassword(String pwd) {
		boolean isEncrypt = OAApplication.getInstance().mprefs.getBoolean("isEncry", false);
		if (isEncrypt) {
			String strDeviceId = getDeviceId();

			char[] arrDevice = strDeviceId.toCharArray();
			String[] arrPwd = pwd.split("_");
			StringBuffer strBuffer = new StringBuffer();
			char c;
			int deviceDigit;

			for (int i = 0; i < arrPwd.length; i++) {
				if (i > arrDevice.length - 1) {
					deviceDigit = 1;
				} else {
					deviceDigit = Integer.parseInt(arrDevice[i] + "");
				}
				c = (char) (Integer.parseInt(arrPwd[i]) + deviceDigit);
				strBuffer.append(c);
			}
			pwd = strBuffer.toString();
		}
		return pwd;
	}

	/**
	 * 字符串密码加密
	 *
	 * @param pwd
	 *            未加密的密码
	 * @return 返回加密后的密码
	 */
	public String getEncryptPassword(String pwd) {
		String strDeviceId = getDeviceId();
		char[] arrDevice = strDeviceId.toCharArray();
		char[] arrPwd = pwd.toCharArray();
		StringBuffer strBuffer = new StringBuffer();
		String strInt;
		int deviceDigit;
		for (int i = 0; i < arrPwd.length; i++) {
			if (i > arrDevice.length - 1) {
				deviceDigit = 1;
			} else {
				deviceDigit = Integer.parseInt(arrDevice[i] + "");
			}
			strInt = (arrPwd[i] - deviceDigit) + "";
			if (strBuffer.length() > 0) {
				strInt = "_" + strInt;
			}
			strBuffer.append(strInt);
		}
		return strBuffer.toString();
	}

	/**
	 * 获取手机的IMIE，非数字字符以1代替
	 */
	private String getDeviceId() {
		TelephonyManager tm = (TelephonyManager) OAApplication.getInstance()
				.getSystemService(Context.TELEPHONY_SERVICE);
		String strIMIE = tm.getDeviceId();
		char[] charArr = strIMIE.toCharArray();
		StringBuilder strBuilder = new StringBuilder(charArr.length);
		for (char c : charArr) {
			if (isNumeric(c + "")) {
				strBuilder.append(c);
			} else {
				strBuilder.append(1);
			}
		}
		return strBuilder.toString();

	}

	/**
	 * 判断字符串是否是数字
	 */
	private boolean isNumeric(String str) {
		Pattern pattern = Pattern.compile("[0-9]*");
		return pattern.matcher(str).matches();
	}
}
