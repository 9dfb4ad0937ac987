/*
 * Exposes four string values to ksoap2 as a KvmSerializable object, so they can be sent as one
 * SOAP request parameter. getPropertyCount fixes the index range at 0 to 3. getProperty and
 * getPropertyInfo use the same index to pair each value with its element name and the namespace
 * from infoNameSpace. The order is EncryptionKey, SID, UserID, TerminalID, so both switches must
 * change together to keep names and values aligned.
 */
package com.example.administrator.ljl;

import java.util.Hashtable;

import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;

public class TerminalKeyEntity extends User
        implements KvmSerializable {
    public static final String TerminalKeyNameSpace = infoNameSpace.infonamespace();
    public String SID;
    public String EncryptionKey;

    public String UserID;

    public String TerminalID;

    @Override
    public Object getProperty(int index) {
        switch (index) {
            case 0:
                return getEncryptionKey();
            case 1:
                return getSID();
            case 2:
                return getUserID();
            case 3:
                return getTerminalID();
        }
        // Indexes outside 0 to 3 return null.
        return null;
    }

    @Override
    public int getPropertyCount() {
        // Must equal the number of cases handled in both switches.
        return 4;
    }

    @Override
    public void setProperty(int index, Object value) {

    }

    @Override
    public void getPropertyInfo(int index, Hashtable hashtable,
                                PropertyInfo info) {
        switch (index) {
            case 0:
                info.type = PropertyInfo.STRING_CLASS;
                info.name = "EncryptionKey";
                info.namespace = TerminalKeyNameSpace;
                break;
            case 1:
                info.type = PropertyInfo.STRING_CLASS;
                info.name = "SID";
                info.namespace = TerminalKeyNameSpace;
                break;
            case 2:
                info.type = PropertyInfo.STRING_CLASS;
                info.name = "UserID";
                info.namespace = TerminalKeyNameSpace;
                break;
            case 3:
                info.type = PropertyInfo.STRING_CLASS;
                info.name = "TerminalID";
                info.namespace = TerminalKeyNameSpace;
                break;

        }
    }

}
