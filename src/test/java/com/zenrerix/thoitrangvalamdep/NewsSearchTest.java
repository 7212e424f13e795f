/*
 * Searches inside section 2, opens a match and checks that back returns to that section.
 */
package com.zenrerix.thoitrangvalamdep;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;
import android.widget.TextView;

import java.util.Arrays;

import org.junit.Test;

public class NewsSearchTest extends AppTest {

	@Test
	public void partOfANameListsJustTheMatchingNewsAndATapOpensIt() {
		start();
		select(2);
		names(10);
		shadowOf(activity).clickMenuItem(R.id.action_search);
		waitFor(() -> shown() instanceof NewsSearchFragment && shown().getView() != null);
		((EditText) view(R.id.txtSearch)).setText("số 2");
		view(R.id.btnSearch).performClick();
		// "số 2" matches items 2 and 20 to 29, highest index first, so row 10 is item 2.
		assertEquals(Arrays.asList("Tin số 29", "Tin số 28", "Tin số 27", "Tin số 26", "Tin số 25", "Tin số 24",
				"Tin số 23", "Tin số 22", "Tin số 21", "Tin số 20", "Tin số 2"), names(11));
		open(10);
		assertEquals("Tin số 2", ((TextView) view(R.id.txtDetailName)).getText().toString());
		// The article was opened with the activity's section and not as a favorite, so back
		// rebuilds section 2.
		activity.onBackPressed();
		showsSection(2);
	}
}
