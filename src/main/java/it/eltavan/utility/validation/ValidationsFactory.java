package it.eltavan.utility.validation;

/**
 * Punto di accesso ai validatori degli input esterni.
 */
public final class ValidationsFactory {

	private static final Validator VALIDATOR = new Validator();

	private ValidationsFactory() {
	}

	/**
	 * Validatore per il contesto indicato (il motore usa "ENGINES"); le regole sono le stesse per ogni
	 * contesto.
	 */
	public static Validator validator(String contesto) {
		// The context is only checked for null. Every non-null context gets the same shared
		// Validator.
		if (contesto == null)
			throw new IllegalArgumentException("Contesto di validazione nullo");
		return VALIDATOR;
	}
}
