/*
 * Base for the app's tests, which run MainActivity against a running Parse Server. Before each
 * test the server's news is reset, and after it the Parse SDK's static state is cleared so nothing
 * carries over. The helpers start the activity, pick sections, read the fragment in the container
 * and poll with waitFor. waitFor advances the main looper and also sleeps in real time, so answers
 * from Parse's background threads can arrive.
 */
package com.zenrerix.thoitrangvalamdep;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.parse.ParseReset;
import com.zenrerix.thoitrangvalamdep.model.News;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** MainActivity started under Robolectric against the running backend, with the tests' own news. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	MainActivity activity;

	@Before
	public void seed() throws Exception {
		Backend.seedNews();
	}

	@After
	public void resetParse() {
		ParseReset.destroy();
	}

	void start() {
		activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		// setup drives the activity to resumed, but the first screen appears only after the
		// navigation callback runs, hence the wait.
		waitFor(() -> shown() != null);
	}

	void select(int section) {
		activity.getActionBar().setSelectedNavigationItem(section);
		showsSection(section);
	}

	void showsSection(int section) {
		// Expects the title string ids to be consecutive. For example, section 3 looks for
		// title_section2 + 3, the same title_section5 that MainActivity lists at position 3.
		int title = section < 5 ? R.id.txNewsTitle : R.id.txApplicationTitle;
		waitFor(() -> shown().getView() != null && shown().getView().findViewById(title) != null
				&& ((TextView) view(title)).getText().equals(activity.getString(R.string.title_section2 + section)));
	}

	static void waitFor(BooleanSupplier done) {
		// A 20-second limit turns a condition that never holds into a test failure instead of a
		// hang.
		long end = System.currentTimeMillis() + 20000;
		do {
			if (System.currentTimeMillis() > end)
				fail("timed out");
			// Each round idles 20 ms of looper time and sleeps 20 ms of real time. Because this is
			// a do-while, at least one round runs before the condition is checked.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		} while (!done.getAsBoolean());
	}

	Fragment shown() {
		return activity.getSupportFragmentManager().findFragmentById(R.id.container);
	}

	<T extends View> T view(int id) {
		return shown().getView().findViewById(id);
	}

	ListView list() {
		return view(R.id.newslist);
	}

	/** The names that the list on screen shows, once it holds count rows. */
	List<String> names(int count) {
		// Waits for exactly count rows; a list that settles at another size fails on the timeout.
		waitFor(() -> shown().getView() != null && list() != null && list().getAdapter().getCount() == count);
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < count; i++)
			names.add(((News) list().getAdapter().getItem(i)).getName());
		return names;
	}

	/** Taps a row and waits for its article's content. */
	DetailNewsFragment open(int position) {
		list().performItemClick(null, position, position);
		// Waits for both the article screen and the HTML loaded into its WebView, so content() can
		// be read right after this returns.
		waitFor(() -> shown() instanceof DetailNewsFragment && shown().getView() != null
				&& shadowOf((WebView) view(R.id.webViewContent)).getLastLoadData() != null);
		return (DetailNewsFragment) shown();
	}

	String content() {
		return shadowOf((WebView) view(R.id.webViewContent)).getLastLoadData().data;
	}
}
