// Stand-in for ksoap2's SoapFault, written for this project: the exception HttpTransportSE
// throws when the service answers with a SOAP 1.1 <soap:Fault>. Its message is the faultstring.
package org.ksoap2;

import java.io.IOException;

public class SoapFault extends IOException {
    private static final long serialVersionUID = 1L;

    /** Text of the fault's faultcode element, e.g. "soap:Server"; may be null. */
    public final String faultcode;
    /** Text of the fault's faultstring element; may be null. */
    public final String faultstring;

    public SoapFault(String faultcode, String faultstring) {
        super("SoapFault - faultcode: '" + faultcode + "' faultstring: '" + faultstring + "'");
        this.faultcode = faultcode;
        this.faultstring = faultstring;
    }
}
