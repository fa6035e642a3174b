/*
 * Runs a market-risk suitability check, coded "RMMIGL_18", that measures risk as VaRp and reads
 * its thresholds from the global suitability parameters for the request's risk level. eseguiCheck
 * computes measures through the superclass and grades the final portfolio, checking delta-purchase
 * coverage, then final coverage, then the VaRp threshold. An improving move can soften that KO to
 * esito 1. Every position then receives a result carrying the portfolio's esito, and the
 * diversification benefit goes into extra info as a string.
 */
package eltavan.riskEngine.suitabilityEngine.supplier.controlli.impl;

import java.util.List;

import org.apache.log4j.Logger;

import eltavan.riskEngine.isr.model.PtfIsr;
import eltavan.riskEngine.suitabilityEngine.model.RichiestaSuitability;
import eltavan.riskEngine.suitabilityEngine.model.RisultatoControllo;
import eltavan.riskEngine.suitabilityEngine.model.RisultatoControlloCompleto;
import eltavan.riskEngine.suitabilityEngine.model.SaldoSuitability;
import eltavan.riskEngine.suitabilityEngine.model.governance.ParametriSuitabilityI;
import eltavan.riskEngine.suitabilityEngine.model.governance.ProfiloTolleranzaI;
import eltavan.riskEngine.suitabilityEngine.supplier.GestoreSuitability;
import eltavan.riskEngine.suitabilityEngine.supplier.controlli.ControlloSuitabilityI;
import eltavan.riskEngine.var.dataObject.Misure;
import eltavan.riskEngine.var.dataObject.Saldo;

public class ControlloRischioMercato18 extends ControlloRischioMercato implements ControlloSuitabilityI {

	private static final Logger logger = Logger.getLogger(ControlloRischioMercato18.class);


	/**
	 * Extra-info key holding the final portfolio's beneficio, stored unscaled as a string.
	 */
	public final static String INFO_AGGIUNTIVA_BENEFICIO_DIVERSIFICAZIONE = "beneficioDiversificazione";

	/**
	 * Per-position coverage flag: 1 when the position has risk measures, 0 otherwise.
	 */
	protected final static int COPERTURA_NEGATIVA = 0;
	protected final static int COPERTURA_POSITIVA = 1;

	public ControlloRischioMercato18() {
		this.COD = "RMMIGL_18";
	}

	@Override
	protected double getSogliaCoperturaAcquistoRischioMercato(RichiestaSuitability richiesta) {
		String rischio = richiesta.getParametriMifid().getRischio();
		// These parameters are fetched without a bank code, so every bank shares the same profile.
		ParametriSuitabilityI parametriSuitability = GestoreSuitability.getInstance().getParametri();
		ProfiloTolleranzaI profiloTolleranza = parametriSuitability.getProfiloTolleranza(rischio);
		return profiloTolleranza.getSogliaVarCoperturaAcquisto();
	}

	@Override
	protected double getSogliaCoperturaRischioMercato(RichiestaSuitability richiesta) {
		String rischio = richiesta.getParametriMifid().getRischio();
		ParametriSuitabilityI parametriSuitability = GestoreSuitability.getInstance().getParametri();
		ProfiloTolleranzaI profiloTolleranza = parametriSuitability.getProfiloTolleranza(rischio);
		return profiloTolleranza.getSogliaVarCopertura();
	}

	@Override
	protected double getSogliaRischioMercato(RichiestaSuitability richiesta) {
		String rischio = richiesta.getParametriMifid().getRischio();
		ParametriSuitabilityI parametriSuitability = GestoreSuitability.getInstance().getParametri();
		ProfiloTolleranzaI profiloTolleranza = parametriSuitability.getProfiloTolleranza(rischio);
		return profiloTolleranza.getSogliaVar();
	}

	@Override
	protected double getRischioMercato(Misure misure) {
		// VaRp is the risk figure used for the final, original and delta-purchase portfolios and
		// for each position.
		return misure.getVarp();
	}

