/*
 * A catalog category entry that adds subscription, catalog-root, auto-download and notification
 * flags to CatalogItem and can be sent through an Android Parcel. writeToParcel and the Parcel
 * constructor must handle the same fields in the same order: the text fields and icon timestamp,
 * the flattened context paths, the extended attributes as a JSON string, download restrictions as
 * a storable string, then four flags as ints. Unlike the base class, equals and hashCode depend
 * only on the flattened context paths, so items with different ids but the same paths are equal.
 * Building from JSON is delegated to CategoryItemParser.
 */
package com.ixletor.vstb.exposed.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.ixletor.vstb.c.h.catalog.CategoryItemParser;
import com.ixletor.vstb.hidden.internal.LibraryLogger;

import org.json.JSONArray;
import org.json.JSONObject;

public class CategoryItem extends CatalogItem implements Parcelable {
    /**
     * Prefix for the log message written when parceled extended attributes fail to parse.
     */
    private static final String logPrefix = decode("");
    private static final String LOG_TAG   = CategoryItem.class.getSimpleName();

    private boolean isRootOfCatalog = false;
    private boolean autoDownload = false;
    private boolean notification = false;
    protected boolean isSubscribable;

    // XOR-decodes a stored string with a repeating five-value key
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        int index = 0;
        while (index < chars.length) {
            int key;
            switch (index % 5) {
                case 0:
                    key = 104;
                    break;
                case 1:
                    key = 11;
                    break;
                case 2:
                    key = 118;
                    break;
                case 3:
                    key = 1;
                    break;
                default:
                    key = 10;
                    break;
            }
            chars[index] = (char) (key ^ chars[index]);
            index++;
        }
        return new String(chars).intern();
    }

    public CategoryItem() {
        super();
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them. Changing one side without the
     * other misaligns every later field.
     */
    public CategoryItem(Parcel in) {
        super();

        id = in.readString();
        name = in.readString();
        description = in.readString();
        iconUrl = in.readString();
        iconCreatedDatetime = in.readLong();
        locale = in.readString();
        groupType = in.readString();

        setContextPathsFromString(in.readString());

        String extendedAttributeStr = in.readString();
        // Any failure while parsing, including a null string written for absent attributes, is
        // logged and leaves extendedAttributes null.
        try {
            extendedAttributes = new JSONArray(extendedAttributeStr);
        } catch (Exception e) {
            LibraryLogger.log(
                LOG_TAG,
                LibraryLogger.SecurityLevel.HIGH,
                logPrefix + extendedAttributeStr,
                e
            );
        }

        // Reverses the toStorableString call in writeToParcel.
        downloadRestrictions = DownloadRestrictions.parse(in.readString());

        // Each flag is stored as 1 for true and 0 for false; any other int reads as false.
        isSubscribable = (in.readInt() == 1);
        isRootOfCatalog =  (in.readInt() == 1);
        autoDownload = (in.readInt() == 1);
        notification = (in.readInt() == 1);
    }

    /**
     * Has no class check. A null argument or a non-CategoryItem argument makes the cast or the
     * call throw, and that exception is caught and turned into false.
     */
    @Override
    public boolean equals(Object obj) {
        try {
            return this.getContextPathsAsString().equals(((CategoryItem)obj).getContextPathsAsString());
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Hashes the same flattened string that equals compares, so equal items get equal hash codes.
     */
    @Override
    public int hashCode() {
        return this.getContextPathsAsString().hashCode();
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(id);
        out.writeString(name);
        out.writeString(description);
        out.writeString(iconUrl);
        out.writeLong(iconCreatedDatetime);
        out.writeString(locale);
        out.writeString(groupType);

        out.writeString(getContextPathsAsString());

        // Writes null when there are no attributes.
        out.writeString(getExtendedAttributesAsString());

        // Requires non-null download restrictions; a null value here throws NullPointerException.
        out.writeString(downloadRestrictions.toStorableString());

        out.writeInt(isSubscribable ? 1 : 0);
        out.writeInt(isRootOfCatalog ? 1 : 0);
        out.writeInt(autoDownload ? 1 : 0);
        out.writeInt(notification ? 1 : 0);
    }


    /**
     * Lets Android rebuild items from a Parcel through the Parcel constructor.
     */
    public static final Parcelable.Creator<CategoryItem> CREATOR = new Parcelable.Creator<CategoryItem>() {

        @Override
        public CategoryItem createFromParcel(Parcel source) {
            return new CategoryItem(source);
        }

        @Override
        public CategoryItem[] newArray(int size) {
            return new CategoryItem[size];
        }
    };

    /**
     * Exceptions from the parser propagate to the caller.
     */
    public static CategoryItem fromJSON(JSONObject catalogItemJson) throws Exception {
        return CategoryItemParser.parse(catalogItemJson);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Returns a new item flagged as the catalog root, with all other fields at their defaults. The
     * flag has no setter, so this method and parceling are the only ways to set it.
     */
    public static CategoryItem getCatalogRoot() {
        CategoryItem categoryItem = new CategoryItem();
        categoryItem.isRootOfCatalog = true;

        return categoryItem;
    }

    public boolean isRootOfCatalog() {
        return isRootOfCatalog;
    }

    /**
     * @return True if the category item is subscribable, false if not subscribable
     */
    public boolean isSubscribable() {
        return isSubscribable;
    }

    /**
     * @param isSubscribable True if the category item is subscribable, false if not subscribable
     */
    public void setSubscribable(boolean isSubscribable) {
        this.isSubscribable = isSubscribable;
    }

    /**
     * !WARNING! This function returns a meaningless value!
     */
    @Override
    public int getType() {
        return -1;
    }

    /**
     * This method does nothing!
     *
     * @param type This value is ignored
     */
    @Override
    public void setType(int type) {
        // Purposely does nothing
    }

    /**
     * Enable auto download.
     * @param enabled flag to indicate auto download state
     */
    public void setAutoDownload(boolean enabled) {
        autoDownload = enabled;
    }

    /**
     * Returns auto download state
     */
    public boolean isAutoDownloadEnabled() {
        return autoDownload;
    }

    /**
     * Store notification user preference
     * @param enabled
     */
    public void setNotification(boolean enabled) {
        notification = enabled;
    }

    /**
     * Returns notification user preference
     * @return
     */
    public boolean isNotificationEnabled() {
        return notification;
    }
}
