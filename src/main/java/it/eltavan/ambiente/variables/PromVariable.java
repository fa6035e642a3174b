package it.eltavan.ambiente.variables;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;

/**
 * Variabile configurabile: il valore (testo) viene dal file ini quando questo la imposta, altrimenti e'
 * il default dichiarato. Nome, valore e provenienza sono impostati da GestoreConfigurazione.init.
 */
public class PromVariable {

	private final String defaultValue;
	/**
	 * These fields are volatile so other threads see what configura sets, but the three are not
	 * updated together atomically.
	 */
	private volatile String name;
	private volatile String value;
	private volatile boolean config;

	public PromVariable(String defaultValue) {
		this.defaultValue = defaultValue;
		this.value = defaultValue;
	}

	public PromVariable(int defaultValue) {
		this(String.valueOf(defaultValue));
	}

	public PromVariable(double defaultValue) {
		this(String.valueOf(defaultValue));
	}

	public PromVariable(boolean defaultValue) {
		this(String.valueOf(defaultValue));
	}

	/**
	 * Imposta nome e valore: valoreConfigurato se non null (la variabile risulta allora configurata),
	 * altrimenti il default.
	 */
	public void configura(String nome, String valoreConfigurato) {
		this.name = nome;
		this.config = valoreConfigurato != null;
		this.value = valoreConfigurato != null ? valoreConfigurato : defaultValue;
	}

	/**
	 * Nome del campo che dichiara la variabile; null finche' GestoreConfigurazione.init non l'ha registrata.
	 */
	public String getName() {
		return name;
	}

	public String getValue() {
		return value;
	}

	/**
	 * Vero se il valore viene dal file ini e non dal default.
	 */
	public boolean isConfig() {
		return config;
	}

	public boolean booleanValue() {
		return Boolean.parseBoolean(value);
	}

	public int intValue() {
		// This throws NumberFormatException if the value is not an int. booleanValue never throws
		// and gives false for anything but "true", ignoring case.
		return Integer.parseInt(value);
	}

	public double doubleValue() {
		return Double.parseDouble(value);
	}

	/**
	 * Valori separati da virgola, senza trim; lista vuota per "" e null per un valore null.
	 */
	public List<String> getListValues() {
		// The value is read once into a local so a concurrent configura cannot change it between
		// the checks.
		String v = value;
		if (v == null)
			return null;
		if (v.isEmpty())
			return new ArrayList<>();
		// split drops trailing empty pieces: "a,,b," gives [a, "", b].
		return new ArrayList<>(Arrays.asList(v.split(",")));
	}

	/**
	 * Come getListValues, in un Vector.
	 */
	public List<String> getVectorValues() {
		List<String> valori = getListValues();
		return valori == null ? null : new Vector<>(valori);
	}

	@Override
	public String toString() {
		return name + "=" + value;
	}
}
