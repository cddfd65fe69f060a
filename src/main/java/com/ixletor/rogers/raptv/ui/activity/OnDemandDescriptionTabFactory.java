/*
 * Builds the description tab for an on-demand details screen by inflating the description layout
 * and filling its text view with the given content's description. The tag argument is ignored, so
 * any tag produces the same description view.
 */
package com.ixletor.rogers.raptv.ui.activity;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.TabHost;
import android.widget.TextView;

import com.ixletor.rodo.R;
import com.ixletor.rogers.raptv.model.BaseContent;

final class OnDemandDescriptionTabFactory implements TabHost.TabContentFactory
{
    final OnDemandContentDetailsActivity activity;
    final BaseContent content;

    OnDemandDescriptionTabFactory(OnDemandContentDetailsActivity activity, BaseContent content)
    {
        this.activity = activity;
        this.content = content;
    }

    @Override
    public final View createTabContent(String tag)
    {
        LayoutInflater inflator = LayoutInflater.from(activity);
        View root = inflator.inflate(R.layout.ondemand_content_details_description, null);
        ((TextView) root.findViewById(R.id.description)).setText(content.getDescription());
        return root;
    }
}
