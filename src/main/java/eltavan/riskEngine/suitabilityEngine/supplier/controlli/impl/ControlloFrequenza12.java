/*
 * Checks that the client can still carry out at least one more operation under the maximum
 * frequency of the experience profile. Holders who are professional by right or qualified
 * counterparties are exempt, as are delegated orders placed by such an orderer. When reprofiling
 * is requested, the same computation is repeated on the old MiFID parameters, and a pass on the
 * new profile with a failure on the old one yields outcome 9. The failing error code is stored in
 * the result's extra info and reported to the request.
 */
package eltavan.riskEngine.suitabilityEngine.supplier.controlli.impl;

import eltavan.riskEngine.suitabilityEngine.configurazione.SEVariablesI;
import eltavan.riskEngine.suitabilityEngine.model.ParametriMifid;
import eltavan.riskEngine.suitabilityEngine.model.RichiestaSuitability;
import eltavan.riskEngine.suitabilityEngine.model.RisultatoControlloCompleto;
import eltavan.riskEngine.suitabilityEngine.supplier.GestoreSuitability;
import eltavan.riskEngine.suitabilityEngine.supplier.controlli.ControlloSuitabilityI;

/**
 * Implementa il controllo frequenza 12: confronta le operazioni realizzate con la soglia massima di frequenza del
 * profilo di esperienza.
 */
public class ControlloFrequenza12 extends AbstractControlloSuitability implements ControlloSuitabilityI {

	/**
	 * Costruttore di default.
	 */
	public ControlloFrequenza12() {
		super();
		COD = "FREQ_12";
	}

	/**
	 * Il controllo e' negativo se il numero di operazioni ancora realizzabili secondo il profilo di esperienza e'
	 * inferiore a 1; i clienti professionali e le controparti qualificate sono esclusi.
	 *
	 * @see eltavan.riskEngine.suitabilityEngine.supplier.controlli.ControlloSuitabilityI#eseguiCheck(eltavan.riskEngine.suitabilityEngine
	 *      .model.RichiestaSuitability)
	 */
	@Override
	public RisultatoControlloCompleto eseguiCheck(RichiestaSuitability richiesta) {

		int esitoControllo = 0;
		int esitoControlloOld = 0;
		String codErrore = null;
		String codErroreOld = null;

		String delegato = richiesta.getInfoAggiuntive().get("DELEGATO");
		String tipoIntestatario =
				richiesta.getInfoAggiuntive().get("TIPO_INTESTATARIO");
		String tipoOrdinante =
				richiesta.getInfoAggiuntive().get("TIPO_ORDINANTE");

		// Exempt holders return at once with outcome 0 and zero values, skipping every profile
		// lookup.
		if (RichiestaSuitability.isClienteProfessionaleDiritto(tipoIntestatario)
				|| RichiestaSuitability.isControparteQualificata(tipoIntestatario)) {
			setRisultato(0, 0.0, 0.0);
			return risultato;
		} else {
			boolean isOrdinanteProfessionale =
					RichiestaSuitability.isClienteProfessionaleDiritto(tipoOrdinante)
					|| RichiestaSuitability.isControparteQualificata(tipoOrdinante);
			// Delegation counts only when the flag is exactly "S".
			if (delegato.equals("S") && isOrdinanteProfessionale) {
				setRisultato(0, 0.0, 0.0);
				return risultato;
			}
		}

		// The experience level comes from the parameters chosen for the delegate, while the
		// realized operations below are read from getParametriMifid.
		ParametriMifid mifid = richiesta.getParametriMifidPerComplessitaDaDelegato();
		String profiloEsp = mifid.getEspCon();
		GestoreSuitability gs = GestoreSuitability.getInstance();
		// The double threshold is truncated by intValue, so 4.9 allows 4 operations.
		int numeroOpRealizzabili =
				Double.valueOf(gs.getParametri().getProfiloEsperienza(profiloEsp).getSogliaMaxFrequenza()).intValue();
		int opRealizzate = 0;
		// The configured flag picks the count: 0 uses getOpLungo, and any other value uses
		// getOpBreve.
		if (SEVariablesI.CHECK_OP_FREQUENZA.intValue() == 0) {
			opRealizzate = richiesta.getParametriMifid().getOpLungo();
		} else {
			opRealizzate = richiesta.getParametriMifid().getOpBreve();
		}
		// Fails when no operation remains: threshold 5 with 5 realized leaves 0 and gives code
		// 307, while 4 realized leaves 1 and passes.
		if ((numeroOpRealizzabili - opRealizzate) < 1) {
			esitoControllo = 2;
			codErrore = "307";

		}

		// Gestione della riprofilatura
		if (richiesta.isCheckRiprofilature()) {
			// Same rule on the old parameters, with code 407 instead of 307.
			ParametriMifid mifidOld = richiesta.getParametriMifidOldPerComplessitaDaDelegato();
			String profiloEspOld = mifidOld.getEspCon();
			int numeroOpRealizzabiliOld =
					Double.valueOf(gs.getParametri().getProfiloEsperienza(profiloEspOld).getSogliaMaxFrequenza())
							.intValue();
			int opRealizzateOld = 0;
			if (SEVariablesI.CHECK_OP_FREQUENZA.intValue() == 0) {
				opRealizzateOld = richiesta.getParametriMifidOld().getOpLungo();
			} else {
				opRealizzateOld = richiesta.getParametriMifidOld().getOpBreve();
			}
			if ((numeroOpRealizzabiliOld - opRealizzateOld) < 1) {
				esitoControlloOld = 2;
				codErroreOld = "407";
			}
			boolean negativoVecchiaRichiesta = (esitoControlloOld == 2);
			// Solo se il controllo e' positivo o migliorato sulla nuova richiesta e negativo sulla vecchia
			// l'esito diventa quello di riprofilatura
			boolean positivoOMiglNuovaRichiesta =
					(esitoControllo == 0 || esitoControllo == 1);
			if (positivoOMiglNuovaRichiesta && negativoVecchiaRichiesta) {
				esitoControllo = esitoControlloOld;
				esitoControllo = 9;
			}
		}

		// Riporto indietro nella extra info del risultato l'eventuale codice errore.
		boolean isKO = (esitoControllo == 2);
		// Code 307 is published only on a final outcome 2, while outcome 9 publishes code 407
		// through the mifid-old variant below.
		if (codErrore != null && isKO) {
			this.risultato.getRisultatoComplessivo().getExtraInfoTitolo()
					.put("COD_ERR", codErrore);
			richiesta.aggiornaPrimoCodiceErrore(codErrore);
		}
		boolean isKORiprofilature = (esitoControllo == 9);
		if (codErroreOld != null && isKORiprofilature) {
			this.risultato.getRisultatoComplessivo().getExtraInfoTitolo()
					.put("COD_ERR", codErroreOld);
			richiesta.aggiornaPrimoCodiceErroreMifidOld(codErroreOld);
		}
		// The description receives the realized count and the truncated threshold.
		setRisultatoConDescrizione(esitoControllo, 0.0, 1.0, codErrore, Integer.valueOf(opRealizzate),
				Integer.valueOf(numeroOpRealizzabili));
		return risultato;
	}

}
