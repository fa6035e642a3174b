package eltavan.riskEngine.isr.model;

import eltavan.riskEngine.isr.supplier.CalcolatoreIsr;
import eltavan.riskEngine.isr.supplier.GestoreIsr;
import eltavan.riskEngine.var.IParametriCalcolo;
import eltavan.riskEngine.var.dataObject.Saldo;

/**
 * Posizione con le misure di rischio di credito e di liquidita' (ISR) del suo titolo.
 */
public class SaldoIsr extends Saldo {

	private TitoloISR titoloIsr;

	private MisureIsrSaldo misureIsrSaldo;

	public SaldoIsr() {
		super();
	}

	public TitoloISR getTitoloIsr() {
		return titoloIsr;
	}

	/**
	 * Cambiare il titolo ISR scarta le misure calcolate sul precedente.
	 */
	public void setTitoloIsr(TitoloISR titoloIsr) {
		this.titoloIsr = titoloIsr;
		// Clearing the measures lets getMisureIsrSaldo compute them for the new security on next
		// use.
		this.misureIsrSaldo = null;
	}

	/**
	 * Misure ISR della posizione, calcolate al primo uso; null se il titolo non ha dati ISR.
	 */
	public MisureIsrSaldo getMisureIsrSaldo() {
		if (misureIsrSaldo == null && titoloIsr != null) {
			// Passing null is accepted because the parameters are not used. This call also
			// recomputes the position's value.
			calcolaMisureIsr(null);
		}
		return misureIsrSaldo;
	}

	/**
	 * Ricalcola il valore della posizione e calcola EL e UL a un anno (frazioni del valore) dalla PD del
	 * titolo e dai parametri LGD del feed, e il rischio di liquidita' dall'indicatore del titolo. Le misure
	 * non dipendono dall'importo, per cui valgono anche per posizioni a valore zero. Senza titolo ISR le
	 * misure restano null.
	 * 
	 * @param parametriCalcolo non usati: il modello ISR non dipende da divisa o orizzonte della richiesta
	 */
	public void calcolaMisureIsr(IParametriCalcolo parametriCalcolo) {
		// The value is recomputed even without an ISR security, so getEspIsr stays current.
		calcolaValori();
		if (titoloIsr == null) {
			misureIsrSaldo = null;
			return;
		}
		ParametroFeedIsr parametro = GestoreIsr.getInstance().getParametroFeed();
		// Securities built by the feed reader always carry their MisureIsrTitolo.
		double pd = titoloIsr.getMisureIsrTitolo().getPd1y();
		// Example: PD 0.02, LGD 0.45 and sigma 0.25 give EL 0.009 and UL of about 0.0722.
		misureIsrSaldo = new MisureIsrSaldo(CalcolatoreIsr.calcolaEL1Year(pd, parametro.getLgd()),
				CalcolatoreIsr.calcolaUL1Year(pd, parametro.getLgd(), parametro.getSigmaLgd()),
				titoloIsr.getIndicatoreLiquidita());
	}

	/**
	 * Esposizione ISR: il valore di mercato della posizione (quantita' per prezzo per i titoli trattati a
	 * quantita', altrimenti l'importo richiesto) all'ultimo calcolo dei valori.
	 */
	public double getEspIsr() {
		return getValore();
	}
}
