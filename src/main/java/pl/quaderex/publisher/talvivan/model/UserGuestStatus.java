/*
 * One Sugar ORM row per account id holding a single flag, written with setStatus and read with
 * isStatus; a record saved before setStatus holds false.
 */
package pl.quaderex.publisher.talvivan.model;

import com.orm.SugarRecord;

/**
 * Whether an account (by its api id) was used after a guest session on this device.
 */
public class UserGuestStatus extends SugarRecord<UserGuestStatus> {

	private Integer userId;
	private boolean status;

	public void setUserId(Integer userId) {
		this.userId = userId;
	}

	public boolean isStatus() {
		return status;
	}

	public void setStatus(boolean status) {
		this.status = status;
	}
}
