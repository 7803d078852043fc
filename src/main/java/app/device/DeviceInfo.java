/*
 * Static helpers that report device facts (locale, network interface names, emulator traits, time
 * zone and developer-settings state) as strings or booleans. They share one static Context that
 * setContext must supply before the Context-based lookups run. Every lookup with a try block
 * catches its own exceptions and returns an empty string or false, so callers never see a throw.
 */
package app.device;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;

import java.net.NetworkInterface;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

public class DeviceInfo {
    private static final String TAG = "DeviceInfo";
    /**
     * One shared Context for the whole process; each setContext call replaces it, and getLocale
     * and isDevelopmentSettingsEnabled read it without checking for null.
     */
    private static Context context;

    public DeviceInfo() {
    }

    public static void setContext(Context ctx) {
        context = ctx;
    }

    /**
     * Builds a "language-country" tag such as "en-US"; a locale without a country gives a trailing
     * dash, as in "en-".
     */
    public static String getLocale() {
        Locale locale = null;

        try {
            // API 24 and later keep a list of locales, so the first entry is taken; older levels
            // expose only the single locale field.
            return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N? (locale = context.getResources().getConfiguration().getLocales().get(0)).getLanguage() + "-" + locale.getCountry(): (locale = context.getResources().getConfiguration().locale).getLanguage() + "-" + locale.getCountry();
        } catch (Exception ex) {
            ex.printStackTrace();
            return "";
        }
    }

    /**
     * Refuses to run until setContext has been called, logging and returning an empty string.
     */
    public static String getNetworkInterfaceNames() {
        if (context == null) {
            Log.e(TAG, "not inited");
            return "";
        } else {
            try {
                Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();
                ArrayList<String> list = new ArrayList<>();

                while(interfaces.hasMoreElements()) {
                    list.add(interfaces.nextElement().getName());
                }

                // Names are joined in enumeration order, for example "lo,wlan0"; no interfaces
                // give an empty string.
                return String.join(",", list);
            } catch (Exception ex) {
                ex.printStackTrace();
                return "";
            }
        }
    }

    public static boolean isSimulator() {
        // The marks that emulator images leave in the build fields.
        return Build.FINGERPRINT.startsWith("generic")
                || Build.HARDWARE.contains("goldfish")
                || Build.HARDWARE.contains("ranchu")
                || Build.MODEL.contains("Emulator")
                || Build.MODEL.contains("Android SDK built for");
    }

    /**
     * Returns "hours,zoneId", for example "8,Asia/Shanghai"; the hour part comes from the raw
     * offset, so daylight saving time is not counted.
     */
    public static String getTimeZoneInfo() {
        try {
            TimeZone timeZone = TimeZone.getDefault();
            // Integer division truncates toward zero, so a +5:30 offset (19800000 ms) gives 5 and
            // a -3:30 offset gives -3.
            int offset = timeZone.getRawOffset() / 3600000;
            return String.format(Locale.getDefault(), "%d,%s", offset, timeZone.getID());
        } catch (Exception ex) {
            ex.printStackTrace();
            return "";
        }
    }

    public static boolean isDevelopmentSettingsEnabled() {
        try {
            // The default 0 covers a missing setting; only the exact value 1 counts as enabled.
            return Settings.Secure.getInt(context.getContentResolver(), "development_settings_enabled", 0) == 1;
        } catch (Exception ex) {
            ex.printStackTrace();
            return false;
        }
    }
}
