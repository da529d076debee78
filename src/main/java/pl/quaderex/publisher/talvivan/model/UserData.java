/*
 * Wraps a session: the server's User, Parent, company list, subscription and proxy from JSON, plus
 * local login details and the last chosen parent. When type is TYPE_GUEST, getUser hands back one
 * shared static guest User instead of the stored one. The guest-status methods keep a per-user
 * flag in UserGuestStatus rows keyed by the stored user's api id.
 */
package pl.quaderex.publisher.talvivan.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.orm.SugarRecord;

import java.util.ArrayList;
import java.util.List;

public class UserData extends SugarRecord<UserData> {

	public static final int TYPE_NORMAL = 1;
	public static final int TYPE_GUEST = 2;

	/**
	 * Shared by every guest-type UserData; getUser sets its apiId to -1 on each call.
	 */
	public static User guestUser = new User();

	/**
	 * Returns 0 when no User is stored, so any check of the form clicks >= getMaxClicks() passes
	 * at once.
	 */
	public int getMaxClicks() {
		return user == null ? 0 : user.getMaxClickCount();
	}

	@Expose
	@SerializedName("User")
	private User user;
	@Expose
	@SerializedName("Parent")
	private Parent parent;
	@Expose
	@SerializedName("UserCompany")
	private List<Parent> userCompany = new ArrayList<Parent>();
	@Expose
	@SerializedName("UserAbonament")
	private UserAbonament userAbonament;
	@Expose
	@SerializedName("Proxy")
	private UserProxy proxy;


	private int type;

	public User getUser() {
		User userCopy;
		if (getType() == TYPE_GUEST) {
			guestUser.setApiId(-1);
			userCopy = guestUser;
		} else {
			userCopy = user;
		}
		return userCopy;
	}

	public void setUser(User user) {
		this.user = user;
	}

	public Parent getParent() {
		return parent;
	}

	/**
	 * parent must be non-null, because its api id is copied into mLastParent, replacing any value
	 * set earlier through setLastParent.
	 */
	public void setParent(Parent parent) {
		this.parent = parent;
		mLastParent = parent.getApiId();
	}

	public List<Parent> getUserCompany() {
		return userCompany;
	}

	public void setUserCompany(List<Parent> userCompany) {
		this.userCompany = userCompany;
	}

	public UserAbonament getUserAbonament() {
		return userAbonament;
	}

	public void setUserAbonament(UserAbonament userAbonament) {
		this.userAbonament = userAbonament;
	}

	public UserProxy getProxy() {
		return proxy;
	}

	public void setProxy(UserProxy proxy) {
		this.proxy = proxy;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	private String mLogin;
	private String mPassword;

	private int mLastParent;
	private String mLastParentName;

	public String getLogin() {
		return mLogin;
	}

	public String getPassword() {
		return mPassword;
	}

	public void setLogin(String login) {
		this.mLogin = login;
	}

	public void setPassword(String password) {
		this.mPassword = password;
	}

	public void setLastParent(int parent) {
		mLastParent = parent;
	}

	public int getLastParent() {
		return mLastParent;
	}

	public void setLastParentName(String name) {
		mLastParentName = name;
	}

	public String getLastParentName() {
		return mLastParentName;
	}


	/**
	 * Keys on the stored user field rather than getUser, so a guest-type session still uses the
	 * real user's id. Updates the first matching row, or creates one when none exists.
	 */
	public void setGuestStatus(boolean guestStatus) {
		if (user == null) {
			return;
		}
		List<UserGuestStatus> l = UserGuestStatus.find(UserGuestStatus.class, " user_id = ?", "" + user.getApiId());
		UserGuestStatus uGS = null;
		if (l != null && l.size() > 0) {
			uGS = l.get(0);
		}
		if (uGS == null) {
			uGS = new UserGuestStatus();
			uGS.setUserId(user.getApiId());
		}
		uGS.setStatus(guestStatus);
		uGS.save();
	}

	public boolean wasGuest() {
		if (user == null) {
			return false;
		}
		List<UserGuestStatus> l = UserGuestStatus.find(UserGuestStatus.class, " user_id = ?", "" + user.getApiId());

		if (l != null && !l.isEmpty()) {
			UserGuestStatus uGS = l.get(0);
			if (uGS.isStatus()) {
				return true;
			} else {
				return false;
			}
		}
		return false;
	}

}
