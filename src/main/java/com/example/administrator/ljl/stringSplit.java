package com.example.administrator.ljl;

public class stringSplit {

    static String getStrSpl(String s) {
        s = evenNum.getStr(s);
        String s1 = null;
        StringBuffer stringBuffer = new StringBuffer();
        for (int i = 0; i < s.length() - 1; i++) {
            String sb = s.substring(i, i + 1) + ":";
            s1 = stringBuffer.append(sb) + s.substring(s.length() - 1, s.length());
        }
        return s1;
    }
}
