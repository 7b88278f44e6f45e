/*
 * Holds one shared configuration for periodic monitoring-file output and starts it once. The
 * setters store the root directory, entry limit, time pattern, component name, prefix and period.
 * start then passes the limit to CmmpUtil, builds a file-name pattern and schedules a
 * CmmpTimerTask on a new Timer, aligned to the next whole minute. Set everything before calling
 * start, because start reads these fields only once and later setter calls do not reach the
 * running task.
 */
package com.symetor.uass.cmmp;

import com.symetor.uass.utils.DateUtil;
import com.symetor.uass.utils.StringUtils;
import com.symetor.uass.utils.WeblogicUtils;

import java.io.FileNotFoundException;
import java.util.Calendar;
import java.util.Timer;

import org.apache.log4j.Logger;

/**
 * 用于定时写监控文件（写到监控服务器可以被读），默认设置文件名<br/>
 * 
 * <pre>
 * 		prefix_IP_compontName_%1$s.txt
 * prefix:默认为TRAN_
 * IP：为Weblogic的IP
 * compontName:默认为空,例:_account_
 * %1$s：默认按照精确到秒的时间，例：yyyyMMddHHmmss。
 * </pre>
 * 
 * 定时写文件，周期默认为1分钟<br/>
 * 文件根路径必须设置<br/>
 * 
 * 
 */
public class CmmpTimer {

	protected static final Logger LOG = Logger.getLogger(CmmpTimer.class);

	private static CmmpTimer cmmpTimer = new CmmpTimer();

	/**
	 * 获得单例
	 * 
	 * @return
	 */
	public static CmmpTimer getInstance() {
		return cmmpTimer;
	}

	/**
	 * Set only after scheduling succeeds, so repeated calls to start are ignored once it has
	 * worked.
	 */
	private boolean start = false;

	/**
	 * 文件根路径
	 */
	private String fileName;

	/**
	 * 文件容量大小
	 */
	private int maxSize = 20000;

	/**
	 * 时间模式
	 */
	private String timeFormat = "yyyyMMddHHmmss";

	/**
	 * 组件名称
	 */
	private String compontName;

	/**
	 * 前缀
	 */
	private String prefix = "TRAN";

	/**
	 * 自动生成文件周期，默认 1分钟
	 */
	private long period = 60000L;

	private CmmpTimer() {
	}

	/**
	 * 文件根路径必须设置
	 * 
	 * @param fileName
	 */
	public void setFileName(String fileName) {
		this.fileName = fileName;

	}

	/**
	 * 
	 * 默认为20000
	 * 
	 * @param maxSize
	 */
	public void setMaxSize(int maxSize) {
		if (maxSize > 0)
			this.maxSize = maxSize;
		else
			LOG.warn("maxSize:不能小于0");
	}

	/**
	 * 自动生成文件的周期，精度到毫秒 默认1分钟
	 * 
	 * @param period
	 */
	public void setPeriod(long period) {
		if (period > 0)
			this.period = period;
		else
			LOG.warn("period：不能小于0，启用默认值");
	}

	/**
	 * 默认为yyyyMMddHHmmss
	 * 
	 * @param timeFormat
	 */
	public void setTimeFormat(String timeFormat) {
		if (StringUtils.hasText(timeFormat))
			this.timeFormat = timeFormat;
	}

	/**
	 * 设置组件名称
	 * 
	 * @param compontName
	 */
	public void setCompontName(String compontName) {
		if (StringUtils.hasText(compontName))
			this.compontName = compontName;
	}

	/**
	 * 默认为TRAN
	 * 
	 * @param prefix
	 */
	public void setPrefix(String prefix) {
		if (StringUtils.hasText(prefix))
			this.prefix = prefix;
	}

	/**
	 * 启动该任务，任务是每分钟启动
	 * 
	 * @throws FileNotFoundException
	 */
	public synchronized void start() throws FileNotFoundException {
		if (!start) {
			LOG.debug("启动CMMP定时器...");

			// The limit reaches CmmpUtil only here, so until start runs add() is capped by
			// CmmpUtil's own default.
			CmmpUtil.setMaxSize(maxSize);

			Calendar startTime = Calendar.getInstance();
			int s = startTime.get(Calendar.SECOND);
			// 如果当前时间不是整数分钟
			if (s != 0) {
				// Rounds up to the next minute: at 10:15:37, s is 37 and 23 seconds are added,
				// giving 10:16:00.
				startTime.add(Calendar.SECOND, 60 - s);
			}

			// The fourth argument is the literal %1$s, so the result keeps a placeholder for the
			// task to fill with the time: prefix TRAN, address A and component account give
			// TRAN_A_account_%1$s.txt.
			String file = String.format("%1$s_%2$s%3$s_%4$s.txt", prefix,
					WeblogicUtils.getAddress(),
					StringUtils.hasText(compontName) ? "_" + compontName : "",
					"%1$s");
			// The task constructor throws FileNotFoundException when fileName is blank or the
			// directory cannot be made; the exception leaves start false and no task is scheduled.
			new Timer().scheduleAtFixedRate(new CmmpTimerTask(fileName, file,
					timeFormat), startTime.getTime(), period);

			LOG.debug("启动CMMP定时器完成。第一次开始时间：[" + DateUtil.parseTimeString(startTime.getTime()) + "]");
			start = true;
		}
	}

	public boolean isStart() {
		return start;
	}

}
