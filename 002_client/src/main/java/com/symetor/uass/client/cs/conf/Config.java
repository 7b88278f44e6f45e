/*
 * Reads client settings from a properties file, either the given path or uass-config.properties on
 * the context class loader's classpath, once at construction. Getters read the properties on
 * demand and fall back to defaults, logging a warning or error, when a numeric value is missing,
 * unparsable or out of range. Server lists for the core, fingerprint and face services are
 * gathered from every key with the matching prefix, split on commas, and cached in lists that are
 * filled on first use. Setting a new Properties object changes what later getters read, but server
 * lists already cached are kept.
 */
package com.symetor.uass.client.cs.conf;

import com.symetor.uass.httpclient.loadbalancer.Server;
import com.symetor.uass.utils.Assert;
import com.symetor.uass.utils.StringUtils;
import com.symetor.uass.utils.net.NetUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Properties;

import org.apache.log4j.Logger;

/**
 * * @description: 默认配置类
 */

public class Config extends IConfig {

	protected static Logger log = Logger.getLogger(Config.class);

	/**
	 * read默认超时 2秒
	 */
	private int maxReadTimeout = 6000;
	/**
	 * Fallback read timeout in ms; a configured value of maxReadTimeout (6000) or more, or below
	 * zero, is replaced by it.
	 */
	private int defaultReadTimeout = 2000;

	/**
	 * connection默认超时 2秒
	 */
	private int maxConTimeout = 6000;
	private int defaultConTimeout = 2000;

	/**
	 * retry默认 2次
	 */
	private int maxRetry = 5;
	/**
	 * Retry fallback used when uass.http.retry is missing, unparsable, or outside 1 to 4.
	 */
	private int defaultRetry = 2;

	/**
	 * Filled once by load(); setPorperties swaps the whole object.
	 */
	private Properties p = new Properties();
	/**
	 * An empty cache means the properties have not been read, so while no matching key exists each
	 * getCoreAuthServers call scans the keys again.
	 */
	private List<Server> allServers = new ArrayList<Server>();
	private List<Server> allFingerServers = new ArrayList<Server>();
	private List<Server> allFaceServers = new ArrayList<Server>();

	/**
	 * Config
	 */
	public Config() {
		this.load("");
	}

	/**
	 * Config
	 * @param configFile
	 */
	public Config(String configFile) {
		this.load(configFile);
	}

	/**
	 * 加载配置文件
	 * 
	 * @param configFile
	 */
	private void load(String configFile) {

		InputStream inStream = null;
		try {
			// An explicit file path takes precedence; only a blank path falls back to the
			// classpath resource.
			if (StringUtils.hasText(configFile)) {
				inStream = new FileInputStream(new File(configFile));
			} else {
				inStream = Thread.currentThread().getContextClassLoader()
						.getResourceAsStream("uass-config.properties");
			}
			Assert.notNull(inStream, "类路径中没有[uass-config.properties]");
			p.load(inStream);
		} catch (IOException e) {
			log.error("打开流[uass-config.properties]错误", e);
			// Read errors are rethrown unchecked, so constructing a Config with an unreadable file
			// fails.
			throw new IllegalArgumentException("打开流[uass-config.properties]错误", e);
		} finally {
			// The stream is closed on every path; a close failure is only logged, so it does not
			// replace the load result or its exception.
			try {
				if (inStream != null) {
					inStream.close();
				}
			} catch (IOException e) {
				log.error("关闭流[uass-config.properties]错误", e);
			}
		}

	}

	/**
	 * setPorperties
	 * @param p
	 */
	public void setPorperties(Properties p) {
		this.p = p;
	}

	/**
	 * 获取应用编码
	 */
	public String getAppCode() {
		return p.getProperty("uass.appcode");
	}

	/**
	 * 获取认证服务系统专用的认证密钥
	 */
	public String getAuthKey() {
		String authKey = p.getProperty("uass.authkey");
		// Unlike the other string getters, a missing or blank auth key fails here instead of
		// returning null.
		Assert.hasText(authKey, "uass.authkey不能为空，请向项目组申请");
		return authKey;
	}

	/**
	 * getChannel
	 */
	public String getChannel() {
		return p.getProperty("uass.channel");
	}

	/**
	 * getCryptoType
	 */
	public String getCryptoType() {
		return p.getProperty("uass.cryptotype");
	}

	/**
	 * getAppSecurityNode
	 */
	public String getAppSecurityNode() {
		return p.getProperty("uass.appsecuritynode");
	}

	/**
	 * getUassSecurityNode
	 */
	public String getUassSecurityNode() {
		return p.getProperty("uass.uasssecuritynode");
	}

