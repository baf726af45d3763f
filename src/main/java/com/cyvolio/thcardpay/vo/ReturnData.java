/*
 * Mutable holder for one query reply: a code string, a message string and the order list. Each has
 * a plain getter and setter with no checks, and the list is stored by reference, not copied.
 */
package com.cyvolio.thcardpay.vo;

import java.util.List;

/**
 * 查询结果：返回码、返回信息和订单列表。
 */
public class ReturnData {
	private String rtncode;
	private String rtnmsg;
	private List<ThcardRtn> thcardrtn;

	public String getRtncode() {
		return rtncode;
	}
	public void setRtncode(String rtncode) {
		this.rtncode = rtncode;
	}
	public String getRtnmsg() {
		return rtnmsg;
	}
	public void setRtnmsg(String rtnmsg) {
		this.rtnmsg = rtnmsg;
	}
	public List<ThcardRtn> getThcardrtn() {
		return thcardrtn;
	}
	public void setThcardrtn(List<ThcardRtn> thcardrtn) {
		this.thcardrtn = thcardrtn;
	}
}
