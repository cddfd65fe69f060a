/*
 * Shows a list of related episodes under a custom action bar. onCreate installs a title bar whose
 * home control and logo both finish the screen, loads the activity logo from the package manager,
 * and fills the list from the intent's related_content_list and selected_item_index extras. A
 * tapped row goes through EpisodeItemClickListener to showContentDetails, which closes this list
 * and opens that episode's details.
 */
package com.ixletor.rogers.raptv.ui.activity;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixletor.rodo.R;
import com.ixletor.rogers.raptv.application.reporting.PageViewEvent;
import com.ixletor.rogers.raptv.common.CommonFragmentActivity;
import com.ixletor.rogers.raptv.debug.AppLogger;
import com.ixletor.rogers.raptv.model.BaseContent;
import com.ixletor.rogers.raptv.ui.widget.adapter.EpisodeListAdapter;

import java.util.List;

public class ShowEpisodeListActivity extends CommonFragmentActivity
{
    private ImageView logoView;

    // closes this list and opens the details screen of the chosen episode
    static void showContentDetails(ShowEpisodeListActivity activity, BaseContent content)
    {
        // Because the list finishes before the details activity starts, going back from the
        // details screen does not return to this list.
        activity.finish();

        Intent intent = new Intent(activity.getApplicationContext(), OnDemandContentDetailsActivity.class);
        intent.putExtra("content", content);
        // These flags reuse an existing details activity by moving it to the front instead of
        // creating another.
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        activity.startActivity(intent);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.show_episode_list);

        ActionBar actionBar = getSupportActionBar();
        // Setting only DISPLAY_SHOW_CUSTOM clears every other display option, which leaves just
        // the custom view.
        actionBar.setDisplayOptions(getSupportActionBar().DISPLAY_SHOW_CUSTOM);
        actionBar.setDisplayShowCustomEnabled(true);

        LayoutInflater inflator = LayoutInflater.from(actionBar.getThemedContext());
        View customTitle = inflator.inflate(R.layout.content_details_action_bar_custom_title_view, null);
        // The custom title fills the bar's width and takes its height from getActionBarSize.
        actionBar.setCustomView(customTitle, new Toolbar.LayoutParams(Toolbar.LayoutParams.MATCH_PARENT, getActionBarSize()));
        actionBar.show();
        Toolbar parent = (Toolbar) customTitle.getParent();
        // Zero insets let the custom view reach both edges of the toolbar. The parent toolbar
        // exists only after setCustomView has attached the view.
        parent.setContentInsetsAbsolute(0, 0);
        actionBar.setDisplayShowHomeEnabled(false);

        // customize action bar
        View actionBarView = getSupportActionBar().getCustomView();
        TextView title = (TextView) actionBarView.findViewById(R.id.title);
        title.setText(R.string.show_episodes_label);

        // connect home/up button
        ImageView home = (ImageView) actionBarView.findViewById(R.id.home);
        home.setOnClickListener(new EpisodeListHomeListener(this));

        // connect the logo

        logoView = (ImageView) actionBarView.findViewById(R.id.logo);
        logoView.setOnClickListener(new EpisodeListLogoListener(this));

        // The activity logo is read only on platform versions newer than FROYO. Any exception
        // while reading it is logged and leaves the logo view unchanged.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.FROYO)
        {
            try
            {
                Drawable logo = this.getPackageManager().getActivityLogo(getComponentName());
                if (logo != null)
                {
                    logoView.setImageDrawable(logo);
                }
            }
            catch (Exception e)
            {
                AppLogger.e();
            }
        }

        List list = (List) getIntent().getSerializableExtra("related_content_list");
        // A missing index extra defaults to 0, and a negative value is clamped to 0 before it is
        // highlighted; for example, -1 selects the first row.
        int selectedIndex = getIntent().getIntExtra("selected_item_index", 0);

        EpisodeListAdapter adapter = new EpisodeListAdapter(this, list);
        adapter.setSelectedPosition(selectedIndex > 0 ? selectedIndex : 0);
        ListView episodeList = (ListView) findViewById(R.id.episode_list);
        episodeList.setAdapter(adapter);
        episodeList.setOnItemClickListener(new EpisodeItemClickListener(this));
    }

    @Override
    protected final PageViewEvent getPageViewEvent()
    {
        // Reports this screen as the related-content page for page view tracking.
        return PageViewEvent.RELATED_CONTENT;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // The toolbar's home item finishes the screen just as the custom home control does; any
        // other item goes to the base class.
        switch (item.getItemId())
        {
            // Respond to the action bar's Up/Home button
            case android.R.id.home:
                finish();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
