/*
 * Carries the seven string parameters of a terminal switch-setting request and exposes them to
 * ksoap2 through KvmSerializable, so an envelope can write them as named XML elements. getProperty
 * and getPropertyInfo use the same index order, 0 to 6, and getPropertyCount must stay at 7 to
 * match them. Every element is written as a string in TerminalSwitchNameSpace, which is read once
 * from infoNameSpace when the class loads.
 */
package com.example.administrator.ljl;

import java.util.Hashtable;

import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;

public class setTerminalSwitchKey extends User implements KvmSerializable {
    public String EncryptionKey;
    public String SID;
    public String UserID;
    public String TerminalSN;
    public String TerminalID;
    //参数名称
    public String SwitchName;
    //参数值
    public String SwitchValue;
    //命名空间
    public static final String TerminalSwitchNameSpace = infoNameSpace.infonamespace();

    @Override
    public Object getProperty(int i) {
        // Values come from getter methods that this class does not declare, so they are inherited
        // rather than read from the public fields above. An index outside 0 to 6 returns null.
        Object object = null;
        switch (i) {
            case 0:
                object = this.getEncryptionKey();
                break;
            case 1:
                object = this.getSID();
                break;
            case 2:
                object = this.getUserID();
                break;
            case 3:
                object = this.getTerminalSN();
                break;
            case 4:
                object = this.getTerminalID();
                break;
            case 5:
                object = this.getSwitchName();
                break;
            case 6:
                object = this.getSwitchValue();
                break;
        }
        return object;
    }

    @Override
    public int getPropertyCount() {
        return 7;
    }

    /**
     * Ignores every index and value, so reading a response into this object leaves it unchanged.
     */
    @Override
    public void setProperty(int i, Object o) {

    }

    @Override
    public void getPropertyInfo(int i, Hashtable hashtable, PropertyInfo info) {
        switch (i) {
            case 0:
                info.type = PropertyInfo.STRING_CLASS;
                info.name = "EncryptionKey";
                info.namespace = TerminalSwitchNameSpace;
                break;
            case 1:
                info.type = PropertyInfo.STRING_CLASS;
                info.name = "SID";
                info.namespace = TerminalSwitchNameSpace;
                break;
            case 2:
                info.type = PropertyInfo.STRING_CLASS;
                info.name = "UserID";
                info.namespace = TerminalSwitchNameSpace;
                break;
            case 3:
                info.type = PropertyInfo.STRING_CLASS;
                // TerminalSN is sent under the element name "SN", not under its field name.
                info.name = "SN";
                info.namespace = TerminalSwitchNameSpace;
                break;
            case 4:
                info.type = PropertyInfo.STRING_CLASS;
                info.name = "TerminalID";
                info.namespace = TerminalSwitchNameSpace;
                break;
            case 5:
                info.type = PropertyInfo.STRING_CLASS;
                info.name = "SwitchName";
                info.namespace = TerminalSwitchNameSpace;
                break;
            case 6:
                info.type = PropertyInfo.STRING_CLASS;
                info.name = "SwitchValue";
                info.namespace = TerminalSwitchNameSpace;
                break;
        }
    }
}
