package com.example.administrator.ljl;

class Checkjson {
    private String IsOk;

    public String getIsOk() {
        return IsOk;
    }

    /**
     * Despite its name, this setter writes IsOk, the only field.
     */
    public void setSID(String SID) {
        IsOk = SID;
    }

}
