/*
 * Logs one debug line when the servlet context starts and another when it is destroyed, and does
 * no other startup or shutdown work.
 */
package com.symetor.uass.client.bs.listener;

import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;

import org.apache.log4j.Logger;

public class StartupListener implements ServletContextListener{
	private Logger log = Logger.getLogger(StartupListener.class);
	@Override
	public void contextInitialized(ServletContextEvent event) {
		log.debug("ContextInitialized Not Implements");
	    
	}

	@Override
	public void contextDestroyed(ServletContextEvent event) {
		log.debug("ContextDestroyed Not Implements");
	}

}
