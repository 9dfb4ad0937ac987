/*
 * Screen that shows the agreement layout. Its only behaviour is the back button, which finishes it
 * and returns to the screen that opened it.
 */
package com.example.administrator.ljl;

import android.os.Bundle;
import android.view.View;

import com.example.administrator.ljl.base.BaseActivity;

/**
 * The user agreement, opened from the register screen.
 */
public class protocol extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.protocol_screen);
        findViewById(R.id.protocolBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
