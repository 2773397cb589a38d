// Stand-in for the host's com.parasoft.extension.tool.ToolContext: the context that the host hands
// to one tool run.
package com.parasoft.extension.tool;

import com.parasoft.api.tool.ICustomToolConfiguration;
import com.parasoft.api.tool.IOutputManager;
import com.parasoft.api.tool.IToolContext;
import com.parasoft.tool.Tool;
import com.parasoft.tool.TopBatchContext;

import java.util.ArrayList;
import java.util.List;

public class ToolContext implements IToolContext {

	private final ICustomToolConfiguration configuration;
	private final IOutputManager outputManager;
	private final Tool tool;
	private final TopBatchContext topBatchContext;
	private final List<String> reports = new ArrayList<String>();

	/**
	 * @param tool - the test step being run, or null where the step has none
	 */
	public ToolContext(ICustomToolConfiguration configuration, IOutputManager outputManager, Tool tool,
			TopBatchContext topBatchContext) {
		this.configuration = configuration;
		this.outputManager = outputManager;
		this.tool = tool;
		this.topBatchContext = topBatchContext;
	}

	@Override
	public ICustomToolConfiguration getConfiguration() {
		return configuration;
	}

	@Override
	public IOutputManager getOutputManager() {
		return outputManager;
	}

	@Override
	public void report(String message) {
		reports.add(message);
	}

	/**
	 * @return every message reported in this run, for the host to show.
	 */
	public List<String> getReports() {
		return reports;
	}

	public Tool getTool() {
		return tool;
	}

	public TopBatchContext getTopBatchContext() {
		return topBatchContext;
	}
}
