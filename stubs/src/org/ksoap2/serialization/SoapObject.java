// Stand-in for ksoap2's SoapObject: a SOAP element with ordered named properties (request or answer).
package org.ksoap2.serialization;

import java.util.ArrayList;
import java.util.List;

public class SoapObject {
    final String namespace;
    final String name;
    final List<PropertyInfo> properties = new ArrayList<PropertyInfo>();

    public SoapObject(String namespace, String name) {
        this.namespace = namespace;
        this.name = name;
    }

    public SoapObject addProperty(String name, Object value) {
        PropertyInfo p = new PropertyInfo();
        p.name = name;
        p.value = value;
        return addProperty(p);
    }

    public SoapObject addProperty(PropertyInfo property) {
        properties.add(property);
        return this;
    }

    public Object getProperty(int index) {
        return properties.get(index).value;
    }

    /** Value of the first property so named; null when absent or nil. */
    public Object getProperty(String name) {
        // A name that no property has gives null here, unlike ksoap2, which throws a
        // RuntimeException for an unknown property.
        for (PropertyInfo p : properties) {
            if (p.name.equals(name)) {
                return p.value;
            }
        }
        return null;
    }

    public int getPropertyCount() {
        return properties.size();
    }

    /** name{a=1; b=x; }; an empty element (no text, no children) reads as "", an empty typed one (a list) as anyType{}. */
    @Override
    public String toString() {
        // ksoap2 prints name{} for an element with no properties; here only anyType keeps braces,
        // and any other empty element prints as "".
        if (properties.isEmpty()) {
            return "anyType".equals(name) ? "anyType{}" : "";
        }
        StringBuilder sb = new StringBuilder(name).append('{');
        for (PropertyInfo p : properties) {
            sb.append(p.name).append('=').append(p.value).append("; ");
        }
        return sb.append('}').toString();
    }
}
