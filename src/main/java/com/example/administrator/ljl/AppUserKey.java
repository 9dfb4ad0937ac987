/*
 * Lets ksoap2 serialize a session key as a complex type. getPropertyCount, getProperty and
 * getPropertyInfo describe five string properties, SID, UserID, EncryptionKey, OldPassWord and
 * NewPassWord, at indexes 0 to 4, each in the namespace from infoNameSpace. The serializer reads
 * the count, then asks for each index's name, type and value, so the three methods must stay in
 * step. Values come from the getSID-style getters, and setProperty is empty.
 */
package com.example.administrator.ljl;

import java.util.Hashtable;

import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;

public class AppUserKey extends User implements KvmSerializable
{
    public String SID;
    public String UserID;
    public String EncryptionKey;
    public String OldPassWord;
    public String NewPassWord;
    /**
     * Namespace for every property, computed once when the class loads.
     */
    public static final String nameSpace = infoNameSpace.infonamespace();

    @Override
    public Object getProperty(int i)
    {
        Object obj = null;
        switch (i)
        {
            case 0:
                obj = this.getSID();
                break;
            case 1:
                obj = this.getUserID();
                break;
            case 2:
                obj = this.getEncryptionKey();
                break;
            case 3:
                obj = this.getOldPassWord();
                break;
            case 4:
                obj = this.getNewPassWord();
                break;
            // Indexes outside 0 to 4 return null.
            default:
                break;
        }
        return obj;
    }

    @Override
    public int getPropertyCount()
    {
        // Must equal the number of cases in getProperty and getPropertyInfo; a larger count would
        // give indexes with a null value and no name.
        return 5;
    }

    @Override
    public void setProperty(int index, Object value)
    {

    }

    @Override
    public void getPropertyInfo(int i, Hashtable hashtable, PropertyInfo propertyInfo)
    {
        switch (i)
        {
            case 0:
                propertyInfo.type = PropertyInfo.STRING_CLASS;
                propertyInfo.name = "SID";
                propertyInfo.namespace = nameSpace;
                break;
            case 1:
                propertyInfo.type = PropertyInfo.STRING_CLASS;
                propertyInfo.name = "UserID";
                propertyInfo.namespace = nameSpace;
                break;
            case 2:
                propertyInfo.type = PropertyInfo.STRING_CLASS;
                propertyInfo.name = "EncryptionKey";
                propertyInfo.namespace = nameSpace;
                break;
            case 3:
                propertyInfo.type = PropertyInfo.STRING_CLASS;
                propertyInfo.name = "OldPassWord";
                propertyInfo.namespace = nameSpace;
                break;
            case 4:
                propertyInfo.type = PropertyInfo.STRING_CLASS;
                propertyInfo.name = "NewPassWord";
                propertyInfo.namespace = nameSpace;
                break;
            default:
                break;
        }
    }
}
