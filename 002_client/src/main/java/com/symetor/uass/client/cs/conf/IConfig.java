package com.symetor.uass.client.cs.conf;

import com.symetor.uass.client.cs.AuthException;
import com.symetor.uass.httpclient.loadbalancer.Server;
import com.symetor.uass.utils.crypto.AesCipherService;
import com.symetor.uass.utils.crypto.RandomString;

import java.util.List;

import org.apache.log4j.Logger;

/**
 * 
 * @description: 客户端使用的配置接口，应提供实现类
 */

public abstract class IConfig {
	
	protected static Logger log = Logger.getLogger(Config.class);
	
	/**
	 * 返回接入的应用名称
	 * @return
	 */
	public abstract String getAppCode();
	
	/**
	 * 返回接入的渠道名称
	 * @return
	 */
	public abstract String getChannel();
	
	/**
	 * 返回认证服务专用的authkey
	 * @return
	 */
	public abstract String getAuthKey();
	
	
	/**
	 * 返回连接超时设置
	 * @return
	 */
	public int getHttpConnectionTimeout(){
		return 2000;
	}
	
	/**
	 * 返回读取超时设置
	 * @return
	 */
	public int getHttpReadTimeout(){
		return 2000;		
	}
	
	
	
	/**
	 * 返回服务地址
	 * @return
	 */
	public abstract List<Server> getCoreAuthServers();
	public abstract List<Server> getFingerAuthServers();
	public abstract List<Server> getFaceAuthServers();
	
	/**
	 * 
	 * 方法描述：返回重试次数
	 * @param 
	 * @return int
	 * @exception 
	 */
	public int getHttpConnRetry(){
		return 2;
	}
	
	/**
	 * 
	 * 方法描述：加密方式
	 * @param 
	 * @return String
	 * @exception 
	 */
	public String getCryptoType(){
		return "0";
	}
	
	/**
	 * 
	 * 方法描述：应用节点
	 * @param 
	 * @return String
	 * @exception 
	 */
	public String getAppSecurityNode(){
		return "appNode";
	}
	
	
	/**
	 * 
	 * 方法描述：认证节点
	 * @param 
	 * @return String
	 * @exception 
	 */
	public String getUassSecurityNode(){
		return "SecNode";
	}
	
	
	/**
	 * 是否进行健康检查
	 * @param 
	 * @return boolean
	 * @exception 
	 */
	public boolean isHealthCheck(){
		return false;
	}
	
	/**
	 * 
	 * 方法描述：健康检查启动延迟 ms
	 * @param 
	 * @return long
	 * @exception 
	 */
	public long getHealthCheckDelay(){
		return 1*60*1000;
	}
	
	/**
	 * 
	 * 方法描述：健康检查运行间隔 ms
	 * @param 
	 * @return long
	 * @exception 
	 */
	public long getHealthCheckPeriod(){
		return 5*60*1000;
	}
	

	/**
	 * 
	 * 方法描述：是否信任https
	 * @param 
	 * @return boolean
	 * @exception 
	 */
	public boolean isHttpsTrust(){
		return false;
	}
	
	
	/**
	 * 
	 * 方法描述：相同服务器重试
	 * @param 
	 * @return int
	 * @exception 
	 */
	public int sameServerRetry(){
		return 0;
	}
	
	/**
	 * 
	 * 方法描述：是否使用zookeeper
	 * @param 
	 * @return boolean
	 * @exception 
	 */
	public boolean zookeeperIsEnabled(){
		return false;
	}
		
	/**
	 * 取得向uass传送的密钥
	 * @return
	 * @throws AuthException
	 */
	public String getSecurityKey() throws AuthException{
		return getSecurityKey(getAppCode(),getAuthKey());
	}

	/**
	 * 
	 * 方法描述：用authKey对"应用编码|随机串"进行AES加密，返回十六进制串
	 * @param appCode
	 * @param authKey
	 * @return String
	 * @exception AuthException 加密失败时
	 */
	public static String getSecurityKey(String appCode,String authKey) throws AuthException{
		StringBuilder sb = new StringBuilder();
		sb.append(appCode);
		sb.append("|");
		sb.append(RandomString.get());
		String s = sb.toString();
		try {
			return AesCipherService.encryptAndParseHexStr(s, authKey);
		} catch (Exception e) {
			log.error("AuthKey加密异常:"+e.getMessage());
			throw new AuthException(e.getMessage(),e);
		}	
	}

	public String getJksPath(){ return ""; }
	
	public long getStTimeoutSec(){ return 2000L; }
	
	public String getStoreFilePass(){ return ""; }
	
	public String getKeyAlias(){ return ""; }
	
	public String getKeyAliasPass(){ return ""; }
	
	/**
	 * getDeployserverip
	 */
	public abstract String getDeployserverip();
	
	
}
