// Stand-in for the host (a test tool): does the host's part for one run of a custom tool.
//   java -cp target/classes RunTool <tool class> <Agent URL> [<test name> [<iteration description>]]
// Prints each output on standard output and each reported message on standard error. Exits 0 when
// the run passed, 1 when it failed or reported an error, 2 when the Agent URL is not valid.

import com.parasoft.api.tool.CustomToolException;
import com.parasoft.api.tool.DefaultTextInput;
import com.parasoft.api.tool.ICustomTool;
import com.parasoft.api.tool.ICustomToolConfiguration;
import com.parasoft.extension.tool.ToolContext;
import com.parasoft.tool.Tool;

import java.util.Collections;

import webtool.test.TestBatchContext;

public class RunTool {

	public static void main(String[] args) throws Exception {
		if (args.length < 2) {
			System.err.println("usage: RunTool <tool class> <Agent URL> [<test name> [<iteration description>]]");
			System.exit(2);
		}
		// The host creates a custom tool from its class name.
		ICustomTool tool = (ICustomTool) Class.forName(args[0]).getDeclaredConstructor().newInstance();
		ICustomToolConfiguration configuration = Collections.singletonMap("Agent URL", args[1])::get;
		if (!tool.isValidConfig(configuration)) {
			System.err.println("The Agent URL is not valid: " + args[1]);
			System.exit(2);
		}
		ToolContext context = new ToolContext(configuration,
				(name, input, ctx) -> System.out.println(name + ": " + ((DefaultTextInput) input).getText()),
				args.length > 2 ? new Tool(args[2]) : null,
				new TestBatchContext(args.length > 3 ? args[3] : null));
		try {
			// The step has no input of its own.
			boolean passed = tool.acceptsInput(null, configuration) && tool.execute(null, context);
			for (String report : context.getReports()) {
				System.err.println(report);
			}
			System.exit(passed && context.getReports().isEmpty() ? 0 : 1);
		} catch (CustomToolException e) {
			System.err.println(e.getMessage());
			System.exit(1);
		}
	}
}
