/*
 * Each run drains the lines gathered by CmmpUtil and writes them as UTF-8, one per line, into a
 * file named by putting the formatted time into the pattern. The constructor checks and creates
 * the root directory, so a bad path fails when the timer is started rather than on each run. I/O
 * failures are logged rather than thrown, so the timer keeps firing.
 */
package com.symetor.uass.cmmp;

import com.symetor.uass.utils.StringUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.TimerTask;

import org.apache.log4j.Logger;

/**
 * 写CMP的任务
 * 
 * 
 */
class CmmpTimerTask extends TimerTask {

	protected static final Logger LOG = Logger.getLogger(CmmpTimerTask.class);

	protected static final String LINE = System.getProperty("line.separator");

	private File rootFile;

	private String fileName;

	private DateFormat dateFormat;

	/**
	 * 
	 * @param rootPath
	 * @param fileNamePattern
	 *            %1$s
	 * @param timeFormat
	 * @throws FileNotFoundException
	 */
	CmmpTimerTask(String rootPath, String fileNamePattern, String timeFormat)
			throws FileNotFoundException {
		if (StringUtils.hasText(rootPath)) {
			rootFile = new File(rootPath);
			if (!rootFile.exists() && !rootFile.mkdirs())
				throw new FileNotFoundException("CMMP监控文件路径[" + rootPath
						+ "]不存在.");
			this.fileName = fileNamePattern;
			this.dateFormat = new SimpleDateFormat(timeFormat);
		} else
			throw new FileNotFoundException("没有定义CMMP监控文件路径。");
	}

	@Override
	public void run() {
		long start = System.currentTimeMillis();
		LOG.debug("执行CMMP写文件任务...");

		// Takes the whole list and leaves CmmpUtil empty, so lines added while this run writes go
		// to the next run.
		List<String> strs = CmmpUtil.get();

		RandomAccessFile raf = null;
		try {
			// Mode rw creates the file if it is absent, but opens an existing one without
			// truncating it and writes from its first byte.
			raf = new RandomAccessFile(new File(rootFile, String.format(
					fileName, dateFormat.format(new Date()))), "rw");
			// A null list means nothing was added since the last run; the file has still been
			// created, and is left empty.
			if (strs != null) {
				LOG.debug("执行CMMP写文件任务，写数据...");
				for (String str : strs) {
					raf.write((str + LINE).getBytes("UTF-8"));
				}
				LOG.debug("执行CMMP写文件任务，写数据完成。");
			} else
				LOG.debug("执行CMMP写文件任务，没有数据。");
		} catch (FileNotFoundException e) {
			LOG.error("没有找到CMMP监控文件：[" + e.getMessage() + "]", e);
			if (LOG.isDebugEnabled())
				e.printStackTrace();
		} catch (IOException e) {
			LOG.error("写CMMP监控文件错误：[" + e.getMessage() + "]", e);
			if (LOG.isDebugEnabled())
				e.printStackTrace();
		} finally {
			if (raf != null) {
				try {
					raf.close();
				} catch (IOException e) {
					LOG.error("关闭CMMP监控文件流错误：[" + e.getMessage() + "]", e);
					if (LOG.isDebugEnabled())
						e.printStackTrace();

				}
			}
			// CmmpUtil no longer refers to this list, so clearing it cannot affect lines added
			// afterwards.
			if (strs != null)
				strs.clear();
			LOG.debug("执行CMMP写文件任务完成，用时：[" + (System.currentTimeMillis() - start)
					+ "]毫秒。");
		}
	}

}
