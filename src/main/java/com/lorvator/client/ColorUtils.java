/*
 * Static helpers for color ints. They parse a decimal string into a color, with an optional
 * formatter that moves or fills the alpha byte, judge darkness by weighted lightness, and darken a
 * color by a fixed step.
 */
package com.lorvator.client;

import android.graphics.Color;
import android.text.TextUtils;
import android.util.Log;

public class ColorUtils {
	/**
	 * Throws even when reached by reflection, so no instance can be made.
	 */
	private ColorUtils() {
            super();
            throw new RuntimeException("Don't create an instance of " + getClass());
    }
	
	private static final String TAG = ColorUtils.class.getSimpleName();

	/**
	 * Without a formatter, the string is read as a plain decimal int. A parse failure, including
	 * null or out-of-int-range input, and a null result from the formatter both return
	 * defaultColor.
	 */
	public static int parseColor(String colorStr, ColorUtils.ColorArgbFormatter colorFormatter, int defaultColor) {
        Integer color = null;

        try {        	
            if (colorFormatter == null) {
                color = Integer.parseInt(colorStr);
            } else {            	
                color = colorFormatter.convertToColor(colorStr);                
            }
        } catch (RuntimeException e) {
            Log.w(TAG, TAG + " jj parseColor colorStr cannot be parsed according to formatter " + colorFormatter + " default value returned: " + defaultColor);
        }
        
        Log.v(TAG, TAG + " jj from colorStr " + colorStr + " to color " + color);

        return (color != null) ? color : defaultColor;
    }

    /**
     * Tells whether a color is dark, using the ITU-R Rec 601 lightness
     * L = (((0.299*R)+(0.587*G)+(0.114*B))/255); dark when L is at most 0.5.
     */
    public static boolean isColorDark(int color) {
        return !( 1 - (0.299 * Color.red(color) + 0.587 * Color.green(color) + 0.114 * Color.blue(color))/255 < 0.5 );
    }

    /**
     * Lowers R, G and B by 0x20 each, stopping at zero, and keeps alpha; 0xFF4080C0 becomes
     * 0xFF2060A0.
     */
    public static int darken(int color) {
        return Color.argb(Color.alpha(color),
                Math.max(0, Color.red(color) - 0x20),
                Math.max(0, Color.green(color) - 0x20),
                Math.max(0, Color.blue(color) - 0x20));
    }

    public enum ColorArgbFormatter {

        RGBA,
        RGB,
        CMYK,
        ARGB;
        
        /**
         * Input strings are decimal ints; null or blank input gives null.
         */
        public Integer convertToColor(String color) {
            Integer integer = null;

            if ((color != null) && (! TextUtils.isEmpty(color.trim()))) {
                switch (this) {
                    case ARGB:
                        integer = Integer.parseInt(color);
                        break;
                    case RGBA:
                        int rgba = Integer.parseInt(color);
                        // Moves the low alpha byte to the top: 0x11223344 becomes 0x44112233.
                        int argb = (rgba << 24) | (rgba >>> 8);
                        integer = argb;
                        break;
                    case RGB:
                        // Forces full alpha: "255" gives 0xFF0000FF.
                        integer = 0xFF000000 | Integer.parseInt(color);
                        break;
                }
            }

            return integer;
        }
    }
}
