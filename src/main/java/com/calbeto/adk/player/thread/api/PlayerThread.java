package com.calbeto.adk.player.thread.api;

import java.util.concurrent.ExecutorService;

/**
 * The thread the player works on.
 */
public interface PlayerThread {
    ExecutorService asExecutorService();
}
