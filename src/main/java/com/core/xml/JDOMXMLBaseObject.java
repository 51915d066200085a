/*
 * Holds an XML tree as a JDOM Document plus its root element. The tree is built either empty from
 * ROOT_NAME or by parsing a string, and each builder replaces Doc and Root together. Lookups
 * search below Root, so a builder must run first.
 */
package com.core.xml;

import java.io.StringReader;
import java.util.Iterator;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.filter.ElementFilter;
import org.jdom.input.SAXBuilder;
import org.jdom.output.XMLOutputter;

/**
 * 以JDOM文档保存内容的XML基础对象
 */
public class JDOMXMLBaseObject {
	// 根节点名称，子类在创建空文档前设置
	protected String ROOT_NAME = "root";
	protected Document Doc = null;
	protected Element Root = null;

	/**
	 * 创建只有根节点的空文档
	 */
	public void CreateXmlEmpty() {
		// ROOT_NAME is read here, so a subclass must set it before this call.
		Root = new Element(ROOT_NAME);
		Doc = new Document(Root);
	}

	/**
	 * 创建一个元素，由调用者挂到文档中
	 */
	public Element CreateElement(String name) {
		return new Element(name);
	}

	/**
	 * 由XML字符串建立文档
	 */
	public void InitXMLString(String xml) throws Exception {
		Doc = new SAXBuilder().build(new StringReader(xml));
		Root = Doc.getRootElement();
	}

	/**
	 * 取根节点之下第一个同名元素，没有时返回null
	 */
	public Element GetElementByName(String name) {
		if (Root == null) {
			return null;
		}
		// getDescendants searches the whole subtree in document order, so the match may be nested
		// deeply; the root itself is never matched.
		Iterator it = Root.getDescendants(new ElementFilter(name));
		return it.hasNext() ? (Element) it.next() : null;
	}

	/**
	 * Serializes the document passed in, which need not be Doc.
	 */
	public String GetXMLString(Document doc) {
		return new XMLOutputter().outputString(doc);
	}
}
