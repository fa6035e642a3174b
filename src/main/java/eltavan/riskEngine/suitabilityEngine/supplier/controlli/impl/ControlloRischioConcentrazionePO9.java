/*
 * Checks concentration of bond positions, grouped by a SogliaConcentrazioneKey9 taken from each
 * security's catalog parameters. The final, initial and purchase-delta portfolios are each grouped
 * the same way. A final total at or below the global concentration limit is OK at once. Otherwise
 * each final group's share of the final total is compared with its own threshold. An
 * over-threshold group can be downgraded to improvement (1) when the improvement check is enabled,
 * something was moved, nothing in the group was bought, and the group's share did not grow.
 * Per-group and per-balance results go into the inherited risultato, and the overall outcome is
 * the worst group outcome.
 */
package eltavan.riskEngine.suitabilityEngine.supplier.controlli.impl;

import it.eltavan.utility.engines.EngineUtils;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.log4j.Logger;

import eltavan.riskEngine.suitabilityEngine.model.RichiestaSuitability;
import eltavan.riskEngine.suitabilityEngine.model.RisultatoControllo;
import eltavan.riskEngine.suitabilityEngine.model.RisultatoControlloCompleto;
import eltavan.riskEngine.suitabilityEngine.model.SaldoSuitability;
import eltavan.riskEngine.suitabilityEngine.model.governance.impl.ParametriCatalogo9;
import eltavan.riskEngine.suitabilityEngine.model.governance.impl.SogliaConcentrazioneKey;
import eltavan.riskEngine.suitabilityEngine.model.governance.impl.SogliaConcentrazioneKey9;
import eltavan.riskEngine.suitabilityEngine.supplier.GestorePortafogliSE;
import eltavan.riskEngine.suitabilityEngine.supplier.GestoreSuitability;
import eltavan.riskEngine.suitabilityEngine.supplier.controlli.ControlloSuitabilityI;

public class ControlloRischioConcentrazionePO9 extends AbstractControlloSuitability implements ControlloSuitabilityI {

	private static final Logger LOGGER = Logger.getLogger(ControlloRischioConcentrazionePO9.class);
	private static final int COPERTURA_POSITIVA = 1;
	/**
	 * Eight-decimal pattern used by calcolaPercentualeCtv; roundDouble pairs it with English
	 * symbols so the formatted text has a '.' separator that Double.valueOf can parse.
	 */
	protected static final String ROUND_PATTERN_8_DECIMALS = "##0.00000000";

	public ControlloRischioConcentrazionePO9() {
		COD = "RCONC_PO_9";
	}

