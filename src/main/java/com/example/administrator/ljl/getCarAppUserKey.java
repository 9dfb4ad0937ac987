/*
 * Carries the session credentials as three string properties for a ksoap2 request: EncryptionKey,
 * SID and UserID, each under the namespace read once from infoNameSpace when the class loads.
 * getProperty supplies values from the getters inherited from User, and getPropertyInfo supplies
 * the element name and string type for the same index, so both must keep the same order.
 */
package com.example.administrator.ljl;

import java.util.Hashtable;

import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;

public class getCarAppUserKey extends User implements KvmSerializable {
    public String EncryptionKey, UserID, SID;
    /**
     * Not final, so reassigning it changes the namespace for every later serialization of this
     * class.
     */
    public static String getCarNameSpace = infoNameSpace.infonamespace();

    @Override
    public Object getProperty(int i) {
        Object value = null;
        switch (i) {
            case 0:
                value = getEncryptionKey();
                break;
            case 1:
                value = getSID();
                break;
            case 2:
                value = getUserID();
                break;

        }
        return value;
    }

    @Override
    public int getPropertyCount() {
        // Must match the indexes handled above; the serializer asks only for indexes 0 to 2.
        return 3;
    }

    @Override
    public void setProperty(int index, Object value) {
    }

    @Override
    public void getPropertyInfo(int index, Hashtable properties, PropertyInfo info) {
        switch (index) {
            case 0:
                info.type = PropertyInfo.STRING_CLASS;
                info.name = "EncryptionKey";
                info.namespace = getCarNameSpace;
                break;
            case 1:
                info.type = PropertyInfo.STRING_CLASS;
                info.name = "SID";
                info.namespace = getCarNameSpace;
                break;
            case 2:
                info.type = PropertyInfo.STRING_CLASS;
                info.name = "UserID";
                info.namespace = getCarNameSpace;
                break;
            default:
                break;
        }
    }
}
