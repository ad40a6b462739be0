// Stand-in for ksoap2's SoapSerializationEnvelope, written for this project: holds the outgoing
// SoapObject (bodyOut) and, after HttpTransportSE.call, the text of the result (bodyIn).
package org.ksoap2.serialization;

import java.io.IOException;
import org.ksoap2.SoapEnvelope;

public class SoapSerializationEnvelope extends SoapEnvelope {
    /** When true, parameters are written in the operation's namespace, as ASP.NET services expect. */
    public boolean dotNet;
    /** The request, set by setOutputSoapObject. */
    public Object bodyOut;
    /**
     * The result text stored by HttpTransportSE.call: the text content of the first child element
     * of the response element, or "" when the response element has no child element.
     */
    public Object bodyIn;

    public SoapSerializationEnvelope(int version) {
        super(version);
    }

    public void setOutputSoapObject(Object soapObject) {
        bodyOut = soapObject;
    }

    /** The result as a String ("" for a reply without a result element). */
    public Object getResponse() throws IOException {
        if (bodyIn == null) throw new IOException("No response: HttpTransportSE.call has not completed");
        return bodyIn;
    }
}
