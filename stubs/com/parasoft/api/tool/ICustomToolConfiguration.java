// Stand-in for the host's com.parasoft.api.tool.ICustomToolConfiguration: the settings that a user
// gives a custom tool.
package com.parasoft.api.tool;

public interface ICustomToolConfiguration {

	/**
	 * @return the value configured under the key, or null where none is.
	 */
	String getString(String key);
}
