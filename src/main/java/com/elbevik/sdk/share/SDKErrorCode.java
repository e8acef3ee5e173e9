package com.elbevik.sdk.share;

public class SDKErrorCode {
	  public static int NETWORK_TRANS_ERROR	 	= -2;	//내부트랜젝션 에러
	  public static int NETWORK_ERROR 		= -8;	//인터넷 접속 끊김
	  public static int UNKNOWN 		= -9;			//그냥 에러 
	  
	  /**
	   * SDKTokenManager treats ErrorCode 401 and -401 alike as an expired login.
	   */
	  public static int AUTH_ERROR 		= -401;			//토큰만료
}
