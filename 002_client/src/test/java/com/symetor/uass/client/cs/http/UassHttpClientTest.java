/*
 * Exercises UassHttpClient's ticket, service-ticket, logout and credential calls without any
 * network traffic. Each test wraps a fresh client in a PowerMockito spy and stubs two methods: the
 * one that builds the HTTP parameter map, and the one that sends it (executeWithBalance or
 * executeFingerAuthWithBalance). The send stub returns a canned response XML, and the test checks
 * what the public method extracts from it. Stubs match on argument equality. The map passed to the
 * send stub must therefore equal the one the builder stub returns, and every other argument must
 * equal the one in the call under test.
 */
package com.symetor.uass.client.cs.http;

import com.symetor.uass.client.cs.AuthException;
import com.symetor.uass.client.cs.conf.Config;
import com.symetor.uass.client.cs.entity.Credential;
import com.symetor.uass.client.cs.entity.Transaction;
import com.symetor.uass.httpclient.client.HttpClientException;
import com.symetor.uass.httpclient.client.HttpResponse;
import com.symetor.uass.utils.WebUtil;
import com.symetor.uass.utils.xml.XmlWriter;

import java.util.HashMap;
import java.util.Map;

import org.junit.Assert;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.mockito.Mockito;
import org.powermock.api.mockito.PowerMockito;
import org.powermock.core.classloader.annotations.PowerMockIgnore;
import org.powermock.core.classloader.annotations.PrepareForTest;
import org.powermock.modules.junit4.PowerMockRunner;
import org.springframework.mock.web.MockHttpServletRequest;

/**
 * UassHttpClient is prepared so PowerMock can instrument it for the spies below. The ignore list
 * keeps XML, crypto and JMX classes on the system class loader.
 */
@RunWith(PowerMockRunner.class)
@PowerMockIgnore({"javax.crypto.*", "javax.xml.*", "org.xml.*", "org.w3c.*", "com.sun.org.apache.*", "javax.management.*"})
@PrepareForTest({UassHttpClient.class})
public class UassHttpClientTest {

  // The Credential stubs answer "testxml" from gantRequestAsXmlByTransaction only when the client
  // passes this same config.
  private Config config = new Config();
  // Replaced by a spy in every test, so the constructor's setConfig applies only to this first
  // instance.
  private UassHttpClient client = new UassHttpClient();

  // Fixed call arguments. Each stub and its matching real call use the same values, or the stub
  // will not match.
  private String ticket = "test";
  private String appcode = "UASS-SSO";
  private String channel = "01";

  private String st = "st";

  public UassHttpClientTest() {
    client.setConfig(config);
  }

  @Test
  public void testVerifyTicketIsTrue() throws Exception {

    MockHttpServletRequest req = new MockHttpServletRequest();
    // The IP comes from a default mock request. Its value matters only because the same string
    // goes to both the stub and the call.
    String ip = WebUtil.getRemoteIP(req);

    XmlWriter writer = new XmlWriter("response");
    writer.write("returncode", "1000");
    String xmlResp = writer.asXML();

    // The request XML is only a payload with a fixed securitykey of "key". The map wrapping it
    // just has to be the same object in both stubs.
    String xml = getVerifyTicketXml(ticket, appcode, channel, ip);

    Map<String, String> paramter = new HashMap<>();
    paramter.put("xml", xml);

    // A spy runs real code for any call that is not stubbed, so verifyTicket's own parsing of the
    // response still executes.
    client =
        PowerMockito.spy(new UassHttpClient());

    // doReturn stubs without invoking the real executeWithBalance, which would otherwise attempt
    // an HTTP call during stubbing.
    PowerMockito.doReturn(xmlResp)
        .when(client)
        .executeWithBalance(paramter, "");

    PowerMockito.doReturn(paramter)
        .when(client)
        .verifyTicketParamter(ticket, appcode, channel, ip,"");

    client.setConfig(config);
    // verifyTicket is driven to get its parameters from verifyTicketParamter, send them through
    // executeWithBalance, and turn the returned XML into a map keyed by element name.
    Map<String, String> map1 = client.verifyTicket(ticket,appcode,channel,ip,"");

    // 1000 is the code the canned response carries. The assertion checks that it passes through
    // unchanged.
    Assert.assertEquals("1000", map1.get("returncode"));
  }


  @Test
  public void testVerifyTicketIsFalse() throws HttpClientException, AuthException, HttpClientException {

    MockHttpServletRequest req = new MockHttpServletRequest();
    String ip = WebUtil.getRemoteIP(req);

    XmlWriter writer = new XmlWriter("response");
    // A non-1000 code must still come back in the map. If verifyTicket threw an exception instead,
    // this test would fail.
    writer.write("returncode", "9999");
    String xmlResp = writer.asXML();

    String xml = getVerifyTicketXml(ticket, appcode, channel, ip);

    Map<String, String> paramter = new HashMap<>();
    paramter.put("xml", xml);

    client =
            PowerMockito.spy(new UassHttpClient());

    // Stub order does not matter, since both stubs are in place before verifyTicket runs.
    PowerMockito.doReturn(paramter)
            .when(client)
            .verifyTicketParamter(ticket, appcode, channel, ip,"");

    PowerMockito.doReturn(xmlResp)
            .when(client)
            .executeWithBalance(paramter, "");


    Map<String, String> map1 = client.verifyTicket(ticket,appcode,channel,ip,"");

    Assert.assertEquals("9999", map1.get("returncode"));
  }

