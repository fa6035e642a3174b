package eltavan.riskEngine.isr.supplier;

import eltavan.riskEngine.isr.model.PtfIsr;
import eltavan.riskEngine.supplier.Supplier;
import eltavan.riskEngine.var.IParametriCalcolo;

/**
 * Base dei supplier le cui richieste portano un portafoglio ISR. Non ha richieste proprie: il
 * processRequest ereditato non fa nulla, per cui le sottoclassi possono chiamarlo per ogni codice; il
 * calcolo ISR avviene quando la sottoclasse elabora i portafogli con {@link #processaPtf}.
 */
public abstract class SupplierIsr extends Supplier {

	/**
	 * Calcola le misure ISR del portafoglio, per posizione e aggregate secondo la tipologia di
	 * raggruppamento. Le misure di mercato vanno calcolate prima.
	 */
	public void processaPtf(PtfIsr ptfIsr, IParametriCalcolo parametriCalcolo, String tipologiaRaggruppamento) {
		// Delegates the whole calculation to the portfolio. Nothing here checks that the market
		// measures were computed, so callers must compute them before this call.
		ptfIsr.calcolaTutteMisureIsr(parametriCalcolo, tipologiaRaggruppamento);
	}
}
