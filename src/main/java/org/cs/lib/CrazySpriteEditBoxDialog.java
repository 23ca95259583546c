/*
 * Full-screen translucent dialog that collects one text value for the game. onCreate reads the
 * title, initial text, mode, flag, return-key type and maximum length from the EditBoxMessage,
 * then maps the numeric codes to Android input types and IME actions; numeric and phone modes
 * accept only the characters in a fixed table. The confirm button and the keyboard action both
 * pass the text to the parent's setEditBoxResult, close the soft keyboard and dismiss. Back closes
 * the dialog without passing any text. The context must be a CrazySpriteActivity.
 */
package org.cs.lib;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spanned;
import android.text.method.NumberKeyListener;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

public class CrazySpriteEditBoxDialog extends Dialog {
	
	/**
	 * Mode codes arriving in EditBoxMessage.inputMode; a code outside these leaves the mode bits
	 * at 0.
	 */
	private final int kEditBoxInputModeAny                  		= 0;
    private final int kEditBoxInputModeEmailAddr            		= 1;
    private final int kEditBoxInputModeNumeric              		= 2;
    private final int kEditBoxInputModePhoneNumber          		= 3;
    private final int kEditBoxInputModeUrl                  		= 4;
    private final int kEditBoxInputModeDecimal              		= 5;
    private final int kEditBoxInputModeSingleLine           		= 6;

    /**
     * Flag and return-type codes have separate ranges that overlap numerically, so each is read
     * only in its own switch.
     */
    private final int kEditBoxInputFlagInitialCapsAllCharacters     = 0;
    private final int kEditBoxInputFlagPassword                     = 1;
    private final int kEditBoxInputFlagSensitive                    = 2;
    private final int kEditBoxInputFlagInitialCapsWord              = 3;
    private final int kEditBoxInputFlagInitialCapsSentence          = 4;

    private final int kKeyboardReturnTypeDefault                    = 0;
    private final int kKeyboardReturnTypeDone                       = 1;
    private final int kKeyboardReturnTypeSend                      	= 2;
    private final int kKeyboardReturnTypeSearch                     = 3;
    private final int kKeyboardReturnTypeGo                         = 4;
	
	private EditText mInputEditText = null;
	private TextView mTextViewTitle = null;
	private Button mTextButton = null;
	
	private int mInputMode = 0;
	private int mInputFlag = 0;
	private int mReturnType = 0;
	/**
	 * Only a value above 0 installs the length and character filters; 0 or -1 leaves the field
	 * uncapped.
	 */
	private int mMaxLength = -1;
	/**
	 * Flag bits and mode bits are ORed together to form the field's input type.
	 */
	private int mInputFlagConstraints = 0;
	private int mInputModeContraints = 0;
	/**
	 * Always false here, so onCreate takes the setSingleLine branch.
	 */
	private boolean mIsMultiline = false; // TODO: support it
	
	private CrazySpriteActivity mParentActivity = null;
	private EditBoxMessage mMsg = null;
	
	/**
	 * The cast throws ClassCastException for any other context; msg is only read later, in
	 * onCreate.
	 */
	public CrazySpriteEditBoxDialog(Context context, EditBoxMessage msg) {
    	super(context, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
    	mParentActivity = (CrazySpriteActivity)context;
    	mMsg = msg;
    }
	
	/**
	 * Scales by display density and rounds: 10 dips at density 1.5 gives 15 pixels.
	 */
	private int convertDipsToPixels(float dips) {
		return Math.round(dips * getContext().getResources().getDisplayMetrics().density);
    }
	
	@Override
    protected void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);
        
        // 半透明黑色背景
        this.getWindow().setBackgroundDrawable(new ColorDrawable(0x80000000));
        
        TableLayout rootView = new TableLayout(mParentActivity);
        // Column 0 (the title, then the text field) takes spare width, while column 1 (the button)
        // may shrink, so the field stays as wide as possible.
        rootView.setColumnStretchable(0, true);
        rootView.setColumnShrinkable(1, true);
        setContentView(rootView);
        
        TableLayout.LayoutParams tableParams = new TableLayout.LayoutParams(
        		TableLayout.LayoutParams.WRAP_CONTENT, TableLayout.LayoutParams.WRAP_CONTENT);
        
        // 标题栏
        TableRow topRow = new TableRow(mParentActivity);
        rootView.addView(topRow, tableParams);
        
        mTextViewTitle = new TextView(mParentActivity);
        mTextViewTitle.setText("输入内容");
        topRow.addView(mTextViewTitle);
        
        // 编辑输入栏
        TableRow buttonRow = new TableRow(mParentActivity);
        rootView.addView(buttonRow, tableParams);
        
