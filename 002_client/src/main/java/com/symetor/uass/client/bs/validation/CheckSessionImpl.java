/*
 * Default login check: a request counts as logged in when its HTTP session holds a non-null
 * "principal" attribute.
 */
package com.symetor.uass.client.bs.validation;

import com.symetor.uass.client.bs.CheckSession;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.log4j.Logger;

public class CheckSessionImpl implements CheckSession {
	
	private Logger log = Logger.getLogger(getClass());


	public boolean ckeckLogin(HttpServletRequest request, HttpServletResponse response) {
		
		log.debug("默认检查用户信息是否存在!");
		
		// getSession() creates a session if none exists, so a first visit gets an empty session
		// and returns false.
		HttpSession session = request.getSession();
		
		Object principal = session.getAttribute("principal");
		
		if(principal != null){
			return true;
		}
		return false;
	}

}
