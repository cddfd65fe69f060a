/*
 * Turns a JSON response into one of three RTContentList shapes: a GenericList, a ChannelDetail or
 * a ContainerDetail. deserialize hands off to parseRtContentList, which picks the shape from
 * listType or, failing that, from which keys are present. The list shapes run their arrays through
 * parseContents, which maps each element's type, soaId, live and contextPath fields to a concrete
 * BaseContent subclass, and then copy paging fields with applyListFields. Container details are
 * assembled field by field: nested items again go through parseContents, and other nested objects
 * are handed back to the Gson context.
 */
package com.ixletor.rogers.raptv.model;

import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.ixletor.rogers.raptv.content.ContentType;
import com.ixletor.rogers.raptv.content.RelatedContent;
import com.ixletor.rogers.raptv.modelactions.ChannelDetail;
import com.ixletor.rogers.raptv.modelactions.ContainerDetail;
import com.ixletor.rogers.raptv.modelactions.ContainerDetail.CustomData;
import com.ixletor.rogers.raptv.modelactions.GenericList;
import com.ixletor.rogers.raptv.modelactions.ListType;
import com.ixletor.rogers.raptv.modelactions.RTContentList;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public final class RTContentListDeserializer implements JsonDeserializer<RTContentList> {


    /**
     * typeOfT is not consulted, so the payload alone decides which RTContentList subclass comes
     * back.
     */
    @Override
    public RTContentList deserialize(final JsonElement json, final Type typeOfT,
            final JsonDeserializationContext context) throws JsonParseException {
        return parseRtContentList(json, context);
    }

    /**
     * An explicit, recognised listType wins. Otherwise the shape is chosen from the keys present,
     * in a fixed order of precedence.
     */
    private static RTContentList parseRtContentList(final JsonElement json,
            final JsonDeserializationContext context) {

        RTContentList baseList = null;

        // This runs outside the try, so input that is not a JSON object fails with Gson's own
        // exception rather than the wrapped JsonParseException.
        final JsonObject jsonObject = json.getAsJsonObject();
        try {

            if (jsonObject.has("listType")) {
                final String listType = jsonObject.get("listType").getAsString();

                // listType is compared with the enum constant names, for example "CHANNEL_DETAIL".
                // An unmatched value falls through to the key-based choice below instead of
                // failing.
                if (ListType.GENERIC_LIST.toString().equals(listType)) {
                    // Both explicit list types read the contentList key. If that key is absent,
                    // the null array makes parseContents throw, which surfaces as a
                    // JsonParseException.
                    return parseGenericList(jsonObject.getAsJsonArray("contentList"), jsonObject, context);
                } else if (ListType.CHANNEL_DETAIL.toString().equals(listType)) {
                    return parseChannelDetail(jsonObject.getAsJsonArray("contentList"), jsonObject, context);
                } else if (ListType.COINTAINER_DETAIL.toString().equals(listType)) {
                    return parseContainerDetail(jsonObject, context);
                }
            }

            // unknown or missing list type: guess from the payload
            if (jsonObject.has("contentList")) {
                // contentList is checked before items, so a payload carrying both becomes a
                // GenericList.
                baseList = parseGenericList(jsonObject.getAsJsonArray("contentList"), jsonObject, context);
            } else if (jsonObject.has("items")) {
                baseList = parseChannelDetail(jsonObject.getAsJsonArray("items"), jsonObject, context);
            } else {
                // A payload with neither array is treated as a container detail, which needs
                // titleType unless errorCode is present.
                baseList = parseContainerDetail(jsonObject, context);
            }
        } catch (RuntimeException e) {
            // Any runtime failure while reading fields is rethrown as a JsonParseException, so
            // Gson callers see one exception type. This covers missing keys, wrong JSON types and
            // null arrays, and also the explicit-type returns above.
            throw new JsonParseException("JsonParseException: ", e);
        }

        return baseList;
    }

    /**
     * Builds a ChannelDetail from the given array, then adds the paging fields and the optional
     * name and channel image URLs. Absent keys leave those fields null.
     */
    private static RTContentList parseChannelDetail(final JsonArray array, final JsonObject jsonObject, final JsonDeserializationContext context) {
        final List<BaseContent> contents = parseContents(array, context);
        final ChannelDetail channelDetail = new ChannelDetail(contents);
        channelDetail.setListType(ListType.CHANNEL_DETAIL);

        // applyListFields returns the same instance it was given, so this cast back to
        // ChannelDetail cannot fail.
        final ChannelDetail tempChannelDetail = (ChannelDetail) applyListFields(channelDetail, jsonObject);

        if (jsonObject.has("name")) {
            tempChannelDetail.setName(jsonObject.get("name").getAsString());
        }

        if (jsonObject.has("channelSmallImageUrl")) {
            tempChannelDetail.setChannelSmallImageUrl(jsonObject.get("channelSmallImageUrl").getAsString());
        }

        if (jsonObject.has("channelBrandImageUrl")) {
            tempChannelDetail.setChannelBrandImageUrl(jsonObject.get("channelBrandImageUrl").getAsString());
        }

        return tempChannelDetail;

    }

    /**
     * Same as the channel path without the extra fields: only the contents plus the paging fields.
     */
    private static RTContentList parseGenericList(final JsonArray array, final JsonObject jsonObject, final JsonDeserializationContext context) {
        final List<BaseContent> contents = parseContents(array, context);
        final GenericList genericList = new GenericList(contents);
        genericList.setListType(ListType.GENERIC_LIST);
        return applyListFields(genericList, jsonObject);
    }

    /**
     * A payload with errorCode is deserialized wholesale by the Gson context, which skips every
     * manual step below, including setting the list type. Otherwise titleType must be present, and
     * the object is assembled by hand.
     */
    private static RTContentList parseContainerDetail(final JsonObject jsonObject, final JsonDeserializationContext context) {
        RTContentList containerDetails = null;
        final ContainerDetail containerDetail = new ContainerDetail();

        if (jsonObject.has("errorCode")) { // error responses are deserialized as a plain ContainerDetail
            containerDetails = context.deserialize(jsonObject, ContainerDetail.class);
        } else {
            final String titleType = jsonObject.get("titleType").getAsString();
            // Only "tv_show" and "movie" get related content, a title item and custom data. Any
            // other titleType leaves those fields, and titleType itself, null, although the
            // highlighted item below is still parsed.
            if (titleType.equals("tv_show") || titleType.equals("movie")) {
                containerDetail.setTitleType(titleType);

                // setting relatedContent if present
                if (jsonObject.has("contentPayload")) {
                    // contentPayload must be a JSON array. Each entry becomes a RelatedContent
                    // with an optional name and optional items.
                    final JsonArray rcJsonArray = jsonObject.get("contentPayload").getAsJsonArray();
                    final List<RelatedContent> relatedContentList = new ArrayList<>();
                    // An empty contentPayload array leaves relatedContent null rather than setting
                    // an empty list.
                    if (rcJsonArray.size() > 0) {
                        for (int i = 0; i < rcJsonArray.size(); i++) {
                            final RelatedContent relatedContent = new RelatedContent();
                            final JsonObject rcJsonObject = rcJsonArray.get(i).getAsJsonObject();
                            if (rcJsonObject.has("name")) {
                                relatedContent.setName(rcJsonObject.get("name").getAsString());
                            }
                            if (rcJsonObject.has("items")) {
                                // Related-content items use the same type mapping as list
                                // contents, so unrecognised entries are dropped here too.
                                relatedContent.setItems(parseContents(rcJsonObject.get("items").getAsJsonArray(), context));
                            }
                            relatedContentList.add(relatedContent);
                        }
                        containerDetail.setRelatedContent(relatedContentList);
                    }
                }

                // setting containerBaseItem
                if (jsonObject.has("titleItem")) {
                    final JsonObject tiJsonObject = jsonObject.get("titleItem").getAsJsonObject();
                    // The Gson context fills the TitleItem first. The type key then overrides its
                    // title type: "movie" gives TITLE_MOVIE and "tv_show" gives TITLE_TV_SHOW,
                    // while any other value keeps what the context produced.
                    final TitleItem titleItem = context.deserialize(tiJsonObject, TitleItem.class);
                    if (tiJsonObject.has("type")) {
                        if (tiJsonObject.get("type").getAsString().equals("movie")) {
                            titleItem.setTitleType(TitleItem.TitleType.TITLE_MOVIE);
                        } else if (tiJsonObject.get("type").getAsString().equals("tv_show")) {
                            titleItem.setTitleType(TitleItem.TitleType.TITLE_TV_SHOW);
                        }
                    }
                    containerDetail.setBaseContentItem(titleItem);
                }

                if (jsonObject.has("customdata")) {
                    final List<CustomData> customData = new ArrayList<>();
                    final JsonArray jsonArray = jsonObject.get("customdata").getAsJsonArray();
                    final int jsonArraySize = jsonArray.size();
                    for (int i = 0; i < jsonArraySize; i++) {
                        // Each element must be a JSON object. ContainerDetail's brand and soa
                        // getters read only the first resulting entry.
                        customData.add(context.deserialize(jsonArray.get(i).getAsJsonObject(), ContainerDetail.CustomData.class));
                    }
                    containerDetail.setCustomData(customData);
                }
            }

            BaseContent baseContent = null;

            // The highlighted item is mapped by type alone, always to an asset class (episode,
            // movie or clip), with no soaId check as in parseContents. A missing or different type
            // leaves it null.
            if (jsonObject.has("highlightedItem")) {

                final JsonObject eiJsonObject = jsonObject.get("highlightedItem").getAsJsonObject();

                if (eiJsonObject.has("type")) {
                    if (eiJsonObject.get("type").getAsString().equals("episode")) {
                        // The whole highlightedItem object is passed to the context, so all its
                        // fields map onto the chosen asset class before the content type is
                        // stamped.
                        baseContent = context.deserialize(jsonObject.get("highlightedItem"), AssetEpisode.class);
                        baseContent.setContentType(ContentType.ASSET_EPISODE);
                    } else if (eiJsonObject.get("type").getAsString().equals("movie")) {
                        baseContent = context.deserialize(jsonObject.get("highlightedItem"), AssetMovie.class);
                        baseContent.setContentType(ContentType.ASSET_MOVIE);
                    } else if (eiJsonObject.get("type").getAsString().equals("clip")) {
                        baseContent = context.deserialize(jsonObject.get("highlightedItem"), AssetClip.class);
                        baseContent.setContentType(ContentType.ASSET_CLIP);
                    }
                }
            }
            containerDetail.setHighlightedItem(baseContent);

            containerDetails = containerDetail;
            // The list type is set on the hand-built object, so this path always reports
            // COINTAINER_DETAIL.
            containerDetails.setListType(ListType.COINTAINER_DETAIL);
        }

        return containerDetails;
    }

    /**
     * Maps each array element to a BaseContent subclass and returns them in order; an empty array
     * gives an empty list, never null. Each element is deserialized by the Gson context into the
     * chosen class, and then an explicit ContentType is stamped on it, overriding whatever the
     * payload held.
     */
    private static List<BaseContent> parseContents(final JsonArray jsonArray, final JsonDeserializationContext context) {
        final List<BaseContent> baseContents = new ArrayList<>();

        if (jsonArray.size() != 0) {
            for (int i = 0; i < jsonArray.size(); i++) {
                BaseContent content = null;
                final JsonElement object = jsonArray.get(i);
                // JSON null entries are skipped. Any other element must be an object, or
                // getAsJsonObject throws.
                if (object != null && !object.equals("null") && !object.isJsonNull()) {
                    final JsonObject jsonObject = jsonArray.get(i).getAsJsonObject();

                    if (jsonObject.has("type")) {
                        if (jsonObject.get("type").getAsString().equals("movie")) {
                            // A non-empty soaId makes a movie an AssetMovie; otherwise it is a
                            // ContainerMovie. For example, {"type":"movie","soaId":""} becomes a
                            // ContainerMovie.
                            if (hasSoaId(jsonObject)) {
                                content = context.deserialize(jsonObject, AssetMovie.class);
                                content.setContentType(ContentType.ASSET_MOVIE);
                            } else {
                                content = context.deserialize(jsonObject, ContainerMovie.class);
                                content.setContentType(ContentType.CONTAINER_MOVIE);
                            }
                        } else if (jsonObject.get("type").getAsString().equals("show")) {
                            if (hasSoaId(jsonObject)) {
                                content = context.deserialize(jsonObject, AssetEpisode.class);
                                content.setContentType(ContentType.ASSET_EPISODE);
                            } else {
                                content = context.deserialize(jsonObject, ContainerShow.class);
                                content.setContentType(ContentType.CONTAINER_SHOW);
                            }
                        } else if (jsonObject.get("type").getAsString().equals("clip")) {
                            content = context.deserialize(jsonObject, AssetClip.class);
                            content.setContentType(ContentType.ASSET_CLIP);
                        } else if (jsonObject.get("type").getAsString().equals("episode")) {
                            if (hasSoaId(jsonObject)) {
                                content = context.deserialize(jsonObject, AssetEpisode.class);
                                content.setContentType(ContentType.ASSET_EPISODE);
                            } else {
                                content = context.deserialize(jsonObject, ContainerShow.class);
                                content.setContentType(ContentType.CONTAINER_SHOW);
                            }
                        } else if (jsonObject.get("type").getAsString().equals("channel")) {
                            content = context.deserialize(jsonObject, ContainerChannel.class);
                            content.setContentType(ContentType.CONTAINER_CHANNEL);
                        }
                    } else {
                        // Without a type key, only items whose live flag is true are kept. A
                        // non-empty contextPath makes a ContainerLiveShow, and an empty or absent
                        // one makes an AssetLive; items with live false or absent are dropped.
                        if (jsonObject.has("live") && jsonObject.get("live").getAsBoolean()) {
                            if (jsonObject.has("contextPath")) {
                                if (!StringUtils.isEmpty(jsonObject.get("contextPath").getAsString())) {
                                    content = context.deserialize(jsonObject, ContainerLiveShow.class);
                                    content.setContentType(ContentType.CONTAINER_LIVE_SHOW);
                                } else {
                                    content = context.deserialize(jsonObject, AssetLive.class);
                                    content.setContentType(ContentType.ASSET_LIVE);
                                }
                            } else {
                                content = context.deserialize(jsonObject, AssetLive.class);
                                content.setContentType(ContentType.ASSET_LIVE);
                            }
                        }
                    }

                    // content is still null for an unknown type value or a non-live untyped item,
                    // and such elements are left out of the result.
                    if (content != null) {
                        baseContents.add(content);
                    }
                }
            }
        }
        return baseContents;
    }
    /**
     * Copies whichever paging fields are present onto the list and returns the same instance.
     * Absent keys leave the existing values, which are null on a newly built list.
     */
    private static RTContentList applyListFields(final RTContentList rtContentList, final JsonObject jsonObject) {

        if (jsonObject.has("responseType")) {
            rtContentList.setResponseType(jsonObject.get("responseType").getAsString());
        }
        if (jsonObject.has("pageNumber")) {
            rtContentList.setPageNumber(jsonObject.get("pageNumber").getAsInt());
        }
        if (jsonObject.has("pageSize")) {
            rtContentList.setPageSize(jsonObject.get("pageSize").getAsInt());
        }
        if (jsonObject.has("totalElements")) {
            rtContentList.setTotalElements(jsonObject.get("totalElements").getAsInt());
        }
        if (jsonObject.has("lastPage")) {
            rtContentList.setLastPage(jsonObject.get("lastPage").getAsBoolean());
        }

        return rtContentList;

    }

    /**
     * True only when soaId exists and its string is non-empty, so an empty string counts as
     * missing.
     */
    private static boolean hasSoaId(final JsonObject jsonObject) {
        return jsonObject.has("soaId") && !StringUtils.isEmpty((jsonObject.get("soaId").getAsString()));
    }
}
