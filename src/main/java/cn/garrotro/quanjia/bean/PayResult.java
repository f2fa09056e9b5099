package cn.garrotro.quanjia.bean;

/**
 * The reply string of the Alipay client, "resultStatus={9000};memo={...};result={...}", split
 * into its parts. resultStatus "9000" means paid, "8000" means being confirmed.
 */
public class PayResult {

	private String resultStatus;
	private String result;

	public PayResult(String rawResult) {
		// A ";" inside a value would also split it.
		for (String part : rawResult.split(";")) {
			// Must be tested before "result", because "resultStatus" also starts with "result".
			// Parts named by neither key, such as memo, are skipped, and a missing key leaves its
			// field null.
			if (part.startsWith("resultStatus")) {
				resultStatus = valueOf(part, "resultStatus");
			} else if (part.startsWith("result")) {
				result = valueOf(part, "result");
			}
		}
	}

	/** The text between the braces of key={...}. */
	private String valueOf(String content, String key) {
		// For example, "result={abc}": the prefix is 8 chars, so the start is 8 and the last "}"
		// is at 11, giving "abc".
		String prefix = key + "={";
		return content.substring(content.indexOf(prefix) + prefix.length(), content.lastIndexOf("}"));
	}

	public String getResultStatus() {
		return resultStatus;
	}

	public String getResult() {
		return result;
	}
}
