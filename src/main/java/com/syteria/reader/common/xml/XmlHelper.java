/*
 * Converts between XML text or streams and DOM trees, and reads and writes the direct child tags
 * of a DOM node. Both parsing overloads use a factory that turns off external entities where the
 * parser supports this. On failure they print the stack trace and return null instead of throwing.
 * The tag helpers all rely on getChildNode, which finds the first direct child with a given node
 * name. insertTag adds new elements through the node's owner document.
 */
package com.syteria.reader.common.xml;

import java.io.InputStream;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

public class XmlHelper {
	public static String stringOf(Node xml) throws TransformerException {
		Transformer xmlTransformer = TransformerFactory.newInstance().newTransformer();
		StringWriter writer = new StringWriter();
		StreamResult result = new StreamResult(writer);
		xmlTransformer.transform(new DOMSource(xml), result);
		String stringXml = writer.toString();
		// A Document keeps the XML declaration that the transformer writes. For any other node,
		// only the text after a leading <?...?> is kept, and output that does not start that way
		// is returned unchanged.
		if (!(xml instanceof Document)) {
			Pattern pattern = Pattern.compile("\\<\\?.*\\?\\>(.*)", Pattern.DOTALL);
			Matcher matcher = pattern.matcher(stringXml);
			if (matcher.matches())
				stringXml = matcher.group(1);
		}
		return stringXml;
	}

	/**
	 * Returns null when the text is not well-formed or no builder can be made, so callers must
	 * check for null.
	 */
	public static Document documentOf(String stringXml) {
		Document document;
		try {
			DocumentBuilderFactory xmlFactory = newParsingFactory();
			DocumentBuilder xmlBuilder = xmlFactory.newDocumentBuilder();
			document = xmlBuilder.parse(new InputSource(new StringReader(stringXml)));
		} catch (Exception e) {
			e.printStackTrace();
			document = null;
		}
		return document;
	}

	public static Document documentOf(InputStream streamXml) {
		Document document;
		try {
			DocumentBuilderFactory xmlFactory = newParsingFactory();
			DocumentBuilder xmlBuilder = xmlFactory.newDocumentBuilder();
			document = xmlBuilder.parse(streamXml);
		} catch (Exception e) {
			e.printStackTrace();
			document = null;
		}
		return document;
	}

	// Factory for parsing that does not resolve external entities where the parser allows it.
	private static DocumentBuilderFactory newParsingFactory() {
		DocumentBuilderFactory xmlFactory = DocumentBuilderFactory.newInstance();
		try {
			xmlFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			xmlFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		} catch (ParserConfigurationException e) {
			// the parser does not support these features
		}
		return xmlFactory;
	}

	/**
	 * Builds a new empty Document whose only child is the returned element, so later insertTag
	 * calls can reach the document. Returns null if no builder can be made.
	 */
	public static Element newRoot(String tagName) {
		Element root;
		try {
			DocumentBuilderFactory xmlFactory = DocumentBuilderFactory.newInstance();
			DocumentBuilder xmlBuilder = xmlFactory.newDocumentBuilder();
			Document xml = xmlBuilder.newDocument();
			root = xml.createElement(tagName);
			xml.appendChild(root);
		} catch (Exception e) {
			e.printStackTrace();
			root = null;
		}
		return root;
	}

	/**
	 * A missing tag gives a null string, and Long.valueOf then throws NumberFormatException. Text
	 * with spaces or non-digits throws the same way, and getTagInt behaves alike.
	 */
	public static long getTagLong(Node xmlNode, String tagName) {
		return Long.valueOf(getTagString(xmlNode, tagName));
	}

	public static int getTagInt(Node xmlNode, String tagName) {
		return Integer.valueOf(getTagString(xmlNode, tagName));
	}

	/**
	 * The default is used only when the tag is absent. A present but empty tag yields "".
	 */
	public static String optTagString(Node xmlNode, String tagName, String defString) {
		String tagString = getTagString(xmlNode, tagName);
		if (tagString == null)
			tagString = defString;
		return tagString;
	}

	public static String getTagString(Node xmlNode, String tagName) {
		Node child = getChildNode(xmlNode, tagName);
		// getTextContent joins the text of all descendants, so for <a>1<b>2</b></a> tag a reads
		// "12".
		return child != null ? child.getTextContent() : null;
	}

	public static Element insertTag(Node xmlNode, String tagName, String tagValue) {
		Element child = insertTag(xmlNode, tagName);
		child.setTextContent(tagValue);
		return child;
	}

	public static Element insertTag(Node xmlNode, String tagName) {
		// getOwnerDocument is null on a Document itself. xmlNode must therefore be a node inside a
		// document, such as the root from newRoot.
		Element child = xmlNode.getOwnerDocument().createElement(tagName);
		xmlNode.appendChild(child);
		return child;
	}

	public static boolean hasTag(Node xmlNode, String tagName) {
		return getTag(xmlNode, tagName) != null;
	}

	public static Element getTag(Node xmlNode, String tagName) {
		Node xmlChild = getChildNode(xmlNode, tagName);
		if (xmlChild instanceof Element)
			xmlChild = (Element) xmlChild;
		else
			xmlChild = null;
		return (Element) xmlChild;
	}

	public static Node getChildNode(Node xmlNode, String nodeName) {
		// Only direct children are searched, in document order, and the first name match wins. For
		// elements the node name is the tag name including any prefix.
		if (xmlNode.hasChildNodes()) {
			for (Node child = xmlNode.getFirstChild(); child != null; child = child.getNextSibling()) {
				if (child.getNodeName().equals(nodeName))
					return child;
			}
			return null;
		} else {
			return null;
		}
	}
}
