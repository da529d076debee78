/*
 * Builds a Nav table of contents from an XHTML navigation document. parse finds the first nav
 * element whose epub:type is exactly "toc" and takes the first ol directly under it. parseLi turns
 * each direct li child of that list into a SimpleNavPoint and recurses into nested ol lists to
 * build the tree. A read or parse failure is swallowed, and the Nav is returned with navMap not
 * assigned, as it also is when no toc nav exists.
 */
package pl.quaderex.epub.reader.logic.parsers;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

import pl.quaderex.epub.reader.model.Nav;
import pl.quaderex.epub.reader.model.toc.SimpleNavPoint;

public class NavParser extends BaseParser {

	private final static String A_TAG = "a";
	private final static String HREF_ATTR = "href";
	private final static String LI_TAG = "li";
	private final static String NAV_TAG = "nav";
	private final static String OL_TAG = "ol";
	private final static String TOC_TYPE = "toc";
	private final static String TYPE_ATTR = "epub:type";

	public Nav parse(File file) {
		Nav toc = new Nav();
		try {
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			// Kept namespace-unaware so the epub:type attribute is looked up by its literal
			// prefixed name.
			dbf.setNamespaceAware(false);
			disableExternalEntities(dbf);
			DocumentBuilder db = dbf.newDocumentBuilder();
			Document doc = db.parse(file);
			doc.getDocumentElement().normalize();

			// <html> tag
			Element htmlElement = doc.getDocumentElement();
			// Matches nav elements at any depth, comparing the name case-sensitively.
			NodeList nav = htmlElement.getElementsByTagName(NAV_TAG);
			int navCount = nav.getLength();
			if (navCount > 0) {
				// Find TOC in all <nav> tags
				Element navToc = null;
				for (int i = 0; i < navCount; i++) {
					if (nav.item(i).getNodeType() == Node.ELEMENT_NODE) {
						Element navElement = (Element) nav.item(i);
						String type = getElementAttribute(navElement, TYPE_ATTR);
						// The whole attribute must equal "toc"; a value listing several types,
						// such as "toc landmarks", is not matched.
						if (type != null && type.equals(TOC_TYPE)) {
							navToc = navElement;
							break;
						}
					}
				}
				// TOC parsing
				if (navToc != null) {
					toc.navMap = new ArrayList<SimpleNavPoint>();
					NodeList navNodes = navToc.getChildNodes();
					int count = navNodes.getLength();
					for (int i = 0; i < count; i++) {
						if (navNodes.item(i).getNodeType() == Node.ELEMENT_NODE) {
							Element element = (Element) navNodes.item(i);
							if (getElementName(element).equals(OL_TAG)) {
								NodeList liElements = element.getChildNodes();
								int liCount = liElements.getLength();
								for (int j = 0; j < liCount; j++) {
									if (liElements.item(j).getNodeType() == Node.ELEMENT_NODE) {
										Element liElement = (Element) liElements
												.item(j);
										if (getElementName(liElement).equals(LI_TAG)) {
											toc.navMap.add(parseLi(liElement));
										}
									}
								}
								// Stops after the first ol, so any later lists in the same nav are
								// ignored.
								break;
							}
						}
					}
				}
			}
		} catch (ParserConfigurationException | IOException | SAXException e) {
		}
		return toc;
	}

	/**
	 * Each a child sets href and name, and a later a overwrites an earlier one; name is the full
	 * text content, including the text of nested markup. A child ol adds one point per direct li
	 * child and recurses for every level of nesting.
	 */
	private SimpleNavPoint parseLi(Element liElement) {
		SimpleNavPoint point = new SimpleNavPoint();
		NodeList nodes = liElement.getChildNodes();
		int count = nodes.getLength();
		for (int i = 0; i < count; i++) {
			if (nodes.item(i).getNodeType() == Node.ELEMENT_NODE) {
				Element element = (Element) nodes.item(i);
				if (getElementName(element).equals(A_TAG)) {
					point.href = getElementAttribute(element, HREF_ATTR);
					point.name = element.getTextContent();
				} else if (getElementName(element).equals(OL_TAG)) {
					NodeList liChildElements = element.getChildNodes();
					int liCount = liChildElements.getLength();
					for (int j = 0; j < liCount; j++) {
						if (liChildElements.item(j).getNodeType() == Node.ELEMENT_NODE) {
							Element liChildElement = (Element) liChildElements
									.item(j);
							if (getElementName(liChildElement).equals(LI_TAG)) {
								point.navPoints.add(parseLi(liChildElement));
							}
						}
					}
				}
			}
		}
		return point;
	}

}
