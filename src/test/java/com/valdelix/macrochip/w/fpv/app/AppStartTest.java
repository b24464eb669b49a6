/*
 * Checks what MyApplication's start-up leaves behind under Robolectric: the hand resource path
 * given to JNIManage, voice model files copied from the assets, PlayInfo.decodeType chosen by
 * manufacturer, no connected device, and a saved language that holds through a configuration
 * change.
 */
package com.valdelix.macrochip.w.fpv.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.res.Configuration;

import com.fh.lib.PlayInfo;
import com.valdelix.macrochip.sdk.JNIManage;
import com.valdelix.macrochip.w.fpv.utils.LanguageUtils;
import com.valdelix.macrochip.w.fpv.utils.VoiceUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;

import java.io.File;
import java.io.IOException;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void startPreparesTheSdksAndFiles() throws IOException {
        // Robolectric has already created the application before the test body runs, so these
        // checks see the effects of its start-up.
        MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
        assertEquals(new File(app.getCacheDir(), "hand_res").getAbsolutePath(), JNIManage.getHandFilePath());
        assertTrue(new File(app.getFilesDir(), "voice/en-ptm/command.dic").isFile());
        assertTrue(new File(app.getFilesDir(), "voice/en-ptm/menu.gram").isFile());
        // a file missing from the last model folder is copied again on the next start
        String[] models = app.getAssets().list("voice");
        File gram = new File(app.getFilesDir(), "voice/" + models[models.length - 1] + "/menu.gram");
        assertTrue(gram.delete());
        VoiceUtils.initVoiceFile(app);
        assertTrue(gram.isFile());
        assertEquals(1, PlayInfo.decodeType);
        assertFalse(MyApplication.isDeviceConnected());
    }

    @Test
    public void someMakersDecodeInHardware() {
        MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
        ShadowBuild.setManufacturer("Xiaomi");
        // setDecodeType is called after each manufacturer change: Xiaomi gives 0 and Samsung gives
        // 1.
        app.setDecodeType();
        assertEquals(0, PlayInfo.decodeType);
        ShadowBuild.setManufacturer("Samsung");
        app.setDecodeType();
        assertEquals(1, PlayInfo.decodeType);
    }

    @Test
    public void theSavedLanguageStandsAfterAConfigurationChange() {
        MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
        // The saved language is Chinese while the configuration is switched to Germany;
        // onConfigurationChanged must restore China.
        LanguageUtils.putLanguageType(app, LanguageUtils.CHINESE);
        Configuration configuration = new Configuration(app.getResources().getConfiguration());
        configuration.setLocale(Locale.GERMANY);
        app.getResources().updateConfiguration(configuration, app.getResources().getDisplayMetrics());

        app.onConfigurationChanged(configuration);

        assertEquals(Locale.CHINA, app.getResources().getConfiguration().locale);
    }
}
