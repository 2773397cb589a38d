// Stand-in for the host's com.parasoft.api.tool.IToolContext: what the host hands to one tool run.
package com.parasoft.api.tool;

public interface IToolContext {

	ICustomToolConfiguration getConfiguration();

	IOutputManager getOutputManager();

	/**
	 * Reports a message of the run to the user.
	 */
	void report(String message);
}
