// Replacement for the XMPP ping IQ (XEP-0199) that smackx 3.2.1 does not have: an IQ whose child is
// <ping xmlns='urn:xmpp:ping'/>. Written from this app's calls only.
package org.jivesoftware.smackx.packet;

import org.jivesoftware.smack.packet.IQ;

public class Ping extends IQ {

	@Override
	public String getChildElementXML() {
		return "<ping xmlns='urn:xmpp:ping'/>";
	}
}
