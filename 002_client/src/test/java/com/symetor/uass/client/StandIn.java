package com.symetor.uass.client;

import com.symetor.uass.client.cs.UassClient;
import com.symetor.uass.client.cs.UassClientFactory;
import com.symetor.uass.client.cs.conf.Config;
import com.symetor.uass.client.cs.entity.Credential;
import com.symetor.uass.client.cs.entity.Transaction;
import com.symetor.uass.stubs.AuthServer;

import java.io.File;
import java.net.URL;
import java.util.Properties;

/** Starts the authentication server stand-in once per test run, on the port of uass-config.properties. */
public class StandIn {

	private static AuthServer server;

	public static synchronized AuthServer server() throws Exception {
		if (server == null) {
			Properties settings = AuthServer.load(new File("../stubs/auth-server.properties"));
			settings.setProperty("port", String.valueOf(new URL(clientSettings().getProperty("uass.serveraddress")).getPort()));
			settings.setProperty("https.port", "0");
			server = new AuthServer(settings);
			server.start();
		}
		return server;
	}

	public static String url() throws Exception {
		return "http://127.0.0.1:" + server().getPort() + "/uass";
	}

	/** A service ticket of a fresh login of alice, for client IP 127.0.0.1. */
	public static String serviceTicket() throws Exception {
		server();
		Config config = new Config();
		config.setPorperties(clientSettings());
		UassClient client = UassClientFactory.newClient(config);
		Credential c = new Credential();
		c.setTransaction(Transaction.AUTH_PASSWORDD);
		c.setLoginName("alice");
		c.setSecVoucher("alice-pass");
		c.setClientIp("127.0.0.1");
		return client.getServiceTicket(client.login(c).getTicket(), "127.0.0.1");
	}

	/** The test uass-config.properties, to change a copy of. */
	public static Properties clientSettings() throws Exception {
		Properties p = new Properties();
		p.load(StandIn.class.getResourceAsStream("/uass-config.properties"));
		return p;
	}
}
