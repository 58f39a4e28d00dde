/*
 * Declares an empty class with no members, so nothing here runs.
 */
package com.lorvator.client.videostream.functionality;

public class VideoDetailActivityDelegates {

}
