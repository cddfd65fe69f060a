/*
 * Drives the content screens end to end under Robolectric, with the backend rule in place for each
 * test. Each test starts the home activity, or a details or search activity directly by intent,
 * and clicks views as a user would. It takes the activity that the click launched from next(),
 * then checks text, visibility and drawables once the awaited content has appeared. home() returns
 * only after the home list holds a known title, openCell clicks one cell of the first row, and
 * playButton reports which drawable the play overlay came from. Tests that sign in always sign out
 * in a finally block, so SignInManager's state cannot carry over into the next test.
 */
package com.ixletor.rogers.raptv.ui.activity;

import static com.ixletor.rogers.raptv.gridview.BrowseTesting.next;
import static com.ixletor.rogers.raptv.gridview.BrowseTesting.start;
import static com.ixletor.rogers.raptv.gridview.BrowseTesting.texts;
import static com.ixletor.rogers.raptv.gridview.BrowseTesting.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.database.MatrixCursor;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SearchView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixletor.rodo.R;
import com.ixletor.rogers.raptv.application.login.SignInManager;
import com.ixletor.rogers.raptv.application.provider.SearchContentProvider;
import com.ixletor.rogers.raptv.gridview.BrowseTesting;
import com.ixletor.rogers.raptv.vod.MainActivity;

import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/**
 * The details screens, reached as a user reaches them from the home screen or a search: an
 * on-demand title with its episodes, a live show with its events, the search results, and the
 * errors and empty results they show.
 */
@RunWith(RobolectricTestRunner.class)
public class ContentDetailsTest {

	/**
	 * JUnit creates a new rule for each test; the helpers below reach its effects only through the
	 * statically imported BrowseTesting methods, so nothing in this class reads the field.
	 */
	@Rule
	public final BrowseTesting backend = new BrowseTesting();

	/**
	 * Returns only once the home list contains "Northern Nights", so callers click cells that are
	 * already bound; without the wait, getChildAt on the first row could return null.
	 */
	private static MainActivity home() throws Exception {
		final MainActivity home = (MainActivity) start(new Intent().setClassName(RuntimeEnvironment.getApplication(), MainActivity.class.getName()));
		waitFor(() -> texts(home.getListView()).contains("Northern Nights"));
		return home;
	}