	@Override
	public RisultatoControlloCompleto eseguiCheck(RichiestaSuitability richiesta) {

		// A null parametriControllo disables the improvement path in this check.
		boolean migliorativoAbilitato = parametriControllo != null && parametriControllo.isMigliorativoAbilitato();

		int esitoControllo = 0; // OK
		// Becomes "39.9po" as soon as any group is over its threshold, and may become
		// "39.9po.migl" when groups are downgraded.
		String codiceDescrizione = "39.9po.ok"; // OK

		List<SaldoSuitability> saldiFinali = richiesta.getSaldiPtf();
		List<SaldoSuitability> saldiIniziali = richiesta.getSaldiPtfOriginale();
		List<SaldoSuitability> saldiDeltaAcq = richiesta.getSaldiPtfDeltaAcquisto();

		double ctvTotaleFinale = GestorePortafogliSE.calcolaCtvTotale(saldiFinali);
		double ctvTotaleIniziale = GestorePortafogliSE.calcolaCtvTotale(saldiIniziali);

		// The improvement path needs at least one moved security; with no movement an
		// over-threshold group stays KO.
		boolean almenoUnaMovimentazione = richiesta.countTitoliMovimentati() > 0;

		GestoreSuitability gs = GestoreSuitability.getInstance();

		// The groupings are built before the limit test, so every balance needs catalog parameters
		// even when the check returns early.
		Map<SogliaConcentrazioneKey, List<SaldoSuitability>> mapSaldiFinali = creaMappaConcentrazione(saldiFinali);
		Map<SogliaConcentrazioneKey, List<SaldoSuitability>> mapSaldiIniziali = creaMappaConcentrazione(saldiIniziali);
		Map<SogliaConcentrazioneKey, List<SaldoSuitability>> mapSaldiDeltaAcq = creaMappaConcentrazione(saldiDeltaAcq);

		// entro il limite di concentrazione il controllo e' sempre OK
        if (ctvTotaleFinale <= gs.getParametri().getLimiteConcentrazione()) {
            // OK with value 0 and threshold 1; no per-group or per-balance entries are written in
            // this case.
            setRisultato(0, 0, 1);
            return risultato;
        }

		for (Map.Entry<SogliaConcentrazioneKey, List<SaldoSuitability>> entry : mapSaldiFinali.entrySet()) {

			SogliaConcentrazioneKey concentrazioneKey = entry.getKey();
			List<SaldoSuitability> saldiFinaliByKey = entry.getValue();
			int esitoGruppo = 0; // OK

			// Example: a group worth 45,000 in a 300,000 final portfolio gives 0.15. Against a
			// threshold of 0.10, deltaPercRounded is -0.05 and the group is KO.
			double percFinaleByKey = calcolaPercentualeCtv(saldiFinaliByKey, ctvTotaleFinale);
			double sogliaConcentrazione = getSogliaConcentrazione(concentrazioneKey);
			double deltaPercRounded = roundDouble(sogliaConcentrazione - percFinaleByKey, "##0.0000");

			LOGGER.debug("Soglia concentrazione: " + sogliaConcentrazione);
			// This is a strict comparison with no tolerance, so a share exactly equal to the
			// threshold passes.
			boolean isFuoriSoglia = percFinaleByKey > sogliaConcentrazione;

			if (isFuoriSoglia) {
				LOGGER.debug("Controllo concentrazione fuori soglia: [emittente, percFinale, sogliaConcentrazione]" + concentrazioneKey.toString() + " , " + percFinaleByKey + " , " + sogliaConcentrazione);
				codiceDescrizione = "39.9po";
				esitoGruppo = 2; // KO
			}

			// controllo migliorativo se KO (fuori soglia)
			if (esitoGruppo == 2 && migliorativoAbilitato && almenoUnaMovimentazione) {

				// Null when the group had no purchases, which counts the same as an empty list.
				List<SaldoSuitability> saldiDeltaAcqByKey = mapSaldiDeltaAcq.get(concentrazioneKey);

				boolean nessunAcqByKey = true;
				if (saldiDeltaAcqByKey != null && !saldiDeltaAcqByKey.isEmpty()) {
					nessunAcqByKey = false;
				}

				List<SaldoSuitability> saldiInizialiByKey = mapSaldiIniziali.get(concentrazioneKey);
				// Example: an initial share of 0.18 and a final share of 0.15, with no purchase in
				// the group, downgrades KO to improvement.
				double percInizialeByKey = calcolaPercentualeCtv(saldiInizialiByKey, ctvTotaleIniziale);

				if (nessunAcqByKey && percFinaleByKey <= percInizialeByKey) {
					// ok migliorativo
					esitoGruppo = 1; // migliorativo
					// esitoControllo still holds only earlier groups here. If one of them was KO,
					// the "39.9po" set above is kept; otherwise the description becomes the
					// improvement code.
					codiceDescrizione = esitoControllo == 2 ? codiceDescrizione : "39.9po.migl";
				}

			}

			// Taking the maximum makes KO (2) win over improvement (1), and improvement win over
			// OK (0), across groups.
			esitoControllo = Math.max(esitoControllo, esitoGruppo);

			StringBuilder descrEmittMultPerConcKey = new StringBuilder();
			// The cast holds because creaMappaConcentrazione only creates keys through
			// SogliaConcentrazioneKey9.extractKey.
			descrEmittMultPerConcKey.append(((SogliaConcentrazioneKey9) concentrazioneKey).getDescrizione());
			switch (esitoGruppo) {
			case 0:
				//ok
				descrEmittMultPerConcKey.append(" OK");
				break;
			case 1:
				//ok migliorativo
				descrEmittMultPerConcKey.append(" MIGL");
				break;
			default:
				//ko
				descrEmittMultPerConcKey.append(" KO");
				break;
			}

			//potenziale problema: il controllo non dovrebbe lavorare sull'estremo del limite.
			//qualora sugli estremi del controllo ci fosse un fallimento, favorendo la soluzione per eccesso, il valore di tale percentuale
			//potrebbe risultare 0, in quanto eseguendo la conversione in percentuale avremmo un arrotondamento del 4 decimale -> 0.0000
			risultato.getRisultatoComplessivo().getExtraInfoTitolo().put(descrEmittMultPerConcKey.toString(), deltaPercRounded);
			// Every balance in the group gets the group outcome, with its key description and
			// rounded margin joined by ';'.
			String descrizioneControlloEmittenteMultPerSaldo = ((SogliaConcentrazioneKey9) concentrazioneKey).getDescrizione() + ";" + deltaPercRounded;
			for (SaldoSuitability saldo : saldiFinaliByKey) {
				risultato.addRisultatoControllo(saldo.getCodiceCompleto(), new RisultatoControllo(getCodice(), esitoGruppo, 0, 1, descrizioneControlloEmittenteMultPerSaldo));
			}
		}

		// The overall value is 0 with threshold 1; the per-group margins are carried only in the
		// extra info and the per-balance descriptions.
		setRisultatoConDescrizione(esitoControllo, 0, 1, codiceDescrizione);

		return risultato;
	}

