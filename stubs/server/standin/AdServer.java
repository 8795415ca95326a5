// Stand-in for the ad server, which is not rebuilt: it answers the calls of the ad SDK
// (com.brasanix.ad.android) from the seed file standin/ads.json, serves the landing page, the ad
// pictures (standin/img), a small apk (standin/apk/demo.apk) and channel.html, and records every
// request so that tests can count them. It reads requests and files with ContentServer's helpers.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Pattern;

/**
 * Paths below the base URL: ad/have and ad/get (keys ak, uid, po as a comma list) answer
 * {"rs":1,"polist":[...]} with the seeded ads of the asked positions, or {"rs":0} after
 * setHaveAd(false); ad/goto answers the landing page with the apk link; ad/download and ad/active
 * answer {"rs":1}; t/... (tracking) answers an empty page; img/NAME (any size suffix such as
 * ".320x50.png" dropped) and apk/demo.apk serve the files; channel.html a page.
 */
public class AdServer {

	/** Size part that the ad SDK appends to a picture name; every size maps to the one stored picture. */
	private static final Pattern SIZE = Pattern.compile("\\.\\d+x\\d+\\.\\w+$");

	private final HttpServer server;
	private final ExecutorService executor = Executors.newCachedThreadPool();
	private final Map<Integer, JSONArray> adsByPosition = new HashMap<Integer, JSONArray>();
	private final Map<String, List<Map<String, String>>> requests = new HashMap<String, List<Map<String, String>>>();
	private final byte[] apk;
	private volatile boolean haveAd = true;

