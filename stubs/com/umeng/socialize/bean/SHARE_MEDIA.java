/** Stand-in for the Umeng social SDK's platform names (not the real library): the platforms the app signs in with. */
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
	WEIXIN, SINA
}
