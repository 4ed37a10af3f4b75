/*
 * A SAX handler that turns geoname or address elements of an XML response into a list of
 * LocationObject entries. Each start tag opens a fresh text buffer, characters appends to it, and
 * endElement copies the text into the current entry when a field closes and then drops the buffer.
 * An entry is created when its geoname or address element opens and is added to the list when it
 * closes. getData returns the list built since the last startDocument.
 */
package com.landano.myweather;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class ParserXMLHandler extends DefaultHandler {
	
	private ArrayList<LocationObject> entries;
	private StringBuffer buffer;
	private LocationObject currentFeed;
	private boolean inItem = false;
	private boolean inGeonamesItem = false;
	private final String GEONAMES = "geonames";
	private final String GEONAME = "geoname";
	private final String NAME = "name";
	private final String COUNTRYNAME = "countryName";
	private final String ADDRESS = "address";
	private final String ADMINNAME1 = "adminName1";
	private final String ADMINNAME2 = "adminName2";
	
	public void processingInstruction(String target, String data) throws SAXException {
		super.processingInstruction(target, data);
	}
	@Override
	public void startDocument() throws SAXException {
		super.startDocument();
		// The list is created here, so getData returns null until a parse has started.
		entries = new ArrayList();
	}
	@Override
	public void startElement(String uri, String localName, String name, Attributes attributes) throws SAXException {
		// Because a new buffer is opened for every element, a field only receives the text
		// collected since the most recent start tag.
		buffer = new StringBuffer();
		
		if (localName.equalsIgnoreCase(GEONAME)) {
			currentFeed = new LocationObject();
			inItem = true;
		}
		if (localName.equalsIgnoreCase(GEONAMES)) {
			inGeonamesItem = true;
		}
		if (localName.equalsIgnoreCase(ADDRESS)) {
			currentFeed = new LocationObject();
			inItem = true;
		}
		if (localName.equalsIgnoreCase(NAME)) {
		}
		if (localName.equalsIgnoreCase(COUNTRYNAME)) {
		}
	}
	// Copies the collected text into the current entry when one of its fields ends
	@Override
	public void endElement(String uri, String localName, String name) throws SAXException {
		if (localName.equalsIgnoreCase(NAME) && inItem) {
			// Setting the buffer to null afterwards makes characters ignore any text that comes
			// after the field closes.
			currentFeed.setName(buffer.toString());
			buffer = null;
		}
		if (localName.equalsIgnoreCase(COUNTRYNAME) && inItem) {
			// The country name goes through MyApp.convertPalestineIfNecessary before it is stored.
			String countryName = MyApp.convertPalestineIfNecessary(buffer.toString());
			currentFeed.setCountryName(countryName);
			buffer = null;
		}
		// adminName1 is written into countryName and adminName2 into name. Whichever of these
		// fields closes last in an entry sets the value, so an adminName2 that follows name
		// replaces that name.
		if (localName.equalsIgnoreCase(ADMINNAME1) && inItem) {
			// '-' is kept when no text was collected
			currentFeed.setCountryName("-");
			if (buffer != null)
				currentFeed.setCountryName(buffer.toString());
			buffer = null;
		}
		if (localName.equalsIgnoreCase(ADMINNAME2) && inItem) {
			// '-' is kept when no text was collected
			currentFeed.setName("-");
			if (buffer != null)
				currentFeed.setName(buffer.toString());
			buffer = null;
		}
		
		if (localName.equalsIgnoreCase(GEONAMES)) {
			inGeonamesItem = false;
		}
		
		if (localName.equalsIgnoreCase(GEONAME)) {
			// An entry is added whenever a geoname or address element closes.
			entries.add(currentFeed);
			inItem = false;
		}
		
		if (localName.equalsIgnoreCase(ADDRESS)) {
			entries.add(currentFeed);
			inItem = false;
		}
	}
	@Override
	public void characters(char[] ch, int start, int length) throws SAXException {
		String lecture = new String(ch, start, length);
		// Text that arrives while buffer is null, meaning after a field has been consumed and
		// before the next start tag, is dropped.
		if (buffer != null) {
			buffer.append(lecture);
		}
	}
	public ArrayList getData() {
		return entries;
	}
	
}
