/*
 * Drives the sign-up screen, which has a health insurance number field that is formatted with
 * hyphens while typing, plus a password and its repeat. Tapping register hides the keyboard and
 * asks for storage read permission. Once permission is granted, it shows a progress dialog and
 * passes the inputs to FlowNavigator. The outcome is handled either by RegistrationReceiver, while
 * the fragment is resumed, or by onResume reading the state stored in DSUserService. Both paths
 * lead to onRegistrationSuccess or showRegistrationErrors and then reset that state, so each
 * result is handled once.
 */
package de.evmetor.smartcapture.ui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.ibm.de.ish.app.barmenia.prod.R;

import app.navigation.FlowNavigator;
import de.valvono.DSConfigurationUtils;
import de.valvono.appstate.AppState;
import de.valvono.base.BaseFragment;
import de.valvono.permission.PermissionCallback;
import de.valvono.permission.PermissionHelper;
import de.valvono.services.DSUserService;
import de.valvono.services.ServiceCallback;
import de.valvono.ui.components.ContentButton;
import de.valvono.ui.components.PasswordTextField;
import de.valvono.ui.components.circularProgressViewDialog.ProgressDialogController;
import de.valvono.ui2.ActionCallback;
import de.valvono.utils.BroadcastUtils;
import de.valvono.utils.DialogUtils;
import de.valvono.utils.ImageUtils;
import de.valvono.utils.ResourceUtils;
import de.valvono.utils.TaskRunner;

import java.util.ArrayList;

public class RegisterFragment extends BaseFragment {

	private ImageView logoImageView;
	/**
	 * Package-private so the info click listeners can read its window token.
	 */
	EditText healthInsuranceNumberField;
	private PasswordTextField passwordField;
	private PasswordTextField passwordRepeatField;
	private ContentButton registerButton;
	private ImageButton passwordInfoButton;
	private ImageButton passwordErrorButton;
	private ImageButton healthInsuranceInfoButton;
	private ImageButton healthInsuranceErrorButton;
	private ImageButton passwordRepeatErrorButton;

	private View topBorder;
	private View middle1Border;
	private View middle2Border;
	private View bottomBorder;

	/**
	 * A single receiver instance, registered in onResume and unregistered in onPause, so
	 * broadcasts are only handled while the screen is in the foreground.
	 */
	private RegistrationReceiver registrationReceiver = new RegistrationReceiver();

