/*
 * Stand-in for ksoap2's SoapSerializationEnvelope (ksoap2 is not served by any registry here):
 * the envelope the app fills with its request object and reads its answer from.
 */
package org.ksoap2.serialization;

import java.io.IOException;

import org.ksoap2.SoapEnvelope;

public class SoapSerializationEnvelope extends SoapEnvelope {
	public boolean dotNet;

	public SoapSerializationEnvelope(int version) {
		super(version);
	}

	public void setOutputSoapObject(Object soapObject) {
		bodyOut = soapObject;
	}

	/** The answer's first property; a SOAP Fault throws with its faultstring. */
	public Object getResponse() throws IOException {
		if (faultString != null) {
			// ksoap2 throws a SoapFault here; this stub throws a plain IOException holding the
			// faultstring.
			throw new IOException("SOAP Fault: " + faultString);
		}
		if (bodyIn instanceof SoapObject && ((SoapObject) bodyIn).getPropertyCount() > 0) {
			return ((SoapObject) bodyIn).getProperty(0);
		}
		return null;
	}
}
