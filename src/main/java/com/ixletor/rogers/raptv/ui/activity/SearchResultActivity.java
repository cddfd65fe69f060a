/*
 * Shows search results for the "query" intent extra. onCreate builds a content URI for the search
 * suggestion query path, sets up a custom action bar with a title, a back handler and a close
 * handler, shows the progress bar and starts a SearchQueryTask for the term. hideProgressBar lets
 * code that holds the activity hide the spinner, looking it up first if the field is still null.
 */
package com.ixletor.rogers.raptv.ui.activity;

import android.app.SearchManager;
import android.content.ContentResolver;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ixletor.rodo.R;
import com.ixletor.rogers.raptv.application.reporting.PageViewEvent;
import com.ixletor.rogers.raptv.common.CommonFragmentActivity;

public class SearchResultActivity extends CommonFragmentActivity {

  Uri searchUri;
  ListView resultList;
  ProgressBar progressBar;

  /**
   * Looks up the progress bar if onCreate has not cached it yet, so this works however it is
   * reached.
   */
  static void hideProgressBar(SearchResultActivity activity) {
    if (activity.progressBar == null) {
      activity.progressBar = (ProgressBar) activity.findViewById(R.id.wait_progress);
    }
    activity.progressBar.setVisibility(View.GONE);
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    searchUri = new Uri.Builder().scheme(ContentResolver.SCHEME_CONTENT)
        .authority("com.ixletor.rogers.raptv.application.provider.SearchContentProvider")
        .appendPath(SearchManager.SUGGEST_URI_PATH_QUERY).build();

    setContentView(R.layout.search_result_list);

    ActionBar ab = getSupportActionBar();
    getSupportActionBar();
    ab.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
    ab.setDisplayShowCustomEnabled(true);
    LayoutInflater inflater = LayoutInflater.from(ab.getThemedContext());
    View abCustomTitle = inflater.inflate(R.layout.content_details_action_bar_custom_title_view, null);
    // The custom title spans the full width and the action bar's height.
    ab.setCustomView(abCustomTitle, new Toolbar.LayoutParams(
        Toolbar.LayoutParams.MATCH_PARENT, getActionBarSize()));

    ((Toolbar) abCustomTitle.getParent()).setContentInsetsAbsolute(0, 0);

    // Home is hidden so the custom view's own home image acts as the back control.
    getSupportActionBar().setDisplayShowHomeEnabled(false);

    getSupportActionBar().show();
    // The custom view is read back from the action bar before its title and buttons are looked up.
    abCustomTitle = getSupportActionBar().getCustomView();
    TextView title = (TextView) abCustomTitle.findViewById(R.id.title);
    title.setText(R.string.search_result_title);

    ImageView home = (ImageView) abCustomTitle.findViewById(R.id.home);
    home.setOnClickListener(new SearchResultBackListener(this));
    View dismiss = abCustomTitle.findViewById(R.id.logo);
    dismiss.setOnClickListener(new SearchResultCloseListener(this));

    resultList = (ListView) findViewById(R.id.list);
    resultList.setOnItemClickListener(new SearchResultItemClickListener(this));

    String searchTerm = getIntent().getStringExtra("query");
    // Uses the same lazy lookup as hideProgressBar, so whichever runs first caches the view.
    if (progressBar == null) {
      progressBar = (ProgressBar) findViewById(R.id.wait_progress);
    }
    progressBar.setVisibility(View.VISIBLE);
    // The spinner is shown before the task starts; the task gets both the activity and the search
    // term.
    new SearchQueryTask(this, searchTerm).execute(searchTerm);
  }

  @Override
  protected final PageViewEvent getPageViewEvent() {
    return PageViewEvent.SEARCH_RESULTS;
  }
}