	/**
	 * Expects the id to name a TextView in the activity; a missing id fails with a
	 * NullPointerException and another view type with a ClassCastException, so the test fails
	 * rather than reading a wrong value.
	 */
	private static String text(final Activity activity, final int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** Opens the cell of the home list's first row. */
	private static Activity openCell(final MainActivity home, final int index) throws Exception {
		((ViewGroup) ((ViewGroup) home.getListView()).getChildAt(0)).getChildAt(index).performClick();
		// Callers treat whatever next() yields after the click as the details activity that the
		// cell opened.
		return next();
	}

	@Test
	public void showDetailsListItsEpisodesAndOpenOne() throws Exception {
		// Cell 2 of the first row is the show; its fields are checked only after the second title
		// line reads the first episode's name, because they fill in after the activity starts.
		final Activity details = openCell(home(), 2);
		waitFor(() -> "Pilot".equals(text(details, R.id.title_line2)));
		assertEquals("Northern Nights", text(details, R.id.title_line1));
		assertEquals("Season 1, Episode 1", text(details, R.id.episode));
		assertEquals("Aired on Sep 7, 2020", text(details, R.id.aired));
		assertEquals("44 min | 14A", text(details, R.id.duration_rating));
		assertEquals("The first night.", text(details, R.id.description));

		// The episodes button is looked up in the action bar's custom view; for a show it must be
		// VISIBLE, while the movie test below expects it INVISIBLE.
		final View episodes = ((AppCompatActivity) details).getSupportActionBar().getCustomView().findViewById(R.id.episodes);
		assertEquals(View.VISIBLE, episodes.getVisibility());
		episodes.performClick();
		final Activity list = next();
		final ListView rows = (ListView) list.findViewById(R.id.episode_list);
		// Two children means both episodes are bound; texts then yields each row's title followed
		// by its season and episode label, in row order.
		waitFor(() -> rows.getChildCount() == 2);
		assertEquals(Arrays.asList("Pilot", "Season 1, Episode 1", "The Bridge", "Season 1, Episode 2"), texts(rows));

		// Clicking the second row (position 1, id 1) finishes the episode list and opens that
		// episode's details, which is why isFinishing is checked before next() is read.
		rows.performItemClick(rows.getChildAt(1), 1, 1);
		assertTrue(list.isFinishing());
		final Activity episode = next();
		waitFor(() -> "The Bridge".equals(text(episode, R.id.title_line2)));
		assertEquals("A call from the bridge.", text(episode, R.id.description));
	}

	@Test
	public void movieDetailsShowItsFactsWithoutEpisodes() throws Exception {
		// Cell 0 is a movie, and the activity title carries the channel name rather than the
		// movie's name.
		final Activity details = openCell(home(), 0);
		waitFor(() -> "The Long Road".equals(text(details, R.id.title_line2)));
		assertEquals("City", details.getTitle().toString());
		assertEquals("112 min | PG", text(details, R.id.duration_rating));
		assertEquals("Two brothers cross the country.", text(details, R.id.description));
		// INVISIBLE, not GONE: the button is hidden but still keeps its space in the custom view.
		assertEquals(View.INVISIBLE, ((AppCompatActivity) details).getSupportActionBar().getCustomView().findViewById(R.id.episodes).getVisibility());
		// Signed out, there is no entitlement to refuse it.
		assertEquals(R.drawable.button_play, playButton(details));
	}

	/**
	 * Compares resource ids, so the open icon (button_play) can be told from the locked one
	 * (button_playlocked) without comparing bitmaps.
	 */
	private static int playButton(final Activity details) {
		return shadowOf(((ImageView) details.findViewById(R.id.video_overlay)).getDrawable()).getCreatedFromResId();
	}

	/** Signs Jane, who has not paid, in through the sign-in dialog. */
	private static void signInUnpaid(final MainActivity home) throws Exception {
		SignInManager.signIn(home, null);
		// The wait looks for the username box, not just any dialog, so the fields exist before
		// text is typed into them.
		waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.textbox_username) != null);
		final Dialog login = ShadowDialog.getLatestDialog();
		((EditText) login.findViewById(R.id.textbox_username)).setText("jane");
		((EditText) login.findViewById(R.id.textbox_password)).setText("secret1");
		login.findViewById(R.id.button_submit).performClick();
		// Submitting returns before sign-in completes; waiting on isSignedIn keeps the steps that
		// follow from running while still signed out.
		waitFor(SignInManager::isSignedIn);
	}

	@Test
	public void signedInUserWhoHasNotPaidSeesTheDetailsWithPlayLocked() throws Exception {
		final MainActivity home = home();
		// The try starts right after the home screen is up, so any failure from sign-in onward
		// still reaches signOut.
		try {
			signInUnpaid(home);
			// Jane has not paid: the details show once the refusal arrives, with the play button locked.
			final Activity details = openCell(home, 0);
			waitFor(() -> "The Long Road".equals(text(details, R.id.title_line2)));
			assertEquals("112 min | PG", text(details, R.id.duration_rating));
			// It is the same movie as in the signed-out test, so the locked drawable is the only
			// difference the entitlement makes.
			assertEquals(R.drawable.button_playlocked, playButton(details));
		} finally {
			SignInManager.signOut();
		}
	}

	@Test
	public void liveItemsShowTheirEvents() throws Exception {
		final MainActivity home = home();
		// Tab 1 switches the home screen to live content; the gallery's first child holds the
		// cells, and the wait for exactly one cell lets it bind first.
		home.getSupportActionBar().selectTab(home.getSupportActionBar().getTabAt(1));
		final ViewGroup gallery = (ViewGroup) ((ViewGroup) home.findViewById(R.id.gallery)).getChildAt(0);
		waitFor(() -> gallery.getChildCount() == 1);
		gallery.getChildAt(0).performClick();
		final Activity live = next();
		final ListView events = (ListView) live.findViewById(R.id.event_list);
		waitFor(() -> events.getChildCount() == 2);
		assertEquals("Hockey Night: Game 1", text(live, R.id.title_line1));
		assertEquals(Arrays.asList("Hockey Night: Game 1", "Hockey Night: Game 2"),
				Arrays.asList(texts(events.getChildAt(0)).get(0), texts(events.getChildAt(1)).get(0)));
		// Choosing the second event must update this same activity's first title line.
		events.performItemClick(events.getChildAt(1), 1, 1);
		assertEquals("Hockey Night: Game 2", text(live, R.id.title_line1));

		// A single live channel is its own event.
		waitFor(() -> texts(home.getListView()).contains("City Live"));
		// Tab 1 is still selected, so cell 0 of the first row is the channel; its fields are
		// asserted without a wait and must therefore be set when the activity starts.
		final Activity channel = openCell(home, 0);
		assertEquals("City Live", text(channel, R.id.title_line1));
		assertEquals(0, ((ListView) channel.findViewById(R.id.event_list)).getChildCount());
	}

	@Test
	public void signedInUserWhoHasNotPaidSeesTheLiveChannelWithPlayLocked() throws Exception {
		final MainActivity home = home();
		try {
			signInUnpaid(home);
			// Signing in before switching tabs means the channel opens with the unpaid user's
			// entitlement already in place.
			home.getSupportActionBar().selectTab(home.getSupportActionBar().getTabAt(1));
			waitFor(() -> texts(home.getListView()).contains("City Live"));
			// The channel shows once the refusal arrives, before any tap on play.
			final Activity channel = openCell(home, 0);
			waitFor(() -> "City Live".equals(text(channel, R.id.title_line1)));
			assertEquals(R.drawable.button_playlocked, playButton(channel));
		} finally {
			SignInManager.signOut();
		}
	}

	@Test
	public void searchFromTheMenuListsTheTitlesAndOpensOne() throws Exception {
		final MainActivity home = home();
		// The search request puts a SearchView somewhere in the window, so find walks the decor
		// view for it instead of looking it up by id.
		home.onSearchRequested();
		final SearchView search = find(home.getWindow().getDecorView(), SearchView.class);
		// Passing true submits the query, which starts the results activity that next() returns.
		search.setQuery("road", true);
		final Activity results = next();
		final ListView list = (ListView) results.findViewById(R.id.list);
		waitFor(() -> list.getChildCount() == 2);
		// Both titles that match "road" are listed, in this order.
		assertEquals(Arrays.asList("The Long Road", "The Road Home"), texts(list));

		list.performItemClick(list.getChildAt(1), 1, 1);
		final Activity details = next();
		waitFor(() -> "A lost dog finds its way home.".equals(text(details, R.id.description)));
		assertEquals("The Road Home", text(details, R.id.title_line2));
		// The details title is the chosen result's channel name, not the title itself.
		assertEquals("OMNI", details.getTitle().toString());
	}

	@Test
	public void searchWithoutMatchesSaysSoAndOpensNothing() throws Exception {
		// Starting the results activity directly with a query extra skips the home screen and the
		// search view.
		final Activity results = start(new Intent().setClassName(RuntimeEnvironment.getApplication(), SearchResultActivity.class.getName())
				.putExtra("query", "zebra"));
		final ListView list = (ListView) results.findViewById(R.id.list);
		waitFor(() -> list.getChildCount() == 1);
		// With no match, the list holds a single row with the search_result_none text rather than
		// being empty.
		assertEquals(Arrays.asList(RuntimeEnvironment.getApplication().getString(R.string.search_result_none)), texts(list));
		list.performItemClick(list.getChildAt(0), 0, 0);
		// Clicking that placeholder row must start nothing, so the next started activity is null.
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}

	@Test
	public void titleNoLongerAvailableShowsTheServersMessage() throws Exception {
		// A search result whose title has since gone.
		final MatrixCursor row = new MatrixCursor(new String[] { "titleId", "title", "type", "soaType", "channelId", "channelName", "channelSmallImageUrl" });
		row.addRow(new Object[] { "t-999", "Gone", "CONTAINER_MOVIE", "vod", "ch-1", "City", "" });
		// A new MatrixCursor sits before its first row, so moveToFirst is needed before the row is
		// turned into content.
		row.moveToFirst();
		final Activity details = start(new Intent().setClassName(RuntimeEnvironment.getApplication(), OnDemandContentDetailsActivity.class.getName())
				.putExtra("content", SearchContentProvider.cursorToContent(row)));
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		final AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// startsWith leaves room for whatever the server's message adds after its first sentence.
		assertTrue(shadowOf(dialog).getMessage().toString().startsWith("This title is no longer available."));
		// Cancelling it closes the screen.
		dialog.cancel();
		// Finishing may follow the cancel after a delay, hence the wait instead of a direct
		// assertion.
		waitFor(details::isFinishing);
	}

	/**
	 * Depth-first, pre-order search that returns the first view of the type: the root itself if it
	 * matches, then each child subtree in index order; it returns null when nothing matches, which
	 * the search test would hit as a NullPointerException on setQuery.
	 */
	private static <T extends View> T find(final View view, final Class<T> type) {
		if (type.isInstance(view)) {
			return type.cast(view);
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				final T found = find(((ViewGroup) view).getChildAt(i), type);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
