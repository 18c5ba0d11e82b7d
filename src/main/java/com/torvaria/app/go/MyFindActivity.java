/*
 * Shows a layout and inflates the my_find options menu; it extends the platform Activity directly
 * rather than BaseActivity.
 */
package com.torvaria.app.go;

import android.app.Activity;
import android.os.Bundle;
import android.view.Menu;

public class MyFindActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_find);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.my_find, menu);
		return true;
	}
}
