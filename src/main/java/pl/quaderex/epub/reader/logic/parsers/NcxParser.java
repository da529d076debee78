/*
 * Builds an Ncx table of contents from an NCX XML file. parse finds the first element named
 * exactly "navMap", and parseNavPoint turns each of its direct navPoint children into a NavPoint.
 * parseNavPoint fills the id, play order, label and content source and recurses into nested
 * navPoints. getElementChildNodes supplies the element-only child lists it walks. On a read or
 * parse failure the error is swallowed and the Ncx is returned with navMap not assigned.
 */
package pl.quaderex.epub.reader.logic.parsers;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

import pl.quaderex.epub.reader.model.Ncx;
import pl.quaderex.epub.reader.model.ncx.NavPoint;

public class NcxParser extends BaseParser {
	
	private final static String CONTENT_TAG = "content";
	private final static String ID_ATTR = "id";
	private final static String NAV_LABEL_TAG = "navlabel";
	private final static String NAV_MAP_TAG = "navMap";
	private final static String NAV_POINT_TAG = "navpoint";
	private final static String PLAY_ORDER_ATTR = "playorder";
	private final static String SRC_ATTR = "src";
	
    public Ncx parse(File file) {
    	
        Ncx ncx = new Ncx();

        try {
            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            dbf.setNamespaceAware(false);
            disableExternalEntities(dbf);
            DocumentBuilder db = dbf.newDocumentBuilder();
            Document doc = db.parse(file);
            doc.getDocumentElement().normalize();
            // getElementsByTagName compares case-sensitively, unlike the lowercased child-name
            // checks below, so only "navMap" spelled this way is found.
            NodeList navMap = doc.getDocumentElement().getElementsByTagName(NAV_MAP_TAG);
            if(navMap.getLength() > 0) {
            	ncx.navMap = new ArrayList<NavPoint>();
            	// Only the first navMap is read; children other than navPoint elements are
            	// skipped.
            	NodeList navPoints = navMap.item(0).getChildNodes();
            	int count = navPoints.getLength();
            	for(int i = 0; i < count; i++) {
            		if(navPoints.item(i).getNodeType() == Node.ELEMENT_NODE) {
            			Element navPointElement = (Element) navPoints.item(i);
            			if(getElementName(navPointElement).equals(NAV_POINT_TAG)) {
            				ncx.navMap.add(parseNavPoint(navPointElement));
            			}
            		}
            	}
            }
        } catch (ParserConfigurationException | IOException | SAXException e) {
        }
        
        return ncx;
    }
	
    private NavPoint parseNavPoint(Element navPointElement) {
    	NavPoint point = new NavPoint();
    	point.id = getElementAttribute(navPointElement, ID_ATTR);
    	// Kept as the raw attribute string, or null when absent; no numeric parsing happens here.
    	point.playOrder = getElementAttribute(navPointElement, PLAY_ORDER_ATTR);
    	List<Element> nodes = getElementChildNodes(navPointElement);
    	// Repeated navLabel or content children overwrite earlier ones, so the last wins; nested
    	// navPoints are added in document order.
    	for(Element node : nodes) {
    		if(getElementName(node).equals(NAV_LABEL_TAG)) {
    			// The label is the text of the first element child of navLabel; text placed
    			// directly in navLabel with no child element leaves label unset.
    			List<Element> childs = getElementChildNodes(node);
    			if(childs.size() > 0) {
        			point.label = childs.get(0).getTextContent();
    			}
    		}
    		else if(getElementName(node).equals(CONTENT_TAG)) {
    			point.content = getElementAttribute(node, SRC_ATTR);
    		}
    		else if(getElementName(node).equals(NAV_POINT_TAG)) {
    			point.navPoints.add(parseNavPoint(node));
    		}
    	}
    	return point;
    }
    
    /**
     * Returns only element children, skipping text, comments and other node types, so whitespace
     * between tags doesn't disturb index access such as childs.get(0).
     */
    private List<Element> getElementChildNodes(Element element){
    	List<Element> childNodes = new ArrayList<Element>();
    	NodeList nodes = element.getChildNodes();
    	int count = nodes.getLength();
    	for(int i = 0; i < count; i++) {
    		if(nodes.item(i).getNodeType() == Node.ELEMENT_NODE) {
    			Element child = (Element) nodes.item(i);
    			if(child.getNodeType() == Node.ELEMENT_NODE) {
    				childNodes.add(child);
    			}
    		}
    	}
    	return childNodes;
    }
}
