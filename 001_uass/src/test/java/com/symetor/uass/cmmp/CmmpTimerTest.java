/*
 * Starts the CmmpTimer and SynCmmpLogger singletons with one-second periods, each writing into its
 * own temporary folder. It then polls until each folder holds a file named prefix plus 14 digits
 * plus .txt that contains the written line. There are no assertions: the test passes when both
 * loops end and fails only through the 90-second timeout.
 */
package com.symetor.uass.cmmp;

import static org.junit.Assert.assertTrue;

import com.symetor.uass.utils.WeblogicUtils;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** 定时器从下一个整分钟开始写文件, 本测试最多等待约一分钟 */
public class CmmpTimerTest {

	@Rule
	public TemporaryFolder dir = new TemporaryFolder();

	@Test(timeout = 90000)
	public void bothTimersWriteTheirLinesToFilesUnderTheConfiguredPath() throws Exception {
		File timerDir = dir.newFolder("timer");
		CmmpTimer timer = CmmpTimer.getInstance();
		timer.setFileName(timerDir.getPath());
		timer.setCompontName("account");
		timer.setPeriod(1000);
		timer.start();
		CmmpUtil.add("tran 001 35ms");

		File synDir = dir.newFolder("syn");
		SynCmmpLogger logger = SynCmmpLogger.getInstance();
		logger.setFileName(synDir.getPath());
		logger.setMachineName("host1");
		logger.setCompontName("sso");
		logger.setPeriod(1000);
		logger.start();

		// The timer's file prefix includes this server's address, while the logger's uses the
		// configured machine name.
		String timerPrefix = "TRAN_" + WeblogicUtils.getAddress() + "_account_";
		while (!contains(timerDir, timerPrefix, "UTF-8", "tran 001 35ms")) {
			Thread.sleep(200);
		}
		// 第一次执行之后才有文件流, 写入的内容在下一周期关闭文件时落盘
		while (!contains(synDir, "TRAN_host1_sso_", "UTF-8", "tran 002 12ms")) {
			// The line is written again on every pass, so a line written before the logger opened
			// its file still gets another chance.
			SynCmmpLogger.write("tran 002 12ms");
			Thread.sleep(1200);
		}
	}

	private static boolean contains(File dir, String prefix, String charset, String line) throws Exception {
		File[] files = dir.listFiles();
		// listFiles gives null when the folder cannot be listed; that case is treated as no files.
		for (File f : files == null ? new File[0] : files) {
			if (f.getName().matches(prefix + "\\d{14}\\.txt")
					&& new String(Files.readAllBytes(f.toPath()), charset).contains(line)) {
				return true;
			}
		}
		return false;
	}
}