	/**
	 * 取得连接超时
	 * 
	 * @return 超时时间
	 */
	public int getHttpConnectionTimeout() {
		try {
			// A missing key means parseInt(null), which throws NumberFormatException and is
			// treated as invalid. Example: 5000 is returned, while 6000 or -1 fall back to 2000.
			int t = Integer.parseInt(p.getProperty("uass.http.connection.timeout"));
			if (t < maxConTimeout && t >= 0) {
				return t;
			} else {
				log.warn("设置超过了最大的连接超时或小于0");
				return defaultConTimeout;
			}
		} catch (NumberFormatException e) {
			log.error("[uass-config.properties]中的[uass.http.connection.timeout]无效，使用默认[2000]");
			return defaultConTimeout;
		}
	}

	/**
	 * 取得读取超时
	 * 
	 * @return 超时时间
	 */
	public int getHttpReadTimeout() {
		try {
			// Same rules as the connection timeout: 0 to 5999 is accepted, anything else gives
			// 2000.
			int t = Integer.parseInt(p.getProperty("uass.http.read.timeout"));
			if (t < maxReadTimeout && t >= 0) {
				return t;
			} else {
				log.warn("设置超过了最大的读超时或小于0");
				return defaultReadTimeout;
			}
		} catch (NumberFormatException e) {
			String msg = "[uass-config.properties]中的[uass.http.read.timeout]无效，使用默认[2000]";
			log.error(msg);
			return defaultReadTimeout;
		}
	}

	/**
	 * 
	 * 方法描述：取得核心认证服务地址，首次调用时从配置中读取
	 * 
	 * @return List<Server>
	 */
	public List<Server> getCoreAuthServers() {
		// The cached list itself is returned, not a copy, so callers share the instance that later
		// lookups return.
		if (allServers.isEmpty()) {
			return getAllCoreServers();
		} else {
			return allServers;
		}
	}

	/**
	 * 
	 * 方法描述：将配置项中以逗号分隔的地址解析为服务列表
	 * 
	 * @param String 配置项名称
	 * @return List<Server>
	 * @exception IllegalArgumentException 配置项为空时
	 */
	private List<Server> getServers(String str) {
		String serveraddress = p.getProperty(str);
		if (StringUtils.hasText(serveraddress)) {
			List<Server> servers = new ArrayList<Server>();
			String[] serverUrls = serveraddress.split(",");
			for (String serverUrl : serverUrls) {
				Server server = new Server();
				server.setServiceUrl(serverUrl);
				servers.add(server);
			}
			return servers;
		} else {
			String msg = "[uass-config.properties]中的[uass.serveraddress]不能为空";
			throw new IllegalArgumentException(msg);
		}
	}

	private List<Server> getAllCoreServers() {

		// Every key starting with the prefix contributes, so uass.serveraddress and
		// uass.serveraddress2 are merged into one list in Properties enumeration order, which need
		// not match the order in the file.
		Enumeration e = p.keys();
		while (e.hasMoreElements()) {
			String key = (String) e.nextElement();
			if (key.startsWith("uass.serveraddress")) {
				List<Server> servers = getServers(key);
				allServers.addAll(servers);
			}
		}
		return allServers;
	}

	/**
	 * 
	 * 方法描述：取得指纹认证服务地址，首次调用时从配置中读取
	 * 
	 * @return List<Server>
	 */
	public List<Server> getFingerAuthServers() {
		if (allFingerServers.isEmpty()) {
			return getAllFingerServers();
		} else {
			return allFingerServers;
		}
	}

	/**
	 * 
	 * 方法描述：取得人脸认证服务地址，首次调用时从配置中读取
	 * 
	 * @return List<Server>
	 */
	public List<Server> getFaceAuthServers() {
		if (allFaceServers.isEmpty()) {
			return getAllFaceServers();
		} else {
			return allFaceServers;
		}
	}

	/**
	 * Same lazy fill as the core list, using the uass.faceserveraddress prefix;
	 * getAllFingerServers below does the same with uass.fingerserveraddress.
	 */
	private List<Server> getAllFaceServers() {
		Enumeration e = p.keys();
		while (e.hasMoreElements()) {
			String key = (String) e.nextElement();
			if (key.startsWith("uass.faceserveraddress")) {
				List<Server> servers = getServers(key);
				allFaceServers.addAll(servers);
			}
		}
		return allFaceServers;
	}

	private List<Server> getAllFingerServers() {
		Enumeration e = p.keys();
		while (e.hasMoreElements()) {
			String key = (String) e.nextElement();
			if (key.startsWith("uass.fingerserveraddress")) {
				List<Server> servers = getServers(key);
				allFingerServers.addAll(servers);
			}
		}
		return allFingerServers;
	}

	/**
	 * 取得重试次数
	 * 
	 * @return 重试的次数
	 */
	public int getHttpConnRetry() {
		try {
			int r = Integer.parseInt(p.getProperty("uass.http.retry"));
			// Accepts 1 to 4; for example 3 is returned, while 0 or 5 both give the default 2.
			if (r < maxRetry && r > 0) {
				return r;
			} else {
				log.warn("uass.http.retry:大于" + maxRetry + "或小于0");
				return defaultRetry;
			}
		} catch (NumberFormatException e) {
			log.error("[uass-config.properties]中的[uass.http.retry]无效，使用默认[2]");
			return defaultRetry;
		}
	}

