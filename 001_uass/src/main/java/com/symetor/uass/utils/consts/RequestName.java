/*
 * String names of the fields read from an incoming request, with ROOT naming the enclosing
 * "request" element. Most values are lowercase, but AUTH_KEY, IS_CREATE_TICKET, the two proxy
 * fields and ISGETLOGINEDAPP use camelCase.
 */
package com.symetor.uass.utils.consts;

public interface RequestName {
	
	String ROOT = "request";
	String TRANSACTION = "transaction";
	String LOGINNAME = "loginname";
	String MOBILE = "mobile";
	String APPCODE = "appcode";
	String CHANNEL = "channel";
	String CLIENTIP = "clientip";
	String PASSWORD = "password";
	String TICKET = "ticket";
	String FINGER = "finger";
	String PROTOCOL = "protocol";
	String ORGCODE = "orgcode";
	String SYS_NAME = "sysname";
	String LOGIN_TYPE = "logintype";
	String VERSION = "version";
	/**
	 * The constant name ST differs from its value "serviceticket", which equals
	 * ResponseName.SERVICE_TICKET.
	 */
	String ST = "serviceticket";
	String AUTH_KEY = "authKey";
	String IS_CREATE_TICKET = "isCreateTicket";
	String SECURITYKEY = "securitykey";
	String LOGINNAME_OF_PROXY = "loginNameOfProxy";
	String LOGINTYPE_OF_PROXY = "loginTypeOfProxy";
	String ACCOUNT = "account";
	String ISGETLOGINEDAPP = "isGetLoginedApp";

}
