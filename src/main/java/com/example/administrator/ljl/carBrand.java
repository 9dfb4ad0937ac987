/*
 * Plain bean with a getter and setter for an id and a name. Both stay null until set.
 */
package com.example.administrator.ljl;

/** A car brand (or type or style) row of the brand list: its id and name. */
public class carBrand {
    private String typeId;
    private String typeName;

    public String gettypeId() {
        return typeId;
    }

    public void settypeId(String typeId) {
        this.typeId = typeId;
    }

    public String gettypeName() {
        return typeName;
    }

    public void settypeName(String typeName) {
        this.typeName = typeName;
    }
}
