/*
 * Extends DownloadManager with a Proxy field that only a private setter assigns.
 */
package pl.quaderex.publisher.talvivan.offline;

import java.net.Proxy;

import pl.quaderex.publisher.communication.DownloadManager;

public class DownloadManagerProxy extends DownloadManager {

	private Proxy mProxy;

	private void setProxy(Proxy p) {
		mProxy = p;
	}

}
