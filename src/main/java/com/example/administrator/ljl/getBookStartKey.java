/*
 * Describes a SOAP argument with four string fields that ksoap2 writes through KvmSerializable,
 * each under the namespace from infoNameSpace.infonamespace(). getPropertyCount, getProperty and
 * getPropertyInfo share one index order, AutoOffTime, RID, StartTime, TerminalID, so a field can
 * only be added or moved by changing all three together.
 */
package com.example.administrator.ljl;

import java.util.Hashtable;

import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;

public class getBookStartKey extends User implements KvmSerializable {
    /**
     * Computed once when the class loads and reused for every property.
     */
    public static final String getBookStarNameSpace = infoNameSpace.infonamespace();
    public String RID;
    public String StartTime;
    public String AutoOffTime;
    public String TerminalID;

    @Override
    public Object getProperty(int i) {
        Object results = null;
        switch (i) {
            case 0:
                results = getAutoOffTime();
                break;
            case 1:
                results = getRID();
                break;
            case 2:
                results = getStartTime();
                break;
            case 3:
                results = getTerminalID();
                break;
        }
        return results;
    }

    @Override
    public int getPropertyCount() {
        return 4;
    }

    @Override
    public void setProperty(int i, Object o) {

    }

    @Override
    public void getPropertyInfo(int i, Hashtable hashtable, PropertyInfo propertyInfo) {
        switch (i) {
            case 0:
                propertyInfo.type = PropertyInfo.STRING_CLASS;
                propertyInfo.name = "AutoOffTime";
                propertyInfo.namespace = getBookStarNameSpace;
                break;
            case 1:
                propertyInfo.type = PropertyInfo.STRING_CLASS;
                propertyInfo.name = "RID";
                propertyInfo.namespace = getBookStarNameSpace;
                break;
            case 2:
                propertyInfo.type = PropertyInfo.STRING_CLASS;
                propertyInfo.name = "StartTime";
                propertyInfo.namespace = getBookStarNameSpace;
                break;
            case 3:
                propertyInfo.type = PropertyInfo.STRING_CLASS;
                propertyInfo.name = "TerminalID";
                propertyInfo.namespace = getBookStarNameSpace;
                break;
        }
    }
}
