package eltavan.riskEngine.rischio;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Extra attributes of a security by name, such as "TMD" (minimum holding time in years, as text).
 */
public class AnagraficaAggiuntiva {

	private final Map<String, String> valori;

	public AnagraficaAggiuntiva(Map<String, String> valori) {
		// Copies the map, so later changes to the caller's map do not show here. Readers cannot
		// modify the copy.
		this.valori = Collections.unmodifiableMap(new HashMap<String, String>(valori));
	}

	/**
	 * The attribute as a String, or null when absent.
	 */
	public Object getValore(String chiave) {
		return valori.get(chiave);
	}
}
