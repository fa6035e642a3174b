/*
 * Static helpers shared by the TMD calculators: millisecond-to-day and millisecond-to-year
 * conversions based on a 365-day year, and purchase and maturity dates taken from the position or
 * the catalogue with a fallback to now. They also provide the maximum annual cost (defaulting to
 * 1), weighted entry costs for illiquid positions, and a liquidability indicator taken from the
 * ISR engine or else the catalogue default. getBucketMassimo scans the time-horizon buckets held
 * in GestoreSuitability.
 */
package eltavan.riskEngine.suitabilityEngine.supplier.tmd;

import it.eltavan.utility.engines.EngineDateUtils;
import it.eltavan.utility.engines.EngineUtils;

import java.util.Date;

import eltavan.riskEngine.isr.model.TitoloISR;
import eltavan.riskEngine.isr.supplier.GestoreIsr;
import eltavan.riskEngine.suitabilityEngine.model.SaldoSuitability;
import eltavan.riskEngine.suitabilityEngine.model.governance.BucketI;
import eltavan.riskEngine.suitabilityEngine.model.governance.impl.ParametriCatalogo4;
import eltavan.riskEngine.suitabilityEngine.model.governance.impl.ParametriCatalogoBase;
import eltavan.riskEngine.suitabilityEngine.supplier.GestoreSuitability;

public class CalcolatoreTMDHelper {

	public static final double COSTANTE_TMD = 0.01d;
	/**
	 * Equals 7.01.
	 */
	public static final double MAX_TMD = 7 + COSTANTE_TMD;
	public static final int FLAG_SCADENZA_FALSE = 0;
	public static final int FLAG_SCADENZA_TRUE = 1;
	
	/**
	 * 
	 * @param dataA
	 * @param dataB
	 * @return Anni presenti tra le due date
	 */
	public static double anniResidui(final Date dataA, final Date dataB) {
		// 31536000000 is 1000*3600*24*365 milliseconds, the same year that millisToYear uses. The
		// result is negative when dataB precedes dataA.
		double millisResiduiDouble = dataB.getTime() - dataA.getTime();
		return millisResiduiDouble / 31536000000d;
	}

	public static double millisToDays(long millisTime) {
		// The long overloads convert to double first, so the division keeps its fractional part.
		return millisToDays((double) millisTime);
	}
	
	public static double millisToYear(long millisTime) {
		return millisToYear((double) millisTime);
	}

	public static double millisToYear(double millisTime) {
		// Example: 31,536,000,000 ms gives 1.0, and 15,768,000,000 ms gives 0.5.
		return millisTime / 1000 / 3600 / 24 / 365d;
	}

	public static double millisToDays(double millisTime) {
		return millisTime / 1000 / 3600 / 24d;
	}

	/**
	 * Costi di ingresso pesati, considerati solo per i titoli illiquidi.
	 * @param saldo
	 * @param peso
	 */
	public static double getCostiIngressoTMD(SaldoSuitability saldo, double peso) {
		// A position-level cost overrides the catalogue cost, and the result is scaled by peso.
		// For example, a cost of 2.0 with peso 0.5 gives 1.0 when GestoreSuitability reports the
		// position as illiquid, and 0 otherwise.
		double costo = GestoreSuitability.getInstance().getParametroCatalogo(saldo.getCodiceCatalogo()).getCosto();
		if (saldo.getCostoInCatalogo() != null)
			costo = saldo.getCostoInCatalogo();
		costo *= peso;
		return GestoreSuitability.getInstance().isIlliquido(saldo) ? costo : 0;
	}

	public static Double getCostoMassimoAnnuo(String modelloServizio) {
		Double costoMassimoAnnuo = GestoreSuitability.getInstance().getParametri().getCostoMassimoAnnuo(modelloServizio);
		if (costoMassimoAnnuo == null || EngineUtils.areEqual(costoMassimoAnnuo, 0.0d))
			costoMassimoAnnuo = new Double(1.d);
		return costoMassimoAnnuo;
	}

