/*
 * Batch lookup that signs userName, productID and every supplied filter into a query string, then
 * reads only the status code and message from the XML reply.
 */
package com.cyvolio.thcardpay.http;

import com.cyvolio.thcardpay.util.Md5Encrypt;
import com.cyvolio.thcardpay.vo.ReturnData;

import java.util.Map;

import org.apache.log4j.Logger;
import org.dom4j.Document;
import org.dom4j.Element;

public class HttpRequestBatch extends AbstractHttpRequest {

	private static Logger log = Logger.getLogger(HttpRequestBatch.class);
	
	/**
	 * Checks only the settings this class uses, and each call returns a new object over the shared
	 * static settings.
	 */
	public static HttpRequestBatch getInstance() {
		if (userName == null || productID == null || batch_query_url == null || enc_key == null || charset == null) {
			init();
		}
		return new HttpRequestBatch();
	}
	
	protected String createUrl(Map<String,String> param) {
		StringBuffer content = new StringBuffer("");
		content.append("userName=").append(userName)
				.append("&productID=").append(productID);
		// HashMap order is unspecified, but the same string is both signed and sent, so signature
		// and URL agree.
		for (Map.Entry<String,String> entry : param.entrySet()) {
			content.append("&").append(entry.getKey()).append("=").append(entry.getValue());
		}
		// The signature is the MD5 of the query string, the two bars and enc_key, for example
		// userName=u&productID=p||key.
		String md5toself = Md5Encrypt.md5(content.toString() + "||" + enc_key);
		log.debug("批量查询，签名字符串md5toself=" + md5toself);
		String separator = batch_query_url.endsWith("?") ? "" : "?";
		String url = batch_query_url + separator + content.toString() + "&md5toself=" + md5toself;
		log.debug("批量查询，请求Url=" + url);
		return url;
	}
	protected  ReturnData dealResult(String resp, String orderNum, String thcardno, double buyNum) {
		ReturnData returnData = new ReturnData();
		try {
			// Any text before <root> is cut off, and when the tag is absent the whole body is
			// parsed. After a parse error the object is returned without any field set here.
			int index = resp.indexOf("<root>");
			if (index >  -1) {
				resp = resp.substring(index);
			}
			Document doc = parseXml(resp);
			Element root = doc.getRootElement();
			Element state = root.element("state");
			returnData.setRtncode(state.elementText("code"));
			returnData.setRtnmsg(state.elementText("msg"));
		} catch (Exception e) {
			log.debug("解析返回结果XML异常：" + e.getMessage());
			System.out.println("解析返回结果XML异常：" + e.getMessage());
		}
		return returnData;
	}
}
