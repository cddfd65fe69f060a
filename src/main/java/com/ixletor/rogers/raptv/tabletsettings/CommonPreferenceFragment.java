/*
 * Gives preference screens a shared progress indicator. onCreate builds an indeterminate,
 * initially hidden progress bar centered inside a full-size RelativeLayout. onCreateView adds that
 * layout to the container the fragment is placed in, and onDestroyView hides the bar and detaches
 * the layout again. Subclasses call showProgress and hideProgress around their own work; both need
 * onCreate to have run first, since the bar is created there.
 */
package com.ixletor.rogers.raptv.tabletsettings;

import android.os.Bundle;
import android.preference.PreferenceFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;

import com.ixletor.rodo.R;
import com.ixletor.rogers.raptv.obfuscation.Exposed;

/**
 * Base preference fragment that can show a centered progress indicator.
 *
 */
@Exposed
public class CommonPreferenceFragment extends PreferenceFragment {
    private ProgressBar mProgressBar;
    private RelativeLayout progressContainer;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mProgressBar = new ProgressBar(getActivity());
        mProgressBar.setId(R.id.waiting_icon);
        mProgressBar.setIndeterminate(true);
        mProgressBar.setVisibility(View.INVISIBLE);
        progressContainer = new RelativeLayout(getActivity());
        // The holder fills its parent so that CENTER_IN_PARENT on the bar centers it in the whole
        // area given to the fragment.
        progressContainer.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT));
        // Fixed 50 by 50 size in raw pixels, so the on-screen size changes with screen density.
        LayoutParams parms = new LayoutParams(50,
                50);
        parms.addRule(RelativeLayout.CENTER_IN_PARENT);
        mProgressBar.setLayoutParams(parms);
        progressContainer.addView(mProgressBar);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        hideProgress();
        // A view can have only one parent, so the holder must be removed here before a later
        // onCreateView can add it again.
        final ViewGroup parent = (ViewGroup) progressContainer.getParent();
        if (parent != null) {
            parent.removeView(progressContainer);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // The holder goes into the parent container, not into the returned list view, so the
        // container passed in must not be null.
        container.addView(progressContainer, new RelativeLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    protected void showProgress() {
        mProgressBar.setVisibility(View.VISIBLE);
    }

    protected void hideProgress() {
        mProgressBar.setVisibility(View.INVISIBLE);
    }
}
