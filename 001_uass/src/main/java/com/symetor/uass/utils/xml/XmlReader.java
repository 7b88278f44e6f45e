/*
 * Parses the whole XML text once in the constructor and keeps the name and text of each element
 * directly under the root, in document order. read and getMap only look into that map. Parse
 * failures become IllegalArgumentException, and a root name, when given, must match.
 */
package com.symetor.uass.utils.xml;

import java.io.StringReader;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/** 读取XmlWriter写出的报文: 根元素下的元素名与文本 */
public class XmlReader {

	private final Map<String, String> map = new LinkedHashMap<String, String>();

	public XmlReader(String xml) {
		this(xml, null);
	}

	public XmlReader(String xml, String root) {
		try {
			DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
			// With this parser feature set, any document containing a DOCTYPE declaration fails to
			// parse.
			f.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			Element e = f.newDocumentBuilder().parse(new InputSource(new StringReader(xml))).getDocumentElement();
			if (root != null && !root.equals(e.getNodeName())) {
				throw new IllegalArgumentException("根元素不是" + root + ":" + e.getNodeName());
			}
			NodeList children = e.getChildNodes();
			for (int i = 0; i < children.getLength(); i++) {
				Node n = children.item(i);
				// Only element children count, and for a repeated name only the first is kept.
				// getTextContent joins all text beneath the element, so nested markup is
				// flattened.
				if (n.getNodeType() == Node.ELEMENT_NODE && !map.containsKey(n.getNodeName())) {
					map.put(n.getNodeName(), n.getTextContent());
				}
			}
		} catch (IllegalArgumentException e) {
			// Rethrown as is, so the root-name message is not wrapped by the generic handler
			// below.
			throw e;
		} catch (Exception e) {
			throw new IllegalArgumentException("报文解析错误:" + e.getMessage(), e);
		}
	}

	public String read(String name) {
		return map.get(name);
	}

	/**
	 * Returns the map field itself, not a copy.
	 */
	public Map<String, String> getMap() {
		return map;
	}
}
