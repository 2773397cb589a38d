// Stand-in for the host's webtool.test.TestUtil: test helpers of the host.
package webtool.test;

import com.parasoft.tool.Tool;

public class TestUtil {

	/**
	 * @return the tool's work item id, which in this stand-in is the tool's name.
	 */
	public static String getWkId(Tool tool, Object unused) {
		return tool.getName();
	}
}
