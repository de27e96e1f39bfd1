/*
 * An EditText subclass with only the two-argument constructor, which layout inflation calls with
 * the XML attributes.
 */
package com.valdaria.localism.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * Search box used from XML.
 */
public class DeleteEdit extends EditText {
    public DeleteEdit(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
