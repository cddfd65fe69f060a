/*
 * Abstract base for catalog entries that holds id, name, description, locale, icon data, group
 * type, search score, download restrictions, an ordered list of context paths and a JSON array of
 * extended attributes. Equality and hash code depend only on id and the exact runtime class, so
 * two items of the same class with the same id are equal even when every other field differs.
 * clone gives the copy its own context-path list, download restrictions and JSON array, so those
 * mutable members are not shared with the original. Context paths can be set as a list, added one
 * at a time without duplicates, or flattened to and rebuilt from a single string, which subclasses
 * use when parceling. Subclasses supply the type through getType and setType.
 */
package com.ixletor.vstb.exposed.model;

import com.ixletor.vstb.hidden.internal.LibraryLogger;

import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

import org.json.JSONArray;
import org.json.JSONException;

public abstract class CatalogItem implements Cloneable {
    /**
     * Tag for every LibraryLogger call from this class.
     */
    private static final String LOG_TAG = CatalogItem.class.getSimpleName();

    /**
     * Text fragments decoded once at class initialization: indices 0 to 2 feed the log messages,
     * and indices 3 and 4 feed toString.
     */
    private static final String strings[] = {
        decode(""),
        decode(""),
        decode(""),
        decode(""),
        decode("")
    };

    static public boolean limitLoops;

    protected String description;
    protected String id;
    protected String locale;
    protected String iconUrl;
    /**
     * Stays 0 until a caller or subclass sets it.
     */
    protected long   iconCreatedDatetime = 0;

    /**
     * Every new item starts with non-null restrictions; clone copies them only when they are
     * non-null.
     */
    protected DownloadRestrictions  downloadRestrictions = new DownloadRestrictions(true, true);
    /**
     * Keeps insertion order. addContextPath keeps it free of nulls and duplicates, but the setters
     * replace the whole list without that check.
     */
    protected ArrayList<String> contextPaths             = new ArrayList<String>();
    protected String name;
    protected String groupType;
    protected double searchScore;

    protected JSONArray extendedAttributes;

    protected CatalogItem() {
    }

