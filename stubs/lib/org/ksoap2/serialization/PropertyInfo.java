// Replacement for ksoap2's PropertyInfo (not served): the name, namespace, type and value of one
// property of a SOAP object.
package org.ksoap2.serialization;

public class PropertyInfo {
    public static final Class STRING_CLASS = String.class;
    public static final Class INTEGER_CLASS = Integer.class;

    public String name;
    public String namespace;
    public Object type;
    public Object value;
}
