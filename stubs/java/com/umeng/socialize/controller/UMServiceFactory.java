// Stand-in for Umeng share's UMServiceFactory: hands out the share service stand-in.
// Written from this app's calls only.
package com.umeng.socialize.controller;

public class UMServiceFactory {

	public static UMSocialService getUMSocialService(String descriptor) {
		return new UMSocialService();
	}
}
