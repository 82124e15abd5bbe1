// Replacement for ksoap2's SoapSerializationEnvelope (not served): writes a SoapObject request
// (strings, numbers, booleans, byte arrays as Base64, nested objects, nil) into the body, and reads
// the response body into SoapObjects (elements with child elements) and SoapPrimitives (text).
package org.ksoap2.serialization;

import java.util.Hashtable;

import org.kobjects.base64.Base64;
import org.ksoap2.SoapEnvelope;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class SoapSerializationEnvelope extends SoapEnvelope {
    /** Children are written in their parent's namespace, as .NET services expect. */
    public boolean dotNet;
    /** No xsi:type is written on the values. */
    public boolean implicitTypes;

    public SoapSerializationEnvelope(int version) {
        super(version);
    }

    public void setOutputSoapObject(Object soapObject) {
        bodyOut = soapObject;
    }

    @Override
    protected void writeBody(StringBuilder out) {
        if (bodyOut instanceof SoapObject) {
            SoapObject request = (SoapObject) bodyOut;
            out.append("<n0:").append(request.getName()).append(" xmlns:n0=\"").append(escape(request.getNamespace())).append("\">");
            writeProperties(out, request);
            out.append("</n0:").append(request.getName()).append(">");
        }
    }

    private void writeProperties(StringBuilder out, KvmSerializable object) {
        for (int i = 0; i < object.getPropertyCount(); i++) {
            PropertyInfo info = new PropertyInfo();
            object.getPropertyInfo(i, new Hashtable(), info);
            Object value = object.getProperty(i);
            String tag = dotNet ? "n0:" + info.name : info.name;
            out.append('<').append(tag);
            if (value == null) {
                out.append(" i:nil=\"true\"/>");
                continue;
            }
            if (!implicitTypes) {
                out.append(" i:type=\"d:").append(typeName(value)).append('"');
            }
            out.append('>');
            if (value instanceof KvmSerializable) {
                writeProperties(out, (KvmSerializable) value);
            } else if (value instanceof byte[]) {
                out.append(Base64.encode((byte[]) value));
            } else {
                out.append(escape(value.toString()));
            }
            out.append("</").append(tag).append('>');
        }
    }

    private static String typeName(Object value) {
        if (value instanceof byte[]) return "base64Binary";
        if (value instanceof Integer) return "int";
        if (value instanceof Long) return "long";
        if (value instanceof Boolean) return "boolean";
        // A nested object gets d:anyType, and its own name and namespace are never written, unlike
        // ksoap2, which writes the nested object's type and namespace as its xsi:type.
        if (value instanceof KvmSerializable) return "anyType";
        return "string";
    }

    @Override
    protected void parseBody(Element content) {
        bodyIn = readObject(content);
    }

    private SoapObject readObject(Element element) {
        SoapObject object = new SoapObject(element.getNamespaceURI(), element.getLocalName());
        for (Node n = element.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element) {
                object.addProperty(n.getLocalName(), readValue((Element) n));
            }
        }
        return object;
    }

    private Object readValue(Element element) {
        if ("true".equals(element.getAttributeNS(XSI, "nil"))) {
            return null;
        }
        if (firstChild(element, null) != null) {
            return readObject(element);
        }
        String type = element.getAttributeNS(XSI, "type");
        String typeName = type.isEmpty() ? "string" : type.substring(type.indexOf(':') + 1);
        return new SoapPrimitive(XSD, typeName, element.getTextContent());
    }
}
