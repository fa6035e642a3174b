/*
 * Builds filtered original, delta and new portfolios from a request's three parallel portfolios,
 * adjusting each kept balance by type. It then stores the resulting effective wealth in the
 * request's MiFID parameters. The one-argument eseguiAlgoritmo reads the input portfolios, runs
 * the four-argument version, and writes the portfolios kept in ptfElaborati back into the request.
 * A balance is excluded when its own or its aggregating code's catalog entry is missing, or when
 * its entry is out of perimeter. Kept balances get a type-specific update, are floored when sold
 * short, and add their new ctv to the effective wealth.
 */
package eltavan.riskEngine.suitabilityEngine.supplier.algoritmi.impl;

import java.util.List;

import org.apache.log4j.Logger;

import eltavan.riskEngine.isr.model.PtfIsr;
import eltavan.riskEngine.suitabilityEngine.configurazione.SEVariablesI;
import eltavan.riskEngine.suitabilityEngine.model.HPBucket;
import eltavan.riskEngine.suitabilityEngine.model.ParametriMifid;
import eltavan.riskEngine.suitabilityEngine.model.RichiestaSuitability;
import eltavan.riskEngine.suitabilityEngine.model.SaldoSuitability;
import eltavan.riskEngine.suitabilityEngine.model.governance.impl.ParametriCatalogo21;
import eltavan.riskEngine.suitabilityEngine.supplier.GestoreErrori;
import eltavan.riskEngine.suitabilityEngine.supplier.GestoreSuitability;
import eltavan.riskEngine.suitabilityEngine.supplier.algoritmi.AlgoritmoSuitabilityI;
import eltavan.riskEngine.suitabilityEngine.supplier.tmd.CalcolatoreTMD21;
import eltavan.riskEngine.suitabilityEngine.supplier.tmd.CalcolatoreTMDI;

/**
 * Algoritmo di uniformazione/calcolo ptf old/delta/new
 */
public class LogicaTrasformazionePtf21 extends LogicaTrasformazioneCC21 implements AlgoritmoSuitabilityI {

	private final static Logger LOGGER = Logger.getLogger(LogicaTrasformazionePtf21.class);
	
	public static final String PREMIO_RICORRENTE_CONSTANT = "-1";
	
	/**
	 * Returned unchanged from both exits of the four-argument method; nothing in this class writes
	 * to it.
	 */
	private RisultatoAlgoritmo risultato=new RisultatoAlgoritmo();
	/**
	 * Shared by both eseguiAlgoritmo methods and getPtfElaborati; each four-argument run replaces
	 * all three portfolios, so it holds only the latest run's output.
	 */
	private PtfHolder ptfElaborati=new PtfHolder();
	
