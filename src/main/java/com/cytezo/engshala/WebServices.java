/*
 * Wraps nine operations of one SOAP web service behind plain string methods. Each method follows
 * the same steps: it builds a request element named after the operation, adds string parameters
 * under the exact names the server binds, wraps it in a SOAP 1.1 envelope, posts it and turns the
 * result into a string. The only shared state is the two constants. Every call creates its own
 * request, envelope and transport, so instances hold no state, and the methods need no order
 * between them.
 */
package com.cytezo.engshala;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

/**
 * SOAP 1.1 client for one ASMX service. Every call blocks on the network for up to 60 seconds, so
 * it must run off the main thread. Failures do not throw: each method returns the response text
 * ("" for a reply without a result), or "Error : " followed by the exception. Callers can tell
 * the two apart only by that prefix.
 */
public class WebServices {
    /**
     * This is the single endpoint that every method posts to.
     */
    static final String SOAP_ADDRESS = "https://learning-portal.example/AppService/WebService.asmx";
    /**
     * The namespace qualifies each request element and also prefixes the SOAPAction header, so
     * "InsertFeedback" is sent as this namespace followed by InsertFeedback.
     */
    static final String WSDL_TARGET_NAMESPACE = "http://tempuri.org/";


    /**
     * Sends name, email, mobile and deviceID in that order, and the order of addProperty calls
     * sets the order of elements in the request body.
     */
    public String InsertRegistration(String name,String email,String mob, String deviceID) {
        // The action and method name must match the server's operation name character for
        // character, as spelled here, or the call faults.
        String SOAP_ACTION = WSDL_TARGET_NAMESPACE + "InsertUserRegestration";
        String METHOD_NAME ="InsertUserRegestration";
        SoapObject request = new SoapObject(WSDL_TARGET_NAMESPACE,METHOD_NAME);
        PropertyInfo nameProperty = new PropertyInfo();
        nameProperty.setName("name");
        nameProperty.setValue(name);
        // Declaring String as the type makes ksoap2 serialize the value as a plain string element.
        nameProperty.setType(String.class);
        request.addProperty(nameProperty);

        PropertyInfo emailProperty = new PropertyInfo();
        emailProperty.setName("email");
        emailProperty.setValue(email);
        emailProperty.setType(String.class);
        request.addProperty(emailProperty);

        PropertyInfo mobProperty = new PropertyInfo();
        mobProperty.setName("mobile");
        mobProperty.setValue(mob);
        mobProperty.setType(String.class);
        request.addProperty(mobProperty);

        PropertyInfo deviceProperty = new PropertyInfo();
        deviceProperty.setName("deviceID");
        deviceProperty.setValue(deviceID);
        deviceProperty.setType(String.class);
        request.addProperty(deviceProperty);

        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        // With dotNet set, ksoap2 formats the body the way .NET ASMX services expect to bind
        // parameters.
        envelope.dotNet = true;
        envelope.setOutputSoapObject(request);

        // 60000 is the timeout in milliseconds.
        HttpTransportSE transport = new HttpTransportSE(SOAP_ADDRESS,60000);
        transport.debug = true;
        Object response;
        try
        {
            // call sends the envelope and parses the reply into it. Network errors, parse errors
            // and SOAP faults all land in the catch below instead of reaching the caller.
            transport.call(SOAP_ACTION, envelope);
            // getResponse returns the first value in the reply body, which for a string result is
            // a primitive whose toString is the text.
            response = envelope.getResponse();
            transport.debug = true;
        }
        catch (Exception exception)
        {
            // The text includes the exception class and message, for example "Error :
            // java.net.SocketTimeoutException" followed by the detail.
            response = "Error : " + exception.toString();
        }
        // A reply with no result value is mapped to an empty string rather than null.
        return response == null ? "" : response.toString();
    }
    /**
     * Sends two parameters, feedback and deviceID, to the InsertFeedback operation.
     */
    public String InsertFeedBack(String feedbackMsg,String deviceID) {
        String SOAP_ACTION = WSDL_TARGET_NAMESPACE + "InsertFeedback";
        String METHOD_NAME ="InsertFeedback";
        SoapObject request = new SoapObject(WSDL_TARGET_NAMESPACE,METHOD_NAME);

        PropertyInfo feedbackProperty = new PropertyInfo();
        feedbackProperty.setName("feedback");
        feedbackProperty.setValue(feedbackMsg);
        feedbackProperty.setType(String.class);
        request.addProperty(feedbackProperty);

        PropertyInfo deviceProperty = new PropertyInfo();
        deviceProperty.setName("deviceID");
        deviceProperty.setValue(deviceID);
        deviceProperty.setType(String.class);
        request.addProperty(deviceProperty);

        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        envelope.dotNet = true;
        envelope.setOutputSoapObject(request);

        HttpTransportSE transport = new HttpTransportSE(SOAP_ADDRESS,60000);
        transport.debug = true;
        Object response;
        try
        {
            transport.call(SOAP_ACTION, envelope);
            response = envelope.getResponse();
            transport.debug = true;
        }
        catch (Exception exception)
        {
            response = "Error : " + exception.toString();
        }
        return response == null ? "" : response.toString();
    }
    /**
     * Sends askMsg, deviceID and askUniqueId. The local variable is named for feedback, but the
     * wire name is askMsg.
     */
    public String InsertAsk(String askMsg, String deviceId,String askUniqueId) {
        String SOAP_ACTION = WSDL_TARGET_NAMESPACE + "InsertAsk";
        String METHOD_NAME ="InsertAsk";
        SoapObject request = new SoapObject(WSDL_TARGET_NAMESPACE,METHOD_NAME);

        PropertyInfo feedbackProperty = new PropertyInfo();
        feedbackProperty.setName("askMsg");
        feedbackProperty.setValue(askMsg);
        feedbackProperty.setType(String.class);
        request.addProperty(feedbackProperty);

        PropertyInfo deviceProperty = new PropertyInfo();
        deviceProperty.setName("deviceID");
        deviceProperty.setValue(deviceId);
        deviceProperty.setType(String.class);
        request.addProperty(deviceProperty);

        PropertyInfo askProperty = new PropertyInfo();
        askProperty.setName("askUniqueId");
        askProperty.setValue(askUniqueId);
        askProperty.setType(String.class);
        request.addProperty(askProperty);

        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        envelope.dotNet = true;
        envelope.setOutputSoapObject(request);

        HttpTransportSE transport = new HttpTransportSE(SOAP_ADDRESS,60000);
        transport.debug = true;
        Object response;
        try
        {
            transport.call(SOAP_ACTION, envelope);
            response = envelope.getResponse();
            transport.debug = true;
        }
        catch (Exception exception)
        {
            response = "Error : " + exception.toString();
        }
        return response == null ? "" : response.toString();
    }
    /**
     * The whole batch travels as one string under arrayString; the caller builds that string, and
     * this method does not parse or check it.
     */
    public String InsertAskBySync(String askArrayString) {
        String SOAP_ACTION = WSDL_TARGET_NAMESPACE + "InsertAskBySync";
        String METHOD_NAME ="InsertAskBySync";
        SoapObject request = new SoapObject(WSDL_TARGET_NAMESPACE,METHOD_NAME);

        PropertyInfo feedbackProperty = new PropertyInfo();
        feedbackProperty.setName("arrayString");
        feedbackProperty.setValue(askArrayString);
        feedbackProperty.setType(String.class);
        request.addProperty(feedbackProperty);

        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        envelope.dotNet = true;
        envelope.setOutputSoapObject(request);

        HttpTransportSE transport = new HttpTransportSE(SOAP_ADDRESS,60000);
        transport.debug = true;
        Object response;
        try
        {
            transport.call(SOAP_ACTION, envelope);
            response = envelope.getResponse();
            transport.debug = true;
        }
        catch (Exception exception)
        {
            response = "Error : " + exception.toString();
        }
        return response == null ? "" : response.toString();
    }
    /**
     * Sends gcmID and deviceID. The first PropertyInfo is named for the device, but it carries the
     * GCM id.
     */
    public String InsertGCM(String gcmId,String deviceId) {
        String SOAP_ACTION = WSDL_TARGET_NAMESPACE + "InsertGCM";
        String METHOD_NAME ="InsertGCM";
        SoapObject request = new SoapObject(WSDL_TARGET_NAMESPACE,METHOD_NAME);
        PropertyInfo deviceProperty = new PropertyInfo();
        deviceProperty.setName("gcmID");
        deviceProperty.setValue(gcmId);
        deviceProperty.setType(String.class);
        request.addProperty(deviceProperty);

        PropertyInfo deviceIdProperty = new PropertyInfo();
        deviceIdProperty.setName("deviceID");
        deviceIdProperty.setValue(deviceId);
        deviceIdProperty.setType(String.class);
        request.addProperty(deviceIdProperty);

        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        envelope.dotNet = true;
        envelope.setOutputSoapObject(request);

        HttpTransportSE transport = new HttpTransportSE(SOAP_ADDRESS,60000);
        transport.debug = true;
        Object response;
        try
        {
            transport.call(SOAP_ACTION, envelope);
            response = envelope.getResponse();
            transport.debug = true;
        }
        catch (Exception exception)
        {
            response = "Error : " + exception.toString();
        }
        return response == null ? "" : response.toString();
    }
    /**
     * Takes no parameters, so the body holds only an empty GetAllCategory element.
     */
    public String GetAllCategory() {
        String SOAP_ACTION = WSDL_TARGET_NAMESPACE + "GetAllCategory";
        String METHOD_NAME ="GetAllCategory";
        SoapObject request = new SoapObject(WSDL_TARGET_NAMESPACE,METHOD_NAME);

        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        envelope.dotNet = true;
        envelope.setOutputSoapObject(request);

        HttpTransportSE transport = new HttpTransportSE(SOAP_ADDRESS,60000);
        transport.debug = true;
        Object response;
        try
        {
            transport.call(SOAP_ACTION, envelope);
            response = envelope.getResponse();
            transport.debug = true;
        }
        catch (Exception exception)
        {
            response = "Error : " + exception.toString();
        }
        return response == null ? "" : response.toString();
    }

