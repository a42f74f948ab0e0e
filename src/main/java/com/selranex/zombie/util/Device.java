/*
 * Gathers facts about the device, the app and the network from Android system services, /proc
 * files and a shell command, mostly through the activity held by GameContext. getDeviceInfo builds
 * the SFSObject that goes with a login. getDeviceInfos joins model, screen, memory, CPU and app
 * version into one pipe-separated string. Several methods catch errors, log them and return an
 * empty or fallback value instead of throwing. String preferences are stored in one private
 * SharedPreferences file.
 */
package com.selranex.zombie.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.StatFs;
import android.telephony.TelephonyManager;
import android.text.format.Formatter;
import android.util.DisplayMetrics;
import android.util.Log;

import com.smartfoxserver.v2.entities.data.ISFSObject;
import com.smartfoxserver.v2.entities.data.SFSObject;
import com.selranex.zombie.GameContext;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;

/**
 * contains some useful members about system
 */
public class Device {

	private static final String TAG = Device.class.getName();
	/**
	 * The only preferences file read by getPref and written by setPref, opened with MODE_PRIVATE.
	 */
	private static final String SHARED_PREF = "ZB_PREF";
	
	/**
	 * Same lookup as getAppVersionName, but returns "unknown" instead of "" when the package
	 * lookup fails.
	 */
	public static String getAppVersion()
	{
		Activity act = GameContext.getGameActivity();
		int flags = PackageManager.GET_CONFIGURATIONS;
		String appVersionName = "";
		try
		{
		    String packageName = act.getPackageName();
		    PackageInfo packageInfo = act.getPackageManager().getPackageInfo(packageName, flags);
		    appVersionName = packageInfo.versionName;
		    Log.i(TAG, "SimManor app version:" + appVersionName);
		}
		catch (Exception e)
		{
			Log.e(TAG, "getAppVersionName() error", e);
			appVersionName = "unknown";
		}
		
		return appVersionName;
	}

	/**
	 * Converts versionCode to a decimal string, for example 42 becomes "42". Returns "" on
	 * failure.
	 */
	public static String getAppVersionCode()
	{
		String softwareVersionCode = "";
		try
		{
		    String packageName = GameContext.getGameActivity().getPackageName();
		    int flags = PackageManager.GET_CONFIGURATIONS;
		    PackageInfo packageInfo = GameContext.getGameActivity().getPackageManager().getPackageInfo(packageName, flags);
		    int versionCode = packageInfo.versionCode;
		    softwareVersionCode = String.valueOf(versionCode);
		    Log.i(TAG, "appVersionCode:" + softwareVersionCode);
		}
		catch (Exception e)
		{
			Log.e(TAG, "getAppVersionCode", e);
		}
		
		return softwareVersionCode;
	}

	public static String getAppVersionName()
	{
		String appVersionName = "";
		try
		{
		    String packageName = GameContext.getGameActivity().getPackageName();
		    int flags = PackageManager.GET_CONFIGURATIONS;
		    PackageInfo packageInfo = GameContext.getGameActivity().getPackageManager().getPackageInfo(packageName, flags);  
		    appVersionName = packageInfo.versionName;
		    Log.i(TAG, "appVersionName:" + appVersionName);
		}
		catch (Exception e)
		{
			Log.e(TAG, "getAppVersionName", e);
		}
		
		return appVersionName;
	}

	public static String getCountry() {
		return GameContext.getGameActivity().getResources().getConfiguration().locale.getCountry();
	}

	public static String getDeviceAccountInfo()
	{
		return "";
	}

	/**
	 * Returns availMem in bytes as reported by ActivityManager.MemoryInfo.
	 */
	public static long getDeviceAvaiableMemory(Context context)
	{
		ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		ActivityManager.MemoryInfo outInfo = new ActivityManager.MemoryInfo();
		activityManager.getMemoryInfo(outInfo);
		return outInfo.availMem;
	}

	public static String getDeviceAvaialbeMemorySize(Context context)
	{
		return Formatter.formatFileSize(context, getDeviceAvaiableMemory(context));
	}

