// Stand-in for Umeng share's WeiXinShareContent: what a share to a WeChat friend would send.
// Written from this app's calls only.
package com.umeng.socialize.weixin.media;

import com.umeng.socialize.media.BaseShareContent;

public class WeiXinShareContent extends BaseShareContent {
}
