/*
 * Describes a car authorization record to ksoap2 so it can be written into a SOAP request. The
 * serializer asks for the property count, then for each index from 0 to 13 it calls
 * getPropertyInfo for the element name, type and namespace, and getProperty for the value. Both
 * switches follow the same alphabetical order of wire names, so a given index refers to the same
 * field in each. The value getters come from User and are read by index here.
 */
package com.example.administrator.ljl;

import java.util.Hashtable;

import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;

public class carEmpowerKey extends User implements KvmSerializable {
    /**
     * A single namespace is taken once at class load and used by all 14 properties.
     */
    public static final String carEmpowerSpace = infoNameSpace.infonamespace();

    /**
     * Public fields named like the wire elements; getProperty reads values through the inherited
     * getters rather than through these fields directly.
     */
    public String EmpowerId;
    public String CarId;
    public String BeginTime;
    public String EndTime;
    public String IsValid;
    public String Track;
    public String DoorLock;
    public String Skylight;
    public String Trunk;
    public String Window;
    public String Engine;
    public String FindCar;
    public String Diagnosis;
    public String UserMobile;

    /**
     * Index i must mean the same element here as in getPropertyInfo. For example, 5 returns
     * getEndTime() and is described as "EndTime".
     */
    public Object getProperty(int i) {
        Object o= null;
        switch (i){
            case 0:
                o=getBeginTime();
                break;
            case 1:
                o=getCarID();
                break;
            case 2:
                o=getDiagnosis();
                break;
            case 3:
                o=getDoorLock();
                break;
            case 4:
                o=getEmpowerId();
                break;
            case 5:
                o=getEndTime();
                break;
            case 6:
                o=getEngine();
                break;
            case 7:
                o=getFindCar();
                break;
            case 8:
                o=getIsValid();
                break;
            case 9:
                o=getSkylight();
                break;
            case 10:
                o=getTrack();
                break;
            case 11:
                o=getTrunk();
                break;
            case 12:
                o=getMobilePhone();
                break;
            case 13:
                o=getWindow();
                break;
        }

        // An index outside 0 to 13 matches no case and returns null.
        return o;
    }

    /**
     * This count must equal the number of cases in both switches. Adding a field means adding a
     * case to each switch at the same index and raising this number.
     */
    public int getPropertyCount() {
        return 14;
    }

    public void setProperty(int i, Object o) {

    }

    @Override
    public void getPropertyInfo(int i, Hashtable hashtable, PropertyInfo propertyInfo) {
        // Each case fills the PropertyInfo passed in by the serializer, so nothing is returned.
        switch (i){
            case 0:
                // Every property is sent as a string, including flags such as IsValid and
                // DoorLock.
                propertyInfo.type=PropertyInfo.STRING_CLASS;
                propertyInfo.name="BeginTime";
                propertyInfo.namespace=carEmpowerSpace;
                break;
            case 1:
                propertyInfo.type=PropertyInfo.STRING_CLASS;
                propertyInfo.name="CarId";
                propertyInfo.namespace=carEmpowerSpace;
                break;
            case 2:
                propertyInfo.type=PropertyInfo.STRING_CLASS;
                propertyInfo.name="Diagnosis";
                propertyInfo.namespace=carEmpowerSpace;
                break;
            case 3:
                propertyInfo.type=PropertyInfo.STRING_CLASS;
                propertyInfo.name="DoorLock";
                propertyInfo.namespace=carEmpowerSpace;
                break;
            case 4:
                propertyInfo.type=PropertyInfo.STRING_CLASS;
                propertyInfo.name="EmpowerId";
                propertyInfo.namespace=carEmpowerSpace;
                break;
            case 5:
                propertyInfo.type=PropertyInfo.STRING_CLASS;
                propertyInfo.name="EndTime";
                propertyInfo.namespace=carEmpowerSpace;
                break;
            case 6:
                propertyInfo.type=PropertyInfo.STRING_CLASS;
                propertyInfo.name="Engine";
                propertyInfo.namespace=carEmpowerSpace;
                break;
            case 7:
                propertyInfo.type=PropertyInfo.STRING_CLASS;
                propertyInfo.name="FindCar";
                propertyInfo.namespace=carEmpowerSpace;
                break;
            case 8:
                propertyInfo.type=PropertyInfo.STRING_CLASS;
                propertyInfo.name="IsValid";
                propertyInfo.namespace=carEmpowerSpace;
                break;
            case 9:
                propertyInfo.type=PropertyInfo.STRING_CLASS;
                propertyInfo.name="Skylight";
                propertyInfo.namespace=carEmpowerSpace;
                break;
            case 10:
                propertyInfo.type=PropertyInfo.STRING_CLASS;
                propertyInfo.name="Track";
                propertyInfo.namespace=carEmpowerSpace;
                break;
            case 11:
                propertyInfo.type=PropertyInfo.STRING_CLASS;
                propertyInfo.name="Trunk";
                propertyInfo.namespace=carEmpowerSpace;
                break;
            // The element is named "UserMobile", but its value at index 12 comes from
            // getMobilePhone().
            case 12:
                propertyInfo.type=PropertyInfo.STRING_CLASS;
                propertyInfo.name="UserMobile";
                propertyInfo.namespace=carEmpowerSpace;
                break;
            case 13:
                propertyInfo.type=PropertyInfo.STRING_CLASS;
                propertyInfo.name="Window";
                propertyInfo.namespace=carEmpowerSpace;
                break;
        }
    }
}
