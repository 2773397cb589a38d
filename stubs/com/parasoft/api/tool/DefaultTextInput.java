// Stand-in for the host's com.parasoft.api.tool.DefaultTextInput: a text input. The host would
// also keep its charset and MIME type; nothing here reads them back.
package com.parasoft.api.tool;

public class DefaultTextInput implements IToolInput {

	private final String text;

	public DefaultTextInput(String text, String charset, String mimeType) {
		this.text = text;
	}

	public String getText() {
		return text;
	}
}
