/*
 * Plain holder with no checks or derived values: each field stays at its Java default until its
 * setter runs, so an unset lifetime reads as zero and an unset expiry flag as false.
 */
package com.elbevik.sdk.util;

/**
 * The stored login: email, tokens, lifetime in seconds and whether it is about to expire.
 */
public class KeyInfo {

	private String email;
	private String accessToken;
	private String refreshToken;
	private int expiresDate;
	private boolean expired;

	public void setEmail(String email) { this.email = email; }
	public String getAccessToken() { return accessToken; }
	public void setAccessToken(String accessToken) { this.accessToken = accessToken; }
	public String getRefreshToken() { return refreshToken; }
	public void setRefreshToken(String refreshToken) { this.refreshToken = refreshToken; }
	public int getExpiresDate() { return expiresDate; }
	public void setExpiresDate(int expiresDate) { this.expiresDate = expiresDate; }
	public boolean isExpired() { return expired; }
	public void setExpired(boolean expired) { this.expired = expired; }
}
