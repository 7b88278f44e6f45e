/*
 * Runs one ticket round trip through the client API: a password login, a check of the returned
 * ticket, the issue and check of a service ticket drawn from it, then logout, printing each
 * result. An AuthException at any step skips the remaining steps and prints the refusal's return
 * code and message.
 */
package com.symetor.uass.example;

import com.symetor.uass.client.cs.AuthException;
import com.symetor.uass.client.cs.UassClient;
import com.symetor.uass.client.cs.UassClientFactory;
import com.symetor.uass.client.cs.entity.Credential;
import com.symetor.uass.client.cs.entity.Principal;
import com.symetor.uass.client.cs.entity.Transaction;

/**
 * Signs in with the name and password given on the command line through the client API
 * (uass-config.properties), verifies the ticket, gets and verifies a service ticket and signs out.
 */
public class ClientExample {

	public static void main(String[] args) {
		if (args.length != 2) {
			System.out.println("usage: ClientExample <loginname> <password>");
			return;
		}
		String clientIp = "127.0.0.1";
		UassClient client = UassClientFactory.client();
		Credential credential = new Credential();
		credential.setTransaction(Transaction.AUTH_PASSWORDD);
		credential.setLoginName(args[0]);
		// The password is carried as the sec voucher of the password transaction set above.
		credential.setSecVoucher(args[1]);
		credential.setClientIp(clientIp);
		try {
			Principal principal = client.login(credential);
			System.out.println("login: " + principal + " ticket " + principal.getTicket());
			System.out.println("verify ticket: " + client.verifyTicket(principal.getTicket(), clientIp));
			// A service ticket is requested from the login ticket, so this step is reached only
			// after login has returned a principal.
			String st = client.getServiceTicket(principal.getTicket(), clientIp);
			System.out.println("service ticket: " + st);
			System.out.println("verify service ticket: " + client.verifyServiceTicket(st, clientIp));
			client.logout(principal.getTicket(), clientIp);
			System.out.println("logout: done");
		} catch (AuthException e) {
			System.out.println("refused: code " + e.getReturnCode() + " " + e.getMessage());
		}
	}
}
