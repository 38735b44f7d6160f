/*
 * Bound service whose onBind builds a fresh AccountAuthenticator over this service on every bind
 * and returns that authenticator's binder to the caller.
 */
package com.pelsalor.AccountManagement;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class AuthenticatationService extends Service
{
    @Override
    public IBinder onBind(Intent intent)
    {
        AccountAuthenticator authenticator = new AccountAuthenticator(this);
        return authenticator.getIBinder();
    }
}
