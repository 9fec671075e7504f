package com.drarovio.edmdancemusicradio;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkUtil {
	/** The type of the active network ("WIFI", "MOBILE", ...), or the literal "no connection". */
	public static String getConnectivityStatusString(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo active = cm.getActiveNetworkInfo();
		if (active == null || !active.isConnected()) {
			return "no connection";
		}
		return active.getTypeName();
	}
}
