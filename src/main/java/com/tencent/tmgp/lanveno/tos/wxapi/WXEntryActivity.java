/*
 * Activity that inherits all its behaviour from BaseWXEntryActivity and adds nothing.
 */
package com.tencent.tmgp.lanveno.tos.wxapi;

import com.tencent.msdk.weixin.BaseWXEntryActivity;

public class WXEntryActivity extends BaseWXEntryActivity {
}
