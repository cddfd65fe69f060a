package com.ixletor.android.commons.media;

import android.app.Application;
import android.content.Context;
import android.media.AudioManager;
import android.media.AudioManager.OnAudioFocusChangeListener;
import android.util.Pair;

import java.util.ArrayList;
import java.util.LinkedHashSet;

/**
 * <p>
 * A convenience class for dealing with Audio Focus from a video player. It is expected that only one instance exists. It registers itself with
 * an {@link AudioManager} when requesting Audio Focus. If it is granted focus, then this class also receive notification back via 
 * {@link OnAudioFocusChangeListener} callback.
 * </p><p>
 * In addition to the {@link OnAudioFocusChangeListener}, there is also {@link IAudioFocusListener} callbacks that allow other classes
 * to register themselves in order to find out when focus is gained/lost.
 * </p>
 * 
 */
public class AudioFocusManager implements OnAudioFocusChangeListener{
    /**
     * Holds canDuck in first and isTransient in second from the last focus change; null until a
     * change arrives or after focus is abandoned.
     */
    private Pair<Boolean, Boolean> mFocusState;
    private AudioManager mAudioManager;
    /**
     * Set both by requestFocus and by focus-change callbacks, so it reflects whichever happened
     * last.
     */
    private boolean mHasFocus;
    /**
     * A linked set keeps registration order for notifications and ignores a listener that is
     * already registered.
     */
    private final LinkedHashSet<IAudioFocusListener> mListeners;
    
    public interface IAudioFocusListener{
        void onFocusGained(final boolean canDuck, final boolean isTransient);
        void onFocusLost(final boolean canDuck, final boolean isTransient);
    }
    
    public AudioFocusManager(final Application app){
        mAudioManager = (AudioManager)app.getSystemService(Context.AUDIO_SERVICE);
        mListeners = new LinkedHashSet<AudioFocusManager.IAudioFocusListener>();
    }
    
    /**
     * A newly added listener is told the current focus state at once, but only when a focus change
     * has been seen; a duplicate gets no replay.
     */
    public boolean registerListener(final IAudioFocusListener listener){
        boolean added = mListeners.add(listener);
        if(added){
            notifyAudioFocus(listener);
        }
        return added;
    }
    
    public boolean unregisterListener(final IAudioFocusListener listener){
        return mListeners.remove(listener);
    }
    
    /**
     * <p>
     * Requests for audio focus under the parameters provided calling {@link AudioManager#requestAudioFocus(OnAudioFocusChangeListener, int, int)}.
     * <p>
     * This method does <b>not</b> notify listeners registered with {@link AudioFocusManager#registerListener(IAudioFocusListener)}.
     *
     * @return True if AudioFocus was granted, otherwise false.
     */
    public boolean requestFocus(final int streamType, final int durationHint){
        int result = mAudioManager.requestAudioFocus(this, streamType, durationHint);
        // Only a GRANTED result counts as holding focus; any other result clears the flag.
        mHasFocus = result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED;
        return mHasFocus;
    }
    
    public boolean abandonFocus(){
        // State is cleared only if the system confirms the abandon; on failure the return value
        // still reports whether focus is held.
        if(AudioManager.AUDIOFOCUS_REQUEST_GRANTED == mAudioManager.abandonAudioFocus(this)){
            mFocusState = null;
            mHasFocus = false;
        }
        return !mHasFocus;
    }

    @Override
    public void onAudioFocusChange(final int focusChange) {
        switch(focusChange){
            case AudioManager.AUDIOFOCUS_GAIN:
                notifyGainedAudioFocus(false, false);
                break;
            case AudioManager.AUDIOFOCUS_LOSS:
                notifyLostAudioFocus(false, false);
                break;
                
            case AudioManager.AUDIOFOCUS_GAIN_TRANSIENT:
                notifyGainedAudioFocus(false, true);
                break;
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                notifyLostAudioFocus(false, true);
                break;
                
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                notifyLostAudioFocus(true, true);
                break;
                
            // Ducking only appears with transient cases; permanent gain and loss always report
            // canDuck as false.
            case AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK:
                notifyGainedAudioFocus(true, true);
                break;
        };
    }
    
    private void notifyGainedAudioFocus(final boolean canDuck, final boolean isTransient){
        // The state is stored before listeners run, so a listener registered during the loop
        // replays the new state.
        mFocusState = new Pair<Boolean, Boolean>(canDuck, isTransient);
        mHasFocus = true;
        for(IAudioFocusListener listener : new ArrayList<IAudioFocusListener>(mListeners)){
            listener.onFocusGained(canDuck, isTransient);
        }
    }
    
    private void notifyLostAudioFocus(final boolean canDuck, final boolean isTransient){
        mFocusState = new Pair<Boolean, Boolean>(canDuck, isTransient);
        mHasFocus = false;
        
        for(IAudioFocusListener listener : new ArrayList<IAudioFocusListener>(mListeners)){
            listener.onFocusLost(canDuck, isTransient);
        }
    }
    
    /**
     * Replays to a single listener either gain or loss, matching the last stored state.
     */
    private void notifyAudioFocus(final IAudioFocusListener listener){
        if(mFocusState != null){
            if(mHasFocus){
                listener.onFocusGained(mFocusState.first, mFocusState.second);
            }else{
                listener.onFocusLost(mFocusState.first, mFocusState.second);
            }
        }
    }

}
