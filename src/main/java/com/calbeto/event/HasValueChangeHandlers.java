package com.calbeto.event;

/**
 * A source of value changes: handlers register with it, and each event fired reaches them all.
 */
public interface HasValueChangeHandlers<T> {

    HandlerRegistration addValueChangeHandler(ValueChangeHandler<T> handler);

    void fireEvent(ValueChangeEvent<T> event);
}
