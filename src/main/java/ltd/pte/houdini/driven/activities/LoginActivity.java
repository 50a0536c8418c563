/*
 * Signs the user in with email and password and, on success, stores the session and restarts the
 * app at the main screen. Tapping the login text runs login(), which checks that both trimmed
 * fields are non-empty, shows a loading dialog and passes the credentials to LoginHandler with a
 * callback. The callback dismisses the dialog on every server or network outcome and reports
 * problems with toasts. Only a status of 1 with both a user id and a "Bearer" header stores the
 * user name and token in MSharedPreferences and opens MainActivity. The options menu adds Up
 * navigation and a link to ForgetPasswordActivity.
 */
package ltd.pte.houdini.driven.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.lanviza.LanviZa;

import ltd.pte.houdini.driven.MApplication;
import ltd.pte.houdini.driven.R;
import ltd.pte.houdini.driven.custom.DrivenActivity;
import ltd.pte.houdini.driven.flavor.Constants;
import ltd.pte.houdini.driven.handlers.AnalyticsType;
import ltd.pte.houdini.driven.handlers.CallbackHandler;
import ltd.pte.houdini.driven.handlers.LoginHandler;
import ltd.pte.houdini.driven.misc.MSharedPreferences;
import ltd.pte.houdini.driven.misc.Utility;
import ltd.pte.houdini.driven.models.responses.ErrorResponse;
import ltd.pte.houdini.driven.models.responses.LoginResponse;

public class LoginActivity extends DrivenActivity {

	private EditText email_et;
	private EditText password_et;
	private TextView login_tv;
	private TextView header_tv;
	private TextView activity_login_facebook_tv;
	private ActionBar toolbar;
	private MaterialDialog loadingDialg;



	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_login);

		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_common_back);

		// Built once and reused for every login attempt; each call site checks isShowing() so show
		// and dismiss are never repeated.
		loadingDialg = Utility.buildLoadingDialog(LoginActivity.this);

		email_et = (EditText) findViewById(R.id.activity_login_email_input);
		password_et = (EditText) findViewById(R.id.activity_login_password_input);

		toolbar = getSupportActionBar();

		toolbar.setTitle(R.string.login_activity_title);

		login_tv = (TextView) findViewById(R.id.activity_login_login_tv);

		login_tv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				login();
			}
		});
	}

	private void login() {

		// Both checks use trimmed text, so input made only of spaces counts as blank and no
		// request is sent.
		if (email_et.getText().toString().trim().equals("")) {
			Toast.makeText(MApplication.getAppContext(), "Email cannot be blank.", Toast.LENGTH_SHORT).show();
			return;
		} else if (password_et.getText().toString().trim().equals("")) {
			Toast.makeText(MApplication.getAppContext(), "Password cannot be blank.", Toast.LENGTH_SHORT).show();
			return;
		} else {

			if (loadingDialg != null && !loadingDialg.isShowing()) {
				loadingDialg.show();
			}

			// The trimmed values are what is sent, so leading or trailing spaces typed in the
			// password are dropped.
			LoginHandler.getInstance().login(email_et.getText().toString().trim(), password_et.getText().toString().trim(), TAG, new CallbackHandler<LoginResponse>() {
				@Override
				public void onSuccess(LoginResponse successResponse, ErrorResponse errorResponse) {
					// A status other than 1 is treated as a rejected login even though it arrives
					// through onSuccess; the server's message is shown in a long toast.
					if (successResponse.getStatus() == 1) {

						logEventForAnalytics(AnalyticsType.EmailLogin, "Login", "Email", null, null);

						if (loadingDialg != null && loadingDialg.isShowing()) {
							loadingDialg.dismiss();
						}

						String userName = successResponse.getUserId();

						// The token is taken from the response headers under the "Bearer" key;
						// without it, or without a user id, nothing is stored and the server
						// message is shown. The loading dialog has already been dismissed at that
						// point.
						String jwt = successResponse.getHeaders().get("Bearer");

						if (userName != null && jwt != null) {
							MSharedPreferences.getInstance(LoginActivity.this.getApplicationContext()).putString("spk_login_user", userName);
							MSharedPreferences.getInstance(LoginActivity.this.getApplicationContext()).putString("spk_user_jwt", jwt);

							// record user info
							LanviZa.setUserId(userName);

							Intent intent = new Intent(LoginActivity.this, MainActivity.class);
							startActivity(intent);
							// finishAffinity closes this activity and those below it in the task,
							// so back from MainActivity does not return to the login screen.
							finishAffinity();
						} else {
							Toast.makeText(MApplication.getAppContext(), successResponse.getMessage(), Toast.LENGTH_SHORT).show();
						}
					} else {
						Log.e(TAG, successResponse.getMessage());
						if (loadingDialg != null && loadingDialg.isShowing()) {
							loadingDialg.dismiss();
						}
						Toast.makeText(MApplication.getAppContext(), successResponse.getMessage(), Toast.LENGTH_LONG).show();
					}
				}

				@Override
				public void onFailure(ErrorResponse errorResponse) {
					if (loadingDialg != null && loadingDialg.isShowing()) {
						loadingDialg.dismiss();
					}
					// The toast text is looked up by the HTTP status code of the failure in
					// Constants.TOAST_ERROR_MESSAGE.
					Toast.makeText(MApplication.getAppContext(), Constants.TOAST_ERROR_MESSAGE.get(errorResponse.getHTTPStatusCode()), Toast.LENGTH_SHORT).show();
				}
			});
		}
	}

	/**
	 * Any existing menu items are cleared first, so only the entries from menu_login appear;
	 * returning true makes the menu visible.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		menu.clear();
		getMenuInflater().inflate(R.menu.menu_login, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();

		if (id == android.R.id.home) {
			onBackPressed();
			return true;
		}

		// Forgot-password opens its screen on top without finishing this one, so back returns
		// here.
		if (id == R.id.action_forget_password) {
			Intent intent = new Intent(MApplication.getAppContext(), ForgetPasswordActivity.class);
			startActivity(intent);
			return true;
		}

		return super.onOptionsItemSelected(item);
	}
}
