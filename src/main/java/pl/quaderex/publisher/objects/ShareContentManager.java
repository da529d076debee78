/*
 * Builds a SENDTO intent with a mailto URI for the given address and starts it through a chooser,
 * so the user picks which app handles it.
 */
package pl.quaderex.publisher.objects;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

/**
 * Hands content to other apps.
 */
public class ShareContentManager {

	/** Opens the user's mail app with a message to the address. */
	public static void sendEmail(String address, Activity activity) {
		Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", address, null));
		activity.startActivity(Intent.createChooser(intent, null));
	}
}
