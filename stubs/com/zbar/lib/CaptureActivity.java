// Stand-in for the ZBar scanner's CaptureActivity. There is no camera to decode from: the screen
// is the empty preview area, no code is ever found, and the user leaves it with Back.
package com.zbar.lib;

import android.app.Activity;
import android.os.Bundle;
import android.widget.FrameLayout;

public class CaptureActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(new FrameLayout(this));
	}
}
