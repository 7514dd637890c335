/*
 * Reads the Android device's network state and picks an HTTP proxy host from the current mobile
 * access point. getProxyHost returns null on Wi-Fi, otherwise checks the mobile network's extra
 * info and then the preferred APN row. applyProxy puts that result into an Apache HttpClient's
 * default route or clears it. getNetworkType separately reports "WIFI", the mobile subtype name or
 * "unknown".
 */
package com.netease.tech.analysis.device;

import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.text.TextUtils;

import org.apache.http.HttpHost;
import org.apache.http.client.HttpClient;
import org.apache.http.conn.params.ConnRoutePNames;

public class NetworkProxyUtils {

	/**
	 * Queried only when the mobile extra info names none of the three fixed access points.
	 */
	public static Uri PREFERRED_APN_URI = Uri.parse("content://telephony/carriers/preferapn");

	public static String getProxyHost(Context context) {
		if (context == null) {
			return null;
		}
		if (isWifiConnected(context)) {
			return null;
		}
		try {
			String proxy_host = null;
			ConnectivityManager conn_mgr = (ConnectivityManager) context
					.getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
			if (conn_mgr != null) {
				NetworkInfo info = conn_mgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
				if (info != null) {
					String extra_info = info.getExtraInfo();
					if (extra_info != null) {
						// Lowercasing makes the match case-insensitive, so "CMWAP" matches too.
						extra_info = extra_info.toLowerCase();
						if (extra_info.equals("cmwap") || extra_info.equals("3gwap")
								|| extra_info.equals("uniwap")) {
							proxy_host = "10.0.0.172";
						} else {
							Cursor mCursor = context.getContentResolver().query(PREFERRED_APN_URI, null, null, null,
									null);
							if (mCursor != null) {
								try {
									// Only the first row is read; an empty cursor or missing
									// "user" column throws and is caught below, yielding null,
									// while finally still closes the cursor.
									mCursor.moveToFirst();
									String proxyStr = mCursor
											.getString(mCursor.getColumnIndex("user"));
									if (!TextUtils.isEmpty(proxyStr)
											&& proxyStr.toLowerCase().startsWith("ctwap")) {
										proxy_host = "10.0.0.200";
									}
								} finally {
									mCursor.close();
								}
							}
						}
					}
				}
			}
			return proxy_host;
		} catch (Exception ex) {
			return null;
		}
	}

	@SuppressWarnings("deprecation")
	public static void applyProxy(HttpClient httpClient, Context context) {
		if (httpClient == null || context == null) {
			return;
		}
		String proxyHost = getProxyHost(context);
		if (proxyHost != null) {
			// The proxy is always port 80 over plain HTTP; a null host removes any proxy left by
			// an earlier call, so moving to Wi-Fi clears it.
			HttpHost proxy = new HttpHost(proxyHost, 80, "http");
			httpClient.getParams().setParameter(ConnRoutePNames.DEFAULT_PROXY, proxy);
		} else {
			httpClient.getParams().removeParameter(ConnRoutePNames.DEFAULT_PROXY);
		}
	}

	/**
	 * Context must be non-null here; only the active network is checked, so a connected Wi-Fi that
	 * is not active gives false.
	 */
	public static boolean isWifiConnected(Context context) {
		ConnectivityManager connManager = (ConnectivityManager) context
				.getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
		if (connManager == null) {
			return false;
		}
		NetworkInfo netInfo;
		try {
			netInfo = connManager.getActiveNetworkInfo();
		} catch (Exception e) {
			return false;
		}

		return netInfo != null && netInfo.getType() == ConnectivityManager.TYPE_WIFI;
	}
	
	
	
	
	  public static String getNetworkType(Context context) {
	        //检查权限
	        PackageManager packageManager = context.getPackageManager();
	        boolean permission = (PackageManager.PERMISSION_GRANTED ==
	                packageManager.checkPermission("android.permission.ACCESS_NETWORK_STATE", context.getPackageName()));
	        if (!permission) {
	            return "unknown";
	        }
	        
	        //获取网络类型
	        ConnectivityManager connectivityManager = (ConnectivityManager) context
	                .getSystemService(Context.CONNECTIVITY_SERVICE);
	        if (connectivityManager == null) {
	            return "unknown";
	        }
	       
	        NetworkInfo wifiNetworkInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
	        // Wi-Fi is checked first, so with both connected the result is "WIFI"; a connected
	        // mobile network returns its subtype name, such as "LTE".
	        if (wifiNetworkInfo != null && wifiNetworkInfo.getState() == NetworkInfo.State.CONNECTED) {
	            return "WIFI";
	        } else {
	            NetworkInfo mobileNetworkInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
	            if (mobileNetworkInfo != null && mobileNetworkInfo.getState() == NetworkInfo.State.CONNECTED) {
	                return mobileNetworkInfo.getSubtypeName();
	            } else {
	                return "unknown";
	            }
	        }	
	    }
}
