/*
 * Rejects tracking events whose key is reserved. Keys are compared exactly, so "launch" is blocked
 * but "Launch" passes, and a null key throws NullPointerException.
 */
package com.galvafen.sdk.plugins.trackingio.pojo;

import com.galvafen.sdk.common.utils.LogUtils;

public class SystemEventFilter {

	private final static String[] SYSTEM_COMMANDS = {

        "launch",
        "terminal"

    };
	
	public static boolean isValidEvent(String key, String value){
		
		for (String command : SYSTEM_COMMANDS){
			
			if (key.equals(command)){
				LogUtils.i("TrackingEvent:Alarm !!! system cmd-->" + command);
				return false;
			}
		}
		 
		return true;
	}
}
