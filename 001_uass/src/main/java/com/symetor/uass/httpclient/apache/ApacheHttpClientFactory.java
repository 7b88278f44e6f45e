/*
 * Builds a Commons HttpClient from a Config. The params get the custom connection manager class, a
 * retry handler and the content charset, and the global https protocol may be replaced. The
 * connection manager then gets the connection timeout, the read timeout and the linger value.
 */
package com.symetor.uass.httpclient.apache;

import com.symetor.uass.httpclient.apache.ssl.EasySSLProtocolSocketFactory;
import com.symetor.uass.httpclient.utils.Config;

import org.apache.commons.httpclient.DefaultHttpMethodRetryHandler;
import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.params.HttpClientParams;
import org.apache.commons.httpclient.params.HttpMethodParams;
import org.apache.commons.httpclient.protocol.Protocol;

public class ApacheHttpClientFactory {

	public static HttpClient create(Config config){
		HttpClientParams params = new HttpClientParams();
		//使用自定义的Connection
		params.setConnectionManagerClass(UassConnectionManager.class);
		//设置重试次数
		params.setParameter(HttpMethodParams.RETRY_HANDLER, new DefaultHttpMethodRetryHandler(config.getSameServerRetry(), false));
		//设置字符集
		params.setContentCharset(config.getCharset());
		// Protocol.registerProtocol writes a JVM-wide registry, so once sslTrust is on, every
		// later HttpClient resolves https through EasySSLProtocolSocketFactory.
		configSSL(config);
		HttpClient httpClient = new HttpClient(params);
		//设置连接超时
		httpClient.getHttpConnectionManager().getParams().setConnectionTimeout(config.getConnectionTimeOut());
		//设置等待响应超时
		httpClient.getHttpConnectionManager().getParams().setSoTimeout(config.getSoTimeOut());
		//socket 优化配置
		httpClient.getHttpConnectionManager().getParams().setLinger(1);
		return httpClient;
	}
	private static void configSSL(Config config){
		if(config.isSslTrust()){
			 Protocol easyhttps = new Protocol("https", new EasySSLProtocolSocketFactory(), 443);  
		     Protocol.registerProtocol("https", easyhttps); 
		}
	}
}
