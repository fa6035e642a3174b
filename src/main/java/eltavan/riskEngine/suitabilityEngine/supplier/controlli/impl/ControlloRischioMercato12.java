/*
 * Runs a suitability check on market risk (VaR) and portfolio coverage, then records the outcome
 * per security and for the whole request. eseguiCheck computes risk and statistics for the
 * original and purchase-delta portfolios and compares them with thresholds from the client's
 * tolerance profile. Under re-profiling it repeats every test with the old MiFID parameters and
 * can replace the new outcome with the old one. The threshold helpers read the GestoreSuitability
 * singleton. determinaSogliaPatrimonio buckets wealth into a configured band, and that band is
 * part of the key for the penalty lookup that can override the VaR threshold.
 */
package eltavan.riskEngine.suitabilityEngine.supplier.controlli.impl;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

import eltavan.riskEngine.isr.model.PtfIsr;
import eltavan.riskEngine.suitabilityEngine.configurazione.SEVariablesI;
import eltavan.riskEngine.suitabilityEngine.model.ParametriMifid;
import eltavan.riskEngine.suitabilityEngine.model.RichiestaSuitability;
import eltavan.riskEngine.suitabilityEngine.model.RisultatoControllo;
import eltavan.riskEngine.suitabilityEngine.model.RisultatoControlloCompleto;
import eltavan.riskEngine.suitabilityEngine.model.SaldoSuitability;
import eltavan.riskEngine.suitabilityEngine.model.governance.ProfiloTolleranzaI;
import eltavan.riskEngine.suitabilityEngine.model.governance.impl.SogliaPenalizzazione;
import eltavan.riskEngine.suitabilityEngine.model.governance.impl.SogliaPenalizzazioneKey;
import eltavan.riskEngine.suitabilityEngine.supplier.GestoreSuitability;
import eltavan.riskEngine.suitabilityEngine.supplier.controlli.ControlloSuitabilityI;
import eltavan.riskEngine.var.dataObject.Misure;

public class ControlloRischioMercato12 extends AbstractControlloSuitability implements ControlloSuitabilityI {
	
	private static final Logger logger = Logger.getLogger(ControlloRischioMercato12.class);
	
	/**
	 * Keys under which eseguiCheck stores the new VaR, coverage and thresholds in the overall
	 * result's extra info.
	 */
	public static final String VAR_NEW = "VAR_NEW";
	public static final String COPERTURA_NEW = "COPERTURA_NEW";
	private static final String VAR_OLD = "VAR_OLD";
	public static final String SOGLIA_RM = "SOGLIA_RM";
	private static final String SOGLIA_COPERTURA_RM = "SOGLIA_COPERTURA_RM";
	
	/**
	 * Numeric risk-profile codes at or above this value are treated as legal persons by
	 * isPersonaGiuridica12.
	 */
	private static final int MIN_CODICE_PERSONAGIURIDICA = 10;
		
	public ControlloRischioMercato12() {
		// Sets the inherited code field, which the per-security results read back through
		// getCodice().
		this.COD = "RMMIGL_12";
	}
	
