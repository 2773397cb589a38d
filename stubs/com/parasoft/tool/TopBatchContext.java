// Stand-in for the host's com.parasoft.tool.TopBatchContext: the batch that a tool run belongs to.
package com.parasoft.tool;

public class TopBatchContext {
}
