/*
 * Carries the game id that TssSdk.init receives at startup.
 */
package com.tencent.tp;

public class TssSdkInitInfo {
	public int game_id;

	public TssSdkInitInfo(int gameId) {
		game_id = gameId;
	}
}