	@Override
	public RisultatoControlloCompleto eseguiCheck(RichiestaSuitability richiesta) {
		
		int esitoControllo = 0;
		int esitoControlloMifidOld = 0;
		
		int esitoPreliminare = 0;
		int esitoPreliminareMifidOld = 0;
		
		String codiceDescrizione = null;
		String codiceDescrizioneMifidOld = null;
		
		boolean eseguiMigliorativo = false;
		boolean eseguiMigliorativoMifidOld = false;
		
		super.calcolaMisure(richiesta);
		//calcolare statistiche per prendere da li la copertura percentuale

		PtfIsr ptfInEssere = getPtfInEssere(richiesta);
		// Only the original and delta portfolios are computed here; richiesta.getPtf() measures
		// and statistics are read as they stand after super.calcolaMisure.
		ptfInEssere.calcolaTutteMisureRischio(richiesta.getParametriCalcolo());
		ptfInEssere.calcolaStatistiche(); //va chiamato dopo il calcolo del rischio
		
		PtfIsr ptfDeltaAcquisto = richiesta.getPtfDeltaAcquisto();
		ptfDeltaAcquisto.calcolaTutteMisureRischio(richiesta.getParametriCalcolo());
		ptfDeltaAcquisto.calcolaStatistiche();
	
		
		double varpPtfOriginale = getRischioMercato(ptfInEssere.getMisure());
		double varpPtf = getRischioMercato(richiesta.getPtf().getMisure());
		// Coverage is stored as a percentage and turned into a fraction so it can be compared with
		// the thresholds: 85 becomes 0.85.
		double coperturaPtf = richiesta.getPtf().getStatistiche().getCoperturaPerc() / 100;
		
		// An empty purchase delta counts as fully covered (1), so the delta-coverage test cannot
		// fail when nothing is being bought.
		double coperturaPtfDelta = ptfDeltaAcquisto.getSaldi().isEmpty()? 1 : ptfDeltaAcquisto.getStatistiche().getCoperturaPerc() / 100;
		double sogliaRischio = getSogliaRischioMercato(richiesta);
		double sogliaCopertura = getSogliaCoperturaRischioMercato(richiesta);
		double sogliaCoperturaAc = getSogliaCoperturaAcquistoRischioMercato(richiesta);
		
		// Either coverage shortfall forces a KO even when the VaR is within its threshold, through
		// esitoPreliminare.
		boolean coperturaOK = coperturaPtf >= sogliaCopertura;
		boolean coperturaDeltaOK = coperturaPtfDelta >= sogliaCoperturaAc;
		
		//controllo combinato su copertura e varp
		if( !coperturaOK || !coperturaDeltaOK ){
			esitoPreliminare=2;
		}
	
		if( varpPtf > sogliaRischio || esitoPreliminare == 2){
			esitoControllo = 2;
			codiceDescrizione = "304";
		}
		
		double sogliaRischioMifidOld = 0;
		double sogliaCoperturaMifidOld =  0;
		double sogliaCoperturaAcMifidOld = 0;							
		boolean coperturaOKMifidOld = true;
		boolean coperturaDeltaOKMifidOld = true;

		// The same portfolio tests are repeated against the old MiFID parameters. Outside
		// re-profiling the old flags stay true and the old outcome stays 0, so later old-side
		// branches do nothing.
		if(richiesta.isCheckRiprofilature()) { 
			sogliaRischioMifidOld = getSogliaRischioMercato(richiesta, richiesta.getParametriMifidOld(), richiesta.isRichiestaPacOld12());
			sogliaCoperturaMifidOld = getSogliaCoperturaRischioMercato(richiesta, richiesta.getParametriMifidOld());
			sogliaCoperturaAcMifidOld = getSogliaCoperturaAcquistoRischioMercato(richiesta, richiesta.getParametriMifidOld());							
			coperturaOKMifidOld = coperturaPtf >= sogliaCoperturaMifidOld;
			coperturaDeltaOKMifidOld = coperturaPtfDelta >= sogliaCoperturaAcMifidOld;							
			
			if( !coperturaOKMifidOld || !coperturaDeltaOKMifidOld){
				esitoPreliminareMifidOld=2;
			}
			
			if( varpPtf > sogliaRischioMifidOld || esitoPreliminareMifidOld == 2){
				esitoControlloMifidOld = 2;
				codiceDescrizioneMifidOld = "404";
			}
		}
		
		//controllo su singoli titoli
		
		Map<String, RisultatoControllo> esitiSingoloTitoloMifidOld = new HashMap<String, RisultatoControllo>();
		// esitoTitoli holds the worst per-security outcome. A single security at 2 blocks both
		// downgrades to 1 below.
		int esitoTitoli = 0;						
		int esitoTitoliMifidOld = 0;						

		List<SaldoSuitability> saldiPtfDeltaAcquisto = richiesta.getSaldiPtfDeltaAcquisto();
		for(SaldoSuitability sDelta : saldiPtfDeltaAcquisto){
			int esitoSingoloTitolo = 0;
			int esitoSingoloTitoloMifidOld = 0;
			
			sDelta.calcolaMisureRischio(richiesta.getParametriCalcolo()); //TODO: verificare che non esploda per strumenti che non hanno calcolabile la varp
			
			// A security without risk measures fails outright on both sides. Its result carries -1
			// as value and coverage, and no COD_ERR code is set for it.
			if(sDelta.getMisure() == null){
				esitoSingoloTitolo = 2;
				esitoTitoli = 2;
				esitoControllo = 2;
				RisultatoControllo rc = new RisultatoControllo(getCodice(), esitoSingoloTitolo, -1d, -1d, null);		
				this.risultato.addRisultatoControllo(sDelta.getCodiceCompleto(),rc);
				if(richiesta.isCheckRiprofilature()) {
					esitoSingoloTitoloMifidOld = 2;
					esitoControlloMifidOld = 2;
					esitoTitoliMifidOld = 2;
					RisultatoControllo rcMifidOld = new RisultatoControllo(getCodice(), esitoSingoloTitoloMifidOld, -1d, -1d, null);		
					esitiSingoloTitoloMifidOld.put(sDelta.getCodiceCompleto(),rcMifidOld);																	
				}
				continue;
			}
			
			double varPSaldoDelta = getRischioMercato( sDelta.getMisure());
			
			// A security fails when its VaR reaches the threshold (>=, unlike the strict > used
			// for the portfolio) and its value is positive, so zero-value positions never fail.
			if(varPSaldoDelta >= sogliaRischio && sDelta.getCtv() > 0){
				esitoSingoloTitolo = 2;
			} 
			
			esitoTitoli = Math.max(esitoTitoli, esitoSingoloTitolo);
		
			RisultatoControllo rc = new RisultatoControllo(getCodice(), esitoSingoloTitolo, varPSaldoDelta, 1d, null );		
			// The original catalogue code is copied into extra info when present, and into the
			// old-side result too, so both carry it.
			String value = sDelta.getProperty("COD_CATALOGO_ORIG");
			if (value != null)
				rc.getExtraInfoTitolo().put("COD_CATALOGO_ORIG", value);
			this.risultato.addRisultatoControllo(sDelta.getCodiceCompleto(),rc);
			
			if(richiesta.isCheckRiprofilature()) {
				if(varPSaldoDelta >= sogliaRischioMifidOld && sDelta.getCtv() > 0){
					esitoSingoloTitoloMifidOld = 2;
				}
				esitoTitoliMifidOld = Math.max(esitoTitoliMifidOld, esitoSingoloTitoloMifidOld);
				RisultatoControllo rcMifidOld = new RisultatoControllo(getCodice(), esitoSingoloTitoloMifidOld, varPSaldoDelta, 1d, null );		
				if (rc.getExtraInfoTitolo().get("COD_CATALOGO_ORIG") != null)
					rcMifidOld.getExtraInfoTitolo().put("COD_CATALOGO_ORIG", rc.getExtraInfoTitolo().get("COD_CATALOGO_ORIG"));
				esitiSingoloTitoloMifidOld.put(sDelta.getCodiceCompleto(),rcMifidOld);						
			}
		}
		//controllo migliorativo
		eseguiMigliorativo = esitoControllo == 2 && parametriControllo.isMigliorativoAbilitato();
		// Improvement rule: a KO becomes 1 when improvement is enabled, coverage holds, the new
		// VaR is below the original's and no security failed. For example, a VaR of 0.12 against
		// 0.15 originally passes even above a threshold of 0.10.
		if(coperturaOK && eseguiMigliorativo) {
			if(varpPtf < varpPtfOriginale && esitoTitoli == 0) {
				esitoControllo = 1;
				codiceDescrizione = null;
			}
		}

		// The old-side improvement needs re-profiling as well, because coperturaOKMifidOld
		// defaults to true.
		eseguiMigliorativoMifidOld = richiesta.isCheckRiprofilature() && esitoControlloMifidOld == 2 && parametriControllo.isMigliorativoAbilitato();
		if(coperturaOKMifidOld && eseguiMigliorativoMifidOld) {
			if(varpPtf < varpPtfOriginale && esitoTitoliMifidOld == 0) {
				esitoControlloMifidOld = 1;
				codiceDescrizioneMifidOld = null;
			}
		}

		//check brutale su delta1
		if( esitoControllo == 2 && coperturaDeltaOK && saldiPtfDeltaAcquisto.size() > 0 && esitoTitoli == 0){
			// Reached when a KO remains, the delta has at least one position, delta coverage holds
			// and no security failed. The portfolio VaR and overall coverage are not rechecked
			// here.
			esitoControllo = 1;
			codiceDescrizione = null;
		}

		// Same downgrade rule applied to the old-side outcome.
		if(richiesta.isCheckRiprofilature() && esitoControlloMifidOld == 2 && coperturaDeltaOKMifidOld && saldiPtfDeltaAcquisto.size() > 0 && esitoTitoliMifidOld == 0) {
			esitoControlloMifidOld = 1;
			codiceDescrizioneMifidOld = null;
		}	
		
		//lavori su codice errore complessivo per errore controllo
		this.risultato.getRisultatoComplessivo().getExtraInfoTitolo().put(VAR_NEW, varpPtf);
		this.risultato.getRisultatoComplessivo().getExtraInfoTitolo().put(VAR_OLD, varpPtfOriginale);
		this.risultato.getRisultatoComplessivo().getExtraInfoTitolo().put(COPERTURA_NEW, coperturaPtf);
		this.risultato.getRisultatoComplessivo().getExtraInfoTitolo().put(SOGLIA_RM, sogliaRischio);
		this.risultato.getRisultatoComplessivo().getExtraInfoTitolo().put(SOGLIA_COPERTURA_RM, sogliaCopertura);
		
		// The VaR_NEW/VAR_OLD/COPERTURA_NEW/SOGLIA_* extra info is written before this merge. When
		// the new outcome is 0 or 1, the old outcome, the old per-security results and the old
		// thresholds replace the new ones. An old KO then yields 9 instead of 2.
		if(richiesta.isCheckRiprofilature()) {
			boolean nonAdeguatoMifidOld = esitoControlloMifidOld == 2;
			boolean adeguatoOMiglMifidNew =  esitoControllo == 0 || esitoControllo == 1;
				
			if(adeguatoOMiglMifidNew) {
				esitoControllo = esitoControlloMifidOld;
				aggiornaRisultatiSingoliTitoli(esitiSingoloTitoloMifidOld);
				this.risultato.getRisultatoComplessivo().getExtraInfoTitolo().put(SOGLIA_RM, sogliaRischioMifidOld);
				this.risultato.getRisultatoComplessivo().getExtraInfoTitolo().put(SOGLIA_COPERTURA_RM, sogliaCoperturaMifidOld);
			}
			if (adeguatoOMiglMifidNew && nonAdeguatoMifidOld) {  // adeguato mifidNew e non adeguato mifidOld
				esitoControllo = 9;
			}
		}
		
		boolean isKO = esitoControllo == 2;
		// COD_ERR 304 is written only when the final outcome is 2, which after the merge can come
		// only from the new parameters.
		if (codiceDescrizione != null && isKO) {
			this.risultato.getRisultatoComplessivo().getExtraInfoTitolo().put("COD_ERR", codiceDescrizione);
			
			richiesta.aggiornaPrimoCodiceErrore(codiceDescrizione);
		}
		boolean isKORiprofilature = esitoControllo == 9;
		// With outcome 9 the old-side code 404 goes into COD_ERR and into the request's separate
		// old-MiFID error slot.
		if (codiceDescrizioneMifidOld != null && isKORiprofilature) {
			this.risultato.getRisultatoComplessivo().getExtraInfoTitolo().put("COD_ERR", codiceDescrizioneMifidOld);
			richiesta.aggiornaPrimoCodiceErroreMifidOld(codiceDescrizioneMifidOld);
		}
		
		//settiamo il risultato
		String codiceDescrizioneFinale = (String) risultato.getRisultatoComplessivo().getExtraInfoTitolo().get("COD_ERR");
		// The final code is read back from extra info, so it is null when neither branch above
		// wrote one.
		setRisultatoConDescrizione (esitoControllo, varpPtf, coperturaPtf, codiceDescrizioneFinale);
		
		return this.risultato;
	}

