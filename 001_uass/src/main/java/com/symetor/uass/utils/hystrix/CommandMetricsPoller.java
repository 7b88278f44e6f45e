/*
 * Writes one JSON object for each Hystrix command metrics instance Hystrix knows, through
 * JsonWriter. The calls run in a fixed order: begin, then start object, fields and end object for
 * each command, then end, and finally toString with arrayName.
 */
package com.symetor.uass.utils.hystrix;

import com.netflix.hystrix.HystrixCommandMetrics;
import com.netflix.hystrix.HystrixCommandMetrics.HealthCounts;

/**
 * 读取hystrix命令的度量数据并生成json
 */
public class CommandMetricsPoller {

	public String json(String arrayName) {
		JsonWriter w = new JsonWriter();
		w.begin();
		for (HystrixCommandMetrics m : HystrixCommandMetrics.getInstances()) {
			// The error percentage, error count and request count all come from this one
			// HealthCounts object. currentTime is read separately for each command.
			HealthCounts h = m.getHealthCounts();
			w.writeStartObject();
			w.writeStringField("type", "HystrixCommand");
			w.writeStringField("name", m.getCommandKey().name());
			w.writeStringField("group", m.getCommandGroup().name());
			w.writeNumberField("currentTime", System.currentTimeMillis());
			w.writeNumberField("errorPercentage", h.getErrorPercentage());
			w.writeNumberField("errorCount", h.getErrorCount());
			w.writeNumberField("requestCount", h.getTotalRequests());
			w.writeNumberField("latencyExecute_mean", m.getExecutionTimeMean());
			w.writeNumberField("latencyTotal_mean", m.getTotalTimeMean());
			// The last field goes through the overload that takes an extra empty-string argument,
			// unlike the fields before it.
			w.writeNumberField("currentConcurrentExecutionCount", m.getCurrentConcurrentExecutionCount(), "");
			w.writeEndObject();
		}
		w.end();
		return w.toString(arrayName);
	}
}