	/**
	 * Runs cat on /proc/cpuinfo and keeps only lines that start with exactly "Processor",
	 * "BogoMIPS" or "Hardware". The match is case-sensitive, so a line starting with lowercase
	 * "processor" is skipped. The first kind is prefixed with a space and the other two with a
	 * comma, so the lines "Processor : A", "BogoMIPS : B" and "Hardware : C" become " Processor :
	 * A,BogoMIPS : B,Hardware : C". If the command fails, the result is "".
	 */
	public static String getDeviceCPUInfo()
	{
		String rt = "";
		try
		{
			String[] args = { "/system/bin/cat", "/proc/cpuinfo" };
			String cmdResult = CMDExecute.run(args, "/system/bin/");
			String[] lines = cmdResult.split("\n");
			StringBuffer sb = new StringBuffer();
			for (String line : lines)
			{
				if (line.startsWith("Processor"))
				{
					sb.append(" ");
				}
				else if (line.startsWith("BogoMIPS"))
				{
					sb.append(",");
				}
				else if (line.startsWith("Hardware"))
				{
					sb.append(",");
				}
				else
					continue;
				sb.append(line);
			}
			
			rt = sb.toString();
		}
		catch (IOException e)
		{
			Log.e(TAG, "getDeviceCpuInfo()", e);
		}
		
		return rt;
	}

	public static String getDeviceId() {
		return DeviceId.getDeviceId();
	}
	
