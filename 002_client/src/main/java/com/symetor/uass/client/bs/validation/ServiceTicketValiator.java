/*
 * Validates a service ticket by posting an XML request to the validate-ST servers and turning the
 * XML reply into a Principal. One shared instance is created by init from an IConfig and fetched
 * later with getInstance, so init must run first. The constructor converts the IConfig into an
 * HTTP client Config and builds the client once. validate builds the request XML, sends it as the
 * "xml" form field with deploy-server and app-code headers, and maps the reply's elements into a
 * Principal.
 */
package com.symetor.uass.client.bs.validation;

import com.symetor.uass.client.Version;
import com.symetor.uass.client.bs.conf.IConfig;
import com.symetor.uass.client.bs.entity.Principal;
import com.symetor.uass.client.cs.utils.CryptoType;
import com.symetor.uass.httpclient.client.HttpClientException;
import com.symetor.uass.httpclient.client.HttpClientFactory;
import com.symetor.uass.httpclient.client.HttpResponse;
import com.symetor.uass.httpclient.client.UHttpClient;
import com.symetor.uass.httpclient.utils.Config;
import com.symetor.uass.utils.xml.XmlReader;
import com.symetor.uass.utils.xml.XmlWriter;

import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * UASS ST校验
 */
public class ServiceTicketValiator {

	protected Logger log = Logger.getLogger(getClass());
	
	/**
	 * Sent as the transaction element of every validation request.
	 */
	private static String TRAN_CODE_VALIDATE_ST = "62";
	
	protected UHttpClient httpclient;
	protected IConfig config;
	
	private static ServiceTicketValiator stValiator = null;
	
	public static ServiceTicketValiator init(IConfig config){
	    // Later calls return the first instance unchanged, even if they pass a different config.
	    if(stValiator == null){
		stValiator = new ServiceTicketValiator(config);
	    }
	    return stValiator;
	}
	
	public static ServiceTicketValiator getInstance(){
	    // Returns null until init has been called.
	    return stValiator;
	}
	protected ServiceTicketValiator(IConfig config){
		this.config = config;
		Config uconfig = from(config);
		httpclient = HttpClientFactory.create(uconfig);
		httpclient.setName("HTTPCLIENT-验证ST");
		
	}
	
	private Config from(IConfig config){
		Config uconfig = new Config();
		uconfig.setServers(config.getValidateStServers());
		uconfig.setConnectionTimeOut(config.getConnectionTimeOut());
		uconfig.setSoTimeOut(config.getSoTimeOut());
		// HTTPS is matched ignoring case. Any other crypto type leaves the secure flag at its
		// default.
		if(CryptoType.HTTPS.equalsIgnoreCase(config.getCryptoType())){
			uconfig.setSecure(true);
		}
		uconfig.setCharset("UTF-8");
		uconfig.setSslTrust(config.isHttpsTrust());
		uconfig.setSameServerRetry(config.sameServerRetry());
		return uconfig;
	}
	
	
	public Principal validate(String st ,String remoteIp) throws HttpClientException{
		// Uses the security key from config; the three-argument form lets a caller supply its own.
		return validate(st, remoteIp, config.getSecurityKey());
	}
	
	public Principal validate(String st, String remoteIp, String securitykey) throws HttpClientException{
		String xml = getValidateStXml(st, remoteIp, securitykey);
		
		Map<String, String> parameters = new HashMap<String, String>();
		parameters.put("xml", xml);
		Map<String, String> headers = new HashMap<String, String>();
		headers.put("UASS-DEPLOYSERVERIP", config.getDeployserverip());
		headers.put("UASS-APPCODE", config.getAppCode());
		// Transport failures surface here as the declared HttpClientException, and no Principal is
		// built.
		HttpResponse response = httpclient.executeWithBalance(parameters, headers);
			
		String resXml = response.getBody();
		log.debug("st认证返回数据:" + resXml);
		// "response" names the root element whose contents become the map for Principal.fromMap.
		XmlReader xmlReader = new XmlReader(resXml, "response");
		return createPrincipal(xmlReader);
	}
	
	private Principal createPrincipal(XmlReader reader){
		return Principal.fromMap(reader.getMap());
	}
	
	private String getValidateStXml(String st, String remoteIp, String securitykey){
		XmlWriter writer = new XmlWriter("request");
		
		writer.write("transaction", TRAN_CODE_VALIDATE_ST);
		writer.write("serviceticket", st);
		writer.write("appcode", config.getAppCode());
		writer.write("channel", config.getChannel());
		writer.write("clientip", remoteIp);
		writer.write("securitykey", securitykey);
		writer.write("version", Version.getVersion());
		
		String xml = writer.asXML();
		
		// 日志中屏蔽securitykey
		String logXml = (securitykey == null || securitykey.length() == 0) ? xml : xml.replace(securitykey, "******");
		log.debug("st认证请求数据:" + logXml);
		return xml;
	}

	public UHttpClient getHttpclient() {
		return httpclient;
	}

	/**
	 * Replaces the client built in the constructor; later validate calls use the new one.
	 */
	public void setHttpclient(UHttpClient httpclient) {
		this.httpclient = httpclient;
	}
	
}
