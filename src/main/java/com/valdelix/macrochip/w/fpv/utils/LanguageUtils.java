/*
 * Keeps the app's chosen language in preferences as one of four int codes and applies it by
 * rewriting the locale of the context's resources. toSetLanguage compares the chosen locale with
 * the current resource locale, applies it only when they differ, and tells the listener whether
 * anything changed; setLocale(Context) reapplies the stored choice. getLocaleByType also records
 * its result in a static field that getCurrentLocale returns, so every lookup changes that value,
 * including the comparison in isSameLanguage.
 */
package com.valdelix.macrochip.w.fpv.utils;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.LocaleList;
import android.util.DisplayMetrics;
import android.webkit.WebView;

import com.valdelix.baselibrary.utils.SPUtils;

import java.util.Locale;

public class LanguageUtils {

    public static final int DEFAULT = 0;
    public static final int ENGLISH = 1;
    public static final int CHINESE = 2;
    public static final int SPANISH = 3;

    public static void toSetLanguage(Context context, int languageType, OnLanguageUpdateListener listener) {
        if (!isSameLanguage(context, languageType)) {
            setLocale(context, languageType);
            putLanguageType(context, languageType);
            listener.onLanguageUpdate(true);
        } else {
            // Stored even when unchanged, so a choice that already matches the current locale is
            // still saved.
            putLanguageType(context, languageType);
            listener.onLanguageUpdate(false);
        }
    }

    public interface OnLanguageUpdateListener {
        void onLanguageUpdate(boolean isSuccess);
    }

    public static void setLocale(Context context) {
        setLocale(context, getLanguageType(context));
    }

    public static void setLocale(Context context, int languageType) {
        // The WebView is created and destroyed before the configuration update, so whatever it
        // does to the resources happens first and the locale set below is the last change.
        WebView webView = new WebView(context);
        webView.destroy();

        Resources res = context.getResources();
        DisplayMetrics dm = res.getDisplayMetrics();
        Configuration config = res.getConfiguration();
        config.setLocale(getLocaleByType(context, languageType));
        // updateConfiguration changes this Resources object in place; the listener result tells
        // callers when a change happened.
        res.updateConfiguration(config, dm);
    }

    /**
     * Holds Chinese until the first getLocaleByType call.
     */
    private static Locale mCurrentLocale = Locale.CHINESE;

    private static Locale getLocaleByType(Context context, int languageType) {
        switch (languageType) {
            case DEFAULT:
                // From API 24 (N), the first entry of the device locale list is used.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    mCurrentLocale = LocaleList.getDefault().get(0);
                } else {
                    mCurrentLocale = Locale.getDefault();
                }
                break;
            case ENGLISH:
                mCurrentLocale = Locale.ENGLISH;
                break;
            case CHINESE:
                // CHINA carries a country, so a resource locale of plain zh does not count as
                // equal in isSameLanguage. ENGLISH has no country, so en_US does not match it
                // either.
                mCurrentLocale = Locale.CHINA;
                break;
            case SPANISH:
                mCurrentLocale = new Locale("es");
                break;
            // Unknown codes fall back to English.
            default:
                mCurrentLocale = Locale.ENGLISH;
                break;
        }
        return mCurrentLocale;
    }

    private static final String LOCALE_LANGUAGE = "vs_locale_language";

    public static int getLanguageType(Context context) {
        // With nothing stored, the result is ENGLISH, not DEFAULT.
        return SPUtils.getInstance(context).getInt(LOCALE_LANGUAGE, ENGLISH);
    }

    public static void putLanguageType(Context context, int languageType) {
        SPUtils.getInstance(context).put(LOCALE_LANGUAGE, languageType);
    }

    public static boolean isSameLanguage(Context context, int languageType) {
        Locale appLocale = getLocaleByType(context, languageType);
        // Example: choosing ENGLISH gives en with no country, so a current locale of en_US is
        // unequal, and toSetLanguage will apply it.
        Locale systemLocale = context.getResources().getConfiguration().locale;
        return systemLocale.equals(appLocale);
    }

    public static Locale getCurrentLocale() {
        return mCurrentLocale;
    }

    public static boolean isSameLanguage(Context context) {
        return isSameLanguage(context, getLanguageType(context));
    }

    public static int getCurrentLanguage(Context context) {
        return getLanguageType(context);
    }

    public static boolean isChinese(Context context) {
        int languageType = getLanguageType(context);
        boolean isChinese = false;
        if (languageType == CHINESE) {
            isChinese = true;
        } else if (languageType == DEFAULT) {
            Locale locale;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                locale = LocaleList.getDefault().get(0);
            } else {
                locale = Locale.getDefault();
            }
            String language = locale.getLanguage();
            // For DEFAULT, only the device locale decides, not the resource locale set by
            // setLocale; a stored CHINESE returns true without checking any locale.
            isChinese = language.contains("zh");
        }
        return isChinese;
    }

    public static boolean isSpanish(Context context) {
        int languageType = getLanguageType(context);
        boolean isSpanish = false;
        if (languageType == SPANISH) {
            isSpanish = true;
        } else if (languageType == DEFAULT) {
            Locale locale;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                locale = LocaleList.getDefault().get(0);
            } else {
                locale = Locale.getDefault();
            }
            String language = locale.getLanguage();
            // Matches on the language code of the device's first locale, as in isChinese.
            isSpanish = language.contains("es");

        }
        return isSpanish;
    }
}
