import com.parasoft.api.tool.CustomToolException;
import com.parasoft.api.tool.DefaultTextInput;
import com.parasoft.api.tool.ICustomToolConfiguration;
import com.parasoft.api.tool.IToolContext;
import com.parasoft.api.tool.IToolInput;
import com.parasoft.extension.tool.ToolContext;
import com.parasoft.tool.Tool;
import com.parasoft.tool.TopBatchContext;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import webtool.test.TestBatchContext;
import webtool.test.TestUtil;

/**
 * Sends one request to a coverage agent: the configured base URL plus an agent path. Only the test
 * start path sends a JSON body; the others are plain GETs.
 */
public class CoverageAgentController {
	
	/**
	 * Execute on the specified agent and path and return the assigned IToolContext output.
	 * @param input - IToolInput
	 * @param context - IToolContext
	 * @param path - The agent API
	 * @return IToolContext - The pertinent data from the response.
	 * @throws InterruptedException
	 * @throws CustomToolException
	 * @throws IOException
	 */
	public static IToolContext execute(IToolInput input, IToolContext context, String path) throws InterruptedException, CustomToolException, IOException {
		URL url = createURL(context, path);

		HttpURLConnection connection = (HttpURLConnection) url.openConnection();
		
		// The connection is disconnected even when sending or reading throws.
		try {
			sendRequest(connection, context, path);
			context = getResponse(context, connection);
		} finally {
			connection.disconnect();
		}
		
		return context;
	}

	/**
	 * Create an agent URL.
	 * @param context - IToolContext
	 * @param path - The agent API
	 * @return the agent URL with the path appended
	 * @throws MalformedURLException
	 */
	private static URL createURL(IToolContext context, String path) throws MalformedURLException {
		String urlString = context.getConfiguration().getString(AGENT_URL);
		if (urlString.endsWith("/")) {
			urlString = urlString.substring(0, urlString.length() - 1) + path;
		} else {
			urlString = urlString + path;
		}
		return new URL(urlString);
	}

	/**
	 * Prepare the HTTP request. Add the JSON body on test start with the test id and test case id.
	 * @param connection - HttpURLConnection
	 * @param context - IToolContext
	 * @throws CustomToolException
	 * @throws IOException
	 */
	private static void sendRequest(HttpURLConnection connection, IToolContext context, String path) throws CustomToolException, IOException {
		if (path.equals(START_TEST_PATH)) {
			Tool tool = ((ToolContext) context).getTool();
			// The work item id below is derived from the tool, so without a tool no test id can be
			// sent.
			if (tool == null) {
				throw new CustomToolException(
						"Unable to prepare test id to send to coverage agent.");
			}
			final TopBatchContext tbc = ((ToolContext) context).getTopBatchContext();
			// Use the full iteration description.
			String iterationDescription = ((TestBatchContext) tbc).getFullIterationDescription();
			
			String id = TestUtil.getWkId(tool, null);
			
			String jsonPayload;
			
			// With an iteration description, the test case id is a hash of the work item id and
			// that description; otherwise only the test id is sent.
			if (iterationDescription != null) {
				String testCaseId = createUniqueTestCaseId(id, iterationDescription);
				jsonPayload = START_TEST_PAYLOAD_WITH_TEST_CASE_ID.replaceAll("testCaseId", testCaseId);
			} else {
				jsonPayload = START_TEST_PAYLOAD_NO_TEST_CASE_ID;
			}
			
			// Every "id" in the payload is replaced, so the templates must contain "id" only as
			// the placeholder. The numeric test case value never contains it.
			jsonPayload = jsonPayload.replaceAll("id", id);

			connection.setDoInput(true);
			connection.setDoOutput(true);
			connection.setRequestMethod("POST");
			connection.setRequestProperty(
					"Content-Type", "application/json; charset=" + CHAR_SET); //$NON-NLS-1$
			// Writing to the output stream sends the POST body; the writer is closed even if
			// writing fails.
			OutputStreamWriter writer = new OutputStreamWriter(connection.getOutputStream(), CHAR_SET);
			try {
				writer.write(jsonPayload);
			} finally {
				writer.close();
			}
		} else {
			connection.setRequestMethod("GET");
		}
	}
	
	/**
	 * Create unique test case id using a 64-bit polynomial hash
	 * @param sTestId Work item identifier
	 * @param sTestParameters Full iteration ID 
	 * @return unique test case id
	 */
	private static String createUniqueTestCaseId(String sTestId, String sTestParameters) {
		// Joins the values as "testId_parameters". A null test id leaves "_parameters", and a null
		// description adds nothing.
		StringBuilder sb = new StringBuilder();
		if (sTestId != null) {
			sb.append(sTestId);
		}	
		if (sTestParameters != null) {
			sb.append(CHAR_UNDERSCORE).append(sTestParameters);
		}
		
		long hash = hash64(sb.toString());
		return String.valueOf(hash);
	}
	
	/**
	 * Same recurrence as String.hashCode but in a long, wrapping on overflow, so results may be
	 * negative: "ab" gives 31*97 + 98 = 3105. Null and empty both give 0.
	 */
	private static long hash64(String string) {
		if (string == null) {
			return 0L;
		}
		long hash = 0L; 
		int len = string.length();
		for (int i = 0; i < len; i++) {
			hash = HASH_NUM * hash + string.charAt(i);
		}
		return hash;
	}

