/*
 * Swaps a plain URLSpan for a CustomClickableSpan with the same URL, so taps broadcast instead.
 */
package com.lorvator.client.articletext;

import android.text.style.URLSpan;

public class URLSpanConverter implements SpanConverter<URLSpan, CustomClickableSpan> {
    @Override
    public CustomClickableSpan convert(URLSpan span) {
        return new CustomClickableSpan(span.getURL());
    }
}
