/*
 * Validates the MiFID data of a suitability request in two stages and writes any failure to the
 * inherited risultato. Under regime "0", the account holder's parameters must carry a resolvable
 * risk tolerance, bucket shares summing to 1, a known prevalent holding period unless the request
 * is a managed portfolio, and buckets that all map to time horizons; the first failing check ends
 * the call. In any regime, the ordering party's knowledge answers are then checked unless one of
 * three CheckGestione16 skip rules marks the request as professional management. A failure there
 * sets error output 11 or 12.
 */
package eltavan.riskEngine.suitabilityEngine.supplier.controlli.impl;

import java.util.ArrayList;
import java.util.List;

import eltavan.riskEngine.suitabilityEngine.configurazione.SEVariablesI;
import eltavan.riskEngine.suitabilityEngine.model.HPBucket;
import eltavan.riskEngine.suitabilityEngine.model.ParametriMifid;
import eltavan.riskEngine.suitabilityEngine.model.RichiestaSuitability;
import eltavan.riskEngine.suitabilityEngine.model.RispostaConoscenza;
import eltavan.riskEngine.suitabilityEngine.model.RisultatoControlloCompleto;
import eltavan.riskEngine.suitabilityEngine.model.governance.BucketI;
import eltavan.riskEngine.suitabilityEngine.supplier.GestoreErrori;
import eltavan.riskEngine.suitabilityEngine.supplier.GestoreSuitability;
import eltavan.riskEngine.suitabilityEngine.supplier.check.impl.CheckGestione16;
import eltavan.riskEngine.suitabilityEngine.supplier.cliente.ClienteFactory;
import eltavan.riskEngine.suitabilityEngine.supplier.controlli.ControlloSuitabilityI;

public class ControlloParametriMifid16 extends ControlloParametriMifid implements ControlloSuitabilityI {

	public ControlloParametriMifid16() {
		super();
		COD = "MIFID16";
	}

