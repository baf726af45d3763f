/*
 * Single-order lookup that signs userName and orderNum into the URL. It then checks the one reply
 * item against the caller's order number, card number and amount, turning each outcome into a
 * result code.
 */
package com.cyvolio.thcardpay.http;

import com.cyvolio.payproxy.util.Arith;
import com.cyvolio.thcardpay.util.Md5Encrypt;
import com.cyvolio.thcardpay.vo.ReturnData;
import com.cyvolio.thcardpay.vo.ThcardRtn;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;
import org.dom4j.Document;
import org.dom4j.Element;

public class HttpRequestSingle extends AbstractHttpRequest {

	private static Logger log = Logger.getLogger(HttpRequestSingle.class);
	
	public static HttpRequestSingle getInstance() {
		if (userName == null || single_query_url == null || enc_key == null || charset == null) {
			init();
		}
		return new HttpRequestSingle();
	}
	
	@Override
	protected String createUrl(Map<String,String> param) {
		// Only userName and orderNum are signed and sent; other map entries are ignored.
		StringBuffer content = new StringBuffer("");
		content.append("userName=").append(userName)
				.append("&orderNum=").append(param.get("orderNum"));
		String md5toself = Md5Encrypt.md5(content.toString() + "||" + enc_key);
		log.debug("单笔查询，签名字符串md5toself=" + md5toself);
		String separator = "?";
		// A URL already ending in ? gets no second one.
		if (single_query_url.charAt(single_query_url.length() - 1) == '?') {
			separator = "";
		}
		String url = single_query_url + separator + content.toString() + "&md5toself=" + md5toself;
		log.debug("单笔查询，请求Url=" + url);
		return url;
	}
	@Override
	protected  ReturnData dealResult(String resp, String orderNum, String cardno, double buyNum) {
		ReturnData returnData = new ReturnData();
		try {
			Document doc = parseXml(resp);
			Element root = doc.getRootElement();
			Element state = root.element("state");
			returnData.setRtncode(state.elementText("code"));
			returnData.setRtnmsg(state.elementText("msg"));
			//失败
			if (!"1".equals(returnData.getRtncode())) {
				
				// Any server status other than 1 is returned unchanged with its message.
				return returnData;
			}
			// A reply without items throws here and ends in the catch as code 2.
			Element item = root.element("items").element("item");
			if (item == null) {
				returnData.setRtncode("3");
				returnData.setRtnmsg("订单支付未成功。");
				log.debug("订单支付未成功。");
				return returnData;
			}
			ThcardRtn data = new ThcardRtn();
			data.setUserName(item.elementText("userName"));
			data.setECardNum(item.elementText("eCardNum"));
			data.setOrderNum(item.elementText("orderNum"));
			data.setBuyNum(Double.parseDouble(item.elementText("buyNum")));
			data.setPayDate(item.elementText("payDate"));
			data.setProcductID(item.elementText("productID"));
			data.setAddition(item.elementText("addition"));
			data.setReturnUrl(item.elementText("returnUrl"));
			// The item is attached before the checks, so callers see the returned data even when a
			// later check sets code 4, 5 or 6.
			List<ThcardRtn> list = new ArrayList<ThcardRtn>();
			list.add(data);
			returnData.setThcardrtn(list);
			
			if (!orderNum.equals(data.getOrderNum())){
				returnData.setRtncode("4");
				returnData.setRtnmsg("返回结果的订单号不一致。");
				log.debug("返回结果的订单号不一致。");
				return returnData;
			}
			if (!cardno.equals(data.getECardNum())){
				returnData.setRtncode("5");
				returnData.setRtnmsg("返回结果的卡号不一致。");
				log.debug("返回结果的卡号不一致。");
				return returnData;
			}
			// Amounts match within 0.01: an order of 100.00 passes against 100.005 but fails
			// against 100.02.
			if (Math.abs(Arith.sub(buyNum, data.getBuyNum())) > 0.01){
				returnData.setRtncode("6");
				returnData.setRtnmsg("返回结果的订单金额不一致。");
				log.debug("返回结果的订单金额不一致。");
				return returnData;
			}
			
			log.debug("订单[" + orderNum + "]支付成功");
		} catch (Exception e) {
			log.debug("解析返回结果XML异常：" + e.getMessage());
			// Code 2 covers any failure in this block, including a missing field or a buyNum that
			// does not parse.
			returnData.setRtncode("2");
			returnData.setRtnmsg("解析请求结果异常。");
		}
		return returnData;
	}
}
