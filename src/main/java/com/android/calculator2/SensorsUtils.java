/*
 * Sets up the Sensors Data analytics SDK and sends user-action events through it. init must run
 * first: it stores the context that later calls read and creates the shared SDK instance. It then
 * registers the lowercase, colon-free Wi-Fi MAC, or the Android ID, as the user identity and as a
 * super property attached to each event. helpUserActionEvent then tracks a help_user_action event
 * carrying the given action string.
 */
package com.android.calculator2;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.util.Log;

import com.sensorsdata.analytics.android.sdk.SensorsDataAPI;

import org.json.JSONObject;

public class SensorsUtils {
    private static final String TAG = "SensorsUtils";
    /**
     * Set by init and read by every later method, which fetch the shared SDK instance and system
     * services through it.
     */
    private static Context _context = null;
    private static final String SA_SERVER_URL = "https://bi.analytics.example/sa";
    private static final String SA_CONFIGURE_URL = "https://bi.analytics.example:81/api/vtrack/config";

    //初始化神策
    public static void init(Context mContext) {
        _context = mContext;
        SensorsDataAPI.sharedInstance(mContext, SA_SERVER_URL, SA_CONFIGURE_URL, SensorsDataAPI.DebugMode.DEBUG_OFF);

        // A failure while reading the id or building the properties is caught and printed, so the
        // SDK stays created but without an identity.
        try {
            String mac = getMac();
            SensorsDataAPI.sharedInstance(_context).identify(mac);

            JSONObject properties = new JSONObject();
            properties.put("mac", mac);
            properties.put("product", "help");
            properties.put("type", "app");
            SensorsDataAPI.sharedInstance(_context).registerSuperProperties(properties);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    //上传
    public static void helpUserActionEvent(String userAction) {
        Log.d(TAG, userAction);
        try {
            JSONObject properties = new JSONObject();
            properties.put("user_action", userAction);
            SensorsDataAPI.sharedInstance(_context).track("help_user_action", properties);
            Log.d(TAG, userAction);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static String getMac() {
        String strMac = getMACAddress();
        // Example: "AA:BB:CC:11:22:33" becomes "aabbcc112233"; an Android ID has no colons, so
        // only its case changes.
        strMac = strMac.replace(":", "");
        strMac = strMac.toLowerCase();

        return strMac;

    }

    private static String getMACAddress() {
        WifiManager localWifiManager = (WifiManager) _context.getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = localWifiManager.getConnectionInfo();

        String macAddress = wifiInfo.getMacAddress();
        // Since Android 6 every app reads the same placeholder, so the device's own id stands in.
        if ("02:00:00:00:00:00".equals(macAddress)) {
            macAddress = Settings.Secure.getString(_context.getContentResolver(), Settings.Secure.ANDROID_ID);
        }

        return macAddress;
    }

}
