package com.calbeto.pdk.warming.view.api.shared;

/**
 * The play overlay button was tapped.
 */
public class OverlayButtonValue {
}