	/**
	 * Registration is only started from the grant callbacks below. On denial nothing is sent; only
	 * a message dialog is created.
	 */
	private void requestStoragePermission() {
		PermissionHelper.getInstance().request(new PermissionCallback() {
			@Override
			public int getRequestCode() {
				return 7;
			}

			@Override
			public void onPermissionsGranted(String[] permissions, int[] grantResults) {
				// A fresh grant takes exactly the same path as an existing one.
				onPermissionsAlreadyGranted();
			}

			@Override
			public void onPermissionsAlreadyGranted() {
				// The work is posted to the main thread because it shows a dialog and changes view
				// visibility.
				TaskRunner.runOnMainThread(new ActionCallback() {
					@Override
					public void run() {
						ProgressDialogController.showProgressDialog(ResourceUtils.getString(R.string.title_loading_spinner), ResourceUtils.getString(R.string.register_in_progress));
						// Error markers from an earlier failed attempt are hidden before the new
						// attempt. showRegistrationErrors shows them again only for the fields
						// that still fail.
						healthInsuranceErrorButton.setVisibility(View.INVISIBLE);
						passwordErrorButton.setVisibility(View.INVISIBLE);
						passwordRepeatErrorButton.setVisibility(View.INVISIBLE);
						// The field values are read when this runnable executes, not when the
						// button was tapped.
						FlowNavigator.getInstance().registerUser(healthInsuranceNumberField.getText().toString(),
										passwordField.getText().toString(),
										passwordRepeatField.getText().toString(),
										healthInsuranceNumberField.getText().toString());
					}
				});
			}

			@Override
			public void onPermissionsDenied(String[] permissions, int[] grantResults) {
				// The OK listener is empty. The dialog only informs the user and starts no retry.
				DialogUtils.createSingleButtonDialog(ResourceUtils.getString(R.string.external_storage_permission_denied_message), ResourceUtils.getString(R.string.action_ok),
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialogInterface, int which) {
									}
								});
			}

			@Override
			public String[] getPermissions() {
				return new String[]{android.Manifest.permission.READ_EXTERNAL_STORAGE};
			}

			@Override
			public Activity getActivity() {
				return AppState.getInstance().getHostActivity();
			}

			@Override
			public String getRationale() {
				return ResourceUtils.getString(R.string.external_storage_permission_request_message);
			}
		});

	}


	/**
	 * Empties all three inputs. It is used when the stored state is NOT_INITIALIZED.
	 */
	private void clearFields() {
		healthInsuranceNumberField.setText("");
		passwordField.setText("");
		passwordRepeatField.setText("");
	}

	private void handleRegistrationState() {

		// Reacts to the state stored in DSUserService each time the screen resumes, alongside the
		// broadcasts handled by RegistrationReceiver.
		DSUserService.RegistrationProcessState state = DSUserService.getRegistrationProcessState();

		switch (state) {

			// The form is only wiped here. EDITING_STARTED, which the focus listener sets, and any
			// other state fall to the default branch, which keeps what was typed.
			case NOT_INITIALIZED:
				clearFields();
				break;

			case REGISTRATION_SUCCESS:
				onRegistrationSuccess();
				break;

			case REGISTRATION_ERROR:
				showRegistrationErrors();
				break;

			default:
				break;
		}

		// Reset after every branch so the same outcome is not handled again on the next resume.
		DSUserService.resetRegistrationState();
	}

	private void unregisterRegistrationReceiver() {
		BroadcastUtils.unregisterLocalReceiver(registrationReceiver);
	}

	/**
	 * Returns each ASCII digit of str, in order, as a one-character string and drops every other
	 * character. For example, "12-34a5" gives [1, 2, 3, 4, 5], and an empty string gives an empty
	 * list.
	 */
	private ArrayList<String> extractDigits(final String str) {
		final ArrayList<String> digList = new ArrayList<String>();
		for (int n = 0; n < str.length(); n++) {
			final char[] charArray = { str.charAt(n) };
			final String testString = new String(charArray);
			if (testString.matches("\\d")) {
				digList.add(testString);
			}
		}

		return digList;
	}

	private void showRegistrationErrors() {
		// The progress dialog opened when registration started is closed before the error dialog
		// appears.
		ProgressDialogController.hideProgressDialog();

		String errorMessage = "";
		ArrayList<DSUserService.RegistrationError> errors = DSUserService.getRegistrationErrors();

		// Server offline takes precedence: the field checks are skipped and only the offline text
		// is shown.
		if (errors.contains(DSUserService.RegistrationError.REGISTRATION_ERROR_SERVER_OFFLINE)) {

			errorMessage = ResourceUtils.getString(R.string.register_error_offline_text);
		} else {

			// The custom username error is checked before the empty or invalid ones, so at most
			// one username message is added.
			if (errors.contains(DSUserService.RegistrationError.REGISTRATION_ERROR_VALIDATOR_USERNAME_CUSTOM_INVALID)) {
				healthInsuranceErrorButton.setVisibility(View.VISIBLE);
				healthInsuranceNumberField.setText("");
				errorMessage = ResourceUtils.getString(R.string.register_error_username_custom_invalid);
			} else if (errors.contains(DSUserService.RegistrationError.REGISTRATION_ERROR_VALIDATOR_USERNAME_EMPTY)
							|| errors.contains(DSUserService.RegistrationError.REGISTRATION_ERROR_VALIDATOR_USERNAME_INVALID)) {
				healthInsuranceErrorButton.setVisibility(View.VISIBLE);
				healthInsuranceNumberField.setText("");
				errorMessage = ResourceUtils.getString(R.string.register_error_username_invalid);
			}

			// Each matching group clears its field, shows its error button and appends its
			// message, separated from earlier ones by a newline. For example, PASSWORD_TOO_SHORT
			// plus PASSWORD_DOES_NOT_MATCH give two lines, password first, and both password
			// fields are emptied.
			if (errors.contains(DSUserService.RegistrationError.REGISTRATION_ERROR_VALIDATOR_PASSWORD_EMPTY)
							|| errors.contains(DSUserService.RegistrationError.REGISTRATION_ERROR_VALIDATOR_PASSWORD_INVALID)
					    || errors.contains(DSUserService.RegistrationError.REGISTRATION_ERROR_VALIDATOR_PASSWORD_TOO_SHORT)) {
				passwordErrorButton.setVisibility(View.VISIBLE);
				passwordField.setText("");
				if (!errorMessage.isEmpty()) {
					errorMessage += "\n";
				}
				errorMessage += ResourceUtils.getString(R.string.register_error_password_invalid);
			}

			if (errors.contains(DSUserService.RegistrationError.REGISTRATION_ERROR_VALIDATOR_PASSWORD_DOES_NOT_MATCH)) {
				passwordRepeatErrorButton.setVisibility(View.VISIBLE);
				passwordRepeatField.setText("");
				if (!errorMessage.isEmpty()) {
					errorMessage += "\n";
				}
				errorMessage += ResourceUtils.getString(R.string.register_error_password_does_not_match);
			}
		}


		// When no recognised error matched, including when the list is empty, the generic error
		// text is used.
		if (errorMessage.isEmpty()) {
			errorMessage = ResourceUtils.getString(R.string.register_error_text);
		}
		DialogUtils.showDialog(ResourceUtils.getString(R.string.register_error_title), errorMessage, ResourceUtils.getString(R.string.register_validation_error_button_ok), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				}, null, null, null, null);
	}

	/**
	 * Resets the state, closes the progress dialog and returns to the login flow.
	 */
	private void onRegistrationSuccess() {
		DSUserService.resetRegistrationState();
		ProgressDialogController.cancelProgress();
		FlowNavigator.getInstance().restoreLogin();
	}

	private void registerRegistrationReceiver() {
		// Listens only for the two registration outcomes published by the user service.
		IntentFilter filter = new IntentFilter();
		filter.addAction(ServiceCallback.USER_SERVICE_ON_REGISTRATION_SUCCESS.toString());
		filter.addAction(ServiceCallback.USER_SERVICE_ON_REGISTRATION_ERROR.toString());
		BroadcastUtils.registerLocalReceiver(registrationReceiver, filter);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(false);
		// Clears any result left from an earlier registration, so the first onResume does not act
		// on it.
		DSUserService.resetRegistrationState();
	}

	@Override
	public View onCreateView(LayoutInflater inflater,
	                         ViewGroup container, Bundle savedInstanceState) {

		final View view = inflater.inflate(R.layout.fragment_register, container, false);

		logoImageView = view.findViewById(R.id.logo_image_view);

		healthInsuranceNumberField = view.findViewById(R.id.healthInsuranceNumber);

		passwordField = view.findViewById(R.id.password_edit_text);
		passwordRepeatField = view.findViewById(R.id.password_repeat_edit_text);

		registerButton = view.findViewById(R.id.register_button);

		passwordInfoButton = view.findViewById(R.id.password_info_button);
		passwordErrorButton = view.findViewById(R.id.password_error_button);
		healthInsuranceInfoButton = view.findViewById(R.id.healthInsurance_info_button);
		healthInsuranceErrorButton = view.findViewById(R.id.healthInsurance_error_button);
		passwordRepeatErrorButton = view.findViewById(R.id.password_repeat_error_button);

		topBorder = view.findViewById(R.id.top_border);
		middle1Border = view.findViewById(R.id.middle1_border);
		middle2Border = view.findViewById(R.id.middle2_border);
		bottomBorder = view.findViewById(R.id.bottom_border);

		passwordInfoButton.setOnClickListener(new PasswordInfoClickListener(this));
		// Opens the password info dialog once, as soon as the view is built.
		passwordInfoButton.callOnClick();


		healthInsuranceInfoButton.setOnClickListener(new HealthInsuranceInfoClickListener(this));

		// Force state change on the view focus.
		View.OnFocusChangeListener focusChangeListener = new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// Any focus change, gained or lost, marks editing as started. This keeps
				// handleRegistrationState from wiping the form on a later resume, unless the state
				// has been reset in between.
				DSUserService.setRegistrationProcessState(DSUserService.RegistrationProcessState.EDITING_STARTED);
			}
		};
		healthInsuranceNumberField.setOnFocusChangeListener(focusChangeListener);
		passwordField.setOnFocusChangeListener(focusChangeListener);
		passwordRepeatField.setOnFocusChangeListener(focusChangeListener);

		healthInsuranceNumberField.addTextChangedListener(new TextWatcher() {

			String previousText = "";

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// nothing to do
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				// nothing to do
			}

			@Override
			public void afterTextChanged(Editable s) {
				// The setText call below re-enters this watcher. previousText then equals the new
				// text, so the nested call changes nothing and the recursion stops.
				if (!previousText.equals(s.toString())) {

					String currentText = s.toString();
					StringBuilder builder = new StringBuilder();

					ArrayList<String> digList = extractDigits(currentText);

					int numberOfDigits = digList.size();

					// A hyphen follows the second digit when there are more than two digits.
					// Another follows when the text reaches ten characters (two digits, hyphen,
					// seven digits) and there are more than nine digits. For example, 1234567890
					// becomes 12-3456789-0 and 123 becomes 12-3.
					for (int i = 0; i < digList.size(); i++) {

						builder.append(digList.get(i));

						int currentLength = builder.toString().length();

						if ((currentLength == 2 && numberOfDigits > 2) || (currentLength == 10 && numberOfDigits > 9)) {
							builder.append('-');
						}
					}

					previousText = builder.toString();
					healthInsuranceNumberField.setText(previousText);
					// Reformatting replaces the whole text, so the cursor is moved back to the
					// end.
					healthInsuranceNumberField.setSelection(previousText.length());
				}
			}
		});

		InputFilter[] maxUserLengthFilter = new InputFilter[1];
		// Thirteen characters, hyphens included, fits eleven digits in the formatted form, as in
		// 12-3456789-01.
		maxUserLengthFilter[0] = new InputFilter.LengthFilter(13);
		healthInsuranceNumberField.setFilters(maxUserLengthFilter);

		registerButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The keyboard is closed before the permission prompt or the progress dialog can
				// appear.
				ImageUtils.hideKeyboardFromView(logoImageView, AppState.getInstance().getHostActivity());
				requestStoragePermission();
			}
		});

		// All four separator lines share the configured horizontal line colour.
		int lineColor = DSConfigurationUtils.loginHorizontalLine();

		topBorder.setBackgroundColor(lineColor);
		middle1Border.setBackgroundColor(lineColor);
		middle2Border.setBackgroundColor(lineColor);
		bottomBorder.setBackgroundColor(lineColor);

		final int loginInputTextColor = DSConfigurationUtils.loginInputText();
		healthInsuranceNumberField.setTextColor(loginInputTextColor);
		passwordField.setTextColor(loginInputTextColor);
		passwordRepeatField.setTextColor(loginInputTextColor);

		return view;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onPause() {
		super.onPause();
		// Stops broadcast delivery while paused. The matching registration happens in onResume.
		unregisterRegistrationReceiver();
	}

	@Override
	public void onResume() {

		super.onResume();
		AppState.getInstance().getHostActivity().onFragmentResumed();
		setHasOptionsMenu(false);
		// The receiver is registered first and the stored state is checked afterwards, so results
		// from both sources are covered.
		registerRegistrationReceiver();
		handleRegistrationState();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	/**
	 * Routes the two registration broadcasts to the same handlers that the stored-state path uses.
	 */
	private class RegistrationReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {

			LOG.debug("received broadcast with intent action = " + intent.getAction());

			if (ServiceCallback.USER_SERVICE_ON_REGISTRATION_SUCCESS.toString().equals(intent.getAction())) {
				onRegistrationSuccess();
			} else if (ServiceCallback.USER_SERVICE_ON_REGISTRATION_ERROR.toString().equals(intent.getAction())) {
				showRegistrationErrors();
			}
			// Reset after any broadcast, including one whose action matched neither branch.
			DSUserService.resetRegistrationState();
		}
	}
}
