/*
 * Robolectric tests that launch MainActivity through an explicit intent and check what it lists
 * from the BackendServer held by the BrowseTesting rule. Each test builds the activity with
 * home(), then drives tabs, the genre filter or the tablet layout. It waits with
 * BrowseTesting.waitFor until the cell texts read by BrowseTesting.texts match what the server
 * serves. The rule supplies a server for each test, so a test can shrink the page size or stop the
 * server before the activity starts. Tests marked sw600dp-land get the tablet layout, with buttons
 * in a custom action bar view instead of tabs.
 */
package com.ixletor.rogers.raptv.vod;

import static com.ixletor.rogers.raptv.gridview.BrowseTesting.texts;
import static com.ixletor.rogers.raptv.gridview.BrowseTesting.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Spinner;

import com.ixletor.rodo.R;
import com.ixletor.rogers.raptv.gridview.BrowseTesting;

import it.sephiroth.android.library.widget.HListView;

import java.util.Arrays;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The home screen, started by its intent against the back end's stand-in: its tabs, the next page
 * of a list, the genre filter, a failed load, and the tablet layout.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	/**
	 * JUnit runs this rule around each test; changes to its server must come before home() so the
	 * first load sees them.
	 */
	@Rule
	public final BrowseTesting backend = new BrowseTesting();

	/**
	 * setup() drives the activity through create, start and resume, so its views exist and its
	 * first requests are under way when this returns.
	 */
	private MainActivity home() {
		return Robolectric.buildActivity(MainActivity.class,
				new Intent().setClassName(RuntimeEnvironment.getApplication(), MainActivity.class.getName())).setup().get();
	}

	/** The texts of the home list's cells, once it shows the given one. */
	private static List<String> listShowing(final MainActivity home, final String text) throws InterruptedException {
		// The list fills asynchronously, so this waits for the given text; the second read then
		// returns the whole list at that moment.
		waitFor(() -> texts(home.getListView()).contains(text));
		return texts(home.getListView());
	}

	/**
	 * Phone layout only: the tablet's action bar has no tabs, so tablet tests click buttons in its
	 * custom view instead.
	 */
	private static void selectTab(final MainActivity home, final int index) {
		final ActionBar bar = home.getSupportActionBar();
		bar.selectTab(bar.getTabAt(index));
	}

	@Test
	public void eachTabShowsItsPage() throws Exception {
		final MainActivity home = home();
		assertEquals(Arrays.asList("The Long Road", "City", "The Road Home", "OMNI", "Northern Nights", "City"),
				listShowing(home, "Northern Nights"));
		// The phone has five tabs; the indexes used below are 1 live, 2 TV shows, 3 movies and 4
		// channels, with Featured at 0.
		assertEquals(5, home.getSupportActionBar().getTabCount());
		// Featured has no genres to filter by.
		assertEquals(View.INVISIBLE, home.findViewById(R.id.genre_filter).getVisibility());

		selectTab(home, 1);
		assertEquals(Arrays.asList("City Live", "City"), listShowing(home, "City Live"));
		// The live shows go to the gallery above the list.
		waitFor(() -> ((ViewGroup) ((ViewGroup) home.findViewById(R.id.gallery)).getChildAt(0)).getChildCount() == 1);

		selectTab(home, 2);
		assertEquals(Arrays.asList("Northern Nights", "City", "Laugh Lines", "OMNI"), listShowing(home, "Laugh Lines"));
		assertEquals("TV shows", ((android.widget.TextView) home.findViewById(R.id.page_title)).getText().toString());
		// waitFor rather than a direct assert, since the filter turns visible some time after the
		// tab changes.
		waitFor(() -> home.findViewById(R.id.genre_filter).getVisibility() == View.VISIBLE);

		selectTab(home, 3);
		// Only containment is checked, so the order and any extra texts on the movies page do not
		// matter.
		assertTrue(listShowing(home, "Funny Business").containsAll(Arrays.asList("The Long Road", "Harbour Lights", "The Road Home")));

		// A channel cell shows its art only; each channel has one.
		selectTab(home, 4);
		final ListView list = (ListView) home.getListView();
		// The channels list has a single row; two of its cells are visible, one per channel, and
		// any others are hidden.
		waitFor(() -> list.getChildCount() == 1 && visibleCells(list.getChildAt(0)) == 2);
	}

	/**
	 * Counts the row's direct children that are VISIBLE, so both INVISIBLE and GONE cells are left
	 * out; the row must be a ViewGroup or the cast fails.
	 */
	private static int visibleCells(final View page) {
		int count = 0;
		for (int i = 0; i < ((ViewGroup) page).getChildCount(); i++) {
			if (((ViewGroup) page).getChildAt(i).getVisibility() == View.VISIBLE) {
				count++;
			}
		}
		return count;
	}

	@Test
	public void showingTheLastRowLoadsTheNextPage() throws Exception {
		// Set before home() so the first movie request already gets pages of two. The eight texts
		// expected below are four titles, which takes a second page.
		backend.server.setMaxPageSize(2);
		final MainActivity home = home();
		selectTab(home, 3);
		// The first page holds two movies; laying out the row that shows them asks for the next.
		assertEquals(Arrays.asList("The Long Road", "City", "Harbour Lights", "OMNI", "Funny Business", "City", "The Road Home", "OMNI"),
				listShowing(home, "The Road Home"));
	}

	/** Opens the genre filter and returns the dialog's list; a phone's layout has no spinner. */
	private static ListView genreDialog(final MainActivity home) throws InterruptedException {
		// The filter only shows on tabs that have genres, as the INVISIBLE check on Featured
		// shows, hence the wait.
		waitFor(() -> home.findViewById(R.id.genre_filter).getVisibility() == View.VISIBLE);
		home.findViewById(R.id.genre_filter).performClick();
		// The genre choices are read from the latest AlertDialog's view with the id settings_list.
		return (ListView) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.settings_list);
	}

	@Test
	public void genreFilterShowsThatGenresTitles() throws Exception {
		final MainActivity home = home();
		selectTab(home, 3);
		listShowing(home, "Funny Business");
		final ListView genres = genreDialog(home);
		// Four rows: All plus three genres.
		waitFor(() -> genres.getChildCount() == 4);
		assertEquals(Arrays.asList("All", "Drama", "Comedy", "Kids"), texts(genres));

		// Position 1 is Drama in the order asserted above; the id argument repeats the position.
		genres.performItemClick(genres.getChildAt(1), 1, 1);
		// Picking a genre closes the dialog right away, before the new list has loaded.
		assertTrue(!ShadowAlertDialog.getLatestAlertDialog().isShowing());
		// Requires the comedy title to be gone and a drama title to be present, so neither the old
		// list nor an empty one passes.
		waitFor(() -> !texts(home.getListView()).contains("Funny Business") && texts(home.getListView()).contains("Harbour Lights"));
		assertEquals(Arrays.asList("The Long Road", "City", "Harbour Lights", "OMNI"), texts(home.getListView()));
		assertEquals("Drama", ((android.widget.TextView) home.findViewById(R.id.genre_filter)).getText().toString());

		// Channels filter by the genres of their titles: only OMNI has a kids title.
		selectTab(home, 4);
		final ListView channelGenres = genreDialog(home);
		waitFor(() -> channelGenres.getChildCount() == 4);
		// Position 3 is Kids, the last of All, Drama, Comedy, Kids.
		channelGenres.performItemClick(channelGenres.getChildAt(3), 3, 3);
		final ListView list = (ListView) home.getListView();
		// Filtering hides cells instead of removing the row, so one row remains with a single
		// visible cell.
		waitFor(() -> list.getChildCount() == 1 && visibleCells(list.getChildAt(0)) == 1);
	}

	@Test
	@Config(qualifiers = "sw600dp-land")
	public void chosenGenreIsKeptWhenTheScreenIsRecreated() throws Exception {
		// Kept as a controller so that the test can recreate the activity later.
		final ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class,
				new Intent().setClassName(RuntimeEnvironment.getApplication(), MainActivity.class.getName())).setup();
		// A tablet's layout has the spinner.
		controller.get().getSupportActionBar().getCustomView().findViewById(R.id.tab_movies).performClick();
		// The spinner exists only in the sw600dp layout, and its adapter fills later, hence the
		// wait for four entries.
		final Spinner spinner = (Spinner) controller.get().findViewById(R.id.genre_filter_spinner);
		waitFor(() -> spinner.getAdapter() != null && spinner.getAdapter().getCount() == 4);
		// Index 2 is Comedy, so the list narrows to Funny Business.
		spinner.setSelection(2);
		listShowing(controller.get(), "Funny Business");

		// recreate saves, destroys and creates the activity as a configuration change would; it
		// returns a new instance, and views taken from the old one no longer belong to the screen.
		final MainActivity home = controller.recreate().get();
		// Selects movies on the new instance; the checks that follow show that Comedy survived the
		// recreation.
		home.getSupportActionBar().getCustomView().findViewById(R.id.tab_movies).performClick();
		waitFor(() -> "Comedy".equals(((android.widget.TextView) home.findViewById(R.id.genre_filter)).getText().toString()));
		waitFor(() -> Arrays.asList("Funny Business", "City").equals(texts(home.getListView())));
		// The spinner is looked up again on the new activity, not reused from before recreate.
		assertEquals(2, ((Spinner) home.findViewById(R.id.genre_filter_spinner)).getSelectedItemPosition());
	}

	@Test
	public void savedStateKeepsTheStateOfTheViews() {
		final ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class,
				new Intent().setClassName(RuntimeEnvironment.getApplication(), MainActivity.class.getName())).setup();
		final Bundle saved = new Bundle();
		// saveInstanceState runs the activity's save callbacks into this bundle; the platform
		// stores the views' own state under the key android:viewHierarchyState.
		controller.saveInstanceState(saved);
		assertTrue(saved.containsKey("android:viewHierarchyState"));
	}

	@Test
	public void failedLoadShowsTheErrorDialog() throws Exception {
		// The server is stopped before home(), so the very first load fails.
		backend.server.stop();
		home();
		// The dialog only appears after the failed request returns, so the test polls for it.
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		final AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.no_network_message),
				org.robolectric.Shadows.shadowOf(dialog).getMessage().toString());
	}

	@Test
	@Config(qualifiers = "sw600dp-land")
	public void tabletHasItsTabsInTheActionBarAndAHorizontalList() throws Exception {
		final MainActivity home = home();
		final View tabs = home.getSupportActionBar().getCustomView();
		// The tablet puts its tabs in the custom action bar view, so the action bar's own tab list
		// is empty.
		assertEquals(0, home.getSupportActionBar().getTabCount());
		assertTrue(home.getListView() instanceof HListView);
		// Featured is shown at start, before any tab is clicked.
		listShowing(home, "Northern Nights");

		tabs.findViewById(R.id.tab_movies).performClick();
		// The clicked tab view is marked selected and Featured's is cleared.
		assertTrue(tabs.findViewById(R.id.tab_movies).isSelected());
		assertTrue(!tabs.findViewById(R.id.tab_featured).isSelected());
		// Three titles a page on a tablet.
		listShowing(home, "The Road Home");
		assertEquals(2, ((ViewGroup) ((HListView) home.getListView()).getChildAt(0)).getChildCount());
	}
}
