/*
 * Hands out a UassHttpConnection in place of the plain connection that the inherited
 * single-connection manager would build. When no connection is stored yet, or the stored one
 * points at another host or proxy, a new one replaces it before the inherited lookup runs.
 */
package com.symetor.uass.httpclient.apache;

import org.apache.commons.httpclient.HostConfiguration;
import org.apache.commons.httpclient.HttpConnection;
import org.apache.commons.httpclient.SimpleHttpConnectionManager;

/** 使用UassHttpConnection的连接管理器 */
public class UassConnectionManager extends SimpleHttpConnectionManager {

	@Override
	public HttpConnection getConnectionWithTimeout(HostConfiguration hostConfiguration, long timeout) {
		if (httpConnection == null || !hostConfiguration.hostEquals(httpConnection)
				|| !hostConfiguration.proxyEquals(httpConnection)) {
			if (httpConnection != null && httpConnection.isOpen()) {
				closeIdleConnections(0);
			}
			httpConnection = new UassHttpConnection(hostConfiguration);
			httpConnection.setHttpConnectionManager(this);
			// Chains the connection's parameters to the manager's, so settings made on the manager
			// apply to each new connection.
			httpConnection.getParams().setDefaults(getParams());
		}
		return super.getConnectionWithTimeout(hostConfiguration, timeout);
	}
}
