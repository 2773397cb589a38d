/*
 * Stops the coverage session with a GET to /session/stop under the configured Agent URL, passing
 * the response header and body to the "Transport Header" and "Payload" outputs.
 */
import com.parasoft.api.tool.CustomToolException;
import com.parasoft.api.tool.ICustomTool;
import com.parasoft.api.tool.ICustomToolConfiguration;
import com.parasoft.api.tool.IToolContext;
import com.parasoft.api.tool.IToolInput;

import java.io.IOException;

public class StopCoverageSession implements ICustomTool {

	@Override
	public boolean acceptsInput(IToolInput input, ICustomToolConfiguration settings) {
		return true;
	}

	@Override
	public boolean execute(IToolInput input, IToolContext context)
			throws CustomToolException, InterruptedException {
		try {
			CoverageAgentController.execute(input, context, CoverageAgentController.STOP_SESSION_PATH);
			return true;
		} catch (IOException e) {
			throw new CustomToolException(e.getMessage(), e.getCause());
		}
	}

	@Override
	public boolean isValidConfig(ICustomToolConfiguration settings) {
		// Valid only when "Agent URL" is set and matches an http host or dotted IPv4 address with
		// an optional port and trailing slash, or a ${...} variable.
		return CoverageAgentController.isInputAcceptable(settings);
	}

}
