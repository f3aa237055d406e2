package de.evmetor.smartcapture.ui;

import android.graphics.Paint;
import android.graphics.Point;
import android.os.Bundle;
import android.text.Html;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.client.core.factory.CacheInitializer;
import app.license.FeatureFlags;
import app.license.LoginPreferences;
import app.navigation.FlowNavigator;

import com.google.android.material.textfield.TextInputEditText;
import com.ibm.de.ish.app.barmenia.prod.R;

import de.valvono.DSConfigurationUtils;
import de.valvono.appstate.AppState;
import de.valvono.appstate.ScanController;
import de.valvono.services.DSUserService;
import de.valvono.ui.components.ContentButton;
import de.valvono.utils.ResourceUtils;

/**
 * Login screen variant that binds its own views, colours and listeners on top of LoginFragment;
 * the password field, fingerprint button and password toggle are fields it shares with the base
 * class.
 */
public class LoginFragment2 extends LoginFragment {

	private View rootView;
	private ImageView logoImageView;
	protected TextInputEditText usernameEditText;
	private TextView forgotPasswordButton;
	private ContentButton loginButton;
	private TextView registerButton;
	private CheckBox rememberLoginDataCheckBox;
	private View loginButtonLayout;


	/**
	 * Only acts when password-forgot is enabled and the button row is a RelativeLayout; any other
	 * layout type leaves the text unchanged.
	 */
	private void adjustForgotPasswordText() {

		if (DSConfigurationUtils.isPasswordForgotEnabled()) {
			/**
			 * Adjust forgot password text, ensuring it's always visible
			 */
			if (loginButtonLayout instanceof RelativeLayout) {

				// Set a ViewTreeObserver to be informed with the layout is done
				// this is the only time we can listen for a measure of the
				// layout
				final RelativeLayout relativeLayout = (RelativeLayout) loginButtonLayout;
				// The listener stays attached until one pass finds the row too narrow, so on a
				// wide screen it keeps firing on every layout pass and does nothing.
				relativeLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
					@Override
					public void onGlobalLayout() {

						// some paddings for the screen that we can not use
						int screenPadding = loginButton.getPaddingLeft() + loginButton.getPaddingRight()
										+ forgotPasswordButton.getPaddingRight() + forgotPasswordButton.getPaddingLeft();

						// the minimum space between the two buttons
						int spaceInBetween = 10;

						// the minimum space needed with a button beside the
						// login button
						int minimumWidthNeeded = forgotPasswordButton.getMeasuredWidth() + loginButton.getMeasuredWidth() + spaceInBetween
										+ screenPadding;

						// the space we have available on the device
						boolean needsRepositioning = relativeLayout.getMeasuredWidth() < minimumWidthNeeded;

						// Example: a 400 px row with 180 px and 200 px buttons, 10 px gap and 20
						// px padding needs 410 px, so the label is split.
						if (needsRepositioning) {

							// the string to position over 2 lines
							String longString = forgotPasswordButton.getText().toString().replaceAll("\n", " ");

							// the position in which we split the two lines, we will try to have a distribution as equal as possible
							int minIndexDistribution = longString.length() - 1;

							// the character at which the two lines are split
							int possibleCharactersForLinebreak = longString.length() - 1;

							// Picks the whitespace closest to the middle, measured as |2i -
							// length|. For "Forgot your password" (length 20) the spaces at 6 and
							// 11 score 8 and 2, so the split is at 11. The <= test lets a later
							// space win a tie.
							for (int i = 0; i < longString.length(); i++) {

								char character = longString.charAt(i);

								char[] charArray = { character };
								String characterString = new String(charArray);

								int indexDistribution = Math.abs((i * 2) - longString.length());

								if (characterString.matches("\\s")) {
									// could possibly Break
									if (indexDistribution <= minIndexDistribution) { // this
																						// character
																						// is
																						// the
																						// best
																						// until
																						// now
										minIndexDistribution = indexDistribution;
										// With no whitespace at all the split stays at the last
										// character, so that character is dropped and the second
										// part is empty.
										possibleCharactersForLinebreak = i;
									}
								}
							}

							// build first part of the string
							// The whitespace character itself is in neither part; it is replaced
							// by the HTML line break.
							String firstPart = longString.substring(0, possibleCharactersForLinebreak);

							// build the second part of the string
							String secondPart = longString.substring(possibleCharactersForLinebreak + 1);

							// The text is fed through Html.fromHtml, so markup characters in the
							// label would be read as HTML too.
							String splitStringResult = firstPart + "<br/>" + secondPart;

							// set the new text
							forgotPasswordButton.setText(Html.fromHtml(splitStringResult));

							// get a default dimension
							float defaultDimension = ResourceUtils.getDimensionPixels(R.dimen.button_height);
							// needed dimension
							int neededDimension = (int) (defaultDimension * 1.3f);

							// set the dimensions if we are positioned over
							// where we don't want
							if (forgotPasswordButton.getLayoutParams() instanceof RelativeLayout.LayoutParams) {
								((RelativeLayout.LayoutParams) forgotPasswordButton.getLayoutParams()).height = neededDimension;
								((RelativeLayout.LayoutParams) loginButton.getLayoutParams()).height = neededDimension;
							}

							// stop the listener
							relativeLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);

							// Both buttons get 1.3 times the standard button height so the
							// two-line label fits beside the login button.
							rootView.invalidate();
						}
					}
				});
			}
		}
	}

	/**
	 * Wires the forgot-password, registration and login buttons, hiding the
	 * optional ones that are turned off in the configuration.
	 */
	private void bindButtons() {

		if (DSConfigurationUtils.isPasswordForgotEnabled()) {
			forgotPasswordButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					LOG.info("showing password forgot");
					FlowNavigator.getInstance().showPasswordForgot();
				}
			});
		} else {
			forgotPasswordButton.setVisibility(View.GONE);
		}

		if (DSConfigurationUtils.isRegistrationEnabled()) {
			registerButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					LOG.info("showing registration");
					FlowNavigator.getInstance().showRegistration();
				}
			});
		} else {
			registerButton.setVisibility(View.GONE);
		}

		setupPasswordToggle();

		loginButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				LOG.info("starting login from login button pressed");
				startLogin();
			}
		});
	}

	/**
	 * Enter or the IME "done" action also starts login. Returning false lets the default editor
	 * handling run as well.
	 */
	private void bindPasswordEditorAction() {

		passwordField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

				if ((event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) || (actionId == EditorInfo.IME_ACTION_DONE)) {
					LOG.info("starting login from login view after keyboard Enter");
					startLogin();
				}

				return false;
			}
		});
	}

	/**
	 * Order matters: fields are prefilled before the listeners are bound, and the colours are
	 * applied last.
	 */
	private void setupViews() {

		prefillFields();
		bindButtons();
		bindPasswordEditorAction();
		applyColors();
	}

	/**
	 * Without remembered login data both fields are wiped. With it, the username is kept and the
	 * password is cleared only when the stored password is not meant to be remembered.
	 */
	@Override
	protected void clearInputFields() {

		if (!isLoginDataRemembered()) {

			if (usernameEditText != null) {
				usernameEditText.getText().clear();
			}

			if (passwordField != null) {
				passwordField.getText().clear();
			}

		} else {

			if (!DSConfigurationUtils.isLoginRememberUserDataPasswordEnabled()) {

				if (passwordField != null) {
					passwordField.getText().clear();
				}
			}
		}

	}

	/**
	 * Applies configured colours to the views.
	 */
	protected void applyColors() {

		// set the colors
		int backgroundColor = DSConfigurationUtils.commonViewBackgroundColor();
		rootView.setBackgroundColor(backgroundColor);

		final int loginInputTextColor = DSConfigurationUtils.loginInputText();

		usernameEditText.setTextColor(loginInputTextColor);
		usernameEditText.setSingleLine(true);

		passwordField.setTextColor(loginInputTextColor);

		forgotPasswordButton.setTextColor(DSConfigurationUtils.mainColor());
		forgotPasswordButton.setPaintFlags(forgotPasswordButton.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
		registerButton.setTextColor(DSConfigurationUtils.mainColor());
		registerButton.setPaintFlags(registerButton.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);

		rememberLoginDataCheckBox.setTextColor(DSConfigurationUtils.loginRememberUserDataLabel());

		final int loginButtonTextColor = DSConfigurationUtils.loginButtonText();
		final int loginButtonBackgroundColor = DSConfigurationUtils.loginButtonBackground();
		final int loginButtonBorderColor = DSConfigurationUtils.loginButtonBorder();

		loginButton.setupColorForButton(loginButtonTextColor, loginButtonBackgroundColor, loginButtonBorderColor);
	}

	/**
	 * Starts login with the current field contents after the storage-permission check in the base
	 * class.
	 */
	protected void startLogin() {
		requestStoragePermissionThen(usernameEditText.getText().toString(), passwordField.getText().toString(), false);
	}

	/**
	 * When the feature flag is on, credentials come from the cache and the remembered-user path is
	 * skipped entirely.
	 */
	protected void prefillFields() {
		if(FeatureFlags.isEnabled()) {
			usernameEditText.setText(CacheInitializer.getInstance().getUserName());
			passwordField.setText(CacheInitializer.getInstance().getPassword());
		} else {
			if (isLoginDataRemembered()) {
				fillUsername(DSConfigurationUtils.isLoginRememberUserDataPasswordEnabled());
			}
		}
	}

	protected void fillUsername(boolean fillPassword) {
		usernameEditText.setText(DSUserService.getLatestUserName());
		if (fillPassword)
			passwordField.setText(DSUserService.getLatestPassword());
	}

	/**
	 * Must run before any other setup method, since all of them dereference these views.
	 */
	protected void findViewsById(View root) {
		rootView = root;

		logoImageView = root.findViewById(R.id.logo_image_view);
		usernameEditText = root.findViewById(R.id.username_edit_text);
		passwordField = (TextInputEditText) root.findViewById(R.id.password_edit_text);
		forgotPasswordButton = root.findViewById(R.id.forgot_password_button);
		loginButton = root.findViewById(R.id.login_button);
		registerButton = root.findViewById(R.id.register_button);
		fingerprintButton = (ImageButton) root.findViewById(R.id.finger_print_image_button);
		rememberLoginDataCheckBox = root.findViewById(R.id.remember_login_data_checkbox);
		loginButtonLayout = root.findViewById(R.id.loginButtonLayout);
		passwordToggleButton = (ImageButton) root.findViewById(R.id.text_input_password_toggle);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(false);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		final View view = inflater.inflate(R.layout.fragment_login, container, false);

		findViewsById(view);

		// Needs the host activity to be attached already, because the root view is looked up on
		// the activity.
		registerLayoutAdjuster(getActivity().findViewById(R.id.activity_root_view), view, logoImageView, new Point(30, 30));

		setupViews();
		return view;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {

		super.onResume();
		AppState.getInstance().getHostActivity().onFragmentResumed();

		// show remember user data
		if (rememberLoginDataCheckBox != null) {

			// Turning the checkbox on asks for confirmation, and the dialog callback re-reads the
			// stored preference so the box shows the user's final choice. Turning it off clears
			// the fields right away; if the user has just typed data, it is not wiped by turning
			// the option on.
			if (!DSConfigurationUtils.isLoginRememberUserDataEnabled()) {
				rememberLoginDataCheckBox.setVisibility(View.GONE);
			} else {
				// set or reset the user state
				rememberLoginDataCheckBox.setChecked(LoginPreferences.isRememberUserLoginData());
				// add listener to change the user state
				rememberLoginDataCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

						// update prefences and update the user interface if
						// necessary
						LoginPreferences.setRememberUserLoginData(isChecked);

						// clear the fields if the user set "don't remember"
						// but don't clear if user set "+ remember",
						// user may has entered the data right before he
						// activate this checkbox
						if (isChecked) {

							// to recheck the value
							// of the checkbox
							Runnable runnableOnComplete = new Runnable() {
								@Override
								public void run() {
									rememberLoginDataCheckBox.setChecked(LoginPreferences.isRememberUserLoginData());

									if (LoginPreferences.isRememberUserLoginData() == false) {
										clearInputFields();
									}
								}
							};

							FlowNavigator.getInstance().showConfirmDialog(runnableOnComplete);
						} else {

							if (!LoginPreferences.isRememberUserLoginData()) {
								clearInputFields();
							}
						}
					}
				});
			}
		}

		// Focus goes to the password field when the username is prefilled but the password is not.
		if (isLoginDataRemembered() && !DSConfigurationUtils.isLoginRememberUserDataPasswordEnabled()) {

			/**
			 * Put focus to password input field.
			 */
			passwordField.requestFocus();
		}

		// Registered again on every resume, so a listener may be added once more while an earlier
		// one is still waiting.
		adjustForgotPasswordText();

		if (ScanController.getInstance().defectAlertPending) {
			ScanController.getInstance().showDefectAlert();
		}
	}

	@Override
	public void onStop() {
		super.onStop();

		// The listener is removed here and set again in onResume, so restoring the checked state
		// does not trigger it.
		if (rememberLoginDataCheckBox != null) {
			rememberLoginDataCheckBox.setOnCheckedChangeListener(null);
		}
	}

	/**
	 * After fingerprint authentication, both stored username and password are filled in and login
	 * starts.
	 */
	@Override
	protected void navigateAfterFingerprint() {
		fillUsername(true);
		startLogin();
	}
}