	/**
	 * Get the output from the agent's response.
	 * @param context - IToolContext
	 * @param connection - HttpURLConnection.
	 * @return IToolContext
	 * @throws IOException
	 * @throws InterruptedException
	 * @throws CustomToolException
	 */
	private static IToolContext getResponse(IToolContext context, HttpURLConnection connection) throws IOException, InterruptedException, CustomToolException {
		// Builds one string from all headers, with no separator between entries. Java lists the
		// status line under a null key, so "null: " is removed. The list brackets are dropped and
		// "]" becomes a space, e.g. "Content-Type: [application/json]" becomes "Content-Type:
		// application/json ".
		StringBuffer responseHeader = new StringBuffer();
		Map<String, List<String>> map = connection.getHeaderFields();
		for (Map.Entry<String, List<String>> entry : map.entrySet()) {
			responseHeader.append(entry.getKey() + ": " + entry.getValue());
		}
		String responseHeaderString = responseHeader.toString();
		responseHeaderString = responseHeaderString.replaceAll("null: ", ""); // Java adds "null:" to the first header, which
																			  // is not displayed in other HTTP tools.
		responseHeaderString = responseHeaderString.replaceAll("\\[",  ""); // Remove extraneous brackets
		responseHeaderString = responseHeaderString.replaceAll("\\]",  " ");
		
		int status = connection.getResponseCode();
		InputStream inputStream;

		// Non-2xx bodies are read from the error stream, since getInputStream throws for error
		// statuses. The error stream is null when there is no body, which is read as empty.
		if ((status >= 200) && (status < 300)) {
			inputStream = connection.getInputStream();
		} else {
			inputStream = connection.getErrorStream();
		}
		if (inputStream == null) {
			inputStream = new ByteArrayInputStream(new byte[0]);
		}

		BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, CHAR_SET));
		String response = ""; //$NON-NLS-1$
		try {
			StringBuffer responseBody = new StringBuffer();
			String inputLine;
			// readLine strips line breaks, so a multi-line body is joined into one line.
			while ((inputLine = reader.readLine()) != null) {
				responseBody.append(inputLine);
			}
			response = responseBody.toString();
		} finally {
			reader.close();
		}
		
		// Header and body go to the outputs whatever the status; a non-2xx body is also reported
		// to the context.
		configureOutputManager(context, responseHeaderString, TRANSPORT_HEADER);
		configureOutputManager(context, response, PAYLOAD);

		if ((status < 200) || (status >= 300)) {
			context.report(response);
		}

		return context;
	}

	private static void configureOutputManager(IToolContext context, String outputString, String output) throws InterruptedException, CustomToolException {
		context.getOutputManager().runOutput(
				output,
				new DefaultTextInput(outputString, CHAR_SET, MIME_TYPE),
				context);
	}

	/**
	 * Check if the input is acceptable.
	 * @param settings - ICustomToolConfiguration
	 * @return Boolean - True if acceptable. False if not acceptable.
	 */
	public static boolean isInputAcceptable(ICustomToolConfiguration settings) {
		// A missing URL is rejected before matching.
		String agentURL = settings.getString(AGENT_URL);
		if (agentURL == null) {
			return false;
		}
		return Pattern.compile(CoverageAgentController.AGENT_URL_FORMAT).matcher(agentURL).matches();
	}

	public static final String CHAR_SET = "UTF-8";
	public static final String MIME_TYPE = "application/json";
	public static final String AGENT_URL = "Agent URL";

	/**
	 * "id" and "testCaseId" are placeholders replaced in sendRequest.
	 */
	public static final String START_TEST_PAYLOAD_WITH_TEST_CASE_ID = "{" + "\"test\": \"id\"," + "\"testCase\": \"testCaseId\""
			+ "}";
	public static final String START_TEST_PAYLOAD_NO_TEST_CASE_ID = "{" + "\"test\": \"id\"" + "}";
	
	public static final String TRANSPORT_HEADER = "Transport Header"; //$NON-NLS-1$
	public static final String PAYLOAD = "Payload"; //$NON-NLS-1$

	public static final String START_SESSION_PATH = "/session/start";
	public static final String STOP_SESSION_PATH = "/session/stop";
	public static final String START_TEST_PATH = "/test/start";
	
	public static final String AGENT_URL_FORMAT = "(http://(([a-zA-Z]+((\\s)|(\\))|(\\()|(,)|(;)|(:)|(')|(\")|(\\*)|(!)|(&)"
			+ "|(\\.)|(@)|(\\\\_)|(-)|(\\$)|([a-zA-Z0-9])|(%[0-9][0-9a-fA-F]))*)|([0-9]+\\.[0-9]+\\.[0-9]+\\.[0-9]+))(:[0-9]*)?/?)|"
			+ "(\\$\\{.*\\})";
	
	private static String CHAR_UNDERSCORE = "_";
	/**
	 * Multiplier of the test case hash.
	 */
	private static int HASH_NUM = 31;
}
