/*
 * Static helpers that ask the platform whether the app holds camera, audio, storage and
 * fine-location permissions, and whether device location is switched on. They also start the
 * runtime permission dialog when a permission is missing. Each check method only reads state and
 * returns a boolean. Each verify method returns nothing: when its permission is absent, it passes
 * an array to ActivityCompat.requestPermissions, and the answer arrives later in the calling
 * Activity's permission-result callback, tagged with the given requestId.
 */
package com.Player.web.websocket;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import androidx.core.app.ActivityCompat;

import androidx.core.content.PermissionChecker;

/**
 * The InlinedApi suppression covers constants such as the location-mode setting, which
 * checkGPSIsOpen reads only after its API-level check.
 */
@SuppressLint("InlinedApi")
public class PermissionUtils {

	//是否有摄像头权限
	public static boolean checkCameraPermission(Context context){
		if(PermissionChecker.checkSelfPermission(context, Manifest.permission.CAMERA)!= PackageManager.PERMISSION_GRANTED)
		{
			return false;
		}else {
			return true;
		}
	}
	
	/**
	 * On API 19 and later the location-mode setting decides: off gives false, any other mode gives
	 * true, and a missing setting also gives false. Earlier releases use the allowed-providers
	 * string instead, where null or empty means location is off.
	 */
	public static boolean checkGPSIsOpen(Context context) {
		if (Build.VERSION.SDK_INT >= 19) {
			int locationMode = 0;
			try {
				locationMode = Settings.Secure.getInt(context.getContentResolver(), Settings.Secure.LOCATION_MODE);
			} catch (Settings.SettingNotFoundException e) {
				e.printStackTrace();
				return false;
			}
			if (locationMode == Settings.Secure.LOCATION_MODE_OFF) return false;
			else return true;
		} else {
			String locationProviders = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.LOCATION_PROVIDERS_ALLOWED);
			if (TextUtils.isEmpty(locationProviders)) return false;
			else return true;
		}
	}
	
	//是否有录音权限
	public static boolean checkRecordePermission(Context context){
		if(PermissionChecker.checkSelfPermission(context, Manifest.permission.RECORD_AUDIO)!= PackageManager.PERMISSION_GRANTED){
			
			return false;
		}else {
			return true;
		}
		
	}

	//是否有存储权限
	public static boolean checkStoragePermission(Activity activity){
		if (PermissionChecker.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
			return false;
		}else {
			return true;
		}
	}

	public static boolean checkWifiPermission(Context context)
	{
		return PermissionChecker.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
	}
	
	//动态请求 ACCESS_FINE_LOCATION  ACCESS_COARSE_LOCATION
	public static void verifyWifiPermissions(Context contest, int requestId) {
		// Only fine location is tested, yet three permissions are requested. The context must be
		// an Activity, or the cast below throws ClassCastException.
		if (PermissionChecker.checkSelfPermission(contest, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
			// We don't have permission so prompt the user
			String[] permissions = {
					Manifest.permission.ACCESS_FINE_LOCATION,
					Manifest.permission.ACCESS_COARSE_LOCATION,
					Manifest.permission.ACCESS_WIFI_STATE,
			};
			ActivityCompat.requestPermissions(
					(Activity) contest,
					permissions,
					requestId
					);
		}
	}
	
	//动态请求权限
	public static void verifyCameraPermissions(Context contest,int requestId) {
		
		if(PermissionChecker.checkSelfPermission(contest,Manifest.permission.CAMERA)!= PackageManager.PERMISSION_GRANTED){
			String [] permissions={
					Manifest.permission.CAMERA
				};
			ActivityCompat.requestPermissions(
						(Activity) contest,
						permissions,
						requestId
						);
		}
	}
	
	public static void verifyRecordePermissions(Context contest,int requestId) {

		if(PermissionChecker.checkSelfPermission(contest,Manifest.permission.RECORD_AUDIO)!= PackageManager.PERMISSION_GRANTED){
			String [] permissions={
					Manifest.permission.RECORD_AUDIO
				};
			ActivityCompat.requestPermissions(
						(Activity) contest,
						permissions,
						requestId
						);
		}
	}

	public static void verifyStoragePermissions(Context contest,int requestId) {

		// Write access alone decides whether to ask, but read and write access are requested
		// together.
		if(PermissionChecker.checkSelfPermission(contest,Manifest.permission.WRITE_EXTERNAL_STORAGE)!= PackageManager.PERMISSION_GRANTED){
			String [] permissions={
					Manifest.permission.READ_EXTERNAL_STORAGE,
					Manifest.permission.WRITE_EXTERNAL_STORAGE
			};
			ActivityCompat.requestPermissions(
					(Activity) contest,
					permissions,
					requestId
			);
		}
	}
}
