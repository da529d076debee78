/*
 * One manifest entry with id, href, media type, properties and fallback, plus a case-insensitive
 * test for whether it is a cover image.
 */
package pl.quaderex.epub.reader.model.opf;

import java.util.Locale;

public class ResourceItem {
	
	public String id;
	public String href;
	public String mediaType;
	public String properties;
	public String fallback;

	public ResourceItem(String id, String href, String mediaType, String properties, String fallback) {
		this.id = id;
		this.href = href;
		this.mediaType = mediaType;
		this.properties = properties;
		this.fallback = fallback;
	}

	public boolean isCover() {
		// A null id or href rules the item out; otherwise the id must contain "cover" and the href
		// must contain .jpg, .jpeg or .png, e.g. id "Cover-Img" with href "img/Front.PNG" passes.
		if (id == null || href == null) {
			return false;
		}

		String lowerId = id.toLowerCase(Locale.ENGLISH);
		String lowerHref = href.toLowerCase(Locale.ENGLISH);

		boolean canBe = (lowerId.contains("cover") || lowerId.contains("cover"));
		boolean isImage = (lowerHref.contains(".jpg") || lowerHref.contains(".jpeg") || lowerHref.contains(".png"));

		return (canBe && isImage);
	}

}
