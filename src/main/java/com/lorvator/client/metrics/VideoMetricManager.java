/*
 * Provides a play/pause metrics hook that only writes a verbose log line, and a stack inspection
 * that reports whether any current call frame has one of the given method names.
 */
package com.lorvator.client.metrics;

import android.util.Log;

public class VideoMetricManager {
	private static final String TAG = VideoMetricManager.class.getSimpleName();

	private VideoMetricManager() {
		
		
	}
	
	public static void initPlayPauseMetrics() {
		Log.v(TAG,  TAG + " initPlayPauseMetrics debug false");
	}
	
	

	

	
	

	// Returns true when any stack frame has one of the given method names, or when the check cannot be made.
	public static boolean isFakeCallMethod(String... methodNameAvoidMarkers ){
		boolean isCausedByOneMethod = false;
		// The returned frames include this method's own frame, so passing "isFakeCallMethod" as a
		// marker always yields true.
		StackTraceElement[] stele = Thread.currentThread().getStackTrace();
		
		
		// Fewer than two frames, or a null or empty marker list, counts as a match rather than a
		// miss.
		if ( stele == null || stele.length < 2 || methodNameAvoidMarkers == null || methodNameAvoidMarkers.length == 0 ){
			return true;
		}
	    // The labelled block lets the break leave both loops at the first match, so later frames
	    // are not scanned.
	    outerloop:
	    {
	        for (StackTraceElement element : stele) {
	        	// This inner for has no braces; its body is only the following if.
	        	for ( String methodNameAvoid : methodNameAvoidMarkers )
	        	
	            if ( element.getMethodName().equals(methodNameAvoid) )  {
	                isCausedByOneMethod = true; 
	                break outerloop;
	            }
	        }

	        
	    }
		return isCausedByOneMethod;
	}
	
	
}
