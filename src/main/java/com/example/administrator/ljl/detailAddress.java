/*
 * Lets the user edit a detailed address, prefilled from the "detailAddress" extra. Save rejects
 * empty text with a centered toast. Otherwise it returns the text under the same key with result
 * code 819 and closes. The back icon and the back key close the screen without setting a result.
 */
package com.example.administrator.ljl;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.example.administrator.ljl.base.BaseActivity;

public class detailAddress extends BaseActivity {
    private ImageView detailaddressback;
    private TextView detailaddresssave;
    private EditText detailaddress;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.detailaddress);
        detailaddressback =(ImageView)findViewById(R.id.title2L);
        detailaddresssave = (TextView)findViewById(R.id.title2R);
        detailaddress = (EditText)findViewById(R.id.detailAddress);
        Intent intent =getIntent();
        // If no extra was passed, the field starts empty.
        detailaddress.setText(intent.getStringExtra("detailAddress"));
        detailaddressback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        detailaddresssave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only a completely empty field is rejected, so text made of spaces is accepted.
                if(detailaddress.getText().toString().equals("")){
                    Toast toast = Toast.makeText(detailAddress.this, "您的详细地址不能为空", Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                } else {
                    Intent intent = new Intent();
                    intent.putExtra("detailAddress", detailaddress.getText().toString());
                    // The caller must check for result code 819 to read the address.
                    setResult(819, intent);
                    finish();
                }
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode,KeyEvent event){
        if(keyCode==KeyEvent.KEYCODE_BACK && event.getAction()==KeyEvent.ACTION_DOWN) {
            finish();
        }
        // After handling back, false is returned for every key.
        return false;
    }
}
