/*
 * Writes one JSON object for each Hystrix thread pool metrics instance, in the same JsonWriter
 * call order as the command poller, ending with toString(arrayName).
 */
package com.symetor.uass.utils.hystrix;

import com.netflix.hystrix.HystrixThreadPoolMetrics;

/**
 * 读取hystrix线程池的度量数据并生成json
 */
public class ThreadPoolMetricsPoller {

	public String json(String arrayName) {
		JsonWriter w = new JsonWriter();
		w.begin();
		for (HystrixThreadPoolMetrics m : HystrixThreadPoolMetrics.getInstances()) {
			w.writeStartObject();
			w.writeStringField("type", "HystrixThreadPool");
			w.writeStringField("name", m.getThreadPoolKey().name());
			w.writeNumberField("currentTime", System.currentTimeMillis());
			// These gauges come back as Number and are converted with longValue before being
			// written.
			w.writeNumberField("currentActiveCount", m.getCurrentActiveCount().longValue());
			w.writeNumberField("currentCompletedTaskCount", m.getCurrentCompletedTaskCount().longValue());
			w.writeNumberField("currentPoolSize", m.getCurrentPoolSize().longValue());
			w.writeNumberField("currentQueueSize", m.getCurrentQueueSize().longValue());
			w.writeNumberField("rollingCountThreadsExecuted", m.getRollingCountThreadsExecuted(), "");
			w.writeEndObject();
		}
		w.end();
		return w.toString(arrayName);
	}
}