  @Test
  public void testLogout() throws HttpClientException, HttpClientException, AuthException {

    MockHttpServletRequest req = new MockHttpServletRequest();
    String ip = WebUtil.getRemoteIP(req);

    XmlWriter writer = new XmlWriter("response");
    writer.write("returncode", "9999");
    String xmlResp = writer.asXML();

    String xml = getLogoutXml(ip);

    Map<String, String> paramter = new HashMap<>();
    paramter.put("xml", xml);

    client =
            PowerMockito.spy(new UassHttpClient());

    PowerMockito.doReturn(paramter)
            .when(client)
            .logoutParamter(ticket, appcode, channel, ip,"");

    PowerMockito.doReturn(xmlResp)
            .when(client)
            .executeWithBalance(paramter, "");


    // No assertion here: the test passes as long as logout, fed a 9999 response, throws nothing.
    client.logout(ticket,appcode,channel,ip,"");

  }

  @Test
  public void testGetMobilePassword() throws AuthException, HttpClientException, HttpClientException {

    // A mocked Credential returns "testxml" as its request, so the client's own XML building is
    // bypassed.
    Credential credential = PowerMockito.mock(Credential.class);

    Mockito.when(credential.gantRequestAsXmlByTransaction(config)).thenReturn("testxml");

    XmlWriter writer = new XmlWriter("response");
    writer.write("returncode", "1000");
    String xmlResp = writer.asXML();

    Map<String, String> paramter = new HashMap<>();
    paramter.put("xml", "testxml");

    client =
            PowerMockito.spy(new UassHttpClient());

    PowerMockito.doReturn(xmlResp)
            .when(client)
            .executeWithBalance(paramter, "");

    client.setConfig(config);
    // getHttpParamter is stubbed to wrap "testxml" in the same map the send stub expects.
    PowerMockito.doReturn(paramter).when(client).getHttpParamter("testxml");

    // getMobilePassword is expected to return the returncode value itself, here "1000", rather
    // than a map.
    String s1 = client.getMobilePassword(credential);

    Assert.assertEquals("1000", s1);
  }

  @Test
  public void testAuth() throws AuthException, HttpClientException, HttpClientException {

    Credential credential = PowerMockito.mock(Credential.class);

    Mockito.when(credential.gantRequestAsXmlByTransaction(config)).thenReturn("testxml");

    XmlWriter writer = new XmlWriter("response");
    writer.write("returncode", "1000");
    String xmlResp = writer.asXML();

    Map<String, String> paramter = new HashMap<>();
    paramter.put("xml", "testxml");

    client =
            PowerMockito.spy(new UassHttpClient());

    // Here the second argument is null, not "". The stub applies only if coreAuth passes null; any
    // other value falls through to the real send.
    PowerMockito.doReturn(xmlResp)
            .when(client)
            .executeWithBalance(paramter, null);

    client.setConfig(config);
    PowerMockito.doReturn(paramter).when(client).getHttpParamter("testxml");

    Map<String, String> m = client.coreAuth(credential);

    Assert.assertEquals("1000", m.get("returncode"));
  }

  @Test
  public void testFingerAuth() throws AuthException, HttpClientException, HttpClientException {

    Credential credential = PowerMockito.mock(Credential.class);

    Mockito.when(credential.gantRequestAsXmlByTransaction(config)).thenReturn("testxml");

    XmlWriter writer = new XmlWriter("response");
    writer.write("returncode", "1000");
    String xmlResp = writer.asXML();

    Map<String, String> paramter = new HashMap<>();
    paramter.put("xml", "testxml");

    client =
            PowerMockito.spy(new UassHttpClient());

    // Finger authentication sends through executeFingerAuthWithBalance, so that method is the one
    // stubbed, not executeWithBalance.
    PowerMockito.doReturn(xmlResp)
            .when(client)
            .executeFingerAuthWithBalance(paramter, null);

    client.setConfig(config);
    PowerMockito.doReturn(paramter).when(client).getHttpParamter("testxml");

    Map<String, String> m = client.fingerAuth(credential);

    Assert.assertEquals("1000", m.get("returncode"));
  }

