/*
 * Complexity check that adds an insurance-knowledge condition to the experience comparison, so a
 * request passes only when both tests pass. One overload compares against the catalogue minimum
 * through the default check. The other compares against a caller-supplied complessitaScatola and
 * lets an experience index of 99 pass outright. The insurance test applies only to catalogue
 * entries whose ParametriCatalogo9 flag isCheckAssic is set.
 */
package eltavan.riskEngine.suitabilityEngine.supplier.check.impl;

import it.eltavan.utility.engines.EngineUtils;

import org.apache.log4j.Logger;

import eltavan.riskEngine.suitabilityEngine.model.RichiestaSuitability;
import eltavan.riskEngine.suitabilityEngine.model.governance.ParametriCatalogoSuitabilityI;
import eltavan.riskEngine.suitabilityEngine.model.governance.ParametriSuitabilityI;
import eltavan.riskEngine.suitabilityEngine.model.governance.ProfiloEsperienzaI;
import eltavan.riskEngine.suitabilityEngine.model.governance.impl.ParametriCatalogo9;
import eltavan.riskEngine.suitabilityEngine.supplier.GestoreSuitability;

public class CheckComplessita9 extends CheckComplessitaDefault {

	private static final Logger LOGGER = Logger.getLogger(CheckComplessita9.class);

	/**
	 * Widens the inherited protected method to public. Both results are computed before they are
	 * combined, so the default check can throw even when the insurance test fails.
	 */
	@Override
	public boolean isComplessitaOK(RichiestaSuitability r, ParametriCatalogoSuitabilityI p, String bancaRete) {

		String esperienzaAssicurativi = r.getParametriMifid().getEspAssicurativi();

		boolean complessitaCompatibile = super.isComplessitaOK(r, p, bancaRete);

		boolean complessitaCompatibileAssicurativi = isCompatibileAssicurativo(p, esperienzaAssicurativi);

		return complessitaCompatibile && complessitaCompatibileAssicurativi;
	}

	public boolean isComplessitaOK(RichiestaSuitability r, ParametriCatalogoSuitabilityI p, Double complessitaScatola, String bancaRete) {
		
		String esperienzaAssicurativi = r.getParametriMifid().getEspAssicurativi();

		boolean complessitaCompatibile = controlloComplessita(r, complessitaScatola, bancaRete);

		boolean complessitaCompatibileAssicurativi = isCompatibileAssicurativo(p, esperienzaAssicurativi);

		return complessitaCompatibile && complessitaCompatibileAssicurativi;
	}
	
	private boolean controlloComplessita(RichiestaSuitability richiesta,	Double complessitaScatola, String bancaRete) {
		
		String esperienzaCliente = richiesta.getParametriMifid().getEspCon();
		
		ParametriSuitabilityI parametri = GestoreSuitability.getInstance().getParametri(bancaRete);
		if (parametri == null) {
			throw new NullPointerException("parametri mancanti per banca rete:" + bancaRete);
		}
		ProfiloEsperienzaI profiloEsperienza = parametri.getProfiloEsperienza(esperienzaCliente);
		if (profiloEsperienza == null) {
			throw new NullPointerException("profilo esperienza mancante per banca rete:" + bancaRete + ", e esperienza:" + esperienzaCliente);
		}

		if (EngineUtils.areEqual(profiloEsperienza.getIndice(), 99)) {
			return true;
		}
		
		double indiceEsperienzaCliente = profiloEsperienza.getIndice();

		// complessitaScatola is unboxed here, so a null value throws NullPointerException unless
		// the index-99 shortcut has already returned. Example: index 2 against 3.0 returns false.
		if (indiceEsperienzaCliente < complessitaScatola) {
			return false;
		}
		return true;
		
	}

	private boolean isCompatibileAssicurativo(ParametriCatalogoSuitabilityI parametroCatalogo, String esperienzaAssicurativiFinanziari) {
		// The parameters must be a ParametriCatalogo9, or the cast throws ClassCastException.
		boolean assicurativo = ((ParametriCatalogo9) parametroCatalogo).isCheckAssic();

		// se per questo PRODOTTO assicurativo non occorre controllare se la
		// richiesta parla positivamente della CONOSCENZA ASSICURATIV
		if (!assicurativo) {
			return true;
		}

		// Only "1" passes. "0" fails without logging, while null, empty or any other value logs an
		// error and fails; for example, "Y" logs and returns false.
		if (esperienzaAssicurativiFinanziari == null || esperienzaAssicurativiFinanziari.length() == 0) {
			LOGGER.error("esperienzaAssicurativiFinanziari non valorizzata");
			return false;
		}
		else if ("1".equals(esperienzaAssicurativiFinanziari)) {
			return true;
		}
		else if ("0".equals(esperienzaAssicurativiFinanziari)) {
			return false;
		}
		else {
			LOGGER.error("esperienzaAssicurativiFinanziari non attesa:" + esperienzaAssicurativiFinanziari);
		}

		return false;
	}

}
