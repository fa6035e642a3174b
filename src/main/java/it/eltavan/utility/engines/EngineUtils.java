package it.eltavan.utility.engines;

/**
 * Confronti numerici del motore con tolleranza.
 */
public final class EngineUtils {

	/**
	 * Tolleranza assoluta dei confronti: un residuo di arrotondamento sotto questa soglia conta come zero.
	 */
	public static final double EPSILON = 1e-8;

	private EngineUtils() {
	}

	/**
	 * Vero se i due valori differiscono meno di EPSILON in valore assoluto; NaN non e' mai uguale a nulla.
	 */
	public static boolean areEqual(double a, double b) {
		// The tolerance is absolute. Near 1e9 one double step, about 1.2e-7, already exceeds
		// EPSILON, so there this means exact equality.
		return Math.abs(a - b) < EPSILON;
	}

	/**
	 * Vero se a supera b di piu' della tolleranza indicata.
	 */
	public static boolean isGreater(double a, double b, double tolleranza) {
		// A NaN on either side gives false.
		return a - b > tolleranza;
	}
}
