/*
 * Sends each intercepted method call to every configured server cluster in list order and returns
 * the first non-null result. The call runs on the caller's thread, or on a lazily created fixed
 * thread pool when type is "asynchronous", in which case null is returned at once. realInvoke
 * counts failed clusters and throws only when all of them have failed.
 */
package com.symetor.uass.httpinvoker;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.aopalliance.intercept.MethodInterceptor;
import org.aopalliance.intercept.MethodInvocation;
import org.apache.log4j.Logger;
import org.springframework.remoting.support.RemoteAccessor;

/**
 * HttpInvoker客户端拦截器
 * 该拦截器的调用方式包括同步和异步两种方式
 */
public class HttpInvokerClientInterceptor extends RemoteAccessor implements MethodInterceptor {

	protected Logger log = Logger.getLogger(getClass());
	
	private List<Servers> serverses;
	
	private ExecutorService threadPool;
	
	private int poolSize = 20;
	
	private String type;

	public Object invoke(MethodInvocation methodInvocation) throws Throwable {
		// Any other type value, including null, takes the synchronous path.
		if("asynchronous".equals(type)){
			// The caller gets null right away; the result and any exception stay on the pool
			// thread.
			getThreadPool().execute(new InvokeThread(methodInvocation));
			return null;
		}
		return this.realInvoke(methodInvocation);
	} 
	
	/**
	 * 异步调用
	 */
	class InvokeThread implements Runnable{
		
		MethodInvocation methodInvocation ;
		
		public InvokeThread(MethodInvocation methodInvocation) {
			this.methodInvocation = methodInvocation;
		}
		
		public void run() {
			realInvoke(this.methodInvocation);
		}
		
	}
	
	/**
	 * 调用远程服务
	 * @param methodInvocation
	 * @return
	 */
	private Object realInvoke(MethodInvocation methodInvocation){
		int i = 0;//统计失败的集群个数
		Object result = null;//第一组调用成功的集群的返回值
		// Every cluster is called even after one succeeds. Example: with three clusters where the
		// first throws and the others return a and b, i ends at 1 and a is returned. If all three
		// throw, i reaches 3 on the last one and that exception is wrapped.
		for (Servers servers : serverses) {
			try {
				Object resultObj = servers.invoke(methodInvocation);
				log.debug("调用服务器集群:"+ servers.getName());
				if(serverses.size() == 1){
					log.debug("只有一组服务器集群，返回调用的值!");
					return resultObj;
				}else{
					// Keeps the first non-null value, so a null from an earlier cluster lets a
					// later one supply the result.
					if(result == null){
						result = resultObj;
					}
					continue;
				}
			} catch (Exception e) {
				log.error("服务器集群调用失败:"+e.getMessage());
				i++;
				if(i >= serverses.size()){
					String msg = serverses.size() + "组服务器集群都不可用:" +this.getAllServersName();
					log.error(msg);
					throw new HttpInvokerException(e);
				}
			}
		}
		log.debug("多组服务器集群，返回第一组调用成功的集群的返回值");
		return result;
	}
	
	
	/**
	 * 返回服务器名
	 * @return
	 */
	private String getAllServersName(){
		StringBuilder b = new StringBuilder();
		for (Servers servers : serverses) {
			b.append("{").append(servers.getName()).append("}");
		}
		return b.toString();
	}
	
	public synchronized ExecutorService getThreadPool() {
		// Created once under the method's lock, so poolSize only matters if it is set before the
		// first asynchronous call and no pool was injected.
		if(threadPool == null){
			threadPool = Executors.newFixedThreadPool(getPoolSize());
		}
		return threadPool;
	}

	public void setServerses(List<Servers> serverses) {
		this.serverses = serverses;
		if(serverses == null || serverses.isEmpty()){
			throw new HttpInvokerException("属性'serverses'不能为空");
		}
		// getServiceInterface is read here, so the service interface must be configured before
		// this setter runs.
		for (Servers servers : this.serverses) {
			servers.setServiceInterface(getServiceInterface());
		}
	}

	public List<Servers> getServerses() {
		return serverses;
	}

	public void setThreadPool(ExecutorService threadPool) {
		this.threadPool = threadPool;
	}

	public int getPoolSize() {
		return poolSize;
	}

	public void setPoolSize(int poolSize) {
		this.poolSize = poolSize;
	}
	
	public String getType() {
		return type;
	}
	
	public void setType(String type) {
		this.type = type;
	}
	
}
