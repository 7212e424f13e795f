/*
 * End-to-end checks of the main screens against the seeded news. They cover filtering and paging
 * by section, sorting by hits, refresh, failure and retry, offline reading from pinned data,
 * article content and hit counting, back navigation, the applications grid and moving between
 * sections. Expected names are computed from Backend's own category and hit formulas, not written
 * out by hand.
 */
package com.zenrerix.thoitrangvalamdep;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.parse.ParseQuery;
import com.zenrerix.thoitrangvalamdep.model.Application;
import com.zenrerix.thoitrangvalamdep.model.News;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Comparator;
import java.util.List;
import java.util.function.IntPredicate;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

public class MainActivityTest extends AppTest {
	/**
	 * Highest index first, e.g. 30, 29, 28.
	 */
	static final Comparator<Integer> NEWEST = Comparator.reverseOrder();

	/** The names of the first count seeded news that pass filter, in order. */
	static List<String> expected(IntPredicate filter, Comparator<Integer> order, int count) {
		// For example, expected(i -> true, NEWEST, 3) gives "Tin số 30", "Tin số 29", "Tin số 28".
		return IntStream.rangeClosed(1, Backend.NEWS).filter(filter).boxed().sorted(order).limit(count)
				.map(i -> "Tin số " + i).collect(Collectors.toList());
	}

	/** The user drags the list on, once the tap is handled and before the query returns. */
	void scroll() {
		// Idling first lets the tap's work start, so the scroll lands while the new query is still
		// running.
		shadowOf(Looper.getMainLooper()).idle();
		list().scrollListBy(list().getHeight());
	}

	@Test
	public void sectionShowsItsCategoriesNewestFirstTenAtATime() {
		start();
		select(1);
		// Section 1 should list every item outside category 2, twenty in all, starting 29, 28, 26,
		// 25, 23, 22.
		List<String> both = expected(i -> Backend.category(i) != 2, NEWEST, 20);
		assertEquals(both.subList(0, 10), names(10));
		// Selecting row 9, the last of the first ten, should bring the next ten.
		list().setSelection(9);
		assertEquals(both, names(20));
	}

	@Test
	public void sortByMostRead() {
		start();
		names(10);
		shadowOf(activity).clickMenuItem(R.id.action_sort_by);
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		// Picks option 1 in the sort dialog and confirms it. The expected order is by falling hit
		// count, so "Tin số 22" (hit 30) comes first.
		dialog.getListView().performItemClick(null, 1, 1);
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		scroll();
		assertEquals(expected(i -> true, Comparator.comparing(i -> -Backend.hit(i)), 10), names(10));
	}

	@Test
	public void refreshShowsNewNews() throws Exception {
		start();
		names(10);
		// Item 31 is added after the first load; having the highest index, it should top the
		// refreshed list.
		Backend.addNews(31);
		shadowOf(activity).clickMenuItem(R.id.action_refresh);
		scroll();
		assertEquals("Tin số 31", names(10).get(0));
	}

	@Test
	public void failedQueryShowsNoConnectionAndTryAgainLoads() throws Exception {
		// Find is disabled before the activity starts, so the very first query fails.
		Backend.allowFind(false);
		start();
		waitFor(() -> shown().getView() != null && view(R.id.layout_unconnection).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, view(R.id.layout_main).getVisibility());
		Backend.allowFind(true);
		view(R.id.btnTryAgain).performClick();
		assertEquals(expected(i -> true, NEWEST, 10), names(10));
		assertEquals(View.VISIBLE, view(R.id.layout_main).getVisibility());
	}

	@Test
	public void offlineListAndArticleComeFromPinnedNews() throws Exception {
		start();
		names(10);
		waitFor(() -> {
			try {
				// Waits until the ten items loaded online are pinned in the local datastore.
				return ParseQuery.getQuery("News").fromLocalDatastore().count() == 10;
			} catch (Exception e) {
				return false;
			}
		});
		// With no active network, Utility.isNetworkConnected is false and the app's queries read
		// the local datastore.
		shadowOf(activity.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
		Backend.allowFind(false); // only what was pinned can answer
		start();
		assertEquals(expected(i -> true, NEWEST, 10), names(10));
		open(1);
		// Row 1 of the newest-first list is item 29.
		assertTrue(content().startsWith("<p>Nội dung 29</p>"));
	}

	@Test
	public void articleShowsNewsAndCountsHitOnServer() throws Exception {
		start();
		names(10);
		// Row 2 is item 28, so the server's hit count should become hit(28) + 1 = 11 once the
		// article has been shown.
		News news = (News) list().getAdapter().getItem(2);
		open(2);
		assertEquals("Tin số 28", ((TextView) view(R.id.txtDetailName)).getText().toString());
		assertEquals(news.getDate(), ((TextView) view(R.id.txtDetailTime)).getText().toString());
		assertTrue(content().startsWith("<p>Nội dung 28</p>"));
		waitFor(() -> {
			try {
				return Backend.hitOnServer(28) == Backend.hit(28) + 1;
			} catch (Exception e) {
				return false;
			}
		});
	}

	@Test
	public void backFromArticleReturnsToItemOpened() {
		start();
		names(10);
		// Loads the second page so that row 15, item 15, can be opened. Back should rebuild twenty
		// rows and scroll to row 15.
		list().setSelection(9);
		names(20);
		open(15);
		activity.onBackPressed();
		assertEquals(expected(i -> true, NEWEST, 20), names(20));
		waitFor(() -> list().getFirstVisiblePosition() == 15);
	}

	@Test
	public void applicationsShowHighestOrderFirstAndOpenTheirLink() throws Exception {
		Backend.seedApplications();
		start();
		select(5);
		GridView grid = view(R.id.gridApplication);
		waitFor(() -> grid.getAdapter().getCount() == 3);
		// The highest order comes first, and tapping it should start ACTION_VIEW with that
		// application's link.
		assertEquals("Ứng dụng 3", ((Application) grid.getAdapter().getItem(0)).getName());
		assertEquals("Ứng dụng 1", ((Application) grid.getAdapter().getItem(2)).getName());
		grid.performItemClick(null, 0, 0);
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals("market://details?id=app3", intent.getDataString());
	}

	@Test
	public void navigationShowsEachSectionAndBackReturnsToIt() {
		start();
		// Sections 0 to 4 must show NewsFragment and section 5 ApplicationFragment.
		for (int section = 0; section < 6; section++) {
			select(section);
			assertEquals(section < 5 ? NewsFragment.class : ApplicationFragment.class, shown().getClass());
		}
		select(2);
		shadowOf(activity).clickMenuItem(R.id.action_search);
		waitFor(() -> shown() instanceof NewsSearchFragment);
		// Back from search should show the section chosen before it, section 2.
		activity.onBackPressed();
		showsSection(2);
	}
}
