/*
 * Shows a SquareFragment filtered by the user id passed as the intent type, with the nav bar
 * hidden. The right button switches the fragment between modes 0 and 1, and its label changes to
 * match.
 */
package com.torvaria.app.go;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.Button;

import com.torvaria.app.go.fragment.SquareFragment;

public class UserPostActivity extends BaseActivity implements View.OnClickListener{
    private View mNavView;
    private SquareFragment mSquareFragment;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_picture);
	}

	@Override
	protected void initViews() {
		mSquareFragment = new SquareFragment();
		mNavView = findViewById(R.id.nav_bar);
	}

	@Override
	protected void initDatas() {
		mNavView.setVisibility(View.GONE);
		int id = getIntentType();
		// The user id must be set before the fragment is added below.
		mSquareFragment.setUserId(id);
		setTitle(R.string.title_release_post);
		   FragmentTransaction ft = getSupportFragmentManager().beginTransaction();  
		   ft.add(R.id.container_picture, mSquareFragment); 
		   ft.show(mSquareFragment).commit();
		} 
	

	@Override
	protected void initListeners() {
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_right:
			Button btn = (Button)v;
			int mode = mSquareFragment.getMode();
			// Mode 1 switches to 0 and shows the complete label. Any other mode switches to 1 and
			// shows the edit label.
			if(mode == 1) {
				btn.setText(R.string.btn_complete);
				mSquareFragment.setMode(0);
			} else {
				btn.setText(R.string.btn_edit);
				mSquareFragment.setMode(1);
			}
			break;
		default:
			break;
		}
	}
}
