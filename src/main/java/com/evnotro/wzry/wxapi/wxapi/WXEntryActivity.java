/*
 * Same empty Umeng WeChat callback activity, declared under a nested wxapi package.
 */
package com.evnotro.wzry.wxapi.wxapi;

import com.umeng.socialize.weixin.view.WXCallbackActivity;

public class WXEntryActivity extends WXCallbackActivity {
}
