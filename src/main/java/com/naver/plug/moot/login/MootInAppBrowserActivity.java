/*
 * Shows a web login page in a WebView built in code, starting from the "url" intent extra.
 * InAppWebViewClient routes links: market and glink schemes are handled natively, same-origin
 * pages stay in the WebView, and all others open outside the app. The page reports a finished
 * login through JsLoginBridge, which stores the tokens, marks MootSession logged in and closes the
 * activity. Leaving by the back button or the back key marks the session logged out instead.
 */
package com.naver.plug.moot.login;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.naver.glink.android.sdk.GlinkMediaHelper;
import com.naver.glink.android.sdk.GlinkSdk;
import com.naver.glink.android.sdk.R;
import com.naver.plug.cafe.login.LoginPreferences;
import com.naver.plug.cafe.util.DebugLogger;
import com.naver.plug.cafe.util.DensityUtil;
import com.naver.plug.cafe.util.Navigator;
import com.naver.plug.cafe.util.UriUtil;

public class MootInAppBrowserActivity extends Activity implements View.OnClickListener {
	public static final String JS_INTERFACE_NAME = "Android";
	private ProgressBar progressBar;
	private WebView webView;
	private LinearLayout contentLayout;
	private ImageView backButton;

	public static final String SIGNUP_TYPE = "SIGNUP";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// initViews must run first, because it creates contentLayout, which the layout listener
		// watches, and the webView loaded below.
		initViews();
		registerLayoutListener();
		String url = this.getIntent().getStringExtra(UrlKeys.KEY_URL);
		webView.loadUrl(url);
	}

	@Override
	public void onResume() {
		super.onResume();
		if (webView != null) {
			// resumeTimers acts on all WebViews in the process, while onPause pauses only this one
			// and leaves the timers running.
			webView.resumeTimers();
			webView.onResume();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		if (webView != null) {
			webView.onPause();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The WebView is detached before destroy, and the field is nulled so later lifecycle calls
		// skip it.
		if (webView != null) {
			webView.stopLoading();
			ViewGroup webViewParent = (ViewGroup) webView.getParent();
			webViewParent.removeView(webView);
			if (contentLayout != null) {
				contentLayout.removeView(webView);
			}
			webView.removeAllViews();
			webView.destroy();
			webView = null;
		}
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void initViews() {
		// This must precede setContentView at the end of this method, since window features cannot
		// be requested once content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		progressBar = new ProgressBar(this, null, android.R.attr.progressBarStyleHorizontal);
		// The progress bar is a 5 px strip above the page, and the WebView's weight of 1 takes the
		// rest of the column.
		progressBar.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 5));
		progressBar.setVisibility(View.GONE);
		progressBar.setMax(100);

		webView = new WebView(this);
		webView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 1.0f));
		webView.getSettings().setJavaScriptEnabled(true);

		String agent = webView.getSettings().getUserAgentString();
		// Drops the " wv" token from the default user agent so it reads like the plain browser's.
		webView.getSettings().setUserAgentString(agent.replace(" wv", ""));

		webView.setVerticalScrollbarOverlay(true);
		webView.setHorizontalScrollbarOverlay(true);

		webView.setWebViewClient(new InAppWebViewClient());
		webView.setWebChromeClient(new InAppChromeClient());

		JsLoginBridge bridge = new JsLoginBridge(this);
		// Page scripts reach the bridge as a global object named Android.
		webView.addJavascriptInterface(bridge, JS_INTERFACE_NAME);

		backButton = new ImageView(this);
		backButton.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
		backButton.setImageResource(R.drawable.gl_ls_btn_login_back);
		backButton.setPadding(DensityUtil.dpToPx(17.0f), DensityUtil.dpToPx(10.0f), 0, 0);
		backButton.setClickable(true);
		backButton.setOnClickListener(this);

		contentLayout = new LinearLayout(this);
		contentLayout.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
		contentLayout.setOrientation(LinearLayout.VERTICAL);
		contentLayout.addView(progressBar);
		contentLayout.addView(webView);

		RelativeLayout rootLayout = new RelativeLayout(this);
		rootLayout.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
		rootLayout.addView(contentLayout);
		// Added after contentLayout, so the back button is drawn over the top-left of the page.
		rootLayout.addView(backButton);

		setContentView(rootLayout);
	}

	private void registerLayoutListener() {
		contentLayout.getViewTreeObserver().addOnGlobalLayoutListener(KeyboardLayoutListener.create(contentLayout));
	}

	@Override
	public void onClick(View v) {
		// Any click hides the keyboard, but only the back button logs out and closes.
		hideKeyboard(this);
		if (v == backButton) {
			MootSession.setLoggedIn(false);
			closeBrowser();
		}
	}

	public static void hideKeyboard(Activity ctx) {
		InputMethodManager inputManager = (InputMethodManager) ctx
				.getSystemService(Context.INPUT_METHOD_SERVICE);

		// check if no view has focus:
		View v = ctx.getCurrentFocus();
		// A new unattached View stands in, so a window token is still passed, one that is null for
		// a detached view.
		if (v == null)
			v = new View(ctx);

		if (inputManager != null) {
			inputManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
		}
	}

	@Override
	public void onBackPressed() {
		// super finishes the activity, and the session is then marked logged out, as with the
		// on-screen back button.
		super.onBackPressed();
		MootSession.setLoggedIn(false);
	}

	private void closeBrowser() {
		hideKeyboard(this);
		// Failures from stopLoading, including a webView already nulled by onDestroy, are only
		// printed, so finish still runs.
		try {
			webView.stopLoading();
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		this.finish();
	}

	class UrlKeys {
		static final String KEY_URL = "url";
		static final String KEY_FINISH_URL = "finish_url";
	}

	private class InAppWebViewClient extends WebViewClient {

		static final String SCHEME_MARKET = "market";
		static final String SCHEME_GLINK = "glink";
		static final String HOST_JOIN = "join";
		static final String HOST_OPEN_URL = "openUrl";

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			if (progressBar != null) {
				progressBar.setVisibility(View.VISIBLE);
			}
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			try {
				Uri uri = UriUtil.parse(url);
				if (handleCustomScheme(uri)) {
					return true;
				}
			} catch (Exception e) {
				// A parse or dispatch failure falls through to the origin check below.
				e.printStackTrace();
			}
			// Only the login page's own site is loaded here, where pages can reach the login bridge;
			// any other page opens outside the app.
			Uri loginPage = UriUtil.parse(getIntent().getStringExtra(UrlKeys.KEY_URL));
			Uri target = UriUtil.parse(url);
			// Scheme and authority must both match, so a target that differs only in http versus
			// https, or in port, opens externally.
			if (TextUtils.equals(loginPage.getScheme(), target.getScheme())
					&& TextUtils.equals(loginPage.getAuthority(), target.getAuthority())) {
				view.loadUrl(url);
			} else {
				Navigator.openUrl(MootInAppBrowserActivity.this, url);
			}
			return true;
		}

		@SuppressWarnings("ConstantConditions")
		private boolean handleCustomScheme(Uri uri) {
			// A null scheme or host makes the string switch throw a NullPointerException, which
			// the caller catches.
			switch (uri.getScheme()) {
				case SCHEME_MARKET:
					// market links go to whatever app handles ACTION_VIEW for them.
					Intent intent = new Intent(Intent.ACTION_VIEW, uri);
					startActivity(intent);
					return true;

				case SCHEME_GLINK:
					// Every glink url is consumed, even one whose host is neither join nor
					// openUrl, which then does nothing.
					switch (uri.getHost()) {
						case HOST_JOIN:
							GlinkMediaHelper.join();
							break;
						case HOST_OPEN_URL:
							String url = uri.getQueryParameter("url");
							Navigator.openUrl(MootInAppBrowserActivity.this, url);
					}
					return true;
			}
			return false;
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			// The bar is hidden on finish or on either error callback, and shown again at the next
			// page start.
			if (progressBar != null) {
				progressBar.setVisibility(View.GONE);
			}
		}

		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			if (progressBar != null) {
				progressBar.setVisibility(View.GONE);
			}
			super.onReceivedError(view, errorCode, description, failingUrl);
		}

		@Override
		public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
			if (progressBar != null) {
				progressBar.setVisibility(View.GONE);
			}
			super.onReceivedError(view, request, error);
		}

		@Override
		public void onFormResubmission(WebView view, Message dontResend, Message resend) {
			super.onFormResubmission(view, dontResend, resend);
		}
	}

	private class InAppChromeClient extends WebChromeClient {

		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			if (progressBar != null) {
				// WebChromeClient reports 0 to 100, matching the bar's max.
				progressBar.setProgress(newProgress);
			}
		}
	}

	public class JsLoginBridge {
		Context context;

		JsLoginBridge(Context context) {
			this.context = context;
		}

		@JavascriptInterface
		public void onFinishLoginResult(String result) {
			// Expects JSON with an authorization object holding userNo, token, refreshToken and
			// validateAt. A malformed result or missing field throws before anything is saved,
			// leaving the browser open and the session flag unchanged.
			DebugLogger.getInstance().log(getClass().getSimpleName() + "onFinishLoginResult");

			// A plain substring test on the raw result that runs before parsing, so join is called
			// even if parsing then fails.
			if (result.contains(SIGNUP_TYPE)) {
				GlinkMediaHelper.join();
			}

			JsonObject resultParsed = new JsonParser().parse(result).getAsJsonObject();
			JsonObject authorization = resultParsed.getAsJsonObject("authorization");
			int userNo = authorization.get("userNo").getAsInt();
			String token = authorization.get("token").getAsString();
			String refreshToken = authorization.get("refreshToken").getAsString();
			long validateAt = authorization.get("validateAt").getAsLong();

			// Stored through the SDK's application context rather than this bridge's context
			// field.
			LoginPreferences.saveToken(GlinkSdk.getContext(), token);
			LoginPreferences.saveRefreshToken(GlinkSdk.getContext(), refreshToken);
			LoginPreferences.saveUserNo(GlinkSdk.getContext(), userNo);
			LoginPreferences.saveValidateAt(GlinkSdk.getContext(), validateAt);

			MootSession.setLoggedIn(true);
			// The bridge runs on its own thread; the WebView is only touched on the UI thread.
			runOnUiThread(MootInAppBrowserActivity.this::closeBrowser);
		}
	}
}
