/*
 * Plain content list with no fields beyond RTContentList. The constructor stores the given items,
 * and the list accessors only delegate to the parent, keeping its fallback to items.
 */
package com.ixletor.rogers.raptv.modelactions;

import com.ixletor.rogers.raptv.model.BaseContent;
import com.ixletor.rogers.raptv.obfuscation.Exposed;

import java.util.List;

@Exposed
public class GenericList extends RTContentList {

    public GenericList(final List<BaseContent> contents) {
        this.setContentList(contents);
    }

    @Override
    public List<BaseContent> getContentList() {
        return super.getContentList();
    }

    @Override
    public void setContentList(final List<BaseContent> contentList) {
        super.setContentList(contentList);
    }
}
