/*
 * A read-only pair holding a store subscription's title and price strings. The class itself offers
 * no way to set them.
 */
package pl.quaderex.publisher.billing.utils;

/**
 * A subscription the store offers: its title and price as the store shows it.
 */
public class Subscription {

	private String mTitle;
	private String mPrice;

	public String getTitle() {
		return mTitle;
	}

	public String getPrice() {
		return mPrice;
	}
}
