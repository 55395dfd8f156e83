// Stand-in for the maker's recommendation and exit-ad servers (a plain ad stand-in): a small
// local HTTP server that the run starts. It answers read_recommend_app.php (form fields startIdx
// and market_type: the next up to 10 apps of that market), get_popup_app_by_priority.php
// (market_type: the market's app of highest priority) and the apps' image paths (…/img/<image>:
// a drawn placeholder PNG), from the data file stubs/standin/apps.tsv (read from the working
// directory, or the path in system property standin.apps).
// The code's fixed URLs reach it through the JVM's standard proxy settings: it listens for plain
// HTTP on 127.0.0.1:${http.proxyPort}, and on 127.0.0.1:${https.proxyPort} it takes the CONNECT
// request that an https URL sends to its proxy and tunnels it to its own TLS server, which uses
// the JVM's default SSL context (javax.net.ssl.keyStore; the client trusts it through
// javax.net.ssl.trustStore). Answers are <apps><app><id/><subject/><body/><img/><url/></app>...</apps>.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;
import javax.net.ssl.SSLContext;

public class AppServerStandIn {

	private static HttpServer sHttp = null;
	private static HttpsServer sHttps = null;
	private static ServerSocket sTunnel = null;

	/** Starts the server on the ports named by http.proxyPort and https.proxyPort. */
	public static synchronized void start() throws Exception {
		if (sHttp != null)
			return;
		InetAddress loopback = InetAddress.getLoopbackAddress();
		HttpHandler handler = new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				answer(exchange);
			}
		};

		sHttp = HttpServer.create(new InetSocketAddress(loopback, Integer.getInteger("http.proxyPort")), 0);
		sHttp.createContext("/", handler);
		sHttp.start();

		sHttps = HttpsServer.create(new InetSocketAddress(loopback, 0), 0);
		sHttps.setHttpsConfigurator(new HttpsConfigurator(SSLContext.getDefault()));
		sHttps.createContext("/", handler);
		sHttps.start();

		final ServerSocket tunnel = new ServerSocket();
		tunnel.setReuseAddress(true);
		tunnel.bind(new InetSocketAddress(loopback, Integer.getInteger("https.proxyPort")));
		sTunnel = tunnel;
		final int tlsPort = sHttps.getAddress().getPort();
		Thread accept = new Thread("standin-connect") {
			@Override
			public void run() {
				while (!tunnel.isClosed()) {
					try {
						connect(tunnel.accept(), tlsPort);
					} catch (IOException e) {
						// closed by stop()
					}
				}
			}
		};
		accept.setDaemon(true);
		accept.start();
	}

	/** Stops answering, as a server that is down. */
	public static synchronized void stop() {
		if (sHttp == null)
			return;
		sHttp.stop(0);
		sHttps.stop(0);
		try {
			sTunnel.close();
		} catch (IOException e) {
		}
		sHttp = null;
		sHttps = null;
		sTunnel = null;
	}

	/** Reads "CONNECT host:port HTTP/1.1" and its headers, answers 200 and relays both ways. */
	private static void connect(final Socket client, int tlsPort) throws IOException {
		InputStream in = client.getInputStream();
		StringBuilder head = new StringBuilder();
		while (!head.toString().endsWith("\r\n\r\n")) {
			int c = in.read();
			if (c < 0) {
				client.close();
				return;
			}
			head.append((char) c);
		}
		if (!head.toString().startsWith("CONNECT ")) {
			client.getOutputStream().write("HTTP/1.1 405 Method Not Allowed\r\nContent-Length: 0\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
			client.close();
			return;
		}
		final Socket server = new Socket(InetAddress.getLoopbackAddress(), tlsPort);
		client.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
		relay(client, server);
		relay(server, client);
	}

	private static void relay(final Socket from, final Socket to) {
		Thread t = new Thread("standin-relay") {
			@Override
			public void run() {
				byte[] buf = new byte[8192];
				try {
					InputStream in = from.getInputStream();
					OutputStream out = to.getOutputStream();
					int n;
					while ((n = in.read(buf)) > 0) {
						out.write(buf, 0, n);
						out.flush();
					}
				} catch (IOException e) {
				}
				try {
					from.close();
					to.close();
				} catch (IOException e) {
				}
			}
		};
		t.setDaemon(true);
		t.start();
	}

	/** One line of apps.tsv. */
	private static class App {
		int id, market, priority;
		String img, name, body, url;
	}

	private static List<App> apps() throws IOException {
		File file = new File(System.getProperty("standin.apps", "stubs/standin/apps.tsv"));
		List<App> apps = new ArrayList<App>();
		for (String line : Files.readAllLines(file.toPath(), StandardCharsets.UTF_8)) {
			if (line.isEmpty() || line.startsWith("#"))
				continue;
			String[] f = line.split("\t");
			App a = new App();
			a.id = Integer.parseInt(f[0]);
			a.market = Integer.parseInt(f[1]);
			a.priority = Integer.parseInt(f[2]);
			a.img = f[3];
			a.name = f[4];
			a.body = f[5];
			a.url = f[6];
			apps.add(a);
		}
		return apps;
	}

	private static Map<String, String> form(HttpExchange exchange) throws IOException {
		Map<String, String> form = new HashMap<String, String>();
		String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		for (String pair : body.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0)
				form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
		}
		return form;
	}

	private static String xml(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	private static String appsXml(List<App> apps) {
		StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<apps>\n");
		for (App a : apps)
			sb.append("<app><id>").append(a.id).append("</id><subject>").append(xml(a.name))
					.append("</subject><body>").append(xml(a.body)).append("</body><img>").append(xml(a.img))
					.append("</img><url>").append(xml(a.url)).append("</url></app>\n");
		return sb.append("</apps>\n").toString();
	}

	private static void answer(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		int status = 200;
		String type = "text/xml; charset=utf-8";
		byte[] body;
		try {
			List<App> apps = apps();
			if (path.endsWith("/read_recommend_app.php")) {
				Map<String, String> form = form(exchange);
				int start = Integer.parseInt(form.get("startIdx"));
				int market = Integer.parseInt(form.get("market_type"));
				List<App> page = new ArrayList<App>();
				int idx = 0;
				for (App a : apps) {
					if (a.market != market)
						continue;
					if (idx >= start && page.size() < 10)
						page.add(a);
					idx++;
				}
				body = appsXml(page).getBytes(StandardCharsets.UTF_8);
			} else if (path.endsWith("/get_popup_app_by_priority.php")) {
				int market = Integer.parseInt(form(exchange).get("market_type"));
				List<App> best = new ArrayList<App>();
				for (App a : apps)
					if (a.market == market && (best.isEmpty() || a.priority > best.get(0).priority)) {
						best.clear();
						best.add(a);
					}
				body = appsXml(best).getBytes(StandardCharsets.UTF_8);
			} else if (path.contains("/img/")) {
				String name = path.substring(path.lastIndexOf('/') + 1);
				App app = null;
				for (App a : apps)
					if (a.img.equals(name))
						app = a;
				if (app == null) {
					status = 404;
					body = new byte[0];
				} else {
					type = "image/png";
					body = placeholder(app.id);
				}
			} else {
				status = 404;
				body = new byte[0];
			}
		} catch (RuntimeException e) {
			// a request without its form fields
			status = 400;
			body = new byte[0];
		}
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		if (body.length != 0)
			exchange.getResponseBody().write(body);
		exchange.close();
	}

	/** 3x5 digits, one row of three bits per entry, top row first. */
	private static final int[][] DIGITS = { { 7, 5, 5, 5, 7 }, { 2, 6, 2, 2, 7 }, { 7, 1, 7, 4, 7 },
			{ 7, 1, 7, 1, 7 }, { 5, 5, 7, 1, 1 }, { 7, 4, 7, 1, 7 }, { 7, 4, 7, 5, 7 }, { 7, 1, 1, 1, 1 },
			{ 7, 5, 7, 5, 7 }, { 7, 5, 7, 1, 7 } };

	/** A 96x96 PNG: a solid tile in a colour of its own with the app's number in white. */
	static byte[] placeholder(int id) throws IOException {
		int size = 96, scale = 8;
		float hue = (id * 47 % 360) / 60f;
		int sector = (int) hue;
		int up = (int) (200 * (hue - sector)), down = 200 - up;
		int[][] rgb = { { 200, up, 0 }, { down, 200, 0 }, { 0, 200, up }, { 0, down, 200 }, { up, 0, 200 }, { 200, 0, down } };
		int bg = rgb[sector][0] << 16 | rgb[sector][1] << 8 | rgb[sector][2];

		String digits = Integer.toString(id);
		int textW = (digits.length() * 4 - 1) * scale, textH = 5 * scale;
		int left = (size - textW) / 2, top = (size - textH) / 2;

		BufferedImage img = new BufferedImage(size, size, BufferedImage.TYPE_INT_RGB);
		for (int y = 0; y < size; y++) {
			for (int x = 0; x < size; x++) {
				boolean white = false;
				int gx = (x - left) / scale, gy = (y - top) / scale;
				if (x >= left && y >= top && gx < digits.length() * 4 && gy < 5 && gx % 4 < 3)
					white = (DIGITS[digits.charAt(gx / 4) - '0'][gy] >> (2 - gx % 4) & 1) != 0;
				img.setRGB(x, y, white ? 0xffffff : bg);
			}
		}
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(img, "png", png);
		return png.toByteArray();
	}
}
