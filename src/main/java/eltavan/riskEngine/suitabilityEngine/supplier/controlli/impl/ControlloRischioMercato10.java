package eltavan.riskEngine.suitabilityEngine.supplier.controlli.impl;

import java.util.ArrayList;
import java.util.List;

import eltavan.riskEngine.isr.model.PtfIsr;
import eltavan.riskEngine.rischio.supplier.GestoreRischio;
import eltavan.riskEngine.suitabilityEngine.model.RichiestaSuitability;
import eltavan.riskEngine.suitabilityEngine.model.RisultatoControlloCompleto;
import eltavan.riskEngine.suitabilityEngine.model.governance.ParametriSuitabilityI;
import eltavan.riskEngine.suitabilityEngine.model.governance.ProfiloTolleranzaI;
import eltavan.riskEngine.suitabilityEngine.supplier.GestoreSuitability;
import eltavan.riskEngine.suitabilityEngine.supplier.controlli.ControlloSuitabilityI;
import eltavan.riskEngine.var.dataObject.Misure;

public class ControlloRischioMercato10 extends ControlloRischioMercato implements ControlloSuitabilityI {

	private static final String INFO_AGGIUNTIVA_ESITO_CONTROLLO_GP = "esitoRischioMercatoGP";

	public ControlloRischioMercato10() {
		COD = "RMMIGL_10";
	}

	//OVERRIDE
	//il GP prende in considerazione il portafoglio originale al posto del mantieni
	@Override
	protected PtfIsr getPtfInEssere(RichiestaSuitability richiesta) {
		// Risk is compared against the original portfolio as it stood, not the kept part.
		return richiesta.getPtfOriginale();
	}

	// OVERRIDE
	@Override
	protected double getSogliaRischioSingoloTitolo(
			RichiestaSuitability richiesta) {
		// With a zero threshold, any purchase whose cVarp is above zero fails the per-security
		// check, should the base loop run.
		return 0.0;
	}

	// OVERRIDE
	// il GP legge la soglia dai parametri della banca del cliente
	@Override
	protected double getSogliaCoperturaAcquistoRischioMercato(
			RichiestaSuitability richiesta) {
		String rischio = richiesta.getParametriMifid().getRischio();
		ParametriSuitabilityI parametriSuitability = GestoreSuitability.getInstance().getParametri(richiesta.getParametriMifid().getCodiceBanca());
		ProfiloTolleranzaI profiloTolleranza = parametriSuitability.getProfiloTolleranza(rischio);
		return profiloTolleranza.getSogliaVarCoperturaAcquisto();
	}

	// OVERRIDE
	// il GP associa una soglia specifica sia ai portafogli in monitoraggio che a quelli in rimodulazione
	@Override
	protected double getSogliaCoperturaRischioMercato(RichiestaSuitability richiesta) {
		String rischio = richiesta.getParametriMifid().getRischio();
		ParametriSuitabilityI parametriSuitability = GestoreSuitability.getInstance().getParametri(richiesta.getParametriMifid().getCodiceBanca());
		ProfiloTolleranzaI profiloTolleranza = parametriSuitability.getProfiloTolleranza(rischio);
		boolean isMonitoraggio = richiesta.countTitoliMovimentati() == 0;
		// No moved securities means monitoring, which uses the original-portfolio coverage
		// threshold; otherwise the rebalancing one is used.
		return isMonitoraggio ? profiloTolleranza.getSogliaVarCoperturaOrig() : profiloTolleranza.getSogliaVarCopertura();
	}

	// OVERRIDE
	// il GP legge la soglia dai parametri della banca del cliente
	@Override
	protected double getSogliaRischioMercato(RichiestaSuitability richiesta) {
		String rischio = richiesta.getParametriMifid().getRischio();
		ParametriSuitabilityI parametriSuitability = GestoreSuitability.getInstance().getParametri(richiesta.getParametriMifid().getCodiceBanca());
		ProfiloTolleranzaI profiloTolleranza = parametriSuitability.getProfiloTolleranza(rischio);
		return profiloTolleranza.getSogliaVar();
	}

