import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.parasoft.api.tool.CustomToolException;
import com.parasoft.api.tool.DefaultTextInput;
import com.parasoft.api.tool.ICustomTool;
import com.parasoft.extension.tool.ToolContext;
import com.parasoft.tool.Tool;
import com.sun.net.httpserver.HttpServer;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Scanner;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import webtool.test.TestBatchContext;

/**
 * Runs the three tools as the host does, against an agent on loopback that records each request and
 * answers with the status and body that a test sets.
 */
public class CoverageToolsTest {

	private HttpServer agent;
	private String agentURL;
	private int status = 200;
	private String answer = "{\"session\": 1}";
	private String method;
	private String path;
	private String contentType;
	private String body;
	private final Map<String, String> outputs = new HashMap<String, String>();

	@BeforeEach
	void startAgent() throws Exception {
		agent = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		agent.createContext("/", exchange -> {
			method = exchange.getRequestMethod();
			path = exchange.getRequestURI().getPath();
			contentType = exchange.getRequestHeaders().getFirst("Content-Type");
			Scanner request = new Scanner(exchange.getRequestBody(), "UTF-8").useDelimiter("\\A");
			body = request.hasNext() ? request.next() : "";
			CoverageAgentStub.answer(exchange, status, answer);
		});
		agent.start();
		agentURL = "http://127.0.0.1:" + agent.getAddress().getPort();
	}

	@AfterEach
	void stopAgent() {
		agent.stop(0);
	}

	private ToolContext run(ICustomTool tool, String url, Tool step, String iteration) throws Exception {
		ToolContext context = new ToolContext(
				Collections.singletonMap(CoverageAgentController.AGENT_URL, url)::get,
				(name, input, ctx) -> outputs.put(name, ((DefaultTextInput) input).getText()),
				step, new TestBatchContext(iteration));
		assertTrue(tool.acceptsInput(null, context.getConfiguration()));
		assertTrue(tool.execute(null, context));
		return context;
	}

	@Test
	void startSessionSendsGetAndWritesHeaderAndPayload() throws Exception {
		ToolContext context = run(new StartCoverageSession(), agentURL + "/", null, null);
		assertEquals("GET", method);
		assertEquals("/session/start", path);
		assertTrue(outputs.get("Transport Header").contains("HTTP/1.1 200 OK "));
		assertTrue(outputs.get("Transport Header").contains("Content-type: application/json "));
		assertEquals("{\"session\": 1}", outputs.get("Payload"));
		assertTrue(context.getReports().isEmpty());
	}

	@Test
	void stopSessionSendsGet() throws Exception {
		run(new StopCoverageSession(), agentURL, null, null);
		assertEquals("GET", method);
		assertEquals("/session/stop", path);
		assertEquals("{\"session\": 1}", outputs.get("Payload"));
	}

	@Test
	void startTestPostsTestAndHashedTestCase() throws Exception {
		run(new StartCoverageTest(), agentURL, new Tool("a"), "b");
		assertEquals("POST", method);
		assertEquals("/test/start", path);
		assertEquals("application/json; charset=UTF-8", contentType);
		assertEquals("{\"test\": \"a\",\"testCase\": \"96260\"}", body);
	}

	@Test
	void startTestWithoutIterationPostsTestAlone() throws Exception {
		run(new StartCoverageTest(), agentURL, new Tool("login"), null);
		assertEquals("{\"test\": \"login\"}", body);
	}

	@Test
	void startTestWithoutToolSendsNothing() {
		CustomToolException e = assertThrows(CustomToolException.class,
				() -> run(new StartCoverageTest(), agentURL, null, "b"));
		assertEquals("Unable to prepare test id to send to coverage agent.", e.getMessage());
		assertNull(method);
	}

	@Test
	void errorStatusIsWrittenAndReported() throws Exception {
		status = 409;
		answer = "{\"error\": \"no session open\"}";
		ToolContext context = run(new StopCoverageSession(), agentURL, null, null);
		assertTrue(outputs.get("Transport Header").contains("HTTP/1.1 409 Conflict "));
		assertEquals(answer, outputs.get("Payload"));
		assertEquals(Collections.singletonList(answer), context.getReports());
	}

	@Test
	void errorStatusWithoutBodyIsWrittenAndReported() throws Exception {
		status = 500;
		answer = "";
		ToolContext context = run(new StopCoverageSession(), agentURL, null, null);
		assertTrue(outputs.get("Transport Header").contains("HTTP/1.1 500 Internal Server Error "));
		assertEquals("", outputs.get("Payload"));
		assertEquals(Collections.singletonList(""), context.getReports());
	}

	@Test
	void agentNotListeningFails() {
		agent.stop(0);
		assertThrows(CustomToolException.class, () -> run(new StartCoverageSession(), agentURL, null, null));
	}

	@Test
	void agentURLMustBeHttpOrVariable() {
		ICustomTool tool = new StartCoverageSession();
		for (String url : new String[] { "http://localhost:8050", "http://127.0.0.1:8050/", "${AGENT_URL}" }) {
			assertTrue(tool.isValidConfig(Collections.singletonMap(CoverageAgentController.AGENT_URL, url)::get), url);
		}
		assertFalse(tool.isValidConfig(key -> null));
		assertFalse(tool.isValidConfig(key -> "ftp://localhost:8050"));
	}
}
