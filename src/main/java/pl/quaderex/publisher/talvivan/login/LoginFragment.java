/*
 * Drives the login screen. The buttons call login, which runs a LoadAsyncTask that sends
 * URL-encoded credentials through UserModule and parses the server's JSON in onResult. A parsed
 * user goes to onLoginSuccess, which makes it the current user. If the user has companies, it
 * shows ParentChooserFragment; if there is a single parent, it picks that one directly. Both paths
 * end in onParentChoosen, whose second task fetches the subscription and opens LibraryActivity.
 * The static loggedAsGuest flag outlives fragment instances, so a later real login can record that
 * the user was a guest before.
 */
package pl.quaderex.publisher.talvivan.login;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import java.net.URLEncoder;
import java.util.List;

import org.json.JSONObject;

import pl.talvivan.R;
import pl.quaderex.publisher.ContentManger;
import pl.quaderex.publisher.talvivan.base.LoadAsyncTask;
import pl.quaderex.publisher.talvivan.dao.UserModule;
import pl.quaderex.publisher.talvivan.dao.gson.GsonHelper;
import pl.quaderex.publisher.talvivan.dao.server.ServerImpl;
import pl.quaderex.publisher.talvivan.library.LibraryActivity;
import pl.quaderex.publisher.talvivan.model.UserAbonament;
import pl.quaderex.publisher.talvivan.model.UserData;
import pl.quaderex.publisher.talvivan.offline.ClickHandler;
import pl.quaderex.publisher.talvivan.register.RegisterActivity;
import pl.quaderex.publisher.talvivan.secure.TimeSecurity;
import pl.quaderex.publisher.util.AnalyticsHandler;

import retrofit.client.Header;
import retrofit.client.Response;

