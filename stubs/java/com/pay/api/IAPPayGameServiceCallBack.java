package com.pay.api;

/**
 * Part of the plain stand-in for Tencent's Midas pay service: where a payment's answer goes.
 */
public interface IAPPayGameServiceCallBack {
	void PayGameServiceCallBack(APPayResponseInfo info);
}
