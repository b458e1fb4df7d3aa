/*
 * Sends messages to the Unity scene object NativePlugins, naming the method to invoke with one
 * string argument. The payment, overlay and web view callbacks in this package reach Unity through
 * here.
 */
package com.lanveno.tos.plugins;

import com.unity3d.player.UnityPlayer;

//----------------------------------------------------------------------------------------------------------------------

public class UnityMessage {
	
	//------------------------------------------------------------------------------------------------------------------

	public static void Send(String methodName) {
		// Unity methods called this way still take one string, so an empty string is passed.
		_Send(methodName, "");
	}
	

    public static void Send(String methodName, String parameter) {
    	_Send(methodName, parameter);
    }
    
    //------------------------------------------------------------------------------------------------------------------
    
    private static void _Send(String methodName, String parameter) {
    	// The scene must contain a GameObject named NativePlugins with a method of this name that
    	// takes one string.
    	UnityPlayer.UnitySendMessage("NativePlugins", methodName, parameter);
    }
	
	//------------------------------------------------------------------------------------------------------------------
}

//----------------------------------------------------------------------------------------------------------------------
