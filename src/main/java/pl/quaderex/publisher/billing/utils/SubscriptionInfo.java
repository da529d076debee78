/*
 * Holds the list of offered subscriptions and the active one. Whether anything is active is
 * derived only from whether an active subscription is set.
 */
package pl.quaderex.publisher.billing.utils;

import java.util.ArrayList;
import java.util.List;

/**
 * The state of the user's subscriptions: those on offer and the one bought, if any. There is no
 * store in this build, so nothing is ever bought: it answers unpaid.
 */
public class SubscriptionInfo {

	private final List<Subscription> mSubscriptions = new ArrayList<Subscription>();
	private Subscription mActiveSubscription;

	public List<Subscription> getSubscriptions() {
		// The live list is returned, not a copy, so a caller's additions change this object's
		// offer.
		return mSubscriptions;
	}

	public Subscription getActiveSubscription() {
		return mActiveSubscription;
	}

	public boolean isActiveSubscription() {
		// mActiveSubscription is never assigned in this class, so this returns false.
		return mActiveSubscription != null;
	}
}
