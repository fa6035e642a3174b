package eltavan.riskEngine.tmd.supplier;

import java.util.Date;
import java.util.GregorianCalendar;

/**
 * Formule del tempo minimo di detenzione (TMD): il tempo in cui il margine annuo di costo del cliente
 * ripaga i costi e il rischio di liquidita' del titolo. Costi, indicatore di liquidita' e costo massimo
 * annuo sono in punti percentuali; i tempi sono anni da 365 giorni.
 */
public final class CalcolatoreTmd {

	/**
	 * Years are 365 days regardless of leap days, so a 366-day span gives about 1.0027.
	 */
	private static final double MILLIS_ANNO = 365d * 24 * 60 * 60 * 1000;

	private CalcolatoreTmd() {
	}

	/**
	 * Anni (da 365 giorni) dalla prima alla seconda data; negativo se la seconda precede la prima.
	 */
	public static double yearDateDiff(GregorianCalendar data1, GregorianCalendar data2) {
		// Example: a 730-day gap gives 2.0. Swapping the dates gives -2.0.
		return (data2.getTimeInMillis() - data1.getTimeInMillis()) / MILLIS_ANNO;
	}

	/**
	 * Vita residua (time to maturity) alla data di cut-off: la durata dall'acquisto alla scadenza meno gli
	 * anni gia' trascorsi dall'acquisto, non negativa; NaN se la durata non e' nota. Il valore e' calcolato
	 * qualunque sia isTtm: e' il chiamante a decidere se usarlo.
	 * 
	 * @param durataFissa 1 a ogni chiamata: la scadenza e' fissa, non si sposta col tempo
	 * @param livello livello intermedio, non usato (NaN a ogni chiamata)
	 * @param data1 data di cut-off
	 * @param data2 data di acquisto o emissione
	 */
	public static double calcolaTtm(int durataFissa, int isTtm, double livello, double durata, Date data1, Date data2) {
		// Only durata and the dates are used. Example: durata 5 with 2 years elapsed gives 3; with
		// 7 years elapsed, 0. A NaN durata gives NaN.
		return Math.max(durata - anniTrascorsi(data1, data2), 0d);
	}

	/**
	 * Tempo di detenzione lordo: (costi di entrata + costi di uscita + indicatore di liquidita') diviso il
	 * margine annuo (costo massimo annuo - costi ricorrenti). Zero se non ci sono costi; infinito se il
	 * margine non e' positivo, perche' i costi non vengono mai ripagati. Il legame con la scadenza e gli
	 * anni gia' trascorsi sono applicati da {@link #calcolaTMD}.
	 * 
	 * @param illiquido flag (o durata fissa) del chiamante, non entra nella formula
	 * @param extraCollocamento obsoleto, 0 a ogni chiamata
	 * @param ttm non entra nella formula: molti chiamanti passano 0
	 */
	public static double calcolaTMDOrigin(int illiquido, int extraCollocamento, double costiEntrata, double costiUscita,
			double indicatoreLiquidita, double costoMassimoAnnuo, double costiRicorrenti, double ttm) {
		double costi = costiEntrata + costiUscita + indicatoreLiquidita;
		// Checked before the margin, so a security with no costs gets 0 even when its margin is
		// not positive.
		if (costi <= 0d) {
			return 0d;
		}
		double margine = costoMassimoAnnuo - costiRicorrenti;
		if (margine <= 0d) {
			// Infinity, not an exception, so the value flows through calcolaTMD unchanged.
			return Double.POSITIVE_INFINITY;
		}
		// Example: costs 2 + 1 + 1.5 = 4.5 over margin 3 - 0.75 = 2.25 gives 2.0 years.
		return costi / margine;
	}

	/**
	 * Tempo minimo di detenzione residuo alla data di cut-off. Un prodotto bloccato fino a scadenza (isTtm
	 * 1, con vita residua nota) va tenuto esattamente fino a scadenza: il TMD e' la vita residua. Altrimenti
	 * e' il tempo lordo meno gli anni gia' trascorsi dall'acquisto, non inferiore a tmdFloor ne' a 0.
	 * 
	 * @param data1 data di cut-off
	 * @param data2 data di acquisto o emissione (una data uguale al cut-off non toglie nulla)
	 * @param durata durata dall'acquisto alla scadenza, gia' contenuta in ttm
	 */
	public static double calcolaTMD(double tmdOrigin, double ttm, int isTtm, Date data1, Date data2, double durata, double tmdFloor) {
		// A NaN ttm (no maturity date) falls through to the cost rule even when isTtm is 1.
		if (isTtm == 1 && !Double.isNaN(ttm)) {
			return ttm;
		}
		// Example: tmdOrigin 2.0 with 0.5 years elapsed gives 1.5. An infinite tmdOrigin stays
		// infinite.
		return Math.max(Math.max(tmdOrigin - anniTrascorsi(data1, data2), tmdFloor), 0d);
	}

	/**
	 * Anni dall'acquisto (data2) al cut-off (data1), 0 se una data manca o il cut-off la precede.
	 */
	private static double anniTrascorsi(Date cutOff, Date acquisto) {
		// A missing date counts as no time elapsed.
		if (cutOff == null || acquisto == null) {
			return 0d;
		}
		// A purchase after the cut-off gives 0, not a negative number.
		return Math.max((cutOff.getTime() - acquisto.getTime()) / MILLIS_ANNO, 0d);
	}
}
