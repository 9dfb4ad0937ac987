/*
 * Carries a command for a terminal as a ksoap2 KvmSerializable, exposing six string fields by
 * index so the serializer can write them as SOAP child elements. getPropertyCount, getProperty and
 * getPropertyInfo must agree on one index order: 0 EncryptionKey, 1 SID, 2 UserID, 3 TerminalID, 4
 * CommandName, 5 CommandValue.
 */
package com.example.administrator.ljl;

import java.util.Hashtable;

import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;

/**
 * 发送给终端的命令，按 SOAP 属性序列化
 *
 */

public class CommandEntity extends User implements KvmSerializable {

    /**
     * Namespace taken from infoNameSpace.infonamespace() when the class loads; every one of the
     * six elements is written in it.
     */
    public final static String commandNameSpace=infoNameSpace.infonamespace();
    public String EncryptionKey;
    public String SID;
    public String UserID;
    public String TerminalID;
    public String CommandName;
    public String CommandValue;




    /**
     * Returns the value for one index, read through the getters; for example, index 3 yields
     * getTerminalID(). Any index outside 0 to 5 returns null.
     */
    @Override
    public Object getProperty(int i) {
        Object value=null;
        switch (i){
            case 0:
                value=getEncryptionKey();
                break;
            case 1:
                value=getSID();
                break;
            case 2:
                value=getUserID();
                break;
            case 3:
                value=getTerminalID();
                break;
            case 4:
                value=getCommandName();
                break;
            case 5:
                value=getCommandValue();
                break;
        }

        return value;
    }

    /**
     * Must equal the number of cases in both switches; a larger count without new cases would
     * serialize null values with unset property info.
     */
    @Override
    public int getPropertyCount() {
        return 6;
    }

    @Override
    public void setProperty(int i, Object o) {

    }

    /**
     * Fills in type string, an element name equal to the field name, and the shared namespace; an
     * index outside 0 to 5 leaves propertyInfo untouched.
     */
    @Override
    public void getPropertyInfo(int i, Hashtable hashtable, PropertyInfo propertyInfo) {
        switch (i){
            case 0:
                propertyInfo.type= PropertyInfo.STRING_CLASS;
                propertyInfo.name="EncryptionKey";
                propertyInfo.namespace=commandNameSpace;
                break;
            case 1:
                propertyInfo.type= PropertyInfo.STRING_CLASS;
                propertyInfo.name="SID";
                propertyInfo.namespace=commandNameSpace;
                break;
            case 2:
                propertyInfo.type= PropertyInfo.STRING_CLASS;
                propertyInfo.name="UserID";
                propertyInfo.namespace=commandNameSpace;
                break;
            case 3:
                propertyInfo.type= PropertyInfo.STRING_CLASS;
                propertyInfo.name="TerminalID";
                propertyInfo.namespace=commandNameSpace;
                break;
            case 4:
                propertyInfo.type= PropertyInfo.STRING_CLASS;
                propertyInfo.name="CommandName";
                propertyInfo.namespace=commandNameSpace;
                break;
            case 5:
                propertyInfo.type= PropertyInfo.STRING_CLASS;
                propertyInfo.name="CommandValue";
                propertyInfo.namespace=commandNameSpace;
                break;
        }
    }
}
