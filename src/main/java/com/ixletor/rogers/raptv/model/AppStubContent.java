/*
 * Content item of type APP_STUB that wraps an RCLink given at construction and reads it back
 * unchanged. It has no title or description, returning null for both, and opts out of image
 * resizing.
 */
package com.ixletor.rogers.raptv.model;

import com.ixletor.rogers.raptv.content.ContentType;
import com.prilano.zeus.RCLink;

public final class AppStubContent extends BaseContent
{
    private RCLink link;

    public AppStubContent(final RCLink link) {
        this.link = link;
    }

    @Override
    public boolean isImageResizeEnabled() {
        return false;
    }

    @Override
    public String getDescription() {
        return null;
    }

    @Override
    public ContentType getContentType() {
        return ContentType.APP_STUB;
    }

    @Override
    public String getTitleName() {
        return null;
    }

    public RCLink getLink() {
        return link;
    }
}
