/*
 * Tests ServiceTicketValiator in three ways: with a mocked HTTP client, against an unreachable
 * address, and against a local HTTPS server. Before each test, setUp builds a fresh Config and
 * validator and points validation at a closed port, so any real HTTP call fails. The success test
 * swaps in a mock client that answers only when the XML sent matches the request rebuilt by
 * getValidateStXml.
 */
package com.symetor.uass.client.bs.validation;

import com.symetor.uass.client.StandIn;
import com.symetor.uass.client.Version;
import com.symetor.uass.client.bs.conf.Config;
import com.symetor.uass.client.bs.entity.Principal;
import com.symetor.uass.client.cs.utils.CryptoType;
import com.symetor.uass.httpclient.client.HttpClientException;
import com.symetor.uass.httpclient.client.HttpResponse;
import com.symetor.uass.httpclient.client.UHttpClient;
import com.symetor.uass.utils.WebUtil;
import com.symetor.uass.utils.xml.XmlWriter;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.httpclient.protocol.Protocol;
import org.junit.Assert;
import org.junit.Before;
import org.junit.Test;
import org.mockito.Mockito;
import org.powermock.api.mockito.PowerMockito;
import org.springframework.mock.web.MockHttpServletRequest;

public class ServiceTicketValiatorTest {
	private ServiceTicketValiator valiator; 
	Config config = null;
	String st = "st";
	
	@Before
	public void setUp(){
		config = new Config();
		config.setAppCode("uass-test");
		config.setAppUrl("http://localhost:8080/uass-sso-test/");
		config.setAuthKey("uass-test");
		config.setChannel("01");
		config.setConnectionTimeOut(2000);
		// a closed port on this machine: every call fails
		config.setValidaUrl("http://127.0.0.1:1/");
		valiator = new ServiceTicketValiator(config);
	}
	
	@Test
	public void testValidateTure() throws HttpClientException  {
		MockHttpServletRequest req = new MockHttpServletRequest();
		String ip = WebUtil.getRemoteIP(req);
		String xml = getValidateStXml(st, ip, "key");
		Map<String,String> paramter = new HashMap<>();
		paramter.put("xml", xml);
		XmlWriter writer = new XmlWriter("response");
		writer.write("returncode", "1000");
		String xmlResp = writer.asXML();
		HttpResponse response = new HttpResponse();
		response.setBody(xmlResp);
		UHttpClient httpClient= PowerMockito.mock(UHttpClient.class);
		// The stub matches only a parameter map equal to {"xml": expected request}, so any
		// difference in field order or values leaves the 1000 reply unused and the test fails.
		Mockito.when(httpClient.executeWithBalance(Mockito.eq(paramter), Mockito.<String, String>anyMap())).thenReturn(response);
		valiator.setHttpclient(httpClient);
		Principal principal =valiator.validate(st, ip,"key");
		Assert.assertEquals("1000", principal.getReturnCode());
	}
	
	@Test(expected = HttpClientException.class)
	public void testValidateFalse() throws HttpClientException {
		MockHttpServletRequest req = new MockHttpServletRequest();
		// No mock client is set here, so the call goes to the closed port from setUp and must
		// throw HttpClientException.
		String ip = WebUtil.getRemoteIP(req);
		valiator.validate(st, ip,"key");
	}

	@Test
	public void validatesOverHttpsOnlyWhenTrustIsSwitchedOn() throws Exception {
		Config https = new Config();
		https.setAppCode("CCIMS");
		https.setChannel("01");
		https.setAuthKey("a87b9bd5aa3059eeaf231c120f07eccc");
		https.setConnectionTimeOut(2000);
		https.setCryptoType(CryptoType.HTTPS);
		https.setValidaUrl("https://127.0.0.1:" + StandIn.server().getHttpsPort() + "/uass");
		// a client with trust switched on, made earlier in this run, sets the https factory of every client
		Protocol.unregisterProtocol("https");
		try {
			// Without httpsTrust, the handshake with the local server's certificate must fail, and
			// the failure must surface as HttpClientException.
			new ServiceTicketValiator(https).validate("ST-unknown", "127.0.0.1");
			Assert.fail("the stand-in's own certificate is trusted without uass.https.trust");
		} catch (HttpClientException expected) {
		}
		https.setHttpsTrust("true");
		// With trust switched on, the call reaches the server, and the code asserted here comes
		// from the server's reply to the unknown ticket.
		Assert.assertEquals("1004", new ServiceTicketValiator(https).validate("ST-unknown", "127.0.0.1").getReturnCode());
	}

	private String getValidateStXml(String st, String remoteIp, String securitykey) {
		// Rebuilds the request XML the validator is expected to send, with these fields in this
		// order: transaction, ticket, app code, channel, client IP, security key and client
		// version.
		XmlWriter writer = new XmlWriter("request");
		writer.write("transaction", "62");
		writer.write("serviceticket", st);
		writer.write("appcode", config.getAppCode());
		writer.write("channel", config.getChannel());
		writer.write("clientip", remoteIp);
		writer.write("securitykey", securitykey);
		writer.write("version", Version.getVersion());
		String xml = writer.asXML();
		return xml;
	}

}
