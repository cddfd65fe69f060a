package com.ixletor.vstb.c.h.catalog;

import com.ixletor.vstb.cache3.AuthManager;
import com.ixletor.vstb.core.codec.KeyDecoder;
import com.ixletor.vstb.core.media.CatalogEntry;
import com.ixletor.vstb.tracking.MediaAsset;
import com.ixletor.vstb.exposed.model.CatalogItem;
import com.ixletor.vstb.exposed.model.CategoryItem;
import com.ixletor.vstb.exposed.model.ContentItem;
import com.ixletor.vstb.hidden.internal.LibraryLogger;
import com.ixletor.vstb.hidden.internal.RightsObjectRequestData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Internal class to encapsulate the content and decoded key of a response.
 */
public class ContentResponse {

	public static final int UNSET_VALUE = -999;
	
	private String decodedKey = null;
	private JSONObject json = null;
	private int cachedId = UNSET_VALUE;
	private long timestamp;
	
	private final static String logTag = ContentResponse.class.getSimpleName();

	/**
	 * Creates a new instance of ContentResponse from the raw data.
	 * 
	 * @param encodedKey
	 *            The encoded key; decoded when not null.
	 * @param unparsedJson
	 *            The raw response string.
	 * @param timestamp
	 *            The timestamp of this response.
	 */
	public ContentResponse(String encodedKey, String unparsedJson,
			long timestamp) {
		this.timestamp = timestamp;
		if (encodedKey != null) {
			decodedKey = KeyDecoder.decode(encodedKey);
		}

		try {
			json = new JSONObject(unparsedJson);
		} catch (JSONException e) {
			LibraryLogger.log(logTag, LibraryLogger.SecurityLevel.HIGH, strings[21]);
		}
	}

	/**
	 * @return the json
	 *         Returns the raw JSON object that was used to create this response.
	 */
	public JSONObject getJson() {
		return json;
	}

	/**
	 * @return the decodedKey
	 */
	public String getDecodedKey() {
		return decodedKey;
	}

	/**
	 * Gets the ID of this catalog response
	 * 
	 * @return the catalog ID
	 */
	public int getId() {
		
		if(cachedId != UNSET_VALUE) {
			return cachedId;
		}
		
		if (json != null) {
			try {
				cachedId = json.getInt(strings[11]);
			} catch (JSONException e) {
				cachedId = 0;
			}
		}
		return cachedId;
	}
	
	/**
	 * Returns a string found in this response object, or null if it
	 * cannot be read.
	 */
	public String getString(String key)  {
		try {
			return json.getString(key);
		} catch (Exception e) {
			return null;
		}
	}
	
	/**
	 * Returns a long found in this response, or 0 if it cannot be read.
	 */
	public long getLong(String key) { 
		try {
			return json.getLong(key);
		} catch (Exception e) { 
			return 0;
		}
	}
	
	/**
	 * Returns an integer found in this response, or null if it cannot be read.
	 */
	public Integer getInteger(String key) {
		try { 
			return json.getInt(key);
		} catch (Exception e) { 
			return null;
		}
	}
	
	/**
	 * Returns the JSONArray found in the current ContentResponse, or an
	 * empty array if it cannot be read.
	 */
	public JSONArray getItems() {
		JSONArray arrayData = new JSONArray();
		try { 
			arrayData = json.getJSONArray(strings[10]);
		} catch (Exception e) { }
		return arrayData;
	}

	/**
	 * Returns the default array of this response, as {@link #getItems()}.
	 */
	public JSONArray getJsonArray() {
		return getItems();
	}

	/**
	 * Returns the status the server gave this response, or 0 if it gave none.
	 */
	public int getStatus() {
		return json == null ? 0 : json.optInt(STATUS_KEY);
	}

	private static final String STATUS_KEY = "status";

	@Override
	public String toString() {
		return json.toString();
	}

