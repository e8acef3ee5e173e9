/*
 * Holds the values of one portal request. The API kind and the Core that made it are fixed at
 * construction, and every other field is filled afterwards through its setter. Core.newRequest
 * fills the app id, secure key, device id, OS type, service type, model and OS version. Fields
 * never set keep Java defaults: null for strings, zero for numbers.
 */
package com.elbevik.sdk.bean;

import com.elbevik.sdk.core.Core;

/**
 * One portal request: the API to call and the values that ElbeVikPortal.Run passes on.
 */
public class RequestCore {

	/**
	 * Has no setter, so a request for another API needs a new object.
	 */
	private Core.SDKAPI apiType;
	/**
	 * Core.newRequest passes itself here; never replaced afterwards.
	 */
	private Core core;
	private String appId;
	private String secureKey;
	/**
	 * Core.newRequest sets this to the device's Settings.Secure.ANDROID_ID.
	 */
	private String uuId;
	/**
	 * Core.newRequest sets SDKCode.OS_ANDROID here.
	 */
	private int osType;
	private int serviceType;
	/**
	 * Core.newRequest fills this and version from Build.MODEL and Build.VERSION.RELEASE.
	 */
	private String model;
	private String version;
	private String key;
	private String email;
	private String password;
	private String originPassword;
	private String renewPassword;
	private String productNm;
	private int amount;
	private int market;
	private String pId;
	private String tId;
	private String token;
	private int pushType;
	private long nId;

	/**
	 * Leaves every field but these two at its default; Core.newRequest calls this and then sets
	 * the app and device values.
	 */
	public RequestCore(Core core, Core.SDKAPI apiType) {
		this.core = core;
		this.apiType = apiType;
	}

	public Core.SDKAPI getApiType() { return apiType; }
	public Core getCore() { return core; }
	public String getAppId() { return appId; }
	public void setAppId(String appId) { this.appId = appId; }
	public String getSecureKey() { return secureKey; }
	public void setSecureKey(String secureKey) { this.secureKey = secureKey; }
	public String getUuId() { return uuId; }
	public void setUuId(String uuId) { this.uuId = uuId; }
	public int getOsType() { return osType; }
	public void setOsType(int osType) { this.osType = osType; }
	public int getServiceType() { return serviceType; }
	public void setServiceType(int serviceType) { this.serviceType = serviceType; }
	public String getModel() { return model; }
	public void setModel(String model) { this.model = model; }
	public String getVersion() { return version; }
	public void setVersion(String version) { this.version = version; }
	public String getKey() { return key; }
	public void setKey(String key) { this.key = key; }
	public String getEmail() { return email; }
	public void setEmail(String email) { this.email = email; }
	public String getPassword() { return password; }
	public void setPassword(String password) { this.password = password; }
	public String getOriginPassword() { return originPassword; }
	public String getRenewPassword() { return renewPassword; }
	public String getProductNm() { return productNm; }
	public void setProductNm(String productNm) { this.productNm = productNm; }
	public int getAmount() { return amount; }
	public void setAmount(int amount) { this.amount = amount; }
	public int getMarket() { return market; }
	public void setMarket(int market) { this.market = market; }
	public String getpId() { return pId; }
	public void setpId(String pId) { this.pId = pId; }
	public String gettId() { return tId; }
	public void settId(String tId) { this.tId = tId; }
	public String getToken() { return token; }
	public int getPushType() { return pushType; }
	public long getnId() { return nId; }
	public void setnId(long nId) { this.nId = nId; }
}
