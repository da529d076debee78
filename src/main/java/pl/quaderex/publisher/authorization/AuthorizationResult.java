package pl.quaderex.publisher.authorization;

import com.orm.SugarRecord;

/**
 * A logged-in user of the older publisher builds, stored locally; QuadeRexApp restores it at start
 * by its id (Dao.getUserWithId) and amIlogged reports whether one is set.
 */
public class AuthorizationResult extends SugarRecord<AuthorizationResult> {
}
