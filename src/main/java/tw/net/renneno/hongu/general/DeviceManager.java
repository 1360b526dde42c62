/*
 * Builds a JSON description of the app and device: app name and version, OS release, model,
 * ANDROID_ID, and fixed push and environment flags. It also saves ANDROID_ID under "deviceuid" in
 * the "Preference" shared preferences, which is the value Common.decryptFile hashes into its AES
 * key, so this must run before any decryption.
 */
package tw.net.renneno.hongu.general;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.util.Log;

import org.json.JSONObject;

import tw.com.renneno.ctms.entrust.R;

public class DeviceManager {
  public JSONObject getDeviceInfo() {
    JSONObject deviceInfo = new JSONObject();

    PackageManager packageManager = HonguActivity.getInstance().getPackageManager();
    try {
      PackageInfo pinfo = packageManager.getPackageInfo(HonguActivity.getInstance().getPackageName(),0);

      String version = pinfo.versionName;
      String appname = HonguActivity.getInstance().getString(R.string.app_name);
      String osVersion = android.os.Build.VERSION.RELEASE;

      String android_id = Settings.Secure.getString(HonguActivity.getInstance().getContentResolver(), Settings.Secure.ANDROID_ID);		

      String devicename = android.os.Build.MODEL;
	  // devicename and devicemodel both carry Build.MODEL.
	  String model = android.os.Build.MODEL;

      deviceInfo.put("app_uuid", "");
      deviceInfo.put("appname", appname);
      deviceInfo.put("appversion", version);
      deviceInfo.put("deviceos", "ANDROID");
      deviceInfo.put("deviceuid", android_id);
      deviceInfo.put("deviceversion", osVersion);
      deviceInfo.put("devicemodel", model);
      deviceInfo.put("devicename", devicename);
      deviceInfo.put("pushbadge", "ON");
      deviceInfo.put("pushalert", "ON");
      deviceInfo.put("pushsound", "ON");
      deviceInfo.put("environment", "PRODUCTION");

      SharedPreferences GlobalVar = HonguActivity.getInstance().getSharedPreferences("Preference", Context.MODE_PRIVATE);
      // commit writes synchronously, so the id is stored before this method returns.
      GlobalVar.edit().putString("deviceuid", android_id).commit();
    }
    catch (Exception e) {
      Log.e("DroidGap", "DeviceManager.getDeviceInfo: " + e.getMessage());
    }

    return deviceInfo;
  }
}