  @Test
  public void testVerifyCredntial() throws AuthException, HttpClientException, HttpClientException {

    Credential credential = PowerMockito.mock(Credential.class);

    Mockito.when(credential.gantRequestAsXmlByTransaction(config)).thenReturn("testxml");
    // verifyCredntial also reads the credential's transaction, so that call is stubbed to the
    // password-auth value.
    Mockito.when(credential.getTransaction()).thenReturn(Transaction.AUTH_PASSWORDD);

    XmlWriter writer = new XmlWriter("response");
    writer.write("returncode", "1000");
    String xmlResp = writer.asXML();

    Map<String, String> paramter = new HashMap<>();
    paramter.put("xml", "testxml");

    client =
            PowerMockito.spy(new UassHttpClient());

    PowerMockito.doReturn(xmlResp)
            .when(client)
            .executeWithBalance(paramter, null);

    client.setConfig(config);
    PowerMockito.doReturn(paramter).when(client).getHttpParamter("testxml");

    Map<String, String> m = client.verifyCredntial(credential);

    Assert.assertEquals("1000", m.get("returncode"));

  }

  @Test
  public void testGetServiceTicket() throws HttpClientException, AuthException, HttpClientException {

    MockHttpServletRequest req = new MockHttpServletRequest();
    String ip = WebUtil.getRemoteIP(req);

    XmlWriter writer = new XmlWriter("response");
    writer.write("returncode", "1000");
    // The serviceticket element carries the value getServiceTicket should hand back.
    writer.write("serviceticket", st);
    String xmlResp = writer.asXML();

    HttpResponse response = new HttpResponse();
    response.setBody(xmlResp);

    // The verify-ticket XML is reused only as the map payload. getServiceTicketParamter is
    // stubbed, so the real service-ticket request is never built.
    String xml = getVerifyTicketXml(ticket, appcode, channel, ip);

    Map<String, String> paramter = new HashMap<>();
    paramter.put("xml", xml);

    client =
            PowerMockito.spy(new UassHttpClient());

    client.setConfig(config);

    PowerMockito.doReturn(xmlResp)
            .when(client)
            .executeWithBalance(paramter, "");

    PowerMockito.doReturn(paramter)
            .when(client)
            .getServiceTicketParamter(ticket,appcode,channel,ip,"");

    // This local st shadows the field, and this.st below holds the expected value "st".
    String st = client.getServiceTicket(ticket,appcode,channel,ip,"");

    Assert.assertEquals(this.st, st);
  }


  @Test
  public void testVerifySt() throws HttpClientException, AuthException, HttpClientException {

    MockHttpServletRequest req = new MockHttpServletRequest();
    String ip = WebUtil.getRemoteIP(req);

    XmlWriter writer = new XmlWriter("response");
    writer.write("returncode", "1000");
    String xmlResp = writer.asXML();

    String xml = getVerifyStXml(ticket, appcode, channel, ip);

    Map<String, String> paramter = new HashMap<>();
    paramter.put("xml", xml);

    client =
            PowerMockito.spy(new UassHttpClient());

    client.setConfig(config);

    PowerMockito.doReturn(xmlResp)
            .when(client)
            .executeWithBalance(paramter, "");

    // The st field, not ticket, is the first argument here, while the XML payload was built from
    // ticket. Only equality of the map between the two stubs matters.
    PowerMockito.doReturn(paramter)
            .when(client)
            .verifyStParamter(st,appcode,channel,ip,"");

    Map<String,String> m = client.verifySt(st,appcode,channel,ip,"");

    Assert.assertEquals("1000", m.get("returncode"));
  }

  // Builds a request document with a constant securitykey of "key". Tests use it only as an opaque
  // payload for matching stubs.
  private String getVerifyTicketXml(
          String ticket, String appcode, String channel, String clientip) {
    XmlWriter w = new XmlWriter("request");
    w.write("transaction", Transaction.AUTH_TICKET.getCode());
    w.write("ticket", ticket);
    w.write("appcode", appcode);
    w.write("clientip", clientip);
    w.write("channel", channel);
    w.write("securitykey", "key");
    return w.asXML();
  }

  // Same layout as getVerifyTicketXml, but with the AUTH_ST code and the value placed under
  // serviceticket.
  private String getVerifyStXml(
          String ticket,  String appcode, String channel, String clientip) {
    XmlWriter w = new XmlWriter("request");
    w.write("transaction", Transaction.AUTH_ST.getCode());
    w.write("serviceticket", ticket);
    w.write("appcode", appcode);
    w.write("clientip", clientip);
    w.write("channel", channel);
    w.write("securitykey", "key");
    return w.asXML();
  }

  // Takes only the IP; ticket, appcode and channel come from the test's fields.
  private String getLogoutXml(
          String clientip) {
    XmlWriter w = new XmlWriter("request");
    w.write("transaction", Transaction.LOGIN_OUT.getCode());
    w.write("ticket", ticket);
    w.write("appcode", appcode);
    w.write("clientip", clientip);
    w.write("channel", channel);
    w.write("securitykey", "key");
    return w.asXML();
  }
}
