/*
 * Exercises the UassClient API against the test authentication server that StandIn starts once
 * before the class. Each test builds a client, mostly through StandIn.client with changed
 * settings. It then checks the principal a call returns or, through code, the return code of the
 * AuthException it throws, such as 1000 on a successful login.
 */
package com.symetor.uass.client.cs;

import static com.symetor.uass.client.StandIn.client;
import static com.symetor.uass.client.StandIn.password;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.symetor.uass.client.StandIn;
import com.symetor.uass.client.cs.entity.Credential;
import com.symetor.uass.client.cs.entity.LoginType;
import com.symetor.uass.client.cs.entity.Principal;
import com.symetor.uass.client.cs.entity.Transaction;
import com.symetor.uass.client.cs.utils.ReturnCode;

import org.junit.BeforeClass;
import org.junit.Test;

/** The client API against the authentication server stand-in. */
public class UassClientTest {

	@BeforeClass
	public static void startStandIn() throws Exception {
		StandIn.server();
	}

	/**
	 * Lets a lambda throw the checked AuthException, which Runnable would not allow.
	 */
	interface Call {
		void run() throws AuthException;
	}

	/** The return code of the AuthException that the call throws. */
	static String code(Call call) {
		try {
			call.run();
		} catch (AuthException e) {
			return e.getReturnCode();
		}
		// Reached only when the call returns normally, so a call that was meant to be refused
		// fails the test.
		throw new AssertionError("no AuthException");
	}

	@Test
	public void signsInVerifiesTicketsAndServiceTicketsAndSignsOut() throws Exception {
		final UassClient client = UassClientFactory.client();
		assertTrue(client instanceof UassClientImpl);
		Principal p = client.login(password("alice", "alice-pass"));
		assertEquals("1000", p.getReturnCode());
		assertEquals("U0001", p.getUserId());
		assertEquals("Alice Wang", p.getUserName());
		final String ticket = p.getTicket();
		assertTrue(ticket, ticket.startsWith("TGT-"));
		assertEquals("U0001", client.verifyTicket(ticket, "127.0.0.1").getUserId());

		final String st = client.getServiceTicket(ticket, "127.0.0.1");
		assertTrue(st, st.startsWith("ST-"));
		assertEquals("Alice Wang", client.verifyServiceTicket(st, "127.0.0.1").getUserName());
		// A service ticket verifies only once: a second check of the same st gets 1004, and so
		// does a fresh st checked from a client IP other than the one it was issued for.
		assertEquals("1004", code(() -> client.verifyServiceTicket(st, "127.0.0.1")));
		final String other = client.getServiceTicket(ticket, "127.0.0.1");
		assertEquals("1004", code(() -> client.verifyServiceTicket(other, "10.1.1.1")));

		client.logout(ticket, "127.0.0.1");
		assertEquals("1003", code(() -> client.verifyTicket(ticket, "127.0.0.1")));
	}

	@Test
	public void verifiesCredentialsWithoutATicketAndRefusesAWrongPassword() throws Exception {
		final UassClient client = client();
		// verifyCredential checks the password without issuing a ticket.
		Principal p = client.verifyCredential(password("bob", "bob-pass"));
		assertEquals("Bob Li", p.getUserName());
		assertNull(p.getTicket());
		assertEquals("1002", code(() -> client.login(password("bob", "wrong"))));
	}

	/** A credential of the given transaction, by login name. */
	static Credential login(Transaction transaction, String name, String voucher) {
		Credential c = password(name, voucher);
		c.setTransaction(transaction);
		c.setLoginType(LoginType.LOGIN_NAME);
		return c;
	}

