/*
 * Shared DOM helpers that the parsers in this package extend or call. They cover attribute lookup
 * that tells absent from empty, and first-match element lookup by local name. They also give tag
 * names that don't depend on the locale, and they harden a DocumentBuilderFactory before it
 * creates a builder.
 */
package pl.quaderex.epub.reader.logic.parsers;

import java.util.Locale;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class BaseParser {
	/**
	 * Returns null for a missing attribute, where plain getAttribute would return an empty string,
	 * so callers can tell absent from blank.
	 */
	protected String getElementAttribute(Element element, String attr) {
		if(element.hasAttribute(attr)) {
			return element.getAttribute(attr);
		}
		else {
			return null;
		}
	}
	/**
	 * Searches all descendants at any depth and in any namespace, matching only the local name,
	 * and returns the first in document order or null. Local names exist only when the factory was
	 * namespace-aware.
	 */
	protected Element getElementFromPackage(Element packageTag, String tag) {
		NodeList nodes = packageTag
				.getElementsByTagNameNS(
                        "*", tag);
		return nodes.getLength() > 0 ? (Element) nodes.item(0) : null;
	}
	
	protected String getElementName(Element element) {
		// Lowercases with a fixed locale so tag comparisons don't shift with the default locale;
		// any prefix stays, e.g. "dc:Title" becomes "dc:title".
		return element.getNodeName().toLowerCase(Locale.ENGLISH);
	}

	// Keeps book files from pulling in external entities or DTDs, where the parser supports it
	static void disableExternalEntities(DocumentBuilderFactory dbf) {
		setFeatureIfSupported(dbf, "http://xml.org/sax/features/external-general-entities", false);
		setFeatureIfSupported(dbf, "http://xml.org/sax/features/external-parameter-entities", false);
		setFeatureIfSupported(dbf, "http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
	}

	private static void setFeatureIfSupported(DocumentBuilderFactory dbf, String feature, boolean value) {
		// An unsupported feature is skipped instead of aborting, so parsing goes on with whichever
		// of these settings the installed parser accepts.
		try {
			dbf.setFeature(feature, value);
		} catch (ParserConfigurationException e) {
			// feature not supported by this parser
		}
	}
}
