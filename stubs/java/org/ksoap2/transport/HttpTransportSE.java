// Stand-in for ksoap2's HttpTransportSE, written for this project: a small SOAP 1.1 client that
// POSTs the envelope's SoapObject with HttpURLConnection and stores the result text on the envelope.
package org.ksoap2.transport;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.SoapFault;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class HttpTransportSE {
    private static final String XSI = "http://www.w3.org/2001/XMLSchema-instance";

    private final String url;
    private final int timeout;
    /** When true, call() keeps the request and response texts in requestDump and responseDump. */
    public boolean debug;
    public String requestDump;
    public String responseDump;

    /** @param timeout connect and read timeout in milliseconds */
    public HttpTransportSE(String url, int timeout) {
        this.url = url;
        this.timeout = timeout;
    }

    /**
     * Sends envelope.bodyOut (a SoapObject) and, on HTTP 200, stores the result text in
     * envelope.bodyIn. Throws SoapFault for a soap:Fault reply, IOException for any other failure.
     */
    public void call(String soapAction, SoapSerializationEnvelope envelope) throws IOException {
        if (!(envelope.bodyOut instanceof SoapObject)) throw new IOException("No SoapObject set on the envelope");
        envelope.bodyIn = null;
        // The envelope's version is never read, so the request is always a SOAP 1.1 envelope sent
        // as text/xml; ksoap2's HttpTransportSE sends a VER12 envelope as SOAP 1.2 with the
        // application/soap+xml content type.
        String request = buildRequest((SoapObject) envelope.bodyOut, envelope.dotNet);
        byte[] body = request.getBytes(StandardCharsets.UTF_8);
        requestDump = debug ? request : null;
        responseDump = null;

        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        byte[] reply;
        int status;
        try {
            conn.setConnectTimeout(timeout);
            conn.setReadTimeout(timeout);
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setUseCaches(false);
            conn.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
            conn.setRequestProperty("SOAPAction", "\"" + (soapAction == null ? "" : soapAction) + "\"");
            conn.setFixedLengthStreamingMode(body.length);
            try (OutputStream out = conn.getOutputStream()) {
                out.write(body);
            }
            status = conn.getResponseCode();
            InputStream in = status >= 400 ? conn.getErrorStream() : conn.getInputStream();
            reply = readAll(in);
        } finally {
            conn.disconnect();
        }
        if (debug) responseDump = new String(reply, StandardCharsets.UTF_8);

        Element bodyElement = null;
        try {
            bodyElement = soapBody(reply);
        } catch (Exception e) {
            if (status == 200) throw new IOException("Unreadable SOAP response: " + e, e);
        }
        Element first = bodyElement == null ? null : firstChildElement(bodyElement);
        if (first != null && SoapEnvelope.ENV.equals(first.getNamespaceURI()) && "Fault".equals(first.getLocalName())) {
            throw new SoapFault(childText(first, "faultcode"), childText(first, "faultstring"));
        }
        if (status != 200) throw new IOException("HTTP request failed, HTTP status: " + status);
        if (bodyElement == null) throw new IOException("SOAP response has no Body");
        Element result = first == null ? null : firstChildElement(first);
        // Only the text of the first result element is kept, so a result with child elements comes
        // back as their joined text. ksoap2 instead parses the body into a SoapObject and returns
        // its property from getResponse.
        envelope.bodyIn = result == null ? "" : result.getTextContent();
    }

    private static String buildRequest(SoapObject op, boolean dotNet) {
        String ns = op.getNamespace();
        boolean hasNs = ns != null && !ns.isEmpty();
        String tag = (dotNet || !hasNs) ? op.getName() : "n0:" + op.getName();
        StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>")
                .append("<soap:Envelope xmlns:soap=\"").append(SoapEnvelope.ENV)
                .append("\" xmlns:xsi=\"").append(XSI).append("\"><soap:Body><").append(tag);
        if (hasNs) sb.append(dotNet ? " xmlns=\"" : " xmlns:n0=\"").append(escape(ns)).append('"');
        sb.append('>');
        for (int i = 0; i < op.getPropertyCount(); i++) {
            PropertyInfo p = op.getPropertyInfo(i);
            if (p.getValue() == null) {
                sb.append('<').append(p.getName()).append(" xsi:nil=\"true\"/>");
            } else {
                // Each value is written as its String.valueOf text with no type attribute, and the
                // PropertyInfo type is never read. ksoap2 by default writes an xsi type attribute
                // for each parameter.
                sb.append('<').append(p.getName()).append('>').append(escape(String.valueOf(p.getValue())))
                        .append("</").append(p.getName()).append('>');
            }
        }
        return sb.append("</").append(tag).append("></soap:Body></soap:Envelope>").toString();
    }

    private static String escape(String s) {
        StringBuilder sb = new StringBuilder(s.length());
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            switch (c) {
                case '&': sb.append("&amp;"); break;
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '"': sb.append("&quot;"); break;
                case '\'': sb.append("&apos;"); break;
                case '\r': sb.append("&#13;"); break; // would otherwise be normalised away by the parser
                default: sb.append(c);
            }
        }
        return sb.toString();
    }

    private static Element soapBody(byte[] xml) throws Exception {
        DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
        f.setNamespaceAware(true);
        DocumentBuilder b = f.newDocumentBuilder();
        b.setErrorHandler(null);
        Document doc = b.parse(new ByteArrayInputStream(xml));
        for (Node n = doc.getDocumentElement().getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element && SoapEnvelope.ENV.equals(n.getNamespaceURI()) && "Body".equals(n.getLocalName())) {
                return (Element) n;
            }
        }
        return null;
    }

    private static Element firstChildElement(Element parent) {
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element) return (Element) n;
        }
        return null;
    }

    private static String childText(Element parent, String localName) {
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element && localName.equals(n.getLocalName())) return n.getTextContent();
        }
        return null;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        if (in == null) return buf.toByteArray();
        try (InputStream is = in) {
            byte[] chunk = new byte[8192];
            for (int r; (r = is.read(chunk)) != -1; ) buf.write(chunk, 0, r);
        }
        return buf.toByteArray();
    }
}
