/*
 * Runs the FREQ_18 frequency check, which takes its maximum from the experience profile in the
 * bank's suitability parameters rather than from a frequency key lookup. Professional clients pass
 * at once with outcome 0. For everyone else, the short operations already done plus the distinct
 * instruments moved in the delta portfolio must not exceed that maximum, and both outcomes carry a
 * description code, 09.9 or 09.9ok. When an NDG is present, the done, simulated and maximum counts
 * are also put in the result's extra info under the public key constants.
 */
package eltavan.riskEngine.suitabilityEngine.supplier.controlli.impl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

import eltavan.riskEngine.suitabilityEngine.configurazione.SEVariablesI;
import eltavan.riskEngine.suitabilityEngine.model.ParametriMifid;
import eltavan.riskEngine.suitabilityEngine.model.RichiestaSuitability;
import eltavan.riskEngine.suitabilityEngine.model.RisultatoControlloCompleto;
import eltavan.riskEngine.suitabilityEngine.model.SaldoSuitability;
import eltavan.riskEngine.suitabilityEngine.model.governance.ParametriSuitabilityI;
import eltavan.riskEngine.suitabilityEngine.model.governance.ProfiloEsperienzaI;
import eltavan.riskEngine.suitabilityEngine.supplier.GestorePortafogliSE;
import eltavan.riskEngine.suitabilityEngine.supplier.GestoreSuitability;
import eltavan.riskEngine.suitabilityEngine.supplier.controlli.ControlloSuitabilityI;

public class ControlloFrequenza18 extends AbstractControlloSuitability implements ControlloSuitabilityI {

	private final static Logger LOGGER = Logger.getLogger(ControlloFrequenza18.class);
	public static final String PARAM_KEY_NUM_OPERAZIONI_FREQ = "numOperazioniFrequenza";

	/**
	 * These are the keys of the extra info map filled in eseguiCheck; being public, code that
	 * reads the result can use the same names.
	 */
	public static final String PARAM_KEY_NUM_OPERAZIONI_REALIZZATE = "opRealizzate";
	public static final String PARAM_KEY_NUM_OPERAZIONI_SIMULATE = "opSimulate";
	public static final String PARAM_KEY_NUM_MAX_OPERAZIONI = "numeroOpRealizzabili";

	public ControlloFrequenza18() {
		this.COD = "FREQ_18";
	}

	@Override
	public RisultatoControlloCompleto eseguiCheck(RichiestaSuitability richiesta) {
		int esitoControllo = 0;
		LOGGER.debug("#############Controllo frequenza###########");
		ParametriMifid mifid = richiesta.getParametriMifid();
		String esperienza = mifid.getEspCon();
		// numero operazioni ammesse
		ParametriSuitabilityI parametriSuitability = GestoreSuitability.getInstance()
				.getParametri(mifid.getCodiceBanca());
		// The experience profile is resolved before the professional-client test, so it is looked
		// up even when the result does not use it.
		ProfiloEsperienzaI profiloEsperienza = parametriSuitability.getProfiloEsperienza(esperienza);
		// A leading zero is added before the professional test, so a client type of 2 is tested as
		// the string 02.
		String tipoCliente = "0" + richiesta.getParametriMifid().getTipologiaCliente();
		if (RichiestaSuitability.isClienteProfessionale(tipoCliente)) {
			esitoControllo = 0;
			setRisultatoConDescrizione(esitoControllo, 0, 0, null);
			return risultato;
		}
		// totalePtf is only logged here, because the threshold comes from the profile.
		double totalePtf = GestorePortafogliSE.calcolaCtvTotale(richiesta.getSaldiPtf());
		LOGGER.debug("Totale ctv ptf per controllo frequenza: " + totalePtf);
		// The profile threshold is a double truncated toward zero, so 4.9 allows 4 operations.
		int numeroOpRealizzabili = new Double(profiloEsperienza.getSogliaMaxFrequenza()).intValue();
		LOGGER.debug("Operazioni realizzabili: " + numeroOpRealizzabili);
		int opRealizzate = richiesta.getParametriMifid().getOpBreve();
		LOGGER.debug("Operazioni precedentemente realizzate: " + opRealizzate);
		int titolimovimentati = countTitoliMovimentati(richiesta);
		LOGGER.debug("Titoli movimentati in questo ptf: " + titolimovimentati);
		String codErrore;
		// The test is strictly greater. With a maximum of 4, 2 operations done plus 2 moved pass,
		// while 2 plus 3 fail.
		if (opRealizzate + titolimovimentati > numeroOpRealizzabili) {
			esitoControllo = 2;
			LOGGER.debug("Controllo frequenza KO");
			codErrore = "09.9";
		} else {
			codErrore = "09.9ok";
		}
		// setExtraInfoTitolo replaces the whole map, and it runs only when an NDG is present;
		// without one, the extra info is left as it was.
		if (mifid.getNdg() != null) {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put(ControlloFrequenza18.PARAM_KEY_NUM_OPERAZIONI_REALIZZATE, opRealizzate);
			map.put(ControlloFrequenza18.PARAM_KEY_NUM_OPERAZIONI_SIMULATE, (opRealizzate + titolimovimentati));
			map.put(ControlloFrequenza18.PARAM_KEY_NUM_MAX_OPERAZIONI, numeroOpRealizzabili);
			risultato.getRisultatoComplessivo().setExtraInfoTitolo(map);
		}
		LOGGER.debug("#############Fine Controllo frequenza###########");
		// Unlike FREQ_14, the reported count is the simulated total of operations done plus
		// instruments moved.
		setRisultatoConDescrizione(esitoControllo, 0, 1, codErrore, (opRealizzate + titolimovimentati),
				numeroOpRealizzabili);
		return risultato;
	}

	/**
	 * Follows the same counting rule as FREQ_14: distinct catalogue codes other than CODICE_CC
	 * whose absolute value exceeds the tolerance margin.
	 */
	public int countTitoliMovimentati(RichiestaSuitability richiesta) {
		List<String> titoliMovimentati = new ArrayList<>();
		for (Object saldoDeltaObj : richiesta.getPtfDelta().getSaldi()) {
			SaldoSuitability saldoDelta = (SaldoSuitability) saldoDeltaObj;
			// skippo cc
			if (saldoDelta.getCodiceCatalogo().equals(SEVariablesI.CODICE_CC.getValue())) {
				continue;
			}
			boolean isDelta = Math.abs(saldoDelta.getCtv()) > GestoreSuitability.getInstance().getMargineTolleranza();
			if (isDelta && !titoliMovimentati.contains(saldoDelta.getCodiceCatalogo())) {
				titoliMovimentati.add(saldoDelta.getCodiceCatalogo());
			}
		}
		return titoliMovimentati.size();
	}

}
