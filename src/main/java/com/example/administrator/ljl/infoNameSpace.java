/*
 * Returns a fixed data-contract namespace string from a static method.
 */
package com.example.administrator.ljl;

public class infoNameSpace {

    public static String infonamespace(){
        return "http://schemas.datacontract.org/2004/07/MS.Model.WcbIModel";
    }
}
