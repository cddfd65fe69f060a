package com.ixletor.vstb.hidden.internal;

import com.ixletor.vstb.download.DownloadManager2;

public class ResumeTimeHelper
{  
    /**
     * Retrieves the saved resume time for a content item.
     * 
     * @param contentId
     * The unique identifier for the content item.
     * 
     * @return The saved resume time.
     */
    public static long getResumeTime(String contentId)
    {
        return DownloadManager2.getInstance().getResumeTime(contentId);
    }

    /**
     * Saves the playback position and duration for a content item.
     * 
     * @param contentId
     * The unique identifier for the content item.
     * 
     * @param position
     * The playback position within the content item.
     * 
     * @param duration
     * The duration of the content item.
     * 
     */
    public static void saveResumeTime(String contentId, long position, double duration)
    {
        DownloadManager2.getInstance().saveResumeTime(contentId, position, duration);
    }
}
