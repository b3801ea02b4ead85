/*
 * Entry activity for WeChat callbacks, with all handling inherited from WXCallbackActivity.
 */
package com.landeno.customclient.wxapi;

import com.umeng.socialize.weixin.view.WXCallbackActivity;

public class WXEntryActivity extends WXCallbackActivity{
}
