/** Stand-in for the WeChat SDK's request base class (not the real library). */
package com.tencent.mm.sdk.modelbase;

public class BaseReq {

	public String transaction;
}
