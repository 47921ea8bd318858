/*
 * Profile editing screen for nickname, gender and head picture. When the "position" extra is
 * "show", it fills the fields from saved preferences and records them as originals, which
 * hasChanges compares against. Gender is picked in ChooseUpGrayActivity; a head picture is picked
 * there and then cropped in ClipActivity, whose result sets headPath. Saving chooses a
 * ProfileManager scope from headPath and hasChanges, sends the update, and on success
 * messageCallback returns the new profile plus the stored token as the activity result and
 * finishes. Back goes through a discard dialog whenever unsaved edits exist.
 */
package cn.com.evsano.account.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.evsano.R;
import cn.com.evsano.account.login.ProfileManager;
import cn.com.evsano.account.login.ProfileManager.UpdateScope;
import cn.com.evsano.account.util.BitmapUtil;
import cn.com.evsano.account.util.DialogHelper;
import cn.com.evsano.account.util.NetworkUtils;
import cn.com.evsano.account.util.PreferenceHelper;
import cn.com.evsano.account.util.ToastHelper;
import cn.com.evsano.account.model.UserLoginResponse;
import cn.com.evsano.account.model.UserMessageCallBack;
import cn.com.evsano.account.model.UserMessageData;
import cn.com.evsano.account.model.UserMessageResponse;

import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.Glide;

public class UpdateNextevUserMessageActivity extends AccountBaseActivity {
	/**
	 * The three request codes let onActivityResult tell the gender, picture-pick and crop results
	 * apart.
	 */
	private static final int REQUEST_GENDER = 100;
	private static final int REQUEST_HEADER = 200;
	private static final int REQUEST_CLIP = 300;
	/**
	 * Used twice: as the raw LengthFilter limit and as the weighted limit checked with
	 * measureLength.
	 */
	private static final int MAX_NAME_LENGTH = 20;

	private Button backButton;
	private Button chooseGenderButton;
	private ImageView headerImage;
	private EditText nicknameEdit;
	private TextView genderEdit;
	private Button saveButton;
	private Button deleteButton;
	private LinearLayout backParent;

	private String originalGender = "";
	private String originalNickname = "";

	private boolean limitExceeded;
	private String previousText;
	private String currentText;
	private String headPath;

	private ProfileManager accountUpdater;
	private Activity activity;

	private UserMessageResponse userMessage;

	private SimpleTarget headerTarget = new SimpleTarget<Bitmap>() {
		@Override
		public void onResourceReady(Bitmap resource,
				GlideAnimation<? super Bitmap> glideAnimation) {
			// Clearing the background removes any placeholder behind the image before the loaded
			// picture is shown.
			headerImage.setBackgroundResource(0);
			headerImage.setImageBitmap(BitmapUtil.toHeadBitmap(
					resource));
		}
	};