	@Override
	public RisultatoControlloCompleto eseguiCheck(RichiestaSuitability richiesta) {

		boolean migliorativoAbilitato = (this.parametriControllo != null && this.parametriControllo.isMigliorativoAbilitato());
		int esitoControlloPtf = 0;
		String codiceDescrizione = null;

        // Measures must exist before the portfolio misure and statistics are read below.
        super.calcolaMisure(richiesta);
        PtfIsr ptfDeltaAcquisto = richiesta.getPtfDeltaAcquisto();
        ptfDeltaAcquisto.calcolaTutteMisureRischio(richiesta.getParametriCalcolo());
        ptfDeltaAcquisto.calcolaStatistiche();
        List<SaldoSuitability> saldiDelta = richiesta.getSaldiPtfDelta();
        // The improvement downgrade requires this flag, derived from the delta positions with a
        // 1e-08 tolerance.
        boolean almenoUnaMovimentazione = !saldiAllZero(saldiDelta,1e-08);

		double varpPtf = this.getRischioMercato(richiesta.getPtf().getMisure());
		double varpPtfInEssere = this.getRischioMercato(richiesta.getPtfOriginale().getMisure());
		double varPtfDeltaAcq = this.getRischioMercato(ptfDeltaAcquisto.getMisure());

		double coperturaPtf = richiesta.getPtf().getStatistiche().getCoperturaPerc()/100;
		// With no delta-purchase positions, coverage counts as 1.0, so the purchase-coverage KO
		// fires only if its threshold exceeds 1.
		double coperturaPtfDeltaAcq = ptfDeltaAcquisto.getSaldi().isEmpty() ? 1.0 : ptfDeltaAcquisto.getStatistiche().getCoperturaPerc() / 100;
        double sogliaCopertura = getSogliaCoperturaRischioMercato(richiesta);
        
        double sogliaCoperturaDeltaAcq = getSogliaCoperturaAcquistoRischioMercato(richiesta);

		double sogliaRM = this.getSogliaRischioMercato(richiesta);

        double beneficio = richiesta.getPtf().getStatistiche().getBeneficio();

		// RISCHIO MERCATO

		/** PORTAFOGLIO  */
		// controllo su valore rischio mercato
		boolean isCvarpInSoglia = (varpPtf <= sogliaRM);
		// Checks run in priority order, and the first failure sets the code: "37.13" for delta
		// coverage, "38.13" for final coverage, "18.13ko" for risk.
		if (coperturaPtfDeltaAcq < sogliaCoperturaDeltaAcq) {
			logger.debug("KO ptf delta acquisto fuori soglia copertura");
        	esitoControlloPtf = 2;
        	codiceDescrizione = "37.13";
		}
		else if (coperturaPtf < sogliaCopertura) {
			logger.debug("KO ptf fuori soglia copertura");
        	esitoControlloPtf = 2;
        	codiceDescrizione = "38.13";
		}
        else if (!isCvarpInSoglia) {
			logger.debug("KO rischio mercato:" + sogliaRM + " < " + varpPtf);
        	esitoControlloPtf = 2;
        	codiceDescrizione = "18.13ko";
        }
        
      //migliorativo, caso particolare
        if(migliorativoAbilitato &&	esitoControlloPtf == 2
        	&&  almenoUnaMovimentazione
        	&& varpPtf - varpPtfInEssere < 1e-05 
        	&& varPtfDeltaAcq <=sogliaRM
        	&& coperturaPtfDeltaAcq >= sogliaCoperturaDeltaAcq
        	&& coperturaPtf >= sogliaCopertura
        	){
        	// Both coverages must be met, so only the "18.13ko" risk KO can be softened, and its
        	// code is kept. For example, a final VaRp of 0.08 against a threshold of 0.07 and an
        	// original of 0.09 qualifies, provided the delta VaRp is within 0.07.
        	esitoControlloPtf = 1;
        	logger.debug("migliorativo");
        }
        
        // Each position gets the portfolio esito, not its own. Its VaRp is 0 when it has no
        // measures, and every saldo is assumed to be a SaldoSuitability.
        for (Saldo s : richiesta.getPtf().getSaldi()) {
            SaldoSuitability ss = (SaldoSuitability) s;
            ss.calcolaMisureRischio(richiesta.getParametriCalcolo());
            int coperto = ss.getMisure() != null ? COPERTURA_POSITIVA : COPERTURA_NEGATIVA;
            double var = 0d;
            if (coperto == COPERTURA_POSITIVA) {
                var = this.getRischioMercato(ss.getMisure());
            }
            risultato.addRisultatoControllo(ss.getCodiceCompleto(), new RisultatoControllo(this.getCodice(), esitoControlloPtf, var, coperto, null));
        }
		
		// Records the final VaRp and coverage on the overall result with the code chosen above.
		this.setRisultatoConDescrizione(esitoControlloPtf, varpPtf, coperturaPtf, codiceDescrizione);
		
		
		//RISCHIO
		risultato.getRisultatoComplessivo().getExtraInfoTitolo().put(INFO_AGGIUNTIVA_BENEFICIO_DIVERSIFICAZIONE, 
				String.valueOf(beneficio));

		return risultato;
	}

	@Override
	protected PtfIsr getPtfInEssere(RichiestaSuitability richiesta) {
		// The original portfolio is the in-force one.
		return richiesta.getPtfOriginale();
	}

	@Override
	protected double getSogliaRischioSingoloTitolo(RichiestaSuitability richiesta) {
		// Not supported by this check; it always throws.
		throw new UnsupportedOperationException("soglia di rischio mercato sul singolo titolo non prevista");
	}

	@Override
  protected int eseguiControlloMigliorativo(RichiestaSuitability richiesta, double varpPtfMantengo, double varpPtf) {
  	// The improvement logic lives inline in eseguiCheck, so this hook always throws.
  	throw new UnsupportedOperationException();
  }

}
