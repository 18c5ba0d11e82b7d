/*
 * A plain EditText subclass that adds no behaviour of its own and offers only the constructor used
 * by layout inflation.
 */
package com.torvaria.app.go.easemob.go.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * The chat input box. Pasted text keeps its smiley codes as text, as SmileUtils shows them.
 */
public class PasteEditText extends EditText {

	public PasteEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
