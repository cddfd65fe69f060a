/*
 * Tracks player state as a stack whose top is the current state, starting from NONE. transition
 * either pops back with LAST_PUSHED_STATE or moves to a named state. Each move is checked against
 * a per-state table, and a move that is not allowed throws DRMAgentException with INVALID_STATE.
 * Allowed moves into SEEKING or BUFFERING from playing, paused or preparing states, and into
 * BUFFERING from SEEKING, push a new entry so the state underneath survives; other moves overwrite
 * an entry in place.
 */
package com.obmelia.drmagent.v2.internal.exoplayer;

import static com.obmelia.drmagent.v2.internal.util.Preconditions2.checkArgument;

import com.obmelia.drmagent.v2.DRMAgentException;
import com.obmelia.drmagent.v2.DRMError;
import com.obmelia.drmagent.v2.internal.DRMUtilities;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Stack;

/**
 * A simple state machine for handling player states.
 * <p>
 * States may nest: SEEKING and BUFFERING can be pushed on top of the current state and are popped again
 * with {@link PlayerState#LAST_PUSHED_STATE}.
 *
 */
public final class PlayerStateMachine
{
  /**
   * Never empty, because the constructor pushes NONE and a pop requires at least two entries.
   */
  private Stack<PlayerState> states = new Stack<PlayerState>();
  /**
   * Possible states, depending on level of activity.
   *
   */
  public enum PlayerState
  {
    /**
     * LAST_PUSHED_STATE and WILDCARD are markers read by transition and never stored on the stack;
     * passing WILDCARD as a target reaches the default case and throws.
     */
    LAST_PUSHED_STATE,
    WILDCARD,
    // MediaPlayer like states
    NONE,
    PLAYING,
    PREPARING,
    PREPARED,
    INITIALIZED,
    IDLE,
    STOPPED,
    PAUSED,
    SEEKING,
    BUFFERING,
    COMPLETE,
    END,
    ERROR,
    RELEASING
  }

  public PlayerStateMachine() {
    this.states.push(PlayerState.NONE);
  }

