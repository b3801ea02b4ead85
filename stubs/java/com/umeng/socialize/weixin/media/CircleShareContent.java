// Stand-in for Umeng share's CircleShareContent: what a share to WeChat Moments would send.
// Written from this app's calls only.
package com.umeng.socialize.weixin.media;

import com.umeng.socialize.media.BaseShareContent;

public class CircleShareContent extends BaseShareContent {
}
