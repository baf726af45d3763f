/*
 * Contract for the two lookups, single by order number and batch by filters, both answering with a
 * ReturnData.
 */
package com.cyvolio.thcardpay.http;

import com.cyvolio.thcardpay.vo.ReturnData;

public interface IRequest {
	/**
	 * 单笔查询
	 */
	ReturnData querySingle(String orderNum, String thcardno, double buyNum);
	/**
	 * 批量查询
	 */
	ReturnData queryBatch(String cardNum, int buyNum, String orderNum, String startDate, String endDate, String ip, int pageCount, int pageIndex);
}
