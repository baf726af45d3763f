/*
 * Shared flow for both lookup kinds. A query method builds a parameter map, the subclass's
 * createUrl turns it into a signed URL, getRequest fetches the body over HTTP GET, and the
 * subclass's dealResult turns that text into a ReturnData. Connection settings are static fields
 * shared by every instance and subclass, filled by init from the xlthcardpay resource bundle. The
 * subclass getInstance methods call init when settings are unset, and that must happen before
 * createUrl or getRequest read them.
 */
package com.cyvolio.thcardpay.http;

import com.cyvolio.thcardpay.vo.ReturnData;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.ResourceBundle;

import org.apache.log4j.Logger;
import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.io.SAXReader;
import org.xml.sax.SAXException;

public abstract class AbstractHttpRequest implements IRequest {
	private static Logger log = Logger.getLogger(AbstractHttpRequest.class);
	protected static String userName;
	protected static String productID;
	protected static String single_query_url;
	protected static String batch_query_url;
	protected static String enc_key;
	protected static String charset;
	
	/**
	 * Returns at once when all six settings are set, otherwise reloads all six. The method is
	 * synchronized on the class so concurrent first calls do not interleave writes. A missing key
	 * makes getString throw MissingResourceException, so the result is always true.
	 */
	protected static synchronized boolean init(){
		if (userName != null && productID != null && single_query_url != null && batch_query_url != null && enc_key != null && charset != null) {
			return true;
		}
		ResourceBundle cfg = ResourceBundle.getBundle("xlthcardpay");
		userName = cfg.getString("userName");
		productID = cfg.getString("productID");
		single_query_url = cfg.getString("single_query_url");
		batch_query_url = cfg.getString("batch_query_url");
		enc_key = cfg.getString("enc_key");
		charset = cfg.getString("charset");
		
		return true;
	}
	/**
	 * Only orderNum is sent; thcardno and buyNum never reach the server and serve only to check
	 * the reply in dealResult.
	 */
	public ReturnData querySingle(String orderNum, String thcardno, double buyNum) {
		Map<String,String> param = new HashMap<String, String>();
		if (isNotEmpty(orderNum)) {
			param.put("orderNum", orderNum);
		}
		String path = createUrl(param);
		String resp = getRequest(path);
		return dealResult(resp, orderNum, thcardno, buyNum);
	}
	
	public ReturnData queryBatch(String cardNum, int buyNum , String orderNum , String startDate , String endDate , String ip , int pageCount , int pageIndex) {
		Map<String,String> param = createParam(cardNum, buyNum, orderNum, startDate, endDate, ip, pageCount, pageIndex);
		String path = createUrl(param);
		String resp = getRequest(path);
		return dealResult(resp, orderNum, cardNum, buyNum);
	}
	/**
	 * Strings are added only when non-null and non-empty. buyNum is sent when zero or more, so 0
	 * is sent but -1 is not, while pageCount and pageIndex are sent only above zero.
	 */
	private Map<String,String> createParam(String cardNum, int buyNum , String orderNum , String startDate , String endDate , String ip , int pageCount , int pageIndex) {
		Map<String,String> param = new HashMap<String, String>();
		if (isNotEmpty(orderNum)) {
			param.put("orderNum", orderNum);
		}
		if (isNotEmpty(cardNum)) {
			param.put("cardNum", cardNum);
		}
		if (buyNum >= 0) {
			param.put("buyNum", String.valueOf(buyNum));
		}
		if(isNotEmpty(startDate)){
			param.put("startDate", startDate);
		}
		if(isNotEmpty(endDate)){
			param.put("endDate", endDate);
		}
		if(isNotEmpty(ip)){
			param.put("ip", ip);
		}
		if(pageCount > 0){
			param.put("pageCount", String.valueOf(pageCount));
		}
		if(pageIndex > 0){
			param.put("pageIndex", String.valueOf(pageIndex));
		}
		return param;
	}
	
	protected String getRequest(String path) {
		System.out.println("request url:" + path);
		log.debug("request url:" + path);
		StringBuilder builder = new StringBuilder();
		HttpURLConnection httpURLConnection = null;
		InputStream in = null;
		try {
			URL url = new URL(path);
            // 连接 HTTP服务器
            httpURLConnection = (HttpURLConnection) url.openConnection();
            
            int state=0;  
            httpURLConnection.setRequestProperty("user-agent", "mozilla/4.0 (compatible;x11;Linux i686)");
            httpURLConnection.setRequestProperty("Connection", "close");
            httpURLConnection.setConnectTimeout(30000);
            httpURLConnection.setReadTimeout(30000);
            httpURLConnection.connect();
            // getInputStream throws for an error status, so such replies end in the catch and
            // yield an empty body instead of an exception.
            state = httpURLConnection.getResponseCode();
            
            System.out.println("state:" + state);
            in = httpURLConnection.getInputStream();  
            //导入网页编码格式
            BufferedReader br = new BufferedReader(new InputStreamReader(in, charset));  
            // The first character is read apart and only logged in hex, so it never reaches the
            // returned text; this keeps a leading byte-order mark from the XML parser.
            int b= br.read();
            log.debug("BOM:" + Integer.toHexString(b));
            String line=null; 

            while ((line = br.readLine()) != null) {  
                builder.append(line);  
            } 
		} catch (Exception e) {
			// Failures are only printed, and the caller gets whatever was read before the error,
			// possibly an empty string but never null.
			System.err.println(e.getMessage());
		} finally {
			try {
				if (in != null) {
					in.close();
				}
			} catch (IOException e) {
				System.err.println(e.getMessage());
			}
			if (httpURLConnection != null) {
				httpURLConnection.disconnect();
			}
		}
		
		System.out.println("result:" + builder.toString());
		log.debug("request result==" + builder.toString());
		return builder.toString();
	}

	// 解析返回的XML，禁用外部实体
	protected static Document parseXml(String text) throws DocumentException, SAXException {
		SAXReader reader = new SAXReader();
		reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
		reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		reader.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		return reader.read(new StringReader(text));
	}

	protected abstract String createUrl(Map<String,String> param);
	
	protected abstract ReturnData dealResult(String resp, String orderNum, String cardno, double buyNum);
	
	
	/**
	 * A string of spaces counts as non-empty, since only null or length 0 match.
	 */
	protected final boolean isEmpty(String value) {
		if (value == null || value.length() == 0) {
			return true;
		} else {
			return false;
		}
	}
	
	protected final boolean isNotEmpty(String value) {
		if (value != null && value.length() > 0) {
			return true;
		} else {
			return false;
		}
	}
}