	/**
	 * 是否健康检查
	 * 
	 * @return true健康检查，false不
	 */
	public boolean isHealthCheck() {
		String healthCheck = p.getProperty("uass.healthcheck");
		if (StringUtils.hasText(healthCheck)) {
			try {
				// Boolean.valueOf gives true only for "true" in any letter case; any other text
				// yields false.
				return Boolean.valueOf(healthCheck);
			} catch (Exception e) {
				log.error("uass.healthcheck:" + e.getMessage());
				return false;
			}
		} else {
			return false;
		}

	}

	/**
	 * 健康检查启动延迟
	 * 
	 * @return 毫秒
	 */
	public long getHealthCheckDelay() {
		long defaultNum = 60000;
		String delay = p.getProperty("uass.healthcheck.delay");
		if (StringUtils.hasText(delay)) {
			try {
				// Parsed as an int and then widened, so a value above Integer.MAX_VALUE ms is
				// treated as invalid and gives 60000; zero and negatives also give 60000.
				long n = Integer.parseInt(delay);
				if (n > 0) {
					return n;
				} else {
					log.warn("uass.healthcheck.delay小于0返回默认:" + defaultNum);
					return defaultNum;
				}
			} catch (Exception e) {
				log.error("uass.healthcheck.delay:" + e.getMessage());
				return defaultNum;
			}
		} else {
			return defaultNum;
		}

	}

	/**
	 * 健康检查间隔
	 * 
	 * @return 毫秒
	 */
	public long getHealthCheckPeriod() {
		long defaultNum = 300000;
		String period = p.getProperty("uass.healthcheck.period");
		if (StringUtils.hasText(period)) {
			try {
				// Same rules as the delay, with a 300000 ms fallback.
				long n = Integer.parseInt(period);
				if (n > 0) {
					return n;
				} else {
					log.warn("uass.healthcheck.period小于0返回默认:" + defaultNum);
					return defaultNum;
				}
			} catch (Exception e) {
				log.error("uass.healthcheck.period:" + e.getMessage());
				return defaultNum;
			}
		} else {
			return defaultNum;
		}

	}




	/**
	 * 是否信任所有https
	 * 
	 * @return 默认false
	 */
	public boolean isHttpsTrust() {
		String trust = p.getProperty("uass.https.trust");
		// Only "true" in any letter case enables this; a missing or other value gives false.
		if ("true".equalsIgnoreCase(trust)) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * 相同服务器重试
	 * 
	 * @return 0
	 */
	public int sameServerRetry() {
		try {
			String sretry = p.getProperty("uass.sameserver.retry");
			// Blank, negative or unparsable values all yield 0; for example "3" gives 3 and "-1"
			// gives 0.
			if (!StringUtils.hasText(sretry)) {
				return 0;
			}
			int retryNum = Integer.valueOf(sretry);
			if (retryNum >= 0) {
				return retryNum;
			} else {
				log.warn("uass.sameserver.retry小于0，返回默认0");
				return 0;
			}
		} catch (Exception e) {
			log.error("uass.sameserver.retry:" + e.getMessage());
			return 0;
		}
	}

	/**
	 * 是否使用zookeeper
	 */
	public boolean zookeeperIsEnabled() {
		String enabled = p.getProperty("uass.zookeeper.enabled");
		return "true".equalsIgnoreCase(enabled);
	}

	/**
	 * 秘钥路径--jksPath
	 */
	@Override
	public String getJksPath() {
		return p.getProperty("uass.jks.path");
	}


	/**
	 * st超时时间秒
	 */
	public long getStTimeoutSec() {
		// Defaults to 300 seconds when absent; a non-numeric value throws NumberFormatException to
		// the caller, unlike the timeout getters, which fall back to a default.
		return Long.valueOf(p.getProperty("uass.st.timeoutSec", "300"));
	}

	/**
	 * jks密码
	 */
	public String getStoreFilePass() {
		return p.getProperty("uass.jks.pass", "<jks-store-password>");
	}


	/**
	 * jks的别名
	 */
	public String getKeyAlias() {
		return p.getProperty("uass.jks.keyalias", "uasskey");
	}

	/**
	 * jks的别名密码
	 */
	public String getKeyAliasPass() {
		return p.getProperty("uass.jks.keyalias.pass", "<jks-key-password>");
	}

	/**
	 * getDeployserverip
	 */
	public String getDeployserverip() {
		// Read on each call, so the address check or lookup runs every time this getter is used.
		String ip = p.getProperty("app.deployserverip");
		try {
			if (StringUtils.hasText(ip)) {
				//ip不为空则验证是否为服务器ip
				NetUtils.checkDeployServerIp(ip);
				return ip;
			} else {
				return NetUtils.getOneLocalIpAddress();
			}
		} catch (SocketException e) {
			//获取或校验地址失败时，默认取127.0.0.1
			return "127.0.0.1";
		}
	}
}
