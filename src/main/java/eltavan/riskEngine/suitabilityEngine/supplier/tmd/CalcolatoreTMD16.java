/*
 * Computes the TMD value under version 16 rules and logs each input at debug level. calcolaTMD
 * resolves the ParametriCatalogo16 for the balance and rejects a missing entry. calcolaTMD16 takes
 * an entry that is already resolved. Both reach calcolaTMD16Common, which returns a catalogue TRD
 * when one is set. Otherwise it gathers the annual maximum cost, management fees, entry plus exit
 * cost, liquidity and expiry, then calls calcolaTempoDetenzione. That method derives the cut-off,
 * a non-negative duration and ttm, then takes the catalogue TMD origin when set or computes one.
 * It returns the shared CalcolatoreTmd result without a cap.
 */
package eltavan.riskEngine.suitabilityEngine.supplier.tmd;

import it.eltavan.utility.CodeUtility;
import it.eltavan.utility.engines.EngineUtils;

import java.util.Calendar;
import java.util.Date;

import org.apache.log4j.Logger;

import eltavan.riskEngine.suitabilityEngine.configurazione.SEVariablesI;
import eltavan.riskEngine.suitabilityEngine.model.SaldoSuitability;
import eltavan.riskEngine.suitabilityEngine.model.governance.impl.ParametriCatalogo16;
import eltavan.riskEngine.suitabilityEngine.supplier.GestoreSuitability;
import eltavan.riskEngine.tmd.supplier.CalcolatoreTmd;

/**
 * VERSIONE 16 CALCOLO TMD
 *
 */
public class CalcolatoreTMD16 implements CalcolatoreTMDI {

	private static final Logger LOGGER = Logger.getLogger(CalcolatoreTMD16.class);


	@Override
	public double calcolaTMD(SaldoSuitability saldo, String modelloServizio) {

		GestoreSuitability gs = GestoreSuitability.getInstance();

		String codiceSotto = saldo.getCodiceCatalogo();
		// The same code serves as the lookup key and as the code passed on to the calculation.
		String codiceCatalogo = codiceSotto;

		ParametriCatalogo16 ppSotto = (ParametriCatalogo16)gs.getParametroCatalogo(codiceSotto);
		ParametriCatalogo16 ppToCheck = ppSotto;
		LOGGER.debug("calcoloTMD codiceUsato: "+codiceCatalogo);

		// A missing catalogue entry is logged and rejected before any calculation.
		if(ppToCheck == null) {
			LOGGER.error("Errore titolo: "+ codiceSotto + " non trovato nel catalogoTitoli");
			throw new IllegalArgumentException("Errore titolo: "+ codiceSotto + " non trovato nel catalogoTitoli");
		}

		return calcolaTMD16Common(ppToCheck,codiceCatalogo, saldo.getDataInizio(), modelloServizio);
	}

	private double calcolaTMD16Common(ParametriCatalogo16 ppToCheck, String codiceCatalogo, Integer dataInizio, String modelloServizio) {

		GestoreSuitability gs = GestoreSuitability.getInstance();

		double trdByCatalogo = ppToCheck.getTrd();

		LOGGER.debug("calcoloTMD trdGoverncance:" + trdByCatalogo);


		double tmdByCatalogo = ppToCheck.getTmd();

		LOGGER.debug("calcoloTMD tmdGoverncance:" + tmdByCatalogo);


		// -1 marks an unset TRD; any other value is returned as is, before any cost, date or
		// liquidity lookup.
		if(!EngineUtils.areEqual(-1d, trdByCatalogo))
			return trdByCatalogo;

		int illiquido = ppToCheck.getIlliquido();

		LOGGER.debug("calcoloTMD illiquido:" + illiquido);

		long dataAcqOemissione = CalcolatoreTMDHelper.calcolaDataAcquisto(codiceCatalogo,dataInizio);

		Double costoMassimoAnnuo = gs.getParametri().getCostoMassimoAnnuo(modelloServizio);

		LOGGER.debug("calcoloTMD data Acquisto o Emissione: " + new Date(dataAcqOemissione));


		// Unlike version 14, the configured value is not divided by 100; a missing or zero value
		// takes SEVariablesI.DEFAULT_CMA.
		if(costoMassimoAnnuo==null || EngineUtils.areEqual(costoMassimoAnnuo, 0d))
			costoMassimoAnnuo = SEVariablesI.DEFAULT_CMA.doubleValue();

		LOGGER.debug("calcoloTMD costoMassimoAnnuo:" + costoMassimoAnnuo);

		// isTtm is always 0 on this path.
		int isTtm = 0;

		double manFees = ppToCheck.getManFees();
		LOGGER.debug("calcoloTMD manFees:" + manFees);

		// Entry and exit costs are added with no weighting by type, unlike the 60% entry rule of
		// version 13.
		double costoTotale = ppToCheck.getCostoEntrata() + ppToCheck.getCostoUscita();
		LOGGER.debug("calcoloTMD costoTotale:" + costoTotale);

		double indicatoreLiquidita = CalcolatoreTMDHelper.getRischioLiquidabilita(codiceCatalogo, ppToCheck.getCodiceIsin(), 100d);
		LOGGER.debug("calcoloTMD indicatoreLiquidita:" + indicatoreLiquidita);

		Date now = new Date();

		LOGGER.debug("calcoloTMD DATA ODIERNA :" + now);

		// A missing expiry becomes now; the duration is clamped at 0 later, so it never goes
		// negative when the purchase or issue date is after the expiry.
		Date dataScadenza = ppToCheck.getDataScadenza()!=null ? ppToCheck.getDataScadenza().getTime() : now;

		LOGGER.debug("calcoloTMD DATA SCADENZA :" + dataScadenza);

		return calcolaTempoDetenzione(new Date(dataAcqOemissione), dataScadenza, costoMassimoAnnuo, manFees, indicatoreLiquidita, costoTotale, isTtm, illiquido, tmdByCatalogo);
	}


