/*
 * Parses an OPF package document into an Opf model. parse reads the package element's version and
 * records the file's absolute path. It then passes the first metadata, manifest and spine elements
 * found under the package to parseMetadata, parseManifest and parseSpine, each of which returns
 * null when its element is missing. Unlike the other parsers, this one uses a namespace-aware
 * factory, which getElementFromPackage needs for its local-name lookup. On a read or parse failure
 * the stack trace is printed and the Opf is returned as constructed, with none of these fields
 * assigned.
 */
package pl.quaderex.epub.reader.logic.parsers;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

import pl.quaderex.epub.reader.model.Opf;
import pl.quaderex.epub.reader.model.opf.Itemref;
import pl.quaderex.epub.reader.model.opf.Manifest;
import pl.quaderex.epub.reader.model.opf.Metadata;
import pl.quaderex.epub.reader.model.opf.ResourceItem;
import pl.quaderex.epub.reader.model.opf.Spine;

public class OpfParser extends BaseParser {
	
	private final static String FALLBACK_ATTR = "fallback"; 
	private final static String HREF_ATTR = "href";
	private final static String ID_ATTR = "id";
	private final static String IDREF_ATTR = "idref";
	private final static String LEFT_ATTR = "page-spread-left";
	private final static String MANIFEST_TAG = "manifest";
	private final static String MEDIA_TYPE_ATTR = "media-type";
	private final static String META_TAG = "meta";
	private final static String METADATA_TAG = "metadata";
	private final static String PROPERTIES_ATTR = "properties";
	private final static String RIGHT_ATTR = "page-spread-right";
	private final static String SPINE_TAG = "spine";
	private final static String VERSION_ATTR = "version";
	
	private final static String DC_NS = "dc:";

