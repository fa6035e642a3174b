package eltavan.riskEngine.suitabilityEngine.supplier.tmd;

import it.eltavan.utility.engines.EngineUtils;

import java.util.Calendar;
import java.util.GregorianCalendar;

import org.apache.log4j.Logger;

import eltavan.riskEngine.suitabilityEngine.model.SaldoSuitability;
import eltavan.riskEngine.suitabilityEngine.model.governance.impl.ParametriCatalogo4;
import eltavan.riskEngine.suitabilityEngine.supplier.GestoreSuitability;
import eltavan.riskEngine.tmd.supplier.CalcolatoreTmd;

/**
 * Classe deputato al calcolo del valore TMD per il servizio di SUITABILITY versione 4 a partire
 * dai dati passati
 *
 */
public class CalcolatoreTMD4 implements CalcolatoreTMDI {
	
	private static final Logger LOGGER=Logger.getLogger(CalcolatoreTMD4.class);
	
	/** Massima differenza tra Anno inizio e Anno fine */
	private static final int MAX_DIFF_ANNI_BISESTILE = 100;
	
	
	@Override
	public double calcolaTMD(SaldoSuitability saldo, String modelloServizio) {
	
		double tr = 0.;
			
		ParametriCatalogo4 pc = (ParametriCatalogo4) GestoreSuitability.getInstance()
				.getParametroCatalogo(saldo.getCodiceCatalogo());
		
		long dataAcquisto = CalcolatoreTMDHelper.calcolaDataAcquisto(saldo);
		
		long dataScadenza = CalcolatoreTMDHelper.calcolaDataScadenza(saldo);
		
		Double costoMassimoAnnuo = GestoreSuitability.getInstance().getParametri().getCostoMassimoAnnuo(modelloServizio);
		
		/* Gestione C.S.A. nullo o pari a zero */
		if (costoMassimoAnnuo==null || EngineUtils.areEqual(costoMassimoAnnuo, 0.)) {
			// Fallback to the global default C.S.A., then converted from percent to a fraction,
			// e.g. 2.5 becomes 0.025.
			costoMassimoAnnuo = new Double(GestoreSuitability.getInstance().getCsaDefault());
		}
		costoMassimoAnnuo = costoMassimoAnnuo / 100;
		
		/* Mi arriva il costo della singola quota e mi serve in %.
		 * Per poterlo fare è sufficiente dividerlo per 100. */
		Double costo = pc.getCosto() / 100;
		
		/* Genero un calendar relativo alla data di acquisto e vi imposto anche l'ora */
		Calendar dataAcquistoCal = new GregorianCalendar();
		dataAcquistoCal.setTimeInMillis(dataAcquisto);
		// Only the hour is replaced; minutes and seconds from the purchase millis remain.
		dataAcquistoCal.set(Calendar.HOUR_OF_DAY, GestoreSuitability.getInstance().getOraPerDataEmissione());
		
		Calendar dataScadenzaCal = new GregorianCalendar();
		dataScadenzaCal.setTimeInMillis(dataScadenza);
		
		// Items neither partially liquid nor illiquid keep tr at 0.
		if(pc.isParzialmenteLiquido()){
	
			final int IS_TTM_DATA = 0;
			
			
			LOGGER.debug("calcolaTMD4() - "
					+ "Codice Catalogo["+saldo.getCodiceCatalogo()
					+ "] - isTTM["+IS_TTM_DATA
					+ "] - Costo["+costo
					+ "] - Costo Massimo Annuo["+costoMassimoAnnuo
					+ "] - Rischio Liquidabilita["+pc.getRischioLiquidabilitaDefault()
					+ "] - Data Acquisto Cal["+(dataAcquistoCal.getTime())
					+ "] - Data Scadenza(["+(pc.getDataScadenza().getTime())+"]");
			
			/* caso PCT inf , durata inf o AltriStrum -> Liquido -> porzione non soggetta a TTM.*/
			tr = calcolaTempoDetenzione(dataAcquistoCal, 
					pc.getDataScadenza(), 
					costoMassimoAnnuo,
					costo,
					pc.getRischioLiquidabilitaDefault(),
					IS_TTM_DATA);
	
		} else if (pc.isIlliquido()) {
			
			/* un titolo illiquido è SEMPRE soggetto a Tempo Minimo di Detenzione */
			final int IS_TTM_DATA = 1;
			
			
			LOGGER.debug("calcolaTMD4() - "
					+ "Codice Catalogo["+saldo.getCodiceCatalogo()
					+ "] - isTTM["+IS_TTM_DATA
					+ "] - Costo["+costo
					+ "] - Costo Massimo Annuo["+costoMassimoAnnuo
					+ "] - Rischio Liquidabilita["+pc.getRischioLiquidabilitaDefault()
					+ "] - Data Acquisto Cal["+(dataAcquistoCal.getTime())
					+ "] - Data Scadenza(["+(pc.getDataScadenza() == null ? null : pc.getDataScadenza().getTime())+"]");
			
			/* caso opposto al punto precedente:
			 * tutto impostato di default e isTTM impostato a true perchè si tratta di titolo illiquido.
			 */
			tr = calcolaTempoDetenzione(dataAcquistoCal, 
					dataScadenzaCal, 
					costoMassimoAnnuo, 
					costo,
					pc.getRischioLiquidabilitaDefault(),
					IS_TTM_DATA);
		} 
		
		return tr;
	}
	
