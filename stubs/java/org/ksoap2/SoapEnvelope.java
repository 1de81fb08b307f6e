/*
 * A small replacement for the ksoap2 library (no registry serves it): only the members the
 * app calls. An envelope writes the SOAP 1.1 request and reads the answer.
 */
package org.ksoap2;

import java.io.IOException;
import java.io.InputStream;

public abstract class SoapEnvelope {
    public static final int VER11 = 110;
    public static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";
    public static final String XSI = "http://www.w3.org/2001/XMLSchema-instance";
    public static final String XSD = "http://www.w3.org/2001/XMLSchema";

    public int version;

    protected SoapEnvelope(int version) {
        this.version = version;
    }

    /** The request document, UTF-8. */
    public abstract byte[] createRequest() throws IOException;

    /** Reads the answer document; a SOAP fault or a broken document throws. */
    public abstract void parseResponse(InputStream in) throws IOException;
}
