/*
 * Declares one hook for switching out, given a source string.
 */
package com.lorvator.client;

public interface SimulatorControl {

    public void switchOut(String source);
}
