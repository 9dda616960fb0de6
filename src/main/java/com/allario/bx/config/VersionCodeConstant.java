/*
 * Reads the uniquecode string resource once, when the interface initializes.
 */
package com.allario.bx.config;

import com.allario.bx.OAApplication;
import com.allario.bx.R;

/**
 * 公司唯一标识
 */
public interface VersionCodeConstant {

	 public String UNIQUECODE = OAApplication.getInstance().getString(R.string.uniquecode);;
}
