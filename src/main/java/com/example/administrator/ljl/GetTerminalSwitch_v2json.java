/*
 * Holds two string values, S01 and S02, with plain accessors; both stay null until set.
 */
package com.example.administrator.ljl;

class GetTerminalSwitch_v2json {
    private String S01;
    private String S02;
    public String getS01() {
        return S01;
    }

    public void setS01(String s01) {
        S01 = s01;
    }

    public String getS02() {
        return S02;
    }

    public void setS02(String s02) {
        S02 = s02;
    }
}
