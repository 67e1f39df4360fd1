// Stand-in for the sign-in library (com.nhn.android.naverlogin)'s login screen: id and password, checked by the stand-in server; the result goes to OAuthLogin.mOAuthLoginHandler.
package com.nhn.android.naverlogin.ui;

import android.app.Activity;
import android.os.Bundle;
import android.text.InputType;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nhn.android.naverlogin.OAuthLogin;
import com.nhn.android.naverlogin.OAuthLoginHandler;

/**
 * Unlike the library's login screen, which signs in through the Naver app or a web page, this stub
 * asks for id and password itself and checks them against the server in GlinkSdk's config.
 */
public class OAuthLoginActivity extends Activity {

    EditText idInput;
    EditText passwordInput;
    TextView errorText;
    Button loginButton;
    private boolean reported;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        idInput = new EditText(this);
        idInput.setHint("ID");
        passwordInput = new EditText(this);
        passwordInput.setHint("Password");
        passwordInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        errorText = new TextView(this);
        loginButton = new Button(this);
        loginButton.setText("Log in");
        loginButton.setOnClickListener(v -> signIn());
        layout.addView(idInput);
        layout.addView(passwordInput);
        layout.addView(errorText);
        layout.addView(loginButton);
        setContentView(layout);
    }

    private void signIn() {
        final String id = idInput.getText().toString();
        final String password = passwordInput.getText().toString();
        loginButton.setEnabled(false);
        new Thread(() -> {
            final boolean ok = OAuthLogin.getInstance().login(getApplicationContext(), id, password);
            runOnUiThread(() -> {
                loginButton.setEnabled(true);
                if (ok) {
                    report(true);
                    finish();
                } else {
                    errorText.setText("Wrong ID or password.");
                }
            });
        }).start();
    }

    @Override
    public void onBackPressed() {
        report(false);
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        report(false);
        super.onDestroy();
    }

    private void report(boolean success) {
        OAuthLoginHandler handler = OAuthLogin.mOAuthLoginHandler;
        if (!reported && handler != null) {
            reported = true;
            handler.sendEmptyMessage(success ? 1 : 0);
        }
    }
}