	/**
	 * Priority order: the position's integer date, then the catalogue purchase date, then now. Any
	 * result of 0 or less, including the 0 left when neither source is present, is replaced by the
	 * current time.
	 */
	public static long calcolaDataAcquisto(String codiceTitolo, Integer dataSaldo) {
		long dataAcquistoMillis = 0;
		if (dataSaldo != null)
			dataAcquistoMillis = (EngineDateUtils.intToCalendar(dataSaldo)).getTimeInMillis();
		else if (GestoreSuitability.getInstance().getParametroCatalogo(codiceTitolo).getDataAcquisto() != null)
			dataAcquistoMillis = GestoreSuitability.getInstance().getParametroCatalogo(codiceTitolo).getDataAcquisto().getTimeInMillis();
		if (dataAcquistoMillis <= 0)
			dataAcquistoMillis = (new Date()).getTime();
		return dataAcquistoMillis;
	}

	/**
	 * Same resolution order as for the purchase date, here fed with the position's end date. The
	 * catalogue fallback reads the entry as ParametriCatalogo4.
	 */
	private static long calcolaDataScadenza(String codiceTitolo, Integer dataSaldo) {
		long dataScadenzaMillis = 0;
		if (dataSaldo != null)
			dataScadenzaMillis = (EngineDateUtils.intToCalendar(dataSaldo).getTime()).getTime();
		else if (GestoreSuitability.getInstance().getParametroCatalogo(codiceTitolo).getDataScadenza() != null) {
			ParametriCatalogo4 pc = (ParametriCatalogo4) GestoreSuitability.getInstance().getParametroCatalogo(codiceTitolo);
			dataScadenzaMillis = pc.getDataScadenza().getTime().getTime();
		}
		if (dataScadenzaMillis <= 0)
			dataScadenzaMillis = (new Date()).getTime();
		return dataScadenzaMillis;
	}

	public static long calcolaDataAcquisto(SaldoSuitability saldo) {
		return calcolaDataAcquisto(saldo.getCodiceCatalogo(),saldo.getDataInizio());
	}
	
	public static long calcolaDataScadenza(SaldoSuitability saldo) {
		long dataScadenzaMillis = 0;
		dataScadenzaMillis = calcolaDataScadenza(saldo.getCodiceCatalogo(),saldo.getDataFine());
		return dataScadenzaMillis;
	}
	
	/**
	 * The ISR indicator is looked up by codiceRischio and scaled by peso. codiceTitolo is used
	 * only for the fallback, whose catalogue default is returned without peso. If there is no
	 * catalogue entry either, the result is 0.
	 */
	public static double getRischioLiquidabilita(String codiceTitolo, String codiceRischio, double peso) {
		// rischio di liquidabilità
		String codicePerCalcoloLiquidabilita = codiceRischio;
		// utilizzo una chiamata specifica al motore ISR per ottenere
		// l'indicatore di liquidabilità
		TitoloISR titoloIsr = GestoreIsr.getInstance().getTitoloIsr(codicePerCalcoloLiquidabilita);
		if (null != titoloIsr && !Double.isNaN(titoloIsr.getIndicatoreLiquidita())) {
			double rischioLiquidabilita = titoloIsr.getIndicatoreLiquidita();
			rischioLiquidabilita *= peso;
			return rischioLiquidabilita;
		}
		// utilizzo il valore di default del catalogo
		ParametriCatalogoBase parametroCatalogo = (ParametriCatalogoBase) GestoreSuitability.getInstance().getParametroCatalogo(codiceTitolo);
		if (null != parametroCatalogo)
			return parametroCatalogo.getRischioLiquidabilitaDefault();
		return 0; 
	}

	public static double getRischioLiquidabilita(SaldoSuitability saldo, double peso) {
		return getRischioLiquidabilita(saldo.getCodiceCatalogo(), saldo.getCodiceRischio(), peso);
	}
	
	/**
	 * @return il bucket con l'estremo minimo più alto
	 */
	public static BucketI getBucketMassimo() {
		// The strict comparison keeps the first bucket among those with equal minimums, and an
		// empty list yields null.
		BucketI bMax = null;
		for (final BucketI b : GestoreSuitability.getInstance().getParametri().getOrizzontiTemporali()) {
			if (bMax == null) {
				bMax = b;
			} else {
				if (b.getMinimo() > bMax.getMinimo()) {
					bMax = b;
				}
			}
		}
		return bMax;
	}
}
