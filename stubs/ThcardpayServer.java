/*
 * Stand-in for the remote card-pay query service (卡支付查询服务的替身), for tests and tries on
 * this machine only; it is not the real service. JDK only: it reads the library's settings bundle
 * xlthcardpay for user, product, key, charset, port and paths, and the paid orders from a CSV file
 * that it reads again on each request.
 * Start: java -cp src/main/resources stubs/ThcardpayServer.java stubs/orders.csv
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;

public class ThcardpayServer {
	private static ResourceBundle cfg = ResourceBundle.getBundle("xlthcardpay");
	private static String ordersFile;
	private static String singlePath;
	private static String batchPath;

	public static void main(String[] args) throws Exception {
		ordersFile = args[0];
		URL single = new URL(cfg.getString("single_query_url"));
		singlePath = single.getPath();
		batchPath = new URL(cfg.getString("batch_query_url")).getPath();
		HttpServer server = HttpServer.create(new InetSocketAddress("localhost", single.getPort()), 0);
		server.createContext("/", ThcardpayServer::handle);
		server.start();
		System.out.println("ThcardpayServer listening on port " + single.getPort());
	}

	private static void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		boolean batch = path.equals(batchPath);
		if (!batch && !path.equals(singlePath)) {
			ex.sendResponseHeaders(404, -1);
			ex.close();
			return;
		}
		String raw = ex.getRequestURI().getRawQuery() == null ? "" : ex.getRequestURI().getRawQuery();
		int at = raw.lastIndexOf("&md5toself=");
		String query = at < 0 ? raw : raw.substring(0, at);
		Map<String, String> param = new HashMap<String, String>();
		for (String pair : query.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				param.put(pair.substring(0, eq), pair.substring(eq + 1));
			}
		}
		String code = "0";
		String msg = "签名或商户信息错误";
		StringBuilder items = new StringBuilder();
		if (at >= 0 && md5(query + "||" + cfg.getString("enc_key")).equals(raw.substring(at + 11))
				&& cfg.getString("userName").equals(param.get("userName"))
				&& (!batch || cfg.getString("productID").equals(param.get("productID")))) {
			List<String> lines = Files.readAllLines(Paths.get(ordersFile));
			String[] names = lines.get(0).split(",");
			List<String[]> found = new ArrayList<String[]>();
			for (String line : lines.subList(1, lines.size())) {
				String[] order = line.split(",", -1);
				if (batch ? matches(order, param) : order[0].equals(param.get("orderNum"))) {
					found.add(order);
				}
			}
			code = "1";
			msg = "查询成功，共" + found.size() + "条记录";
			if (batch && param.containsKey("pageCount") && param.containsKey("pageIndex")) {
				int count = Integer.parseInt(param.get("pageCount"));
				int from = Math.min(found.size(), (Integer.parseInt(param.get("pageIndex")) - 1) * count);
				found = found.subList(from, Math.min(found.size(), from + count));
			}
			for (String[] order : found) {
				items.append("<item><userName>").append(escape(cfg.getString("userName"))).append("</userName>");
				for (int i = 0; i < names.length; i++) {
					items.append('<').append(names[i]).append('>').append(escape(order[i])).append("</").append(names[i]).append('>');
				}
				items.append("</item>");
			}
		}
		String charset = cfg.getString("charset");
		byte[] body = ("\uFEFF<?xml version=\"1.0\" encoding=\"" + charset + "\"?>\n<root><state><code>" + code
				+ "</code><msg>" + msg + "</msg></state><items>" + items + "</items></root>").getBytes(charset);
		ex.getResponseHeaders().set("Content-Type", "text/xml; charset=" + charset);
		ex.sendResponseHeaders(200, body.length);
		ex.getResponseBody().write(body);
		ex.close();
	}

	// Every filter given must match, and the order must be of the configured product.
	private static boolean matches(String[] order, Map<String, String> param) {
		String day = order[3].substring(0, 10);
		return order[4].equals(cfg.getString("productID"))
				&& (!param.containsKey("cardNum") || order[1].equals(param.get("cardNum")))
				&& (!param.containsKey("orderNum") || order[0].equals(param.get("orderNum")))
				&& (!param.containsKey("buyNum") || Double.parseDouble(order[2]) == Double.parseDouble(param.get("buyNum")))
				&& (!param.containsKey("startDate") || day.compareTo(param.get("startDate")) >= 0)
				&& (!param.containsKey("endDate") || day.compareTo(param.get("endDate")) <= 0)
				&& (!param.containsKey("ip") || order[5].equals(param.get("ip")));
	}

	private static String escape(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	private static String md5(String text) throws IOException {
		try {
			StringBuilder hex = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"))) {
				hex.append(String.format("%02x", b));
			}
			return hex.toString();
		} catch (java.security.NoSuchAlgorithmException e) {
			throw new IOException(e);
		}
	}
}
