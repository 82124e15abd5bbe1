// Replacement for ksoap2's SoapFault (not served): the code and text of a SOAP 1.1 Fault answer.
package org.ksoap2;

import java.io.IOException;

import org.w3c.dom.Element;

public class SoapFault extends IOException {
    public String faultcode;
    public String faultstring;

    public SoapFault(Element fault) {
        Element code = SoapEnvelope.firstChild(fault, "faultcode");
        Element text = SoapEnvelope.firstChild(fault, "faultstring");
        faultcode = code != null ? code.getTextContent() : null;
        faultstring = text != null ? text.getTextContent() : null;
    }

    @Override
    public String getMessage() {
        return faultstring;
    }
}
