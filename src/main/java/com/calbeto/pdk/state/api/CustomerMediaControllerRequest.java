package com.calbeto.pdk.state.api;

/**
 * What the customer asked the player to do: start, pause or seek.
 */
public class CustomerMediaControllerRequest {

    public enum Type {
        START, PAUSE, SEEK
    }

    /**
     * Where a seek goes, in milliseconds.
     */
    public static class SeekInfo {
        private final int position;

        public SeekInfo(int position) {
            this.position = position;
        }

        public int getPosition() {
            return position;
        }
    }

    private final Type type;
    private final SeekInfo seekInfo;

    public CustomerMediaControllerRequest(Type type) {
        this.type = type;
        this.seekInfo = null;
    }

    public CustomerMediaControllerRequest(SeekInfo seekInfo) {
        this.type = Type.SEEK;
        this.seekInfo = seekInfo;
    }

    public Type getType() {
        return type;
    }

    public SeekInfo getSeekInfo() {
        return seekInfo;
    }
}