	public RisultatoAlgoritmo eseguiAlgoritmo(RichiestaSuitability richiesta) {
		PtfIsr oldIn=richiesta.getPtfOriginale();
		PtfIsr deltaIn=richiesta.getPtfDelta();
		PtfIsr newIn=richiesta.getPtfIsr();
		
		// Inputs are read before this call because the request's portfolios are overwritten only
		// afterwards.
		RisultatoAlgoritmo r = eseguiAlgoritmo(richiesta, oldIn, deltaIn, newIn);
		
		//finiti i calcoli, assegna i portafogli di ritorno alla richiesta
		richiesta.setPtfOriginale(ptfElaborati.getO());
		richiesta.setPtfDelta(ptfElaborati.getD());
		richiesta.setPtf(ptfElaborati.getN());
		
		return r;
	}

	
	/**
	 * Walks the new portfolio by index, so the original and delta lists must be at least as long
	 * and in the same order.
	 */
	public RisultatoAlgoritmo eseguiAlgoritmo(RichiestaSuitability richiesta, PtfIsr oldIn, PtfIsr deltaIn, PtfIsr newIn) {
		//crea i portafogli di ritorno da elaborare
		PtfIsr ptfOrig=new PtfIsr();
		PtfIsr ptfDelta=new PtfIsr();
		PtfIsr ptfNew=new PtfIsr();
		
		List<SaldoSuitability> saldiOrig=oldIn.getSaldi();
		List<SaldoSuitability> saldiSomma=newIn.getSaldi();
		List<SaldoSuitability> saldiDelta=deltaIn.getSaldi();
		// Requests whose code starts with "31" drop excluded balances from the output; any other
		// code keeps them in all three portfolios, untouched by the updates below.
		boolean mantieniTitoliDaEscludere=!richiesta.getCod().startsWith("31");
		
		// Sums the new ctv of every kept balance after flooring, plus that of out-of-perimeter
		// balances; balances excluded only for a missing catalog entry add nothing.
		double patrimonioEffettivo=0;
		
		for(int i=0;i<saldiSomma.size();i++){
			boolean escludiTitolo=false;
			
			SaldoSuitability saldoOrig=saldiOrig.get(i);
			SaldoSuitability saldoDelta=saldiDelta.get(i);
			SaldoSuitability saldoSomma=saldiSomma.get(i);
			
			// A catalog code starting with the internal prefix marks a PCT balance, and that flag
			// is passed on to the catalog lookup.
			boolean isPCT=saldoOrig.getCodiceCatalogo().startsWith(SEVariablesI.INTERNO_PREFIX_SEP.getValue());
			ParametriCatalogo21 pc=determinaParametrocatalogo(saldoOrig, isPCT);
			
		
	        String codiceAggr=saldoSomma.getCodiceAggregante();
	        // An aggregating code without a catalog entry excludes the balance even when its own
	        // entry exists; a null or empty code skips this check.
	        if(codiceAggr!=null && !"".equals(codiceAggr)){
	            ParametriCatalogo21 pcAggr=(ParametriCatalogo21)GestoreSuitability.getInstance().getParametroCatalogo(codiceAggr);
	            if(pcAggr==null)
	                escludiTitolo=true; //esclude il titolo
	        }
	        
	        if(pc==null){ //titolo inaccettabile
	            LOGGER.debug("ATTENZIONE: Titolo "+saldoOrig.getCodiceCompleto()+" non presente nel catalogo");
	            escludiTitolo=true; //esclude il titolo
	        }
	        
		    //esclusione del saldo fuori perimetro
		    if(pc!=null && isFuoriPerimetro(pc)){
		        /** Il patrimonio effettivo include il ctv del titolo fuori perimetro */
	            patrimonioEffettivo+=saldoSomma.getCtv();
	            
		        LOGGER.debug("ATTENZIONE: Titolo "+saldoOrig.getCodiceCompleto()+" fuori perimetro");
		        escludiTitolo=true;
		    }
		    
			//update in base al tipo di saldo
	        if(!escludiTitolo){
	            // At most one update applies, in this priority; the updatePACPO and updatePAC
	            // branches need a positive delta ctv, and a balance matching no branch keeps its
	            // values.
	            if(isPCT)
	                updateSaldoPCT(pc, saldoOrig, saldoDelta, saldoSomma);
					else if(SEVariablesI.CODICE_CC.getValue().equals(saldoOrig.getCodiceCatalogo()))
						updateCC(saldoOrig, saldoDelta, saldoSomma);
					else if(saldoDelta.getCtv()>0 && saldoDelta.applicaLogicaOMD_PacPO())
						updatePACPO(saldoOrig, saldoDelta, saldoSomma);
					else if(saldoDelta.getCtv()>0 && saldoDelta.applicaLogicaOMD_Pac())
						updatePAC(saldoOrig, saldoDelta, saldoSomma);

	            //gestione venditaScoperta
	            boolean venditaScoperta=saldoSomma.getCtv()<0 || saldoSomma.getQuantita()<0; 
	            // A short sale logs error 501 with the call id, sets the new balance to 0/0 and
	            // forces the delta so original plus delta is zero; e.g. original 300/3 with new
	            // -50 gives delta -300/-3, while a negative original is itself reset with a zero
	            // delta.
	            if(venditaScoperta){
	                LOGGER.error(new StringBuilder("_EXTRA_").append(richiesta.getIdChiamata()).append(" ")
							.append(GestoreErrori.getInstance().getErrore("501", saldoSomma.getCodiceCatalogo())));

	                //il ptf dopo viene azzerato e il delta ricalcolato perche' invalido 
	                double ctvOrig=saldoOrig.getCtv();
	                double qtaOrig=saldoOrig.getQuantita();
	                if(ctvOrig<0 || qtaOrig<0){
	                    //nel caso sia gia' negativo lo settiamo subito a zero piu' il delta artificioso
	                    saldoOrig.setCtv(0);
	                    saldoOrig.setQuantita(0);
	                    saldoDelta.setCtv(0);
	                    saldoDelta.setQuantita(0);
	                }else{
	                    //forziamo il valore togliendo all'orig al delta
	                    saldoDelta.setCtv(-ctvOrig);
	                    saldoDelta.setQuantita(-qtaOrig);
	                }
	                
	                saldoSomma.setCtv(0);
	                saldoSomma.setQuantita(0);
	            }
	    		
	            /** incremento il patrimonio eff con il ctv del saldo corrente */
	            patrimonioEffettivo+=saldoSomma.getCtv();
	            
	            //fix dei titoli dei saldi
	    		saldoOrig.setTitolo(null);
	    		saldoDelta.setTitolo(null);
	    		saldoSomma.setTitolo(null);
	    		
	    		
	    		saldoOrig.setMisure(null);
	    		saldoDelta.setMisure(null);
	    		saldoSomma.setMisure(null);
	    		
	    		// Titles are looked up again only after title and measures were cleared on all
	    		// three balances, so each lookup follows the ctv and quantity changes above.
	    		saldoOrig.trovaTitolo();
	    		saldoDelta.trovaTitolo();
	    		saldoSomma.trovaTitolo();
	        }
	        
	        if(!escludiTitolo || mantieniTitoliDaEscludere){
	        	ptfOrig.add(saldoOrig);
	        	ptfDelta.add(saldoDelta);
	        	ptfNew.add(saldoSomma);
	        }
			
		}
			
		ptfElaborati.setO(ptfOrig);
		ptfElaborati.setD(ptfDelta);
		ptfElaborati.setN(ptfNew);
		
        // Code "43" stops once the portfolios are stored, leaving the MiFID parameters untouched;
        // for other codes the old parameters are updated first, on re-profiling only, then the
        // current ones.
        if("43".equals(richiesta.getCod()))
            return risultato;

        /** in caso di riprofilatura aggiorna anche i parametri mifid old */
	    if(richiesta.isCheckRiprofilature())
	        trasformazioniMifid(richiesta, richiesta.getParametriMifidOld(), patrimonioEffettivo, richiesta.isRichiestaPacOld12());
	
		//aggiornamenti parametri mifid
		trasformazioniMifid(richiesta, richiesta.getParametriMifid(), patrimonioEffettivo, richiesta.isRichiestaPac12());

		return risultato;
	}

