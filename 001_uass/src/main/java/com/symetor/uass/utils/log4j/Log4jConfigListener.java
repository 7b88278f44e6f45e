/*
 * Starts log4j when the web application starts and shuts it down when it stops, through Spring's
 * Log4jConfigurer with a refresh interval of 5000 ms unless set otherwise. The file location comes
 * from the log4jConfigLocation context init parameter. When no location is set, the path is
 * log4j.xml inside the directory named by the UASS environment variable.
 */
package com.symetor.uass.utils.log4j;

import java.io.File;
import java.io.FileNotFoundException;

import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;

import org.apache.commons.lang.StringUtils;
import org.springframework.util.Log4jConfigurer;

/**
 * 实感监听器，load log4j.xml文件
 * 
 */
public class Log4jConfigListener implements ServletContextListener {
	
	private String log4jConfigLocation;	     	  // log4j的配置文件log4j.xml
	private long log4jRefreshInterval = 5000;     // 刷新间隔
	private String fileName = "log4j.xml";

	public void contextInitialized(ServletContextEvent event) {
		String location = event.getServletContext().getInitParameter("log4jConfigLocation");
		// An empty or absent init parameter leaves any location set earlier through the setter in
		// place.
		if (StringUtils.isNotEmpty(location)) {
			setLog4jConfigLocation(location);
		}
		init();
	}

	public void contextDestroyed(ServletContextEvent event) {
		destroy();
	}

	public void init() {
		try {
			Log4jConfigurer.initLogging(getLog4jConfigLocation(),
					log4jRefreshInterval);
		} catch (FileNotFoundException e) {
			// A missing file is only reported on stderr; application startup continues.
			System.err.println("log4j.xml文件不存在:" + e.getMessage());
		}
	}
	
	public void destroy() {
		Log4jConfigurer.shutdownLogging();
	}

	public String getLog4jConfigLocation() {
		if (StringUtils.isEmpty(log4jConfigLocation)) {
			String envPropertiesPath = System.getenv("UASS");
			String filePath = envPropertiesPath + File.separator + fileName;
			System.out.println("log4j日志文件配置路径:" + filePath);
			return filePath;
		}
		return log4jConfigLocation;
	}

	public void setLog4jConfigLocation(String log4jConfigLocation) {
		this.log4jConfigLocation = log4jConfigLocation;
	}

	public long getLog4jRefreshInterval() {
		return log4jRefreshInterval;
	}

	public void setLog4jRefreshInterval(long log4jRefreshInterval) {
		this.log4jRefreshInterval = log4jRefreshInterval;
	}
	
}
