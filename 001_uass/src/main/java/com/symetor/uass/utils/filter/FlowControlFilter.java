/*
 * Caps the number of requests being processed at once across the whole filter with one shared
 * atomic counter. Each request increments the counter before the check. A finally block decrements
 * it whether the request was passed on or rejected. Over the limit, the client gets an XML body
 * with returnCode 2000 instead of reaching the chain.
 */
package com.symetor.uass.utils.filter;

import com.symetor.uass.utils.xml.XmlWriter;

import java.io.IOException;
import java.util.concurrent.atomic.AtomicInteger;

import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;

public class FlowControlFilter extends AbstractFilter{
	
	private Logger log = Logger.getLogger(this.getClass());
	
	private static int DEFAULT_MAXNUM = 50;
	
	private AtomicInteger count = new AtomicInteger(0);
	
	private int maxNum = DEFAULT_MAXNUM;
	
	@Override
	public void init(FilterConfig config) throws ServletException {
		super.init(config);
		if(config.getInitParameter("maxNum") != null){
			// Integer.valueOf throws NumberFormatException here for a non-numeric value, failing
			// filter init.
			maxNum = Integer.valueOf(config.getInitParameter("maxNum"));
		}
	}
	
	@Override
	protected void doInternalFilter(HttpServletRequest request,
			HttpServletResponse response, FilterChain chain)
			throws IOException, ServletException {
		log.debug("流量控制!");
		try {
			// With maxNum 50, the 51st concurrent request sees 51 > 50 and is rejected. Its
			// increment is still undone by the finally block.
			if(count.incrementAndGet() > maxNum){
				log.debug("超过最大流量:" + maxNum);
				response.setContentType("text/xml;charset=UTF-8");
				response.getWriter().println(errorMsg("超过最大流量:" + maxNum));
				return;
			}
			
			chain.doFilter(request, response);
		}finally{
			count.decrementAndGet();
		}
		
	}

	private String errorMsg(String msg){
		XmlWriter w = new XmlWriter();
		w.write("returnCode","2000");
		w.write("returnMsg",msg);
		return w.asXML();
	}
	
}
