/*
 * Collects elements in call order and wraps them in the root element, response by default, behind
 * a UTF-8 XML declaration when asXML is called.
 */
package com.symetor.uass.utils.xml;

/** 认证协议的请求/应答报文: 根元素下依次写入的元素 */
public class XmlWriter {

	private final String root;

	private final StringBuilder body = new StringBuilder();

	public XmlWriter() {
		this("response");
	}

	public XmlWriter(String root) {
		this.root = root;
	}

	public void write(String name, String value) {
		body.append('<').append(name).append('>');
		// A null value writes an empty element.
		if (value != null) {
			body.append(escape(value));
		}
		body.append("</").append(name).append('>');
	}

	public String asXML() {
		return "<?xml version=\"1.0\" encoding=\"UTF-8\"?><" + root + ">" + body + "</" + root + ">";
	}

	static String escape(String s) {
		// The ampersand is replaced first so that the & of the later entities is not escaped
		// twice. Element names are not escaped at all.
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
}
