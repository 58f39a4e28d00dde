package com.lorvator.client.articletext;

import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.CharacterStyle;

/**
 * Swaps spans of one type in a text for the spans a converter makes of them.
 */
public class RichTextUtils {

    /**
     * A copy of the text in which each span of the given type is replaced, over the same range
     * and with the same flags, by its conversion.
     */
    public static <A extends CharacterStyle, B extends CharacterStyle> Spanned replaceAll(Spanned original,
            Class<A> sourceType, SpanConverter<A, B> converter) {
        SpannableString result = new SpannableString(original);
        for (A span : result.getSpans(0, result.length(), sourceType)) {
            int start = result.getSpanStart(span);
            int end = result.getSpanEnd(span);
            int flags = result.getSpanFlags(span);
            result.removeSpan(span);
            result.setSpan(converter.convert(span), start, end, flags == 0 ? Spannable.SPAN_EXCLUSIVE_EXCLUSIVE : flags);
        }
        return result;
    }
}