	// OVERRIDE
	// il GP prende come rischio mercato il valore complessivo
	@Override
	protected double getRischioMercato(Misure misure) {
		return misure.getCVarp();
	}

	// OVERRIDE
	// viene eseguito per primo il controllo sulla copertura degli acquisti;
	// se supera, si controllano copertura e rischio del portafoglio nuovo
	@Override
	public RisultatoControlloCompleto eseguiCheck(
			RichiestaSuitability richiesta) {
		int esitoControllo = 0;
		int esitoControlloGP = 0;
		String codiceDescrizione = null;
		super.calcolaMisure(richiesta);
		
		PtfIsr ptfDeltaAcquisto = richiesta.getPtfDeltaAcquisto();
		ptfDeltaAcquisto.calcolaTutteMisureRischio(richiesta.getParametriCalcolo());
		ptfDeltaAcquisto.calcolaStatistiche();
		
		GestoreRischio.getInstance().getTitoliOriginaliPerCodice();
		
		double cVarpPtf = getRischioMercato(richiesta.getPtf().getMisure());
		// Comes from the original portfolio, which this override uses as the held one.
		double varpPtfInEssere = getRischioMercato(richiesta.getPtfOriginale().getMisure());
		double coperturaPtf = richiesta.getPtf().getStatistiche().getCoperturaPerc()/100.0;
		double sogliaRischio = getSogliaRischioMercato(richiesta);
		double sogliaCopertura = getSogliaCoperturaRischioMercato(richiesta);
		double coperturaPtfDeltaAcq = ptfDeltaAcquisto.getSaldi().isEmpty() ? 1 : ptfDeltaAcquisto.getStatistiche().getCoperturaPerc() / 100.0;
		double sogliaCoperturaAcq = getSogliaCoperturaAcquistoRischioMercato(richiesta);		

		// viene dapprima eseguito il controllo sulla copertura degli acquisti
		if (richiesta.getSaldiPtfDeltaAcquisto().size()>0 && coperturaPtfDeltaAcq < sogliaCoperturaAcq) {
			esitoControllo = 2;
			codiceDescrizione = "37";

			List<String> vList = new ArrayList<>();
			vList.add(String.valueOf(sogliaCoperturaAcq));
			setRisultato (esitoControllo, cVarpPtf, coperturaPtfDeltaAcq, codiceDescrizione, vList);
			return risultato;
		}

		//monitoraggio o rimodulazione con vendite
		boolean eseguiMigliorativo = false;
		if(coperturaPtf < sogliaCopertura ||
				cVarpPtf >= sogliaRischio)
		{
			esitoControllo = 2;
			codiceDescrizione = "18";
			// esitoControllo is always 2 at this point, so only the parametriControllo test
			// decides.
			eseguiMigliorativo = esitoControllo == 2 && (parametriControllo == null || parametriControllo.isMigliorativoAbilitato());
		}
		if (eseguiMigliorativo) {
			esitoControllo = eseguiControlloMigliorativo(richiesta, varpPtfInEssere, cVarpPtf);
			if (esitoControllo == 1) {
				codiceDescrizione = null;
			}
		}
		boolean isMonitoraggio = richiesta.countTitoliMovimentati() == 0;
		//la copertura viene riportata solo in fase di monitoraggio, non in rimodulazione
		if (!isMonitoraggio) coperturaPtf = 1.0;
		setRisultato (esitoControllo, cVarpPtf, coperturaPtf, codiceDescrizione, null);
		return risultato;
	}

	// migliorativo solo se ci sono titoli movimentati e il rischio scende rispetto al portafoglio originale
	@Override
	protected int eseguiControlloMigliorativo(RichiestaSuitability richiesta, double varpPtfMantengo, double varpPtf) {
		// Stricter than the base rule: the new risk must be strictly lower, and the per-security
		// loop never runs, so single-security thresholds do not apply here.
		if (richiesta.countTitoliMovimentati() > 0 && varpPtf < varpPtfMantengo) {
			return 1;
		}
		return 2;
	}
}
