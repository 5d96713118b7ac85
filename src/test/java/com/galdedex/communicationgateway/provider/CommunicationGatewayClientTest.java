/*
 * Tests the client end to end against an HttpServer on a free loopback port that records the
 * Authorization header and body of each request. The server then answers with whatever JSON the
 * static field answer holds. Each test sets answer, calls sendCommunication, and checks the return
 * value or the exception message. Then it parses the recorded multipart body to check what was
 * sent. The server, context and client are built once for the class, so the static fields are
 * shared by all tests and the handler thread.
 */
package com.galdedex.communicationgateway.provider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.configuration.reloading.FileChangedReloadingStrategy;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;
import org.springframework.core.io.FileSystemResource;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.galdedex.communicationgateway.domain.CommunicationDetailDTO;
import com.galdedex.communicationgateway.enums.CommunicationGatewayEventCode;
import com.galdedex.communicationgateway.exception.CommunicationGatewayClientException;
import com.sun.net.httpserver.HttpServer;

/**
 * Wires the library as an application does, against a gateway that the test runs on loopback: it
 * keeps the last request and gives the answer that each test sets, or none while that is null.
 */
public class CommunicationGatewayClientTest {

	private static HttpServer gateway;
	private static AnnotationConfigApplicationContext context;
	private static CommunicationGatewayClient client;
	/**
	 * When this is null, the handler sends no response at all, which the timeout test relies on.
	 */
	private static String answer;
	private static String receivedBody;
	private static String receivedAuthorization;