	/**
	 * Groups only balances whose catalog parameters mark them as bonds; other balances are left
	 * out of the check entirely. Balances sharing an equal key, by the key's equals and hashCode,
	 * end up in the same list. A missing catalog entry throws NullPointerException at the bond
	 * test.
	 */
	private Map<SogliaConcentrazioneKey, List<SaldoSuitability>> creaMappaConcentrazione(List<SaldoSuitability> saldi) {
		Map<SogliaConcentrazioneKey, List<SaldoSuitability>> map = new HashMap<SogliaConcentrazioneKey, List<SaldoSuitability>>();
		for (SaldoSuitability saldo : saldi) {
			ParametriCatalogo9 pc = (ParametriCatalogo9) GestoreSuitability.getInstance().getParametroCatalogo(saldo.getCodiceCatalogo());
			if (!pc.isTipoObbligazione()) {
				LOGGER.debug("saldo "+ saldo.getCodiceCompleto() +" non soggetto a controllo di concentrazione PO");
                continue;
            }
			SogliaConcentrazioneKey9 saldoKeyI = SogliaConcentrazioneKey9.extractKey(pc);
			LOGGER.debug("saldo "+ saldo.getCodiceCompleto() +" soggetto a controllo di concentrazione PO. " + saldoKeyI.getDescrizione());
			List<SaldoSuitability> saldiPerChiave = map.get(saldoKeyI);
			if (saldiPerChiave == null) {
				saldiPerChiave = new ArrayList<SaldoSuitability>();
				map.put(saldoKeyI, saldiPerChiave);
			}
			saldiPerChiave.add(saldo);
		}
		return map;
	}

	private double calcolaPercentualeCtv(List<SaldoSuitability> saldi, double ctvTotaleFinale) {
        // A zero total yields a share of 0 instead of dividing by zero.
        if (EngineUtils.areEqual(ctvTotaleFinale, 0.0)) {
            return 0;
        }

		double ctvTotaleSaldi = GestorePortafogliSE.calcolaCtvTotale(saldi);
		double perc = ctvTotaleSaldi / ctvTotaleFinale;

		if (perc < 0) {
			throw new RuntimeException("percentuale di concentrazione negativa non prevista");
		}
		// arrotondo a otto cifre.
		return roundDouble(perc, ROUND_PATTERN_8_DECIMALS);
	}

	/**
	 * Rounds by formatting with DecimalFormat, which defaults to HALF_EVEN rounding, and parsing
	 * the text back. Example: 0.123456789 with the eight-decimal pattern becomes 0.12345679.
	 */
	protected static double roundDouble(double d, String pattern) {
		DecimalFormat df = new DecimalFormat(pattern, new DecimalFormatSymbols(Locale.ENGLISH));
		String formatted = df.format(d);
		return Double.valueOf(formatted).doubleValue();
	}

    /**
     * Nel caso in cui il cliente abbia un patrimonio inferiore ad una
     * determinata soglia, non si analizza l'operazione del cliente a fini di
     * concentrazioni per emittente e linea di ptf
     *
     * @param saldiFinali
     * @param sogliaPatrimonio
     * @param patrimonio
     * @return
     */
    public Map<SogliaConcentrazioneKey, List<SaldoSuitability>> estraiMappaConcentrazione(List<SaldoSuitability> saldiFinali, Double sogliaPatrimonio, Double patrimonio) {
        // A null threshold always builds the grouping; otherwise wealth at or below the threshold
        // yields an empty map.
        if (sogliaPatrimonio != null && patrimonio <= sogliaPatrimonio) {
            return new HashMap<SogliaConcentrazioneKey, List<SaldoSuitability>>();
        }
        return creaMappaConcentrazione(saldiFinali);
    }

    public Double getSogliaConcentrazione(SogliaConcentrazioneKey concentrazioneKey) {
        GestoreSuitability gs = GestoreSuitability.getInstance();
        Double soglia = gs.getSogliaConcentrazionePO(concentrazioneKey);
        return soglia;
    }

}
