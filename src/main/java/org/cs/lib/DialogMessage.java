package org.cs.lib;

/**
 * Title and text of a dialog posted as HANDLER_SHOW_DIALOG to CrazySpriteActivity.handler.
 */
public class DialogMessage {
	public String title;
	public String message;

	public DialogMessage(String title, String message) {
		this.title = title;
		this.message = message;
	}
}