	/**
	 * Overridable hook choosing the baseline portfolio whose VaR the improvement rule compares
	 * against.
	 */
	protected PtfIsr getPtfInEssere(RichiestaSuitability richiesta) {
		return richiesta.getPtfOriginale();
	}

	protected double getSogliaRischioSingoloTitolo(RichiestaSuitability richiesta) {
		return getSogliaRischioMercato(richiesta);
	}


	protected double getSogliaCoperturaAcquistoRischioMercato(RichiestaSuitability richiesta) {
		return getSogliaCoperturaAcquistoRischioMercato(richiesta, richiesta.getParametriMifid());
	}
	
	/**
	 * Looks up the tolerance profile by the MiFID risk code and returns its coverage threshold for
	 * purchases, used on the delta portfolio.
	 */
	protected double getSogliaCoperturaAcquistoRischioMercato(RichiestaSuitability richiesta, ParametriMifid mifid) {
		String profiloRischio = mifid.getRischio();

		return GestoreSuitability.getInstance().getParametri().getProfiloTolleranza(profiloRischio).getSogliaVarCoperturaAcquisto();	
	}
	
	
	protected double getSogliaCoperturaRischioMercato(RichiestaSuitability richiesta) {
		return getSogliaCoperturaRischioMercato(richiesta, richiesta.getParametriMifid());
	}
	
