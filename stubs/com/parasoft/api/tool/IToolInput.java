// Stand-in for the host's com.parasoft.api.tool.IToolInput: what is handed to a tool as its input.
package com.parasoft.api.tool;

public interface IToolInput {
}
