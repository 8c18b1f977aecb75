/*
 * Reads the host app's manifest meta-data to supply ad-attribution settings, server URLs and
 * feature flags to the rest of the SDK. Nearly every getter goes through getMetaDataString, which
 * returns the stored text minus its first character. The ad id is resolved once and kept in a
 * static cache. It comes either from a channel value fetched by reflection or from meta-data.
 * hasVideoPath is the one reader that uses getMetaData, which returns the value unchanged.
 */
package sdk.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import sdk.config.AdSwitchHolder;

public class AdConfig {

	/**
	 * Shared process-wide cache for getAdId; the empty string means "not resolved yet", and a null
	 * left here by getMetaDataString also counts as unresolved, so the lookup is retried on the
	 * next call.
	 */
	public static String cachedAdId = "";

	/**
	 * Returns the cached id when non-empty; otherwise it tries the reflected channel value, falls
	 * back to the OK_ADID meta-data, and caches whatever it ends with, even an empty result.
	 */
	public static String getAdId(Context context) {
		if (!TextUtils.isEmpty(cachedAdId)) {
			Log.i("adid-test", "1 getOkAdId: currentAdidValue -> " + cachedAdId);
			return cachedAdId;
		}


		//头条特殊配置
		String touTiaoAdName = AdConfig.getAdSdkName(context);

		// The reflective channel lookup runs only when the configured ad SDK name equals this
		// exact, case-sensitive literal; for any other name the id comes straight from meta-data.
		if (!TextUtils.isEmpty(touTiaoAdName) && "TouTiaoActionSDK".equals(touTiaoAdName)) {
			try {
				// Reflection keeps the channel class an optional dependency: if it is absent,
				// ClassNotFoundException is caught below and the meta-data fallback is used
				// instead.
				Class<?> forName = Class.forName("com.bytedance.hume.readapk.HumeSDK");
				Method getChannel = forName.getDeclaredMethod("getChannel", Context.class);
				// A static method is invoked, so the receiver is null; a null channel leaves the
				// cache empty, which lets the OK_ADID fallback apply.
				Object invoke = getChannel.invoke(null, context);
				if (invoke != null) {
					cachedAdId = (String) invoke;
					Log.i("adid-test", "getOkAdId: getChannel -> " + cachedAdId);
				}
			} catch (ClassNotFoundException | NoSuchMethodException | IllegalAccessException | InvocationTargetException e) {
				e.printStackTrace();
			}
		}


		// Reached either when the reflective path was skipped or when it produced nothing.
		if (TextUtils.isEmpty(cachedAdId)) {
			cachedAdId = getMetaDataString(context, "OK_ADID");
		}
		Log.i("adid-test", "2 getOkAdId: currentAdidValue -> " + cachedAdId);
		return cachedAdId;
	}

	public static String getKsAppId(Context context) {
		return getMetaDataString(context, "KS_APP_ID");
	}

	public static String getKsAppName(Context context) {
		return getMetaDataString(context, "KS_APP_NAME");
	}

	public static String getTouTiaoAppId(Context context) {
		return getMetaDataString(context, "TOU_TIAO_APP_ID");
	}


	public static String getBaiduActionSetId(Context context) {
		return getMetaDataString(context, "BAIDU_ACTION_SET_ID");
	}

	/**
	 * A missing or empty value gives the default weight 1; any other text must parse as an int
	 * after its first character is dropped, or parseInt throws to the caller.
	 */
	public static int getBaiduPayWeight(Context context) {
		String payWeightStr = getMetaDataString(context, "BAIDU_PAY_WEIGHTS");
		if (!TextUtils.isEmpty(payWeightStr)) {
			return Integer.parseInt(payWeightStr);
		}
		return 1;
	}

	public static String getBaiduSecretKey(Context context) {
		return getMetaDataString(context, "BAIDU_SECRET_KEY");
	}


	public static String getGameId(Context context) {
		return getMetaDataString(context, "OK_GAME_ID");
	}

	public static String getPlatform(Context context) {
		return getMetaDataString(context, "OK_PLATFORM");
	}


	public static String getAdSdkName(Context context) {
		return getMetaDataString(context, "OK_ADSDK_NAME");
	}

	public static String getBaseUrl(Context context) {
		return getMetaDataString(context, "OK_BASE_URL");
	}

	public static String getRebateUrl(Context context) {
		return getMetaDataString(context, "OK_REBATE_URL");
	}

	public static String getPayUrl(Context context) {
		return getMetaDataString(context, "OK_PAY_URL");
	}

