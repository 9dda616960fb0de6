package com.allario.bx.util;

import com.allario.bx.OAApplication;
import com.allario.bx.R;
import com.allario.bx.model.SkinInfo;

import java.util.ArrayList;

/**
 * 关于设置主题背景以及管理的工具
 */

public class SkinUtil {
    private static ArrayList<SkinInfo> skinResources = new ArrayList<SkinInfo>();
    private static int[] skinTitleBg = {R.drawable.home_title, R.color.beige,
            R.color.darkish, R.color.gold};

    /**
     * 初始化皮肤资源设置
     */
    public static void initializeSkin() {

        int count = skinTitleBg.length;
        for (int i = 0; i < count; i++) {
            SkinInfo tmp = new SkinInfo();
            tmp.setTitle_bg(skinTitleBg[i]);
            skinResources.add(tmp);
        }
    }

    /**
     * 获取当前模式类型
     *
     * @return 保存的皮肤类型，默认为0
     */
    public static int getSkinType() {
        String key = "skin_type";
        return OAApplication.mprefs.getInt(key, 0);
    }

    /**
     * 根据当前的皮肤类别信息来更改Title的图标
     *
     * @return 当前皮肤资源
     */
    public static SkinInfo getCurrentSkinRes() {

        if (skinResources == null)
            initializeSkin();

        int skinLen = skinResources.size();
        if (skinLen <= 0) {
            initializeSkin();
        }
        int skinType = getSkinType();
        skinType = (skinType >= skinLen) ? 0 : skinType;
        return skinResources.get(skinType);
    }

}
