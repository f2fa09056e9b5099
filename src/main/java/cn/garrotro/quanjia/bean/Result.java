package cn.garrotro.quanjia.bean;

/**
 * The outcome of a blocking request: its code, message and the object it carried (for an upload,
 * the uploaded file's URL).
 */
public class Result {

	private int code;
	private String message;
	private Object object;

	/**
	 * A new Result has code 0, so it is not OK until a code is set.
	 */
	public boolean OK() {
		return code == 200;
	}

	public int getCode() { return code; }
	public void setCode(int code) { this.code = code; }
	public String getMessage() { return message; }
	public void setMessage(String message) { this.message = message; }
	public Object getObject() { return object; }
	public void setObject(Object object) { this.object = object; }
}
