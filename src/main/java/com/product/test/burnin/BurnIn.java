/*
 * Carries one burn-in record: a loop count, a time and a status flag for each of the CPU, GPU and
 * video stages, and a video URL. It is a plain mutable bean. The no-argument constructor leaves
 * the Integer fields and the URL null and the flags false. The full constructor fills every field
 * in the order given.
 */
package com.product.test.burnin;

public class BurnIn {
	private Integer looper_counts;
	private Integer cpu_time;
	private boolean cpu_status;
	private Integer gpu_time;
	private boolean gpu_status;
	private Integer video_time;
	private boolean video_status;
	private String video_url;

	public BurnIn() {
	}

	public BurnIn(Integer looper_counts, Integer cpu_time, boolean cpu_status,
			Integer gpu_time, boolean gpu_status, Integer video_time,
			boolean video_status, String video_url) {
		this.looper_counts = looper_counts;
		this.cpu_time = cpu_time;
		this.cpu_status = cpu_status;
		this.gpu_time = gpu_time;
		this.gpu_status = gpu_status;
		this.video_time = video_time;
		this.video_status = video_status;
		this.video_url = video_url;
	}

	public Integer getLooper_counts() {
		return looper_counts;
	}

	public void setLooper_counts(Integer looper_counts) {
		this.looper_counts = looper_counts;
	}

	public Integer getCPU_time() {
		return cpu_time;
	}

	public void setCPU_time(Integer cpu_time) {
		this.cpu_time = cpu_time;
	}

	/**
	 * The primitive flag is autoboxed, so this getter and the other status getters never return
	 * null, unlike the Integer time getters.
	 */
	public Boolean getCPU_status() {
		return cpu_status;
	}

	public void setCPU_status(boolean cpu_status) {
		this.cpu_status = cpu_status;
	}

	public Integer getGPU_time() {
		return gpu_time;
	}

	public void setGPU_time(Integer gpu_time) {
		this.gpu_time = gpu_time;
	}

	public Boolean getGPU_status() {
		return gpu_status;
	}

	public void setGPU_status(boolean gpu_status) {
		this.gpu_status = gpu_status;
	}

	public Integer getVideo_time() {
		return video_time;
	}

	public void setVideo_time(Integer video_time) {
		this.video_time = video_time;
	}

	public Boolean getVideo_status() {
		return video_status;
	}

	public void setVideo_status(boolean video_status) {
		this.video_status = video_status;
	}

	public String getVideo_url() {
		return video_url;
	}

	public void setVideo_url(String video_url) {
		this.video_url = video_url;
	}

	@Override
	public String toString() {
		// Joins every field as name=value pairs separated by commas with no spaces. Unset Integer
		// fields and the URL print as null, e.g.
		// looper_counts=null,cpu_time=5,cpu_status=false,...
		return "looper_counts=" + looper_counts + "," + "cpu_time=" + cpu_time
				+ "," + "cpu_status=" + cpu_status + "," + "gpu_time="
				+ gpu_time + "," + "gpu_status=" + gpu_status + ","
				+ "video_time=" + video_time + "," + "video_status="
				+ video_status + "," + "video_url=" + video_url;
	}
}