public class LoginFragment extends Fragment implements View.OnClickListener,
		ParentChooserFragment.onParentChoosenListener {

	public static final String TAG = LoginFragment.class.getName();
	public static final String CHARSET = "UTF-8";

	private TextView mLicenceTextView;

	private Button mLoginButton;

	private Button mRegisterButton;

	private Button mSkipLoginButton;

	private EditText mLoginEditText;

	private EditText mPasswordEditText;

	private ParentChooserFragment mParentChooserFragment;

	/**
	 * Static so it survives recreation of this fragment. It is set true after a guest login. The
	 * next login that reaches a parent branch copies it once into the user's guest status and
	 * resets it to false.
	 */
	private static boolean loggedAsGuest = false;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.czas_czytania_login_view, container, false);

		mLoginEditText = (EditText) v.findViewById(R.id.login_edit_text);
		mPasswordEditText = (EditText) v.findViewById(R.id.password_edit_text);

		mLoginButton = (Button) v.findViewById(R.id.cc_login_btn);
		mLoginButton.setOnClickListener(this);

		mSkipLoginButton = (Button) v.findViewById(R.id.cc_login_skip_btn);
		mSkipLoginButton.setOnClickListener(this);

		mRegisterButton = (Button) v.findViewById(R.id.cc_register_btn);
		mRegisterButton.setOnClickListener(this);

		mLicenceTextView = (TextView) v.findViewById(R.id.login_license_label);
		mLicenceTextView.setOnClickListener(this);

		// A new dialog is built with each view. onLoginSuccess fills its list and shows it, and
		// the row the user picks comes back through this fragment's onParentChoosen.
		mParentChooserFragment = new ParentChooserFragment();
		mParentChooserFragment.setOnParentChoosenListener(this);
		return v;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.cc_login_btn:
			// The type is never sent to the server. The anonymous task captures it, and
			// onLoginSuccess stamps it on the UserData.
			login(mLoginEditText.getText().toString(), mPasswordEditText.getText().toString(), UserData.TYPE_NORMAL);
			break;

		case R.id.cc_login_skip_btn:
			if (ContentManger.applicationType() == 7) {
				AnalyticsHandler.sendAction(getActivity(), "login_guest", "Korzystaj jako go\u015b\u0107");
			}
			// Guest mode logs in with fixed credentials. For this type, onLoginSuccess opens the
			// library at once.
			login("guest", "guest", UserData.TYPE_GUEST);
			break;

		case R.id.cc_register_btn:
			// Registration and the licence label both open RegisterActivity, passing the page
			// address in its URL extra.
			Intent intent = new Intent(getActivity(), RegisterActivity.class);
			intent.putExtra(RegisterActivity.URL, "http://www.bookportal.example/Users/register/app:true/parent_id:168");
			getActivity().startActivity(intent);
			break;
		case R.id.login_license_label:
			String url = "http://www.bookportal.example/Main/term/app:true";

			intent = new Intent(getActivity(), RegisterActivity.class);
			intent.putExtra(RegisterActivity.URL, url);
			getActivity().startActivity(intent);
			break;
		}
	}

	private void login(String login, String password, final int type) {
		if (validate()) {
			// Values reach the task raw through execute and are encoded only inside onLoad. mArgs
			// keeps the raw pair so onResult can put it on the UserData.
			LoadAsyncTask loginTask = new LoadAsyncTask(getActivity()) {
				private String[] mArgs;

				@Override
				public Object onLoad(final Object... args) {
					Response response = null;
					try {
						// encoding parameters; the stored login and password stay plain, AutoLoginHelper encodes them
						final String login = URLEncoder.encode((String) args[0], CHARSET);
						final String password = URLEncoder.encode((String) args[1], CHARSET);
						mArgs = new String[] { (String) args[0], (String) args[1] };
						response = UserModule.getInstance().login(login, password);
					} catch (Exception e) {
						// Any exception, including a failed request, shows the error dialog here
						// and leaves response null.
						LoginFragment.this.onLoginError();
					}
					return response;
				}

				@Override
				public void onResult(Object result) {
					// A null result means onLoad already reported the error, so no failure toast
					// is added on top of it.
					if (result != null) {
						try {
							final String jsonResponse = ServerImpl.GetResponseBody((Response) result);
							JSONObject object = new JSONObject(jsonResponse);
							int code = object.getInt("error_code");
							String message = object.getString("message");
							UserData userData = GsonHelper.getInstance().fromJson(object.get("data").toString(),
									UserData.class);
							// Success is decided by a user object being present in data, not by
							// error_code. error_code is consulted only when no user came back, to
							// tell the device-limit case apart from a wrong login.
							if (userData != null && userData.getUser() != null) {
								userData.setLogin(mArgs[0]); // set login and password
								userData.setPassword(mArgs[1]);
								LoginFragment.this.onLoginSuccess(userData, type);

								// The HTTP Date header is picked out for TimeSecurity to compare
								// against the device clock. If the header is absent, date stays
								// null.
								List<Header> headers = ((Response) result).getHeaders();
								String date = null;
								for (Header header : headers) {
									if ("Date".equalsIgnoreCase(header.getName())) {
										date = header.getValue();
										break;
									}
								}

								// check for change device time
								TimeSecurity.checkDeviceTime(date, userData);

							} else if (code == AutoLoginHelper.CODE_TOO_MUCH_DEVICES) {
								LoginFragment.this.onLoginTooMuch(message);
							} else {
								LoginFragment.this.onLoginFail();
							}
						} catch (Exception e) {
							// Malformed JSON, a missing error_code, message or data key, or a bad
							// cast all end here and are reported as a wrong login.
							e.printStackTrace();
							LoginFragment.this.onLoginFail();
						}
					}
				}
			};
			loginTask.execute(login, password);
		}
	}

	/**
	 * Shows the server's own message rather than the fixed wrong-login text.
	 */
	protected void onLoginTooMuch(String message) {
		Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
		if (ContentManger.applicationType() == 7) {
			AnalyticsHandler.sendAction(getActivity(), "login_fail", "Pr\u00f3ba logowania - b\u0142\u0119dnego");
		}
	}

	private boolean validate() {
		if (mPasswordEditText.getText() == null && mPasswordEditText.getText().toString().length() <= 0) {
			return false;
		}
		if (mLoginEditText.getText() == null && mLoginEditText.getText().toString().length() <= 0)
			return false;
		return true;
	}

	/**
	 * The user is made current before the parent step because onParentChoosen's task later reads
	 * it back through getCurrentUser.
	 */
	private void onLoginSuccess(UserData userData, int type) {
		userData.setType(type);
		UserModule.getInstance().setCurrentUser(userData);

		ClickHandler.getInstance(getActivity()).reset();

		// With one or more companies, the user picks one in the dialog. Otherwise a parent on the
		// UserData is selected automatically. With neither, no subscription request is sent.
		if (userData.getUserCompany() != null && userData.getUserCompany().size() > 0) {
			mParentChooserFragment.setParentList(userData);
			mParentChooserFragment.show(getActivity().getFragmentManager(), ParentChooserFragment.TAG);
			// True only for a real user logging in after a guest login in this process (wasGuest
			// false while the static flag is true), so the guest status is saved once.
			if (userData.getUser() != null && userData.wasGuest() == false && loggedAsGuest == true) {
				userData.setGuestStatus(loggedAsGuest);
				userData.save();
			}

			loggedAsGuest = false;

		} else if (userData.getParent() != null) {
			if (userData.getUser() != null && userData.wasGuest() == false && loggedAsGuest == true) {
				userData.setGuestStatus(loggedAsGuest);
				userData.save();
			}

			loggedAsGuest = false;

			// The parent is persisted as the last used one before its subscription is requested.
			userData.setLastParent(userData.getParent().getApiId());
			userData.setLastParentName(userData.getParent().getCompanyName());
			userData.save();
			onParentChoosen(userData.getUser().getApiId(), userData.getParent().getApiId());
		}

		// Guest logins go straight to the library without waiting for the subscription task. The
		// flag is set after the branches above, so it stays true for the next login.
		if (type == UserData.TYPE_GUEST) {
			loggedAsGuest = true;
			getActivity().startActivity(new Intent(getActivity(), LibraryActivity.class));
			getActivity().finish();
		}

		if (ContentManger.applicationType() == 7) {
			AnalyticsHandler.sendAction(getActivity(), "login_success", "Zalogowanie si\u0119 poprawnie");
		}

	}

	private void onLoginFail() {
		Toast.makeText(getActivity(), "Niepoprawny login lub has\u0142o", Toast.LENGTH_SHORT).show();
		if (ContentManger.applicationType() == 7) {
			AnalyticsHandler.sendAction(getActivity(), "login_fail", "Pr\u00f3ba logowania - b\u0142\u0119dnego");
		}
	}

	/**
	 * Handles exceptions during the request, whereas onLoginFail handles a reply that was read but
	 * held no user.
	 */
	private void onLoginError() {
		AutoLoginHelper.showErrorDialog(getActivity());
		if (ContentManger.applicationType() == 7) {
			AnalyticsHandler.sendAction(getActivity(), "login_fail", "Pr\u00f3ba logowania - b\u0142\u0119dnego");
		}
	}

	@Override
	public void onParentChoosen(int userId, int parentId) {
		// Sends the user and parent ids, then reads data.UserAbonament from the reply. A found
		// subscription is attached to the current user, both are saved, and the library replaces
		// this activity.
		LoadAsyncTask setParentTask = new LoadAsyncTask(getActivity()) {

			@Override
			public Object onLoad(Object... args) {
				Response response = null;
				try {
					response = UserModule.getInstance().setParent((Integer) args[0], (Integer) args[1]);
				} catch (Exception e) {
				}
				return response;
			}

			@Override
			public void onResult(Object result) {
				try {
					String jsonResponse = ServerImpl.GetResponseBody((Response) result);
					JSONObject response = new JSONObject(jsonResponse);
					JSONObject data = new JSONObject(response.get("data").toString());
					UserAbonament abonament = GsonHelper.getInstance().fromJson(data.get("UserAbonament").toString(),
							UserAbonament.class);
					if (abonament != null) {
						UserData userData = UserModule.getInstance().getCurrentUser();
						userData.setUserAbonament(abonament);
						abonament.save();
						userData.save();
						LoginFragment.this.getActivity().startActivity(
								new Intent(LoginFragment.this.getActivity(), LibraryActivity.class));
						LoginFragment.this.getActivity().finish();
					}
					else {
						// isAdded keeps the toast from using a detached fragment, whose
						// getActivity would be null.
						if (LoginFragment.this.isAdded()) {
							Toast.makeText(LoginFragment.this.getActivity(), R.string.cc_abonament_not_found,
									Toast.LENGTH_LONG).show();
						}
					}
				}
				catch (Exception e) {
					e.printStackTrace();
					if (LoginFragment.this.isAdded()) {
						Toast.makeText(LoginFragment.this.getActivity(), R.string.cc_abonament_not_found,
								Toast.LENGTH_LONG).show();
					}
				}
			}
		};
		setParentTask.execute(userId, parentId);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();

		if (mLoginButton != null) {
			mLoginButton.setOnClickListener(this);
			mLoginButton = null;
		}

		if (mLicenceTextView != null) {
			mLicenceTextView.setOnClickListener(this);
			mLicenceTextView = null;
		}

		if (mSkipLoginButton != null) {
			mSkipLoginButton.setOnClickListener(this);
			mSkipLoginButton = null;
		}

		if (mRegisterButton != null) {
			mRegisterButton.setOnClickListener(null);
			mRegisterButton = null;
		}

		if (mLoginEditText != null) {
			mLoginEditText = null;
		}

		if (mPasswordEditText != null) {
			mPasswordEditText = null;

		}

	}

}
