/*
 * Stand-in for the app's antenna server, which can't be had here. Every answer is computed from the
 * articles in stubs/articles.tsv: the feeds, popular order, search, categories, the blog list and
 * the widget's flag; the ad banners and the other pages are plain pages.
 * Run from the project's root: java stubs/server/stub/AntennaServer.java [port, 8765 as in Define]
 */
package stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

public class AntennaServer {
	static final int PAGE = 5;

	/** Each article: pubDate, acc, site, category, title; its place in the file is its id. */
	final List<String[]> articles = new ArrayList<String[]>();
	final String base;
	/** The newest pubDate that the widget's flag has reported. */
	String flagged = "";

	AntennaServer(String base) throws IOException {
		this.base = base;
		for (String line : Files.readAllLines(Paths.get("stubs/articles.tsv"))) {
			if (!line.startsWith("#")) {
				articles.add(line.split("\t"));
			}
		}
	}

	public static HttpServer start(int port) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		AntennaServer antenna = new AntennaServer("http://127.0.0.1:" + port + "/");
		server.createContext("/", antenna::handle);
		server.start();
		return server;
	}

	public static void main(String[] args) throws IOException {
		start(args.length > 0 ? Integer.parseInt(args[0]) : 8765);
	}

	void handle(HttpExchange exchange) throws IOException {
		Map<String, String> query = new HashMap<String, String>();
		String raw = exchange.getRequestURI().getRawQuery();
		for (String pair : raw == null ? new String[0] : raw.split("&")) {
			String[] kv = pair.split("=", 2);
			query.put(kv[0], kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
		}
		int page = Integer.parseInt(query.getOrDefault("p", "0"));
		String path = exchange.getRequestURI().getPath();
		String body;
		String type = "text/xml";
		if (path.equals("/feed")) {
			body = items(articles.stream().sorted(Comparator.comparing((String[] a) -> a[0]).reversed()).skip(page * PAGE).limit(PAGE));
		} else if (path.equals("/pop")) {
			body = items(articles.stream().sorted(Comparator.comparing((String[] a) -> Integer.parseInt(a[1])).reversed()).skip(page * PAGE).limit(PAGE));
		} else if (path.equals("/search")) {
			body = items(articles.stream().filter(a -> a[4].contains(query.getOrDefault("q", ""))));
		} else if (path.equals("/cate")) {
			body = items(articles.stream().filter(a -> a[3].equals(query.get("name"))));
		} else if (path.equals("/catelist")) {
			body = "<list>" + articles.stream().map(a -> "<id>" + a[3] + "</id>").distinct().collect(Collectors.joining()) + "</list>";
		} else if (path.equals("/bloglist")) {
			List<String> sites = articles.stream().map(a -> a[2]).distinct().collect(Collectors.toList());
			body = "<list>" + sites.stream().map(s -> "<blog><title>" + s + "</title><link>" + base + "blog/" + sites.indexOf(s)
					+ "</link><rss>" + base + "blog/" + sites.indexOf(s) + "/rss</rss></blog>").collect(Collectors.joining()) + "</list>";
		} else if (path.equals("/flag")) {
			synchronized (this) {
				String since = flagged;
				body = String.valueOf(articles.stream().filter(a -> a[0].compareTo(since) > 0).count());
				flagged = articles.stream().map(a -> a[0]).max(Comparator.naturalOrder()).orElse(since);
			}
			type = "text/plain";
		} else {
			body = "<html><body><h1>" + path + "</h1><p>Stand-in page</p></body></html>";
			type = "text/html";
		}
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", type + "; charset=UTF-8");
		exchange.sendResponseHeaders(200, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}

	/** The articles as RSS-like items; each links to its own page here. */
	String items(java.util.stream.Stream<String[]> list) {
		return "<rss><channel><title>antenna</title>" + list.map(a -> {
			int id = articles.indexOf(a);
			return "<item><title>" + a[4] + "</title><link>" + base + "a/" + id + "</link><site>" + a[2]
					+ "</site><pubDate>" + a[0] + "</pubDate><thumb>" + base + "thumb/" + id + "</thumb><acc>" + a[1] + "</acc></item>";
		}).collect(Collectors.joining()) + "</channel></rss>";
	}
}
