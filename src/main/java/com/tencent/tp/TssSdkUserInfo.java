/*
 * Pairs a login's entry kind (QZone, MM, other) with its open id for TssSdk.setuserinfo.
 */
package com.tencent.tp;

public class TssSdkUserInfo {
	public static final int ENTRYID_QZONE = 1;
	public static final int ENTRYID_MM = 2;
	public static final int ENTRYID_OTHERS = 3;

	public int entry_id;
	public String open_id;

	public TssSdkUserInfo(int entryId, String openId) {
		entry_id = entryId;
		open_id = openId;
	}
}