	/**
	 * Same lookup, returning the coverage threshold applied to the whole portfolio.
	 */
	protected double getSogliaCoperturaRischioMercato(RichiestaSuitability richiesta, ParametriMifid mifid) {
		String profiloRischio = mifid.getRischio();
		
		return GestoreSuitability.getInstance().getParametri().getProfiloTolleranza(profiloRischio).getSogliaVarCopertura();	
	}
	

	
	/**
	 * Uses the current MiFID parameters and the request's current PAC flag.
	 */
	public double getSogliaRischioMercato(RichiestaSuitability richiesta) {
		return getSogliaRischioMercato(richiesta, richiesta.getParametriMifid(), richiesta.isRichiestaPac12());
	}
	
	/**
	 * Only the tolerance profile comes from the mifid argument. Wealth, the legal-person flag and
	 * the financial situation are always read from richiesta.getParametriMifid(), so the old-side
	 * call shares them with the new one.
	 */
	public double getSogliaRischioMercato(RichiestaSuitability richiesta, ParametriMifid mifid, boolean isPac) {
		String codiceProfiloRischio = mifid.getRischio();
		
		ProfiloTolleranzaI profiloRischio = GestoreSuitability.getInstance().getParametri().getProfiloTolleranza(codiceProfiloRischio);
		
		
		// Actual wealth is turned into its band so that it can match the penalty table key.
		double sogliaPatrimonio = determinaSogliaPatrimonio(richiesta.getParametriMifid().getDimensionePatrimonio(), isPersonaGiuridica12(richiesta.getParametriMifid()));
		double sogliaVar = profiloRischio.getSogliaVar();
		
		// PAC requests start from the profile's original coverage VaR value instead of the plain
		// VaR threshold.
		if(isPac) {
			sogliaVar = profiloRischio.getSogliaVarCoperturaOrig();
		}
		
		String situazioneFinanziaria = richiesta.getParametriMifid().getCodiceSituazioneFinanziaria();
		// A penalty entry keyed by profile, financial situation and wealth band overrides the
		// starting value, PAC included. Professional-by-right clients and qualified counterparties
		// keep the profile value.
		SogliaPenalizzazioneKey key = new SogliaPenalizzazioneKey(profiloRischio.getCodice(), situazioneFinanziaria, sogliaPatrimonio);		
		SogliaPenalizzazione sogliaPenalizzazione = GestoreSuitability.getInstance().getSogliaPenalizzazione(key);
		
		logger.debug("Profilo rischio : " + profiloRischio.getCodice());
		logger.debug("Situazione finanziaria: " + situazioneFinanziaria);
		logger.debug("Patrimonio effettivo: " + sogliaPatrimonio);

		String tipoIntestatario = richiesta.getInfoAggiuntive().get("TIPO_INTESTATARIO");					
		boolean clienteSenzaPenalizzazione = RichiestaSuitability.isClienteProfessionaleDiritto(tipoIntestatario) || RichiestaSuitability.isControparteQualificata(tipoIntestatario);
		if(sogliaPenalizzazione != null && !clienteSenzaPenalizzazione ){
			logger.debug("Valore soglia RM: " + sogliaPenalizzazione.getSogliaRM());
			sogliaVar = sogliaPenalizzazione.getSogliaRM();
		}
		
		return sogliaVar;
	}

	
	/**
	 * Returns the first configured band, in list order, that is greater than the wealth. With
	 * bands "100000,500000,1000000", a wealth of 300000 gives 500000. A wealth of 2000000 breaks
	 * nowhere, so sogliaPatrimonio stays 0 and the largest band, 1000000, is used. Any non-numeric
	 * entry throws NumberFormatException.
	 */
	public static double determinaSogliaPatrimonio(double patrimonioEffettivo, boolean isPersonaGiuridica) {
		double sogliaPatrimonio = 0;
		double maxSoglia = 0;
		String soglie = isPersonaGiuridica ? SEVariablesI.SOGLIE_PATRIMONIO_PG.getValue() : SEVariablesI.SOGLIE_PATRIMONIO.getValue();
		
		// Because the first greater entry wins, an unsorted list can yield a band that is not the
		// nearest one above the wealth.
		for (String sogliaString : soglie.split(",")) {
			double sogliaCorrente = Double.valueOf(sogliaString);
			//ricordiamoci la soglia maggiore
			maxSoglia = Math.max(maxSoglia, sogliaCorrente);
			//se il cliente ha patrimonio minore della soglia prendo la soglia corrente e smetto di cercare
			if (patrimonioEffettivo < sogliaCorrente) {
				sogliaPatrimonio = sogliaCorrente;
				break;
			}
		}
		
		//se non ho trovato il patrimonio soglia da tabella vuol dire che il patrimonio era maggiore dell'ultima soglia e prendo l'ultima
		if (sogliaPatrimonio == 0) {
			// Zero here also covers a band value of 0 being chosen, which the maximum then
			// replaces.
			sogliaPatrimonio = maxSoglia;
		}
		
		return sogliaPatrimonio;
	}
	
