/*
 * Carries four string properties for a ksoap2 request: EncryptionKey, SID, UserID and TerminalID,
 * all under the namespace read once from infoNameSpace at class load. getProperty takes each value
 * from the getters inherited from User, and getPropertyInfo gives the element name for the same
 * index, so adding a field means adding a case to both methods and raising the count.
 */
package com.example.administrator.ljl;

import java.util.Hashtable;

import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;

public class getCarStateKey extends User implements KvmSerializable {
    public String EncryptionKey, UserID, SID, TerminalID;
    public static final String getCarStateSpace = infoNameSpace.infonamespace();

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
            // Index 3 is TerminalID, the property that sets this key apart from the three-field
            // credential objects.
            case 3:
                value = getTerminalID();
                break;

        }
        return value;
    }

    @Override
    public int getPropertyCount() {
        // Must stay 4 so the serializer requests TerminalID as well; indexes outside 0 to 3 return
        // null.
        return 4;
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
                info.namespace = getCarStateSpace;
                break;
            case 1:
                info.type = PropertyInfo.STRING_CLASS;
                info.name = "SID";
                info.namespace = getCarStateSpace;
                break;
            case 2:
                info.type = PropertyInfo.STRING_CLASS;
                info.name = "UserID";
                info.namespace = getCarStateSpace;
                break;
            case 3:
                info.type = PropertyInfo.STRING_CLASS;
                info.name = "TerminalID";
                info.namespace = getCarStateSpace;
                break;
            default:
                break;
        }
    }
}
