/*
 * Login form for a username, password and API key that registers an account with the platform
 * AccountManager. Saving checks that each field has at least 3 characters and marks each failing
 * field magenta. When all three pass, it adds the account with the password, stores the API key as
 * the auth token for the account type, and finishes. The name, type and token go back both as the
 * authenticator result and as the activity result. The account type comes from the launching
 * intent's "auth.token" extra, or Constants.ACCOUNT_TYPE when that extra is absent.
 */
package com.beldanex.MyNR;

import android.accounts.Account;
import android.accounts.AccountAuthenticatorActivity;
import android.accounts.AccountManager;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.pelsalor.sync.Constants;

/**
 * Activity which displays login screen to the user.
 */
public class AccountActivity extends AccountAuthenticatorActivity {
    public static final String PARAM_USERNAME = "";
    public static final String PARAM_AUTHTOKEN_TYPE = "auth.token";
    public static final String PARAM_CONFIRMCREDENTIALS = "";
    public static final String PARAM_CREATE = "create";

    public static final String EXTRA_REQUEST_CODE = "req.code";

    public static final int REQ_CODE_CREATE = 1;
    public static final int REQ_CODE_UPDATE = 2;

    public static final int RESP_CODE_SUCCESS = 0;
    public static final int RESP_CODE_ERROR = 1;
    public static final int RESP_CODE_CANCEL = 2;

    @Override
    protected void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        setContentView(R.layout.user_credentials);
    }
    
    public void onCancelClick(View v) {
        // No result is set here, so the caller sees RESULT_CANCELED and
        // AccountAuthenticatorActivity reports a cancel to any pending authenticator response.
        finish();
    }

    public void onSaveClick(View v) {

        boolean hasErrors = false;

        TextView tvUsername = (TextView) this.findViewById(R.id.uc_txt_username);
        TextView tvPassword = (TextView) this.findViewById(R.id.uc_txt_password);
        TextView tvApiKey = (TextView) this.findViewById(R.id.uc_txt_api_key);

        // Reset every field to white first, so a field corrected since the last attempt loses its
        // magenta mark.
        tvUsername.setBackgroundColor(Color.WHITE);
        tvPassword.setBackgroundColor(Color.WHITE);
        tvApiKey.setBackgroundColor(Color.WHITE);

        String username = tvUsername.getText().toString();
        String password = tvPassword.getText().toString();
        String apiKey = tvApiKey.getText().toString();

        // Each check runs on its own, so every short field is marked in one pass. For example,
        // "ab" (2 characters) fails and "abc" passes.
        if (username.length() < 3) {
            hasErrors = true;
            tvUsername.setBackgroundColor(Color.MAGENTA);
        }

        if (password.length() < 3) {
            hasErrors = true;
            tvPassword.setBackgroundColor(Color.MAGENTA);
        }

        if (apiKey.length() < 3) {
            hasErrors = true;
            tvApiKey.setBackgroundColor(Color.MAGENTA);
        }

        if (!hasErrors) {
            // The extra named by PARAM_AUTHTOKEN_TYPE holds the account type, not a token type.
            String accountType = getIntent().getStringExtra(PARAM_AUTHTOKEN_TYPE);
            if (accountType == null) {
                accountType = Constants.ACCOUNT_TYPE;
            }
            AccountManager accMgr = AccountManager.get(this);
            // Create the account on the AccountManager
            if (!hasErrors) {
                Account account = new Account(username,accountType);
                // The password is stored with the account (an account of that name already there
                // takes the new password), and the API key is its auth token.
                if (!accMgr.addAccountExplicitly(account, password, null)) {
                    accMgr.setPassword(account, password);
                }
                // The token type passed here is the account type itself, so whoever reads the
                // token must ask for that same type.
                accMgr.setAuthToken(account, accountType, apiKey);
                Intent intent = new Intent();
                intent.putExtra(AccountManager.KEY_ACCOUNT_NAME, username);
                intent.putExtra(AccountManager.KEY_ACCOUNT_TYPE, accountType);
                intent.putExtra(AccountManager.KEY_AUTHTOKEN, apiKey);
                // The authenticator result is delivered to the AccountManager caller when finish()
                // runs. setResult serves a caller that used startActivityForResult.
                setAccountAuthenticatorResult(intent.getExtras());
                setResult(RESULT_OK, intent);
                finish();
            }            
        }
    }
    
    public void onAuthenticationResult(boolean result) {
    }
}
