/*
 * Drives the channel screens through BrowseTesting, which starts activities, hands back the next
 * one started and waits for conditions while the app talks to the server. The first test goes from
 * the home screen's channels tab into a channel and on to a title's details. The second starts the
 * channel screen directly with a channel id the server does not know. It expects the general error
 * dialog, and the activity closes once that dialog is cancelled.
 */
package com.ixletor.rogers.raptv.channel;

import static com.ixletor.rogers.raptv.gridview.BrowseTesting.next;
import static com.ixletor.rogers.raptv.gridview.BrowseTesting.start;
import static com.ixletor.rogers.raptv.gridview.BrowseTesting.texts;
import static com.ixletor.rogers.raptv.gridview.BrowseTesting.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixletor.rodo.R;
import com.ixletor.rogers.raptv.content.ContentType;
import com.ixletor.rogers.raptv.gridview.BrowseTesting;
import com.ixletor.rogers.raptv.model.ContainerChannel;
import com.ixletor.rogers.raptv.ui.activity.OnDemandContentDetailsActivity;
import com.ixletor.rogers.raptv.vod.MainActivity;

import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * A channel picked on the home screen's channels tab shows the channel's titles, each of which
 * opens its details; a channel that has gone shows the error and closes.
 */
@RunWith(RobolectricTestRunner.class)
public class ChannelDetailsActivityTest {

	@Rule
	public final BrowseTesting backend = new BrowseTesting();

	@Test
	public void channelListsItsTitles() throws Exception {
		final MainActivity home = (MainActivity) start(new Intent().setClassName(RuntimeEnvironment.getApplication(), MainActivity.class.getName()));
		// Tab index 4 is where this test finds the channels list; the row's first child is clicked
		// only after it has a click listener, which shows the list has loaded.
		home.getSupportActionBar().selectTab(home.getSupportActionBar().getTabAt(4));
		final ViewGroup list = (ViewGroup) home.getListView();
		waitFor(() -> list.getChildCount() == 1 && ((ViewGroup) list.getChildAt(0)).getChildAt(0).hasOnClickListeners());
		((ViewGroup) list.getChildAt(0)).getChildAt(0).performClick();

		// next returns the activity the click started; the channel's name is shown in title_line1.
		final ChannelDetailsActivity channel = (ChannelDetailsActivity) next();
		assertEquals("City", ((TextView) channel.findViewById(R.id.title_line1)).getText().toString());
		final ViewGroup titles = (ViewGroup) channel.getListView();
		// Waiting for the last title before comparing ensures the whole list is filled, and the
		// comparison also pins the order.
		waitFor(() -> texts(titles).contains("Northern Nights"));
		assertEquals(Arrays.asList("The Long Road", "Funny Business", "Northern Nights"), texts(titles));

		((ViewGroup) titles.getChildAt(0)).getChildAt(1).performClick();
		// The click on the first row's second child opens "Funny Business", the second title,
		// whose details show it in title_line2 once loaded.
		final OnDemandContentDetailsActivity details = (OnDemandContentDetailsActivity) next();
		waitFor(() -> "Funny Business".equals(((TextView) details.findViewById(R.id.title_line2)).getText().toString()));
	}

	@Test
	public void channelNoLongerAvailableShowsTheErrorAndCloses() throws Exception {
		// The channel is built by hand with id ch-9 and passed as the CHANNEL extra, skipping the
		// home screen.
		final ContainerChannel gone = new ContainerChannel();
		gone.setTitle("Gone");
		gone.setChannelId("ch-9");
		gone.setContentType(ContentType.CONTAINER_CHANNEL);
		final ChannelDetailsActivity channel = (ChannelDetailsActivity) start(new Intent()
				.setClassName(RuntimeEnvironment.getApplication(), ChannelDetailsActivity.class.getName())
				.putExtra(ChannelDetailsActivity.IntentExtra.CHANNEL.name(), gone));
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		final AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// Only the start of the message is checked against the general error label; anything after
		// it is ignored.
		assertTrue(shadowOf(dialog).getMessage().toString().startsWith(RuntimeEnvironment.getApplication().getString(R.string.label_general_error)));
		dialog.cancel();
		// Cancelling the dialog makes the activity finish, and waitFor polls until isFinishing
		// turns true.
		waitFor(channel::isFinishing);
	}
}
