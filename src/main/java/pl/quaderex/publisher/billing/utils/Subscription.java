package pl.quaderex.publisher.billing.utils;

/**
 * A subscription the store offers: its product id, title and price as the store shows it.
 */
public class Subscription {

	private final String mProductId;
	private final String mTitle;
	private final String mPrice;

	public Subscription(String productId, String title, String price) {
		mProductId = productId;
		mTitle = title;
		mPrice = price;
	}

	public String getProductId() {
		return mProductId;
	}

	public String getTitle() {
		return mTitle;
	}

	public String getPrice() {
		return mPrice;
	}
}