	private AdServer(int port) throws IOException {
		try {
			JSONArray polist = new JSONObject(new String(readResource("ads.json"), "UTF-8"))
					.getJSONArray("polist");
			for (int i = 0; i < polist.length(); i++) {
				JSONObject po = polist.getJSONObject(i);
				adsByPosition.put(po.getInt("po"), po.getJSONArray("list"));
			}
		} catch (JSONException e) {
			throw new IOException("bad standin/ads.json", e);
		}
		apk = readResource("apk/demo.apk");
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				try {
					answer(exchange);
				} catch (JSONException e) {
					send(exchange, 500, "text/plain", new byte[0]);
				} finally {
					exchange.close();
				}
			}
		});
		server.setExecutor(executor);
		server.start();
	}

	/**
	 * A server on 127.0.0.1 with fresh state (0 = a free port).
	 */
	public static AdServer start(int port) throws IOException {
		return new AdServer(port);
	}

	public String getBaseUrl() {
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
	}

	public void stop() {
		server.stop(0);
		executor.shutdownNow();
	}

	/**
	 * Whether ad/have and ad/get say that there are ads (rs 1) or not (rs 0).
	 */
	public void setHaveAd(boolean haveAd) {
		this.haveAd = haveAd;
	}

	/**
	 * How many requests came to the path (e.g. "ad/get", "ad/download", "t/show").
	 */
	public int count(String path) {
		return getRequests(path).size();
	}

	/**
	 * The parameters (query and form) of each request to the path, oldest first.
	 */
	public List<Map<String, String>> getRequests(String path) {
		synchronized (requests) {
			List<Map<String, String>> list = requests.get(path);
			return list == null ? new ArrayList<Map<String, String>>()
					: new ArrayList<Map<String, String>>(list);
		}
	}

	/** The byte length of the apk that apk/demo.apk serves. */
	public int getApkSize() {
		return apk.length;
	}

	private void answer(HttpExchange exchange) throws IOException, JSONException {
		String path = exchange.getRequestURI().getPath().substring(1);
		Map<String, String> params = ContentServer.readRequest(exchange).params;
		synchronized (requests) {
			List<Map<String, String>> list = requests.get(path);
			if (list == null) {
				list = new ArrayList<Map<String, String>>();
				requests.put(path, list);
			}
			list.add(params);
		}
		if (path.equals("ad/have") || path.equals("ad/get")) {
			send(exchange, 200, "application/json; charset=UTF-8", adsJson(params.get("po"))
					.getBytes("UTF-8"));
		} else if (path.equals("ad/download") || path.equals("ad/active")) {
			send(exchange, 200, "application/json; charset=UTF-8", "{\"rs\":1}".getBytes("UTF-8"));
		} else if (path.equals("ad/goto")) {
			String apkUrl = getBaseUrl() + "apk/demo.apk?appName=Demo&packageName=com.demo.app&appSize="
					+ apk.length + "&unclose=1";
			String page = "<html><head><title>Demo</title></head><body><h1>Demo</h1>"
					+ "<p>Ad " + params.get("aid") + " at " + params.get("po") + "</p>"
					+ "<a id=\"apk\" href=\"" + apkUrl.replace("&", "&amp;") + "\">Download Demo</a>"
					+ "</body></html>";
			send(exchange, 200, "text/html; charset=UTF-8", page.getBytes("UTF-8"));
		} else if (path.startsWith("t/")) {
			send(exchange, 200, "text/plain", new byte[0]);
		} else if (path.equals("apk/demo.apk")) {
			send(exchange, 200, "application/vnd.android.package-archive", apk);
		} else if (path.equals("channel.html")) {
			send(exchange, 200, "text/html; charset=UTF-8",
					"<html><body><h1>Ad channel</h1><p>More apps for you.</p></body></html>"
							.getBytes("UTF-8"));
		} else if (path.startsWith("img/")) {
			try {
				send(exchange, 200, "image/png", readResource(SIZE.matcher(path).replaceFirst("")));
			} catch (FileNotFoundException e) {
				send(exchange, 404, "text/plain", new byte[0]);
			}
		} else {
			send(exchange, 404, "text/plain", new byte[0]);
		}
	}

	/**
	 * {"rs":0} without ads; else rs 1 and, for each asked position that has ads, its list with the
	 * relative picture and tracking URLs made absolute.
	 */
	private String adsJson(String po) throws JSONException {
		if (!haveAd) {
			return "{\"rs\":0}";
		}
		JSONArray polist = new JSONArray();
		if (po != null && po.length() > 0) {
			for (String position : po.split(",")) {
				JSONArray list = adsByPosition.get(Integer.valueOf(position.trim()));
				if (list != null) {
					polist.put(new JSONObject().put("po", Integer.valueOf(position.trim()))
							.put("list", absolute(list)));
				}
			}
		}
		return new JSONObject().put("rs", 1).put("polist", polist).toString();
	}

	private JSONArray absolute(JSONArray list) throws JSONException {
		JSONArray result = new JSONArray(list.toString());
		for (int i = 0; i < result.length(); i++) {
			JSONObject ad = result.getJSONObject(i);
			ad.put("pu", absolute(ad.optString("pu")));
			JSONArray tracks = ad.optJSONArray("tracks");
			for (int j = 0; tracks != null && j < tracks.length(); j++) {
				tracks.getJSONObject(j).put("url", absolute(tracks.getJSONObject(j).optString("url")));
			}
		}
		return result;
	}

	private String absolute(String url) {
		return url.length() == 0 || url.startsWith("http") ? url : getBaseUrl() + url;
	}

	private static void send(HttpExchange exchange, int status, String type, byte[] body)
			throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		if (body.length > 0) {
			OutputStream os = exchange.getResponseBody();
			os.write(body);
			os.close();
		}
	}

	private static byte[] readResource(String name) throws IOException {
		return ContentServer.readAll(ContentServer.resource(name));
	}

	/**
	 * Runs the server on the port of args[0] (default 8091) until killed.
	 */
	public static void main(String[] args) throws IOException {
		AdServer adServer = start(args.length > 0 ? Integer.parseInt(args[0]) : 8091);
		System.out.println("ad stand-in at " + adServer.getBaseUrl());
	}
}
