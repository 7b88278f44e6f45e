/*
 * Serves GET requests by polling command and thread-pool metrics and writing both as one JSON text
 * body. When the request content type is absent or text/json, each poller renders its own JSON
 * under a given name, and toArray wraps the two results in a single object. A text/xml or any
 * other content type gets no body. The type parameter is only echoed in a debug log line.
 */
package com.symetor.uass.utils.hystrix;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;

/**
 * hystrix监控客户端servlet
 *
 */
public class HystrixMetricsStreamServlet extends HttpServlet {
	

    /** 日志实例. */
    private final Logger log = Logger.getLogger(this.getClass());
    
	private static final long serialVersionUID = 1L;

	@Override
	protected void doGet(HttpServletRequest request, HttpServletResponse response) 
			throws ServletException, IOException {
		  
		handleRequest(request, response);
	}
	
	
	private void handleRequest(HttpServletRequest request, HttpServletResponse response) 
			throws ServletException, IOException{
		 
		String type = request.getParameter("type");
		String contentType=request.getContentType();
		CommandMetricsPoller commandMetrics = new CommandMetricsPoller();			 
		ThreadPoolMetricsPoller threadPoolMetrics = new ThreadPoolMetricsPoller();			 
	    
		if(contentType == null || "text/json".equalsIgnoreCase(contentType)){
			String hystrixCommands=commandMetrics.json("hystrixCommands");	 
			String threadPools=threadPoolMetrics.json("threadPools");
			response.setContentType("text/plain;charset=UTF-8");
			response.getWriter().println(toArray(hystrixCommands,threadPools));		
		}else if("text/xml".equalsIgnoreCase(contentType)){
			// XML格式不输出内容
		}
		log.debug("检查参数:type="+type+",是否正确!");

	}
	
	private String toArray(String firstArray,String secondArray){
			
        // Joins the two rendered strings as array elements, e.g. A and B give {"json":[A,B]}; they
        // are inserted as given, so each must already be valid JSON.
        return "{\"json\":["+firstArray+","+secondArray+"]}";
         
     }
}
