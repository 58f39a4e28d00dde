/*
 * Gets each event from a source it registered with, in registration order.
 */
package com.calbeto.event;

public interface ValueChangeHandler<T> {

    void onValueChange(ValueChangeEvent<T> event);
}
