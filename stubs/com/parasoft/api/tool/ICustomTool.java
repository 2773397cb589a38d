// Stand-in for the host's com.parasoft.api.tool.ICustomTool: a tool that the host loads and runs as
// a step of a test suite.
package com.parasoft.api.tool;

public interface ICustomTool {

	boolean acceptsInput(IToolInput input, ICustomToolConfiguration settings);

	boolean execute(IToolInput input, IToolContext context) throws CustomToolException, InterruptedException;

	boolean isValidConfig(ICustomToolConfiguration settings);
}
