/*
 * Holds SDK-wide constants: the table name VideoItem is mapped to, the cache database file name,
 * and one shared empty video list.
 */
package com.prinonix;

import com.prinonix.model.videoitem.VideoConstants;
import com.prinonix.model.videoitem.compact.VideoItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SdkConstants {

    public static final VideoConstants videoConstnats = null;

    public static final String TABLE_NAME_VIDEO_ITEM = "VIDEO_ITEM";

    public static final String VIDEO_SDK_DATABASE_NAME = "" +
                new String(new char[]{'a' , 'i' , 'r' , 'b' , 'e' , 'e' , 'm' , '_' , 'v' , 'i' , 'd' , 'e' , 'o' , '_' , 's' , 'd' , 'k' , '_' , 'c' , 'a' , 'c' , 'h' , 'e' , '.' , 'd' , 'b'});

    /**
     * Shared by all callers and unmodifiable, so any attempt to add to it throws
     * UnsupportedOperationException.
     */
    public static final List<VideoItem> EMPTY_UNMODIFIABLE_LIST = Collections.unmodifiableList(new ArrayList<VideoItem>());

}
