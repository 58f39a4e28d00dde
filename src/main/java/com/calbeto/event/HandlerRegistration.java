package com.calbeto.event;

/**
 * A handler's registration: removing it stops the handler from getting further events.
 */
public interface HandlerRegistration {

    void removeHandler();
}
