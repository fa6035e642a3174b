package eltavan.riskEngine.dataObject;

/**
 * Additional key/value information attached to a request or a position.
 */
public class InfoAggiuntivaRE {

	protected String key;
	protected String value;

	/**
	 * With this constructor, key and value stay null until they are set.
	 */
	public InfoAggiuntivaRE() {
	}

	public InfoAggiuntivaRE(String key, String value) {
		this.key = key;
		this.value = value;
	}

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}
}
