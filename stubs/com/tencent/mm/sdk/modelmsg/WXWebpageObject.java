/** Stand-in for the WeChat SDK's web page object (not the real library): a plain holder. */
package com.tencent.mm.sdk.modelmsg;

public class WXWebpageObject implements WXMediaMessage.IMediaObject {

	public String webpageUrl;
}
