// Stand-in for Umeng share's SocializeEntity: the share record handed to a post listener; it carries
// nothing here. Written from this app's calls only.
package com.umeng.socialize.bean;

public class SocializeEntity {
}
