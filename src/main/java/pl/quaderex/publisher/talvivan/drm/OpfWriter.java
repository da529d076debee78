/*
 * Parses the OPF as a namespace-aware DOM, appends three meta elements to its first metadata
 * element, and writes the document back over the same file. Any failure before that write leaves
 * the file as it was; errors are only printed.
 */
package pl.quaderex.publisher.talvivan.drm;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import pl.quaderex.publisher.talvivan.dao.UserModule;
import pl.quaderex.publisher.talvivan.model.UserData;

/**
 * Marks a book's OPF file with who downloaded it: DrmHandler's cc_login, cc_company and cc_date
 * meta nodes are added to its metadata element.
 */
public class OpfWriter {

    public void handle(File opfFile) {
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setNamespaceAware(true);
            Document doc = factory.newDocumentBuilder().parse(opfFile);
            // "*" matches a metadata element in any namespace; a file without one is left
            // untouched.
            NodeList metadata = doc.getElementsByTagNameNS("*", "metadata");
            if (metadata.getLength() == 0) {
                return;
            }
            Element parent = (Element) metadata.item(0);
            UserData user = UserModule.getInstance().getCurrentUser();
            // Without a current user, the login and company are written as empty strings; the date
            // uses the device's default time zone.
            addNode(doc, parent, DrmHandler.META_LOGIN, user != null ? user.getLogin() : "");
            addNode(doc, parent, DrmHandler.META_COMPANY, user != null ? user.getLastParentName() : "");
            addNode(doc, parent, DrmHandler.META_DATE,
                    new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH).format(new Date()));
            TransformerFactory.newInstance().newTransformer().transform(new DOMSource(doc), new StreamResult(opfFile));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void addNode(Document doc, Element parent, String name, String content) {
        // The meta element takes its parent's namespace, so it is written in the same namespace as
        // metadata rather than as an unqualified element.
        Element meta = doc.createElementNS(parent.getNamespaceURI(), DrmHandler.META);
        meta.setAttribute(DrmHandler.NAME, name);
        // A null content is written as an empty attribute, never left out.
        meta.setAttribute(DrmHandler.CONTENT, content == null ? "" : content);
        parent.appendChild(meta);
    }
}
