package com.calbeto.event;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The plain source of value changes: fires each event to the handlers registered at that time,
 * in the order they registered.
 */
public class HasValueChangeHandlersTrait<T> implements HasValueChangeHandlers<T> {

    private final List<ValueChangeHandler<T>> handlers = new CopyOnWriteArrayList<>();

    @Override
    public HandlerRegistration addValueChangeHandler(final ValueChangeHandler<T> handler) {
        handlers.add(handler);
        return new HandlerRegistration() {
            @Override
            public void removeHandler() {
                handlers.remove(handler);
            }
        };
    }

    @Override
    public void fireEvent(ValueChangeEvent<T> event) {
        for (ValueChangeHandler<T> handler : handlers) {
            handler.onValueChange(event);
        }
    }
}
