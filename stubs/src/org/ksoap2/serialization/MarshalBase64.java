// Stand-in for ksoap2's MarshalBase64: byte[] values are always written as base64, so register is a marker.
package org.ksoap2.serialization;

public class MarshalBase64 {
    /**
     * Registers nothing, unlike ksoap2, where register adds a base64 marshal to the envelope so
     * byte[] values can be written and read.
     */
    public void register(SoapSerializationEnvelope envelope) {
    }
}
