package com.tencent.msdk.consts;

/**
 * Part of the plain stand-in for Tencent's MSDK: the platforms a player signs in with.
 */
public enum EPlatform {
	ePlatform_None(0), ePlatform_Weixin(1), ePlatform_QQ(2), ePlatform_Guest(5);

	private final int value;

	EPlatform(int value) {
		this.value = value;
	}

	public int val() {
		return value;
	}
}
