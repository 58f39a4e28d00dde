package com.calbeto.adk.player.thread.api;

/**
 * Gives the thread the player works on.
 */
public interface HasPlayerThread {
    PlayerThread getPlayerThread();
}
