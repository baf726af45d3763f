/*
 * End-to-end JUnit tests. Before the class runs, a child JVM starts stubs/ThcardpayServer.java
 * with stubs/orders.csv. The tests then call ThcardpayQuery and check codes, fields and record
 * counts. Their expectations depend on the CSV rows and on the xlthcardpay settings under
 * src/main/resources.
 */
package com.cyvolio.thcardpay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.cyvolio.thcardpay.vo.ReturnData;
import com.cyvolio.thcardpay.vo.ThcardRtn;

import java.io.BufferedReader;
import java.io.InputStreamReader;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * 两个查询经替身服务（stubs/）端到端运行。
 */
public class ThcardpayQueryTest {
	/**
	 * Handle to the child JVM, set in startServer and ended in stopServer.
	 */
	private static Process server;

	@BeforeClass
	public static void startServer() throws Exception {
		// The paths are relative, so the tests must run from the project root. Stderr is merged
		// into stdout, so the readLine below blocks until the server's first line, or an error
		// line, appears; tests therefore do not start before it listens.
		server = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp", "src/main/resources",
				"stubs/ThcardpayServer.java", "stubs/orders.csv").redirectErrorStream(true).start();
		// 替身就绪后打印一行
		System.out.println(new BufferedReader(new InputStreamReader(server.getInputStream())).readLine());
	}

	@AfterClass
	public static void stopServer() {
		// Without destroy, the child JVM could outlive the test run and keep holding its port.
		server.destroy();
	}

	@Test
	public void singlePaidOrder() {
		ReturnData data = ThcardpayQuery.querySingle("T20261201001", "8800001", 10.00);
		assertEquals("1", data.getRtncode());
		ThcardRtn item = data.getThcardrtn().get(0);
		assertEquals("testuser", item.getUserName());
		assertEquals("8800001", item.getECardNum());
		assertEquals("T20261201001", item.getOrderNum());
		assertEquals(10.00, item.getBuyNum(), 0);
		assertEquals("2026-12-01 10:15:00", item.getPayDate());
		assertEquals("P100", item.getProcductID());
		assertEquals("月卡", item.getAddition());
		assertEquals("http://localhost/return?id=1&from=card", item.getReturnUrl());
	}

	@Test
	public void singleMismatches() {
		// These codes must come from ThcardpayQuery itself. The server matches a single query by
		// order number alone and answers code 1 with zero or one rows, so card, amount and
		// unknown-order mismatches are decided client-side.
		assertEquals("5", ThcardpayQuery.querySingle("T20261201001", "8800002", 10.00).getRtncode());
		assertEquals("6", ThcardpayQuery.querySingle("T20261201001", "8800001", 10.02).getRtncode());
		assertEquals("3", ThcardpayQuery.querySingle("T29990101999", "8800001", 10.00).getRtncode());
	}

	@Test
	public void batchByCardAndDates() {
		// With amount -1 and the other filters empty or 0, only the card filter applies. The
		// server counts matches before paging, so "共2条" holds regardless of page size.
		ReturnData data = ThcardpayQuery.queryBatch("8800001", -1, "", "", "", "", 0, 0);
		assertEquals("1", data.getRtncode());
		assertTrue(data.getRtnmsg(), data.getRtnmsg().contains("共2条"));
		// Date bounds are compared with the first ten characters of each row's pay time, inclusive
		// at both ends. Only one of the card's two rows falls inside.
		data = ThcardpayQuery.queryBatch("8800001", -1, "", "2026-12-02", "2026-12-31", "", 0, 0);
		assertEquals("1", data.getRtncode());
		assertTrue(data.getRtnmsg(), data.getRtnmsg().contains("共1条"));
	}
}
