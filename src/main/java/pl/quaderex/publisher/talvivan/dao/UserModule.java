/*
 * Keeps the signed-in user in local storage and wraps the user-related server calls. login adds
 * this device's id to the credentials, setCurrentUser replaces the stored user with the given one
 * and its linked records, and getCurrentUser reads it back as the first stored UserData row.
 * logout starts a background server logout for normal users and clears the local user and category
 * tables straight away. The server service is created once from ServerImpl's authenticated
 * adapter.
 */
package pl.quaderex.publisher.talvivan.dao;

import android.os.AsyncTask;

import java.util.List;

import pl.quaderex.publisher.talvivan.dao.server.ServerImpl;
import pl.quaderex.publisher.talvivan.dao.server.ServerUserModule;
import pl.quaderex.publisher.talvivan.model.Category;
import pl.quaderex.publisher.talvivan.model.User;
import pl.quaderex.publisher.talvivan.model.UserAbonament;
import pl.quaderex.publisher.talvivan.model.UserData;
import pl.quaderex.publisher.talvivan.model.UserProxy;
import pl.quaderex.publisher.talvivan.utils.DeviceIdUtil;
import pl.quaderex.publisher.main.QuadeRexApp;

import retrofit.client.Response;

public class UserModule {

    private static UserModule mInstance = null;
    private final ServerUserModule.ServerUserModuleRequest mService;
    private UserData mCurrentUser;

    public static UserModule getInstance() {
        synchronized (UserModule.class) {
            if (mInstance == null) {
                mInstance = new UserModule();
            }
        }
        return mInstance;
    }

    private UserModule() {
        super();
        mService = ServerImpl.getInstance().getAuthRestAdapter().create(ServerUserModule.ServerUserModuleRequest.class);
    }

    /**
     * Request for login server call
     * 
     * @param login
     * @param password
     */
    public Response login(final String login, final String password) {
        // The device id is sent with every login, so the server sees which device signed in.
        return mService.login(login, password, DeviceIdUtil.getDeviceId());
    }

    public void logout() {
        // only users of type 1 are logged out on the server
        UserData currentUser = getCurrentUser();
        // The server call also needs the linked User, because its api id identifies the account.
        if (currentUser != null && currentUser.getType() == UserData.TYPE_NORMAL && currentUser.getUser() != null) {
            executeAsyncLogout(currentUser.getUser().getApiId());
        }

        // Local data is cleared without waiting for the server call, so logout also completes
        // offline or when that call fails.
        UserAbonament.deleteAll(UserAbonament.class);
        UserData.deleteAll(UserData.class);
        User.deleteAll(User.class);
        Category.deleteAll(Category.class);
    }

    public Response setParent(final int userId, final int parentId) {
        return mService.setParent(userId, parentId);
    }

    private void executeAsyncLogout(final int userId) {
        // Fire-and-forget: nothing waits for this task or reads its result.
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {

                // When there is no connection the server logout is skipped, and failures are only
                // logged, with no retry.
                if (QuadeRexApp.isConnection()) {
                    try {
                        mService.logout(userId, DeviceIdUtil.getDeviceId());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                return null;
            }
        }.execute();
    }

    public void setCurrentUser(final UserData user) {
        // All existing user records are removed first, so getCurrentUser, which takes the first
        // row, sees only this user.
        UserAbonament.deleteAll(UserAbonament.class);
        UserData.deleteAll(UserData.class);
        User.deleteAll(User.class);
        UserProxy.deleteAll(UserProxy.class);

        if (user.getUserAbonament() != null) {
            user.getUserAbonament().save();
        }

        if (user.getUser() != null) {
            user.getUser().save();
        }

        if (user.getProxy() != null) {
            user.getProxy().save();
        }

        user.save();
    }

    public UserData getCurrentUser() {
        List<UserData> userDataList = UserData.listAll(UserData.class);
        // Null when nothing is stored; otherwise the first row listed is returned.
        return userDataList != null && userDataList.size() > 0 ? UserData.listAll(UserData.class).get(0) : null;
    }
}
