/** Stand-in for the WeChat SDK's image object (not the real library): a plain holder. */
package com.tencent.mm.sdk.modelmsg;

public class WXImageObject implements WXMediaMessage.IMediaObject {

	public String imagePath;
}
