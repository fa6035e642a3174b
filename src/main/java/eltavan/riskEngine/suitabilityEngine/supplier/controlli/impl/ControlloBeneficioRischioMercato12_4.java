/*
 * Decides whether a proposed change lowers market risk enough to count as a benefit, using the old
 * and new values and the threshold read from the overall adequacy result, an epsilon taken from
 * the request, and a per-profile minimum threshold from GestoreSuitability. The outcome is 0 when
 * the benefit holds and 2 otherwise, and every input used is copied into the returned result.
 */
package eltavan.riskEngine.suitabilityEngine.supplier.controlli.impl;

import org.apache.log4j.Logger;

import eltavan.riskEngine.suitabilityEngine.model.RichiestaSuitability;
import eltavan.riskEngine.suitabilityEngine.model.RisultatoControllo;
import eltavan.riskEngine.suitabilityEngine.model.RisultatoControlloCompleto;
import eltavan.riskEngine.suitabilityEngine.supplier.GestoreSuitability;
import eltavan.riskEngine.suitabilityEngine.supplier.controlli.ControlloBeneficioI;

public class ControlloBeneficioRischioMercato12_4 implements ControlloBeneficioI {

	private static final Logger logger = Logger.getLogger(ControlloBeneficioRischioMercato12_4.class);
	
	/**
	 * These keys are used both to read the adequacy result's extra info and to write this check's
	 * extra info, so the two maps share names.
	 */
	private static final String VAR_NEW="VAR_NEW";
	private static final String VAR_OLD="VAR_OLD";
	private static final String SOGLIA_RM="SOGLIA_RM";
	private static final String RM4_epsilon="RM4_epsilon";
	private static final String SOGLIA_MIN_RM = "SOGLIA_MIN_RM";
	
	@Override
	public RisultatoControllo eseguiCheck(RichiestaSuitability richiesta,RisultatoControlloCompleto controlloAdeguatezza) {		
		
		GestoreSuitability gs = GestoreSuitability.getInstance();
		String codProfiloRischioCliente = richiesta.getParametriMifid().getRischio();
		
		// The default outcome, kept when the extra info is empty or the condition below fails.
		int esitoControlloBeneficio = 2;
		RisultatoControllo risultatoControllo = new RisultatoControllo();
		risultatoControllo.setCodice("RM_4");
		// With empty extra info the result has code RM_4, outcome 2 and no extra info.
		if (!controlloAdeguatezza.getRisultatoComplessivo().getExtraInfoTitolo().isEmpty()){
			
			// SOGLIA_RM, VAR_NEW and VAR_OLD must be present as Double values, because they are
			// cast and unboxed.
			double sogliaRM = (Double) controlloAdeguatezza.getRisultatoComplessivo().getExtraInfoTitolo().get(SOGLIA_RM);
			double varNew = (Double) controlloAdeguatezza.getRisultatoComplessivo().getExtraInfoTitolo().get(VAR_NEW);
			double varOld = (Double) controlloAdeguatezza.getRisultatoComplessivo().getExtraInfoTitolo().get(VAR_OLD);
			double epsRM4 = Double.parseDouble(richiesta.getInfoAggiuntiva(RM4_epsilon));
			// The map must contain the client's risk profile code, or unboxing the lookup fails.
			double sogliaMinRM = gs.getSoglieMinRischioMercatoMap().get(codProfiloRischioCliente);
			
			// Example: sogliaRM 10, sogliaMinRM 8, varOld 4, varNew 6.5, eps 0.5 gives 2.5 >
			// 0.5*(8-4)+1e-08, so the outcome is 0. With varNew 6 the gap is exactly 2, and the
			// 1e-08 margin makes it fail.
			if(varOld <= sogliaRM && varOld < sogliaMinRM &&
			   varNew <= sogliaRM && varNew < sogliaMinRM &&
			   varNew-varOld > epsRM4*(sogliaMinRM-varOld) + 1e-08)
			{
				esitoControlloBeneficio = 0;
			}
			
			// Values are stored as strings even though they were read as Double.
			risultatoControllo.getExtraInfoTitolo().put(SOGLIA_RM,Double.toString(sogliaRM));
			risultatoControllo.getExtraInfoTitolo().put(VAR_NEW,Double.toString(varNew));
			risultatoControllo.getExtraInfoTitolo().put(VAR_OLD,Double.toString(varOld));
			risultatoControllo.getExtraInfoTitolo().put(RM4_epsilon,Double.toString(epsRM4));
			risultatoControllo.getExtraInfoTitolo().put(SOGLIA_MIN_RM,Double.toString(sogliaMinRM));
		}
		
		risultatoControllo.setEsito(esitoControlloBeneficio);
   
		return risultatoControllo;

	}
	


	/**
	 * Matches the code set on the result in eseguiCheck.
	 */
	@Override
	public String getCodice() {
		return "RM_4";
	}

}
