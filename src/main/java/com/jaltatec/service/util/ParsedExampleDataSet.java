package com.jaltatec.service.util;

/**
 * A simple storage class for an item parsed from an XML document.
 * 
 */

public class ParsedExampleDataSet {

	// ===========================================================
	// Fields
	// ===========================================================

	// This is just an example, where our data is a single string

	private String extractedString = null;

	// ===========================================================
	// Public Methods
	// ===========================================================

	public String getExtractedString() {
		// Null until text inside a loginlink element has been parsed.
		return extractedString;
	}

	public void setExtractedString(String extractedString) {
		this.extractedString = extractedString;
	}

	@Override
	public String toString() {
		// Shows "null" for the value when nothing was extracted.
		return "ExtractedString = " + this.extractedString;
	}

}