    public Opf parse(File file) {
        Opf opf = new Opf();

        try {
            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            // Even with namespace awareness, getNodeName returns the prefixed name, which is why
            // parseMetadata strips "dc:" itself.
            dbf.setNamespaceAware(true);
            disableExternalEntities(dbf);
            DocumentBuilder db = dbf.newDocumentBuilder();
            Document doc = db.parse(file);
            doc.getDocumentElement().normalize();
            Element packageTag = doc.getDocumentElement();
            // An absent version attribute reaches parseVersion as an empty string and ends up as
            // 0.0.
            opf.version = parseVersion(packageTag.getAttribute(VERSION_ATTR));
            opf.OPFLocation = file.getAbsolutePath();
            // The three sections are looked up independently, so a missing one leaves only its own
            // field null.
            opf.metadata = parseMetadata(getElementFromPackage(packageTag, METADATA_TAG));
            opf.manifest = parseManifest(getElementFromPackage(packageTag, MANIFEST_TAG));
            opf.spine = parseSpine(getElementFromPackage(packageTag, SPINE_TAG));
        } catch (ParserConfigurationException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (SAXException e) {
            e.printStackTrace();
        }

        return opf;
    }

    /**
     * Maps each element child of metadata to a Metadata field by comparing its lowercased,
     * "dc:"-stripped name with entries of Metadata.requiredFields() and optionalFields() at fixed
     * indexes, so those arrays must keep the order these checks assume. Title and creator keep the
     * first occurrence; every other field is overwritten, so its last occurrence wins. Names
     * matching no entry are ignored.
     */
    private Metadata parseMetadata(Element element) {
        Metadata metadata = null;
        if(element != null) {
        	metadata = new Metadata();
        	String[] required = Metadata.requiredFields();
        	String[] optional = Metadata.optionalFields();
        	NodeList nodes = element.getChildNodes();
        	int count = nodes.getLength();
        	for(int i = 0; i < count; i++) {
        		if(nodes.item(i).getNodeType() == Node.ELEMENT_NODE) {
        			Element childElement = (Element) nodes.item(i);
        			// Compared with the exact node name, not lowercased, so only a meta element
        			// written without a prefix in this case is skipped; other spellings fall
        			// through to the matching below.
        			if(childElement.getNodeName().equals(META_TAG)) {
        				continue;
        			}
        			else {
        				// Removes every "dc:" occurrence, e.g. "dc:Title" becomes "title", so
        				// prefixed and unprefixed forms compare alike.
        				String simpleName = getElementName(childElement).replace(DC_NS, "");
        				if(simpleName.equals(required[0])) {
        					metadata.identifier = childElement.getTextContent();
        				}
        				if(simpleName.equals(required[2])) {
        					metadata.language = childElement.getTextContent();
        				}
        				if(simpleName.equals(required[1])) {
        					if(metadata.titleSingle == null) {
            					metadata.titleSingle = childElement.getTextContent();
        					}
        				}
        				if(simpleName.equals(optional[0])) {
        					metadata.contributor = childElement.getTextContent();
        				}
        				if(simpleName.equals(optional[1])) {
        					metadata.coverage = childElement.getTextContent();
        				}
        				if(simpleName.equals(optional[2])) {
        					if(metadata.creatorSingle == null) {
        						metadata.creatorSingle = childElement.getTextContent();
        					}
        				}
        				if(simpleName.equals(optional[3])) {
        					metadata.date = childElement.getTextContent();
        				}
        				if(simpleName.equals(optional[4])) {
        					metadata.description = childElement.getTextContent();
        				}
        				if(simpleName.equals(optional[5])) {
        					metadata.format = childElement.getTextContent();
        				}
        				if(simpleName.equals(optional[6])) {
        					metadata.publisher = childElement.getTextContent();
        				}
        				if(simpleName.equals(optional[7])) {
        					metadata.relation = childElement.getTextContent();
        				}
        				if(simpleName.equals(optional[8])) {
        					metadata.rights = childElement.getTextContent();
        				}
        				if(simpleName.equals(optional[9])) {
        					metadata.source = childElement.getTextContent();
        				}
        				if(simpleName.equals(optional[10])) {
        					metadata.subject = childElement.getTextContent();
        				}
        				if(simpleName.equals(optional[11])) {
        					metadata.type = childElement.getTextContent();
        				}
        			}
        		}
        	}
        }
        return metadata;
    }
    
    /**
     * Every element child becomes a ResourceItem whatever its tag name, with each missing
     * attribute passed as null; items are added in document order.
     */
    private Manifest parseManifest(Element element) {
    	Manifest manifest = null;
    	if(element != null) {
    		manifest = new Manifest();
        	NodeList nodes = element.getChildNodes();
        	int count = nodes.getLength();
        	for(int i = 0; i < count; i++) {
        		if(nodes.item(i).getNodeType() == Node.ELEMENT_NODE) {
        			Element childElement = (Element) nodes.item(i);
        			manifest.items.add(new ResourceItem(
        					getElementAttribute(childElement, ID_ATTR),
        					getElementAttribute(childElement, HREF_ATTR),
        					getElementAttribute(childElement, MEDIA_TYPE_ATTR),
        					getElementAttribute(childElement, PROPERTIES_ATTR),
        					getElementAttribute(childElement, FALLBACK_ATTR)));
        		}
        	}
    	}
    	return manifest;
    }
    
    private Spine parseSpine(Element element) {
    	Spine spine = null;
    	if(element != null) {
    		spine = new Spine();
        	NodeList nodes = element.getChildNodes();
        	int count = nodes.getLength();
        	for(int i = 0; i < count; i++) {
        		if(nodes.item(i).getNodeType() == Node.ELEMENT_NODE) {
        			Element childElement = (Element) nodes.item(i);
        			Itemref item = new Itemref();
        			// Uses plain getAttribute, so a missing idref becomes an empty string rather
        			// than null, unlike the other attributes read here.
        			item.idref = childElement.getAttribute(IDREF_ATTR);
        			String properties = getElementAttribute(childElement, PROPERTIES_ATTR);
        			if(properties != null) {
        				// The space-separated list is read in any case. "page-spread-left" maps to
        				// left and "page-spread-right" to right; other properties, like an absent
        				// attribute, leave it null.
        				List<String> values = Arrays.asList(properties.toLowerCase(Locale.ENGLISH).split("\\s+"));
        				// Left is checked first, so a list holding both values, e.g.
        				// "page-spread-right page-spread-left", yields left.
        				item.properties = values.contains(LEFT_ATTR) ? Itemref.PropertiesType.PAGE_SPREAD_LEFT : values.contains(RIGHT_ATTR) ? Itemref.PropertiesType.PAGE_SPREAD_RIGHT : null;
        			}
        			// Every element child is added, including those whose properties stay null, so
        			// the spine keeps document order.
        			spine.items.add(item);
        		}
        	}
    	}
    	return spine;
    }
    
    /**
     * Accepts a comma as the decimal mark, e.g. "3,0" becomes "3.0" and parses to 3.0; empty or
     * non-numeric text, such as "3.0.1", leaves 0.0.
     */
    private double parseVersion(String version) {
        String s = version.replace(',', '.');
        double d = 0.0;
        try {
            d = Double.parseDouble(s);
        } catch (NumberFormatException e) {
        }
        return d;
    }

}
