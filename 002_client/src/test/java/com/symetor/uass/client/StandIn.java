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
		UassClient client = client();
		return client.getServiceTicket(client.login(password("alice", "alice-pass")).getTicket(), "127.0.0.1");
	}

	/** A password credential from client IP 127.0.0.1. */
	public static Credential password(String name, String password) {
		Credential c = new Credential();
		c.setTransaction(Transaction.AUTH_PASSWORDD);
		c.setLoginName(name);
		c.setSecVoucher(password);
		c.setClientIp("127.0.0.1");
		return c;
	}

	/** A new client on the test uass-config.properties, with the given settings changed (name, value, ...). */
	public static UassClient client(String... settings) throws Exception {
		server();
		Properties p = clientSettings();
		for (int i = 0; i < settings.length; i += 2) {
			p.setProperty(settings[i], settings[i + 1]);
		}
		Config config = new Config();
		config.setPorperties(p);
		return UassClientFactory.newClient(config);
	}

	/** The test uass-config.properties, to change a copy of. */
	public static Properties clientSettings() throws Exception {
		Properties p = new Properties();
		p.load(StandIn.class.getResourceAsStream("/uass-config.properties"));
		return p;
	}
}
