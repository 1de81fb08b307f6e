/*
 * A small replacement for the ksoap2 library (no registry serves it): only the members the
 * app calls. Writes the request of a SoapObject as SOAP 1.1 and reads the text of the one
 * result element of the answer.
 */
package org.ksoap2.serialization;

import org.ksoap2.SoapEnvelope;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import javax.xml.parsers.DocumentBuilderFactory;

public class SoapSerializationEnvelope extends SoapEnvelope {
    /** .NET style: the call and its parameters in the call's namespace (xmlns on the call). */
    public boolean dotNet;
    protected Object bodyOut;
    protected Object result;
    protected boolean hasResult;

    public SoapSerializationEnvelope(int version) {
        super(version);
    }

    public void setOutputSoapObject(Object soapObject) {
        bodyOut = soapObject;
    }

    /**
     * The answer's result: an object whose toString() is the text of the result element; an
     * empty element reads "anyType{}"; null when the answer holds no result element.
     */
    public Object getResponse() {
        return hasResult ? result : null;
    }

    @Override
    public byte[] createRequest() throws IOException {
        SoapObject call = (SoapObject) bodyOut;
        StringBuilder sb = new StringBuilder();
        sb.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
        sb.append("<soap:Envelope xmlns:xsi=\"").append(XSI).append("\" xmlns:xsd=\"").append(XSD)
                .append("\" xmlns:soap=\"").append(ENV).append("\"><soap:Body>");
        String prefix = dotNet ? "" : "n0:";
        sb.append('<').append(prefix).append(call.getName())
                .append(dotNet ? " xmlns=\"" : " xmlns:n0=\"").append(escape(call.getNamespace())).append("\">");
        for (int i = 0; i < call.propNames.size(); i++) {
            String n = call.propNames.get(i);
            Object v = call.propValues.get(i);
            if (v == null) {
                sb.append('<').append(n).append(" xsi:nil=\"true\" />");
            } else {
                sb.append('<').append(n).append('>').append(escape(v.toString())).append("</").append(n).append('>');
            }
        }
        sb.append("</").append(prefix).append(call.getName()).append('>');
        sb.append("</soap:Body></soap:Envelope>");
        return sb.toString().getBytes(StandardCharsets.UTF_8);
    }

    @Override
    public void parseResponse(InputStream in) throws IOException {
        hasResult = false;
        result = null;
        Document doc;
        try {
            DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
            f.setNamespaceAware(true);
            doc = f.newDocumentBuilder().parse(in);
        } catch (Exception e) {
            throw new IOException("broken SOAP answer: " + e.getMessage(), e);
        }
        Element env = doc.getDocumentElement();
        if (!"Envelope".equals(env.getLocalName())) {
            throw new IOException("no SOAP envelope in answer");
        }
        Element body = child(env, "Body");
        if (body == null) {
            throw new IOException("no SOAP body in answer");
        }
        Element resp = child(body, null);
        if (resp == null) {
            throw new IOException("empty SOAP body in answer");
        }
        if ("Fault".equals(resp.getLocalName()) && ENV.equals(resp.getNamespaceURI())) {
            Element fs = child(resp, "faultstring");
            throw new IOException("SOAP fault: " + (fs == null ? "" : fs.getTextContent()));
        }
        Element res = child(resp, null);
        if (res == null || "true".equals(res.getAttributeNS(XSI, "nil"))) {
            return;
        }
        String text = res.getTextContent();
        hasResult = true;
        result = text.length() == 0 ? "anyType{}" : text;
    }

    /** First element child with the given local name, or the first element child if name is null. */
    private static Element child(Element parent, String localName) {
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n.getNodeType() == Node.ELEMENT_NODE
                    && (localName == null || localName.equals(n.getLocalName()))) {
                return (Element) n;
            }
        }
        return null;
    }

    static String escape(String s) {
        StringBuilder sb = new StringBuilder(s.length() + 16);
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            switch (c) {
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '&': sb.append("&amp;"); break;
                case '"': sb.append("&quot;"); break;
                case '\r': sb.append("&#13;"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }
}
