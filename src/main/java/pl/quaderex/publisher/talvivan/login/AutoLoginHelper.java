/*
 * Runs the server side of signing in and provides the dialogs shown when it fails. login sends
 * URL-encoded credentials through a LoadAsyncTask, reads error_code and message from the JSON
 * reply, and reports the result to an AutoLoginHelperHandler. The handler is then expected to call
 * onLoginSuccess. For non-guest accounts that method asks the server to set the parent and stores
 * the returned UserAbonament before reporting onParentSet. Every outcome goes back through the
 * handler, so the caller decides which screen comes next.
 */
package pl.quaderex.publisher.talvivan.login;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.util.Log;

import java.net.URLEncoder;
import java.util.List;

import org.json.JSONObject;

import pl.talvivan.R;
import pl.quaderex.publisher.talvivan.base.LoadAsyncTask;
import pl.quaderex.publisher.talvivan.dao.UserModule;
import pl.quaderex.publisher.talvivan.dao.gson.GsonHelper;
import pl.quaderex.publisher.talvivan.dao.server.ServerImpl;
import pl.quaderex.publisher.talvivan.model.UserAbonament;
import pl.quaderex.publisher.talvivan.model.UserData;
import pl.quaderex.publisher.talvivan.secure.TimeSecurity;

import retrofit.client.Header;
import retrofit.client.Response;

public class AutoLoginHelper {
    /**
     * Compared with the error_code field of the login reply when no user is set: 402 leads to
     * onLoginTooMuch with the server's message, and any other code leads to onLoginFail.
     */
    public final static int CODE_TOO_MUCH_DEVICES = 402;
    public final static String ERROR_CODE = "error_code";
    public final static String ERROR_MESSAGE = "message";

    public static void login(final Context context, final AutoLoginHelperHandler handler, String login, String password, final int type){
        Log.e("CALL", "login");
        LoadAsyncTask asyncTask = new LoadAsyncTask(context) {
            @Override
            public Object onLoad(Object... params) {
                Response response;
                try {
                    // Credentials arrive as params in the order passed to execute below, login
                    // first and then password, and are URL-encoded as UTF-8 before UserModule
                    // sends them.
                    String login = URLEncoder.encode((String) params[0], "UTF-8");
                    String password = URLEncoder.encode((String) params[1], "UTF-8");
                    response = UserModule.getInstance().login(login, password);
                } catch (Exception e) {
                    // Any failure while encoding or calling the server reports onLoginError here
                    // and returns null, which onResult then ignores, so the handler hears of it
                    // only once.
                    handler.onLoginError();
                    response = null;
                }

                return response;
            }

            @Override
            public void onResult(Object result) {
                try {
                    if (result == null) {
                        return;
                    }
                    Response response = (Response) result;
                    String responseBody = ServerImpl.GetResponseBody(response);
                    JSONObject headJsonObj = new JSONObject(responseBody);

                    // Both keys must be present; a missing error_code or message throws into the
                    // catch below and ends as onLoginFail.
                    int errorCode = headJsonObj.getInt(ERROR_CODE);
                    String errorMessage = headJsonObj.getString(ERROR_MESSAGE);

                    // Success is decided by UserModule holding a current user with a non-null
                    // getUser() after the call, not by errorCode; the code only chooses which
                    // failure callback runs.
                    UserData currentUser = UserModule.getInstance().getCurrentUser();

                    if (currentUser == null || currentUser.getUser() == null) {
                        if (errorCode == CODE_TOO_MUCH_DEVICES) {
                            handler.onLoginTooMuch(errorMessage);
                        } else {
                            handler.onLoginFail();
                        }
                        return;
                    }

                    // The handler hears of success before the device time check runs, so whatever
                    // checkDeviceTime does happens after onLoginSuccess has started the next step.
                    handler.onLoginSuccess(currentUser, type);
                    List<Header> headers = response.getHeaders();
                    String method = null;
                    // Takes the first header named Date, ignoring case; if there is none, null is
                    // passed on to TimeSecurity.
                    for (Header header : headers) {
                        if ("Date".equalsIgnoreCase(header.getName())) {
                            method = header.getValue();
                            break;
                        }
                    }
                    TimeSecurity.checkDeviceTime(method, currentUser);
                } catch (Exception ex) {
                    ex.printStackTrace();
                    handler.onLoginFail();
                }
            }
        };
        asyncTask.execute(login, password);
    }
    public static void onLoginSuccess(final Context context, final AutoLoginHelperHandler handler, final UserData userData, final int parentId, final int type) {
        Log.e("CALL", "onLoginSuccess");
        // Guests skip the server call and go straight to onParentSet; every other type needs a
        // parent set and a subscription returned.
        if (type == UserData.TYPE_GUEST) {
            Log.e("CALL", "isGuest");
            handler.onParentSet();
        } else {
            LoadAsyncTask asyncTask = new LoadAsyncTask(context) {
                @Override
                public Object onLoad(Object... params) {
                    Response response = null;
                    try {
                        // Errors are only logged, which leaves response null, and onResult turns
                        // that into onAbonamentError.
                        response = UserModule.getInstance().setParent(userData.getUser().getApiId(), parentId);
                    } catch (Exception e){
                        Log.e("Call", e.toString());
                    }
                    return response;
                }

                @Override
                public void onResult(Object result) {
                    if (result == null) {
                        handler.onAbonamentError();
                        return;
                    }
                    try {
                        String responseBody = ServerImpl.GetResponseBody((Response) result);
                        JSONObject headJsonObj = new JSONObject(responseBody);
                        // Expects a reply shaped like {data: {UserAbonament: {...}}}; the inner
                        // object is turned back into text and parsed by Gson as UserAbonament.
                        JSONObject data = new JSONObject(headJsonObj.get("data").toString());
                        UserAbonament userAbonement = GsonHelper.getInstance().fromJson(data.get("UserAbonament").toString(), UserAbonament.class);
                        if(userAbonement != null){
                            // The subscription is attached to the user held by UserModule rather
                            // than to the userData argument, and both records are saved before
                            // onParentSet lets the caller move on.
                            UserData currentUser = UserModule.getInstance().getCurrentUser();
                            currentUser.setUserAbonament(userAbonement);
                            userAbonement.save();
                            currentUser.save();
                            handler.onParentSet();
                        } else {
                            handler.onAbonamentError();
                        }
                    } catch (Exception ex){
                        ex.printStackTrace();
                        handler.onAbonamentError();
                    }
                }
            };
            asyncTask.execute();
        }
    }

    public static void showLogoutDialog(final Context context) {
        Log.e("CALL", "showLogoutDialog");
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(context.getString(R.string.cc_offline_message));
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // Started from the application context, so FLAG_ACTIVITY_NEW_TASK is needed; the
                // LOGOUT extra makes LoginActivity log the user out in its onCreate.
                Intent intent = new Intent(context.getApplicationContext(), LoginActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                intent.putExtra(LoginActivity.LOGOUT, true);
                dialog.dismiss();
                context.getApplicationContext().startActivity(intent);
            }
        });
        // Not cancelable, so OK is the only way out and it always leads to the login screen.
        builder.setCancelable(false);
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    public static void showErrorDialog(final Activity activity) {
        Log.e("CALL", "showErrorDialog");
        // Posting to the UI thread lets this be called from any thread; the button only dismisses
        // the dialog.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                builder.setMessage(R.string.no_connection);
                builder.setCancelable(false);
                builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                AlertDialog dialog = builder.create();
                dialog.show();
            }
        });
    }
}
