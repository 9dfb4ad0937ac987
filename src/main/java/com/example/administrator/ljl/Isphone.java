package com.example.administrator.ljl;

import android.content.Context;
import android.widget.Toast;

public class Isphone {
    public Boolean bool(Context context, String string1, String string2) {
        Boolean bool = false;
        if (string1.length() != 11) {
            Toast.makeText(context, "请输入11位长度手机号", Toast.LENGTH_SHORT).show();
            bool = false;
        } else if (string2.length() < 8 || string2.length() > 15) {
            Toast.makeText(context, "请输入正确长度的密码", Toast.LENGTH_SHORT).show();
            bool = false;
        } else {
            bool = true;
        }
        return bool;

    }
}
