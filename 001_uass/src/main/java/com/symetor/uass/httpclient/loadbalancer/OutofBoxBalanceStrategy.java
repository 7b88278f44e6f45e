/*
 * Wraps a BalanceStrategy, random by default, to prefer up servers while still trying a down
 * server at most about once per error-check window, measured from startTime in milliseconds. When
 * no server is up, it selects among all servers instead.
 */
package com.symetor.uass.httpclient.loadbalancer;

/**
 * 开箱即用
 */
public class OutofBoxBalanceStrategy {
	private BalanceStrategy balanceStrategy=new RandomBalanceStrategy();
	private long startTime=System.currentTimeMillis();
	private long errorCheckWindow=1000*60*5;
	
	public OutofBoxBalanceStrategy(long errorCheckWindow){
		this.errorCheckWindow=errorCheckWindow;
	}
	
	public OutofBoxBalanceStrategy(){
		
	}
	
	public void setErrorCheckWindow(long window){
		this.errorCheckWindow=window;
	}
	
	public BalanceStrategy getBalanceStrategy() {
		return balanceStrategy;
	}

	public void setBalanceStrategy(BalanceStrategy balance) {
		this.balanceStrategy = balance;
	}

	public Server select(ServerList servers){
		long begin=System.currentTimeMillis();
		
		//如果服务器列表中的down服务器大于0，则自动开启故障状态检查
		if(servers.getDownServers().size()>0){
			
			//是否已经进入故障检测窗口状态
			if(isErrorCheckPeriod(begin)){
				
				//如果在故障检测窗口状态中,优先选择故障服务器,并开始新的故障窗口
				changeStartTime(begin);
				// The window has elapsed, so startTime was just reset: with a 300000 ms window and
				// startTime 0, a call at 400000 picks a down server and sets startTime to 400000,
				// while a call at 500000 falls through to the up servers.
				Server s=balanceStrategy.select(servers.getDownServers());
				if(s!=null)return s;
			}
		}
		
		//从正常服务器中选择
		Server s=balanceStrategy.select(servers.getUpServers());
		if(s!=null)return s;
		
		
		//没有正常服务器,此时所有服务器都处于宕机状态
	
		//更新开始故障窗口
		changeStartTime(begin);		
		
		//进行负载均衡选择
		return balanceStrategy.select(servers.getAllServers());
		
	}


	
	private 	void changeStartTime(long now){
		long period=now-startTime;
		if(period>this.errorCheckWindow){
			this.startTime=now;		
		}
	}
	
	private boolean isErrorCheckPeriod(long now){
		long period=now-startTime;
		if(period>this.errorCheckWindow){
			return true;
		}else{
			return false;
		}
	}
}
