/*
 * Keeps the characters at indexes 0, 2, 4 and so on. For example, "abcde" gives "ace" and "abcd"
 * gives "ac".
 */
package com.example.administrator.ljl;

//偶数处理
class evenNum {
    //去掉字符串的第2/4/6/8...位的字符,得出新的字符串
    static String getStr(String str){
        String result = new String();
        int i,length;
        length = str.length();
        //如果长度是奇数
        if(length % 2 == 1){
            // Both branches run the same loop, so the result does not depend on parity.
            for(i = 0; i <= length-1; i+=2){
                result += str.charAt(i);
            }
        }else{
            for(i = 0; i <= length-1; i+=2){
                result += str.charAt(i);
            }
        }
        return result;
    }
}
