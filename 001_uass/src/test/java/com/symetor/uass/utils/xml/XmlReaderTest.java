/*
 * Round-trips values through XmlWriter and XmlReader. Markup characters come back unchanged, a
 * null write reads as an empty string and an absent element reads as null. A root other than the
 * one named, or malformed text, raises IllegalArgumentException.
 */
package com.symetor.uass.utils.xml;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class XmlReaderTest {

	@Test
	public void readsBackWhatTheWriterWroteEscapedOrEmpty() {
		XmlWriter w = new XmlWriter("request");
		w.write("transaction", "11");
		w.write("password", "a<b>&\"c'");
		w.write("empty", null);
		XmlReader r = new XmlReader(w.asXML(), "request");
		assertEquals("11", r.read("transaction"));
		assertEquals("a<b>&\"c'", r.read("password"));
		assertEquals("", r.read("empty"));
		assertNull(r.read("missing"));
	}

	@Test(expected = IllegalArgumentException.class)
	public void refusesAnotherRoot() {
		new XmlReader(new XmlWriter().asXML(), "request");
	}

	@Test(expected = IllegalArgumentException.class)
	public void refusesTextThatIsNoXml() {
		new XmlReader("<response><returncode>1000</response>");
	}
}
