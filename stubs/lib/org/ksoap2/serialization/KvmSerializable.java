// Replacement for ksoap2's KvmSerializable (not served): an object whose properties are reached
// by index, as the SOAP envelope writes and the service classes read them.
package org.ksoap2.serialization;

import java.util.Hashtable;

public interface KvmSerializable {

    Object getProperty(int index);

    int getPropertyCount();

    void setProperty(int index, Object value);

    void getPropertyInfo(int index, Hashtable properties, PropertyInfo info);
}