	@Override
	public RisultatoControlloCompleto eseguiCheck(RichiestaSuitability richiesta) {
		GestoreSuitability gs = GestoreSuitability.getInstance();
		// Starts from a passing result (esito 0), which later failures overwrite.
		setRisultato(0, 0d, 0d); // prudenziale
		boolean regimeAdeguatezza = "0".equalsIgnoreCase(richiesta.getRegimeEsecuzione());
		ParametriMifid parametriMifidIntestatario = richiesta.getParametriMifid();
		ParametriMifid parametriMifidOrdinante = richiesta.getParametriMifidOrdinante();

		String profiloTolleranza = parametriMifidIntestatario.getRischio();
		if (regimeAdeguatezza) {
			if (profiloTolleranza == null) { // richiesta non opzionale
				risultato.setErroreOutput(11);
				setRisultatoConDescrizione(2, 0d, 0d, "1.10.1"); // 2 ==> final
				return risultato;
			}
			if (gs.getParametri()
					.getProfiloTolleranza(parametriMifidIntestatario.getRischio()) == null) {
				risultato.setErroreOutput(11);
				setRisultatoConDescrizione(2, 0d, 0d, "1.9.16"); // 2 ==> final
				return risultato;
			}
			double totalePerc = 0d;
			double toll = 0.00001;
			List<HPBucket> hpBucketList = parametriMifidIntestatario.getHpBucketList();
			for (HPBucket b : hpBucketList) {
				// Each share gets the same 0.00001 tolerance as the sum. For example, -0.000001
				// and 1.000005 pass, while -0.001 fails with "1.12.16".
				if (b.getPerc() <= -toll || b.getPerc() >= 1 + toll) {
					risultato.setErroreOutput(11);
					setRisultatoConDescrizione(2, 0d, 0d, "1.12.16", b.getCodice(), b.getPerc()); // 2 ==> final
					return risultato;
				}
				totalePerc += b.getPerc();
			}
			if (totalePerc <= 1 - toll || totalePerc >= 1 + toll) {
				risultato.setErroreOutput(11);
				setRisultatoConDescrizione(2, 0d, 0d, "1.7.16", totalePerc); // 2 ==> final
				return risultato;
			}

			double hpPrev = richiesta.getParametriMifid().getHpPrevalente();
			// Managed-portfolio requests skip the prevalent horizon check. When isClienteUBI
			// holds, the description is replaced with the "1.13_S" text and no error output is
			// set; otherwise error output 11 is set.
			if (!richiesta.isGestionePatrimoniale() && !gs.existsHpPrevalente(hpPrev, null)) {
				setRisultato(2, 0d, 0d, "1.13");
				if (ClienteFactory.getInstance().isClienteUBI()) {
					risultato.getRisultatoComplessivo()
							.setDescrizione(GestoreErrori.getInstance().getErrore("1.13_S"));
				} else {
					risultato.setErroreOutput(11);
				}
				return risultato;
			}

			// Bucket codes that map to no horizon are gathered in a list and reported together
			// under "1.11", with the same isClienteUBI split as above.
			List<String> bucketErrati = new ArrayList<>();
			List<HPBucket> hps = richiesta.getParametriMifid().getHpBucketList();
			for (HPBucket h : hps) {
				BucketI bucket = GestoreSuitability.getInstance().getOrizzonteTemporalePerHPBucket(h);
				if (bucket == null) {
					bucketErrati.add(h.getCodice());
				}
			}
			if (!bucketErrati.isEmpty()) {
				setRisultato(2, 0d, 0d, "1.11", bucketErrati);
				if (ClienteFactory.getInstance().isClienteUBI()) {
					risultato.getRisultatoComplessivo().setDescrizione(GestoreErrori.getInstance().getErrore("1.11_S"));
				} else {
					risultato.setErroreOutput(11);
				}
				return risultato;
			}

		}
		// Short-circuit order means the knowledge check runs only when none of SKIPESPCON, SKIPALL
		// or SKIPESPCONCONC applies. It reads the ordering party's data rather than the holder's.
		if (!(new CheckGestione16("SKIPESPCON").isGestioneProfessionale(richiesta)
				|| new CheckGestione16("SKIPALL").isGestioneProfessionale(richiesta)
				|| new CheckGestione16("SKIPESPCONCONC").isGestioneProfessionale(richiesta))
				&&  isKOControllaParametriConoscenza(parametriMifidOrdinante, "Ordinante")) {
			// This overrides the output set inside the knowledge check: a missing family sets 11
			// there, which becomes 12 outside regime "0".
			int codiceErrore = regimeAdeguatezza ? 11 : 12;
			risultato.setErroreOutput(codiceErrore);
			return risultato;
		}
		
		return risultato;
	}

	/**
	 * Returns true on the first KO after writing a final result. Every family configured in
	 * CLASSI_CONOSCENZA except RC99999 must appear among the answer codes, and then every answer
	 * must be "1" or "2". An answer of null or "3" yields MIFID_ERR with its code and value.
	 * Duplicate codes are accepted, and an empty answer list reports the first configured family
	 * other than RC99999 as missing.
	 */
	private boolean isKOControllaParametriConoscenza(ParametriMifid parametriMifid, String tipo) {
		List<RispostaConoscenza> conoscenzaList = parametriMifid.getRisposteConoscenza();
		List<String> famiglieInInput = new ArrayList<>();
		for (RispostaConoscenza conoscenza : conoscenzaList) {
			famiglieInInput.add(conoscenza.getCodice());
		}
		List<String> famigliePossibili = SEVariablesI.CLASSI_CONOSCENZA.getListValues();
		for (String famiglia : famigliePossibili) {
			if (!famiglieInInput.contains(famiglia) && !"RC99999".equals(famiglia)) {
				risultato.setErroreOutput(11);
				setRisultatoConDescrizione(2, 0d, 0d, "MIFID_MANCANTE", tipo, famiglia); // final
				return true;
			}
		}
		for (RispostaConoscenza conoscenza : conoscenzaList) {
			String valoreIndicatoreConoscenza = conoscenza.getRisposta();
			if (valoreIndicatoreConoscenza != null
					&& ("2".equals(valoreIndicatoreConoscenza) || "1".equals(valoreIndicatoreConoscenza))) {
				continue;
			}
			setRisultatoConDescrizione(2, 0d, 0d, "MIFID_ERR", tipo, conoscenza.getCodice(),
					valoreIndicatoreConoscenza); // final
			return true;
		}
		return false;
	}

}
