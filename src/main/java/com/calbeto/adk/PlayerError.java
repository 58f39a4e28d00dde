package com.calbeto.adk;

/**
 * An error of the player: its type, and the media framework's extra code.
 */
public class PlayerError extends Exception {

    private final String playerErrorType;
    private final int playerExtraCode;

    public PlayerError(String message, String playerErrorType, int playerExtraCode) {
        super(message);
        this.playerErrorType = playerErrorType;
        this.playerExtraCode = playerExtraCode;
    }

    public String getPlayerErrorType() {
        return playerErrorType;
    }

    public int getPlayerExtraCode() {
        return playerExtraCode;
    }
}
