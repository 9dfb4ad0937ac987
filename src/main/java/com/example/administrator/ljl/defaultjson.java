/*
 * gson fills the fields by reflection. There are no setters, and a field stays null when the
 * answer omits it.
 */
package com.example.administrator.ljl;

/** Base of the gson models of JSON answers: "status" ("0" = success) and "message". */
public class defaultjson {
    private String status;
    private String message;

    public String getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }
}