    /**
     * The Java argument is utcTimeStamp, but the server binds it as unixTimeStamp, and the string
     * is sent as given without conversion.
     */
    public String GetOldDataUpdates(String utcTimeStamp) {
        String SOAP_ACTION = WSDL_TARGET_NAMESPACE + "GetOldDataUpdates";
        String METHOD_NAME ="GetOldDataUpdates";
        SoapObject request = new SoapObject(WSDL_TARGET_NAMESPACE,METHOD_NAME);

        PropertyInfo timeStampProperty = new PropertyInfo();
        timeStampProperty.setName("unixTimeStamp");
        timeStampProperty.setValue(utcTimeStamp);
        timeStampProperty.setType(String.class);
        request.addProperty(timeStampProperty);

            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            envelope.dotNet = true;
            envelope.setOutputSoapObject(request);

            HttpTransportSE transport = new HttpTransportSE(SOAP_ADDRESS, 60000);
            transport.debug = true;
            Object response;
            try {
                transport.call(SOAP_ACTION, envelope);
                response = envelope.getResponse();
                transport.debug = true;
            } catch (Exception exception) {
                response = "Error : " + exception.toString();
            }
            return response == null ? "" : response.toString();

    }
    /**
     * The Java method is GetAnser, but it calls the server operation GetAnswer with the single
     * parameter askSrNo.
     */
    public String GetAnser(String askSrNo) {
        String SOAP_ACTION = WSDL_TARGET_NAMESPACE + "GetAnswer";
        String METHOD_NAME ="GetAnswer";
        SoapObject request = new SoapObject(WSDL_TARGET_NAMESPACE,METHOD_NAME);

        PropertyInfo askSrProperty = new PropertyInfo();
        askSrProperty.setName("askSrNo");
        askSrProperty.setValue(askSrNo);
        askSrProperty.setType(String.class);
        request.addProperty(askSrProperty);



        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        envelope.dotNet = true;
        envelope.setOutputSoapObject(request);

        HttpTransportSE transport = new HttpTransportSE(SOAP_ADDRESS,60000);
        transport.debug = true;
        Object response;
        try
        {
            transport.call(SOAP_ACTION, envelope);
            response = envelope.getResponse();
            transport.debug = true;
        }
        catch (Exception exception)
        {
            response = "Error : " + exception.toString();
        }
        return response == null ? "" : response.toString();
    }
    /**
     * Takes no parameters and returns whatever text the GetHelp operation replies with.
     */
    public String GetHelp() {
        String SOAP_ACTION = WSDL_TARGET_NAMESPACE + "GetHelp";
        String METHOD_NAME ="GetHelp";
        SoapObject request = new SoapObject(WSDL_TARGET_NAMESPACE,METHOD_NAME);
        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        envelope.dotNet = true;
        envelope.setOutputSoapObject(request);

        HttpTransportSE transport = new HttpTransportSE(SOAP_ADDRESS,60000);
        transport.debug = true;
        Object response;
        try
        {
            transport.call(SOAP_ACTION, envelope);
            response = envelope.getResponse();
            transport.debug = true;
        }
        catch (Exception exception)
        {
            response = "Error : " + exception.toString();
        }
        return response == null ? "" : response.toString();
    }


}
