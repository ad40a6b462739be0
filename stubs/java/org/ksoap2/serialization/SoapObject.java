// Stand-in for ksoap2's SoapObject, written for this project: a SOAP operation (namespace and
// name) with its parameters, kept in the order they were added, as HttpTransportSE writes them.
package org.ksoap2.serialization;

import java.util.ArrayList;
import java.util.List;

public class SoapObject {
    private final String namespace;
    private final String name;
    private final List<PropertyInfo> properties = new ArrayList<>();

    public SoapObject(String namespace, String name) {
        this.namespace = namespace;
        this.name = name;
    }

    /** Appends a parameter; returns this object. */
    public SoapObject addProperty(PropertyInfo property) {
        properties.add(property);
        return this;
    }

    public String getNamespace() { return namespace; }
    public String getName() { return name; }
    public int getPropertyCount() { return properties.size(); }
    public PropertyInfo getPropertyInfo(int index) { return properties.get(index); }
}
