package com.example.administrator.ljl;

class Checkjson {
    private String IsOk;

    public String getIsOk() {
        return IsOk;
    }

    /**
     * Writes IsOk, the only field.
     */
    public void setIsOk(String isOk) {
        IsOk = isOk;
    }

}
