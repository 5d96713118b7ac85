/*
 * Stand-in for the communication gateway, the outside HTTP server that delivers the emails and
 * SMS, for trying the library here. It runs with the JDK alone: java stubs/CommunicationGatewayStub.java PORT
 * It reads the client's multipart form, refuses an email without '@' or a mobile number that is
 * not all digits, and otherwise delivers the communication by printing it on one line.
 */
import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public class CommunicationGatewayStub {

	private static final Pattern NAME = Pattern.compile("[; ]name=\"([^\"]*)\"");
	private static final Pattern FILE_NAME = Pattern.compile("filename=\"([^\"]*)\"");

	public static void main(String[] args) throws IOException {
		HttpServer server = HttpServer
				.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), Integer.parseInt(args[0])), 0);
		server.createContext("/", CommunicationGatewayStub::send);
		server.start();
		System.out.println("Communication gateway stub listening on port " + args[0]);
	}

	private static void send(HttpExchange exchange) throws IOException {
		String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
		if (!"POST".equals(exchange.getRequestMethod()) || contentType == null || !contentType.contains("boundary=")) {
			exchange.sendResponseHeaders(400, -1);
			exchange.close();
			return;
		}
		String boundary = "--" + contentType.substring(contentType.indexOf("boundary=") + 9);
		// One char a byte, so an attachment's length is its size.
		String body = new String(exchange.getRequestBody().readAllBytes(), ISO_8859_1);
		Map<String, String> fields = new HashMap<>();
		List<String> attachments = new ArrayList<>();
		for (String part : body.split(Pattern.quote(boundary))) {
			int start = part.indexOf("\r\n\r\n");
			Matcher name = NAME.matcher(part);
			if (start < 0 || !name.find()) {
				continue;
			}
			String content = part.substring(start + 4, part.length() - 2);
			Matcher fileName = FILE_NAME.matcher(part.substring(0, start));
			if (fileName.find()) {
				attachments.add(fileName.group(1) + " (" + content.length() + " bytes)");
			} else {
				fields.put(name.group(1), new String(content.getBytes(ISO_8859_1), UTF_8));
			}
		}
		String emailId = fields.get("emailId");
		String mobileNumber = fields.get("mobileNumber");
		String answer;
		if (emailId != null && !emailId.contains("@")) {
			answer = refusal("emailId", "an email address needs an '@'");
		} else if (mobileNumber != null && !mobileNumber.chars().allMatch(Character::isDigit)) {
			answer = refusal("mobileNumber", "a mobile number is digits only");
		} else {
			System.out.println("Delivered " + fields.get("eventCode") + " to email=" + emailId + " mobile="
					+ mobileNumber + " modelAttributes=" + fields.get("modelAttributes") + " attachments=" + attachments);
			answer = "{\"statusCode\":1000}";
		}
		byte[] bytes = answer.getBytes(UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json");
		exchange.sendResponseHeaders(200, bytes.length);
		exchange.getResponseBody().write(bytes);
		exchange.close();
	}

	private static String refusal(String field, String reason) {
		return "{\"statusCode\":1001,\"error\":{\"field\":\"" + field + "\",\"reason\":\"" + reason + "\"}}";
	}

}
