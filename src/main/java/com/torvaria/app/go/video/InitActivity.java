/*
 * Entry screen with two choices: one text control opens SelfCreateVidoActivity, and the other
 * opens ImitationVideoActivity, which records while a reference video plays.
 */
package com.torvaria.app.go.video;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.torvaria.app.go.R;

public class InitActivity extends Activity implements View.OnClickListener {
    private TextView danren;
    private TextView duoren;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_videoinit);
        danren = (TextView) findViewById(R.id.danren);
        danren.setOnClickListener(this);
        duoren = (TextView) findViewById(R.id.duoren);
        duoren.setOnClickListener(this);
    }
    @Override
    public void onClick(View v) {
        // Each tap starts the chosen activity without finishing this one, so back returns here.
        switch (v.getId()) {
            case R.id.danren:
                startActivity(new Intent(this,SelfCreateVidoActivity.class));
                break;
            case R.id.duoren:
                startActivity(new Intent(this,ImitationVideoActivity.class));
                break;
            default:
                break;
        }
    }
}
