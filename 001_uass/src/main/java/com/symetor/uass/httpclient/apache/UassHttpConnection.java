/*
 * Connection subclass that sets extra socket options after the normal open: linger on with zero,
 * address reuse, and a fixed traffic class.
 */
package com.symetor.uass.httpclient.apache;

import java.io.IOException;

import org.apache.commons.httpclient.HostConfiguration;
import org.apache.commons.httpclient.HttpConnection;

public class UassHttpConnection extends HttpConnection {

	public UassHttpConnection(HostConfiguration hostConfiguration) {
		super(hostConfiguration);
	}
	
	@Override
	public void open() throws IOException {
		// Runs first so the socket exists, and so these options replace any that super.open
		// applied.
		super.open();
		//socket 优化配置
		this.getSocket().setSoLinger(true, 0);
		this.getSocket().setReuseAddress(true);
		this.getSocket().setTrafficClass(0x18);
	}

}
