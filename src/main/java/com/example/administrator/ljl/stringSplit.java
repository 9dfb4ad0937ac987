/*
 * Joins the characters of evenNum.getStr's result with colons.
 */
package com.example.administrator.ljl;

public class stringSplit {

    static String getStrSpl(String s) {
        s = evenNum.getStr(s);
        String result = null;
        StringBuffer stringBuffer = new StringBuffer();
        // E.g. "abc" becomes "a:b:c". With fewer than two characters the loop never runs, so null
        // is returned.
        for (int i = 0; i < s.length() - 1; i++) {
            String charWithColon = s.substring(i, i + 1) + ":";
            result = stringBuffer.append(charWithColon) + s.substring(s.length() - 1, s.length());
        }
        return result;
    }
}
