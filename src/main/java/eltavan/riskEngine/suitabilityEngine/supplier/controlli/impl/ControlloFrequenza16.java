/*
 * Runs the FREQ_16 frequency check. A request that CheckGestione16 flags as professional
 * management is marked not evaluated. Otherwise the long-operations count from the MiFID
 * parameters is compared with a threshold looked up from the service value and the total portfolio
 * value. A missing threshold and a count at or above it both fail with outcome 2 and description
 * code 307. The threshold is stored in the result's extra info under sogliaFrequenza, whether or
 * not one was found.
 */
package eltavan.riskEngine.suitabilityEngine.supplier.controlli.impl;

import org.apache.log4j.Logger;

import eltavan.riskEngine.suitabilityEngine.model.ParametriMifid;
import eltavan.riskEngine.suitabilityEngine.model.RichiestaSuitability;
import eltavan.riskEngine.suitabilityEngine.model.RisultatoControlloCompleto;
import eltavan.riskEngine.suitabilityEngine.model.governance.impl.SogliaFrequenzaKey16;
import eltavan.riskEngine.suitabilityEngine.supplier.GestorePortafogliSE;
import eltavan.riskEngine.suitabilityEngine.supplier.GestoreSuitability;
import eltavan.riskEngine.suitabilityEngine.supplier.check.impl.CheckGestione16;
import eltavan.riskEngine.suitabilityEngine.supplier.controlli.ControlloSuitabilityI;

/**
 * Calcola il patrimonio dell'investitore e individua la soglia di
 * operazioni/frequenza relativa.
 */
public class ControlloFrequenza16 extends AbstractControlloSuitability implements ControlloSuitabilityI {

    private final static Logger LOGGER = Logger.getLogger(ControlloFrequenza16.class);

    public static final double PARAM_KEY_NUM_OPERAZIONI_FREQ_DEFAULT_UNASSIGNED = -1.0;
    public static final String INFO_AGGIUNTIVA_SOGLIA_FREQUENZA = "sogliaFrequenza";

    private static final int COPERTURA_POSITIVA = 1;

    public ControlloFrequenza16() {
	this.COD = "FREQ_16";
    }

    @Override
    public RisultatoControlloCompleto eseguiCheck(RichiestaSuitability richiesta) {

	// The professional case returns before any portfolio work. Its extra info carries nonValutato
	// set to -1.0, which tells it apart from an ordinary pass.
	if (new CheckGestione16("SKIPALL").isGestioneProfessionale(richiesta)) {
	    // gestione professionale: controllo non valutato
	    setRisultato(0, 0.0, 0.0);
	    risultato.getRisultatoComplessivo().getExtraInfoTitolo().put("nonValutato", -1.0);
	    return risultato;
	}

	ParametriMifid parametriMifid = richiesta.getParametriMifid();

	int esito = 0;
	String codiceDescrizione = null;

	double numOperazioni = parametriMifid.getOpLungo();

	// calcolare il patrimonio dell'investitore
	double patrimonio = GestorePortafogliSE.calcolaCtvTotale(richiesta.getSaldiPtf());

	// recuperare la soglia di operazioni/frequenza relativa.
	String mds = richiesta.getParametriMifid().getServizio();

	// The cast relies on the service-based lookup returning a SogliaFrequenzaKey16.
	SogliaFrequenzaKey16 key = (SogliaFrequenzaKey16) GestoreSuitability.getInstance().getChiaveFrequenza(mds,
		patrimonio);
	Integer sogliaMaxFrequenza = GestoreSuitability.getInstance().getSogliaFrequenza(key);

	// An unconfigured threshold counts as a failure, not a pass, and is logged at error level.
	if (sogliaMaxFrequenza == null) {
	    LOGGER.error("soglia frequenza non configurata per mds:" + mds + ", patrimonio:" + patrimonio);
	    esito = 2;
	    codiceDescrizione = "307";
	} else {

	    // Unlike FREQ_14 and FREQ_18, the bound is inclusive: with a threshold of 10, exactly 10
	    // operations already fail.
	    if (numOperazioni >= sogliaMaxFrequenza.intValue()) {
		esito = 2;
		codiceDescrizione = "307";
	    }
	}

	// The description code is written again on the overall result after this call, and it stays
	// null on a pass.
	setRisultatoConDescrizione(esito, numOperazioni, COPERTURA_POSITIVA, codiceDescrizione);
	risultato.getRisultatoComplessivo().setDescrizione(codiceDescrizione);
	risultato.getRisultatoComplessivo().getExtraInfoTitolo().put(INFO_AGGIUNTIVA_SOGLIA_FREQUENZA,
		sogliaMaxFrequenza);

	return risultato;

    }

}
