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
import org.w3c.dom.Node;

import pl.quaderex.publisher.talvivan.dao.UserModule;
import pl.quaderex.publisher.talvivan.model.UserData;

/**
 * Marks an unpacked book's OPF with who took it: meta nodes cc_login, cc_company and cc_date in
 * its metadata (DrmHandler.parseAndAddNodes, before the book is zipped with the DRM password).
 */
public class OpfWriter {

    public void handle(File opfFile) {
        try {
            Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(opfFile);
            Node metadata = doc.getElementsByTagName("metadata").item(0);
            if (metadata == null)
                return;
            UserData user = UserModule.getInstance().getCurrentUser();
            addMeta(doc, metadata, DrmHandler.META_LOGIN, user != null ? user.getLogin() : "");
            addMeta(doc, metadata, DrmHandler.META_COMPANY, user != null ? user.getLastParentName() : "");
            addMeta(doc, metadata, DrmHandler.META_DATE, new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date()));
            TransformerFactory.newInstance().newTransformer().transform(new DOMSource(doc), new StreamResult(opfFile));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void addMeta(Document doc, Node metadata, String name, String content) {
        Element meta = doc.createElement(DrmHandler.META);
        meta.setAttribute(DrmHandler.NAME, name);
        meta.setAttribute(DrmHandler.CONTENT, String.valueOf(content));
        metadata.appendChild(meta);
    }
}
