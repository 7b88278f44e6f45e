/*
 * Limits concurrent requests per security node, named by the "appsecuritynode" header. init builds
 * two maps from the "nodeMaxNum" parameter: per-node limits and per-node atomic counters. After
 * init they are only read, so the counters carry all the thread-shared state. A missing header or
 * an unconfigured node falls back to "default". Each request increments its node's counter, then
 * is rejected with an XML error carrying EXCEED_FLOW_CONTROL when over the limit. A finally block
 * decrements the counter either way.
 */
package com.symetor.uass.utils.filter;

import com.symetor.uass.utils.xml.XmlWriter;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

/**
 * 按节点流量控制  
 */
public class NodeFlowControlFilter extends AbstractFilter {

	private final String EXCEED_FLOW_CONTROL = "YFCTS1101996";
	
	private Logger log = Logger.getLogger(this.getClass());
		
	private Map<String, Integer> nodeMaxFlowMap = new HashMap<String, Integer>();
	
	private Map<String, AtomicInteger> nodeCurrentFlowMap = new HashMap<String, AtomicInteger>();
	 
	
	@Override
	public void init(FilterConfig config) throws ServletException {
		super.init(config);
		// Expects "node:max" pairs separated by commas, for example "default:100,n1:20". If the
		// parameter is absent, String.valueOf yields "null", which has no colon, so nodeNum[1]
		// throws ArrayIndexOutOfBoundsException. Names and numbers are not trimmed, so "n1: 20"
		// fails to parse. A repeated node keeps its last value.
		String configFlowControl = String.valueOf(config.getInitParameter("nodeMaxNum"));
		//节点1：最大值1，节点2：最大值2
		String [] nodeMaxNums = configFlowControl.split(",");
		int nodeMaxNumLen = nodeMaxNums.length;
		for(int i= 0;i<nodeMaxNumLen;i++){
			String [] nodeNum = nodeMaxNums [i].split(":");
			String node = nodeNum[0];
			int num = Integer.valueOf(nodeNum[1]);
			nodeMaxFlowMap.put(node, num);
			nodeCurrentFlowMap.put(node, new AtomicInteger(0));
		}
		
	}
	
	@Override
	protected void doInternalFilter(HttpServletRequest request,
			HttpServletResponse response, FilterChain chain)
			throws IOException, ServletException {
		log.debug("流量控制!");
		
		String appsecuritynode = request.getHeader("appsecuritynode");//安全节点号
		if(StringUtils.isEmpty(appsecuritynode)){
			appsecuritynode = "default";
		}
		//没有找到此节点的最大流量配置，就按default的最大流量
		if(!(nodeMaxFlowMap.containsKey(appsecuritynode))){
			appsecuritynode = "default";
		}
		try {
			int maxFlow = nodeMaxFlowMap.get(appsecuritynode);//最大流量,当前节点的。
			// With n1 limited to 20, the 21st concurrent n1 request reads 21 and is rejected.
			// Other nodes' counters are unaffected.
			if(nodeCurrentFlowMap.get(appsecuritynode).incrementAndGet() > maxFlow){
				log.debug("超过最大流量:" + maxFlow);
				response.setContentType("text/xml;charset=UTF-8");
				// The count shown is re-read after the increment, so concurrent requests may
				// change it.
				response.getWriter().println(errorMsg("安全节点号："
						+appsecuritynode+" 当前流量为:" + nodeCurrentFlowMap.get(appsecuritynode).get() +",超过最大流量:" + maxFlow));
				return;
			}
			chain.doFilter(request, response);
		}finally{
			// Runs for both passed and rejected requests, keeping each counter equal to that
			// node's requests in progress.
			nodeCurrentFlowMap.get(appsecuritynode).decrementAndGet();
		}
		
	}

	private String errorMsg(String msg){
		XmlWriter w = new XmlWriter();
		w.write("returnCode",EXCEED_FLOW_CONTROL);
		w.write("returnMsg",msg);
		return w.asXML();
	}
}
