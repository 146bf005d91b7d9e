package com.obletro.object.model;

/**
 * 服务器返回结果: the envelope {"success":..,"msg":..,"totalPage":..,"result":[..]}. result keeps
 * the payload as JSON text, for Gson to read into the list type the caller expects.
 */
public class ResultBean {

	private boolean success;

	private String msg;

	private String result;

	private int totalPage;

	public boolean isSuccess() {
		return success;
	}

	public void setSuccess(boolean success) {
		this.success = success;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public String getResult() {
		return result;
	}

	public void setResult(String result) {
		this.result = result;
	}

	public int getTotalPage() {
		return totalPage;
	}

	public void setTotalPage(int totalPage) {
		this.totalPage = totalPage;
	}

	@Override
	public String toString() {
		return "ResultBean{" +
				"success=" + success +
				", msg='" + msg + '\'' +
				", totalPage=" + totalPage +
				", result=" + result +
				'}';
	}
}
