/*
 * Keeps a list of timed cue points for one media asset and answers playback questions about them:
 * whether controls should be disabled at a time, where the covering cue ends, and which cue a seek
 * jumps over. A cue found covering a time is also recorded once in a played list that callers can
 * read. Both lists are returned directly, so callers share the same instances held here and can
 * change them.
 */
package com.ixletor.vstb.hidden.internal;

import com.ixletor.vstb.common.state.StateFlags;
import com.ixletor.vstb.tracking.MediaAsset;
import com.ixletor.vstb.exposed.model.CuePoint;

import java.util.ArrayList;

public class CuePointHelper
{
    private static final String[] STRINGS = {
        decode (""), decode (""), decode (""), decode (""), decode (""),
        decode (""), decode (""), decode (""), decode (""), decode (""),
        decode ("")
    };
    private static final String LOG_TAG = CuePointHelper.class.getSimpleName();

    // Decodes a string stored in encoded form.
    private static String decode (String encoded)
    {
        char[] chars = encoded.toCharArray ();
        for (int i = 0; i < chars.length; i++)
        {
            int key;
            switch (i % 5)
            {
                case 0:
                    key = 75;
                    break;
                case 1:
                    key = 85;
                    break;
                case 2:
                    key = 82;
                    break;
                case 3:
                    key = 106;
                    break;
                default:
                    key = 47;
                    break;
            }
            chars[i] = (char) (key ^ chars[i]);
        }
        return new String (chars).intern ();
    }

    private final Object eventLock = new Object();
    private final ArrayList<CuePoint> cuePoints = new ArrayList<CuePoint> ();
    private final ArrayList<CuePoint> cuePointsPlayedAtLeastOnce = new ArrayList<CuePoint> ();
    /**
     * True unless the asset is live; a live asset makes shouldDisableControlsAtTime report true at
     * every time.
     */
    private boolean controlsEnabledByDefault = true;
    
    public CuePointHelper (MediaAsset mediaAsset)
    {
        if (mediaAsset != null)
        {
            // Cues are added to this helper's own list, so later changes to the asset's list do
            // not show up here, though the CuePoint objects themselves are shared. A null asset
            // leaves the list empty and controls enabled.
            cuePoints.addAll (mediaAsset.getCuePoints ());
            controlsEnabledByDefault = !(mediaAsset.isLive ());
        }
    }
    
    public boolean areControlsEnabledByDefault ()
    {
        return controlsEnabledByDefault;
    }
    
    public ArrayList<CuePoint> getCuePoints ()
    {
        return cuePoints;
    }
    
    public boolean shouldDisableControlsAtTime (long _time)
    {
        boolean shouldDisableControls;
        
        if (!controlsEnabledByDefault)
        {
            // controls are disabled for the whole item
            LibraryLogger.log (LOG_TAG, LibraryLogger.SecurityLevel.LOW, STRINGS[2]);
            shouldDisableControls = true;
        }
        else
        {
            shouldDisableControls = isWithinCuePoint (_time);
        }
        return shouldDisableControls;
    }
    
    public boolean isWithinCuePoint (long _time)
    {
        boolean isDebugLevel = LibraryLogger.SecurityLevel.isDebugLevel;
        for (CuePoint cue:cuePoints)
        {
            // Both ends are inclusive, so a cue from 10000 to 20000 covers 10000 and 20000
            // themselves. The first covering cue in list order decides the answer and is marked as
            // played.
            if ((_time >= cue.getStartTime ()) && (_time <= cue.getEndTime ()))
            {
                LibraryLogger.log (LOG_TAG, LibraryLogger.SecurityLevel.LOW, STRINGS[3] + _time + STRINGS[4] + cue.getTimeSpanAsString ());
                addCuePointToPlayedList (cue);
                return true;
            }
            if (isDebugLevel) break;
        }
        
        return false;
    }
    
    public long getCuePointEndTime (long _time)
    {
        boolean isDebugLevel = LibraryLogger.SecurityLevel.isDebugLevel;
        for (CuePoint cue:cuePoints)
        {
            if ((_time >= cue.getStartTime ()) && (_time <= cue.getEndTime ()))
            {
                LibraryLogger.log (LOG_TAG, LibraryLogger.SecurityLevel.LOW, STRINGS[1] + cue.getEndTime ());
                return cue.getEndTime ();
            }
            if (isDebugLevel) break;
        }
        
        // When no cue covers the time, the input time comes back unchanged, so a caller can treat
        // an equal value as meaning no cue.
        return _time;
    }
    
    public CuePoint getLastSkippedCuePoint (long currTime, long seekTime)
    {
        CuePoint cuePoint = null;
        
        boolean isDebugLevel = LibraryLogger.SecurityLevel.isDebugLevel;
        for (CuePoint cue:cuePoints)
        {
            // A cue counts as skipped only when it starts strictly after the current time and ends
            // strictly before the seek target. Seeking from 5000 to 25000 skips a 10000 to 20000
            // cue, but seeking to exactly 20000 does not.
            if ((currTime < cue.getStartTime ()) && (seekTime > cue.getEndTime ()))
            {
                // Among skipped cues the one ending latest is kept, which is the last one passed;
                // null means none was skipped, and the log line then prints null.
                if ((cuePoint == null) || (cue.getEndTime () > cuePoint.getEndTime ()))
                {
                    cuePoint = cue;
                }
            }
            if (isDebugLevel) break;
        }
        
        LibraryLogger.log (LOG_TAG, LibraryLogger.SecurityLevel.LOW, STRINGS[0] + cuePoint);
        return cuePoint;
    }
    public ArrayList<CuePoint> getWatchedCuePoints()
    {
        return cuePointsPlayedAtLeastOnce;
    }
    private void addCuePointToPlayedList (CuePoint cuePoint)
    {
        // The lock covers the check and the add together, so concurrent calls cannot add a cue
        // twice as judged by CuePoint.equals; reads through getWatchedCuePoints are not locked.
        synchronized (eventLock)
        {
            if (!cuePointsPlayedAtLeastOnce.contains (cuePoint))
            {
                cuePointsPlayedAtLeastOnce.add (cuePoint);
            }
        }
    }
    
    public void generateTestCuePoints ()
    {
        boolean isDebugLevel = LibraryLogger.SecurityLevel.isDebugLevel;
        // Replaces any asset cues with four fixed cues 10000 long, starting at 10000 and spaced
        // 20000 apart. It also enables controls even for a live asset, and it does not clear the
        // played list.
        cuePoints.clear ();
        
        CuePoint firstCue = new CuePoint (STRINGS[6], 10000, 20000, 2, STRINGS[9], true, STRINGS[5]);
        CuePoint secondCue = new CuePoint (STRINGS[7], 30000, 40000, 2, STRINGS[9], true, STRINGS[5]);
        CuePoint thirdCue = new CuePoint (STRINGS[8], 50000, 60000, 2, STRINGS[9], true, STRINGS[5]);
        CuePoint fourthCue = new CuePoint (STRINGS[10], 70000, 80000, 2, STRINGS[9], true, STRINGS[5]);
        
        cuePoints.add (firstCue);
        cuePoints.add (secondCue);
        cuePoints.add (thirdCue);
        cuePoints.add (fourthCue);
        
        controlsEnabledByDefault = true;
        
        if (isDebugLevel)
        {
            StateFlags.toggled = !StateFlags.toggled;
        }
    }
}
