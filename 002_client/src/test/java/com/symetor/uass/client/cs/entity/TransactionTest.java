/*
 * Checks that each request-building method on Transaction produces exactly the XML that a
 * hand-built XmlWriter document gives, with the same elements in the same order. Each test
 * generates the request and reads its securitykey back out with XmlReader, so the expected
 * document can reuse that value rather than predict it. The test then compares the two serialized
 * strings whole.
 */
package com.symetor.uass.client.cs.entity;

import com.symetor.uass.client.Version;
import com.symetor.uass.client.cs.conf.Config;
import com.symetor.uass.utils.xml.XmlReader;
import com.symetor.uass.utils.xml.XmlWriter;

import java.util.Map;

import org.junit.Assert;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.powermock.core.classloader.annotations.PowerMockIgnore;
import org.powermock.core.classloader.annotations.PrepareForTest;
import org.powermock.modules.junit4.PowerMockRunner;

/**
 * PowerMockRunner loads classes through its own class loader. The ignored packages stay with the
 * system loader, so XML, crypto and JMX classes are shared rather than loaded twice.
 */
@RunWith(PowerMockRunner.class)
@PowerMockIgnore({"javax.crypto.*", "javax.xml.*", "org.xml.*", "org.w3c.*", "com.sun.org.apache.*", "javax.management.*"})
@PrepareForTest({Transaction.class})
public class TransactionTest {

  // testGantRequestAsXml expects this value in the appcode element of a request built from a fresh
  // Config.
  private String appCode = "CCIMS";


  @Test
  public void testGantRequestAsXml() throws Exception {

    Credential cre = new Credential();
    Transaction t = Transaction.AUTH_DYNAMIC;
    // A default Credential and Config are used, so every expected field is read back from the same
    // Credential instance instead of being hard-coded.
    String xml = t.gantRequestAsXml(cre, new Config());

    XmlReader r = new XmlReader(xml);
    String securitykey = r.read("securitykey");

    // Element order must match gantRequestAsXml exactly, because the assertion compares serialized
    // strings, not parsed trees.
    XmlWriter w = new XmlWriter("request");
    w.write("transaction", Transaction.AUTH_DYNAMIC.getCode());
    // The expected request carries a clientip element written with a null value, since this method
    // takes no client IP.
    w.write("clientip", null);
    w.write("isCreateTicket", "true");
    w.write("appcode", appCode);
    w.write("channel", "01");
    w.write("version", Version.getVersion());
    w.write("isGetLoginedApp", "false");
    w.write("securitykey", securitykey);
    w.write("loginname", cre.getLoginName());
    w.write("password", cre.getSecVoucher());
    w.write("logintype", cre.getLoginTypeAsString());
    // Extension attributes go last, after the fixed elements, in the order the attribute map
    // yields them.
    writeExtAttribute(w, cre.getAttributes());

    String testxml = w.asXML();
    Assert.assertEquals(xml, testxml);
  }

  @Test
  public void testGantRequestXmlByTicket() throws Exception {

    Transaction t = Transaction.AUTH_TICKET;
    // Passing empty strings means the expected document needs empty ticket, appcode, clientip and
    // channel elements.
    String xml = t.gantRequestXmlByTicket("", "", "", "", "a8e86f2b0345488e8fa10a251034ea2e");

    XmlReader r = new XmlReader(xml);
    String securitykey = r.read("securitykey");

    XmlWriter w = new XmlWriter("request");
    w.write("transaction", Transaction.AUTH_TICKET.getCode());
    w.write("ticket", "");
    w.write("appcode", "");
    w.write("clientip", "");
    w.write("channel", "");
    w.write("securitykey", securitykey);

    String testxml = w.asXML();

    Assert.assertEquals(xml, testxml);
  }

  @Test
  public void testGantRequestXmlBySt() throws Exception {

    Transaction t = Transaction.GET_ST;
    String xml = t.gantRequestXmlBySt("", "", "", "", "a8e86f2b0345488e8fa10a251034ea2e");

    XmlReader r = new XmlReader(xml);
    String securitykey = r.read("securitykey");

    XmlWriter w = new XmlWriter("request");
    w.write("transaction", Transaction.GET_ST.getCode());
    w.write("serviceticket", "");
    w.write("appcode", "");
    w.write("clientip", "");
    w.write("channel", "");
    w.write("securitykey", securitykey);

    String testxml = w.asXML();

    Assert.assertEquals(xml, testxml);
  }


  @Test
  public void testGantRequestXmlByLogout() throws Exception {

    Transaction t = Transaction.LOGIN_OUT;
    String xml = t.gantRequestXmlByLogout("", "", "", "", "a8e86f2b0345488e8fa10a251034ea2e");

    XmlReader r = new XmlReader(xml);
    String securitykey = r.read("securitykey");

    XmlWriter w = new XmlWriter("request");
    w.write("transaction", Transaction.LOGIN_OUT.getCode());
    w.write("ticket", "");
    w.write("appcode", "");
    w.write("clientip", "");
    w.write("channel", "");
    w.write("securitykey", securitykey);

    String testxml = w.asXML();

    Assert.assertEquals(xml, testxml);
  }

  // Writes each attribute as an element named by its key. The result matches only when it iterates
  // the same map instance the code under test walked, so both see one key order.
  private void writeExtAttribute(XmlWriter w, Map<String, String> attrs) {

    for (String key : attrs.keySet()) {
      w.write(key, attrs.get(key));
    }

  }

}
