package org.cs.lib;

/**
 * What the engine asks of an edit box dialog, posted as HANDLER_SHOW_EDITBOX_DIALOG.
 */
public class EditBoxMessage {
	public String title;
	public String content;
	public int inputMode;
	public int inputFlag;
	public int returnType;
	public int maxLength;

	public EditBoxMessage(String title, String content, int inputMode, int inputFlag, int returnType, int maxLength) {
		this.title = title;
		this.content = content;
		this.inputMode = inputMode;
		this.inputFlag = inputFlag;
		this.returnType = returnType;
		this.maxLength = maxLength;
	}
}
