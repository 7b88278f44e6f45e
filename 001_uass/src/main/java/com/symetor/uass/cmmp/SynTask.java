/*
 * Holds one open writer for the current monitoring file and swaps it on each timer run. Each run
 * closes the old writer and opens a new file named by putting the formatted time into the pattern,
 * and writeStr appends a line to whichever writer is open. A ReentrantLock keeps the swap and the
 * writes apart, and cancel closes the last writer before stopping the task.
 */
package com.symetor.uass.cmmp;

import com.symetor.uass.utils.StringUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimerTask;
import java.util.concurrent.locks.ReentrantLock;

import org.apache.log4j.Logger;

/**
 * 写CMP的任务
 * 定时同步写文件，同步锁的策略
 * 
 * 
 */
class SynTask extends TimerTask {

	protected static final Logger LOG = Logger.getLogger(SynTask.class);

	protected static final String LINE = System.getProperty("line.separator");

	private static SynTask instance = new SynTask();

	public static SynTask getInstance() {
		return instance;
	}

	private File rootFile;

	private String fileName;

	private DateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
	
	private OutputStreamWriter out = null;

	/**
	 * Guards out: run and cancel wait for it, while writeStr only tries it once and gives up.
	 */
	private final ReentrantLock locker = new ReentrantLock();
	
	private String charsetName = "utf-8";

	protected void setFileName(String fileName) {
		this.fileName = fileName;
	}
	
	protected void setCharsetName(String charsetName) {
		this.charsetName = charsetName;
	}

	protected void setRootFile(String path) throws FileNotFoundException {
		if (StringUtils.hasText(path)) {
			rootFile = new File(path);
			if (!rootFile.exists() && !rootFile.mkdirs()) {
				String msg = "创建CMMP监控文件[" + path + "]错误.";
				throw new FileNotFoundException(msg);
			}
		} else
			throw new FileNotFoundException("没有定义CMMP监控文件路径。");
	}

	protected void setDateFormat(String timeFormat) {
		dateFormat = new SimpleDateFormat(timeFormat);
	}

	@Override
	public void run() {
		long start = System.currentTimeMillis();
		locker.lock();
		try {
			// Closing first flushes the previous period's buffered text; if opening the new file
			// then fails, out stays null and writes are dropped until a later run succeeds.
			close();
			try {
				// FileOutputStream without append truncates an existing file of the same name, for
				// example when the time pattern is coarser than the period.
				out = new OutputStreamWriter(new FileOutputStream(new File(rootFile, String.format(
						fileName, dateFormat.format(new Date())))),charsetName);
				LOG.debug("创建流成功....");
			} catch (FileNotFoundException e) {
				LOG.error("没有找到CMMP监控文件:", e);
			} catch (UnsupportedEncodingException e) {
				LOG.error("不支持字符集编码:", e);
			}
		} finally{
	         locker.unlock();
		}
		long end = System.currentTimeMillis() - start;
		LOG.debug("创建CMMP监控文件用时：[" + end+ "]毫秒");
	}

	protected void close() {
		if (out != null) {
			try {
				out.close();
			} catch (IOException e) {
				LOG.error("关闭CMMP监控文件流错误:", e);
			}
			out = null;
		}
	}

	/**
	 * 同步写
	 * 
	 * @param str
	 */
	protected void writeStr(String str) {
		long start =  System.currentTimeMillis();
		// tryLock does not wait, so callers never block on a file swap; a line that finds the lock
		// taken is logged as an error and lost.
		if (locker.tryLock()) {
			try {
				// Before the first run, or after a failed open, out is null and the line is
				// skipped with no log entry.
				if (out != null) {
					try {
						out.write(str + LINE);
					} catch (IOException e) {
						LOG.error("写CMMP监控文件错误:", e);
					}
					long end =  System.currentTimeMillis() - start;
					LOG.debug("写入CMMP监控文件用时：[" + end+ "]毫秒");
				}
			} finally {
				locker.unlock();
			}
		} else {
			LOG.error("没有取到锁资源");
		}
	}


	@Override
	public boolean cancel() {
		// Waits for the lock so a write in progress finishes before the writer is closed.
		locker.lock();
		try {
			close();
		} finally {
			locker.unlock();
		}
		return super.cancel();
	}

}