	/**
	 * Trasformazioni legate al mifid
	 * @param richiesta
	 * @param patrimonioEffettivo
	 */
	private void trasformazioniMifid(RichiestaSuitability richiesta, ParametriMifid mifid, double patrimonioEffettivo, boolean isPac) {
		//settaggio hp e rischio per pac
		if(isPac){
			// For PAC calls the risk and prevailing HP come from TOBBPAC and OTPAC, and the HP
			// bucket list is rebuilt from OTPAC and the questionnaire date; a missing or
			// non-numeric OTPAC makes Double.valueOf throw out of this method.
			String rischioPac=mifid.getParamByKey("TOBBPAC");
	        String hpPacStr=mifid.getParamByKey("OTPAC");
			double hpPac=Double.valueOf(hpPacStr);

			LOGGER.debug("Chiamata PAC, sostituzione hp e obiettivo");
			LOGGER.debug("hp pac:"+hpPac);
			LOGGER.debug("rischio pac:"+rischioPac);
			mifid.setRischio(rischioPac);
			mifid.setHpPrevalente(hpPac);
			
			List<HPBucket> hpBucketList= GestoreSuitability.getInstance().popolaHPBucketList(hpPacStr, mifid.getDataQuestionario());
			mifid.setHpBucketList(hpBucketList);
		}
		
		//aggiunge al patrimonio l'eventuale dimensione patrimonio old indicata nei parametri
		try{
			// When present, this override is added to the computed wealth; e.g. 20000 plus 80000
			// stores 100000. An unparsable value is logged and the computed wealth alone is
			// stored.
			String sovrascritturaPatrimonioOld=mifid.getParamByKey("DIMENSIONE_PATRIMONIO_OLD");
			if(sovrascritturaPatrimonioOld!=null)
				patrimonioEffettivo+=Double.valueOf(sovrascritturaPatrimonioOld);
		}catch(NumberFormatException e){
			LOGGER.error(new StringBuilder().append(richiesta.getIdChiamata()).append(" - ").append("Patrimonio ptf old invalido").toString());
		}
		// The wealth is a by-value copy, so the old and current parameters each get the computed
		// wealth plus only their own override.
		mifid.setDimensionePatrimonio(patrimonioEffettivo);
	}
	
	/**
	 * Only ctv changes: the delta takes the helper's value and the new ctv becomes original plus
	 * delta, with quantities left as they were.
	 */
	private void updatePACPO(SaldoSuitability saldoOrig, SaldoSuitability saldoDelta, SaldoSuitability saldoSomma) {
	    double ctvDelta=calcolaCtvDeltaGonfiatoPacPO(saldoSomma);
	    
	    //aggiornamento saldo
        saldoDelta.setCtv(ctvDelta);
        saldoSomma.setCtv(saldoOrig.getCtv()+saldoDelta.getCtv());
    }
	
	
	
