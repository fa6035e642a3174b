package eltavan.riskEngine.suitabilityEngine.supplier.tmd;

import it.eltavan.utility.CodeUtility;
import it.eltavan.utility.engines.EngineDateUtils;
import it.eltavan.utility.engines.EngineUtils;

import java.util.Calendar;
import java.util.Date;

import eltavan.riskEngine.suitabilityEngine.model.SaldoSuitability;
import eltavan.riskEngine.suitabilityEngine.model.governance.impl.ParametriCatalogo18;
import eltavan.riskEngine.suitabilityEngine.supplier.GestoreSuitability;
import eltavan.riskEngine.tmd.supplier.CalcolatoreTmd;

/**
 * 
 * <p>
 * Calcolatore del valore TMD per il servizio di SUITABILITY versione 1.8
 * </p>
 *
 */

public class CalcolatoreTMD18 implements CalcolatoreTMDI{
	
	/**
	 * Sentinel for an open-ended maturity, in yyyymmdd integer form as returned by
	 * EngineDateUtils.dateToInt; a PCT whose maturity converts to this value is not forced under
	 * TTM.
	 */
	private static final int SCAD_DEFAULT_18=99991231;
	


	/**
	 * 
	 * Metodo deputato al calcolo del valore TMD per il servizio di SUITABILITY versione 1.8 a partire dai dati passati
	 */
	@Override
	public double calcolaTMD(SaldoSuitability saldo, String modelloServizio) {
		String codiceCatalogo = saldo.getCodiceCatalogo();
		Integer dataInizio = saldo.getDataInizio();
		// The cast assumes the catalogue entry for this code is a ParametriCatalogo18; any other
		// implementation throws ClassCastException, and a missing entry fails later on pc.
		ParametriCatalogo18 pc = (ParametriCatalogo18) GestoreSuitability.getInstance().getParametroCatalogo(codiceCatalogo);
		
		return calcolaTMD18(pc, codiceCatalogo, modelloServizio, dataInizio);
	}

	/**
	 * 
	 * Metodo deputato al calcolo del valore TMD per il servizio di SUITABILITY versione 1.8 a partire dai dati passati
	 * 
	 * @param pc il parametro catalogo
	 * @param codiceCatalogo il codice dell'id catalogo
	 * @param modelloServizio il modello del servizio
	 * @param dataInizio la data inizio passata da SaldoSuitability
	 * @return il tempo di detenzione
	 */
	public double calcolaTMD18(ParametriCatalogo18 pc, String codiceCatalogo, String modelloServizio, Integer dataInizio) {
		CodeUtility.fakeParamsUsage(modelloServizio);
		
		long dataAcqOemissione = CalcolatoreTMDHelper.calcolaDataAcquisto(codiceCatalogo, dataInizio);

		// A null or zero C.S.A. becomes 1 so that the check CSA minus recurring costs has a
		// positive base.
		Double costoMassimoAnnuo = pc.getCsa();
		// Gestione C.S.A. nullo o pari a zero
		if (costoMassimoAnnuo == null || EngineUtils.areEqual(costoMassimoAnnuo, 0.)) {
			costoMassimoAnnuo = 1.;
		}

		double manFees = pc.getManFees();
		double costoTotale = pc.getCosto();
		
		// A null liquidity indicator counts as 0, so only the total cost decides whether the
		// position is liquid.
		double indicatoreLiquidita = (pc.getIndicatoreLiquidita() == null?0.:pc.getIndicatoreLiquidita().doubleValue());
		Date dataScad=null;
		if (pc.getDataScadenza()!=null)
			dataScad = pc.getDataScadenza().getTime();
		return calcolaTempoDetenzione(new Date(dataAcqOemissione), 
				dataScad, 
				costoMassimoAnnuo, manFees, indicatoreLiquidita, costoTotale, pc.getIlliquido(),pc.getTipo(), pc.getSottoTipologia(), pc.getLogicaTmd());
	}
	
