// Stand-in for Umeng share's QQShareContent: what a share to QQ would send.
// Written from this app's calls only.
package com.umeng.socialize.media;

public class QQShareContent extends BaseShareContent {
}
