package com.ixletor.android.commons.fsm;

import android.os.Message;

/**
 * Simple state interface with name of the state, entry/exit hooks, and message processing method.
 * 
 * States are components of Finite State Machines and provide a mechanism to work seamlessly with FiniteStateMachine implementations.
 *
 * @see FiniteStateMachine
 */
public interface IState {
    /**
     * This flag should be returned when a state handles the message and wishes to prevent the {@link FiniteStateMachine} from processing the message further.
     */
    public static final boolean HANDLED = true;
    /**
     * This flag should be returned when a state does not handle the message or intends to forward the message to the state machine for processing.
     */
    public static final boolean NOT_HANDLED = false;
    
    /**
     * Retrieves a {@link String} representation of the state.
     */
    public String getName();
    
    /**
     * This method should execute any required logic when the State is entered. 
     */
    public void enter();
    
    /**
     * This method should execute any required logic when the State is exited. 
     */
    public void exit();
    
    /**
     * This method is called during message processing where State can handle processing logic or defer it to the StateMachine
     * 
     * @param msg The {@link Message} to handle.
     * @return false if the state machine should handle the message, otherwise true.
     */
    public boolean processMessage(final Message msg);
}
