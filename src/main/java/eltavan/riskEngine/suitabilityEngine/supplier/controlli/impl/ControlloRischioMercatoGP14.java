/*
 * Suitability check that computes each GP-type holding's own Varp and compares it with a single
 * per-title threshold. eseguiCheck collects the codes of purchased titles and runs the parent's
 * and purchase-delta measure calculations. It then evaluates every GP balance with positive ctv,
 * giving 0, 1 or 2 per title. A breach is lowered to 1 only for titles that were not bought and
 * only when improvement is enabled. The overall outcome is the worst per-title one, stored with
 * the profile index.
 */
package eltavan.riskEngine.suitabilityEngine.supplier.controlli.impl;

import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import eltavan.riskEngine.isr.model.PtfIsr;
import eltavan.riskEngine.suitabilityEngine.model.RichiestaSuitability;
import eltavan.riskEngine.suitabilityEngine.model.RisultatoControllo;
import eltavan.riskEngine.suitabilityEngine.model.RisultatoControlloCompleto;
import eltavan.riskEngine.suitabilityEngine.model.SaldoSuitability;
import eltavan.riskEngine.suitabilityEngine.model.governance.ParametriSuitabilityI;
import eltavan.riskEngine.suitabilityEngine.model.governance.ProfiloTolleranzaI;
import eltavan.riskEngine.suitabilityEngine.model.governance.impl.ParametriCatalogo14;
import eltavan.riskEngine.suitabilityEngine.supplier.GestoreErrori;
import eltavan.riskEngine.suitabilityEngine.supplier.GestoreSuitability;
import eltavan.riskEngine.suitabilityEngine.supplier.controlli.ControlloSuitabilityI;
import eltavan.riskEngine.var.dataObject.Misure;
import eltavan.riskEngine.var.dataObject.Saldo;

public class ControlloRischioMercatoGP14 extends ControlloRischioMercato implements ControlloSuitabilityI {
	public static final String INFO_AGGIUNTIVA_RISCHIO_SOGLIA = "rischio_mercato_soglia";
	public static final String INFO_AGGIUNTIVA_CTV = "ctv";

	public ControlloRischioMercatoGP14() {
		super();
		COD = "RMGPMIGL_14";
	}

	@Override
	protected double getSogliaCoperturaAcquistoRischioMercato(RichiestaSuitability richiesta) {
		String rischio = richiesta.getParametriMifid().getRischio(); 
		ParametriSuitabilityI parametriSuitability = GestoreSuitability.getInstance().getParametri(richiesta.getParametriMifid().getCodiceBanca());
		ProfiloTolleranzaI profiloTolleranza = parametriSuitability.getProfiloTolleranza(rischio);
		return profiloTolleranza.getSogliaVarCoperturaAcquisto();
	}
	
	@Override
	protected double getSogliaCoperturaRischioMercato(RichiestaSuitability richiesta) {
		String rischio = richiesta.getParametriMifid().getRischio(); 
		ParametriSuitabilityI parametriSuitability = GestoreSuitability.getInstance().getParametri(richiesta.getParametriMifid().getCodiceBanca());
		ProfiloTolleranzaI profiloTolleranza = parametriSuitability.getProfiloTolleranza(rischio);
		return profiloTolleranza.getSogliaVarCopertura();
	}

	@Override
	protected double getSogliaRischioMercato(RichiestaSuitability richiesta) {
		String rischio = richiesta.getParametriMifid().getRischio(); 
		ParametriSuitabilityI parametriSuitability = GestoreSuitability.getInstance().getParametri(richiesta.getParametriMifid().getCodiceBanca());
		ProfiloTolleranzaI profiloTolleranza = parametriSuitability.getProfiloTolleranza(rischio);
		return profiloTolleranza.getSogliaVar();
	}	

	@Override
	protected double getRischioMercato(Misure misure) {
		// This variant measures market risk as Varp rather than CVarp.
		return misure.getVarp();
	}


