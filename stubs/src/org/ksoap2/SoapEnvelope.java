// Stand-in for ksoap2's SoapEnvelope: holds the outgoing and incoming SOAP 1.1 body.
package org.ksoap2;

import java.io.IOException;
import java.io.InputStream;

/**
 * In ksoap2 the envelope writes itself through an XmlSerializer and parses through an
 * XmlPullParser, while this class only declares a string write and a stream read for its subclass.
 */
public abstract class SoapEnvelope {
    public static final int VER11 = 110;
    public static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";
    public static final String XSI = "http://www.w3.org/2001/XMLSchema-instance";

    public Object bodyOut;
    public Object bodyIn;
    public final int version;

    public SoapEnvelope(int version) {
        this.version = version;
    }

    public void setOutputSoapObject(Object soapObject) {
        bodyOut = soapObject;
    }

    /** The whole request document for bodyOut. */
    public abstract String write();

    /** Reads an answer into bodyIn; a SOAP Fault is thrown as an IOException. */
    public abstract void read(InputStream in) throws IOException;
}