	public ArrayList<CatalogEntry> getEntries() {
		ArrayList<CatalogEntry> items = new ArrayList<CatalogEntry>();
		boolean abort = abortLoops;
		LibraryLogger.log(logTag, LibraryLogger.SecurityLevel.LOW,
				strings[16]);
		try {
			JSONArray result = json.getJSONArray(strings[10]);

			for (int i = 0; i < result.length(); ++i) {
				JSONObject anitem = result.getJSONObject(i);
				int aniitemId = anitem.getInt(strings[11]);
				String aniitemName = anitem.getString(strings[17]);
				LibraryLogger.log(logTag, LibraryLogger.SecurityLevel.LOW, strings[20] + aniitemId + strings[19] + aniitemName + "");

				MediaAsset preferredAsset = AuthManager.getInstance().getMediaAsset(aniitemName);
				
				String best = preferredAsset.getFormat();
				int symphonyID = preferredAsset.getSequence();

				CatalogEntry te = new CatalogEntry(aniitemId, symphonyID, aniitemName, best);
				items.add(te);

				if (abort) {
					return items;
				}
			}

		} catch (Exception e) {
			LibraryLogger.log(logTag, LibraryLogger.SecurityLevel.LOW,
					strings[18], e);
		}

		return items;
	}

	/**
	 * Retrieves a series of CatalogItems from
	 * the default array of the ContentResponse.
	 * 
	 * @param includeVideosInPromotions If true, the optional nested array
	 * is passed on to the parsing of each item.
	 * @return All of the CatalogItems found in the default array.
	 */
	@Deprecated
	public ArrayList<CatalogItem> getCatalogItems(boolean includeVideosInPromotions) {
		return parseCatalogItems(strings[10], includeVideosInPromotions);
	}

	/**
	 * Retrieves a series of CatalogItems from
	 * the specified field in the ContentResponse.
	 * 
	 * @param itemsFieldName
	 *            The location to fetch the CatalogItems from.
	 * @param includeVideosInPromotions
	 *            True if the optional nested array should be passed on
	 *            to the parsing of each item
	 * @return All of the CatalogItems found in the specified items field.
	 */
	@Deprecated
	public ArrayList<CatalogItem> parseCatalogItems(String itemsFieldName,
			boolean includeVideosInPromotions) {
		ArrayList<CatalogItem> itemList = new ArrayList<CatalogItem>();
		boolean abort = abortLoops;

		JSONArray videoList = null;
		try {
			try {
				if (includeVideosInPromotions) {
					JSONObject promotionData = json
							.optJSONObject(strings[7]);
					if (promotionData != null
							&& promotionData.has(strings[6])) {
						videoList = promotionData.getJSONArray(strings[6]);
					}
				}
			} catch (Exception e) {
				LibraryLogger.log(logTag, LibraryLogger.SecurityLevel.HIGH,
						strings[9],
						e);
			}

			JSONArray itemsArray = json.getJSONArray(itemsFieldName);
			for (int i = 0; i < itemsArray.length(); i++) {
				JSONObject item = itemsArray.getJSONObject(i);
				addCatalogItem(item, itemList, videoList);
				if (abort) {
					return itemList;
				}
			}

		} catch (Exception e) {
			LibraryLogger.log(logTag, LibraryLogger.SecurityLevel.HIGH,
					strings[8] + json, e);
		}

		return itemList;
	}

	/**
	 * Returns the list of subcategories found in the ContentResponse.
	 * @return All of the CategoryItem objects found in the response.
	 */
	public List<CategoryItem> getCategories() {
		List<CategoryItem> categoryItems = new ArrayList<CategoryItem>();
		boolean abort = abortLoops;
		try {
			JSONArray categories = json.getJSONArray(strings[14]);
			for (int i = 0; i < categories.length(); i++) {
				JSONObject category = categories.getJSONObject(i);
				categoryItems.add(CategoryItemParser.parseCategoryItem(category));
				if (abort) {
					return categoryItems;
				}
			}
		} catch (Exception e) {
			LibraryLogger.log(logTag, LibraryLogger.SecurityLevel.HIGH,
					strings[15] + json, e);
		}

		return categoryItems;
	}

	/**
	 * Returns the list of content items found in the ContentResponse.
	 */
	public List<ContentItem> getContentItems() {
		List<ContentItem> contentItems = new ArrayList<ContentItem>();
		boolean abort = abortLoops;
		try {
			if(json.has(strings[22])) { 
				JSONArray jsonList = json.getJSONArray(strings[22]);
				for(int i=0; i < jsonList.length(); i++) {
					JSONObject contentItemJson = jsonList.getJSONObject(i);					
					contentItems.add(CategoryItemParser.parseContentItem(contentItemJson));
					
					if (abort) {
						break;
					}
					
				}
				if (!abort) {
					return contentItems;
				}
			}
			LibraryLogger.log(logTag, LibraryLogger.SecurityLevel.HIGH, strings[24]);
		} catch (Exception e) { 
			LibraryLogger.log(logTag, LibraryLogger.SecurityLevel.HIGH, strings[23] + json, e);
		}
		
		return contentItems;
	}
	
