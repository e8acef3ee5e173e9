/*
 * Holds integer result codes grouped by range: 0 to 3 for success, user cancel, already downloaded
 * and not enough storage, 3000 to 3008 for network errors during download, and 4000 to 4002 for
 * errors while extracting an archive. Because the ranges do not overlap, the thousands digit gives
 * the category, e.g. 3005 / 1000 = 3 marks a network failure.
 */
package com.norvilix.ppoyo.downloader;

public class DownloadResultCode {

		
	public static final int RESULT_OK = 0;
	public static final int RESULT_USER_CANCEL = 1;
	public static final int RESULT_ALREADY_DOWNLOADED = 2;
	public static final int RESULT_NOTENOUGHSDCARD = 3;
	
	/**
	 * 다운로드중 발생된 네트워크 에러
	 * 3000~
	 * ClientProtocolException
	 * MalformedURLException
	 * FileNotFoundException
	 * ProtocolException
	 * UnsupportedEncodingException
	 * SocketTimeoutException
	 * SocketException
	 * IOException
	 */
	public static final int RESULT_ERROR_NETWORKERROR = 3000;
	public static final int RESULT_ERROR_MALFORMEDURL = 3001;
	public static final int RESULT_ERROR_FILENOTFOUND = 3002;
	public static final int RESULT_ERROR_PROTOCOL = 3003;
	public static final int RESULT_ERROR_UNSUPPORTEDENCODING = 3004;
	public static final int RESULT_ERROR_SOCKETTIMEOUT = 3005;
	public static final int RESULT_ERROR_SOCKET = 3006;
	public static final int RESULT_ERROR_CLIENTPROTOCOL = 3007;
	public static final int RESULT_ERROR_IO = 3008;
	
	/**
	 * 압축파일해제중 발생되는 에러
	 */
	
	public static final int RESULT_UNZIP_FILENOTFOUND = 4000;
	public static final int RESULT_UNZIP_IOEXCEPTION = 4001;
	public static final int RESULT_UNZIP_ZIPEXCEPTION = 4002;
	
	
}
