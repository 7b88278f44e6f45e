/*
 * Writes a log4j properties file that sends INFO and above to a file appender, and points
 * Log4jConfigListener at it through the log4jConfigLocation context parameter. It then logs one
 * line and checks that the line reached the file in the configured pattern.
 */
package com.symetor.uass.utils.log4j;

import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

import javax.servlet.ServletContextEvent;

import org.apache.log4j.Logger;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.springframework.mock.web.MockServletContext;

public class Log4jConfigListenerTest {

	@Rule
	public TemporaryFolder dir = new TemporaryFolder();

	@Test
	public void configuresLog4jFromTheContextParameter() throws Exception {
		File log = new File(dir.getRoot(), "uass.log");
		File config = dir.newFile("log4j.properties");
		FileOutputStream out = new FileOutputStream(config);
		// Backslashes become slashes because Properties loading treats a backslash as an escape,
		// and the bytes are ISO-8859-1, the encoding Properties reads from a stream.
		out.write(("log4j.rootLogger=INFO, f\nlog4j.appender.f=org.apache.log4j.FileAppender\n"
				+ "log4j.appender.f.File=" + log.getAbsolutePath().replace('\\', '/') + "\n"
				+ "log4j.appender.f.layout=org.apache.log4j.PatternLayout\n"
				+ "log4j.appender.f.layout.ConversionPattern=%p %m%n\n").getBytes("ISO-8859-1"));
		out.close();
		MockServletContext context = new MockServletContext();
		context.addInitParameter("log4jConfigLocation", config.getAbsolutePath());
		ServletContextEvent event = new ServletContextEvent(context);
		Log4jConfigListener listener = new Log4jConfigListener();
		listener.contextInitialized(event);
		try {
			Logger.getLogger("uass").info("configured from context");
		} finally {
			listener.contextDestroyed(event);
		}
		assertTrue(new String(Files.readAllBytes(log.toPath()), "UTF-8").contains("INFO configured from context"));
	}
}
