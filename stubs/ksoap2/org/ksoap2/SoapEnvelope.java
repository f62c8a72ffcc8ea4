/*
 * Stand-in for ksoap2's SoapEnvelope (ksoap2 is not served by any registry here): a SOAP 1.1
 * envelope, written from headerOut and bodyOut and read back into bodyIn, with kxml2 doing the
 * XML. Only the members the app calls, and those its transport needs.
 */
package org.ksoap2;

import java.io.IOException;

import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.kxml2.kdom.Element;
import org.kxml2.kdom.Node;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

public class SoapEnvelope {
	public static final int VER10 = 100;
	public static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";

	public int version;
	public Element[] headerOut;
	public Object bodyOut;
	public Object bodyIn;
	/** The faultstring of a SOAP Fault answer, null otherwise. */
	protected String faultString;

	/**
	 * The version is stored, but write and parse always use the SOAP 1.1 namespace. This differs
	 * from ksoap2, whose envelope chooses the SOAP 1.2 namespace for VER12.
	 */
	public SoapEnvelope(int version) {
		this.version = version;
	}

	public void write(XmlSerializer writer) throws IOException {
		writer.setPrefix("v", ENV);
		writer.startTag(ENV, "Envelope");
		writer.startTag(ENV, "Header");
		if (headerOut != null) {
			for (Element element : headerOut) {
				writeElement(writer, element);
			}
		}
		writer.endTag(ENV, "Header");
		writer.startTag(ENV, "Body");
		SoapObject request = (SoapObject) bodyOut;
		writer.startTag(request.getNamespace(), request.getName());
		writeProperties(writer, request);
		writer.endTag(request.getNamespace(), request.getName());
		writer.endTag(ENV, "Body");
		writer.endTag(ENV, "Envelope");
		writer.endDocument();
	}

	/** A header element with its prefixes, attributes, text and child elements. */
	private void writeElement(XmlSerializer writer, Element element) throws IOException {
		for (int i = 0; i < element.getNamespaceCount(); i++) {
			writer.setPrefix(element.getNamespacePrefix(i), element.getNamespaceUri(i));
		}
		writer.startTag(element.getNamespace(), element.getName());
		for (int i = 0; i < element.getAttributeCount(); i++) {
			writer.attribute(element.getAttributeNamespace(i), element.getAttributeName(i), element.getAttributeValue(i));
		}
		for (int i = 0; i < element.getChildCount(); i++) {
			if (element.getType(i) == Node.ELEMENT) {
				writeElement(writer, element.getElement(i));
			} else {
				writer.text(element.getText(i));
			}
		}
		writer.endTag(element.getNamespace(), element.getName());
	}

	/** Each property in its own namespace, or else in its parent's; a SoapObject value nests. */
	private void writeProperties(XmlSerializer writer, SoapObject parent) throws IOException {
		for (int i = 0; i < parent.getPropertyCount(); i++) {
			PropertyInfo property = parent.getPropertyInfo(i);
			String namespace = property.getNamespace();
			if (namespace == null || namespace.length() == 0) {
				namespace = parent.getNamespace();
			}
			writer.startTag(namespace, property.getName());
			Object value = property.getValue();
			if (value instanceof SoapObject) {
				writeProperties(writer, (SoapObject) value);
			} else if (value != null) {
				writer.text(value.toString());
			}
			writer.endTag(namespace, property.getName());
		}
	}

	public void parse(XmlPullParser parser) throws IOException, XmlPullParserException {
		parser.nextTag();
		parser.require(XmlPullParser.START_TAG, ENV, "Envelope");
		while (parser.nextTag() == XmlPullParser.START_TAG) {
			if (ENV.equals(parser.getNamespace()) && "Body".equals(parser.getName()) && parser.nextTag() == XmlPullParser.START_TAG) {
				Object body = readElement(parser);
				// A Fault stays a plain SoapObject in bodyIn, and only its faultstring is kept
				// aside. This differs from ksoap2, which parses a Fault body into a SoapFault
				// object and stores that in bodyIn.
				if (ENV.equals(parser.getNamespace()) && "Fault".equals(parser.getName())) {
					faultString = body instanceof SoapObject ? ((SoapObject) body).getProperty("faultstring").toString() : "";
				}
				bodyIn = body;
			}
			skipToEnd(parser);
		}
	}

	/** An element with child elements becomes a SoapObject, one without them its text. */
	private Object readElement(XmlPullParser parser) throws IOException, XmlPullParserException {
		SoapObject object = null;
		StringBuilder text = new StringBuilder();
		String namespace = parser.getNamespace();
		String name = parser.getName();
		int event;
		while ((event = parser.next()) != XmlPullParser.END_TAG) {
			if (event == XmlPullParser.TEXT) {
				text.append(parser.getText());
			} else if (event == XmlPullParser.START_TAG) {
				if (object == null) {
					object = new SoapObject(namespace, name);
				}
				PropertyInfo property = new PropertyInfo();
				property.setName(parser.getName());
				property.setNamespace(parser.getNamespace());
				property.setValue(readElement(parser));
				object.addProperty(property);
			}
		}
		return object != null ? object : text.toString();
	}

	private void skipToEnd(XmlPullParser parser) throws IOException, XmlPullParserException {
		int depth = parser.getDepth();
		while (parser.getEventType() != XmlPullParser.END_TAG || parser.getDepth() > depth) {
			parser.next();
		}
	}
}
