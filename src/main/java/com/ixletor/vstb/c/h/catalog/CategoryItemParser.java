/*
 * Turns VSTB catalog JSON into CategoryItem, ContentItem and MediaAsset objects through static
 * helpers. Both item kinds go through parseCatalogItem for the shared fields and then add their
 * own. The parse, parseCategory and parseContent entry points only delegate. Missing optional
 * fields fall back through the opt* readers to null, zero or false.
 */
package com.ixletor.vstb.c.h.catalog;

import com.ixletor.vstb.exposed.model.CatalogItem;
import com.ixletor.vstb.exposed.model.CategoryItem;
import com.ixletor.vstb.exposed.model.ContentItem;
import com.ixletor.vstb.hidden.internal.RightsObjectRequestData;
import com.ixletor.vstb.tracking.MediaAsset;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds the catalog model (categories, content items, rights) from the VSTB server's JSON.
 */
public final class CategoryItemParser {

    private CategoryItemParser() {
    }

    /**
     * Delegates to parseCategoryItem, just as parseCategory does.
     */
    public static CategoryItem parse(JSONObject json) throws JSONException {
        return parseCategoryItem(json);
    }

    /**
     * Puts a stored array of extended attributes back on an item.
     */
    public static void parse(JSONArray extendedAttributes, ContentItem item) throws JSONException {
        // The array is handed to the item as it is, without being parsed or checked here.
        item.setExtendedAttributes(extendedAttributes);
    }

    public static CategoryItem parseCategory(JSONObject json) throws JSONException {
        return parseCategoryItem(json);
    }

    public static ContentItem parseContent(JSONObject json) throws JSONException {
        return parseContentItem(json);
    }

    public static CategoryItem parseCategoryItem(JSONObject json) throws JSONException {
        CategoryItem item = new CategoryItem();
        parseCatalogItem(json, item);
        // A missing "subscribable" reads as false.
        item.setSubscribable(json.optBoolean("subscribable"));
        return item;
    }

    public static ContentItem parseContentItem(JSONObject json) throws JSONException {
        ContentItem item = new ContentItem();
        parseCatalogItem(json, item);
        // Numeric fields default to zero when they are absent or not numeric: duration to 0.0, the
        // three dates to 0L and seekTime to 0.
        item.setDuration(json.optDouble("duration", 0));
        item.setPublicationDate(json.optLong("publicationDate"));
        item.setExpiryDate(json.optLong("expiryDate"));
        item.setAvailabilityDate(json.optLong("availabilityDate"));
        // guid stays null when absent, unlike the numeric fields.
        item.setGuid(json.optString("guid", null));
        item.setSeekTime(json.optInt("seekTime"));
        item.setGeoRestricted(json.optBoolean("geoRestricted"));
        return item;
    }

    /**
     * Reads a content item that belongs to the given context paths.
     */
    public static ContentItem parseContentItem(JSONObject json, String[] contextPaths) throws JSONException {
        // contextPaths must not be null. The given paths are added after those read from the
        // JSON's own "contextPaths", so the item carries both.
        ContentItem item = parseContentItem(json);
        for (String path : contextPaths) {
            item.addContextPath(path);
        }
        return item;
    }

    /**
     * A promotion is a content item; the promotion's video list is not kept.
     */
    public static CatalogItem parsePromotionItem(JSONObject json, JSONArray videoList) throws JSONException {
        // A promotion therefore comes back as a ContentItem, typed as CatalogItem.
        return parseContentItem(json);
    }

    /**
     * Reads the rights of a content item.
     *
     * @param time the server's time of the answer
     */
    public static MediaAsset parseRights(JSONObject json, RightsObjectRequestData requestData, String time) {
        MediaAsset asset = new MediaAsset();
        // contentId falls back to the one in the request, so an answer without it is still keyed
        // to the requested item. url, licenseUrl and format stay null when absent; bitrate and
        // duration default to zero.
        asset.setContentId(json.optString("contentId", requestData.getContentId()));
        asset.setUrl(json.optString("url", null));
        asset.setLicenseUrl(json.optString("licenseUrl", null));
        asset.setFormat(json.optString("format", null));
        asset.setBitrate(json.optInt("bitrate"));
        asset.setDuration(json.optLong("duration"));
        return asset;
    }

    private static void parseCatalogItem(JSONObject json, CatalogItem item) throws JSONException {
        // Only "id" is required: getString throws JSONException when it is missing, which aborts
        // the whole parse.
        item.setId(json.getString("id"));
        item.setName(json.optString("name", null));
        item.setDescription(json.optString("description", null));
        item.setIconUrl(json.optString("iconUrl", null));
        item.setType(json.optInt("type"));
        item.setGroupType(json.optString("groupType", null));
        item.setLocale(json.optString("locale", null));
        // contextPaths is optional; when present, each path is added in array order.
        JSONArray paths = json.optJSONArray("contextPaths");
        if (paths != null) {
            for (int i = 0; i < paths.length(); i++) {
                item.addContextPath(paths.getString(i));
            }
        }
        // Extended attributes are kept as the raw JSONArray, the same way the two-argument parse
        // puts them back.
        JSONArray attributes = json.optJSONArray("extendedAttributes");
        if (attributes != null) {
            item.setExtendedAttributes(attributes);
        }
    }
}
