/*
 * Plain event holding an API id, a transported id string and a free flag, all set by the
 * constructor and changeable through setters.
 */
package pl.quaderex.publisher.talvivan.events;

public class OpenZoomingActivityEvent {

	private String mTransportedId;
	/**
	 * Boxed, so it may be null and getApiId can return null.
	 */
	private Integer mApiId;
	private boolean mFree;

	public OpenZoomingActivityEvent(Integer apiId, String transportedId, boolean free) {
		super();
		setApiId(apiId);
		setTransportedId(transportedId);
		setFree(free);
	}

	public String getTransportedId() {
		return mTransportedId;
	}

	public void setTransportedId(String mTransportedId) {
		this.mTransportedId = mTransportedId;
	}

	public Integer getApiId() {
		return mApiId;
	}

	public void setApiId(Integer mApiId) {
		this.mApiId = mApiId;
	}

	public boolean isFree() {
		return mFree;
	}

	public void setFree(boolean mFree) {
		this.mFree = mFree;
	}

}
