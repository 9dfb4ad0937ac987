/*
 * Exposes five string values to ksoap2 as a KvmSerializable object, so they can be sent as one
 * SOAP request parameter. In index order 0 to 4 they are EncryptionKey, SID, UserID, the terminal
 * serial number and TerminalID, each in the infoNameSpace namespace.
 */
package com.example.administrator.ljl;

import java.util.Hashtable;

import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;

public class TerminalVerKeyEntity extends User
		implements KvmSerializable {
	public static final String terminalNameSpace = infoNameSpace.infonamespace();
	public String SID;
	public String EncryptionKey;
	public String UserID;
	public String TerminalSN;
	public String TerminalID;

	@Override
	public Object getProperty(int index) {
		switch (index) {
		case 0:
			return getEncryptionKey();
		case 1:
			return getSID();
		case 2:
			return getUserID();
		case 3:
			// The serial number comes from getTerminalSN but goes out under the element name "SN".
			return getTerminalSN();
		case 4:
			return getTerminalID();
		}
		return null;
	}

	@Override
	public int getPropertyCount() {
		// Matches indexes 0 to 4 in both switches; any other index gets null from getProperty and
		// leaves info unchanged.
		return 5;
	}

	@Override
	public void setProperty(int index, Object value) {

	}

	@Override
	public void getPropertyInfo(int index, Hashtable hashtable,
			PropertyInfo info) {
		switch (index) {
		case 0:
			info.type = PropertyInfo.STRING_CLASS;
			info.name = "EncryptionKey";
			info.namespace = terminalNameSpace;
			break;
		case 1:
			info.type = PropertyInfo.STRING_CLASS;
			info.name = "SID";
			info.namespace = terminalNameSpace;
			break;
		case 2:
			info.type = PropertyInfo.STRING_CLASS;
			info.name = "UserID";
			info.namespace = terminalNameSpace;
			break;
		case 3:
			info.type = PropertyInfo.STRING_CLASS;
			info.name = "SN";
			info.namespace = terminalNameSpace;
			break;
		case 4:
			info.type = PropertyInfo.STRING_CLASS;
			info.name = "TerminalID";
			info.namespace = terminalNameSpace;
			break;
		}
	}
}
