/*
 * Builds server request URLs as plain strings by joining a fixed base, a path under /yk/client/
 * and query parameters. Values are concatenated verbatim with no URL encoding, so callers must
 * pass text that is already valid inside a query string. Int parameters are printed in decimal.
 */
package com.yk.unit;

public class Urls {
	/**
	 * Every builder prepends this base, so changing it redirects all requests.
	 */
	private static final String url = "http://smarthome.example:8080";

	public static String getRegisterUrl(String userName, String password,
			String phoneRandomCode) {
		// For userName "a", password "b" and code "c", the result ends with
		// "/yk/client/registerUser?userName=a&password=b&phoneRandomCode=c".
		return url + "/yk/client/registerUser?userName=" + userName + "&password="
				+ password + "&phoneRandomCode=" + phoneRandomCode;
	}

	public static String getChildRegisterUrl(String userName, String password,
			String phoneRandomCode, int userId) {
		return url + "/yk/client/registerChildren?userName=" + userName
				+ "&password=" + password + "&userId=" + userId;
	}

	public static String getLoginUrl(String userName, String password) {
		return url + "/yk/client/login?userName=" + userName + "&password=" + password;
	}

	public static String getChildrenLoginUrl(String userName, String password) {
		return url + "/yk/client/childrenLogin?userName=" + userName + "&password="
				+ password;
	}

	public static String getVerifyUser(String userName) {
		return url + "/yk/client/verifyUser?userName=" + userName;
	}

	public static String getVerifyChildUser(String userName) {
		return url + "/yk/client/verifyChildrenUser?userName=" + userName;
	}

	public static String getVerifcationCodeUrl(int type, String userName) {
		return url + "/yk/client/sendPhoneRandomCode?userName=" + userName + "&type="
				+ type;
	}

	public static String getUpdatePassword1(int userId, String newPassword,
			String phoneCode) {
		return url + "/yk/client/updatePasswordByCode?userId=" + userId
				+ "&newPassword=" + newPassword + "&phoneCode=" + phoneCode;
	}

	public static String getForgetPassWord(String userName, String newPassword,
			String phoneCode) {
		// userName is sent as the phone parameter; getChildrenForgetPassWord does the same.
		return url + "/yk/client/findPassword?phone=" + userName + "&newPassword="
				+ newPassword + "&phoneCode=" + phoneCode;
	}

	public static String getChildrenForgetPassWord(String userName,
			String newPassword, String phoneCode) {
		return url + "/yk/client/findChildrenPassword?phone=" + userName
				+ "&newPassword=" + newPassword + "&phoneCode=" + phoneCode;
	}

	public static String getQueryNews(int type, int userId) {
		// getQueryNews(1, 5) yields the base followed by "/yk/client/queryNews?type=1&userId=5".
		return url + "/yk/client/queryNews?type=" + type + "&userId=" + userId;
	}

	public static String getReadRecord(int userId, int newsId) {
		return url + "/yk/client/readRecord?userId=" + userId + "&newsId=" + newsId;
	}

	public static String getDeleteNewsRecord() {
		// Returns a bare path with no query string; getUploadCloud is the same.
		return url + "/yk/client/deleteNewsRecord";
	}

	public static String getCheckVersion(String version) {
		// type is fixed at 2 here, unlike getQueryNews and getVerifcationCodeUrl, where the caller
		// supplies it.
		return url + "/yk/client/checkVersion?type=2&version=" + version;
	}

	public static String getChildAccount(int userId) {
		return url + "/yk/client/chilerenUserList?userId=" + userId;
	}

	public static String getChildStatus(int userId, int status) {
		// The userId argument is sent as childrenId.
		return url + "/yk/client/setChildUserState?childrenId=" + userId + "&status="
				+ status;
	}

	public static String getUploadCloud() {
		return url + "/yk/client/uploadCloud";
	}

	public static String getSynchronization(int userId) {
		return url + "/yk/client/synchronization?userId=" + userId;
	}

	public static String getServiceUrl(String mac, String cmd, int userId) {
		// cmd is inserted as is, so a command like those in Scene puts its commas, colons and
		// equals signs raw into the query.
		return url + "/yk/client/forwardingInstruction?mac=" + mac + "&command="
				+ cmd + "&userId=" + userId;
	}

	public static String getUserMac(String mac, int userId) {
		return url + "/yk/client/setUserMac?mac=" + mac + "&userId=" + userId;
	}

	public static String getNewsCount(int userId) {
		return url + "/yk/client/queryNewsCount?userId=" + userId;
	}

	public static String getDeleteChildren(int userId) {
		// userId goes out as childrenUserId.
		return url + "/yk/client/deleteChildrenUser?childrenUserId=" + userId;
	}

	public static String getOnLine(String mac) {
		// getOnLine and getRelayIp both take only the MAC and differ just in path.
		return url + "/yk/client/getRelayState?mac=" + mac;
	}

	public static String getRelayIp(String mac) {
		return url + "/yk/client/getRelayIp?mac=" + mac;
	}

	public static String getValidateCode(String phoneRandomCode, int type) {
		return url + "/yk/client/validateCode?phoneRandomCode=" + phoneRandomCode
				+ "&type=" + type;
	}

}