	/**
	 * Determina la penalizzazione
	 * @param profiloRischio
	 * @param situazioneFinanziaria
	 * @param patrimonioEffettivo
	 */
	public static double determinaPenalizzazione(String profiloRischio, String situazioneFinanziaria, double patrimonioEffettivo) {
		// The key is built from the patrimonioEffettivo passed in, exactly as given, unlike
		// getSogliaRischioMercato, which passes the band.
		SogliaPenalizzazioneKey key = new SogliaPenalizzazioneKey(profiloRischio, situazioneFinanziaria, patrimonioEffettivo);
		
		SogliaPenalizzazione sogliaPenalizzazione = GestoreSuitability.getInstance().getSogliaPenalizzazione(key);
		
		logger.debug("DETERMINAZIONE PENALTIES");
		logger.debug("Profilo rischio penalties: " + profiloRischio);
		logger.debug("Situazione finanziaria: " + situazioneFinanziaria);
		logger.debug("Patrimonio effettivo: " + patrimonioEffettivo);

		if(sogliaPenalizzazione != null  ){
			logger.debug("Valore penalties: " + sogliaPenalizzazione.getPercentualePenalizzazione());
			return sogliaPenalizzazione.getPercentualePenalizzazione();
		}
		// A multiplier of 1 is returned when no penalty entry exists.
		return 1;
		
	}

	/**
	 * Overridable hook selecting which risk measure is compared with the thresholds, here the VaR.
	 */
	protected double getRischioMercato(Misure misure) {
		return  misure.getVarp();
	}

	/**
	 * Checks if parametriMifid are relatives to a Persona Giuridica				 
	 * @param parametriMifid
	 */
	public static boolean isPersonaGiuridica12(ParametriMifid parametriMifid) {
				
		int codiceInt = 00;
		try {

			// The risk code is parsed as an integer: "12" gives true and "3" gives false.
			// Non-numeric codes, and a null code, which Integer.valueOf also rejects with
			// NumberFormatException, give false.
			codiceInt = Integer.valueOf(parametriMifid.getRischio());
		
			return codiceInt >= MIN_CODICE_PERSONAGIURIDICA;
			
		} catch (NumberFormatException e) {
			return false;
		}
	}
}
