package com.calbeto.adk.renditions.api;

/**
 * The renditions of what plays.
 */
public interface HasRenditions {
    void setRenditionByIndex(int index);
}
