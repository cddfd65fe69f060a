/*
 * Inflates two list screens and their row layouts outside any activity, and checks that each view
 * id the list code looks up exists with the type it is cast to, so a layout edit that drops or
 * changes such a view fails here.
 */
package com.ixletor.rogers.raptv.ui.activity;

import static org.junit.Assert.assertTrue;

import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ixletor.rodo.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The list screens' layouts inflate with the views that their code looks up, of the types it
 * casts them to.
 */
@RunWith(RobolectricTestRunner.class)
public class ListLayoutsTest {

  /**
   * The theme wrapper lets themed attributes in the layouts resolve during inflation; a plain
   * application context could fail to inflate them.
   */
  private final LayoutInflater inflater = LayoutInflater.from(
      new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.tvx_app_theme_style));

  @Test
  public void searchResultListHasItsListSpinnerAndRowTitle() {
    View screen = inflater.inflate(R.layout.search_result_list, null);
    assertTrue(screen.findViewById(R.id.list) instanceof ListView);
    assertTrue(screen.findViewById(R.id.wait_progress) instanceof ProgressBar);
    assertTrue(inflater.inflate(R.layout.search_result_list_item, null).findViewById(R.id.title) instanceof TextView);
  }

  @Test
  public void episodeListIsItsOwnListWithTwoLineRows() {
    View list = inflater.inflate(R.layout.show_episode_list, null);
    // The episode list layout's root is the ListView itself, carrying the episode_list id, not a
    // container around it.
    assertTrue(list instanceof ListView && list.getId() == R.id.episode_list);
    View row = inflater.inflate(R.layout.show_episode_list_item, null);
    assertTrue(row.findViewById(R.id.title_line1) instanceof TextView);
    assertTrue(row.findViewById(R.id.title_line2) instanceof TextView);
  }
}
