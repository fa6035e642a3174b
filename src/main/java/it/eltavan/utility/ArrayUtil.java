package it.eltavan.utility;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.regex.Pattern;

/**
 * Utilita' su array.
 */
public final class ArrayUtil {

	private ArrayUtil() {
	}

	/**
	 * Vero se l'array contiene un elemento uguale (equals esatto, senza trim ne' maiuscole/minuscole).
	 */
	public static boolean contains(String[] array, String value) {
		if (array == null)
			return false;
		for (String s : array) {
			if (Objects.equals(s, value))
				return true;
		}
		return false;
	}

	/**
	 * Lista non modificabile con gli elementi dell'array.
	 */
	public static List<String> fromArrayToList(String[] array) {
		// A null array throws NullPointerException. The list is a copy, so later changes to the
		// array do not show in it.
		return Collections.unmodifiableList(new ArrayList<>(Arrays.asList(array)));
	}

	/**
	 * Legge i numeri di una stringa come "0.1 0.25 0.65 ", separati da separatore; i pezzi vuoti (separatore
	 * finale o ripetuto) vengono ignorati.
	 */
	public static double[] fromStringToDoubleArray(String s, String separatore) {
		// The separator is quoted, so "." or "|" is taken literally. Example: "0.1 0.25 " with " "
		// gives [0.1, 0.25].
		String[] pezzi = s.split(Pattern.quote(separatore));
		double[] valori = new double[pezzi.length];
		int n = 0;
		for (String pezzo : pezzi) {
			if (!pezzo.isEmpty())
				valori[n++] = Double.parseDouble(pezzo);
		}
		// Cuts the array to the n values actually read.
		return Arrays.copyOf(valori, n);
	}
}
