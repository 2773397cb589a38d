// Stand-in for the host's com.parasoft.tool.Tool: the test step being run.
package com.parasoft.tool;

public class Tool {

	private final String name;

	public Tool(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}
}
