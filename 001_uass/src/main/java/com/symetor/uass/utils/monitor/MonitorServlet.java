/*
 * Answers GET requests with a snapshot of JVM memory and thread readings, taken by new
 * MemoryMonitor and ThreadMonitor instances on each call. The request content type picks the
 * format: text/xml goes through XmlWriter, a missing content type or text/json is built by hand as
 * one flat JSON object, and any other type gets an empty body. Both formats carry the same eight
 * keys, four per monitor, each holding a status code, two figures and a description.
 */
package com.symetor.uass.utils.monitor;

import com.symetor.uass.utils.xml.XmlWriter;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class MonitorServlet extends HttpServlet {

	private static final long serialVersionUID = 1L;

	public MonitorServlet() {
		super();
	}

	@Override
	protected void doGet(HttpServletRequest request,
			HttpServletResponse response) throws ServletException, IOException {

		// The format is chosen by the request's own content type, not its Accept header, so a
		// plain GET with no body falls to the JSON branch.
		String contentType = request.getContentType();
		response.setCharacterEncoding("utf-8");
		if ("text/xml".equalsIgnoreCase(contentType)) {
			response.setContentType("text/xml;charset=UTF-8");
			response.getWriter().write(xml());
		} else if (contentType == null || "text/json".equalsIgnoreCase(contentType)) {
			response.setContentType("text/plain;charset=UTF-8");
			response.getWriter().write(json());
		}else{
			response.getWriter().write(error());
		}
	}
	private String xml(){
		//内存
		MemoryMonitor memoryMonitor = new MemoryMonitor();
		MemoryStatus memoryStatus = memoryMonitor.observe();
		//线程
		ThreadMonitor threadMonitor = new ThreadMonitor();
		ThreadStatus threadStatus = threadMonitor.observe();
		XmlWriter w = new XmlWriter();
		//Memory
		w.write("statusCodeMemory",String.valueOf(memoryStatus.getCode()));
		w.write("freeMemory",String.valueOf(memoryStatus.getFreeMemory()));
		w.write("totalMemory",String.valueOf(memoryStatus.getTotalMemory()));
		w.write("descriptionMemory",memoryStatus.getDescription());
		//Thread
		w.write("statusCodeThread",String.valueOf(threadStatus.getCode()));
		w.write("threadCount",String.valueOf(threadStatus.getThreadCount()));
		w.write("totalStartedThreadCount",String.valueOf(threadStatus.getTotalStartedThreadCount()));
		w.write("descriptionThread",threadStatus.getDescription());
		
		return w.asXML();
	}
	/**
	 * Writes "key":"value" and then split; the value is placed between quotes exactly as given.
	 */
	private void append(StringBuilder b, String key, String value,String split) {
        b.append("\"").append(key).append("\"")
        .append(":").append("\"")
            .append(value).append("\"").append(split);
    }
	
	/**
	 * Numeric overload writes the value bare, e.g. "threadCount":42 followed by split.
	 */
	private void append(StringBuilder b, String key, long value,String split) {
        b.append("\"").append(key).append("\"").append(":").append(value).append(split);
    }
     
	private String json(){
		//内存
		MemoryMonitor memoryMonitor = new MemoryMonitor();
		MemoryStatus memStatus = memoryMonitor.observe();
		//线程
		ThreadMonitor threadMonitor = new ThreadMonitor();
		ThreadStatus threadStatus = threadMonitor.observe();

		StringBuilder b=new StringBuilder("{");
		//Memory
		append(b,"statusCodeMemory",memStatus.getCode().toString(),",");
		append(b,"freeMemory",memStatus.getFreeMemory(),",");
		append(b,"totalMemory",memStatus.getTotalMemory(),",");
		append(b,"descriptionMemory",memStatus.getDescription(),",");
		//Thread
		append(b,"statusCodeThread",threadStatus.getCode().toString(),",");
		append(b,"threadCount",threadStatus.getThreadCount(),",");
		append(b,"totalStartedThreadCount",threadStatus.getTotalStartedThreadCount(),",");
		// Every earlier pair passes a comma; this last one passes an empty separator so the object
		// closes without a trailing comma.
		append(b,"descriptionThread",threadStatus.getDescription(),"");
		b.append("}");
		return b.toString();
	}
	
	private String error(){
		
		return "";
	}

	/**
	 * Prints one JSON snapshot to standard output outside any servlet container, since json()
	 * needs no request.
	 */
	public static void main(String[] args) {
		MonitorServlet m=new MonitorServlet();
		System.out.println(m.json());
		
	}
}