	private static void addCatalogItem(JSONObject item,
			ArrayList<CatalogItem> itemList, JSONArray videoList) {

		boolean abort = abortLoops;

		if (item.has(strings[2])) {
			try {
				CategoryItem categoryItem = CategoryItemParser
						.parseCategoryItem(item);
				itemList.add(categoryItem);
				return;

			} catch (Exception e) {
				LibraryLogger.log(logTag, LibraryLogger.SecurityLevel.HIGH,
						strings[1] + item.toString(), e);
				if (!abort) {
					return;
				}
			}
		}

		if (item.has(strings[5])) {
			try {
				CatalogItem promotionItem = CategoryItemParser
						.parsePromotionItem(item, videoList);
				itemList.add(promotionItem);
				return;

			} catch (Exception e) {
				LibraryLogger.log(logTag, LibraryLogger.SecurityLevel.HIGH,
						strings[4] + item.toString(), e);
				if (!abort) {
					return;
				}
			}
		}

		LibraryLogger.log(logTag, LibraryLogger.SecurityLevel.HIGH,
				strings[3] + item.toString());
	}
	
	/**
	 * Returns the MediaAsset used to represent the rights found in
	 * this response.
	 */
	public MediaAsset resolveRights(String time, RightsObjectRequestData requestData) { 
		return CategoryItemParser.parseRights(json, requestData, time);
	}

	/**
	 * Retrieves the label of this response.
	 * 
	 * @return The label, or null if it is missing.
	 */
	public String getLabel() {
		String result;
		try {
			result = json.getString(strings[13]);
		} catch (Exception e) {
			LibraryLogger.log(logTag, LibraryLogger.SecurityLevel.HIGH,
					strings[12] + json, e);
			result = null;
		}
		
		return result;
	}
	
	/**
	 * Returns the timestamp for this response.
	 */
	public long getTimestamp() { 
		return timestamp;
	}
	
	/**
	 * Clears the ContentResponse of any data that it currently contains.
	 */
	public void release() { 
		LibraryLogger.log(logTag, LibraryLogger.SecurityLevel.HIGH, strings[0]);
		this.json = null;
	}
	
	//return flag map array with true/false status
	public Map<String, Boolean> buildFlagMap(ContentResponse contentResponse) {
		boolean abort = abortLoops;

		JSONObject mediaContentJson = contentResponse.getJson();
		Map<String, Boolean> flagArrays = new HashMap<String, Boolean>();

		try {

			// iterate through the flag entries, keeping the first value
			// seen for each flag name

			JSONArray drmFlagArray = (JSONArray) mediaContentJson.get(strings[27]);
			flagArrays.clear();

			for (int i = 0; i < drmFlagArray.length(); i++) {

				String flagName = (String) drmFlagArray.getJSONObject(i).get(strings[26]);
				Boolean flagBoolean = drmFlagArray.getJSONObject(i).getBoolean(strings[25]);

				if (!flagArrays.containsKey(flagName)) {

					flagArrays.put(flagName, flagBoolean);
				}
				if (abort) {
					break;
				}
			}

		} catch (JSONException e1) {
			e1.printStackTrace();
		}

		return flagArrays; // return the mapping of the flag to true/false
	}

	public static boolean abortLoops;

	private static final String[] strings = {
			decode(""), decode(""), decode(""), decode(""),
			decode(""), decode(""), decode(""), decode(""),
			decode(""), decode(""), decode(""), decode(""),
			decode(""), decode(""), decode(""), decode(""),
			decode(""), decode(""), decode(""), decode(""),
			decode(""), decode(""), decode(""), decode(""),
			decode(""), decode(""), decode(""), decode("")
	};

	/**
	 * Reverses the XOR encoding of an embedded string.
	 */
	private static String decode(String encoded) {
		char[] chars = encoded.toCharArray();
		int i = 0;
		while (i < chars.length) {
			int key;
			switch (i % 5) {
				case 0:
					key = 56;
					break;
				case 1:
					key = 7;
					break;
				case 2:
					key = 64;
					break;
				case 3:
					key = 41;
					break;
				default:
					key = 60;
					break;
			}
			chars[i] = (char) (key ^ chars[i]);
			i++;
		}
		return new String(chars).intern();
	}

}
