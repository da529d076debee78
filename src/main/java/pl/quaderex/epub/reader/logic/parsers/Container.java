/*
 * Reads a container XML file and returns the full-path attribute of its first rootfile element,
 * which locates the package document. It returns null when the file can't be read or parsed, when
 * no rootfile exists, or when the path is shorter than two characters.
 */
package pl.quaderex.epub.reader.logic.parsers;

import java.io.File;
import java.io.IOException;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class Container {
    
    private static final String FILL_PATH_ATTR = "full-path";
    private static final String ROOTFILE_NAME = "rootfile";
    
    public static String parse(File file) {
        try {
            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            // Must run before newDocumentBuilder so the builder is created with the entity
            // features already off.
            BaseParser.disableExternalEntities(dbf);
            DocumentBuilder db = dbf.newDocumentBuilder();
            Document doc = db.parse(file);
            doc.getDocumentElement().normalize();
            NodeList rootFiles = doc.getElementsByTagName(ROOTFILE_NAME);
            if (rootFiles.getLength() > 0) {
                // Only the first rootfile is considered; later ones are ignored even when the
                // first has no usable path.
                if (rootFiles.item(0).getNodeType() == Node.ELEMENT_NODE) {
                    Element rootFileElement = (Element) rootFiles.item(0);
                    if (rootFileElement.hasAttribute(FILL_PATH_ATTR)) {
                        String attribute = rootFileElement.getAttribute(FILL_PATH_ATTR);
                        // A one-character value falls through to null, e.g. "a" is rejected.
                        if (attribute.length() > 1) {
                            return attribute;
                        }
                    }
                }
            }
        }
        catch (ParserConfigurationException | IOException | SAXException e) {
        }
        return null;
    }
}