	public double calcolaTMD16(ParametriCatalogo16 pc, String codiceCatalogo, String modelloServizio, Integer dataInizio) {

		return calcolaTMD16Common(pc, codiceCatalogo, dataInizio, modelloServizio);

	}

	public double calcolaTempoDetenzione(Date dataAcqOemissione, Date dataScadenza,
			double costoMassimoAnnuo, double costiRicorrenti, double indicatoreLiquidita, double costoTotale, int isTtm, int illiquido, double tmdOriginByCatalogo) {

		CodeUtility.fakeParamsUsage(illiquido);

		//differenza tra data elaborazione e data di acquisto, serve a predisporre un correttivo quando data di acquisto e minore di data dell'elaborazione
		Date now = new Date();
		// Cut-off is the later of now and the purchase or issue date.
		Date dataCutOff = now.before(dataAcqOemissione)?dataAcqOemissione:now;

		//durata di un titolo: calcolata come differenza tra data di scadenza (emissione) e data di acquisto in anni.
		double durata = Math.max(CalcolatoreTMDHelper.millisToYear(dataScadenza.getTime()-dataAcqOemissione.getTime()),0d);

		// Fixed inputs to the shared calculator: no maximum level (NaN), a floor of 0, zero entry
		// and extra placement costs, and the whole total cost counted as exit cost.
		double livelloMax = Double.NaN;
		int tmdFloor = 0;
		int costiEntrata = 0;
		double costiUscita = costoTotale;
		int extraCollocamento = 0;

		double ttm = CalcolatoreTmd.calcolaTtm(1, isTtm, livelloMax, durata, dataCutOff, dataAcqOemissione);


		double tmdOrigin;

		//tmd origin da catalogo, se non e impostato viene calcolato.
		if(!EngineUtils.areEqual(tmdOriginByCatalogo,-1d))
			tmdOrigin = tmdOriginByCatalogo;
		else
			tmdOrigin = CalcolatoreTmd.calcolaTMDOrigin(1,extraCollocamento,costiEntrata,costiUscita,indicatoreLiquidita,costoMassimoAnnuo,costiRicorrenti,ttm);


		// Cut-off and purchase date are passed in this order, as in version 14, whereas version 13
		// passes the purchase date first.
		double tmd = CalcolatoreTmd.calcolaTMD(tmdOrigin,ttm,isTtm,dataCutOff,dataAcqOemissione,durata,tmdFloor);

		// Every logged value is computed before this check, so the log level affects only output,
		// never the result.
		if(LOGGER.isDebugEnabled() || LOGGER.isTraceEnabled()) {
			LOGGER.debug("INIZIO CALCOLO TEMPO DETENZIONE: ");
			LOGGER.debug("DATA CUTOFF :" + dataCutOff);
			LOGGER.debug("DURATA :" + durata);
			LOGGER.debug("TMD FLOOR :" + tmdFloor);
			LOGGER.debug("COSTI ENTRATA :" + costiEntrata);
			LOGGER.debug("COSTI USCITA :" + costiUscita);
			LOGGER.debug("TTM:" + ttm);
			LOGGER.debug("TMD ORIGIN :" + tmdOrigin);
			LOGGER.debug("TMD CALCOLATO :" + tmd);
		}

		return tmd;
	}



	/**
	 * Only the (saldo, modelloServizio) entry point works in this version; both other overloads
	 * always throw.
	 */
	@Override
	public double calcolaTMD(SaldoSuitability saldo, double ctvDelta, Calendar dataElaborazione) {
		throw new UnsupportedOperationException("Metodo di calcolo TMD non supportato");
	}

	@Override
	public double calcolaTMD(SaldoSuitability saldo, String codiceModelloServizio, long dataTMD, double peso) {
		throw new UnsupportedOperationException("Metodo di calcolo TMD non supportato");
	}



}
