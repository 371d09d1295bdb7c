/*
 * Picks a set of microphone and speaker gain values and audio modes for the phone it runs on,
 * based on Build fields. getAudioRecordPara tests the model-derived name against the Galaxy S6
 * rules and then the Galaxy S5 rules. If neither matches, it tests the brand against Samsung and
 * then Sony, and otherwise falls back to Default. Subclasses return their tuned values while
 * enabled, and the shared *_DISABLE constants after setEnabled(false). The flag belongs to each
 * instance and starts true.
 */
package com.lorsatec.sdk.p2p.device.intercom;

import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

/**
 * Summary:
 * Audio parameter with different Android device
 */

public abstract class AudioRecordPara implements Parameter {
    // 停用時使用的參數值
    // `amp_a_to_d`　是此設備麥克風輸入時的音量設定
    protected static final float AMP_A_TO_D_DISABLE = 3f;
    // `amp_d_to_a`　是播放設備的喇叭音量設定
    protected static final float AMP_D_TO_A_DISABLE = 1f;
    /**
     * Returned by getAmpDtoAOneWay in every subclass here when enabled is false.
     */
    protected static final float AMP_D_TO_A_ONE_WAY_DISABLE = 2.25f;
    protected static final int AUDIO_MODE_DISABLE = 3;
    // 用於設定 audio recording mode
    protected static final int RECORD_MODE_DISABLE = 1;

    /**
     * Starts true, so a fresh instance reports its tuned values until setEnabled(false) is called.
     */
    protected boolean enabled = true;

    protected  AudioRecordPara(){}

    /**
     * Upper-cases the first letter after the start or after any whitespace and keeps every other
     * character as is. Non-letters do not use up the pending capital, so "1abc x" becomes "1Abc
     * X".
     */
    private static String capitalize(String str) {
        // Null or empty input is returned unchanged.
        if ( TextUtils.isEmpty(str) ) {
            return str;
        }

        char[] arr = str.toCharArray();
        boolean capitalizeNext = true;

        StringBuilder phrase = new StringBuilder();
        for (char c : arr) {
            if ( capitalizeNext && Character.isLetter(c) ) {
                phrase.append(Character.toUpperCase(c));
                capitalizeNext = false;
                // The continue skips the shared append below, so the upper-cased letter is not
                // added a second time.
                continue;
            } else if (Character.isWhitespace(c)) {
                capitalizeNext = true;
            }
            phrase.append(c);
        }

        return phrase.toString();
    }

    // 依據當前使用設備的型號，取出對應的 AEC 設定。
    public static AudioRecordPara getAudioRecordPara() {
        // Both names are only logged and tested here; they are not kept.
        String deviceName = getDeviceName();
        String brandName = getBrandName();
        Log.v("JSW", "Device Name = " + deviceName);
        Log.v("JSW", "Brand Name = " + brandName);

        // Order matters: the model rules run before the brand rules, so an S6 or S5 gets its own
        // values instead of SamsungBrand's.
        if (SamsungGalaxyS6.isMe(deviceName)) {
            Log.i("JSW", "I'm Samsung Galaxy S6");
            return new SamsungGalaxyS6();
        }

        if (SamsungGalaxyS5.isMe(deviceName)) {
            Log.i("JSW", "I'm Samsung Galaxy S5");
            return new SamsungGalaxyS5();
        }

        if (SamsungBrand.isMe(brandName)) {
            Log.i("JSW", "I'm Samsung brand");
            return new SamsungBrand();
        }

        if (SonyBrand.isMe(brandName)) {
            Log.i("JSW", "I'm Sony brand");
            return new SonyBrand();
        }

        Log.i("JSW", "I'm other brand");
        return new Default();
    }

    private static String getBrandName() {
        return Build.BRAND;
    }

    /**
     * When the model starts with the manufacturer, the substring starts at the manufacturer's
     * length. With manufacturer "Sony" and model "SonyX1", the result is "X1".
     */
    private static String getDeviceName() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        // The prefix test is case-sensitive. A model that does not start with the manufacturer is
        // returned raw, without capitalize.
        return model.startsWith(manufacturer) ?
                capitalize(model.substring(manufacturer.length(), model.length())) :
                model;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
