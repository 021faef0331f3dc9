// Stand-in for the Sina Weibo SDK: the token an authorization gives.
package com.sina.weibo.sdk.auth;

public class Oauth2AccessToken {
	private final String token;
	private final long expiresAt;

	public Oauth2AccessToken(String token, long expiresAt) {
		this.token = token;
		this.expiresAt = expiresAt;
	}

	public boolean isSessionValid() {
		return token != null && token.length() > 0 && System.currentTimeMillis() < expiresAt;
	}

	@Override
	public String toString() {
		return token;
	}
}