	public double calcolaTempoDetenzione (
			Calendar dataAcquisto,
			Calendar dataScadenza,
			double costoMassimoAnnuo,
			double costo,
			double indicatoreLiq,
			int isTtm){
		
		
		/* La fine del periodo di riferimento per il calcolo del Tempo minimo di Detenzione
		 * è rappresentato dalla data odierna. 
		 * Tuttavia potrebbe essere che il Tempo di partenza è una data successiva alla data odierna.
		 * In questo caso si imposta, come data di fine, la data di partenza */
		Calendar dataNow = Calendar.getInstance();
		// Elapsed time is measured up to the later of now and purchase, so it is never negative.
		if(dataNow.before(dataAcquisto)){
			dataNow = dataAcquisto;
		}
		
		final double durata = CalcolatoreTMDHelper.millisToYear(dataScadenza.getTime().getTime() 
				- dataAcquisto.getTime().getTime()); 
		
		final double ttm = CalcolatoreTmd.calcolaTtm(1,
				isTtm,
				Double.NaN,
				durata,
				dataNow.getTime(), 
				dataAcquisto.getTime());
		
		// Recurring costs and the fourth argument are passed as 0, so only cost, liquidity and
		// C.S.A. drive the origin value.
		final double tmdOrigin = CalcolatoreTmd.calcolaTMDOrigin(1,
				0, /* obsoleto */
				0, /* obsoleto */
				costo,
				indicatoreLiq,
				costoMassimoAnnuo,
				0, /* obsoleto */
				0 /* obsoleto */);
		
		double tmd = CalcolatoreTmd.calcolaTMD(tmdOrigin,
				ttm,
				isTtm,
				dataNow.getTime(),
				dataAcquisto.getTime(),
				durata,
				0);//obsoleto

		LOGGER.debug("calcolaTempoDetenzione4() - "
				+ "Durata["+durata
				+ "] - TTM["+ttm
				+ "] - TMD Origine["+tmdOrigin
				+ "] - TMD["+tmd+"]"
				);
		
		/* Il valore di ritorno va corretto per gli anni bisestili
		 * compresi tra l'anno di acquisto e quello di scadenza */
		if (!EngineUtils.areEqual(tmd, 0.)) {
			/* Controllo se c'è stato il passaggio per gli anni bisestile */
			double correttivoBisestile = countBisestili(dataAcquisto.get(Calendar.YEAR), 
					dataScadenza.get(Calendar.YEAR)) / 365.0;
			
			tmd -= correttivoBisestile;
			
			LOGGER.debug("calcolaTempoDetenzione4() - "
					+ "Durata["+durata
					+ "] - TTM["+ttm
					+ "] - TMD Origine["+tmdOrigin
					+ "] - TMD Corretivo Bisestile["+tmd
					+ "]"
					);
		}
		
		return tmd;
	}
	
	private int countBisestili (final int yearInizio, final int yearFine) {
		int anniBisestili = 0;
		
		// Spans over 100 years give no correction; a start year after the end year also gives 0,
		// because the loop never runs.
		if( (yearFine - yearInizio) > MAX_DIFF_ANNI_BISESTILE)
			return 0;
		
		GregorianCalendar cal = new GregorianCalendar();
		
		for (int year=yearInizio; year <= yearFine;year++) {
			if(cal.isLeapYear(year))
				anniBisestili++;
		}
		
		return anniBisestili;
	}

	@Override
	public double calcolaTMD(SaldoSuitability saldo, double ctvDelta,Calendar dataElaborazione) {
		throw new UnsupportedOperationException("Metodo di calcolo TMD non supportato");
	}

	@Override
	public double calcolaTMD(SaldoSuitability saldo,String codiceModelloServizio,long dataTMD,double peso) {
		throw new UnsupportedOperationException("Metodo di calcolo TMD non supportato");
	}
}
