/*
 * Hosts every screen in one container and switches between them from an action-bar drop-down of
 * six sections: positions 0 to 4 show a news list for that number, and position 5 shows the
 * applications screen. Each fragment stores itself in the static currFrag through setCurrFrag when
 * it builds its view. The back key reads currFrag to decide where to go: from an article to the
 * favorites list or to a news list rebuilt at the same place, and from search or favorites to the
 * last chosen section. showDetail packs a news item into arguments and swaps the article screen
 * into the container.
 */
package com.zenrerix.thoitrangvalamdep;

import android.app.ActionBar;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.Menu;
import android.widget.ArrayAdapter;

import com.google.gson.Gson;
import com.zenrerix.thoitrangvalamdep.model.News;

public class MainActivity extends FragmentActivity implements ActionBar.OnNavigationListener {

	// The fragment on screen, set by each fragment
	private static Fragment currFrag;
	/**
	 * Starts at -1, which is never a list position, so the first selection the drop-down reports
	 * always differs from it and loads a screen.
	 */
	int section = -1; // the section chosen

	public static void setCurrFrag(Fragment fragment) {
		currFrag = fragment;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		// The order here fixes each position's section: position 0 shows title_section2 and
		// position 5 shows title_section7.
		String[] sections = new String[] { getString(R.string.title_section2), getString(R.string.title_section3),
				getString(R.string.title_section4), getString(R.string.title_section5),
				getString(R.string.title_section6), getString(R.string.title_section7) };
		ActionBar actionBar = getActionBar();
		actionBar.setDisplayShowTitleEnabled(false);
		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_LIST);
		// Selections come back to onNavigationItemSelected on this activity.
		actionBar.setListNavigationCallbacks(new ArrayAdapter<String>(actionBar.getThemedContext(),
				android.R.layout.simple_list_item_1, android.R.id.text1, sections), this);
	}

	@Override
	public boolean onNavigationItemSelected(int position, long id) {
		// The list navigation may report the same section more than once
		if (position != section)
			showSection(position);
		return true;
	}

	private void showSection(int position) {
		section = position;
		// For example, position 3 builds NewsFragment.newInstance(3), while position 5 builds the
		// applications screen.
		if (position < 5)
			showFragment(NewsFragment.newInstance(position), NewsFragment.TAG);
		else
			showFragment(new ApplicationFragment(), ApplicationFragment.TAG);
	}

	private void showFragment(Fragment fragment, String tag) {
		// The transaction is never added to the back stack, so each replace drops the previous
		// screen. Back navigation between screens therefore depends on onBackPressed rebuilding
		// them.
		getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment, tag).commit();
	}

	// Opens the article of a news item, with the arguments that DetailNewsFragment reads
	public static void showDetail(FragmentActivity activity, News news, int category, int limit, int position,
			boolean isFavorite) {
		// The item travels twice: as separate fields and as a whole Gson JSON copy under
		// news_class. On back, onBackPressed asks the detail screen for its category, limit and
		// position to rebuild the list it came from.
		Bundle bundle = new Bundle();
		bundle.putInt("news_id", news.getId());
		bundle.putInt("news_category", category);
		bundle.putString("news_name", news.getName());
		bundle.putString("news_time", news.getDate());
		bundle.putString("news_image", news.getImage());
		bundle.putString("news_description", news.getDescription());
		bundle.putInt("cat_limit", limit);
		bundle.putInt("cat_curr_position", position);
		bundle.putString("news_class", new Gson().toJson(news));
		bundle.putBoolean("is_favorite", isFavorite);
		Fragment fragDetail = new DetailNewsFragment();
		fragDetail.setArguments(bundle);
		activity.getSupportFragmentManager().beginTransaction()
				.replace(R.id.container, fragDetail, DetailNewsFragment.TAG).commit();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.main, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public void onBackPressed() {
		// currFrag is null until a fragment registers, and then no branch matches and the default
		// back handling runs.
		if (currFrag instanceof DetailNewsFragment) {
			DetailNewsFragment detail = (DetailNewsFragment) currFrag;
			if (detail.getIsFavorite())
				showFragment(NewsFavoriteFragment.newInstance(0), NewsFavoriteFragment.TAG);
			else
				showFragment(NewsFragment.newInstance(detail.getCategory(), detail.getLimit(), detail.getPosition()),
						NewsFragment.TAG);
		} else if (currFrag instanceof NewsSearchFragment || currFrag instanceof NewsFavoriteFragment) {
			// Builds a new fragment for the last chosen section rather than restoring the earlier
			// one.
			showSection(section);
		} else {
			super.onBackPressed();
		}
	}
}