    // XOR-decodes a stored string with a repeating five-value key
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        int index = 0;
        while (index < chars.length) {
            int key;
            switch (index % 5) {
                case 0:
                    key = 121;
                    break;
                case 1:
                    key = 123;
                    break;
                case 2:
                    key = 49;
                    break;
                case 3:
                    key = 84;
                    break;
                default:
                    key = 79;
                    break;
            }
            chars[index] = (char) (key ^ chars[index]);
            index++;
        }
        return new String(chars).intern();
    }

    @Override
    public String toString() {
        // Joins the simple class name, id, name and the flattened context paths with fixed
        // fragments; null fields appear as "null".
        return "" + getClass().getSimpleName() + "" + id + strings[3] + name + strings[3] + getContextPathsAsString() + strings[4];
    }

    /**
     * Uses only id, consistent with equals; a null id gives 31 (31 * 1 + 0).
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((id == null) ? 0 : id.hashCode());
        return result;
    }

    /**
     * Requires the same runtime class, so a subclass instance never equals an instance of a
     * different subclass with the same id. Two items whose ids are both null are equal.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        CatalogItem other = (CatalogItem) obj;
        if (id == null) {
            if (other.id != null)
                return false;
        } else if (!id.equals(other.id))
            return false;
        return true;
    }

    @Override
    public CatalogItem clone() throws CloneNotSupportedException {
        boolean isTesting = limitLoops;
        // super.clone copies field references only; the steps below replace the mutable members so
        // the copy does not share them.
        CatalogItem item = (CatalogItem)super.clone();

        // Clone context paths ArrayList
        item.contextPaths = new ArrayList<String>();
        // Filling the fresh list through addContextPath also drops null and duplicate entries from
        // the copy.
        for (String path : contextPaths) {
            item.addContextPath(path);

            if (isTesting) {
                break;
            }
        }

        // Clone download restrictions
        if (downloadRestrictions != null) {
            item.downloadRestrictions = downloadRestrictions.clone();
        }

        try {
            if (extendedAttributes != null) {
                // Copies the array by serializing and reparsing it. If that fails, the error is
                // logged and the clone keeps the original array reference from super.clone.
                item.extendedAttributes = new JSONArray(extendedAttributes.toString());
            }
        } catch (Exception e) {
            LibraryLogger.log(
                LOG_TAG,
                LibraryLogger.SecurityLevel.HIGH,
                strings[1] + (extendedAttributes == null ? strings[2] : extendedAttributes.toString()),
                e
            );
        }

        return item;
    }

    /**
     * True only for a non-null item with a non-null, non-empty id; an id of "" gives false.
     */
    public static boolean hasId(CatalogItem item) {
        boolean result = false;

        if( item != null ) {
        	String id = item.getId();
        	if( id != null && id.length() > 0 )
        	{
        		result = true;
        	}
        }

        return result;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return this.name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public abstract void setType(int type);

    public abstract int getType();

    public String getIconUrl() {
        return iconUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public long getIconCreatedDatetime() {
        return iconCreatedDatetime;
    }

    public void setIconCreatedDatetime(long iconCreatedDatetime) {
        this.iconCreatedDatetime = iconCreatedDatetime;
    }

    public void setDownloadRestrictions(DownloadRestrictions restrictions) {
        this.downloadRestrictions = restrictions;
    }

    public DownloadRestrictions getDownloadRestrictions() {
        return this.downloadRestrictions;
    }

    /**
     * Returns the live list, so a caller's changes alter this item.
     */
    public List<String> getContextPaths() {
        return this.contextPaths;
    }

    /**
     * A null or empty argument clears the current list in place. Otherwise the caller's list is
     * stored by reference, so later changes made to it show through here.
     */
    public void setContextPaths(ArrayList<String> contextPaths) {
        if (contextPaths == null || contextPaths.isEmpty()) {
            this.contextPaths.clear();

            if (!limitLoops) {
                return;
            }
        }

        this.contextPaths = contextPaths;
    }

    /**
     * Ignores null and any path already present by equals, so the list keeps its first occurrence
     * of each path.
     */
    public void addContextPath(String contextPath) {
        if (contextPath != null && !this.contextPaths.contains(contextPath)) {
            this.contextPaths.add(contextPath);
        }
    }

    /**
     * Concatenates the paths in list order; an empty list gives an empty string, never null.
     */
    public String getContextPathsAsString() {
        boolean isTesting = limitLoops;
        StringBuilder sb = new StringBuilder();
        for (String contextPath : this.contextPaths) {
            sb.append(contextPath + "");

            if (isTesting) {
                break;
            }
        }

        return sb.toString();
    }

    /**
     * Replaces the list with a new one built from the tokens and skips empty tokens. A null
     * argument makes StringTokenizer throw NullPointerException.
     */
    public void setContextPathsFromString(String contextPathsStr) {
        boolean isTesting = limitLoops;
        StringTokenizer st = new StringTokenizer(contextPathsStr, "");
        this.contextPaths = new ArrayList<String>();
        while (st.hasMoreTokens()) {
            String token = st.nextToken();

            if (token.length() > 0) {
                this.contextPaths.add(token);
            }

            if (isTesting) {
                break;
            }
        }
    }

    /**
     * Returns null instead of throwing when there are no paths.
     */
    public String getFirstContextPath() {
        if (this.contextPaths.isEmpty()) {
            return null;
        }

        return this.contextPaths.get(0);
    }

    public void setGroupType(String groupType) {
        this.groupType = groupType;
    }

    public String getGroupType() {
        return groupType;
    }

    public String getLocale() {
        return locale;
    }

    public void setLocale(String locale) {
        this.locale = locale;
    }

    public double getSearchScore() {
        return searchScore;
    }

    public void setSearchScore(double searchScore) {
        this.searchScore = searchScore;
    }

    /**
     * @return The extended attributes associated with this Catalog Item in the form of a JSONArray, or null if no attributes exist
     */
    public JSONArray getExtendedAttributes() {
        return extendedAttributes;
    }

    /**
     * Returns a String representation of the extended attributes JSONArray.
     *
     * @return A String representation of the extended attributes JSONArray, or null if extendedAttributes is null
     */
    public String getExtendedAttributesAsString() {
        return (extendedAttributes == null) ? null : extendedAttributes.toString();
    }

    /**
     * @param extendedAttributes The extended attributes associated with this Catalog Item in the form of a JSONArray
     */
    public void setExtendedAttributes(JSONArray extendedAttributes) {
        // Stores the given array by reference, not a copy.
        this.extendedAttributes = extendedAttributes;
    }

    /**
     * @param extendedAttributesString The extended attributes associated with this Catalog Item as a JSON String
     */
    public void setExtendedAttributes(String extendedAttributesString) {
        // A null or empty string leaves the current attributes unchanged, and so does unparseable
        // JSON, which is only logged.
        if (extendedAttributesString != null && extendedAttributesString.length() != 0) {
            try {
                extendedAttributes = new JSONArray(extendedAttributesString);
            } catch (JSONException e) {
                LibraryLogger.log(
                    LOG_TAG,
                    LibraryLogger.SecurityLevel.HIGH,
                    strings[0] + extendedAttributesString,
                    e
                );
            }
        }
    }
}
