/*
 * Pairs a job name with a list of `JobChildInfo` entries, forming a two-level list.
 */
package com.calretor.tuodanyy.bean;

import java.util.List;

public class JobInfo {
	private String JobName;
	/**
	 * Starts as null and is stored by reference, so the getter returns null until set and gives
	 * callers the same list the setter received.
	 */
	private List<JobChildInfo> mJobChildInfos;

	public String getJobName() {
		return JobName;
	}

	public void setJobName(String jobName) {
		JobName = jobName;
	}

	public List<JobChildInfo> getmJobChildInfos() {
		return mJobChildInfos;
	}

	public void setmJobChildInfos(List<JobChildInfo> mJobChildInfos) {
		this.mJobChildInfos = mJobChildInfos;
	}

}
