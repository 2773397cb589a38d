// Stand-in for the host's webtool.test.TestBatchContext: the top batch context of a test run.
package webtool.test;

import com.parasoft.tool.TopBatchContext;

public class TestBatchContext extends TopBatchContext {

	private final String fullIterationDescription;

	/**
	 * @param fullIterationDescription - the current data-source iteration, or null where the test
	 *        does not iterate
	 */
	public TestBatchContext(String fullIterationDescription) {
		this.fullIterationDescription = fullIterationDescription;
	}

	public String getFullIterationDescription() {
		return fullIterationDescription;
	}
}
