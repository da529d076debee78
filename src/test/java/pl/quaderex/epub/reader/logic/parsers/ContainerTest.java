/*
 * Checks that Container.parse returns the full-path of the root file in a container.xml file, and
 * returns null, without throwing, for other input.
 */
package pl.quaderex.epub.reader.logic.parsers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ContainerTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private File write(String xml) throws Exception {
        File file = tmp.newFile();
        Files.write(file.toPath(), xml.getBytes(StandardCharsets.UTF_8));
        return file;
    }

    @Test
    public void findsTheRootFileAndAnswersNullForABrokenOrShortOne() throws Exception {
        assertEquals("OEBPS/content.opf", Container.parse(write("<container><rootfiles>"
                + "<rootfile full-path=\"OEBPS/content.opf\" media-type=\"application/oebps-package+xml\"/>"
                + "</rootfiles></container>")));
        // A rootfile with a path but no media-type yields null, as does an unclosed container
        // element.
        assertNull(Container.parse(write("<container><rootfiles><rootfile full-path=\"a\"/></rootfiles></container>")));
        assertNull(Container.parse(write("<container>")));
    }
}
