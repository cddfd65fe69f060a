package com.ixletor.vstb.exposed.model;

import java.util.ArrayList;
import java.util.List;

/**
 * Represents a grouping of search results.</br>
 */
public class SearchResultsGroup {

    private String groupName = null;
    private ArrayList<CatalogItem> catalogItems = null;

    /**
     * Creates an empty group with the given name.
     *
     * @param groupName
     */
    public SearchResultsGroup(String groupName) {
        this.groupName = groupName;
        this.catalogItems = new ArrayList<CatalogItem>();
    }

    /**
     * Returns the group name associated with the catalog items contained within this object.
     *
     * @return group name
     */
    public String getGroupName() {
        return groupName;
    }

    /**
     * Returns the catalog items of this group.
     *
     * @return catalog items
     */
    public List<CatalogItem> getCatalogItems() {
        return catalogItems;
    }

    /**
     * Adds a catalog item to this group.
     *
     * @param catalogItem
     */
    public void addCatalogItem(CatalogItem catalogItem) {
        catalogItems.add(catalogItem);
    }


}
