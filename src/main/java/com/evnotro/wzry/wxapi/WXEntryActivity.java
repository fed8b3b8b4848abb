/*
 * Activity that inherits the Umeng WeChat callback handling without change.
 */
package com.evnotro.wzry.wxapi;

import com.umeng.socialize.weixin.view.WXCallbackActivity;

public class WXEntryActivity extends WXCallbackActivity {
}
