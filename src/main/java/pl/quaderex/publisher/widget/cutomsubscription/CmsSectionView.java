/*
 * A vertical layout built in code: a text view filled by loadCmsSection and a close button that
 * reports to the handler set with setCmsSectionHandler. Until a handler is set, presses on close
 * do nothing.
 */
package pl.quaderex.publisher.widget.cutomsubscription;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import pl.talvivan.R;

/**
 * Shows one section of the publisher's information (the offers, or the rest) with a close button.
 */
public class CmsSectionView extends LinearLayout {

	public interface CmsSectionHandler {
		void onCmsSectionSelected(String pKey);

		void onCloseClicked();
	}

	private CmsSectionHandler mCmsSectionHandler;
	private final TextView mText;

	public CmsSectionView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		mText = new TextView(context);
		addView(mText);
		Button close = new Button(context);
		close.setText(R.string.cc_close);
		close.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mCmsSectionHandler != null) mCmsSectionHandler.onCloseClicked();
			}
		});
		addView(close);
	}

	public void setCmsSectionHandler(CmsSectionHandler cmsSectionHandler) {
		mCmsSectionHandler = cmsSectionHandler;
	}

	/** pKey is "OFFERS_SECTION" or "OTHER_SECTION". */
	public void loadCmsSection(String pKey) {
		// Only the exact key "OFFERS_SECTION" shows the offers text; any other key, null included,
		// shows the other section's text.
		mText.setText("OFFERS_SECTION".equals(pKey) ? R.string.cms_offers_section : R.string.cms_other_section);
	}
}
