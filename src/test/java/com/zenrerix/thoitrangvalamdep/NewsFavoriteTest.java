/*
 * Follows one favorite from marking to unmarking. A long press on row 1, item 29, marks it, and
 * the star button's tag records the state. A fresh activity then lists it under favorites.
 * Unmarking it in the article and going back leaves the favorites list empty.
 */
package com.zenrerix.thoitrangvalamdep;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ListView;

import java.util.Arrays;

import org.junit.Test;

public class NewsFavoriteTest extends AppTest {

	String star() {
		return view(R.id.imgbtn_favorite).getTag().toString();
	}

	@Test
	public void favoriteIsMarkedKeptListedAndUnmarked() {
		start();
		names(10);
		waitFor(() -> list().getChildCount() > 1);
		ListView list = list();
		// getChildAt counts only visible rows, so the first visible position is subtracted to
		// reach list row 1.
		View row = list.getChildAt(1 - list.getFirstVisiblePosition());
		list.getOnItemLongClickListener().onItemLongClick(list, row, 1, 1);
		assertEquals("important", row.findViewById(R.id.imgbtn_favorite).getTag());
		open(1);
		assertEquals("important", star());

		// A new activity checks that the mark outlives the first one.
		start();
		names(10);
		shadowOf(activity).clickMenuItem(R.id.action_favorite);
		waitFor(() -> shown() instanceof NewsFavoriteFragment);
		assertEquals(Arrays.asList("Tin số 29"), names(1));
		DetailNewsFragment detail = open(0);
		assertTrue(detail.getIsFavorite());
		view(R.id.imgbtn_favorite).performClick();
		assertEquals("not_important", star());

		activity.onBackPressed();
		waitFor(() -> shown() instanceof NewsFavoriteFragment);
		names(0);
	}
}
