/*
 * Sets a Fresco drawee view's image scale type from the page's "thumbnailContentMode" entry, using
 * a fixed table of three mode names.
 */
package com.lorvator.client.view.utils;

import android.text.TextUtils;

import com.lorvator.service.model.AvailablePage;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public class LorvatorViewUtils {

    /**
     * Built once in the static block and wrapped as unmodifiable, so lookups cannot change it.
     */
    private static final Map<String, ScalingUtils.ScaleType> scaleTypeImageMap;

    static {
        final Map<String, ScalingUtils.ScaleType> stimageMap = new LinkedHashMap<String, ScalingUtils.ScaleType>();
        stimageMap.put("aspectFit",
                ScalingUtils.ScaleType.FIT_CENTER);
        stimageMap.put("aspectFill",
                ScalingUtils.ScaleType.FOCUS_CROP);
        stimageMap.put("scaleToFill",
                ScalingUtils.ScaleType.FIT_XY);
        scaleTypeImageMap = Collections.<String, ScalingUtils.ScaleType>unmodifiableMap(stimageMap);
    }

    private LorvatorViewUtils() {

    }

    public static void applyScaleTypeToDraweeView(SimpleDraweeView imageViewToSetScale, AvailablePage page) {
        if (page != null) {
            final Map componentDataMap = page.getComponentDataMap();
            if (componentDataMap != null) {
                // Nothing changes when the page, its map or the entry is missing, or when the mode
                // is empty.
                if (componentDataMap.containsKey("thumbnailContentMode")) {
                    final String thumbnailContentMode = (String) componentDataMap.get("thumbnailContentMode");
                    if (!TextUtils.isEmpty(thumbnailContentMode)) {
                        // A mode outside the three keys yields null, which is passed to the
                        // hierarchy as is; a non-String entry makes the cast above throw
                        // ClassCastException.
                        final ScalingUtils.ScaleType scaleType = scaleTypeImageMap.get(thumbnailContentMode);
                        imageViewToSetScale.getHierarchy().setActualImageScaleType(scaleType);
                    }
                }
            }
        }
    }


}
