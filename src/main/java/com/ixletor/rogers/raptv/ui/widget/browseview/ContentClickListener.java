/*
 * Callback that receives the clicked cell's content, which may be null.
 */
package com.ixletor.rogers.raptv.ui.widget.browseview;

import com.ixletor.rogers.raptv.model.BaseContent;

public interface ContentClickListener {
    void onContentClicked(BaseContent content);
}