	/**
	 * metodo di supporto al calcolo del valore TMD
	 * @param dataAcqOemissione la data emissione o la data di acquisto
	 * @param dataScadenz la data scadenza
	 * @param costoMassimoAnnuo il costo massimo annuo
	 * @param costiRicorrenti i costi ricorrenti
	 * @param indicatoreLiquidita l'indicatore di liquidità
	 * @param costoTotale il costo totale
	 * @param illiquido il flag Illiquido
	 * @param tipo il tipo
	 * @param sottoTipo il sotto tipo
	 * @param logicaTmd la logica tmd
	 * @return il tempo di detenzione
	 */
	public double calcolaTempoDetenzione( Date dataAcqOemissione, Date dataScadenz, double costoMassimoAnnuo,
			double costiRicorrenti, double indicatoreLiquidita, double costoTotale, int illiquido,String tipo,String sottoTipo, String logicaTmd ) {
	        
	       

	        boolean isTimeDepo="CSH".equals(tipo) && "CSH".equals(sottoTipo);
	        boolean isPolizzaIndex=ParametriCatalogo18.TIPO_PZ.equals(tipo) && ParametriCatalogo18.SOTTO_TIPO_PZ_INDEX.equals(sottoTipo);
	        boolean polizzaLiquida=false;
	        boolean polizzaRamoI=ParametriCatalogo18.TIPO_PZ.equals(tipo) && ParametriCatalogo18.SOTTO_TIPO_PZ_I.equals(sottoTipo);
	        boolean polizzaRamoV=ParametriCatalogo18.TIPO_PZ.equals(tipo) && ParametriCatalogo18.SOTTO_TIPO_PZ_V.equals(sottoTipo);
	        
	        
	        int isTtm=0;
	        
	        /**
	         * Per le Polizze Index linked senza scadenza ritorna valore massimo
	         */
	        Date dataScadenza=dataScadenz;
	        // Index-linked policies without a maturity return just above the minimum of the
	        // highest bucket, so they always fall in the top bucket.
	        if (isPolizzaIndex && dataScadenza==null){
	        	  //ritorna valore massimo perchè Illiquido soggetto a TTM
		          return CalcolatoreTMDHelper.getBucketMassimo().getMinimo()+.01;
	        }
	       
	        Date now = new Date();
	        
	        /**
			 * se Scadenza è null si pone uguale ad oggi
			 */
	        if (dataScadenza ==null){
	             // With no maturity the duration is measured up to today, so a purchase date in
	             // the past gives a positive duration.
	             dataScadenza = now;
	        }
	        
	      
	        
	        
	        if (polizzaRamoI || polizzaRamoV){
	             polizzaLiquida=true;
	        }
	        
	        int scadenzaInt=EngineDateUtils.dateToInt(dataScadenza);
	        // se la scadenza è infinita il PCT rimane liquido
	        if (ParametriCatalogo18.TIPO_CD.equals(tipo) ||(ParametriCatalogo18.TIPO_PCT.equals(tipo) && scadenzaInt != SCAD_DEFAULT_18)){
	        	isTtm=1;
	        }
	        
		        
	        if (illiquido == 1 || isTimeDepo || isPolizzaIndex) {
	               isTtm=1;
	        }
	        
	        /**
			 * Flag illiquido gestito sulla base del valore di "Logica TMD":
			 * - 1 (default): Illiquidita' bloccata durante il periodo di scadenza
			 * - 2: Illiquidita' bloccata per intero periodo del titolo
			 * - 3: Nessun blocco
			 */
	        if (illiquido==1){
	            if ("3".equals(logicaTmd)){
	            	isTtm = 0;
	            }else if ("2".equals(logicaTmd)){
	                isTtm=1;
	            }
	        }
	        
	        
	        // Both liquid exits need isTtm 0, so every item under TTM reaches the full
	        // calculation.
	        if (isTtm == 0 && EngineUtils.areEqual(costoTotale+indicatoreLiquidita, 0.)){
	               //ritorna TMD==0 perchè Liquido
	               return 0.;
	        }
	        
	        /**
	         * Se CSA - costi ricorrenti <= 0 ritorna il TMD di default
	         */
	        if (isTtm == 0 && (costoMassimoAnnuo-costiRicorrenti)<=0){
	        	return GestoreSuitability.getInstance().getDefaultTmd();
	        }
	        
	        if  (polizzaLiquida){
	               //ritorna TMD==0 perchè Liquido
	                return 0.;
	        }
	        
	        /**
		    * Data di cut-off: la più recente tra oggi e la data di acquisto/emissione
		    */
			Date dataCutOff = now.before(dataAcqOemissione) ? dataAcqOemissione : now;
			// Duration in years from purchase or issue to maturity; it is negative when the
			// maturity fell back to today and the purchase date is in the future.
			double durata=CalcolatoreTMDHelper.millisToYear(dataScadenza.getTime() - dataAcqOemissione.getTime());
			double livelloMax=Double.NaN;
			int tmdFloor=0;//non più utilizzata
			int costiEntrata=0;//non più utilizzata
			double costiUscita=costoTotale;
			int extraCollocamento=0;//non più utilizzata
			double ttm=CalcolatoreTmd.calcolaTtm(1,isTtm,livelloMax,durata,dataCutOff,dataAcqOemissione);
			double tmdOrigin=CalcolatoreTmd.calcolaTMDOrigin(1,extraCollocamento,costiEntrata,costiUscita, indicatoreLiquidita,costoMassimoAnnuo, costiRicorrenti, ttm);
		
			return CalcolatoreTmd.calcolaTMD(tmdOrigin,ttm,isTtm,dataCutOff,dataAcqOemissione,durata,tmdFloor);
	 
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
