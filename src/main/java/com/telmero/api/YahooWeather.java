/*
 * Fetches current weather for an address in two HTTP steps. request joins address and country into
 * a search, and queryWOEID sends it to a place lookup and returns the first woeid found.
 * queryWeather then downloads the forecast for that woeid and reads its condition element into a
 * WeatherEntity. Network, URI and parse failures are logged and swallowed, so in those cases
 * request still returns an entity carrying address and country.
 */
package com.telmero.api;

import android.util.Log;

import com.telmero.tools.NetworkTools;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URISyntaxException;
import java.net.URLEncoder;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class YahooWeather {
	private static final String TAG="WEATHER";
	
	/**
	 * Calls NetworkTools.disableConnectionReuseIfNecessary once per instance, before any request
	 * is sent.
	 */
	public YahooWeather(){
		NetworkTools.disableConnectionReuseIfNecessary();

	}
	public WeatherEntity request(String address, String country){
		Log.d(TAG,"request="+address);
		WeatherEntity result=new WeatherEntity();
		// A null address, or one of up to two characters, skips the network and leaves an empty
		// entity. A null country becomes an empty string, so the search reads "Rome " rather than
		// "Rome null".
		if (address!=null && address.length()>2) {
			if (country==null) country="";

			try {
				String woeid=this.queryWOEID(address+" "+country);
				// A woeid that is null or one character long skips the weather query.
				if (woeid!=null && woeid.length()>1) {
					 result=queryWeather(woeid);
				}
			} catch (URISyntaxException e) {
				Log.e(TAG, e.getMessage(),e);
			} catch (IOException e) {
				Log.e(TAG, e.getMessage(),e);
			} catch (XmlPullParserException e) {
				Log.e(TAG, e.getMessage(),e);
			}
		}
		// These setters run on every path and overwrite whatever the parsed entity held, so the
		// caller's address and country come back even when nothing was found.
		result.setAddress(address);
		result.setCountry(country);

		return result;
	}

	private String queryWOEID(String search) throws URISyntaxException, IOException, XmlPullParserException {
		String woeid=null;
		InputStream xml=null;
		// Newlines become spaces and spaces %20; characters such as ' & # % and non-ASCII letters
		// are percent-encoded as UTF-8, so none breaks the quoted q('...') term or the URL.
		String myURL="http://where.yahooapis.com/v1/places.q('"+URLEncoder.encode(search.replace("\n", " "), "UTF-8").replace("+", "%20")+"')?appid=YOUR_YAHOO_APP_ID";
		Log.d(TAG, "url="+myURL);
		String xmlResponse=NetworkTools.requestXML(myURL);
		// A response of ten characters or fewer counts as no answer and yields a null woeid.
		if (xmlResponse!=null && xmlResponse.length()>10) {
			xml = new ByteArrayInputStream(xmlResponse.getBytes("ISO-8859-1"));
		}
		else {
			return woeid;
		}

		if (xml!=null) {
			// isWoeid is true only between a woeid start tag and its end tag. The first text
			// inside it ends the loop through break, so later woeid elements are ignored.
			boolean isWoeid=false;
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			factory.setNamespaceAware(true);
			XmlPullParser xpp;
			xpp = factory.newPullParser();
			xpp.setInput( xml, "ISO-8859-1");
			int eventType = xpp.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				if(eventType == XmlPullParser.START_DOCUMENT) {
					Log.d(TAG, "Start document");
				} else if(eventType == XmlPullParser.START_TAG) {
					if (xpp.getName().equals("woeid"))  {
						isWoeid=true;
					}
				} else if(eventType == XmlPullParser.END_TAG) {
					if (xpp.getName().equals("woeid"))  {
						isWoeid=false;
					}
				} else if(eventType == XmlPullParser.TEXT) {
					if (isWoeid) {
					woeid = xpp.getText();
					Log.d(TAG, "Text woeid="+woeid);
					break;
					}
				}
				eventType = xpp.next();
			}
		}		

		return woeid;
	}

	private WeatherEntity queryWeather(String woeid) throws URISyntaxException, IOException, XmlPullParserException {
		WeatherEntity result=new WeatherEntity();
		InputStream xml=null;
		String myURL="http://weather.yahooapis.com/forecastrss?w="+woeid;
		Log.d(TAG, "queryWeather url="+myURL);
		String xmlResponse=NetworkTools.requestXML(myURL);
		// As in queryWOEID, a response of ten characters or fewer returns the empty entity.
		if (xmlResponse!=null && xmlResponse.length()>10) {
			xml = new ByteArrayInputStream(xmlResponse.getBytes("ISO-8859-1"));
		}
		else {
			return result;
		}

		if (xml!=null) {
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			factory.setNamespaceAware(true);
			XmlPullParser xpp;
			xpp = factory.newPullParser();
			xpp.setInput( xml, "ISO-8859-1");
			int eventType = xpp.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				if(eventType == XmlPullParser.START_DOCUMENT) {
					Log.d(TAG, "Start document");
				} else if(eventType == XmlPullParser.START_TAG) {
					// Because the parser is namespace aware, getName returns the local name, so a
					// prefixed condition tag also matches. Each match overwrites the result, so
					// the last condition element wins.
					if (xpp.getName().equals("condition"))  {
	
							 // first attribute is the text, second the condition code
							 String weatherText = xpp.getAttributeValue(0);
							 String weatherValue = xpp.getAttributeValue(1);
							 result.setConditionTextNow(weatherText);
							 Log.d(TAG, "weather condition now = "+weatherText);
							 result.setWeatherConditionValue(weatherValue);

						}			
	
				}
				eventType = xpp.next();
			}
		}		

		return result;
	}
}
