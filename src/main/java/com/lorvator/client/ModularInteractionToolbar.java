/*
 * Toolbar subclass whose only member is a context constructor passed to Toolbar.
 */
package com.lorvator.client;

import android.content.Context;
import android.support.v7.widget.Toolbar;

public class ModularInteractionToolbar extends Toolbar {

    public ModularInteractionToolbar(Context context) {
        super(context);
    }

}
