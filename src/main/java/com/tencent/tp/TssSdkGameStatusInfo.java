/*
 * Status codes for TssSdk.setgamestatus: 1 means foreground, 2 means background.
 */
package com.tencent.tp;

public class TssSdkGameStatusInfo {
	public static final int GAME_STATUS_FRONTEND = 1;
	public static final int GAME_STATUS_BACKEND = 2;

	public int game_status;

	public TssSdkGameStatusInfo(int gameStatus) {
		game_status = gameStatus;
	}
}
