package com.example.administrator.ljl;

//偶数处理
class evenNum {
    //去掉字符串的第2/4/6/8...位的字符,得出新的字符串
    static String getStr(String str){
        String funcStr = new String();
        int i,temp;
        temp = str.length();
        //如果长度是奇数
        if(temp % 2 == 1){
            // Both branches keep the characters at indexes 0, 2, 4 and so on, so "abcdef" and
            // "abcde" both give "ace", and an empty string gives "".
            for(i = 0; i <= temp-1; i+=2){
                funcStr += str.charAt(i);
            }
        }else{
            for(i = 0; i <= temp-1; i+=2){
                funcStr += str.charAt(i);
            }
        }
        return funcStr;
    }
}
