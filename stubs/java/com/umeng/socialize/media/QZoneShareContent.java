// Stand-in for Umeng share's QZoneShareContent: what a share to Qzone would send.
// Written from this app's calls only.
package com.umeng.socialize.media;

public class QZoneShareContent extends BaseShareContent {
}
