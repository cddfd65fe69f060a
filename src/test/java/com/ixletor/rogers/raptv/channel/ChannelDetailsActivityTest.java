package com.ixletor.rogers.raptv.channel;

import static com.ixletor.rogers.raptv.gridview.BrowseTesting.next;
import static com.ixletor.rogers.raptv.gridview.BrowseTesting.start;
import static com.ixletor.rogers.raptv.gridview.BrowseTesting.texts;
import static com.ixletor.rogers.raptv.gridview.BrowseTesting.waitFor;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixletor.rodo.R;
import com.ixletor.rogers.raptv.gridview.BrowseTesting;
import com.ixletor.rogers.raptv.ui.activity.OnDemandContentDetailsActivity;
import com.ixletor.rogers.raptv.vod.MainActivity;

import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * A channel picked on the home screen's channels tab shows the channel's titles, each of which
 * opens its details.
 */
@RunWith(RobolectricTestRunner.class)
public class ChannelDetailsActivityTest {

	@Rule
	public final BrowseTesting backend = new BrowseTesting();

	@Test
	public void channelListsItsTitles() throws Exception {
		final MainActivity home = (MainActivity) start(new Intent().setClassName(RuntimeEnvironment.getApplication(), MainActivity.class.getName()));
		home.getSupportActionBar().selectTab(home.getSupportActionBar().getTabAt(4));
		final ViewGroup list = (ViewGroup) home.getListView();
		waitFor(() -> list.getChildCount() == 1 && ((ViewGroup) list.getChildAt(0)).getChildAt(0).hasOnClickListeners());
		((ViewGroup) list.getChildAt(0)).getChildAt(0).performClick();

		final ChannelDetailsActivity channel = (ChannelDetailsActivity) next();
		assertEquals("City", ((TextView) channel.findViewById(R.id.title_line1)).getText().toString());
		final ViewGroup titles = (ViewGroup) channel.getListView();
		waitFor(() -> texts(titles).contains("Northern Nights"));
		assertEquals(Arrays.asList("The Long Road", "Funny Business", "Northern Nights"), texts(titles));

		((ViewGroup) titles.getChildAt(0)).getChildAt(1).performClick();
		final OnDemandContentDetailsActivity details = (OnDemandContentDetailsActivity) next();
		waitFor(() -> "Funny Business".equals(((TextView) details.findViewById(R.id.title_line2)).getText().toString()));
	}
}
