/*
 * Base screen for account activities. onCreate sets up the shared login manager, a progress
 * dialog, the status bar mode and filter slot 0. On the first onStart it walks the window's view
 * tree, gathers the leaf views, and wires edit fields, buttons, clickable images and switches to
 * empty protected hooks that subclasses override. Subclasses must call setContentView in their own
 * onCreate so the walk in onStart finds their views. It also offers shared helpers: phone and
 * weighted-length checks, a reused toast, progress display, touch-area growth and a result bundle
 * built from profile and token responses.
 */
package cn.com.evsano.account.activity;

import android.app.ProgressDialog;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.TouchDelegate;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.evsano.R;
import cn.com.evsano.account.login.LoginManager;
import cn.com.evsano.account.util.StatusBarUtils;
import cn.com.evsano.account.model.UserLoginResponse;
import cn.com.evsano.account.model.UserMessageResponse;
import cn.com.evsano.app.realm.HostActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AccountBaseActivity extends HostActivity {
	protected LoginManager loginManager;
	protected ProgressDialog progressDialog;
	protected String saveStatus;
	/**
	 * Slot 0 gets the filter set in onCreate; slot 1 is for subclasses, which fill it before
	 * passing the array to setFilters.
	 */
	public InputFilter[] filters = new InputFilter[2];

	private Toast toast;
	private boolean active;
	private List<View> childViews;
	/**
	 * Counts onRestart calls; onStart treats zero as the first start.
	 */
	private int restartCount;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		active = true;
		childViews = new ArrayList<View>();
		restartCount = 0;
		saveStatus = "success";
		loginManager = LoginManager.getInstance();
		progressDialog = new ProgressDialog(this);
		StatusBarUtils.applyStatusBarMode(this, StatusBarUtils.applyStatusBarDarkMode(this));
		// emojiFilter is an instance field initializer, so it is already set here even though it
		// is declared further down.
		filters[0] = emojiFilter;
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		restartCount++;
	}

	@Override
	protected void onStart() {
		super.onStart();
		// When the screen comes back, onRestart has already raised restartCount, so this block is
		// skipped; running it again would append duplicate views to childViews and rebind every
		// listener.
		if (restartCount == 0) {
			collectChildViews(getWindow().getDecorView());
			bindListeners();
		}
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		active = true;
		LoginManager.getInstance().reset();
		
	}
	/**
	 * Depth-first walk that adds only leaf views. ViewGroups are descended into but never added,
	 * so a clickable layout gets no listener from bindListeners.
	 */
	private void collectChildViews(View parent) {
		if (parent instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) parent;
			for (int i = 0; i < group.getChildCount(); i++) {
				View child = group.getChildAt(i);
				if (child instanceof ViewGroup) {
					collectChildViews(child);
				} else {
					childViews.add(child);
				}
			}
		}
	}

	private void bindListeners() {
		for (int i = 0; i < childViews.size(); i++) {
			final View child = childViews.get(i);
			if (child instanceof EditText) {
				EditText editText = (EditText) child;
				// Each EditText found gets the same hint and text colours, an editor-action hook
				// whose boolean return is passed back to the framework, and focus hooks.
				editText.setHintTextColor(Color.parseColor("#B0BBC0"));
				editText.setTextColor(Color.BLACK);
				editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
					@Override
					public boolean onEditorAction(TextView view, int action, KeyEvent event) {
						return handleEditorAction(view, action);
					}
				});
				child.setOnFocusChangeListener(new View.OnFocusChangeListener() {
					@Override
					public void onFocusChange(View view, boolean hasFocus) {
						if (view.hasFocus()) {
							onFocusGained(view);
						} else {
							onFocusLost(view);
						}
					}
				});
			}
			// In the framework Switch extends Button, so a switch also gets this click listener
			// and reaches onButtonClick as well as the switch hooks below.
			if (child instanceof Button) {
				child.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						onButtonClick(view);
					}
				});
			}
			// Only image views already marked clickable in the layout are routed to onImageClick.
			if (child instanceof ImageView && child.isClickable()) {
				child.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						onImageClick(view);
					}
				});
			}
			if (child instanceof Switch) {
				((Switch) child).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
						// The background is swapped before the hook runs, so subclasses see the
						// new drawable already applied.
						if (isChecked) {
							buttonView.setBackgroundResource(R.drawable.accounts_binding_switch_onxxxhdpi);
							onSwitchOn(buttonView);
						} else {
							buttonView.setBackgroundResource(R.drawable.accounts_binding_switch_offxxxhdpi);
							onSwitchOff(buttonView);
						}
					}
				});
			}
		}
	}

	/**
	 * Accepts two 11-character forms: 1, then one of 3, 5, 7 or 8, then nine digits; or the prefix
	 * 98762, then six digits. Null or empty input gives false.
	 */
	public boolean isValidPhone(String phone) {
		if (TextUtils.isEmpty(phone)) {
			return false;
		}
		boolean isValid = false;
		if (phone.matches("[1][3578]\\d{9}")) {
			isValid = true;
		}
		if (phone.matches("[9][8][7][6][2]\\d{6}")) {
			isValid = true;
		}
		return isValid;
	}
 
	protected void onFocusGained(View view) {
	}

	protected void onFocusLost(View view) {
	}

	protected boolean handleEditorAction(View textView, int action) {
		return false;
	}

	protected void onButtonClick(View view) {
	}

	protected void onImageClick(View view) {
	}

	protected void onSwitchOn(View view) {
	}

	protected void onSwitchOff(View view) {
	}

	/**
	 * Both progress helpers check isShowing, so calling either twice in a row does nothing extra.
	 */
	public void showProgress() {
		if (null != progressDialog && !progressDialog.isShowing()) {
			progressDialog.show();
		}
	}

	public void hideProgress() {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}
	/**
	 * Builds the result bundle holding the user's profile and token data.
	 * 
	 * @return A bundle with the data stored under "message".
	 */
	protected Bundle buildResultBundle(
			UserMessageResponse message,
			UserLoginResponse info) {
		// message and info must both be non-null. All thirteen fields go into one HashMap, so the
		// receiver reads a single serializable map under "message".
		Bundle bundle = new Bundle();
		HashMap<String, Object> data = new HashMap<String, Object>();
		data.put("profile_id", message.profile_id);
		data.put("network", message.network);
		data.put("country_code", message.country_code);
		data.put("mobile", message.mobile);
		data.put("name", message.name);
		data.put("gender", message.gender);
		data.put("head_image_url", message.head_image_url);
		data.put("misc", message.misc);
		data.put("access_token", info.access_token);
		data.put("token_type", info.token_type);
		data.put("created_at", info.created_at);
		data.put("expires_in", info.expires_in);
		data.put("user_id", info.user_id);
		bundle.putSerializable("message", data);
		return bundle;
	}

	/**
	 * One Toast is kept and reused, so rapid calls replace the shown text instead of queuing
	 * several toasts.
	 */
	public void showToast(String msg) {
		if (toast == null) {
			toast = Toast.makeText(this, msg, Toast.LENGTH_SHORT);
		} else {
			toast.setText(msg);
		}
		toast.show();
	}

	/**
	 * Posting waits until after layout, so getHitRect returns real bounds in the parent's
	 * coordinates; each side then grows by 500 pixels. The delegate goes on the view's direct
	 * parent, not on parentView, and a View keeps one delegate, so a later call for a sibling
	 * replaces this one.
	 */
	public void expandTouchArea(View parentView, final View view) {
		parentView.post(new Runnable() {
			@Override
			public void run() {
				Rect rect = new Rect();
				view.getHitRect(rect);
				rect.left -= 500;
				rect.top -= 500;
				rect.right += 500;
				rect.bottom += 500;
				TouchDelegate touchDelegate = new TouchDelegate(rect, view);
				if (View.class.isInstance(view.getParent()))
					((View) view.getParent()).setTouchDelegate(touchDelegate);
			}
		});
	}

	/**
	 * Returning an empty string drops the whole inserted chunk if any of its characters falls in
	 * the pattern's ranges; returning null keeps the input unchanged. Only the inserted source is
	 * checked, not the existing dest text.
	 */
	public InputFilter emojiFilter = new InputFilter() {
		Pattern pattern = Pattern
				.compile("[\uD83C\uDC00-\uD83C\uDFFF]|[\uD83D\uDC00-\uD83D\uDFFF]|[\u2600-\u27ff]", Pattern.UNICODE_CASE
						| Pattern.CASE_INSENSITIVE);

		@Override
		public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
			if (pattern.matcher(source).find()) {
				return "";
			} else {
				return null;
			}
		}
	};
	// Length where each Chinese character counts twice.
	public int measureLength(String name) {
		String regexStr = "[\\u4e00-\\u9fa5]";
		Pattern pattern = Pattern.compile(regexStr);
		Matcher matcher = pattern.matcher(name);
		int namesLength = 0;
		// The pattern has no groups, so groupCount() is 0 and the inner loop adds 1 per match;
		// adding name.length() afterwards gives, for "中a", 1 + 2 = 3.
		while (matcher.find()) {
			for (int i = 0; i <= matcher.groupCount(); i++) {
				namesLength++;
			}
		}
		namesLength += name.length();
		return namesLength;
	}
}
