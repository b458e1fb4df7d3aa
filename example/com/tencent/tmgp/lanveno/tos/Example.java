package com.tencent.tmgp.lanveno.tos;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.lanveno.tos.plugins.Portal;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The start: launches GameActivity as Unity's Android player does, plays the part of the game's
 * Unity scripts by calling two of the static entry points, and prints every message that Unity
 * receives.
 */
@RunWith(RobolectricTestRunner.class)
public class Example {
	@Test
	public void run() {
		Robolectric.buildActivity(GameActivity.class).setup();
		GameActivity.Unity_LoginGuest("example");
		Portal.ShowToast("Hello from Unity");
		shadowOf(Looper.getMainLooper()).idle();
		for (String message : UnityPlayer.messages) {
			System.out.println("Unity received " + message);
		}
	}
}
