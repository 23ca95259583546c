/*
 * EditText that hands focus back to its game view when Back is pressed. setMainView must have been
 * called before a Back key arrives.
 */
package org.cs.lib;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.EditText;

public class CrazySpriteEditText extends EditText {

	private CrazySpriteView mView;
	
	public CrazySpriteEditText(Context context) {
		super(context);
	}
	
	public CrazySpriteEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CrazySpriteEditText(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	public void setMainView( CrazySpriteView view ) {
		mView = view;
	}
	
	@Override 
	public boolean onKeyDown( int keyCode, KeyEvent event ) {
		super.onKeyDown(keyCode, event);
		if( keyCode == KeyEvent.KEYCODE_BACK ) {
			mView.requestFocus();
		}
		
		return true;
	}
	
}
