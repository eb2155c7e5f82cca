/*
 * Stands in for the weather servers that GoogleWeather and YahooWeather ask, which can't be had:
 * Google's www.google.com/ig/api?weather=... and Yahoo's place search (where.yahooapis.com) and
 * forecast RSS (weather.yahooapis.com). Clients reach it as their HTTP proxy (http.proxyHost,
 * http.proxyPort), so their URLs stay as they are. The places and their weather come from a data
 * file, one place a line: place|country|woeid|Google icon name|Yahoo condition code|condition text
 * (an empty icon name gives Google's empty icon data).
 * Run: java -cp target/classes weatherserver.WeatherServer PORT stubs/weatherserver/places.txt
 */
package weatherserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

public class WeatherServer {
	private final List<String[]> places = new ArrayList<String[]>();
	private final HttpServer server;

	public WeatherServer(int port, File data) throws IOException {
		for (String line : Files.readAllLines(data.toPath(), StandardCharsets.UTF_8)) {
			if (!line.isEmpty() && !line.startsWith("#")) {
				places.add(line.split("\\|"));
			}
		}
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	public static void main(String[] args) throws IOException {
		WeatherServer server = new WeatherServer(Integer.parseInt(args[0]), new File(args[1]));
		System.out.println("weather server on " + server.getAddress());
	}

	public InetSocketAddress getAddress() {
		return server.getAddress();
	}

	public void stop() {
		server.stop(0);
	}

	private void handle(HttpExchange exchange) throws IOException {
		URI uri = exchange.getRequestURI();
		String path = uri.getPath();
		String xml;
		Charset charset = StandardCharsets.UTF_8;
		if (path.equals("/ig/api")) {
			xml = google(find(param(uri, "weather")));
			charset = StandardCharsets.ISO_8859_1;
		} else if (path.startsWith("/v1/places.q('") && path.endsWith("')")) {
			xml = yahooPlaces(find(path.substring(14, path.length() - 2)));
		} else if (path.equals("/forecastrss")) {
			String[] place = null;
			for (String[] p : places) {
				if (p[2].equals(param(uri, "w"))) {
					place = p;
				}
			}
			xml = yahooForecast(place);
		} else {
			exchange.sendResponseHeaders(404, -1);
			exchange.close();
			return;
		}
		byte[] body = xml.getBytes(charset);
		exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=" + charset.name());
		exchange.sendResponseHeaders(200, body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}

	/** The first place whose name the search text holds, ignoring case, or null. */
	private String[] find(String search) {
		for (String[] place : places) {
			if (search != null && search.toLowerCase().contains(place[0].toLowerCase())) {
				return place;
			}
		}
		return null;
	}

	private static String param(URI uri, String name) throws IOException {
		if (uri.getRawQuery() != null) {
			for (String pair : uri.getRawQuery().split("&")) {
				if (pair.startsWith(name + "=")) {
					return URLDecoder.decode(pair.substring(name.length() + 1), "UTF-8");
				}
			}
		}
		return null;
	}

	/**
	 * Current conditions here carry only the condition text and icon, and no forecast_conditions
	 * follow; Google's reply also gave temperatures, humidity and wind, and a forecast for the
	 * coming days.
	 */
	private static String google(String[] place) {
		String weather = place == null ? "<problem_cause data=\"\"/>"
				: "<forecast_information><city data=\"" + esc(place[0] + ", " + place[1]) + "\"/></forecast_information>"
				+ "<current_conditions><condition data=\"" + esc(place[5]) + "\"/>"
				+ "<icon data=\"" + (place[3].isEmpty() ? "" : "/ig/images/weather/" + place[3] + ".gif") + "\"/></current_conditions>";
		return "<?xml version=\"1.0\"?><xml_api_reply version=\"1\"><weather module_id=\"0\" tab_id=\"0\">"
				+ weather + "</weather></xml_api_reply>";
	}

	private static String yahooPlaces(String[] place) {
		String count = place == null ? "0" : "1";
		return "<?xml version=\"1.0\" encoding=\"UTF-8\"?><places xmlns=\"http://where.yahooapis.com/v1/schema.rng\""
				+ " xmlns:yahoo=\"http://www.yahooapis.com/v1/base.rng\" yahoo:start=\"0\" yahoo:count=\"" + count
				+ "\" yahoo:total=\"" + count + "\">"
				+ (place == null ? "" : "<place><woeid>" + place[2] + "</woeid><name>" + esc(place[0])
						+ "</name><country>" + esc(place[1]) + "</country></place>")
				+ "</places>";
	}

	/**
	 * The item here holds only a title and a yweather:condition without temp or date attributes;
	 * Yahoo's feed also carried location, units, wind, atmosphere and forecast elements.
	 */
	private static String yahooForecast(String[] place) {
		String item = place == null ? "<title>City not found</title>"
				: "<title>Conditions for " + esc(place[0] + ", " + place[1]) + "</title>"
				+ "<yweather:condition text=\"" + esc(place[5]) + "\" code=\"" + place[4] + "\"/>";
		return "<?xml version=\"1.0\" encoding=\"UTF-8\"?><rss version=\"2.0\""
				+ " xmlns:yweather=\"http://xml.weather.yahoo.com/ns/rss/1.0\"><channel><item>" + item
				+ "</item></channel></rss>";
	}

	private static String esc(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace("\"", "&quot;");
	}
}
