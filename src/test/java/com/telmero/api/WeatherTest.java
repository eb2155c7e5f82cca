/*
 * Checks the GoogleWeather and YahooWeather clients against a WeatherServer started on a free port
 * from a places file. The JVM's http.proxyHost and http.proxyPort properties point at that server,
 * so HTTP requests made through Java's URL connections go to it. Each request is checked for the
 * address echoed back, the parsed condition and the condition text in the place's language. An
 * unknown place yields an entity without weather that still keeps the country. The proxy
 * properties are cleared after each test so they do not reach later tests.
 */
package com.telmero.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.telmero.api.WeatherEntity.WeatherCondition;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import weatherserver.WeatherServer;

/** Asks the weather stand-in in stubs/weatherserver, reached as the HTTP proxy. */
@RunWith(RobolectricTestRunner.class)
public class WeatherTest {
	private WeatherServer server;

	@Before
	public void startServer() throws Exception {
		// Port 0 lets the system pick a free port; the actual port is read back from getAddress.
		server = new WeatherServer(0, new File("stubs/weatherserver/places.txt"));
		// getHostString gives the bound host without a reverse name lookup.
		System.setProperty("http.proxyHost", server.getAddress().getHostString());
		System.setProperty("http.proxyPort", "" + server.getAddress().getPort());
	}

	@After
	public void stopServer() {
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
		server.stop();
	}

	/**
	 * Compares the three fields every request must get right: the address as sent, the mapped
	 * condition and the text for the current condition.
	 */
	private static void check(WeatherEntity e, String address, WeatherCondition condition, String text) {
		assertEquals(address, e.getAddress());
		assertEquals(condition, e.getWeatherCondition());
		assertEquals(text, e.getConditionTextNow());
	}

	@Test
	public void google() {
		GoogleWeather weather = new GoogleWeather();
		check(weather.request("Berlin", "Germany"), "Berlin", WeatherCondition.PARTLY_CLOUDY, "Teilweise bewölkt");
		check(weather.request("Lisboa", "Portugal"), "Lisboa", WeatherCondition.SUNNY, "Céu limpo");
		// an empty icon
		check(weather.request("Reykjavik", "Iceland"), "Reykjavik", WeatherCondition.UNKNOWN, "Skýjað");
		WeatherEntity unknown = weather.request("Atlantis", "Nowhere");
		assertFalse(unknown.hasWeather());
		assertEquals("Nowhere", unknown.getCountry());
	}

	@Test
	public void addressWithSpecialCharacters() {
		// An address with an apostrophe, a hash, an ampersand and a comma must survive encoding in
		// both clients and come back unchanged.
		String address = "Rua d'Ouro 5 #2 & 7, Lisboa";
		check(new GoogleWeather().request(address, "Portugal"), address, WeatherCondition.SUNNY, "Céu limpo");
		check(new YahooWeather().request(address, "Portugal"), address, WeatherCondition.SUNNY, "Céu limpo");
	}

	@Test
	public void yahoo() {
		YahooWeather weather = new YahooWeather();
		check(weather.request("Berlin", "Germany"), "Berlin", WeatherCondition.PARTLY_CLOUDY, "Teilweise bewölkt");
		check(weather.request("Lisboa", "Portugal"), "Lisboa", WeatherCondition.SUNNY, "Céu limpo");
		WeatherEntity unknown = weather.request("Atlantis", "Nowhere");
		assertFalse(unknown.hasWeather());
		assertEquals("Nowhere", unknown.getCountry());
	}
}
