/*
 * Stand-in for the magazines' content server, which can't be had here: its three SOAP services
 * and its files, under /newsapp.appserver/, on 127.0.0.1, from a catalogue folder it is given.
 *
 * The catalogue holds one folder per magazine id with magazine.properties (code, date, title,
 * price, isFree, type, and pages: its page files in order, comma separated), cover.png and the
 * page files. Run: java -cp target/test-classes contentserver.ContentServer CATALOGUE USER PASSWORD PORT
 */
package contentserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Properties;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class ContentServer {
	static final String ROOT = "/newsapp.appserver/";
	static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";
	static final String DATA = "http://schemas.datacontract.org/2004/07/Bpf.Security.Common";

	private final File catalogue;
	private final String userName;
	private final String password;
	private final Set<String> issuedIds = ConcurrentHashMap.newKeySet();
	private HttpServer server;

	public ContentServer(File catalogue, String userName, String password) {
		this.catalogue = catalogue;
		this.userName = userName;
		this.password = password;
	}

	/** Starts on 127.0.0.1 at the port, or a free one for 0; returns the port. */
	public int start(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext(ROOT, this::handle);
		server.start();
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	private void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath().substring(ROOT.length());
		try {
			if (path.startsWith("Services/")) {
				answer(exchange, 200, "text/xml; charset=utf-8", envelope(service(path, exchange.getRequestBody())));
			} else {
				File file = new File(catalogue, path);
				if (file.isFile())
					answer(exchange, 200, "application/octet-stream", Files.readAllBytes(file.toPath()));
				else
					answer(exchange, 404, "text/plain", ("not found: " + path).getBytes(StandardCharsets.UTF_8));
			}
		} catch (Exception e) {
			String fault = "<s:Fault><faultcode>s:Client</faultcode><faultstring>" + escape(String.valueOf(e.getMessage())) + "</faultstring></s:Fault>";
			answer(exchange, 500, "text/xml; charset=utf-8", envelope(fault));
		}
	}

	private String service(String path, InputStream request) throws Exception {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		factory.setNamespaceAware(true);
		Element envelope = factory.newDocumentBuilder().parse(request).getDocumentElement();
		Element call = firstChild(child(envelope, "Body"));
		String method = call.getLocalName();

		if (path.equals("Services/AuthenticationService.svc") && method.equals("LogInUserPass")) {
			Element token = child(call, "token");
			if (!userName.equals(text(token, "userName")) || !password.equals(text(token, "password")))
				throw new Exception("Invalid user name or password");
			String id = UUID.randomUUID().toString();
			issuedIds.add(id);
			String created = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").format(new Date());
			return result(method, "<a:creationDate>" + created + "</a:creationDate><a:id>" + id + "</a:id>");
		}

		Element header = child(envelope, "Header");
		Element tokenInformation = header == null ? null : child(header, "TokenInformation");
		if (tokenInformation == null || !issuedIds.contains(text(tokenInformation, "id")))
			throw new Exception("Not logged in");

		StringBuilder items = new StringBuilder();
		if (path.equals("Services/MagazineService.svc") && method.equals("GetAvailableMagazines")) {
			for (File folder : magazineFolders()) {
				Properties data = data(folder);
				if (data.getProperty("type").equals(text(call, "magazineType")) && data.getProperty("date").compareTo(text(call, "from")) >= 0) {
					String id = folder.getName();
					items.append("<a:Magazine>").append(field("Id", id)).append(field("Code", data.getProperty("code")))
							.append(field("Date", data.getProperty("date"))).append(field("Title", data.getProperty("title")))
							.append(field("Price", data.getProperty("price"))).append(field("NumberOfPages", String.valueOf(pages(data).length)))
							.append(field("CoverUrl", id + "/cover.png")).append(field("IsFree", data.getProperty("isFree")))
							.append("</a:Magazine>");
				}
			}
			return result(method, items.toString());
		}
		if (path.equals("Services/PageService.svc") && method.equals("GetList")) {
			String magazineId = text(call, "magazineId");
			String[] pages = pages(data(new File(catalogue, magazineId)));
			for (int i = 0; i < pages.length; i++) {
				items.append("<a:Page>").append(field("Id", String.valueOf(i + 1))).append(field("MagazineId", magazineId))
						.append(field("ImageUrl", magazineId + "/" + pages[i])).append("</a:Page>");
			}
			return result(method, items.toString());
		}
		throw new Exception("Unknown operation " + path + " " + method);
	}

	private File[] magazineFolders() {
		File[] folders = catalogue.listFiles(f -> new File(f, "magazine.properties").isFile());
		Arrays.sort(folders);
		return folders;
	}

	private static Properties data(File folder) throws IOException {
		Properties data = new Properties();
		try (InputStream in = new FileInputStream(new File(folder, "magazine.properties"))) {
			data.load(in);
		}
		return data;
	}

	private static String[] pages(Properties data) {
		String pages = data.getProperty("pages", "").trim();
		return pages.isEmpty() ? new String[0] : pages.split("\\s*,\\s*");
	}

	private static String result(String method, String content) {
		return "<" + method + "Response xmlns=\"http://tempuri.org/\"><" + method + "Result xmlns:a=\"" + DATA + "\">"
				+ content + "</" + method + "Result></" + method + "Response>";
	}

	private static String field(String name, String value) {
		return "<a:" + name + ">" + escape(value) + "</a:" + name + ">";
	}

	private static byte[] envelope(String body) {
		return ("<s:Envelope xmlns:s=\"" + ENV + "\"><s:Body>" + body + "</s:Body></s:Envelope>").getBytes(StandardCharsets.UTF_8);
	}

	private static String escape(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	private static Element firstChild(Element parent) {
		for (Node node = parent.getFirstChild(); node != null; node = node.getNextSibling()) {
			if (node instanceof Element)
				return (Element) node;
		}
		throw new IllegalArgumentException("empty " + parent.getLocalName());
	}

	private static Element child(Element parent, String localName) {
		for (Node node = parent.getFirstChild(); node != null; node = node.getNextSibling()) {
			if (node instanceof Element && localName.equals(node.getLocalName()))
				return (Element) node;
		}
		return null;
	}

	private static String text(Element parent, String localName) {
		Element element = child(parent, localName);
		return element == null ? null : element.getTextContent();
	}

	private static void answer(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	public static void main(String[] args) throws IOException {
		int port = new ContentServer(new File(args[0]), args[1], args[2]).start(Integer.parseInt(args[3]));
		System.out.println("Content server on http://127.0.0.1:" + port + ROOT);
	}
}
