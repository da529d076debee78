/*
 * Holds package metadata: title and creator as lists of extended fields with single-string forms,
 * identifier and language, and the other fields as plain strings. requiredFields and
 * optionalFields build a new array of element names on each call, so a caller may change the
 * returned array without affecting later calls.
 */
package pl.quaderex.epub.reader.model.opf;

import java.util.List;

public class Metadata {
	
	public List<DCExtendedField> title;
	public List<DCExtendedField> creator;
	public String contributor;
	public String coverage;
	public String date;
	public String description;
	public String format;
	public String publisher;
	public String relation;
	public String rights;
	public String source;
	public String subject;
	public String type;
	
	// required dc tags
	public String identifier;
	public String language;
	
	// single for title and creator
	public String titleSingle = null;
	public String creatorSingle = null;
	
	public static final String[] requiredFields() {
		return new String[] {
				"identifier",
				"title",
				"language"
		};
	}
	
	public static final String[] optionalFields() {
		return new String[] {
				"contributor",
				"coverage",
				"creator",
				"date",
				"description",
				"format",
				"publisher",
				"relation",
				"rights",
				"source",
				"subject",
				"type"
		};
	}

}
