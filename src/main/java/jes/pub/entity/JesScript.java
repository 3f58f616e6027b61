/*
 * Holds one stored script as four String properties, mirroring the columns SqlScriptExecutor
 * queries by subsystem, purpose and resource id.
 */
package jes.pub.entity;

/**
 * A stored script (jes_script) of a subsystem, kept by purpose and resource id.
 */
public class JesScript {
	private String ssId;
	private String forWhat;
	private String resId;
	/**
	 * May hold several statements, each ended by a semicolon at a line end, with ${key}
	 * placeholders.
	 */
	private String scriptContent;

	public String getSsId() {
		return ssId;
	}

	public void setSsId(String ssId) {
		this.ssId = ssId;
	}

	public String getForWhat() {
		return forWhat;
	}

	public void setForWhat(String forWhat) {
		this.forWhat = forWhat;
	}

	public String getResId() {
		return resId;
	}

	public void setResId(String resId) {
		this.resId = resId;
	}

	public String getScriptContent() {
		return scriptContent;
	}

	public void setScriptContent(String scriptContent) {
		this.scriptContent = scriptContent;
	}
}
