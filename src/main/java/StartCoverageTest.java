/*
 * Starts coverage for one test by POSTing a JSON body to /test/start with the work item id and,
 * when an iteration description exists, a hashed test case id; the response goes to the "Transport
 * Header" and "Payload" outputs.
 */
import com.parasoft.api.tool.CustomToolException;
import com.parasoft.api.tool.ICustomTool;
import com.parasoft.api.tool.ICustomToolConfiguration;
import com.parasoft.api.tool.IToolContext;
import com.parasoft.api.tool.IToolInput;

import java.io.IOException;

public class StartCoverageTest implements ICustomTool {

	@Override
	public boolean acceptsInput(IToolInput input, ICustomToolConfiguration settings) {
		return true;
	}

	@Override
	public boolean execute(IToolInput input, IToolContext context)
			throws CustomToolException, InterruptedException {
		try {
			// Throws CustomToolException when the context has no tool to take the id from.
			CoverageAgentController.execute(input, context, CoverageAgentController.START_TEST_PATH);
			return true;
		} catch (IOException e) {
			throw new CustomToolException(e.getMessage(), e.getCause());
		}
	}

	@Override
	public boolean isValidConfig(ICustomToolConfiguration settings) {
		return CoverageAgentController.isInputAcceptable(settings);
	}

}
