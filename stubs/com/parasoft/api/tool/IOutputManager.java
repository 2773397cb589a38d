// Stand-in for the host's output manager: hands a tool's results on to its named outputs.
package com.parasoft.api.tool;

public interface IOutputManager {

	/**
	 * Hands the input to the output of that name.
	 */
	void runOutput(String outputName, IToolInput input, IToolContext context)
			throws InterruptedException, CustomToolException;
}
