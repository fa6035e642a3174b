/*
 * Key/value entry whose equality and hash use the inherited key alone and whose order reads the
 * key as an integer; clone makes a new entry holding the same key and value.
 */
package eltavan.riskEngine.suitabilityEngine.model;

import eltavan.riskEngine.dataObject.InfoAggiuntivaRE;

public class InfoAggiuntivaSE extends InfoAggiuntivaRE implements Comparable<InfoAggiuntivaSE>  {

	public InfoAggiuntivaSE() {
		super();
	}
	
	public InfoAggiuntivaSE(String key, String value) {
		super(key, value);
	}
	
	@Override
	public int hashCode() {
		return key != null ? key.hashCode() : 0;
	}

	@Override
	public boolean equals(Object o) {
		// The argument is cast with no type check, so it must be a non-null InfoAggiuntivaSE.
		if (key == null && ((InfoAggiuntivaSE)o).getKey() != null )
			return false;
		if (key != null && ((InfoAggiuntivaSE)o).getKey() == null)
			return false;
		return key == null || key.equals(((InfoAggiuntivaSE)o).getKey());
	}

	@Override
	public int compareTo(InfoAggiuntivaSE o ) {
		// A null key sorts before every non-null key.
		if (key == null && o.key == null)
			return 0;
		if (key == null && o.key != null )
			return -1;
		if (key != null && o.key == null)
			return 1;
		
		// le chiavi sono confrontate come numeri interi
		int value = Integer.valueOf(key) - Integer.valueOf(o.key);
		return value;
	}

	@Override
	public Object clone() {
		InfoAggiuntivaSE clone = new InfoAggiuntivaSE();
		clone.setKey(key);
		clone.setValue(value);
		return clone;
	}
	
	@Override
	public String toString() {
		return key + "=" + value;
	}
	
}
