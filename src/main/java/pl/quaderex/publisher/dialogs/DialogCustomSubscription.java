/*
 * Presents a subscription chooser that can switch in place to a CMS section view. onCreate
 * inflates the layout given by getApkVersion().getCustomSubscriptionDialog(), registers this class
 * as handler for the SubscriptionsView and CmsSectionView, and fills the subscriptions view either
 * for the bought state or with the list to choose from, depending on
 * mSubscriptionInfo.isActiveSubscription(). Tapping the top or bottom section row calls
 * onCmsSectionSelected, which hides the subscriptions and loads that section; onCloseClicked
 * reverses the swap. Picking a subscription forwards it to the helper and dismisses.
 */
package pl.quaderex.publisher.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import pl.talvivan.R;
import pl.quaderex.publisher.billing.utils.Subscription;
import pl.quaderex.publisher.billing.utils.SubscriptionInfo;
import pl.quaderex.publisher.main.QuadeRexApp;
import pl.quaderex.publisher.widget.cutomsubscription.CmsSectionView;
import pl.quaderex.publisher.widget.cutomsubscription.SubscriptionsView;

public class DialogCustomSubscription extends Dialog implements SubscriptionsView.SubscriptionsViewHandler,
		CmsSectionView.CmsSectionHandler, View.OnClickListener {

    // helper class for handling subscritpion choose
    private SubscriptionDialog.SubscriptionDialogHelper mSubscriptionDialogHelper = null;

    // info about current subscriptions status
    private SubscriptionInfo mSubscriptionInfo = null;

    // view showing a selected CMS section
    private CmsSectionView mCmsSectionView = null;

    /**
     * Its visibility is toggled opposite to mCmsSectionView by onCmsSectionSelected and
     * onCloseClicked.
     */
    private SubscriptionsView mSubscriptionsView = null;

    public DialogCustomSubscription(Context context, SubscriptionDialog.SubscriptionDialogHelper subscriptionDialogHelper,
						SubscriptionInfo subscriptionInfo) {
        super(context, R.style.dialog_style);

        // Transparent window background, so only the inflated layout's own background shows.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        mSubscriptionDialogHelper = subscriptionDialogHelper;
        mSubscriptionInfo = subscriptionInfo;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(QuadeRexApp.getApkVersion().getCustomSubscriptionDialog());

        mCmsSectionView = (CmsSectionView) findViewById(R.id.cms_sections_view);
        if (mCmsSectionView != null)
            mCmsSectionView.setCmsSectionHandler(this);

        mSubscriptionsView = (SubscriptionsView) findViewById(R.id.subscriptions_view);
        if (mSubscriptionsView != null) {
            mSubscriptionsView.setSubscriptionsViewHandler(this);
            mSubscriptionsView.setSubscriptionInfo(mSubscriptionInfo);
        }

        // mSubscriptionInfo is used here without a null check, so it must be non-null when the
        // dialog is created; it is cleared only on detach.
        if (mSubscriptionInfo.isActiveSubscription()) {
            if (mSubscriptionsView != null) mSubscriptionsView.setValuesForBought();
        } else {
            if (mSubscriptionsView != null) mSubscriptionsView.setValuesForListOfSubscriptions();
        }

        LinearLayout top = (LinearLayout) findViewById(R.id.ll_cms_section_top);
        LinearLayout bottom = (LinearLayout) findViewById(R.id.ll_cms_section_bottom);

        // Listeners are attached only if both rows exist; a layout with just one of them gets
        // neither.
        if (top != null && bottom != null) {
            top.setOnClickListener(this);
            bottom.setOnClickListener(this);
        }
    }

    @Override
    public void onDetachedFromWindow() {

        // After detach a subscription click still dismisses but no longer reaches the helper.
        mSubscriptionDialogHelper = null;
        mSubscriptionInfo = null;

        super.onDetachedFromWindow();
    }

    @Override
    public void onSubscritpionClicked(Subscription pSubscription) {

        if (mSubscriptionDialogHelper != null) {
            mSubscriptionDialogHelper.onBuyClicked(pSubscription);
        }

        // Dismisses whether or not a helper was set.
        dismiss();
    }

    @Override
    public void onCmsSectionSelected(String pKey) {
        if (mSubscriptionsView != null) mSubscriptionsView.setVisibility(View.GONE);
        if (mCmsSectionView != null) {
            mCmsSectionView.setVisibility(View.VISIBLE);
            mCmsSectionView.loadCmsSection(pKey);
        }
    }

    @Override
    public void onCloseClicked() {
        if (mSubscriptionsView != null) mSubscriptionsView.setVisibility(View.VISIBLE);
        if (mCmsSectionView != null) mCmsSectionView.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {
        String selectedCms = null;

        switch (v.getId()) {
            case R.id.ll_cms_section_top:
                selectedCms = "OFFERS_SECTION";
                break;
            case R.id.ll_cms_section_bottom:
                selectedCms = "OTHER_SECTION";
                break;
        }

        // Clicks on any other view leave selectedCms null and change nothing; a tap on the top
        // row, for example, passes "OFFERS_SECTION" on to loadCmsSection.
        if (selectedCms != null) onCmsSectionSelected(selectedCms);
    }
}
