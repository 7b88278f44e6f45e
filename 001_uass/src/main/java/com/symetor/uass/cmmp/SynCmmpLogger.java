/*
 * Configures and starts the shared SynTask, which keeps one open writer per period and writes each
 * line straight to it. Setters pass the directory, charset and time pattern to the task and
 * rebuild the file-name pattern from prefix, machine name and component. start schedules the task
 * on a new Timer from the next whole minute. Callers write through the static write method, which
 * goes to the same SynTask instance.
 */
package com.symetor.uass.cmmp;

import com.symetor.uass.utils.DateUtil;
import com.symetor.uass.utils.StringUtils;

import java.io.FileNotFoundException;
import java.util.Calendar;
import java.util.Timer;

import org.apache.log4j.Logger;

/**
 * 用于定时写监控文件（写到监控服务器可以被读），写入时同步加锁
 * 
 */
public class SynCmmpLogger {

	protected static final Logger LOG = Logger.getLogger(SynCmmpLogger.class);

	private static SynCmmpLogger cmmpLogger = new SynCmmpLogger();

	/**
	 * 获得单例
	 * 
	 * @return
	 */
	public static SynCmmpLogger getInstance() {
		return cmmpLogger;
	}

	private SynTask task = SynTask.getInstance();

	private boolean start = false;

	/**
	 * 组件名称
	 */
	private String compontName;

	private String machineName;

	/**
	 * 前缀
	 */
	private String prefix = "TRAN";

	/**
	 * 自动生成文件周期，默认 1分钟
	 */
	private long period = 60000L;

	/**
	 * 机器名
	 * 
	 * @param machineName
	 */
	public void setMachineName(String machineName) {
		this.machineName = machineName;
		// Leaves a literal %1$s for the task's time; if no machine name is set yet, String.format
		// puts the text null in its place.
		String file = String.format("%1$s_%2$s%3$s_%4$s.txt", prefix,
				machineName,
				StringUtils.hasText(compontName) ? "_" + compontName : "", "%1$s");
		task.setFileName(file);
	}

	/**
	 * 目录
	 * 
	 * @param fileName
	 */
	public void setFileName(String fileName) throws FileNotFoundException {
		// Creates the directory at once, throwing FileNotFoundException for a blank path or one
		// that cannot be made.
		task.setRootFile(fileName);

	}

	/**
	 * 编码
	 * 
	 * @param charsetName
	 */
	public void setCharsetName(String charsetName) {
		if (StringUtils.hasText(charsetName))
			task.setCharsetName(charsetName);
	}

	/**
	 * 自动生成文件的周期，精度到毫秒 默认1分钟
	 * 
	 * @param period
	 */
	public void setPeriod(long period) {
		// Read only by start, so a change after start has no effect on the schedule.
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
			task.setDateFormat(timeFormat);
	}

	/**
	 * 设置组件名称
	 * 
	 * @param compontName
	 */
	public void setCompontName(String compontName) {
		if (StringUtils.hasText(compontName)) {
			this.compontName = compontName;
			String file = String.format("%1$s_%2$s%3$s_%4$s.txt", prefix,
					machineName,
					StringUtils.hasText(compontName) ? "_" + compontName : "",
					"%1$s");
			task.setFileName(file);
		}
	}

	/**
	 * 默认为TRAN
	 * 
	 * @param prefix
	 */
	public void setPrefix(String prefix) {
		if (StringUtils.hasText(prefix)) {
			this.prefix = prefix;
			// 以新的前缀重新生成文件名
			setMachineName(machineName);
		}
	}

	/**
	 * 存放要写入文件的监控内容（比如交易流水，总交易用时），要线程安全，这里第二个任务同步执行，需要加锁
	 * 
	 * @param str
	 */
	public static void write(String str) {
		// Works before start, but lines are dropped until the first run opens a writer, and a line
		// arriving while a file is being swapped is logged and lost.
		SynTask.getInstance().writeStr(str);
	}

	/**
	 * 启动该任务，任务是每分钟启动
	 * 
	 * @throws FileNotFoundException
	 */
	public synchronized void start() throws FileNotFoundException {
		if (!start) {
			LOG.debug("启动CMMP定时器...");

			Calendar startTime = Calendar.getInstance();
			int s = startTime.get(Calendar.SECOND);
			// 如果当前时间不是整数分钟
			if (s != 0) {
				startTime.add(Calendar.SECOND, 60 - s);
			}

			// A TimerTask can be scheduled only once, so the start flag also keeps a second call
			// from scheduling the same task again.
			new Timer().scheduleAtFixedRate(task, startTime.getTime(), period);

			LOG.debug("启动CMMP定时器完成。第一次开始时间：[" + DateUtil.parseTimeString(startTime.getTime()) + "]");
			start = true;
		} else
			LOG.info("CMMP定时器已经启动...");
	}

}
