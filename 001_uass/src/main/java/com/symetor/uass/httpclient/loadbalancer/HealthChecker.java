/*
 * Periodically probes each server of a ServerList on a background timer and files it as up or down
 * by the result. Set the name before calling check, because check copies it into a new task that
 * it schedules with fixed delay; each run asks every server to check itself, then marks it in the
 * list.
 */
package com.symetor.uass.httpclient.loadbalancer;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.log4j.Logger;

public class HealthChecker{
	private final Logger log=Logger.getLogger(getClass());
	private String name;
	/**
	 * Daemon timer, so pending checks do not keep the JVM running.
	 */
	private Timer timer=new Timer(true);
	private long delay = 1000 * 60;
	private long period = 1000 * 60 * 5;
	public HealthChecker(){
	}
	public HealthChecker(long delay,long period){
		this.setDelay(delay);
		this.setPeriod(period);
	}
	public  void check(ServerList serverList){
		log.info("启动健康检查!");
		HealthCheckTask task=new HealthCheckTask(name,serverList);
		timer.schedule(task,getDelay(),getPeriod());
	}
	public long getDelay() {
		return delay;
	}
	public void setDelay(long delay) {
		this.delay = delay;
	}
	public long getPeriod() {
		return period;
	}
	public void setPeriod(long period) {
		this.period = period;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public static class HealthCheckTask extends TimerTask{
		private final Logger log=Logger.getLogger(getClass());
		private ServerList serverList;
		private String name;
		public HealthCheckTask(String name,ServerList serverList){
			this.name=name;
			this.serverList=serverList;
		}
		public void run(){
			try{
				List<Server> servers=serverList.getAllServers();
				log.info(name+"服务器数量:"+servers.size());
				for(Server s:servers){
					s.check();
					if(s.isAlive())serverList.markUpServer(s);
					else serverList.markDownServer(s);
				}
			}catch(Exception e){
				// Catching here keeps an exception from ending the Timer thread, which would
				// cancel every later run.
				log.error("健康检查异常!");
			}
		
		}
	
	}
}