  /**
   * Update state.
   *
   * @param newState0 The state to update to
   */
  public final synchronized void transition(final PlayerState newState0) {
    boolean canTransition = false;
    PlayerState newState = newState0;

    // The top of the stack before any change; the table for a named target is checked against it.
    final PlayerState current = this.states.peek();

    // For a pop, the top entry is removed and the entry beneath becomes the new state, which must
    // appear in the list for the popped state. For example, with [PLAYING, SEEKING], popping
    // SEEKING exposes PLAYING, which the SEEKING list allows.
    if (newState == PlayerState.LAST_PUSHED_STATE) {
      // At least two entries are required so that one remains after the pop.
      checkArgument(this.states.size() >= 2);
      final PlayerState popped = this.states.pop();

      final List<PlayerState> popValid;
      switch (popped) {
        case PLAYING:
          popValid = Arrays.asList(PlayerState.PLAYING, PlayerState.SEEKING, PlayerState.STOPPED, PlayerState.COMPLETE);
          break;
        case COMPLETE:
          popValid = Arrays.asList(PlayerState.STOPPED, PlayerState.PLAYING);
          break;
        case PAUSED:
          popValid = Arrays.asList(PlayerState.PAUSED, PlayerState.STOPPED, PlayerState.PLAYING, PlayerState.SEEKING, PlayerState.BUFFERING, PlayerState.COMPLETE);
          break;
        case PREPARED:
          popValid = Arrays.asList(PlayerState.PLAYING, PlayerState.SEEKING, PlayerState.STOPPED, PlayerState.BUFFERING, PlayerState.PREPARED);
          break;
        case PREPARING:
          popValid = Arrays.asList(PlayerState.PREPARED, PlayerState.PREPARING);
          break;
        case IDLE:
          popValid = Collections.singletonList(PlayerState.INITIALIZED);
          break;
        case INITIALIZED:
          popValid = Arrays.asList(PlayerState.PREPARING, PlayerState.PREPARED);
          break;
        case STOPPED:
          popValid = Arrays.asList(PlayerState.PREPARING, PlayerState.PREPARED, PlayerState.STOPPED);
          break;
        case BUFFERING:
          popValid = Arrays.asList(PlayerState.SEEKING, PlayerState.PREPARING, PlayerState.PLAYING, PlayerState.PREPARED, PlayerState.PAUSED);
          break;
        case SEEKING:
          popValid = Arrays.asList(PlayerState.PLAYING, PlayerState.PAUSED, PlayerState.COMPLETE, PlayerState.PREPARED, PlayerState.SEEKING);
          break;
        case RELEASING:
          popValid = Collections.singletonList(PlayerState.END);
          break;
        case ERROR:
          popValid = Collections.singletonList(PlayerState.END);
          break;
        case END:
          popValid = Collections.singletonList(PlayerState.END);
          break;
        default:
          throw new DRMAgentException("Unknown playerstate: " + popped, DRMError.INVALID_STATE);
      }
      checkArgument(!this.states.isEmpty());
      newState = this.states.peek();
      for (final PlayerState validState : popValid) {
        if (newState == validState) {
          canTransition = true;
          break;
        }
      }
      if (canTransition == false) {
        DRMUtilities.logError("ExoplayerStateMachine", "Invalid state transition " + newState + " -> " + popped);
        throw new DRMAgentException("Invalid state transition " + newState + " -> " + popped, DRMError.INVALID_STATE);
      }
    }
    else {
      // For a named target, the table lists the states it may be entered from.
      final List<PlayerState> validTransitions;
      switch (newState) {

        case PLAYING:
          validTransitions = Arrays.asList(PlayerState.PLAYING, PlayerState.PREPARED, PlayerState.SEEKING, PlayerState.STOPPED, PlayerState.PAUSED, PlayerState.BUFFERING);
          break;
        case BUFFERING:
          validTransitions = Arrays.asList(PlayerState.PREPARING, PlayerState.PLAYING, PlayerState.SEEKING, PlayerState.PREPARED, PlayerState.PAUSED);
          break;
        case SEEKING:
          validTransitions = Arrays.asList(PlayerState.PLAYING, PlayerState.PREPARED, PlayerState.PAUSED, PlayerState.COMPLETE, PlayerState.BUFFERING, PlayerState.SEEKING);
          break;
        case COMPLETE:
          validTransitions = Arrays.asList(PlayerState.STOPPED, PlayerState.PLAYING, PlayerState.PAUSED);
          break;
        case STOPPED:
          validTransitions = Arrays.asList(PlayerState.PREPARING, PlayerState.PREPARED, PlayerState.STOPPED, PlayerState.PLAYING, PlayerState.PAUSED, PlayerState.BUFFERING, PlayerState.SEEKING);
          break;
        case PAUSED:
          validTransitions = Arrays.asList(PlayerState.PAUSED, PlayerState.STOPPED, PlayerState.PLAYING, PlayerState.SEEKING, PlayerState.BUFFERING);
          break;
        case ERROR:
          // from anything to error
          validTransitions = Collections.singletonList(PlayerState.WILDCARD);
          break;
        case PREPARING:
          validTransitions = Collections.singletonList(PlayerState.INITIALIZED);
          break;
        case PREPARED:
          validTransitions = Arrays.asList(PlayerState.INITIALIZED, PlayerState.PREPARING, PlayerState.SEEKING);
          break;
        case IDLE:
          validTransitions = Collections.singletonList(PlayerState.NONE);
          break;
        case INITIALIZED:
          validTransitions = Collections.singletonList(PlayerState.IDLE);
          break;
        case RELEASING:
          // from anything to releasing
          validTransitions = Collections.singletonList(PlayerState.WILDCARD);
          break;
        case END:
          validTransitions = Arrays.asList(PlayerState.RELEASING, PlayerState.END);
          break;
        default:
          throw new DRMAgentException("Unknown playerstate: " + newState, DRMError.INVALID_STATE);
      }
      // A list holding only WILDCARD admits any current state, which makes ERROR and RELEASING
      // reachable from everywhere.
      if ((validTransitions.size() == 1) && validTransitions.contains(PlayerState.WILDCARD)) {
        canTransition = true;
      }
      else {
        for (final PlayerState state : validTransitions) {
          if (current == state) {
            canTransition = true;
            break;
          }
        }
        if (canTransition == false) {
          DRMUtilities.logError("ExoplayerStateMachine", "Invalid state transition " + current + " -> " + newState);
          throw new DRMAgentException("Invalid state transition " + current + " -> " + newState, DRMError.INVALID_STATE);
        }
      }
    }

    // After a pop, this is the newly exposed top and equals newState.
    final PlayerState currentState = getCurrentState();
    // The state is pushed instead of overwritten when SEEKING or BUFFERING is entered from
    // PLAYING, PAUSED, PREPARED or PREPARING, or BUFFERING from SEEKING. For example, [PLAYING],
    // then SEEKING, then BUFFERING gives [PLAYING, SEEKING, BUFFERING].
    boolean preserveState = false;
    switch (currentState) {
      case SEEKING:
        switch (newState) {
          case BUFFERING:
            preserveState = true;
          default:
            break;
        }
        break;
      case PLAYING:
      case PAUSED:
      case PREPARED:
      case PREPARING:
        switch (newState) {
          case SEEKING:
          case BUFFERING:
            preserveState = true;
          default:
            break;
        }
        break;
      default:
        break;

    }
    if (preserveState == false) {
      // Check if we are easily replacing a state below
      List<PlayerState> replaceEasily = Collections.emptyList();

      boolean found = false;
      // The scan runs from the top down: PAUSED replaces the highest PLAYING, and PLAYING replaces
      // the highest PREPARED, even below the top. For example, with [PREPARED, BUFFERING], PLAYING
      // is allowed from BUFFERING and overwrites index 0, giving [PLAYING, BUFFERING]. The current
      // state stays BUFFERING until it is popped.
      int index = this.states.size();

      while ((!found) && (--index >= 0)) {
        final PlayerState backCheck = this.states.get(index);

        switch (newState) {
          case PAUSED:
            replaceEasily = Arrays.asList(PlayerState.PLAYING);
            break;
          case PLAYING:
            replaceEasily = Arrays.asList(PlayerState.PREPARED);
            break;
          default:
            replaceEasily = Collections.emptyList();
            break;
        }
        found = replaceEasily.contains(backCheck);
      }
      if (found) {
        DRMUtilities.logDebug("ExoplayerStateMachine", "State replacement: %s -> %s", current, newState);
        this.states.setElementAt(newState, index);
      }
      else {
        // Without a match, the top entry is overwritten and the stack keeps its size; this is how
        // NONE, IDLE, INITIALIZED, PREPARING and PREPARED stay a single entry.
        DRMUtilities.logDebug("ExoplayerStateMachine", "State transition: %s -> %s", current, newState);
        this.states.setElementAt(newState, this.states.size() - 1);
      }
    }
    else {
      DRMUtilities.logDebug("ExoplayerStateMachine", "State %s pushes state %s", newState, current);
      // Pushing keeps the interrupted state below, so a later LAST_PUSHED_STATE restores it.
      this.states.push(newState);
    }
  }

  /**
   * Get current state.
   *
   * @return The state which was last set via {@link #transition(PlayerState)}.
   */
  public final PlayerState getCurrentState() {
    return this.states.peek();
  }
  /**
   * Get previous state.
   *
   * @return The state which was before the state which was last set via {@link #transition(PlayerState)}.
   */
  @SuppressWarnings("unused")
  public final PlayerState getPreviousState() {
    // With only one entry there is no earlier state, so NONE is returned.
    if (this.states.size() >= 2) {
      return this.states.get(this.states.size() - 2);
    }
    else {
      return PlayerState.NONE;
    }
  }
}
