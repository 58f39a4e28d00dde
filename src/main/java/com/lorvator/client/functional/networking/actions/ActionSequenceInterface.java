/*
 * Lets an action host advance to the next action in a sequence.
 */
package com.lorvator.client.functional.networking.actions;

public interface ActionSequenceInterface {
    public void runNextAction();
}
