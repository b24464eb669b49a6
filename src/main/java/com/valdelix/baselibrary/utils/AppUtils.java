/*
 * Checks the language of the application's resource configuration; any Chinese region, such as
 * zh-CN or zh-TW, counts as Chinese.
 */
package com.valdelix.baselibrary.utils;

import com.valdelix.baselibrary.base.BaseApplication;

import java.util.Locale;

public class AppUtils {

    /**
     * Whether the app's resources are in Chinese.
     */
    public static boolean isChinese() {
        Locale locale = BaseApplication.getInstance().getResources().getConfiguration().locale;
        return "zh".equals(locale.getLanguage());
    }
}
