/*
 * A vertical list filled in code from the SubscriptionInfo given with setSubscriptionInfo, which
 * must be set before either setValues method runs. Each setValues call clears the view first, so
 * switching between the bought state and the list replaces the content instead of adding to it.
 */
package pl.quaderex.publisher.widget.cutomsubscription;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import pl.talvivan.R;
import pl.quaderex.publisher.billing.utils.Subscription;
import pl.quaderex.publisher.billing.utils.SubscriptionInfo;

/**
 * The subscriptions on offer, one button each, or the one bought.
 */
public class SubscriptionsView extends LinearLayout {

	public interface SubscriptionsViewHandler {
		void onSubscritpionClicked(Subscription pSubscription);
	}

	private SubscriptionsViewHandler mSubscriptionsViewHandler;
	private SubscriptionInfo mSubscriptionInfo;

	public SubscriptionsView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
	}

	public void setSubscriptionsViewHandler(SubscriptionsViewHandler subscriptionsViewHandler) {
		mSubscriptionsViewHandler = subscriptionsViewHandler;
	}

	public void setSubscriptionInfo(SubscriptionInfo subscriptionInfo) {
		mSubscriptionInfo = subscriptionInfo;
	}

	public void setValuesForBought() {
		removeAllViews();
		TextView text = new TextView(getContext());
		// Needs an active subscription in the info; its title fills the bought message.
		text.setText(getContext().getString(R.string.subscription_bought, mSubscriptionInfo.getActiveSubscription().getTitle()));
		addView(text);
	}

	public void setValuesForListOfSubscriptions() {
		removeAllViews();
		for (final Subscription subscription : mSubscriptionInfo.getSubscriptions()) {
			Button button = new Button(getContext());
			// The label is the title, a space, then the price: a title "Monthly" and a price
			// "9.99" give "Monthly 9.99".
			button.setText(subscription.getTitle() + " " + subscription.getPrice());
			// Each listener keeps its own final subscription, so a press reports the one on that
			// button.
			button.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (mSubscriptionsViewHandler != null) mSubscriptionsViewHandler.onSubscritpionClicked(subscription);
				}
			});
			addView(button);
		}
	}
}
