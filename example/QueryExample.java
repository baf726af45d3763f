/*
 * Command-line demo that runs either a batch query or a single-order query through ThcardpayQuery,
 * then prints the returned code and message followed by every returned order line.
 */
import com.cyvolio.thcardpay.ThcardpayQuery;
import com.cyvolio.thcardpay.vo.ReturnData;
import com.cyvolio.thcardpay.vo.ThcardRtn;

/**
 * 示例：按命令行参数查询并打印结果。
 * single 订单号 卡号 金额
 * batch 卡号 金额(负数不传) 订单号 开始日期 结束日期 IP 每页条数 页码（空值写 ""）
 */
public class QueryExample {
	public static void main(String[] args) {
		ReturnData data;
		// Any first argument other than "batch", including "single", takes the single-order
		// branch. With no arguments, args[0] throws ArrayIndexOutOfBoundsException.
		if ("batch".equals(args[0])) {
			// Arguments 2, 7 and 8 go through Integer.parseInt, so a non-integer value throws
			// NumberFormatException before any query is sent.
			data = ThcardpayQuery.queryBatch(args[1], Integer.parseInt(args[2]), args[3], args[4], args[5], args[6],
					Integer.parseInt(args[7]), Integer.parseInt(args[8]));
		} else {
			data = ThcardpayQuery.querySingle(args[1], args[2], Double.parseDouble(args[3]));
		}
		System.out.println("code=" + data.getRtncode() + " msg=" + data.getRtnmsg());
		// The order list may be null, so it is checked before looping. An empty list prints
		// nothing after the code line.
		if (data.getThcardrtn() != null) {
			for (ThcardRtn item : data.getThcardrtn()) {
				System.out.println("userName=" + item.getUserName() + " eCardNum=" + item.getECardNum()
						+ " orderNum=" + item.getOrderNum() + " buyNum=" + item.getBuyNum() + " payDate=" + item.getPayDate()
						+ " productID=" + item.getProcductID() + " addition=" + item.getAddition() + " returnUrl=" + item.getReturnUrl());
			}
		}
	}
}
