package com.obmelia.drmagent.v2.utils;

import com.obmelia.drmagent.v2.DRMContent;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Helper class used to easily test the equality of
 * {@link com.obmelia.drmagent.v2.DRMContent.VideoQualityLevel} objects
 * 
 *
 */
public class VideoQualityLevelHelper {
	
    /**
     * Not used by the methods shown.
     */
    private static final String TAG = VideoQualityLevelHelper.class.getSimpleName();

    /**
     * Determines if the content has selectors defined in its stream manifest or not
     * @param drmContent
     * @return True is selectors are defined, otherwise False
     */
    public static boolean hasVideoQualityLevelSelectors(final DRMContent drmContent) {
        final Set<String> availableSelectors = extractAvailableSelectors(drmContent);
        // True if at least one quality level has at least one selector key.
        return (availableSelectors.size() > 0);
    }

    /**
     * Returns all the available selector keys for all the available video quality levels of the content
     * @param drmContent
     * @return A set of selector keys or empty if none defined
     */
    public static Set<String> extractAvailableSelectors(final DRMContent drmContent) {
        final Set<String> availableSelectors = new HashSet<String>();
        // Keys are merged into a set, so a key shared by several levels appears once.
        for (DRMContent.VideoQualityLevel videoQualityLevel : drmContent.getVideoQualityLevels()) {
            final Set<String> selectorsKey = videoQualityLevel.mSelectors.keySet();
            for (String key : selectorsKey) {
                availableSelectors.add(key);
            }
        }
        return availableSelectors;
    }
    
    /**
     * Returns the list of selector values associated to a given selector definition key
     * @param drmContent
     * @param selectorKey The key for which the possible values must be returned
     * @return A set of values or empty if no value is defined for the selector key
     */
    public static Set<String> extractAvailableSelectorValues(final DRMContent drmContent, final String selectorKey) {
        final Set<String> selectorValues = new HashSet<String>();
        for (DRMContent.VideoQualityLevel videoQualityLevel : drmContent.getVideoQualityLevels()) {
            final Set<Map.Entry<String, Set<String>>> entrySet = videoQualityLevel.mSelectors.entrySet();
            for (Map.Entry<String, Set<String>> entry : entrySet) {
                
                // Values from every level that has the key are merged without duplicates.
                if(entry.getKey().equals(selectorKey)){
                    selectorValues.addAll(entry.getValue());
                }
            }
        }
        return selectorValues;
    }
    
    /**
     * Returns a list of {@link DRMContent.VideoQualityLevel} which contains the provided selector defintion key and a corresponding value
     * ex: filterBySelectorAndSelectorValue(content, "flavor", "hasSDR") will return all the {@link DRMContent.VideoQualityLevel} having such a definition 
     * @param drmContent
     * @param selectorKey The key for which we want all the corresponding {@link DRMContent.VideoQualityLevel}
     * @param selectorValue The value corresponding to the key
     * @return All the {@link DRMContent.VideoQualityLevel} having the specified key and value in their selector definition
     */
    public static List<DRMContent.VideoQualityLevel> filterBySelectorAndSelectorValue(final DRMContent drmContent, final String selectorKey, final String selectorValue) {
        final List<DRMContent.VideoQualityLevel> filteredVideoQualityLevels = new ArrayList<DRMContent.VideoQualityLevel>();
        for (DRMContent.VideoQualityLevel videoQualityLevel : drmContent.getVideoQualityLevels()) {
            // Levels without the key are skipped. The value must be in that level's set, for
            // example "hasSDR" under "flavor".
            final Set<String> values = videoQualityLevel.mSelectors.get(selectorKey);
            if ((values != null) && (values.contains(selectorValue))) {
                filteredVideoQualityLevels.add(videoQualityLevel);
            }
        }
        return filteredVideoQualityLevels;
    }
    
    /**
     * Removes all the {@link DRMContent.VideoQualityLevel} from the provided list which have an "exact" equivalent
     * earlier in the provided list.
     * @param renditions
     * @return a new list without the duplicates
     */
    public static List<DRMContent.VideoQualityLevel> removeDuplicatesIfExist(final List<DRMContent.VideoQualityLevel> renditions) {
        // Keeps the first occurrence and preserves order. The cost is quadratic in the list size.
        final List<DRMContent.VideoQualityLevel> resultList = new ArrayList<DRMContent.VideoQualityLevel>();
        for (DRMContent.VideoQualityLevel rendition : renditions) {
            boolean isDuplicate = false;
            for (DRMContent.VideoQualityLevel resultValue : resultList) {
                // Duplicates are judged with isSameVideoQualityLevel(), not equals().
                if (isSameVideoQualityLevel(resultValue, rendition)) {
                    isDuplicate = true;
                }
            }
            if (!isDuplicate) {
                resultList.add(rendition);
            }
        }
        return resultList;
    }
    
    /**
     * Check if "a" rendition is the same as "b". When both bitrates are 0 their video profiles are compared,
     * otherwise their bitrate attribute must have the same value and their metadata (attached to the manifest
     * entry) must have the same entries
     * @param a
     * @param b
     * @return true if both renditions are considered the same
     */
    public static boolean isSameVideoQualityLevel(DRMContent.VideoQualityLevel a, DRMContent.VideoQualityLevel b) {
        // Two levels with bitrate 0 are compared by profile name alone, and metadata is ignored.
        // If only one bitrate is 0, they are different unless the bitrates match.
        if ((a.mBitRate == 0) && (b.mBitRate == 0)) {
            return a.mVideoProfile.name().equals(b.mVideoProfile.name());
        } else {
            return (a.mBitRate == b.mBitRate) && isSameMetadata(a.mMetaData, b.mMetaData);
        }
    }
    
    /**
     * Compares the content of two maps. If all entries are the same then they are considered
     * the same
     * @param a 
     * @param b
     * @return true if both maps have the same entries
     */
    private static boolean isSameMetadata(Map<String, String> a, Map<String, String> b) {
        // With equal sizes, checking a's keys against b is enough. A key missing from b yields
        // null, and the comparison fails.
        if (a.size() != b.size())
            return false;
        for (String key : a.keySet()) {
            if (!(a.get(key).equals(b.get(key)))) {
                return false;
            }
        }
        return true;
    }
}
