/*
 * Checks that a phone is exactly 11 characters and a password is 8 to 15 characters, shows a toast
 * for the first rule that fails and returns the result.
 */
package com.example.administrator.ljl;

import android.content.Context;
import android.widget.Toast;

public class Isphone {
    public Boolean checkPhoneAndPassword(Context context, String phone, String password) {
        Boolean valid = false;
        // Only the length is checked, not whether the characters are digits; a null phone or
        // password throws NullPointerException.
        if (phone.length() != 11) {
            Toast.makeText(context, "请输入11位长度手机号", Toast.LENGTH_SHORT).show();
            valid = false;
        } else if (password.length() < 8 || password.length() > 15) {
            Toast.makeText(context, "请输入正确长度的密码", Toast.LENGTH_SHORT).show();
            valid = false;
        } else {
            valid = true;
        }
        return valid;

    }
}
