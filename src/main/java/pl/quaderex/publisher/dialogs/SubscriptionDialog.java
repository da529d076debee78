/*
 * Declares only the callback through which an offer dialog hands back the subscription the user
 * chose to buy.
 */
package pl.quaderex.publisher.dialogs;

import pl.quaderex.publisher.billing.utils.Subscription;

/**
 * The subscription offer: its helper hears which subscription the user chose to buy.
 */
public class SubscriptionDialog {

	public interface SubscriptionDialogHelper {
		void onBuyClicked(Subscription subscription);
	}
}
