/*
 * Opens the weizhang layout, fills its list view from a weizhangadapter, and closes when the
 * title's left view is tapped.
 */
package com.example.administrator.ljl;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

/**
 * Shows a list through weizhangadapter. The adapter receives this activity's handler, which is
 * bound to the main thread.
 */
public class Weizhang extends Activity {

    private ArrayAdapter<String> arrayAdapter;
    private ListView carlistview;
    Singleton dd = Singleton.getInstance();
    Handler handler = new Handler();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.weizhang);

        carlistview = (ListView) findViewById(R.id.weizhanglistview);
        // The adapter is given this activity as its context together with the handler.
        carlistview.setAdapter(new weizhangadapter(this,handler));
        // Tapping the title's left view finishes the activity and returns to the previous screen.
        findViewById(R.id.title2L).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }


}
