package it.eltavan.utility;

/**
 * Utilita' di codice: creazione per riflessione e marcatura dei parametri non usati.
 */
public final class CodeUtility {

	private CodeUtility() {
	}

	/**
	 * Crea un'istanza della classe indicata con il costruttore senza argomenti. Un nome nullo lancia
	 * IllegalArgumentException; una classe non trovata o non istanziabile lancia IllegalStateException.
	 */
	public static Object createNewInstance(String className) {
		if (className == null)
			throw new IllegalArgumentException("Nome della classe da istanziare nullo");
		try {
			// The class needs a no-argument constructor. An exception thrown by that constructor
			// arrives as InvocationTargetException and so also ends as IllegalStateException.
			return Class.forName(className).getDeclaredConstructor().newInstance();
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException("Impossibile istanziare la classe " + className, e);
		}
	}

	/**
	 * Non fa nulla: serve solo a marcare come usato un parametro che un'implementazione ignora.
	 */
	public static void fakeParamsUsage(Object param) {
		// volutamente vuoto
	}
}