        mInputEditText = new EditText(mParentActivity);
        mTextButton = new Button(mParentActivity);
        mTextButton.setText("确定");
        // Submits the same way as the keyboard action. The keyboard is closed before dismiss while
        // the field is still attached, so its window token is available.
        mTextButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mParentActivity.setEditBoxResult(mInputEditText.getText().toString());
				closeKeyboard();
				CrazySpriteEditBoxDialog.this.dismiss();
			}
		});
        
        buttonRow.addView(mInputEditText);
        buttonRow.addView(mTextButton);
        
        // 设置对话框全屏
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

		// The settings are copied from the message before the input-type switches below read them.
		mInputMode = mMsg.inputMode;
		mInputFlag = mMsg.inputFlag;
		mReturnType = mMsg.returnType;
		mMaxLength = mMsg.maxLength;
		mTextViewTitle.setText(mMsg.title);
		mInputEditText.setText(mMsg.content);
		
		Log.i("CrazySpriteEditBoxDialog->oncreate->params", String.valueOf(mInputMode) 
				+ " " + String.valueOf(mInputFlag) + " " + String.valueOf(mReturnType)
				+ " " + String.valueOf(mMaxLength) + " " + mMsg.title);
		
		// NO_EXTRACT_UI is merged and the options re-read, so every return-type action below is
		// ORed onto options that already include it.
		int imeOptions = mInputEditText.getImeOptions();
		
        // 文本框禁止全屏显示
        imeOptions |= EditorInfo.IME_FLAG_NO_EXTRACT_UI;
        mInputEditText.setImeOptions(imeOptions);
        imeOptions = mInputEditText.getImeOptions();

		// Phone number maps exactly like numeric, and single line like any; the multiline choice
		// is made separately below.
		switch (mInputMode) {
		case kEditBoxInputModeAny:
			mInputModeContraints = InputType.TYPE_CLASS_TEXT;
			break;
		case kEditBoxInputModeEmailAddr:
			mInputModeContraints = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS;
			break;
		case kEditBoxInputModeNumeric:
			mInputModeContraints = InputType.TYPE_CLASS_NUMBER;
			break;
		case kEditBoxInputModePhoneNumber:
			mInputModeContraints = InputType.TYPE_CLASS_NUMBER;
			break;
		case kEditBoxInputModeUrl:
			mInputModeContraints = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_URI;
			break;
		case kEditBoxInputModeDecimal:
			mInputModeContraints = InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED | InputType.TYPE_NUMBER_FLAG_DECIMAL;
			break;
		case kEditBoxInputModeSingleLine:
			mInputModeContraints = InputType.TYPE_CLASS_TEXT;
			break;
		default:
			break;
		}
		
		if (mIsMultiline) {
			mInputModeContraints |= InputType.TYPE_TEXT_FLAG_MULTI_LINE;
		} else {
			mInputEditText.setSingleLine();
		}
		
		// At this point the flag bits still hold their field value, since the flag switch below
		// has not run yet.
		mInputEditText.setInputType(mInputModeContraints | mInputFlagConstraints);
		
		// Unknown flag codes leave mInputFlagConstraints unchanged. The password code carries its
		// own text class bit, which is ORed with the mode bits below.
		switch (mInputFlag) {
		case kEditBoxInputFlagInitialCapsAllCharacters:
			mInputFlagConstraints = InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS;
			break;
		case kEditBoxInputFlagInitialCapsWord:
			mInputFlagConstraints = InputType.TYPE_TEXT_FLAG_CAP_WORDS;
			break;
		case kEditBoxInputFlagInitialCapsSentence:
			mInputFlagConstraints = InputType.TYPE_TEXT_FLAG_CAP_SENTENCES;
			break;
		case kEditBoxInputFlagSensitive:
			mInputFlagConstraints = InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS;
			break;
		case kEditBoxInputFlagPassword:
			mInputFlagConstraints = InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT; 
			break;
		default:
			break;
		}
		
		// Final input type, combining the mode bits with the flag chosen just above.
		mInputEditText.setInputType(mInputFlagConstraints | mInputModeContraints);
		
		// Each choice ORs one IME action onto the options; default and unknown codes both use
		// IME_ACTION_NONE.
		switch (mReturnType) {
		case kKeyboardReturnTypeDefault:
			mInputEditText.setImeOptions(imeOptions | EditorInfo.IME_ACTION_NONE);
			break;
		case kKeyboardReturnTypeDone:
			mInputEditText.setImeOptions(imeOptions | EditorInfo.IME_ACTION_DONE);
			break;
		case kKeyboardReturnTypeSend:
			mInputEditText.setImeOptions(imeOptions | EditorInfo.IME_ACTION_SEND);
			break;
		case kKeyboardReturnTypeSearch:
			mInputEditText.setImeOptions(imeOptions | EditorInfo.IME_ACTION_SEARCH);
			break;
		case kKeyboardReturnTypeGo:
			mInputEditText.setImeOptions(imeOptions | EditorInfo.IME_ACTION_GO);
			break;
		default:
			mInputEditText.setImeOptions(imeOptions | EditorInfo.IME_ACTION_NONE);
			break;
		}
		
		if (mMaxLength > 0) {
			InputFilter maxLenFilter = new InputFilter.LengthFilter(mMaxLength);
			// Returning null keeps the inserted text as typed. In numeric or phone mode it instead
			// returns only the characters of source from start to end that appear in chsource, in
			// their order: 5 inserted characters with 2 in the table become a 2-character string.
			// newformat is sized to the whole source, which covers that range.
			InputFilter numstryFilter = new InputFilter() {
				@Override
				public CharSequence filter(CharSequence source, int start, int end,
							Spanned dest, int dstart, int dend) {
					if (mInputMode == kEditBoxInputModeNumeric
							|| mInputMode == kEditBoxInputModePhoneNumber) {
						char[] chsource = new char[10]; // 只允许包括 0-9
						chsource[0] = (char) 0x31;
						chsource[1] = (char) 0x32;
						chsource[2] = (char) 0x33;
						chsource[3] = (char) 0x34;
						chsource[4] = (char) 0x35;
						chsource[5] = (char) 0x36;
						chsource[6] = (char) 0x37;
						chsource[7] = (char) 0x38;
						chsource[8] = (char) 0x39;
						chsource[9] = (char) 0x30;
						char[] newformat = new char[source.length()];
						if (source.length() > 0) {
							int i = 0, k = 0;
							for (i = start; i < end; i++) {
								char c = source.charAt(i);
								for (int j = 0; j < chsource.length; j++) {
									if (c == chsource[j]) {
										newformat[k] = c;
										k++;
									}
								}
							}
							char[] result = new char[k];
							for(i = 0; i<result.length; i++) {
								result[i] = newformat[i];
							}
							return new String(result);
						} else {
							return null;
						}
					} else {
						return null;
					}
				}
			};
			// Filters run in array order, each taking the previous one's output, so the length cap
			// is applied before unaccepted characters are dropped.
			mInputEditText.setFilters(new InputFilter[] {maxLenFilter, numstryFilter});
		}
		
		// Applies whatever the max length is; the key listener accepts only characters returned by
		// getAcceptedChars.
		if (mInputMode == kEditBoxInputModeNumeric || mInputMode == kEditBoxInputModePhoneNumber) {
			mInputEditText.setKeyListener(new NumberKeyListener() {
				// The field keeps the input type set above, so the number keyboard still opens.
				@Override
				public int getInputType() {
					return mInputFlagConstraints | mInputModeContraints;
				}
				
				@Override
				protected char[] getAcceptedChars() {
					char[] chsource = new char[10];
					chsource[0] = (char) 0x31;
					chsource[1] = (char) 0x32;
					chsource[2] = (char) 0x33;
					chsource[3] = (char) 0x34;
					chsource[4] = (char) 0x35;
					chsource[5] = (char) 0x36;
					chsource[6] = (char) 0x37;
					chsource[7] = (char) 0x38;
					chsource[8] = (char) 0x39;
					chsource[9] = (char) 0x30;
					return chsource;
				}
			});
		}
		
		// The short delay lets the dialog window come up first, so the field can take focus and
		// the cursor is put after the preset text before the keyboard is requested.
		new Handler().postDelayed(new Runnable() {
			
			@Override
			public void run() {
				mInputEditText.requestFocus();
				mInputEditText.setSelection(mInputEditText.length());
				openKeyboard();
			}
		}, 20);
		
		mInputEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Any IME action other than IME_NULL submits. IME_NULL, sent for a hardware Enter,
				// submits only on key down, so the key-up of the same press does not submit twice.
				if(actionId != EditorInfo.IME_NULL 
						|| (actionId == EditorInfo.IME_NULL && event != null && 
						event.getAction() == KeyEvent.ACTION_DOWN)) {
					mParentActivity.setEditBoxResult(mInputEditText.getText().toString());
					closeKeyboard();
					CrazySpriteEditBoxDialog.this.dismiss();
					return true;
				}
				return false;
			}
		});
		
		this.setOnKeyListener(new OnKeyListener() {
			
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				// Back dismisses without calling setEditBoxResult. Returning false lets the
				// dialog's default key handling run as well.
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					closeKeyboard();
		    		CrazySpriteEditBoxDialog.this.dismiss();
				}
				return false;
			}
		});
    }
	
	private void openKeyboard() {
    	InputMethodManager imm = (InputMethodManager) mParentActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
    	// Asks the input method to show the keyboard for the text field, with no extra flags.
    	imm.showSoftInput(mInputEditText, 0);
    	Log.d("CrazySpriteEditBox", "openKeyboard");
    }
    
	// 关闭软键盘
    private void closeKeyboard() {
    	// Hides the keyboard by the field's window token, so it must be called while the field is
    	// attached.
    	InputMethodManager imm = (InputMethodManager) mParentActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
    	imm.hideSoftInputFromWindow(mInputEditText.getWindowToken(), 0);
    	Log.d("CrazySpriteEditBox", "closeKeyboard");
    }
    
    @Override
    protected void onStop() {
    	// Only logs; no result is sent when the dialog stops.
    	super.onStop();
    	Log.d("EditBox", "onStop...");
    }
}
