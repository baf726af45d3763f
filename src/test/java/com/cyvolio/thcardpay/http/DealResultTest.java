/*
 * Passes hand-written reply text directly to dealResult of both request classes, without any HTTP.
 * A reply whose only row is for another order gives code 4, and a non-XML body gives code 2.
 */
package com.cyvolio.thcardpay.http;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * 替身服务不会发出的应答。
 */
public class DealResultTest {
	private static final String REPLY = "<root><state><code>1</code><msg>ok</msg></state><items><item>"
			+ "<userName>u</userName><eCardNum>8800001</eCardNum><orderNum>T2</orderNum><buyNum>10.00</buyNum>"
			+ "</item></items></root>";

	@Test
	public void singleOtherOrderOrNotXml() {
		HttpRequestSingle request = new HttpRequestSingle();
		assertEquals("4", request.dealResult(REPLY, "T1", "8800001", 10.00).getRtncode());
		assertEquals("2", request.dealResult("<html>502 Bad Gateway", "T1", "8800001", 10.00).getRtncode());
	}

	@Test
	public void batchTextBeforeRoot() {
		// Batch parsing must skip stray text before the XML root and still return the reply's msg;
		// the null order, null card and 0 amount do not affect this.
		assertEquals("ok", new HttpRequestBatch().dealResult("xml>\n" + REPLY, null, null, 0).getRtnmsg());
	}
}
