package com.telmero.api;

import android.util.Log;

import com.telmero.tools.NetworkTools;

import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLEncoder;
import java.util.Locale;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class GoogleWeather {
	private static final String TAG="GoogleWeather";
	private static final String LANG_PARAM = "&hl=";
	private static final String WEATHER_PARAM = "weather=";
    private static final String URL = "www.google.com";
    private static final String URL_PATH = "/ig/api";



	public GoogleWeather(){
		NetworkTools.disableConnectionReuseIfNecessary();

	}
	/**
	 * Never returns null and never throws the checked URI, I/O or parser exceptions. On failure it
	 * logs and returns an empty entity that still carries address and country.
	 */
	public WeatherEntity request(String address, String country){
		Log.d(TAG,"request="+address);
		WeatherEntity result=new WeatherEntity();

		try {
			// Address and country are joined with a space, which the encoded query carries as '+',
			// e.g. "Berlin" and "Germany" give "Berlin+Germany".
			result=queryGoogle(address+" "+country);
		} catch (URISyntaxException e) {
			Log.e(TAG, e.getMessage(),e);
		} catch (IOException e) {
			Log.e(TAG, e.getMessage(),e);
		} catch (XmlPullParserException e) {
			Log.e(TAG, e.getMessage(),e);
		}
		result.setAddress(address);
		result.setCountry(country);

		return result;
	}

	private WeatherEntity queryGoogle(String search) throws URISyntaxException, IOException, XmlPullParserException {

		WeatherEntity result = new WeatherEntity();

		InputStream xml=null;
		URI uri;
		// The hl parameter takes the device language code, e.g. "de".
		String locale = Locale.getDefault().getLanguage();

		// The search is percent-encoded as UTF-8 (a space as '+'), so characters such as '&' or
		// '#' in an address stay inside the weather parameter.
		String params = WEATHER_PARAM+URLEncoder.encode(search, "UTF-8")+LANG_PARAM+locale;
		uri = new URI("http://" + URL + URL_PATH + "?" + params);
		String myURL =uri.toASCIIString();
		Log.d(TAG, "url=" + myURL);
		xml = NetworkTools.downloadUrl(myURL);

		// With no stream nothing is parsed, and the entity stays empty, so hasWeather() is false.
		if (xml != null) {
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			factory.setNamespaceAware(true);
			XmlPullParser xpp;
			xpp = factory.newPullParser();
			xpp.setInput(xml, "ISO-8859-1");
			int eventType = xpp.getEventType();
			// Condition and icon tags count only between the start and end of current_conditions.
			// Tags with the same name elsewhere in the document are ignored.
			boolean current_conditions = false;

			while (eventType != XmlPullParser.END_DOCUMENT) {
				if (eventType == XmlPullParser.START_DOCUMENT) {
					Log.d(TAG, "Start document");
				} else if (eventType == XmlPullParser.START_TAG
						&& xpp.getName().equals("current_conditions")) {

					current_conditions = true;

				} else if (current_conditions
						&& eventType == XmlPullParser.START_TAG
						&& xpp.getName().equals("condition")) {

					// The attribute is read by position, so the value must be the tag's first
					// attribute.
					String weatherValue = xpp.getAttributeValue(0);
					result.setConditionTextNow(weatherValue);
					Log.d(TAG, "weather condition now = " + result.getConditionTextNow());
					Log.d(TAG, "Start tag " + xpp.getName());

				} else if (current_conditions
						&& eventType == XmlPullParser.START_TAG
						&& xpp.getName().equals("icon")) {

					// the icon file name (without path and extension) names the condition
					String weatherValue = xpp.getAttributeValue(0);
					// E.g. "/ig/images/weather/partly_cloudy.gif" gives "partly_cloudy", which
					// setWeatherConditionValue matches ignoring case. A file name without a dot
					// (or an empty value) is taken whole.
					int dot = weatherValue.lastIndexOf(".");
					weatherValue = weatherValue.substring(
							weatherValue.lastIndexOf("/") + 1,
							dot > weatherValue.lastIndexOf("/") ? dot : weatherValue.length());
					result.setWeatherConditionValue(weatherValue);

					Log.d(TAG, "Start tag " + xpp.getName());
				} else if (eventType == XmlPullParser.END_TAG
						&& xpp.getName().equals("current_conditions")) {
					current_conditions = false;
					Log.d(TAG, "End tag " + xpp.getName());
				} else if (eventType == XmlPullParser.TEXT) {
					Log.d(TAG, "Text " + xpp.getText());
				}
				eventType = xpp.next();
			}
		}
		return result;
	}
}
