/*
 * Callbacks through which AutoLoginHelper reports each login and parent-setting outcome to the
 * screen that started it.
 */
package pl.quaderex.publisher.talvivan.login;

import pl.quaderex.publisher.talvivan.model.UserData;

public interface AutoLoginHelperHandler {
    public void onParentSet();
    public void onAbonamentError();
    public void onLoginFail();
    public void onLoginSuccess(UserData currentUser, int type);
    public void onLoginError();
    public void onLoginTooMuch(String message);

}
