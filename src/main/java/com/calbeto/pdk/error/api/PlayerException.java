/*
 * Carries a player error with two int codes, its error type and an extra code, alongside the usual
 * message and optional cause.
 */
package com.calbeto.pdk.error.api;

/**
 * An error of the player: its type and its extra code.
 */
public class PlayerException extends Exception {

    private final int playerErrorType;
    private final int playerExtraCode;

    public PlayerException(String message, int playerErrorType, int playerExtraCode) {
        // Delegates with no cause, so getCause returns null.
        this(message, null, null, playerErrorType, playerExtraCode);
    }

    public PlayerException(String message, Throwable cause, String exceptionName, int playerErrorType, int playerExtraCode) {
        super(message, cause);
        this.playerErrorType = playerErrorType;
        this.playerExtraCode = playerExtraCode;
    }

    public int getPlayerErrorType() {
        return playerErrorType;
    }

    public int getPlayerExtraCode() {
        return playerExtraCode;
    }
}