	private UserMessageCallBack messageCallback = new UserMessageCallBack() {
		@Override
		public void getMessageSuccess(Object object) {
			// On success the first entry of data.data becomes the new profile. The update reply
			// has no token, so the token stored in preferences is reused with type "Bearer" to
			// build the same bundle layout as a login result.
			handleMessage((UserMessageData) object);
		}

		@Override
		public void getMessageFail(String errorInfo) {
			if (!TextUtils.isEmpty(errorInfo)) {
				// A non-empty error text replaces saveStatus; onBackPressed closes without the
				// dialog only when it equals "failed", and any new typing resets it to "success".
				saveStatus = errorInfo;
			}
		}

		@Override
		public boolean activityRunning() {
			return false;
		}

		public void handleMessage(UserMessageData data) {
			if (progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
			String oldToken = PreferenceHelper.getInstance(activity.getApplicationContext()).getString("token");
			userMessage = data.data.get(0);
			Intent intent = new Intent();
			UserLoginResponse userLoginResponse = new UserLoginResponse();
			userLoginResponse.access_token = oldToken;
			userLoginResponse.token_type = "Bearer";
			Bundle bundle = buildResultBundle(userMessage, userLoginResponse);
			intent.putExtras(bundle);
			setResult(Activity.RESULT_OK, intent);
			ToastHelper.showToast(activity, "保存成功");
			finish();
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.update_nextev_user_message_layout);
		initViews();
		activity = this;
		limitExceeded = false;
		// finish does not end onCreate, so the rest of setup still runs after this branch.
		if (PreferenceHelper.getInstance(getApplicationContext()).getString("token").equals("error")) {
			ToastHelper.showToast(this, "请登陆");
			finish();
		}
		Intent intent = getIntent();
		if (intent.hasExtra("position")) {
			String editFlag = intent.getStringExtra("position");
			if (editFlag.equals("show")) {
				String headImageUrl = PreferenceHelper.getInstance(activity.getApplicationContext()).getString("head_image_url");
				if (!TextUtils.isEmpty(headImageUrl)) {
					if (NetworkUtils.isNetworkUnavailable(activity)) {
						ToastHelper.showToast(activity, "未检测到可用网络");
					} else {
						Glide.with(activity).load(headImageUrl)
								.asBitmap()
								.into(headerTarget);
					}
				}
				String name = PreferenceHelper.getInstance(activity.getApplicationContext()).getString("name");
				nicknameEdit.setText(name);
				nicknameEdit.setSelection(nicknameEdit.getText().length());
				if (!TextUtils.isEmpty(name)) {
					deleteButton.setVisibility(View.VISIBLE);
				}
				String gender = PreferenceHelper.getInstance(activity.getApplicationContext()).getString("gender");
				// A stored value of "error" is treated as no saved gender and shows the male
				// label; any value other than male or female leaves the field empty.
				if (gender.equals("error")) {
					genderEdit.setText("男");
				} else {
					if (gender.equals("male")) {
						genderEdit.setText("男");
					} else if (gender.equals("female")) {
						genderEdit.setText("女");
					}
				}
				// The originals are taken after the fields are filled, so loading alone never
				// counts as a change.
				originalGender = genderEdit.getText().toString();
				originalNickname = nicknameEdit.getText().toString();
			}
		} else {
			originalGender = genderEdit.getText().toString();
			originalNickname = nicknameEdit.getText().toString();
		}
		accountUpdater = new ProfileManager();
		accountUpdater.initialize(activity, "YOUR_APP_ID", "YOUR_APP_SECRET");
		nicknameEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				if (TextUtils.isEmpty(s)) {
					deleteButton.setVisibility(View.INVISIBLE);
				}
				// previousText is the text before this edit and is read by both later callbacks.
				// When it is empty, slot 1 is reset to a fresh length filter and reapplied.
				previousText = s.toString();
				if (TextUtils.isEmpty(previousText)) {
					filters[1] = new InputFilter.LengthFilter(MAX_NAME_LENGTH);
					nicknameEdit.setFilters(filters);
				}
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				deleteButton.setVisibility(View.VISIBLE);
				saveStatus = "success";
				int nameLength = measureLength(previousText);
				// Only growing edits are checked, so deletions never raise the flag.
				if (s.length() > previousText.length()) {
					// The added part is the text inserted at start. Example: nine in-range chars
					// (18) plus "中中" (4) gives 22 > 20, which flags the edit.
					String newString = s.toString().substring(start, start + count);
					Log.d("edit", newString + "  " + nameLength);
					if (nameLength + measureLength(newString) > MAX_NAME_LENGTH) {
						ToastHelper.showToast(activity, "输入字符过长，请重新输入");
						limitExceeded = true;
					}
				}
			}

			@Override
			public void afterTextChanged(Editable s) {
				if (TextUtils.isEmpty(s)) {
					deleteButton.setVisibility(View.INVISIBLE);
				}
				currentText = s.toString();
				// setText re-enters this watcher before the next line runs: the nested
				// beforeTextChanged sets previousText to the rejected text, and the nested
				// afterTextChanged sets currentText to the restored text. This places the cursor
				// at the end of the restored text, and the flag is then cleared.
				if (s.toString().length() > previousText.length()) {
					if (limitExceeded) {
						nicknameEdit.setText(previousText);
						nicknameEdit.setSelection(currentText.length());
						limitExceeded = false;
					}
				}
			}
		});

		genderEdit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				InputMethodManager manager = ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE));
				if (manager.isActive()) {

					// Hides the soft keyboard before the picker opens.
					manager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
				}
				Intent intent = new Intent(activity, ChooseUpGrayActivity.class);
				intent.putExtra("content", "gender");
				startActivityForResult(intent, REQUEST_GENDER);
			}
		});
		// Enlarges the back button's tap area inside its parent.
		expandTouchArea(backParent, backButton);
	}

	private void initViews() {
		backButton = (Button) findViewById(R.id.lifestyle_update_user_message_back_button);
		chooseGenderButton = (Button) findViewById(R.id.lifestyle_update_user_message_choose_gender_button);
		deleteButton = (Button) findViewById(R.id.lifestyle_upadate_user_message_delete_button);
		saveButton = (Button) findViewById(R.id.lifestyle_update_user_message_save_button);
		headerImage = (ImageView) findViewById(R.id.lifestyle_user_message_header_image);
		nicknameEdit = (EditText) findViewById(R.id.lifestyle_upadate_user_message_nickname_edit);
		nicknameEdit.setText("");
		genderEdit = (TextView) findViewById(R.id.lifestyle_upadate_user_message_gender_edit);
		genderEdit.setText("");
		backParent = (LinearLayout) findViewById(R.id.update_activity_back_parent);
		deleteButton.setVisibility(View.INVISIBLE);
		// The LengthFilter caps the raw character count at 20, on top of the weighted check in the
		// text watcher.
		filters[1] = new InputFilter.LengthFilter(MAX_NAME_LENGTH);
		nicknameEdit.setFilters(filters);
	}

	@Override
	protected void onButtonClick(View v) {
		if (v == backButton) {
			onBackPressed();
		}
		if (v == chooseGenderButton) {
			InputMethodManager manager = ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE));
			if (manager.isActive()) {
				manager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
			}
			Intent intent = new Intent(activity, ChooseUpGrayActivity.class);
			intent.putExtra("content", "gender");
			startActivityForResult(intent, REQUEST_GENDER);
		}

		if (v == deleteButton) {
			nicknameEdit.setText("");
		}
		if (v == saveButton) {
			// A new head picture alone also counts as a change.
			if (TextUtils.isEmpty(headPath) && !hasChanges()) {
				ToastHelper.showToast(activity, "您未做任何修改");
			} else {
				saveMessage();
			}
		}
	}

	private void saveMessage() {
		if (NetworkUtils.isNetworkUnavailable(activity)) {
			ToastHelper.showToast(activity, "未检测到可用网络");
		} else if (!TextUtils.isEmpty(PreferenceHelper.getInstance(activity.getApplicationContext()).getString("name")) 
				&& TextUtils.isEmpty(nicknameEdit.getText())) {
			ToastHelper.showToast(activity, "请输入昵称");
		} else {
			String token = PreferenceHelper.getInstance(activity.getApplicationContext()).getString("token");
			String profileId = PreferenceHelper.getInstance(activity.getApplicationContext()).getString("profile_id");
			String nickName = nicknameEdit.getText().toString();
			String gender = genderEdit.getText().toString();
			// The display labels are turned into API values; any other text, such as an empty
			// field, is sent as it is.
			if (gender.equals("男")) {
				gender = "male";
			}
			if (gender.equals("女")) {
				gender = "female";
			}
			accountUpdater.setProgressDialog(progressDialog);
			progressDialog.show();
			// The scope is HEAD for a picture only, MESSAGE for text only, and ALL for both; a
			// picture under ALL goes through setHeadImagePath and is sent by updateProfile.
			if (TextUtils.isEmpty(headPath) && hasChanges()) {
				accountUpdater.setScope(UpdateScope.MESSAGE);
			} else if (!TextUtils.isEmpty(headPath) && !hasChanges()) {
				accountUpdater.setScope(UpdateScope.HEAD);
			} else if (!TextUtils.isEmpty(headPath) && hasChanges()) {
				accountUpdater.setScope(UpdateScope.ALL);
			}
			accountUpdater.setHeadImagePath(headPath);
			if (accountUpdater.getScope() == UpdateScope.ALL || accountUpdater.getScope() == UpdateScope.MESSAGE) {
				accountUpdater.updateProfile(token, "nextev", profileId, nickName, gender, "", messageCallback);
			} else if (accountUpdater.getScope() == UpdateScope.HEAD) {
				accountUpdater.uploadHeadImage(headPath, messageCallback);
			}
		}
	}

	@Override
	protected void onImageClick(View v) {
		if (v == headerImage) {
			Intent intent = new Intent(activity, ChooseUpGrayActivity.class);
			intent.putExtra("content", "picture");
			startActivityForResult(intent, REQUEST_HEADER);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_GENDER && resultCode == Activity.RESULT_OK) {
			if (data.getExtras() != null) {
				String gender = data.getStringExtra("gender");
				genderEdit.setText(gender);
			}
		}
		if (requestCode == REQUEST_HEADER && resultCode == Activity.RESULT_OK) {
			if (data.getExtras() != null) {
				String headerPath = data.getStringExtra("header");
				Intent clipIntent = new Intent(this, ClipActivity.class);
				clipIntent.putExtra("head_path", headerPath);
				startActivityForResult(clipIntent, REQUEST_CLIP);
			}
		}
		// The cropped file path is both decoded for display and kept in headPath, which later
		// selects the HEAD or ALL scope.
		if (requestCode == REQUEST_CLIP && resultCode == Activity.RESULT_OK) {
			if (data.getExtras() != null) {
				headPath = data.getStringExtra("head_path_over");
				Bitmap headBitmap = BitmapFactory.decodeFile(headPath);
				headerImage.setImageBitmap(BitmapUtil.toHeadBitmap(
						headBitmap));
			}
		}
		// A gender pick with no returned data, such as a cancel, restores the original label.
		if (requestCode == REQUEST_GENDER && (data == null || data.getExtras() == null)) {
			genderEdit.setText(originalGender);
		}

	}

	@Override
	public void onBackPressed() {
		if (TextUtils.isEmpty(headPath) && !hasChanges()) {
			finish();
		} else {
			// With unsaved edits, the dialog is skipped only after a save has reported "failed".
			if (saveStatus.equals("failed")) {
				finish();
			} else {
				showDiscardDialog();
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		accountUpdater = null;
	}

	private void showDiscardDialog() {
		final Dialog dialog = new Dialog(activity);
		// The first listener drops the edits and closes; the second runs saveMessage.
		DialogHelper.showDialog(activity, dialog, "放弃", "保存", "您要放弃修改吗?", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				finish();
			}
		}, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				saveMessage();
			}
		});
	}

	/**
	 * Compares only the text fields with their originals; a pending picture is tracked separately
	 * through headPath.
	 */
	private boolean hasChanges() {
		if (!originalNickname.equals(nicknameEdit.getText().toString()) || !originalGender.equals(genderEdit.getText().toString())) {
			return true;
		} else {
			return false;
		}
	}
}
