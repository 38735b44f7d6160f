/*
 * Account-manager authenticator whose only working operation is addAccount. It returns an Intent
 * for AccountActivity, and the caller of AccountManager starts that screen to collect the account.
 * The response object travels in the Intent, so that screen can deliver the result. Every other
 * request gets null, a false feature answer, or, for editProperties, an
 * UnsupportedOperationException.
 */
package com.pelsalor.AccountManagement;

import android.accounts.AbstractAccountAuthenticator;
import android.accounts.Account;
import android.accounts.AccountAuthenticatorResponse;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.beldanex.MyNR.AccountActivity;

/**
 * Adds accounts through AccountActivity; it has no tokens, credentials or features of its own to
 * offer.
 */
public class AccountAuthenticator extends AbstractAccountAuthenticator
{
    /**
     * Kept only to build the AccountActivity Intent in addAccount.
     */
    private final Context context;

    public AccountAuthenticator(Context context)
    {
        super(context);
        this.context = context;
    }

    @Override
    public Bundle addAccount(AccountAuthenticatorResponse response, String accountType,
            String authTokenType, String[] requiredFeatures, Bundle options)
    {
        Intent intent = new Intent(context, AccountActivity.class);
        // The account type is passed under AccountActivity's PARAM_AUTHTOKEN_TYPE key. The
        // requested authTokenType, features and options are not forwarded.
        intent.putExtra(AccountActivity.PARAM_AUTHTOKEN_TYPE, accountType);
        intent.putExtra(AccountManager.KEY_ACCOUNT_AUTHENTICATOR_RESPONSE, response);
        Bundle bundle = new Bundle();
        bundle.putParcelable(AccountManager.KEY_INTENT, intent);
        return bundle;
    }

    @Override
    public Bundle editProperties(AccountAuthenticatorResponse response, String accountType)
    {
        throw new UnsupportedOperationException();
    }

    @Override
    public Bundle confirmCredentials(AccountAuthenticatorResponse response, Account account,
            Bundle options)
    {
        return null;
    }

    @Override
    public Bundle getAuthToken(AccountAuthenticatorResponse response, Account account,
            String authTokenType, Bundle options)
    {
        return null;
    }

    @Override
    public String getAuthTokenLabel(String authTokenType)
    {
        return null;
    }

    @Override
    public Bundle updateCredentials(AccountAuthenticatorResponse response, Account account,
            String authTokenType, Bundle options)
    {
        return null;
    }

    @Override
    public Bundle hasFeatures(AccountAuthenticatorResponse response, Account account,
            String[] features)
    {
        Bundle result = new Bundle();
        // Answers false for any feature list, an empty one included.
        result.putBoolean(AccountManager.KEY_BOOLEAN_RESULT, false);
        return result;
    }
}
