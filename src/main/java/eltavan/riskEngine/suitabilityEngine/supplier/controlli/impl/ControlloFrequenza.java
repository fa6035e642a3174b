package eltavan.riskEngine.suitabilityEngine.supplier.controlli.impl;

import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

import eltavan.riskEngine.suitabilityEngine.model.RichiestaSuitability;
import eltavan.riskEngine.suitabilityEngine.model.RisultatoControlloCompleto;
import eltavan.riskEngine.suitabilityEngine.model.SaldoSuitability;
import eltavan.riskEngine.suitabilityEngine.model.governance.ProfiloEsperienzaI;
import eltavan.riskEngine.suitabilityEngine.supplier.GestorePortafogliSE;
import eltavan.riskEngine.suitabilityEngine.supplier.GestoreSuitability;
import eltavan.riskEngine.suitabilityEngine.supplier.controlli.ControlloSuitabilityI;

/**
 * Classe che implementa il controllo FREQ (controllo della frequenza di operazioni).
 * 
 * <p>
 * Per eseguire questo controllo viene recuperato il profilo di esperienza del cliente (parametro espCon). A questo punto viene calcolato
 * il valore della soglia come
 * <code> alpha x minimo (massimo (soglia minima frequenza; opBreve); massimo (opLungo; soglia massima frequenza)) </code><br>
 * Il valore di alpha dipende dal controvalore totale del portafoglio.
 * </p>
 * 
 * 
 * <p>
 * Il numero di titoli movimentati viene poi confrontato con la soglia.
 * </p>
 * 
 * @see ControlloSuitabilityI
 * @see AbstractControlloSuitability
 * @see GestoreSuitability
 * @see GestorePortafogliSE
 * @see RichiestaSuitability
 */
public class ControlloFrequenza extends AbstractControlloSuitability implements ControlloSuitabilityI {
	/** Logger. */
	private static final Logger LOGGER = Logger.getLogger(ControlloFrequenza.class);
	/** Tolleranza per la considerazione delle movimentazioni. */
	public static final double TOLL_FREQ = 0.001;

	/**
	 * Costruttore.
	 */
	public ControlloFrequenza() {
		super();
		COD = "FREQ";
	}

	/**
	 * Esegue il controllo {@inheritDoc}.
	 * 
	 * 
	 * @param richiesta
	 *            Richiesta.
	 * 
	 * @return risultato.
	 */
	@Override
	public RisultatoControlloCompleto eseguiCheck(final RichiestaSuitability richiesta) {

		final GestoreSuitability gs = GestoreSuitability.getInstance();
		final ProfiloEsperienzaI esperienzaCliente = gs.getParametri().getProfiloEsperienza(richiesta.getParametriMifid().getEspCon());
		final double totalePtf = GestorePortafogliSE.calcolaCtvTotale(richiesta.getSaldiPtf());
		// Alpha depends on the total final-portfolio value, scaling the frequency threshold with
		// portfolio size.
		final double alpha = gs.getParametri().getAlpha(totalePtf);

		final double opBreve = richiesta.getParametriMifid().getOpBreve();
		final double opLungo = richiesta.getParametriMifid().getOpLungo();

		// opBreve is raised to at least the profile minimum and opLungo to at least the profile
		// maximum; the smaller of the two is taken. E.g. min 5, opBreve 3, opLungo 20, max 10,
		// alpha 1.5 gives 1.5*min(5,20) = 7.5.
		final double valoreOP = alpha
				* Math.min(Math.max(esperienzaCliente.getSogliaMinFrequenza(), opBreve), Math.max(opLungo,
						esperienzaCliente.getSogliaMaxFrequenza()));
		final int numOperazioni = countTitoliMovimentati(richiesta);
		int esitoControllo = 0;
		// The count must be strictly above the threshold to give KO; equal is OK.
		if (numOperazioni > valoreOP) {

			final List<String> errorParams = new ArrayList<String>();
			errorParams.add(String.valueOf(valoreOP));
			errorParams.add(String.valueOf(numOperazioni));
			setRisultato(2, valoreOP, 1, "09", errorParams);
			esitoControllo = 2;

		} else {
			setRisultato(0, valoreOP, 1, null);
		}
		LOGGER.debug(this.getClass().getSimpleName() + " RISULTATO " + esitoControllo);
		return risultato;
	}

	/**
	 * Conta i titoli movimentati. Utilizzato nei controlli delle movimentazioni.
	 * 
	 * @param r
	 *            Richiesta
	 * 
	 * @return Numero di movimentazioni
	 */
	public int countTitoliMovimentati(RichiestaSuitability r) {
		final List<String> titoliMovimentati = new ArrayList<String>();
		for (final Object element : r.getPtfDelta().getSaldi()) {
			final SaldoSuitability saldoDelta = (SaldoSuitability) element;
			// The security excluded from movements never counts, whatever its value.
			if (saldoDelta.getCodiceCatalogo().equals(GestoreSuitability.getInstance().getTitoloEsclusoDaMovimenti())) {
				continue;
			}
			// Values below 0.001 in absolute terms are ignored, and each second code counts once
			// even if it appears on several delta lines.
			if (Math.abs(saldoDelta.getCtv()) >= TOLL_FREQ && !titoliMovimentati.contains(saldoDelta.getSecondoCodice())) {
				titoliMovimentati.add(saldoDelta.getSecondoCodice());
			}
		}
		return titoliMovimentati.size();
	}

}
