/*
 * Writes the tests' data to a local Parse Server through its REST API, acting with the master key.
 * call sends one request and returns the response body. seedNews rebuilds the News class with 30
 * fixed items and makes sure find is allowed. allowFind switches off client queries on News to
 * make the app's queries fail. hitOnServer reads back one item's hit count.
 */
package com.zenrerix.thoitrangvalamdep;

import static java.nio.charset.StandardCharsets.UTF_8;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import com.google.gson.JsonParser;

/** The tests' own data on the running Parse Server (backend/start), put there through its REST API. */
class Backend {
	static final int NEWS = 30;
	/**
	 * Taken from the PARSE_MASTER_KEY environment variable when it is set.
	 */
	static final String MASTER_KEY = System.getenv().getOrDefault("PARSE_MASTER_KEY", "thoitrangvalamdep-master");
	/**
	 * A Parse file reference holding only a name, attached to every seeded row as its image.
	 */
	static final String FILE = "{\"__type\":\"File\",\"name\":\"a.png\"}";

	static String call(String method, String path, String body) throws IOException {
		HttpURLConnection c = (HttpURLConnection) new URL("http://localhost:1337/parse/" + path).openConnection();
		c.setRequestMethod(method);
		c.setRequestProperty("X-Parse-Application-Id", "thoitrangvalamdep");
		c.setRequestProperty("X-Parse-Master-Key", MASTER_KEY);
		c.setRequestProperty("Content-Type", "application/json");
		if (body != null) {
			c.setDoOutput(true);
			try (OutputStream out = c.getOutputStream()) {
				out.write(body.getBytes(UTF_8));
			}
		}
		// HttpURLConnection's getInputStream throws IOException for an error status, so a failed
		// request fails the test's set-up.
		try (InputStream in = c.getInputStream()) {
			return new String(in.readAllBytes(), UTF_8);
		}
	}

	static int category(int index) {
		// Multiples of 3 go to category 2, other even numbers to 1, and the rest to 5. For
		// example, 6 → 2, 4 → 1, 5 → 5, which gives ten items in category 2 among 1 to 30.
		return index % 3 == 0 ? 2 : index % 2 == 0 ? 1 : 5;
	}

	static int hit(int index) {
		// Because 7 and 31 are coprime, indexes 1 to 30 get distinct hits from 1 to 30. For
		// example, hit(28) = 196 % 31 = 10 and hit(22) = 30, the most.
		return index * 7 % 31;
	}

	/** News 1..30: "Tin số i", category 2, 1 or 5, distinct hits; anyone may find and update them. */
	static void seedNews() throws IOException {
		// Purging first makes every test start from the same 30 items, whatever an earlier test
		// added.
		call("DELETE", "purge/News", null);
		for (int i = 1; i <= NEWS; i++)
			addNews(i);
		// Find is turned back on because a test may have left it off.
		allowFind(true);
	}

	static void addNews(int i) throws IOException {
		call("POST", "classes/News", String.format("{\"index\":%d,\"name\":\"Tin số %d\",\"description\":\"Mô tả %d\","
				+ "\"content\":\"<p>Nội dung %d</p>\",\"category\":%d,\"hit\":%d,\"image_file\":%s}",
				i, i, i, i, category(i), hit(i), FILE));
	}

	static int hitOnServer(int index) throws IOException {
		// Looks an item up by index and takes the first result, expecting exactly one.
		String found = call("GET", "classes/News?where=" + URLEncoder.encode("{\"index\":" + index + "}", UTF_8), null);
		return JsonParser.parseString(found).getAsJsonObject().getAsJsonArray("results").get(0)
				.getAsJsonObject().get("hit").getAsInt();
	}

	/** Applications 1..3, order i. */
	static void seedApplications() throws IOException {
		call("DELETE", "purge/Application", null);
		for (int i = 1; i <= 3; i++)
			call("POST", "classes/Application", String.format("{\"order\":%d,\"name\":\"Ứng dụng %d\",\"description\":"
					+ "\"Mô tả\",\"category\":\"Làm đẹp\",\"link\":\"market://details?id=app%d\",\"image\":%s}",
					i, i, i, FILE));
	}

	/** Class-level permissions of News: public, with or without find. */
	static void allowFind(boolean find) throws IOException {
		String all = "{\"*\":true}";
		// With find set to {}, no client may query News, while get, update and the rest stay
		// public.
		call("PUT", "schemas/News", String.format("{\"classLevelPermissions\":{\"find\":%s,\"get\":%s,\"count\":%s,"
				+ "\"create\":%s,\"update\":%s,\"delete\":%s,\"addField\":%s,\"protectedFields\":{\"*\":[]}}}",
				find ? all : "{}", all, all, all, all, all, all));
	}
}