	/**
	 * The context must be an Activity because of the cast below. If the telephony lookup or either
	 * query throws, operator_name becomes "UNKNOWN" and network_type becomes NETWORK_TYPE_UNKNOWN,
	 * while the model and screen fields are still filled in.
	 */
	public static ISFSObject getDeviceInfo(Context context) {
		ISFSObject ret = new SFSObject();
		ret.putUtfString("model", Build.MODEL);
		ret.putUtfString("os_version", android.os.Build.VERSION.RELEASE);
		ret.putUtfString("os_build", android.os.Build.DISPLAY);
		DisplayMetrics metrics = new DisplayMetrics();
		((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(metrics);
		ret.putInt("screen_w", metrics.widthPixels);
		ret.putInt("screen_h", metrics.heightPixels);
		ret.putInt("screen_density", metrics.densityDpi);
		try {
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			ret.putUtfString("operator_name", tm.getNetworkOperatorName());
			ret.putInt("network_type", tm.getNetworkType());
		} catch (Exception e) {
			ret.putUtfString("operator_name", "UNKNOWN");
			ret.putInt("network_type", TelephonyManager.NETWORK_TYPE_UNKNOWN);
		}
		
		return ret;
	}

	/**
	 * Produces a string of the form
	 * "MODEL,os:DISPLAY,sdk-ver:N|WxH,dpi:D|memory:avail/total|cpu|App-ver:V|lang:ll_CC". Here dpi
	 * is metrics.density, the scale factor, not the densityDpi used by getDeviceInfo.
	 */
	public static String getDeviceInfos(Context context) {
		StringBuffer sb = new StringBuffer();
		String softwareVersionName = getAppVersion();
		DisplayMetrics metrics = new DisplayMetrics();
		((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(metrics);
		
		String screen_info = metrics.widthPixels + "x" + metrics.heightPixels;
		sb.append(android.os.Build.MODEL + ",os:" + android.os.Build.DISPLAY + ",sdk-ver:" + android.os.Build.VERSION.SDK_INT).append("|").append(screen_info).append(",dpi:" + metrics.density);
		String totalMem = getDeviceTotalMemory(context);
		sb.append("|memory:" + getDeviceAvaialbeMemorySize(context) + "/" + totalMem).append("|" + getDeviceCPUInfo() ).append("|App-ver:" + softwareVersionName).append("|lang:" + Locale.getDefault().getLanguage())
		        .append("_"+ Locale.getDefault().getCountry() );
		return sb.toString();
	}

	public static String getDeviceMacAddr(Context context)
	{
		WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		WifiInfo info = wifi.getConnectionInfo();
		return info.getMacAddress();
	}

	public static String getDeviceModel()
	{
		return Build.MODEL;
	}

	/**
	 * Reads only the first line of /proc/meminfo and takes its second whitespace-separated field
	 * as kilobytes. For example, "MemTotal: 2048000 kB" gives 2048000 × 1024 = 2097152000 bytes.
	 * On an IOException the total stays 0, which is then formatted as zero.
	 */
	public static String getDeviceTotalMemory(Context context)
	{
		long total_size = 0;
		
		try (BufferedReader reader = new BufferedReader(new FileReader("/proc/meminfo"), 8192))
		{
			String line = reader.readLine();
			String[] fields = line.split("\\s+");
			Log.d(TAG, "getDeviceTotalMemory():" + line);
			// The 1024L forces long arithmetic. With an int multiplier, any value above 2097151 kB
			// would overflow, while parseInt itself still limits the field to the int range.
			total_size = Integer.parseInt(fields[1]) * 1024L;
		}
		catch (IOException e)
		{
			Log.e(TAG, "getDeviceTotalMemory()", e);
		}
		
		return Formatter.formatFileSize(context, total_size);
	}

	/**
	 * get handset info
	 */
	public static String getHandSetInfo()
	{
		try
		{
			String HandSetInfo = "Model:" + Build.MODEL + ",SDKVersion:" + Build.VERSION.SDK + ",SYSVersion:" + Build.VERSION.RELEASE;
			Log.i(TAG, "HandSetInfo:" + HandSetInfo);
			return HandSetInfo;
		}
		catch (Exception e)
		{
			Log.e(TAG, "getHandSetInfo", e);
		}
		
		return "";
	}

	/**
	 * get language
	 */
	public static String getLanguage()
	{
		String language = Locale.getDefault().getLanguage();
		
		if (language.compareTo("zh") == 0)
		{
			String language_ex = Locale.getDefault().toString();
			if (language_ex.equals("zh_CN") || language_ex.equals("zh_CN_#Hans"))
				language = "zh-Hans";
			else
				language = "zh-Hant";
		}

		return language;
	}
	
	/**
	 * get network type
	 * 
	 * @return active network type
	 */
	public static int getNetWorkType(Context context)
	{
		ConnectivityManager connectivityManager = (ConnectivityManager) context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
		if (connectivityManager != null) {
            NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
            if (activeNetInfo != null) {
                return activeNetInfo.getType();
            }
		}
    	return -1;
	}
	
	/**
	 * Returns "" when the key has never been set.
	 */
	public static String getPref(String key) {
		SharedPreferences settings = GameContext.getGameActivity().getSharedPreferences(SHARED_PREF, Context.MODE_PRIVATE);
		return settings.getString(key, "");
	}

	/**
	 * judge whether has enough space on the cache device
	 */
	public static boolean hasEnoughSpace(int lengthByteNeeded)
	{
		Log.i(TAG, "hasEnoughSpace:" + lengthByteNeeded);
		
		StatFs stat = new StatFs(GameContext.getGameActivity().getCacheDir().getAbsolutePath());
		long freeSize = stat.getAvailableBlocksLong() * stat.getBlockSizeLong();
		Log.i(TAG, "hasEnoughSpace free size:" + freeSize);

		return lengthByteNeeded <= freeSize;
	}
	
	public static boolean isDebugMode() {
		ApplicationInfo info = GameContext.getGameActivity().getApplicationInfo();
		// True only when the installed app carries the FLAG_DEBUGGABLE bit.
		return (info.flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
	}
	
	/**
	 * Is device connected to network
	 */
	public static boolean isDeviceNetworkAvailable(Context context)
	{
		// Uses the application context. Returns false when there is no manager, no active network,
		// or the active network reports itself unavailable.
		ConnectivityManager connectivityManager = (ConnectivityManager) context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
		if (connectivityManager == null)
			return false;
		
		NetworkInfo info = connectivityManager.getActiveNetworkInfo();
		
		return info != null && info.isAvailable();
	}
	
	public static void setPref(String key, String value) {
		SharedPreferences settings = GameContext.getGameActivity().getSharedPreferences(SHARED_PREF, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString(key, value);
		// commit writes synchronously on the calling thread and returns whether the write
		// succeeded, but that result is ignored here.
		editor.commit();
	}

	/**
	 * Runs external commands.
	 */
	static class CMDExecute
	{
		/**
		 * Runs cmd (cmd[0] is the executable) in workdirectory and returns its combined output;
		 * nothing is run when workdirectory is null.
		 */
		public static synchronized String run(String[] cmd, String workdirectory) throws IOException
		{
			String result = "";
			try
			{
				ProcessBuilder builder = new ProcessBuilder(cmd);
				InputStream in = null;
				if (workdirectory != null)
				{
					builder.directory(new File(workdirectory));
					builder.redirectErrorStream(true);
					Process process = builder.start();
					in = process.getInputStream();
					byte[] re = new byte[1024];
					int count;
					while ((count = in.read(re)) != -1)
					{
						// Each chunk of up to 1024 bytes is decoded on its own with the default
						// charset and appended to the result.
						result = result + new String(re, 0, count);
					}
				}
				
				if (in != null)
					in.close();
			}
			catch (Exception e)
			{
				Log.e(TAG, "CMDExecute.run()", e);
			}
			
			return result;
		}
	}
}
