package com.pelranor.push;

/**
 * A local push queued by TCPClientReadThread until dtShowTime (milliseconds since the epoch).
 */
public class DelayPushMsg
{
	public String strTitle;
	public String strContent;
	public String strUrl;
	public String strMsg;
	public long dtShowTime;
	public int iPushID;
}
