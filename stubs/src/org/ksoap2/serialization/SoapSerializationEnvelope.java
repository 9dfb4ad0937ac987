// Stand-in for ksoap2's SoapSerializationEnvelope: writes SoapObject/KvmSerializable bodies as SOAP 1.1
// XML and reads answers into SoapObject/SoapPrimitive trees.
package org.ksoap2.serialization;

import java.io.IOException;
import java.io.InputStream;
import java.util.Base64;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.ksoap2.SoapEnvelope;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class SoapSerializationEnvelope extends SoapEnvelope {
    /**
     * Never read in this stub, so setting it changes nothing in write or read, unlike ksoap2,
     * where it changes how the request is serialized.
     */
    public boolean dotNet;
    private final Map<Class, String> mappings = new HashMap<Class, String>();

    public SoapSerializationEnvelope(int version) {
        super(version);
    }

    /** KvmSerializable objects of this class write their children in this namespace. */
    public void addMapping(String namespace, String name, Class clazz) {
        // The name argument is ignored and the mapping is used only to pick a namespace when
        // writing, whereas ksoap2 also uses the namespace and name pair to build objects of this
        // class when reading.
        mappings.put(clazz, namespace);
    }

    /** The MethodResult element: SoapPrimitive, SoapObject, or null when absent or nil. */
    public Object getResponse() {
        // Only the first child is returned here, while ksoap2 returns a Vector of all children
        // when the body holds more than one, and throws a stored SoapFault.
        if (bodyIn instanceof SoapObject && ((SoapObject) bodyIn).getPropertyCount() > 0) {
            return ((SoapObject) bodyIn).getProperty(0);
        }
        return null;
    }

    @Override
    public String write() {
        StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"")
                .append(ENV).append("\" xmlns:i=\"").append(XSI).append("\"><soap:Body>");
        SoapObject so = (SoapObject) bodyOut;
        writeElement(sb, so.name, so.namespace, so, null);
        return sb.append("</soap:Body></soap:Envelope>").toString();
    }

    private void writeElement(StringBuilder sb, String name, String ns, Object value, String outerNs) {
        sb.append('<').append(name);
        if (ns != null && !ns.equals(outerNs)) {
            sb.append(" xmlns=\"");
            escape(sb, ns);
            sb.append('"');
        } else {
            ns = outerNs;
        }
        if (value == null) {
            sb.append(" i:nil=\"true\"/>");
            return;
        }
        sb.append('>');
        if (value instanceof SoapObject) {
            SoapObject so = (SoapObject) value;
            for (PropertyInfo p : so.properties) {
                writeElement(sb, p.name, p.namespace != null ? p.namespace : so.namespace, p.value, ns);
            }
        } else if (value instanceof KvmSerializable) {
            KvmSerializable k = (KvmSerializable) value;
            for (int i = 0; i < k.getPropertyCount(); i++) {
                PropertyInfo p = new PropertyInfo();
                k.getPropertyInfo(i, new Hashtable(), p);
                writeElement(sb, p.name, p.namespace != null ? p.namespace : mappings.get(value.getClass()),
                        k.getProperty(i), ns);
            }
        } else if (value instanceof byte[]) {
            sb.append(Base64.getEncoder().encodeToString((byte[]) value));
        } else {
            escape(sb, value.toString());
        }
        sb.append("</").append(name).append('>');
    }

    private static void escape(StringBuilder sb, String s) {
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            switch (c) {
                case '&': sb.append("&amp;"); break;
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '"': sb.append("&quot;"); break;
                case '\r': sb.append("&#13;"); break;
                default: sb.append(c);
            }
        }
    }

    @Override
    public void read(InputStream in) throws IOException {
        Element root;
        try {
            DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
            f.setNamespaceAware(true);
            f.setCoalescing(true);
            root = f.newDocumentBuilder().parse(in).getDocumentElement();
        } catch (Exception e) {
            throw new IOException("bad SOAP answer: " + e, e);
        }
        Element body = child(root, "Body");
        Element first = body == null ? null : child(body, null);
        if (first != null && "Fault".equals(first.getLocalName())) {
            Element s = child(first, "faultstring");
            // A Fault becomes a plain IOException carrying only the faultstring text, where ksoap2
            // throws a SoapFault with the code, string and detail.
            throw new IOException("SOAP Fault: " + (s == null ? "" : s.getTextContent()));
        }
        bodyIn = first == null ? null : toValue(first);
    }

    /** First child element with this local name (any name when null). */
    private static Element child(Element e, String localName) {
        for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element && (localName == null || localName.equals(n.getLocalName()))) {
                return (Element) n;
            }
        }
        return null;
    }

    /** nil -> null; element children -> SoapObject; text -> SoapPrimitive; empty -> empty SoapObject (named anyType if typed). */
    private static Object toValue(Element e) {
        if ("true".equals(e.getAttributeNS(XSI, "nil"))) {
            return null;
        }
        SoapObject so = new SoapObject(e.getNamespaceURI(), e.hasAttributeNS(XSI, "type") ? "anyType" : e.getLocalName());
        StringBuilder text = new StringBuilder();
        for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element) {
                PropertyInfo p = new PropertyInfo();
                p.name = n.getLocalName();
                p.namespace = n.getNamespaceURI();
                p.value = toValue((Element) n);
                so.addProperty(p);
            } else if (n.getNodeType() == Node.TEXT_NODE || n.getNodeType() == Node.CDATA_SECTION_NODE) {
                text.append(n.getNodeValue());
            }
        }
        if (so.getPropertyCount() == 0 && text.length() > 0) {
            return new SoapPrimitive(so.namespace, so.name, text.toString());
        }
        return so;
    }
}
