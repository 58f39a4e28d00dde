/*
 * Contract for turning one text style span into another span type.
 */
package com.lorvator.client.articletext;

import android.text.style.CharacterStyle;

public interface SpanConverter<A extends CharacterStyle, B extends CharacterStyle> {
    B convert(A span);
}
