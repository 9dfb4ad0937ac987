/*
 * Shows the nickname it was given in an edit box. Back finishes with no result set. Save returns
 * the name to the caller only if it is non-empty after trimming.
 */
package com.example.administrator.ljl;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.example.administrator.ljl.base.BaseActivity;

/**
 * Edits the nickname passed in the "nickName" extra; saving returns it with result code 0x111.
 */
public class NickName extends BaseActivity {
    private EditText nickname;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.nick_name);
        nickname = (EditText) findViewById(R.id.nickNameEdit);
        nickname.setText(getIntent().getCharSequenceExtra("nickName"));
        findViewById(R.id.nickNameBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.nickNameSave).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimming comes first, so a name of only spaces counts as empty. It is refused
                // with a toast and the screen stays open.
                String name = nickname.getText().toString().trim();
                if (name.equals("")) {
                    Toast.makeText(NickName.this, "昵称不能为空", Toast.LENGTH_SHORT).show();
                } else {
                    // The trimmed text, not the raw text, goes back under the same "nickName" key
                    // the screen was opened with.
                    setResult(0x111, new Intent().putExtra("nickName", name));
                    finish();
                }
            }
        });
    }
}
