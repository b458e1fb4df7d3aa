package com.pay.api;

/**
 * Part of the plain stand-in for Tencent's Midas pay service: the answer to a payment.
 */
public class APPayResponseInfo {
	public int resultCode;
	public int realSaveNum;
	public int payChannel;
	public int payState;
	public int provideState;
	public String resultMsg = "";
	public String extendInfo = "";
	public String payReserve1 = "";
	public String payReserve2 = "";
	public String payReserve3 = "";
}
