package com.calbeto.event;

/**
 * The new value of something that handlers follow.
 */
public class ValueChangeEvent<T> {

    private final T value;

    public ValueChangeEvent(T value) {
        this.value = value;
    }

    public T getValue() {
        return value;
    }
}
