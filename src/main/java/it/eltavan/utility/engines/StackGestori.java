package it.eltavan.utility.engines;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;

/**
 * Registro dei gestori singleton del motore: uno per classe, l'ultimo registrato sostituisce il
 * precedente, cosi' una doppia registrazione o la ricreazione dopo un reset non accumulano istanze.
 */
public final class StackGestori {

	private static final StackGestori INSTANCE = new StackGestori();

	/**
	 * Keyed by the runtime class, so a subclass instance does not replace its parent's entry. A
	 * replacement keeps the first insertion position.
	 */
	private final Map<Class<?>, Object> gestori = new LinkedHashMap<>();

	private StackGestori() {
	}

	public static StackGestori getInstance() {
		return INSTANCE;
	}

	public synchronized void inserisciGestore(Object gestore) {
		Objects.requireNonNull(gestore, "gestore");
		gestori.put(gestore.getClass(), gestore);
	}
}
