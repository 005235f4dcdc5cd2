package com.renvalor.framework.executor;

import com.renvalor.util.ExceptionUtil;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * A background job: run it with new Thread(job).start() or an executor; run() calls doWork()
 * and logs its failure.
 */
public abstract class RunnableJob implements Runnable {

	private static final Logger s_logger = LogManager.getLogger(RunnableJob.class);

	public abstract Object doWork() throws Exception;

	@Override
	public void run() {
		try {
			doWork();
		} catch (Exception e) {
			s_logger.error("Job " + getClass().getSimpleName() + " failed - " + ExceptionUtil.getDetails(e));
		}
	}
}