	@BeforeClass
	public static void start() throws Exception {
		// Port 0 lets the system pick a free port, and a backlog of 0 takes the system default.
		gateway = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		gateway.createContext("/send", exchange -> {
			receivedAuthorization = exchange.getRequestHeaders().getFirst("Authorization");
			receivedBody = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			if (answer == null) {
				// Returns without sending headers or closing the exchange, so the client waits
				// until its own read timeout. The request has already been recorded by this point.
				return;
			}
			byte[] body = answer.getBytes(StandardCharsets.UTF_8);
			exchange.getResponseHeaders().set("Content-Type", "application/json");
			// The Content-Length is the UTF-8 byte count, which can differ from answer.length().
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		gateway.start();
		// Set before the context is created and refreshed, since only now is the port known.
		System.setProperty("gateway.port", String.valueOf(gateway.getAddress().getPort()));
		context = new AnnotationConfigApplicationContext();
		context.registerBean(ObjectMapper.class);
		context.registerBean("configReloadingStrategy", FileChangedReloadingStrategy.class);
		context.scan("com.galdedex.communicationgateway");
		context.refresh();
		client = context.getBean(CommunicationGatewayClient.class);
	}

	@AfterClass
	public static void stop() {
		context.close();
		// The context is closed before the gateway stops, and stop(0) does not wait for exchanges
		// in progress.
		gateway.stop(0);
	}

	@Before
	public void forgetLastRequest() {
		// Only the body is reset. clientChecksRefuseBeforeAnyRequest relies on it staying null to
		// show no request was made.
		receivedBody = null;
	}

	@Test
	public void sendsTheCommunicationAsAMultipartFormWithTheSettingsAuthorization() throws Exception {
		File first = File.createTempFile("invoice", ".txt");
		File second = File.createTempFile("receipt", ".txt");
		first.deleteOnExit();
		second.deleteOnExit();
		Files.writeString(first.toPath(), "first file");
		Files.writeString(second.toPath(), "second file");
		Map<String, Object> modelAttributes = new LinkedHashMap<>();
		modelAttributes.put("name", "Asha");
		modelAttributes.put("srNumber", 42);
		CommunicationDetailDTO detail = detail("asha@example.com", "9876543210");
		detail.setModelAttributes(modelAttributes);
		detail.setAttachments(Arrays.asList(new FileSystemResource(first), new FileSystemResource(second)));
		// Status code 1000 is success, so sendCommunication returns true.
		answer = "{\"statusCode\":1000}";

		assertTrue(client.sendCommunication(CommunicationGatewayEventCode.WHC_CUSTOMER_NOT_SCHEDULE_FOR_INSPECTION,
				detail));

		assertEquals("Bearer test-token", receivedAuthorization);
		assertEquals(Arrays.asList("WHC_CUSTOMER_NOT_SCHEDULE_FOR_INSPECTION"), parts("eventCode"));
		assertEquals(Arrays.asList("asha@example.com"), parts("emailId"));
		assertEquals(Arrays.asList("9876543210"), parts("mobileNumber"));
		assertEquals(Arrays.asList("{\"name\":\"Asha\",\"srNumber\":42}"), parts("modelAttributes"));
		assertEquals(Arrays.asList("first file", "second file"), parts("attachments"));
		assertTrue(receivedBody.contains("filename=\"" + first.getName() + "\""));
	}

	@Test
	public void gatewayRefusalThrowsTheGatewaysErrorAsJson() {
		// Status 1001 is a refusal. The expected exception message is the error object written
		// back as JSON, with field order kept.
		answer = "{\"statusCode\":1001,\"error\":{\"field\":\"emailId\",\"reason\":\"no '@'\"}}";
		assertFails("{\"field\":\"emailId\",\"reason\":\"no '@'\"}", CommunicationGatewayEventCode.SP_CREATE_SR,
				detail("asha.example.com", null));
	}

	/**
	 * The JUnit timeout stops the test if the client never gives up; the client's read timeout has
	 * to be shorter for the test to pass.
	 */
	@Test(timeout = 60000)
	public void gatewayThatNeverAnswersThrowsAfterTheTimeout() {
		answer = null;
		try {
			client.sendCommunication(CommunicationGatewayEventCode.SP_CREATE_SR, detail("asha@example.com", null));
			fail("sent although the gateway never answered");
		} catch (CommunicationGatewayClientException e) {
			// The message is also the assertion text, so a failure shows what the client actually
			// reported.
			assertTrue(e.getMessage(), e.getMessage().contains("Read timed out"));
		}
	}

	@Test
	public void clientChecksRefuseBeforeAnyRequest() {
		// A null event code, and an empty email with a null mobile, are both refused with these
		// exact messages.
		assertFails("Invalid Event code.", null, detail("asha@example.com", null));
		assertFails("Invalid Communication modes", CommunicationGatewayEventCode.SP_CREATE_SR, detail("", null));
		assertNull(receivedBody);
	}

	private static CommunicationDetailDTO detail(String emailId, String mobileNumber) {
		CommunicationDetailDTO detail = new CommunicationDetailDTO();
		detail.setEmailId(emailId);
		detail.setMobileNumber(mobileNumber);
		return detail;
	}

	private static void assertFails(String message, CommunicationGatewayEventCode eventCode,
			CommunicationDetailDTO detail) {
		try {
			client.sendCommunication(eventCode, detail);
			// fail throws AssertionError, which the catch below does not intercept.
			fail("sent although it should fail with " + message);
		} catch (CommunicationGatewayClientException e) {
			assertEquals(message, e.getMessage());
		}
	}

	/**
	 * The contents of the received form's parts of that name, in order.
	 */
	private static List<String> parts(String name) {
		// The body starts with "--", the boundary and CRLF, so the text between index 2 and the
		// first CRLF is the boundary.
		String boundary = receivedBody.substring(2, receivedBody.indexOf("\r\n"));
		List<String> contents = new ArrayList<>();
		for (String part : receivedBody.split("\r\n--" + boundary)) {
			int start = part.indexOf("\r\n\r\n");
			if (part.contains("name=\"" + name + "\"") && start >= 0) {
				contents.add(part.substring(start + 4));
			}
		}
		return contents;
	}

}
