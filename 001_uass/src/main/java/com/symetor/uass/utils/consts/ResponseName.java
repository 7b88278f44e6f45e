/*
 * String names of the fields written to a response, with ROOT naming the enclosing "response"
 * element. AUTH_TYPE, TICKET_INVALID_TIME and ISGETLOGINEDAPP are camelCase, unlike the rest.
 */
package com.symetor.uass.utils.consts;

public interface ResponseName {
	
	String ROOT = "response";
	String RETURN_CODE = "returncode";
	String RETURN_MSG = "returnmsg";
	String PRE_LOGIN_TIME = "prelogintime";
	String PRE_CLIENT_IP = "preclientip";
	String USER_ID = "userid";
	String USER_NAME = "username";
	String EFFECTIVE_DAYS = "effectivedays";
	String SERVICE_TICKET = "serviceticket";
	String ORG_CODE = "orgcode";
	String TICKET = "ticket";
	String EMPE_ID = "empeid";
	String IS_PERMITTED = "ispermitted";
	String OLD_EMPE_ID = "oldempeid";
	String SECURITYKEY = "securitykey";
	String APP_CODE = "appcode";
	String AUTH_TYPE = "authType";
	String TICKET_INVALID_TIME = "ticketInvalidTime";
	String ISGETLOGINEDAPP = "isGetLoginedApp";

}
