package com.Bralatro.iMeter.sketch3.util;

import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;

import com.PF5BleApplication;

import java.util.Locale;

/**
 * The application: the BLE link of PF5BleApplication plus the language the user chose on the
 * services page, kept across restarts.
 */
public class UILApplication extends PF5BleApplication {
    /**
     * The language in use. Constant.getBackAddress picks the server by it.
     */
    public static Locale yunsi;
    private static final String KEY_LOCALE = "locale";
    /**
     * Indexed by ServiceMainActivity.LOCALE_EN (1) and LOCALE_ZH (2).
     */
    private static final Locale[] LOCALES = {null, Locale.ENGLISH, Locale.SIMPLIFIED_CHINESE};

    @Override
    public void onCreate() {
        super.onCreate();
        int kept = getPreferences().getInt(KEY_LOCALE, 0);
        applyLocale(kept == 0 ? getResources().getConfiguration().locale : LOCALES[kept]);
    }

    /**
     * Keeps the language (1 English, 2 Chinese) and applies it to the resources; false for any
     * other value, which changes nothing.
     */
    public boolean set_Locale(int locale) {
        if (locale < 1 || locale >= LOCALES.length) {
            return false;
        }
        getPreferences().edit().putInt(KEY_LOCALE, locale).commit();
        applyLocale(LOCALES[locale]);
        return true;
    }

    private SharedPreferences getPreferences() {
        return getSharedPreferences("UILApplication", MODE_PRIVATE);
    }

    private void applyLocale(Locale locale) {
        yunsi = locale;
        Locale.setDefault(locale);
        Resources resources = getResources();
        Configuration config = resources.getConfiguration();
        config.setLocale(locale);
        resources.updateConfiguration(config, resources.getDisplayMetrics());
    }
}
