/*
 * Each operation reads the whole favorites list, changes it in memory and writes it all back as
 * one JSON string. Items are matched by id only, so other fields of a stored copy may differ from
 * the news passed in.
 */
package com.zenrerix.thoitrangvalamdep.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.zenrerix.thoitrangvalamdep.model.News;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Favorite news, kept as JSON in the app's SharedPreferences. */
public class SharedPreference {

	public static final String PREFS_NAME = "THOITRANGVALAMDEP";
	public static final String FAVORITES = "News_Favorite";

	public void saveFavorites(Context context, List<News> favorites) {
		SharedPreferences.Editor editor = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit();
		editor.putString(FAVORITES, new Gson().toJson(favorites));
		editor.commit();
	}

	public void addFavorite(Context context, News news) {
		List<News> favorites = getFavorites(context);
		if (!checkFavoriteItem(context, news)) {
			favorites.add(news);
			saveFavorites(context, favorites);
		}
	}

	public void removeFavorite(Context context, News news) {
		List<News> favorites = getFavorites(context);
		// Walking backwards keeps the indexes of unvisited items valid after a removal; with ids
		// [3, 3, 5] and id 3, index 2 stays, 1 and 0 go, leaving [5].
		for (int i = favorites.size() - 1; i >= 0; i--) {
			if (favorites.get(i).getId() == news.getId())
				favorites.remove(i);
		}
		saveFavorites(context, favorites);
	}

	public boolean checkFavoriteItem(Context context, News checkNews) {
		for (News news : getFavorites(context)) {
			if (news.getId() == checkNews.getId())
				return true;
		}
		return false;
	}

	public ArrayList<News> getFavorites(Context context) {
		String json = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getString(FAVORITES, null);
		// When nothing has been stored yet, the result is an empty list.
		if (json == null)
			return new ArrayList<News>();
		// Copied into an ArrayList because the list from Arrays.asList cannot grow, and
		// addFavorite appends to it.
		return new ArrayList<News>(Arrays.asList(new Gson().fromJson(json, News[].class)));
	}
}
