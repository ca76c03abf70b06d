// Stand-in for the Dropbox v1 SDK: the sign-in session, with no real sign-in.
// startOAuth2Authentication only marks it started; finishAuthentication then links it with a new
// access token.
package com.dropbox.client2.android;

import android.content.Context;

import com.dropbox.client2.session.AccessTokenPair;
import com.dropbox.client2.session.AppKeyPair;
import com.dropbox.client2.session.Session;

import java.util.UUID;

public class AndroidAuthSession implements Session {
	private final AppKeyPair appKeyPair;
	private String oauth2AccessToken;
	private AccessTokenPair accessTokenPair;
	private boolean started;

	public AndroidAuthSession(AppKeyPair appKeyPair) {
		this.appKeyPair = appKeyPair;
	}

	public AndroidAuthSession(AppKeyPair appKeyPair, String oauth2AccessToken) {
		this.appKeyPair = appKeyPair;
		this.oauth2AccessToken = oauth2AccessToken;
	}

	public AndroidAuthSession(AppKeyPair appKeyPair, AccessTokenPair accessTokenPair) {
		this.appKeyPair = appKeyPair;
		this.accessTokenPair = accessTokenPair;
	}

	public AppKeyPair getAppKeyPair() {
		return appKeyPair;
	}

	/**
	 * Only sets a flag in this stub; the real SDK starts the Dropbox sign-in activity.
	 */
	public void startOAuth2Authentication(Context context) {
		started = true;
	}

	public boolean authenticationSuccessful() {
		return started;
	}

	public void finishAuthentication() throws IllegalStateException {
		if (!started) throw new IllegalStateException("Authentication not started");
		// This stub makes up a random token, whereas the real SDK keeps the token returned by the
		// sign-in.
		oauth2AccessToken = UUID.randomUUID().toString();
	}

	public String getOAuth2AccessToken() {
		return oauth2AccessToken;
	}

	public AccessTokenPair getAccessTokenPair() {
		return accessTokenPair;
	}

	@Override
	public boolean isLinked() {
		return oauth2AccessToken != null || accessTokenPair != null;
	}

	@Override
	public void unlink() {
		oauth2AccessToken = null;
		accessTokenPair = null;
		started = false;
	}
}