	@Override
	public RisultatoControlloCompleto eseguiCheck(RichiestaSuitability richiesta) {
		int esitoControllo = 0;
		String codiceDescrizione = null;
		ParametriSuitabilityI parametriSuitability = GestoreSuitability.getInstance().getParametri(richiesta.getParametriMifid().getCodiceBanca());
		ProfiloTolleranzaI p = parametriSuitability.getProfiloTolleranza(richiesta.getParametriMifid().getRischio());
		int indiceProfilo = p.getIndice();
		super.calcolaMisure(richiesta);
		PtfIsr ptfDeltaAcquisto = richiesta.getPtfDeltaAcquisto();
		// Codes of every purchase-delta balance, with no minimum ctv, gathered before the
		// purchase-delta measures are computed; used below to deny the improvement to bought
		// titles.
		Set<String> tds = new HashSet<String>();
		for(Iterator<Saldo> iterator = ptfDeltaAcquisto.getSaldi().iterator();iterator.hasNext();){
			SaldoSuitability s = (SaldoSuitability)iterator.next();
			tds.add(s.getCodiceCompleto());
		}
		
		ptfDeltaAcquisto.calcolaTutteMisureRischio(richiesta.getParametriCalcolo());
		ptfDeltaAcquisto.calcolaStatistiche();

		List<SaldoSuitability> saldiPtf = richiesta.getSaldiPtf();

		// Improvement needs control parameters that are present and enabled; with none configured
		// it stays off.
		boolean migliorativoAbilitato = parametriControllo != null && parametriControllo.isMigliorativoAbilitato();

		// One per-title threshold, from the inherited getter, applies to every GP balance.
		double sogliaRischio = getSogliaRischioSingoloTitolo(richiesta);
		for (SaldoSuitability saldo : saldiPtf) {
			double ctvSaldo = saldo.getCtv();
			int esitoTitolo = 0;
			String descrizioneTitolo = null;
			String codiceCompleto = saldo.getCodiceCompleto();
			String codiceCatalogo = saldo.getCodiceCatalogo();
			int coperturaTitolo = 1;
			int indiceClasseGP = 0;

			ParametriCatalogo14 pp = (ParametriCatalogo14)GestoreSuitability.getInstance().getParametroCatalogo(codiceCatalogo);
			// A catalog entry must exist for every balance; non-GP types and balances with zero or
			// negative ctv are skipped.
			if (!pp.isTipoGp() || saldo.getCtv() <= 0.0)
				continue;

			// Each GP balance's own measures are computed here; if they are still null afterwards,
			// the title fails with 2 and no description.
			saldo.calcolaMisureRischio(richiesta.getParametriCalcolo());

			double varSaldo = 0.0;
			if (saldo.getMisure() == null) {
				esitoTitolo = 2;
			}
			else {
				varSaldo = getRischioMercato(saldo.getMisure());
				descrizioneTitolo = GestoreErrori.getInstance().getErrore("38.13s");
				// Example with threshold 0.10: Varp 0.12 on a held GP gives 1 when improvement is
				// on and 2 when off, the same on a bought GP always gives 2, and Varp 0.10 passes
				// with 0 while keeping the 38.13s description.
				if (varSaldo > sogliaRischio){
					esitoTitolo = 2;
					// Migliorativo solo per i titoli non acquistati
					if (migliorativoAbilitato && !tds.contains(codiceCompleto))
						esitoTitolo = 1;
					descrizioneTitolo = GestoreErrori.getInstance().getErrore("43.14", varSaldo, sogliaRischio);
				}
			}
			
			// The class index is fixed at 0 and coverage at 1 for every title in this variant.
			RisultatoControllo risultatoControllo = new RisultatoControllo(getCodice(), esitoTitolo, indiceClasseGP,
					coperturaTitolo, descrizioneTitolo);
			risultatoControllo.getExtraInfoTitolo().put(INFO_AGGIUNTIVA_CTV, ctvSaldo);
			risultato.addRisultatoControllo(codiceCompleto, risultatoControllo);
			// The overall outcome keeps the worst per-title outcome.
			esitoControllo = Math.max(esitoControllo, esitoTitolo);
		}
		
		setRisultatoConDescrizione(esitoControllo, 0.0, 0.0, codiceDescrizione);
		// The profile index is stored on the overall result, even though the comparison above uses
		// the per-title threshold.
		risultato.getRisultatoComplessivo().getExtraInfoTitolo().put(INFO_AGGIUNTIVA_RISCHIO_SOGLIA, indiceProfilo);

		return risultato;
	}

	@Override
	protected PtfIsr getPtfInEssere(RichiestaSuitability richiesta) {
		return(richiesta).getPtfOriginale();
	}
}
