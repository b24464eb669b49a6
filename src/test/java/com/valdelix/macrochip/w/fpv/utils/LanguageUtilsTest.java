/*
 * Runs LanguageUtils under Robolectric on the test application's context. It checks that a chosen
 * language is stored, applied to the resources' configuration and reported through isChinese and
 * isSpanish. It also checks that DEFAULT takes the language from the system locale list.
 */
package com.valdelix.macrochip.w.fpv.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.LocaleList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class LanguageUtilsTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void chosenLanguageIsSavedAppliedAndReported() {
        // With no language saved yet, the type is expected to read ENGLISH.
        assertEquals(LanguageUtils.ENGLISH, LanguageUtils.getLanguageType(context));
        List<Boolean> updates = new ArrayList<>();

        LanguageUtils.toSetLanguage(context, LanguageUtils.CHINESE, updates::add);
        LanguageUtils.toSetLanguage(context, LanguageUtils.CHINESE, updates::add);

        assertEquals(LanguageUtils.CHINESE, LanguageUtils.getCurrentLanguage(context));
        assertEquals(Locale.CHINA, context.getResources().getConfiguration().locale);
        // The callback gets true when the call changes the language, and false when the same
        // language is set again.
        assertEquals(List.of(true, false), updates);
        assertTrue(LanguageUtils.isChinese(context));
        assertFalse(LanguageUtils.isSpanish(context));

        // putLanguageType only stores the choice here; setLocale is called before the
        // configuration is read, and only the language code is checked, not the country.
        LanguageUtils.putLanguageType(context, LanguageUtils.SPANISH);
        LanguageUtils.setLocale(context);
        assertEquals("es", context.getResources().getConfiguration().locale.getLanguage());
        assertTrue(LanguageUtils.isSpanish(context));
    }

    @Test
    public void defaultFollowsTheSystemLanguage() {
        // LocaleList.setDefault changes process-wide state, so the system list is saved and
        // restored in finally; without that, a failed assertion would leave es-MX as the default
        // for later tests.
        LocaleList system = LocaleList.getDefault();
        try {
            // es-MX rather than Spain's locale shows that the language, not the country, decides
            // isSpanish when DEFAULT is stored.
            LocaleList.setDefault(new LocaleList(new Locale("es", "MX")));
            LanguageUtils.putLanguageType(context, LanguageUtils.DEFAULT);
            assertTrue(LanguageUtils.isSpanish(context));
            assertFalse(LanguageUtils.isChinese(context));
        } finally {
            LocaleList.setDefault(system);
        }
    }
}
