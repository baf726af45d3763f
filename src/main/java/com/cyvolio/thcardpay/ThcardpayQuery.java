/*
 * Static entry point that takes a fresh request object per call and passes its arguments straight
 * through, single lookups to HttpRequestSingle and batch lookups to HttpRequestBatch.
 */
package com.cyvolio.thcardpay;

import com.cyvolio.thcardpay.http.HttpRequestBatch;
import com.cyvolio.thcardpay.http.HttpRequestSingle;
import com.cyvolio.thcardpay.http.IRequest;
import com.cyvolio.thcardpay.vo.ReturnData;

public class ThcardpayQuery {
	public static ReturnData querySingle(String orderNum, String thcardno, double buyNum) {
		IRequest request = HttpRequestSingle.getInstance();
		return request.querySingle(orderNum, thcardno, buyNum);
	}
	/**
	 * A negative buyNum, or a page value of zero, leaves that filter out of the request.
	 */
	public static ReturnData queryBatch(String cardNum, int buyNum , String orderNum , String startDate , String endDate , String ip , int pageCount , int pageIndex ) {
		IRequest request = HttpRequestBatch.getInstance();
		return request.queryBatch(cardNum, buyNum, orderNum, startDate, endDate, ip, pageCount, pageIndex);
	}
}
