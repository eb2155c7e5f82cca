/*
 * Collects small network helpers: a connectivity check, a support email intent, an airplane-mode
 * switch and plain HTTP GET downloads. Both GET methods share open, which applies the timeouts and
 * turns any status other than 200 into null. requestXML reads the whole body into a string and
 * disconnects; downloadUrl hands the open stream to the caller, who then owns it. Failures are
 * logged and returned as null rather than thrown.
 */
package com.telmero.tools;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class NetworkTools {
	private static final String TAG = "NetworkTools";
	/**
	 * Milliseconds, used as both the connect timeout and the read timeout.
	 */
	private static final int TIMEOUT = 15000;

	public static boolean isNetworkConnected(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Null when no network is active, which counts as not connected.
		NetworkInfo info = manager.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	public static Intent getServiceEmailIntent(Context context) {
		// An empty prefix leaves the subject as the app's name and version alone.
		return getServiceEmailIntent(context, "");
	}

	/**
	 * An email to the app's support address; the subject is the prefix followed by the app's name
	 * and version.
	 */
	public static Intent getServiceEmailIntent(Context context, String subjectPrefix) {
		PackageManager pm = context.getPackageManager();
		// For example, a label "Snooze" and version "1.2" give "Snooze 1.2", with the prefix
		// placed in front of it.
		String app = pm.getApplicationLabel(context.getApplicationInfo()) + " "
				+ ApplicationUtilities.getVersion(context);
		// the address is the app's own string resource service_email
		int addressId = context.getResources().getIdentifier("service_email", "string", context.getPackageName());
		Intent intent = new Intent(Intent.ACTION_SEND);
		// The message/rfc822 type limits the choice of receiving apps to ones that handle email.
		intent.setType("message/rfc822");
		intent.putExtra(Intent.EXTRA_EMAIL, new String[] { context.getString(addressId) });
		intent.putExtra(Intent.EXTRA_SUBJECT, subjectPrefix + app);
		return intent;
	}

	/**
	 * Switches airplane mode. Newer platforms refuse the write to apps; that is logged and
	 * otherwise ignored.
	 */
	@SuppressWarnings("deprecation")
	public static void setAirplaneMode(Context context, boolean on) {
		try {
			// Before API 17 the flag is a System setting; from API 17 it lives in Global settings.
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
				Settings.System.putInt(context.getContentResolver(), Settings.System.AIRPLANE_MODE_ON, on ? 1 : 0);
			} else {
				Settings.Global.putInt(context.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, on ? 1 : 0);
			}
			// Broadcasts the change with the new state in the "state" extra, so receivers learn of
			// the switch.
			Intent intent = new Intent(Intent.ACTION_AIRPLANE_MODE_CHANGED);
			intent.putExtra("state", on);
			context.sendBroadcast(intent);
		} catch (SecurityException e) {
			Log.w(TAG, "airplane mode not changed: " + e.getMessage());
		}
	}

	/**
	 * HTTP GET; the body decoded with the charset the response names (UTF-8 if none), or null if
	 * nothing came.
	 */
	public static String requestXML(String url) {
		HttpURLConnection connection = null;
		try {
			connection = open(url);
			// open already logged and disconnected for a non-200 status.
			if (connection == null) {
				return null;
			}
			InputStream in = connection.getInputStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int read;
			while ((read = in.read(buffer)) > 0) {
				body.write(buffer, 0, read);
			}
			// Closed only when reading succeeds; disconnect in finally releases the connection on
			// every path.
			in.close();
			// Decodes with the charset named in Content-Type, or UTF-8 when none is named.
			return body.toString(getCharset(connection.getContentType()));
		} catch (IOException e) {
			Log.e(TAG, url + ": " + e.getMessage(), e);
			return null;
		} finally {
			// Runs on success, on failure and on the early return, because a connection was opened
			// in each of those cases.
			if (connection != null) {
				connection.disconnect();
			}
		}
	}

	/**
	 * HTTP GET; the body as a stream for the caller to read and close, or null if nothing came.
	 */
	public static InputStream downloadUrl(String url) {
		try {
			HttpURLConnection connection = open(url);
			// The connection is left open so the stream stays readable, and closing it is up to
			// the caller.
			return connection == null ? null : connection.getInputStream();
		} catch (IOException e) {
			Log.e(TAG, url + ": " + e.getMessage(), e);
			return null;
		}
	}

	/**
	 * Before Froyo, reusing a pooled connection could break its stream, so keep-alive is turned off
	 * there.
	 */
	public static void disableConnectionReuseIfNecessary() {
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.FROYO) {
			System.setProperty("http.keepAlive", "false");
		}
	}

	/**
	 * getResponseCode sends the request, so any status but 200, including a 3xx, is treated as
	 * failure.
	 */
	private static HttpURLConnection open(String url) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		connection.setConnectTimeout(TIMEOUT);
		connection.setReadTimeout(TIMEOUT);
		connection.setRequestMethod("GET");
		if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
			Log.w(TAG, url + ": HTTP " + connection.getResponseCode());
			connection.disconnect();
			return null;
		}
		return connection;
	}

	private static String getCharset(String contentType) {
		if (contentType != null) {
			// "text/xml; charset="ISO-8859-1"" splits into two parts, and the second gives
			// ISO-8859-1 once the quotes are removed.
			for (String param : contentType.split(";")) {
				param = param.trim();
				// Compared in lower case so "Charset=" and "CHARSET=" also match; the value keeps
				// its own case.
				if (param.toLowerCase().startsWith("charset=")) {
					return param.substring("charset=".length()).replace("\"", "");
				}
			}
		}
		return "UTF-8";
	}
}
