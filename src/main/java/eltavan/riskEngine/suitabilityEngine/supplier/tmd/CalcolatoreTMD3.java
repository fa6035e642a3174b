/*
 * Returns 0 when no TMD title exists for the balance's catalog code. Otherwise it copies the
 * balance's start date and illiquid flag onto the catalog parameters and the title, has the title
 * compute its measures, and returns their TMD. The overloads taking a countervalue delta or a
 * weight throw UnsupportedOperationException.
 */
package eltavan.riskEngine.suitabilityEngine.supplier.tmd;

import it.eltavan.utility.CodeUtility;
import it.eltavan.utility.engines.EngineDateUtils;

import java.util.Calendar;
import java.util.Date;

import org.apache.log4j.Logger;

import eltavan.riskEngine.suitabilityEngine.model.SaldoSuitability;
import eltavan.riskEngine.suitabilityEngine.model.governance.ParametriCatalogoSuitabilityI;
import eltavan.riskEngine.suitabilityEngine.model.governance.impl.ParametriCatalogo3;
import eltavan.riskEngine.suitabilityEngine.supplier.GestoreSuitability;
import eltavan.riskEngine.tmd.model.TitoloTmd;
import eltavan.riskEngine.tmd.supplier.GestoreTmd;

/**
 * 
 * <p>
 * Calcolatore del valore TMD per il servizio di SUITABILITY versione 3
 * </p>
 *
 */
public class CalcolatoreTMD3 implements CalcolatoreTMDI{
	
	private static final Logger LOGGER=Logger.getLogger(CalcolatoreTMD3.class);

	/**
	 * 
	 * Metodo deputato al calcolo del valore TMD per il servizio di SUITABILITY versione 3 a partire dai dati passati
	 */
	@Override
	public double calcolaTMD(SaldoSuitability saldo, String modelloServizio) {
		CodeUtility.fakeParamsUsage(modelloServizio);
		return calcolaTMD3(saldo);
	}
	
	
	private double calcolaTMD3(SaldoSuitability saldo) {
		
		// A missing title returns 0 before any catalog parameters are read.
		TitoloTmd t=GestoreTmd.getInstance().getTitoloTmd(saldo.getCodiceCatalogo());
		
		if (t==null){
			return 0.;
		}else{
			ParametriCatalogoSuitabilityI pc = GestoreSuitability.getInstance().getParametroCatalogo(saldo.getCodiceCatalogo());
			if(pc instanceof ParametriCatalogo3) {
				// A null or zero start date takes the current moment as the purchase date. This
				// writes into the parameter object returned by the lookup, not a copy made here.
				if (saldo.getDataInizio() == null || saldo.getDataInizio().intValue() == 0) {
					((ParametriCatalogo3) pc).setDataAcquisto(Calendar.getInstance());
				} else {
					((ParametriCatalogo3) pc).setDataAcquisto(EngineDateUtils.intToCalendar(saldo.getDataInizio()));
				}
			}
			// The flag on the balance, when present, overrides the catalog value.
			int illiquido=(saldo.getIlliquido()==null)?pc.getIlliquido():saldo.getIlliquido(); //prendo quello che mi viene passato se c'e' altrimenti quello a catalogo
			// Read after the setter above, so for ParametriCatalogo3 this is the balance's start
			// date. For other parameter types it is whatever the catalog holds, possibly null.
			Date dataEmissione=(pc.getDataAcquisto()==null)?null:pc.getDataAcquisto().getTime();
			
			t.setIsIlliquido(illiquido);
			t.setDataEmissione(dataEmissione);
			// The flag and issue date must be set before this call, because the measures are read
			// immediately after it.
			t.calcolaMisureTmdTitolo(null);
			LOGGER.debug(saldo.getCodiceCatalogo()+" TMD_3: "+t.getMisureTmdTitolo().getTmd());
			return t.getMisureTmdTitolo().getTmd();
		}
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
