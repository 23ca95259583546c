package org.cs.lib;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.widget.TextView;

/**
 * Watches the game text field: what the player types is reported to the engine as the edit box's
 * text, and the IME action closes the keyboard.
 */
public class TextInputWraper implements TextWatcher, TextView.OnEditorActionListener {

	private CrazySpriteView mMainView;

	public TextInputWraper(CrazySpriteView view) {
		mMainView = view;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable s) {
		CrazySpriteActivity.main.setEditBoxResult(s.toString());
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		CrazySpriteView.closeIMEKeyboard();
		mMainView.requestFocus();
		return true;
	}
}
