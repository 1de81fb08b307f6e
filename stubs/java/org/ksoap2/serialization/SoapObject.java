/*
 * A small replacement for the ksoap2 library (no registry serves it): only the members the
 * app calls. A SOAP call's name, namespace and named parameters, in order.
 */
package org.ksoap2.serialization;

import java.util.ArrayList;
import java.util.List;

public class SoapObject {
    protected final String namespace;
    protected final String name;
    protected final List<String> propNames = new ArrayList<>();
    protected final List<Object> propValues = new ArrayList<>();

    public SoapObject(String namespace, String name) {
        this.namespace = namespace;
        this.name = name;
    }

    /** Adds a parameter; its text is value.toString(), a null value is sent as nil. */
    public SoapObject addProperty(String name, Object value) {
        propNames.add(name);
        propValues.add(value);
        return this;
    }

    public String getNamespace() {
        return namespace;
    }

    public String getName() {
        return name;
    }

    public int getPropertyCount() {
        return propNames.size();
    }
}