	/**
	 * Same pattern as updatePACPO, with the delta taken from the PAC helper instead.
	 */
	private void updatePAC(SaldoSuitability saldoOrig, SaldoSuitability saldoDelta, SaldoSuitability saldoSomma) {
	    double ctvDelta=calcolaCtvDeltaGonfiatoPac(saldoSomma);
	    
	    //aggiornamento saldo
        saldoDelta.setCtv(ctvDelta);
        saldoSomma.setCtv(saldoOrig.getCtv()+saldoDelta.getCtv());
    }

    /**
     * The delta ctv is CTV_PAC times the TMD from CalcolatoreTMD21; e.g. 12000 times 0.5 gives
     * 6000, and a missing CTV_PAC fails on unboxing.
     */
    public static double calcolaCtvDeltaGonfiatoPacPO(SaldoSuitability saldoSomma) {
        Double ctvPac=saldoSomma.getPropertyAsDouble("CTV_PAC");
		double omdPic=new CalcolatoreTMD21().calcolaTMD(saldoSomma, null);
        
        LOGGER.debug("Update titolo pac POLIZZA:"+saldoSomma.getCodiceCompleto());
        LOGGER.debug("ctv pac "+ctvPac);
        LOGGER.debug("omd pic "+omdPic);
        
        double ctvDelta = ctvPac*omdPic;
        
        LOGGER.debug("ctv delta "+ctvDelta);
        return ctvDelta;
	}

	public static double calcolaCtvDeltaGonfiatoPac(SaldoSuitability saldoSomma) {
          /* il ctv delta del pac deve essere almeno pari al pvp */
        
	    LOGGER.debug("Update titolo pac:"+saldoSomma.getCodiceCompleto());
         
	    Double ctvPac=saldoSomma.getPropertyAsDouble("CTV_PAC");
		Double pvp=saldoSomma.getPropertyAsDouble("PRIMO_VERSAMENTO_PIANO");

		CalcolatoreTMDI calcoloTMD=new CalcolatoreTMD21();
		// The PAC TMD is the base TMD passed through aggiornaTmdPac.
		double omdPac=CalcolatoreTMD21.aggiornaTmdPac(saldoSomma, calcoloTMD.calcolaTMD(saldoSomma, null));	
		Double rateSucc=0.0D;
		Integer vitaResidua=saldoSomma.getPropertyAsInteger("VITA_RESIDUA_PIANO");
		// The remaining plan value, never below zero, is spread over the remaining instalments;
		// when VITA_RESIDUA_PIANO is null or zero the rate stays 0.
		Double ctvResiduo=Math.max(0,ctvPac-pvp);
		if(vitaResidua!=null && vitaResidua!=0)
			rateSucc=ctvResiduo/vitaResidua;
		
		// The result never falls below the first payment; e.g. CTV_PAC 12000, first payment 2000,
		// 10 instalments and TMD 1.5 give rate 1000 and 1.5*12*1000 = 18000, which beats 2000.
		double ctvDelta = Math.max(pvp, omdPac*12*rateSucc);
		
		LOGGER.debug("ctv pac "+ctvPac);
		LOGGER.debug("pvp pac: "+pvp);
		LOGGER.debug("ctv delta finale:"+ctvDelta);
		
		return ctvDelta;
	}
	
	private boolean isFuoriPerimetro(ParametriCatalogo21 pc) {
	    // A perimeter value of 0 means out of perimeter; any other value keeps the balance.
	    if(pc.getPerimetroPTF() == 0){
	        LOGGER.debug("titolo scartato perche' non in perimetro:"+pc.getCodice());
	        return true;
	    }
		return false;
	}

	
	
	/**
	 * Returns the live holder, not a copy, so callers see the latest run's portfolios.
	 */
	public PtfHolder getPtfElaborati() {
		return ptfElaborati;
	}

	
	/**
	 * Holds the processed original portfolio in o, delta in d and new in n, matching the setters
	 * used after the loop.
	 */
	public class PtfHolder{
		PtfIsr o,d,n;

		public PtfIsr getO() {
			return o;
		}

		public void setO(PtfIsr o) {
			this.o = o;
		}

		public PtfIsr getD() {
			return d;
		}

		public void setD(PtfIsr d) {
			this.d = d;
		}

		public PtfIsr getN() {
			return n;
		}

		public void setN(PtfIsr n) {
			this.n = n;
		}
		
		
	}
}
