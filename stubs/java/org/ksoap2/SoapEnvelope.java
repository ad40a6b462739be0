// Stand-in for ksoap2's SoapEnvelope, written for this project: only the SOAP version constant
// and the SOAP 1.1 envelope namespace that this app's code and HttpTransportSE use.
package org.ksoap2;

public class SoapEnvelope {
    /** SOAP 1.1, the only version this stand-in speaks. */
    public static final int VER11 = 110;
    /** Namespace of the SOAP 1.1 Envelope, Body and Fault elements. */
    public static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";

    /** The SOAP version this envelope was made for. */
    public final int version;

    public SoapEnvelope(int version) {
        this.version = version;
    }
}