	public static String getAntiUrl(Context context) {
		return getMetaDataString(context, "OK_ANTI_URL");
	}

	public static String getSocketUrl(Context context) {
		return getMetaDataString(context, "OK_SOCKET_URL");
	}

	/**
	 * Unlike getMetaDataString, this returns the raw value through toString, so non-string entries
	 * such as numbers also work. It returns "" rather than null for every missing case.
	 */
	public static String getMetaData(Context context, String propertyName) {
		Bundle bundle = null;
		ApplicationInfo appInfo = null;
		try {
			appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
		if (appInfo == null) {
			return "";
		}
		bundle = appInfo.metaData;
		if (bundle == null) {
			return "";
		}
		Object obj = bundle.get(propertyName);
		if (obj == null) {
			return "";
		}
		return obj.toString();
	}

	/**
	 * Returns null for a null context, an empty key, or a missing package manager, app info or
	 * meta-data bundle. It returns "" when the key is absent or its value is not a String. A
	 * one-character value becomes "", and any exception also leaves "".
	 */
	public static String getMetaDataString(Context context, String property) {
		if (context == null || TextUtils.isEmpty(property)) {
			return null;
		}
		String value = "";
		try {
			PackageManager packageManager = context.getPackageManager();
			if (packageManager == null) {
				return null;
			}
			ApplicationInfo applicationInfo = packageManager.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
			if (applicationInfo == null) {
				return null;
			}
			Bundle metaData = applicationInfo.metaData;
			if (metaData == null) {
				return null;
			}
			// Bundle.getString yields null for a value stored as another type, so numeric
			// meta-data reads as "" here rather than as its digits.
			String bundleData = metaData.getString(property);
			if (bundleData == null) {
				return "";
			}
			// drop the first character of the stored value
			value = bundleData.substring(1);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return value;
	}

	/**
	 * Reads the entry through getMetaData, so the first character is kept; any non-empty value
	 * counts as present.
	 */
	public static boolean hasVideoPath(Context context) {
		boolean result = true;
		String video = getMetaData(context, "OK_VIDEO_PATH");
		if (TextUtils.isEmpty(video)) {
			result = false;
		}
		return result;
	}

	/**
	 * Same parsing rule as getBaiduPayWeight: absent or empty gives 1, otherwise the value must be
	 * an integer.
	 */
	public static int getGdtPayWeight(Context context) {
		String gdtPayWeight = getMetaDataString(context, "GDT_PAY_WEIGHTS");
		int weight = 1;
		if (!TextUtils.isEmpty(gdtPayWeight)) {
			weight = Integer.parseInt(gdtPayWeight);
		}
		return weight;
	}

	public static String getGdtAppSecretKey(Context context) {
		String key = getMetaDataString(context, "GDT_APP_SECRET_KEY");
		return key;
	}

	public static String getGdtUserActionSetId(Context context) {
		String userActionSetId = getMetaDataString(context, "GDT_USER_ACTION_SET_ID");
		return userActionSetId;
	}

	public static boolean isDebugMode(Context context) {
		String isDebugFlag = getMetaDataString(context, "OK_DEBUG");
		// The comparison ignores case, so "TRUE" and "True" both enable debug mode; null, empty or
		// any other text gives false.
		if (!TextUtils.isEmpty(isDebugFlag) && "true".equalsIgnoreCase(isDebugFlag)) {
			return true;
		}
		return false;
	}

	/**
	 * This flag comes from AdSwitchHolder's stored switch value rather than from the manifest, and
	 * it is true only for a case-insensitive "true".
	 */
	public static boolean isSdkEnabled(Context context) {
		String isSdkEnabled = AdSwitchHolder.getInstance(context).getSwitchValue();
		if (!TextUtils.isEmpty(isSdkEnabled) && "True".equalsIgnoreCase(isSdkEnabled)) {
			return true;
		}
		return false;
	}

	public static boolean isShowCustomerService(Context context) {
		String isShowCs = getMetaDataString(context, "OK_IS_SHOW_CS");
		if (!TextUtils.isEmpty(isShowCs) && "True".equalsIgnoreCase(isShowCs)) {
			return true;
		}
		return false;
	}

	public static String getUcAdAppId(Context context) {
		String userActionSetId = getMetaDataString(context, "UC_AD_APP_ID");
		return userActionSetId;
	}

	public static String getUcAdAppName(Context context) {
		String userActionSetId = getMetaDataString(context, "UC_AD_APP_NAME");
		return userActionSetId;
	}

}
