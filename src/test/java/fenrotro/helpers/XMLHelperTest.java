/*
 * Round-trips both file formats of XMLHelper, key:value lists and Element children, in a magazine
 * id's folder, and checks that loading skips malformed lines.
 */
package fenrotro.helpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import fenrotro.informationTechnology.AppTestBase;

import java.io.FileWriter;

import org.junit.Test;
import org.kxml2.kdom.Element;

public class XMLHelperTest extends AppTestBase {

	@Test
	public void keyValueFilesRoundTrip() {
		XMLHelper xml = XMLHelper.getInstance();
		ArrayListEx pairs = new ArrayListEx();
		// The value holds a colon of its own; the assertion below shows only the first colon
		// splits key from value.
		pairs.add(new KeyValue("title", "IT: 2012"));
		pairs.add(new KeyValue("pages", "3"));
		assertTrue(xml.saveFileArrayList("70", "pairs.txt", pairs));
		ArrayListEx loaded = xml.loadFileArrayList("70", "pairs.txt");
		assertEquals(2, loaded.size());
		assertEquals("title:IT: 2012", ((KeyValue) loaded.get(0)).toStringFileFormat());
		assertEquals("pages:3", ((KeyValue) loaded.get(1)).toStringFileFormat());

		Element elements = new Element();
		elements.addChild(Element.ELEMENT, xml.getNewElement("code", "8"));
		elements.addChild(Element.ELEMENT, xml.getNewElement("date", "2012-08-01"));
		assertTrue(xml.saveFile("70", "elements.txt", elements));
		Element read = xml.loadFile("70", "elements.txt");
		assertEquals(2, read.getChildCount());
		assertEquals("2012-08-01", XMLHelper.getChild(read, "date").getText(0));
	}

	@Test
	public void linesWithoutAKeyAreSkipped() throws Exception {
		// Written at the same path loadFileArrayList reads for this id and name, with CRLF line
		// ends.
		try (FileWriter file = new FileWriter(Helper.composeMagazineFile("71", "lines.txt"))) {
			file.write("no colon here\r\n:no key\r\n\r\nkey:value\r\n");
		}
		ArrayListEx loaded = XMLHelper.getInstance().loadFileArrayList("71", "lines.txt");
		// Of four lines only key:value loads: a line without a colon, one with an empty key and an
		// empty line are all skipped.
		assertEquals(1, loaded.size());
		assertEquals("key:value", ((KeyValue) loaded.get(0)).toStringFileFormat());
		// loadFile applies the same skipping and yields one child.
		assertEquals(1, XMLHelper.getInstance().loadFile("71", "lines.txt").getChildCount());
	}
}
