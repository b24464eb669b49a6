/*
 * Sets up the application: it turns on a network-control flag before base initialization, prepares
 * hand-recognition and voice/music files, and re-applies the app locale after configuration
 * changes. Every TCP and UDP packet is logged as hex. Only 8-byte packets whose first two bytes
 * are 0x66 0x3E are passed to DataParse with analysisListener. setDecodeType forces
 * PlayInfo.decodeType to 0 on some device manufacturers.
 */
package com.valdelix.macrochip.w.fpv.app;

import android.content.res.Configuration;
import android.os.Build;
import android.support.annotation.NonNull;

import com.fh.lib.PlayInfo;
import com.valdelix.baselibrary.base.BaseApplication;
import com.valdelix.baselibrary.model.ConfigureInfo;
import com.valdelix.baselibrary.utils.LogRecordUtils;
import com.valdelix.baselibrary.utils.LogUtils;
import com.valdelix.baselibrary.utils.ObjectUtils;
import com.valdelix.macrochip.w.fpv.utils.DataParse;
import com.valdelix.macrochip.w.fpv.utils.HandRecUtils;
import com.valdelix.macrochip.w.fpv.utils.LanguageUtils;
import com.valdelix.macrochip.w.fpv.utils.VoiceUtils;

import java.util.Locale;

public class MyApplication extends BaseApplication {

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // A configuration change can reset the resources' locale, so the app language is applied
        // again.
        LanguageUtils.setLocale(this);
    }

    @Override
    public void onCreate() {
        // Set before super.onCreate, so the flag already holds when the base class initializes.
        ConfigureInfo.NETWORK_TRANSPORT_CONTROL = true;

        super.onCreate();

        HandRecUtils.initHandFile(this);

        VoiceUtils.initMusicFile(this);

        VoiceUtils.initVoiceFile(this);
    }

    @Override
    public void onTcpReceiveData(byte[] data) {
        super.onTcpReceiveData(data);

        LogUtils.d("onTcpReceiveData", ObjectUtils.bytesToHexString(data));
        LogRecordUtils.addLog("TCP数据 = " + ObjectUtils.bytesToHexString(data));

        // Filter on exact length and header. For example, a 9-byte packet starting 0x66 0x3E is
        // logged but not parsed.
        if (data.length == 8 && data[0] == 0x66 && data[1] == 0x3E) {
            DataParse.parse(analysisListener, data);
        }
    }

    @Override
    public void onUdpReceiveData(byte[] data) {
        super.onUdpReceiveData(data);

        LogUtils.d("onUdpReceiveData", ObjectUtils.bytesToHexString(data));
        LogRecordUtils.addLog("UDP数据 = " + ObjectUtils.bytesToHexString(data));

        // Same filter as the TCP path, so both transports feed DataParse identical frames.
        if (data.length == 8 && data[0] == 0x66 && data[1] == 0x3E) {
            DataParse.parse(analysisListener, data);
        }

    }

    @Override
    protected void setDecodeType() {
        super.setDecodeType();
        // Upper-casing with Locale.ENGLISH keeps the match independent of the device's own locale.
        String device = Build.MANUFACTURER.toUpperCase(Locale.ENGLISH);
        LogRecordUtils.addLog("设备：" + device);

        if (device.contains("OPPO")
                || device.contains("XIAOMI")
                || device.contains("VIVO")
                || device.contains("K40")
        ) {
            // Runs after super.setDecodeType, so it overrides the base choice for these
            // manufacturers only. All others keep the base value.
            PlayInfo.decodeType = 0;
        }
    }
}
