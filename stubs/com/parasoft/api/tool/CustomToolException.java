// Stand-in for the host's com.parasoft.api.tool.CustomToolException: the checked exception that a
// custom tool throws when a run fails.
package com.parasoft.api.tool;

public class CustomToolException extends Exception {

	public CustomToolException(String message) {
		super(message);
	}

	public CustomToolException(String message, Throwable cause) {
		super(message, cause);
	}
}
