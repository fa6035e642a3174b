package eltavan.riskEngine.tmd.model;

import java.util.Date;
import java.util.GregorianCalendar;

import eltavan.riskEngine.isr.model.TitoloISR;
import eltavan.riskEngine.isr.supplier.GestoreIsr;
import eltavan.riskEngine.tmd.supplier.CalcolatoreTmd;
import eltavan.riskEngine.var.IParametriCalcolo;

/**
 * Titolo del feed TMD (riskEngineTmd.dat) con i costi in punti percentuali, il costo massimo annuo e la
 * scadenza, piu' il flag di illiquidita' e la data di acquisto o emissione impostati dal chiamante.
 */
public class TitoloTmd {

	private final String codice;

	private final double costiEntrata;

	private final double costiUscita;

	private final double costiRicorrenti;

	private final double costoMassimoAnnuo;

	private final Date dataScadenza;

	/**
	 * Zero by default. Only 1 applies the hold-to-maturity rule.
	 */
	private int isIlliquido;

	private Date dataEmissione;

	private MisureTmdTitolo misureTmdTitolo;

	/**
	 * @param dataScadenza null per i titoli senza scadenza
	 */
	public TitoloTmd(String codice, double costiEntrata, double costiUscita, double costiRicorrenti, double costoMassimoAnnuo,
			Date dataScadenza) {
		this.codice = codice;
		this.costiEntrata = costiEntrata;
		this.costiUscita = costiUscita;
		this.costiRicorrenti = costiRicorrenti;
		this.costoMassimoAnnuo = costoMassimoAnnuo;
		this.dataScadenza = dataScadenza;
	}

	/**
	 * Copia dei dati del feed, senza flag, data e misure.
	 */
	public TitoloTmd(TitoloTmd altro) {
		// The maturity Date object is shared with the original, not copied.
		this(altro.codice, altro.costiEntrata, altro.costiUscita, altro.costiRicorrenti, altro.costoMassimoAnnuo, altro.dataScadenza);
	}

	/**
	 * @param isIlliquido 1 se il prodotto e' bloccato fino a scadenza
	 */
	public void setIsIlliquido(int isIlliquido) {
		this.isIlliquido = isIlliquido;
	}

	/**
	 * @param dataEmissione data di acquisto o emissione; null vale oggi
	 */
	public void setDataEmissione(Date dataEmissione) {
		this.dataEmissione = dataEmissione;
	}

	/**
	 * Calcola il TMD residuo a oggi (o alla data di acquisto, se futura) con le formule di
	 * {@link CalcolatoreTmd}. L'indicatore di liquidita' e' quello del feed ISR, portato in punti
	 * percentuali; un titolo senza indicatore non ha costo di liquidita'.
	 * 
	 * @param parametriCalcolo non usati (i chiamanti passano null)
	 */
	public void calcolaMisureTmdTitolo(IParametriCalcolo parametriCalcolo) {
		// The clock is read once, so every date below uses the same "now".
		Date oggi = new Date();
		Date acquisto = dataEmissione != null ? dataEmissione : oggi;
		// The cut-off is the later of today and the purchase date. A future purchase therefore has
		// no elapsed years.
		Date cutOff = oggi.before(acquisto) ? acquisto : oggi;
		// Without a maturity date the duration is NaN. ttm is then NaN and the hold-to-maturity
		// rule does not apply.
		double durata = dataScadenza == null ? Double.NaN : CalcolatoreTmd.yearDateDiff(calendario(acquisto), calendario(dataScadenza));

		TitoloISR titoloIsr = GestoreIsr.getInstance().getTitoloIsr(codice);
		double indicatoreLiquidita = 0d;
		if (titoloIsr != null && !Double.isNaN(titoloIsr.getIndicatoreLiquidita())) {
			// The ISR indicator is a fraction and the costs are percentage points: 0.015 becomes
			// 1.5.
			indicatoreLiquidita = titoloIsr.getIndicatoreLiquidita() * 100d;
		}

		// Example: bought 2 years ago, maturing 5 years after purchase. durata is 5, ttm is 5 - 2
		// = 3.
		double ttm = CalcolatoreTmd.calcolaTtm(1, isIlliquido, Double.NaN, durata, cutOff, acquisto);
		double tmdOrigin = CalcolatoreTmd.calcolaTMDOrigin(isIlliquido, 0, costiEntrata, costiUscita, indicatoreLiquidita, costoMassimoAnnuo,
				costiRicorrenti, ttm);
		// A floor of 0 means the result is bounded only by zero.
		misureTmdTitolo = new MisureTmdTitolo(CalcolatoreTmd.calcolaTMD(tmdOrigin, ttm, isIlliquido, cutOff, acquisto, durata, 0));
	}

	/**
	 * Misure dell'ultimo calcolo; null prima del primo.
	 */
	public MisureTmdTitolo getMisureTmdTitolo() {
		return misureTmdTitolo;
	}

	private static GregorianCalendar calendario(Date data) {
		// The calendar uses the default time zone. Only the instant matters for yearDateDiff.
		GregorianCalendar c = new GregorianCalendar();
		c.setTime(data);
		return c;
	}
}
