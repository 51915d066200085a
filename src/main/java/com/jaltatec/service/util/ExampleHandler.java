package com.jaltatec.service.util;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * This is a SAX Handler which is used to parse the resulting XML Document.
 * 
 * It stores the text found inside the 'loginlink' tag in a
 * ParsedExampleDataSet.
 * 
 */
public class ExampleHandler extends DefaultHandler {

	// ===========================================================
	// Fields
	// ===========================================================

	// A member variable to that TRUE when we're "inside" an
	// interesting tag from the XML file
	private boolean in_mytag = false;

	// Collects the text of the current 'loginlink' tag, which the
	// parser may deliver in several chunks
	private StringBuilder myLoginLinkText = new StringBuilder();

	// A member variable to store an instance of the data set
	// class, which will
	// hold all of the extracted / parsed XML data / elements
	private ParsedExampleDataSet myParsedExampleDataSet = new ParsedExampleDataSet();

	// ===========================================================
	// Public Methods
	// ===========================================================

	// Accessor method to get the data set
	public ParsedExampleDataSet getParsedData() {
		return this.myParsedExampleDataSet;
	}

	// This is called by the parser, when a new XML document
	// is received / handling is to begin
	@Override
	public void startDocument() throws SAXException {
		// A fresh data set per document, so a reused handler does not carry over the previous
		// result.
		this.myParsedExampleDataSet = new ParsedExampleDataSet();
	}

	// This is called by the parser, when document has finished
	// parsing / handling is terminating
	@Override
	public void endDocument() throws SAXException {
		// Nothing to do
	}

	/**
	 * This gets called when the parser first encounters a tag
	 * 
	 */
	@Override
	public void startElement(String namespaceURI, String localName,
			String qName, Attributes atts) throws SAXException {

		// If the tag we encounter is the 'loginlink' tag we're
		// looking for, we'll set the in_mytag flag
		if (localName.equals("loginlink")) {
			this.in_mytag = true;
			// Clearing here means only the text of the last loginlink element is kept when several
			// appear.
			this.myLoginLinkText.setLength(0);
		}
	}

	/**
	 * This gets called by the parser when it encounters
	 * the ending tag for an element
	 * 
	 */
	@Override
	public void endElement(String namespaceURI, String localName, String qName)
			throws SAXException {
		// If we're at the end of our loginlink tag, we reset our flag to false.
		if (localName.equals("loginlink"))
			this.in_mytag = false;
	}

	/**
	 * Stores the text found inside the loginlink tag
	 */
	@Override
	public void characters(char ch[], int start, int length) {
		// The flag is only set between a loginlink start and end tag, so text elsewhere is
		// ignored.
		if (this.in_mytag) {
			this.myLoginLinkText.append(ch, start, length);
			// The parser may split one element's text over several calls. The data set is updated
			// after each chunk, so it always holds the text gathered so far.
			this.myParsedExampleDataSet.setExtractedString(this.myLoginLinkText
					.toString());
		}
	}
}
