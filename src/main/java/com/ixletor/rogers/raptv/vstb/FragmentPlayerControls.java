/*
 * Turns control-bar actions into calls on the owning player fragment and its player manager. Every
 * action first sets the fragment's lastPlayPosition to -1. Full-screen changes go through only
 * while the fragment still has an activity that is not finishing, and each one keeps immersive
 * mode and the controls view's full-screen flag in step.
 */
package com.ixletor.rogers.raptv.vstb;

import android.app.Activity;

final class FragmentPlayerControls implements PlayerControlsListener {
    final PKPlayerFragment fragment;

    FragmentPlayerControls(PKPlayerFragment fragment) { this.fragment = fragment; }

    @Override
    public final void enterFullScreen() {
        // -1 marks lastPlayPosition as unset; every method here starts by writing it, and
        // resetInactivityTimer does nothing else.
        this.fragment.lastPlayPosition = -1L;
        Activity activity = this.fragment.getActivity();
        // getActivity is null once the fragment is detached, so immersive mode and the controls
        // view are then left untouched.
        if (activity != null && !activity.isFinishing()) {
            this.fragment.enterImmersiveMode();
            this.fragment.controlsView.setFullScreen(true);
        }
    }

    @Override
    public final void exitFullScreen() {
        this.fragment.lastPlayPosition = -1L;
        Activity activity = this.fragment.getActivity();
        if (activity != null && !activity.isFinishing()) {
            this.fragment.exitImmersiveMode();
            this.fragment.controlsView.setFullScreen(false);
        }
    }

    @Override
    public final void seekTo(int progress) {
        this.fragment.lastPlayPosition = -1L;
        // Seeks only while the fragment reports playing, and otherwise drops the requested
        // progress. After the seek, playback is resumed.
        if (this.fragment.playing) {
            this.fragment.playerManager.seek(progress);
            

            try{
            Thread.sleep(500);
            }
            catch(InterruptedException e)
            {
            	e.printStackTrace();
  
            }
            
            this.fragment.playerManager.resume();
            try{
            Thread.sleep(500);
            }
            catch(InterruptedException e)
            {
            	e.printStackTrace();
  
            }
        }
    }

    @Override
    public final void skipBackward() {
        this.fragment.lastPlayPosition = -1L;
        // The target is retryLimit minus 30000, clamped at zero: 20000 gives -10000, which becomes
        // 0, so seek never receives a negative value.
        int targetPosition = this.fragment.retryLimit - 30000;
        if (targetPosition < 0) {
            targetPosition = 0;
        }
        this.fragment.playerManager.seek(targetPosition);
        try{
        Thread.sleep(500);
        }
        catch(InterruptedException e)
        {
        	e.printStackTrace();
  
        }
    }

    @Override
    public final void resetInactivityTimer() { this.fragment.lastPlayPosition = -1L; }

    @Override
    public final void togglePlayback() {
        this.fragment.lastPlayPosition = -1L;
        // controlsShown picks the branch: when it is true the player manager is paused, and when
        // it is false the player manager is resumed.
        if (this.fragment.controlsShown) {
            this.fragment.playerManager.pause();
            try{
            Thread.sleep(500);
            }
            catch(InterruptedException e)
            {
            	e.printStackTrace();
      
            }
        } else {
        	this.fragment.playerManager.resume();
        	 try{
                 Thread.sleep(500);
                 }
                 catch(InterruptedException e)
                 {
                 	e.printStackTrace();
           
                 }
             
        }
    }
}