	@Test
	public void signsInByDynamicPasswordFingerprintAndFace() throws Exception {
		final UassClient client = client();
		assertEquals("U0001", client.login(login(Transaction.AUTH_DYNAMIC, "alice", "482913")).getUserId());
		assertEquals("1002", code(() -> client.login(login(Transaction.AUTH_DYNAMIC_PAP, "alice", "715204"))));

		// MOBiLE_TOKEN takes the password and the six-digit code run together as one voucher; the
		// right password with a wrong code gets 1002.
		Credential token = login(Transaction.MOBiLE_TOKEN, "alice", "alice-pass482913");
		assertEquals("Alice Wang", client.login(token).getUserName());
		assertEquals("Alice Wang", client.login(token).getUserName()); // the first login left the voucher as it was
		assertEquals("1002", code(() -> client.login(login(Transaction.MOBiLE_TOKEN, "alice", "alice-pass111111"))));

		// The fuzzy fingerprint login gives an org code and no login name, and the user is found
		// from the fingerprint value.
		Credential fuzzy = login(Transaction.AUTH_FINGER_FUZZY, null, "FP-BOB-2d4f");
		fuzzy.setOrgCode("110000");
		assertEquals("U0002", client.login(fuzzy).getUserId());
		// The proxy login gives the user's login name and the proxy's login name with the proxy's
		// fingerprint value, and it yields the user's principal, not the proxy's.
		Credential proxy = login(Transaction.AUTH_FINGER_PROXY, "bob", "FP-ALICE-7c1e");
		proxy.setLoginNameOfProxy("alice");
		assertEquals("Bob Li", client.login(proxy).getUserName());
		// A precise fingerprint login is refused when the fingerprint belongs to a user other than
		// the one named.
		assertEquals("1002", code(() -> client.login(login(Transaction.AUTH_FINGER_PRECISE, "alice", "FP-BOB-2d4f"))));

		// bob has no face yet: 35 registers it, 36 then knows it
		assertEquals("U0002", client.login(login(Transaction.FACE_PRECISE_AUTH_WITH_REGISTE, "bob", "FACE-BOB-51c0")).getUserId());
		assertTrue(client.login(login(Transaction.FACE_PRECISE_AUTH, "bob", "FACE-BOB-51c0")).getTicket().startsWith("TGT-"));
		// The face registered for one user does not sign in another user's login name.
		assertEquals("1002", code(() -> client.login(login(Transaction.FACE_PRECISE_AUTH, "alice", "FACE-BOB-51c0"))));
	}

	@Test
	public void checksAnEmptyLoginNameWithoutARequest() throws Exception {
		// no server on port 1: a request would give the HTTP error code
		final UassClient client = client("uass.serveraddress", "http://127.0.0.1:1/uass");
		// An empty login name fails the client's own check with CLIENT_CHECK_ERROR before any
		// request is sent.
		assertEquals(ReturnCode.CLIENT_CHECK_ERROR, code(() -> client.login(password("", "x"))));
		assertEquals(ReturnCode.HTTP_ERROR, code(() -> client.login(password("bob", "x"))));
	}

	@Test
	public void sendsTheMobilePasswordOnlyForTheUsersMobile() throws Exception {
		final UassClient client = client();
		final Credential c = password("alice", null);
		c.setMobile("13800000001");
		// No exception is expected when the mobile number is the user's own; another number gets
		// 1005.
		client.getMobilePassword(c);
		c.setMobile("13900000000");
		assertEquals("1005", code(() -> client.getMobilePassword(c)));
	}

	@Test
	public void checksPkServiceTicketsWithThePublicKeyOfTheJks() throws Exception {
		// Under app code PKAPP with its auth key, the server issues a pk- service ticket, and
		// verifyServiceTicket accepts it.
		UassClient client = client("uass.appcode", "PKAPP", "uass.authkey", "5d4a40bc73bbc3398fc07dedf5e43be7");
		String ticket = client.login(password("alice", "alice-pass")).getTicket();
		String st = client.getServiceTicket(ticket, "127.0.0.1");
		assertTrue(st, st.startsWith("pk-"));
		assertEquals("Alice Wang", client.verifyServiceTicket(st, "127.0.0.1").getUserName());
	}

	@Test
	public void talksToTheServerUnderEachCryptoType() throws Exception {
		// Crypto type 1 adds the app and server security node names; type 2 switches to HTTPS on
		// the server's HTTPS port with uass.https.trust true.
		UassClient cssp = client("uass.cryptotype", "1", "uass.appsecuritynode", "APPNODE", "uass.uasssecuritynode", "UASSNODE");
		assertEquals("U0002", cssp.login(password("bob", "bob-pass")).getUserId());
		UassClient https = client("uass.cryptotype", "2", "uass.https.trust", "true",
				"uass.serveraddress", "https://127.0.0.1:" + StandIn.server().getHttpsPort() + "/uass");
		assertEquals("U0002", https.login(password("bob", "bob-pass")).getUserId());
	}
}
