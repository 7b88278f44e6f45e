/*
 * Tracks servers three ways: allServers in insertion order, plus up and down maps keyed by service
 * URL. addServer files each server by its alive flag, markUpServer and markDownServer move one
 * between the maps, and the health checker and OutofBoxBalanceStrategy read the lists.
 * updateServers replaces everything only when the new list differs in size or holds a URL not
 * already present.
 */
package com.symetor.uass.httpclient.loadbalancer;

import com.symetor.uass.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ServerList {
	
	/**
	 * Only addServer and removeAll change this list; the mark methods never touch it.
	 */
	private List<Server> allServers=new ArrayList<Server>();
	private Map<String,Server> upServers=new ConcurrentHashMap<String,Server>();
	private Map<String,Server> downServers=new ConcurrentHashMap<String,Server>();
	
	/**
	 * 标记某服务器活着
	 */
	public void markUpServer(Server s){
		s.setAlive(true);
		// Keyed by URL, so servers sharing a URL occupy one map slot while allServers keeps each
		// of them.
		if(!upServers.containsKey(s.getServiceUrl()))upServers.put(s.getServiceUrl(),s);
		removeDownServer(s);
	}
	
	/**
	 * 判断整个服务器是否都挂掉了
	 */
	public boolean isAllDown(){
		return this.upServers.isEmpty();
	}
	
	/**
	 * 标记某服务器宕机
	 */
	public void markDownServer(Server s){
		s.setAlive(false);
		if(!downServers.containsKey(s.getServiceUrl()))downServers.put(s.getServiceUrl(),s);
		removeUpServer(s);
	}
	
	/**
	 * 移除正常服务器
	 */
	public void removeUpServer(Server s){
		if(this.upServers.containsKey(s.getServiceUrl())){
			upServers.remove(s.getServiceUrl());
		}
	}
	
	
	/**
	 * 移除故障服务器
	 */
	public void removeDownServer(Server s){
		if(this.downServers.containsKey(s.getServiceUrl())){
			downServers.remove(s.getServiceUrl());
		}
	}
	
	
	/**
	 * 获取所有可用服务器	
	 */
	public Map<String,Server> getUpServersMap(){
		return upServers;
	}
	/**
	 * 获取所有故障服务器
	 */
	public Map<String,Server> getDownServersMap(){
		return downServers;
	}
	
	/**
	 * 获取所有可用服务器列表
	 */
	public List<Server> getUpServers(){
		// Returns a fresh list, so callers may change it without affecting the map.
		List<Server> list=new ArrayList<Server>();
		for(Server s:upServers.values()){
			list.add(s);
		}
		return list;
	}
	/**
	 * 获取所有故障服务器列表
	 */
	public List<Server> getDownServers(){
		List<Server> list=new ArrayList<Server>();
		for(Server s:downServers.values()){
			list.add(s);
		}
		return list;
	}
	
	/**
	 * 获取所有服务器列表
	 */
	public List<Server> getAllServers(){
		// Returns the live list, not a copy.
		return this.allServers;
	}
	
	/**
	 * 获取服务器总数量
	 */
	public int getTotalCount(){
		return this.allServers.size();
	}
	
	/**
	 * 根据下标获取
	 * @param index
	 */
	public Server get(int index){
		return allServers.get(index);
	}
	/**
	 * 添加服务器
	 * @param s
	 */
	public void addServer(Server s){
		
		// Servers whose URL fails hasText are skipped, since the maps need a URL key.
		if(s==null||!StringUtils.hasText(s.getServiceUrl()))return;
		allServers.add(s);
		if(s.isAlive()){
			upServers.put(s.getServiceUrl(), s);
		}else{
			downServers.put(s.getServiceUrl(), s);
		}
	}
	/**
	 * 添加服务器
	 * @param servers 
	 */
	public void addServers(List<Server> servers){
		if(servers!=null){
			for(Server s:servers){
				addServer(s);
			}
		}	
	}
	
	public void updateServers(List<Server> newServers){
		if(newServers!=null&&newServers.size()>0){
			if(needUpdated(newServers)){
				// Clearing first drops the up and down state, so each server is refiled by its own
				// alive flag.
				removeAll();
				addServers(newServers);
			}
		}
		
	}
	
	private boolean needUpdated(List<Server> newServers){
		if(newServers==null)return false;
		// A size change is enough; otherwise each new URL must match an old one. Old [a,b] against
		// new [b,a] needs no update, and neither does new [a,a].
		if(newServers.size()!=allServers.size()){
			return true;
		}
		for(Server news:newServers){
			if(!contain(news)){
				return true;
			}
		}
		return false;
	}
	
	private boolean contain(Server news){
		for(Server olds:allServers){
			if(olds.equalsServer(news))return true;
		}
		return false;
	}
	
	public void removeAll(){
		this.allServers.clear();
		this.upServers.clear();
		this.downServers.clear();
	}
	
	public boolean isOnlyOne(){
		if(allServers.size()==1)return true;
		return false;
	}
	public boolean isEmptyDownServers() {
		return downServers.isEmpty();
	}
}
