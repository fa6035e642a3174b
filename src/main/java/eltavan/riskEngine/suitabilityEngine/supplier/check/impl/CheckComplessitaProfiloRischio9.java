/*
 * Runs a complexity check for products that may carry an insurance requirement, combining two
 * conditions. First, the security's complexity must not exceed the complexity ceiling of the
 * client's risk-tolerance profile. Second, when the catalog entry flags the insurance check, the
 * client must have declared insurance experience. Both public overloads compute the two results
 * and return their AND. They differ only in where the security complexity figure comes from:
 * passed in by the caller, or parsed from the bank network's complexity code. Parameters come from
 * the GestoreSuitability singleton for the given bank network.
 */
package eltavan.riskEngine.suitabilityEngine.supplier.check.impl;

import it.eltavan.utility.engines.EngineUtils;

import org.apache.log4j.Logger;

import eltavan.riskEngine.suitabilityEngine.model.RichiestaSuitability;
import eltavan.riskEngine.suitabilityEngine.model.governance.ComplessitaTitoloI;
import eltavan.riskEngine.suitabilityEngine.model.governance.ParametriCatalogoSuitabilityI;
import eltavan.riskEngine.suitabilityEngine.model.governance.ParametriSuitabilityI;
import eltavan.riskEngine.suitabilityEngine.model.governance.ProfiloEsperienzaI;
import eltavan.riskEngine.suitabilityEngine.model.governance.ProfiloTolleranzaI;
import eltavan.riskEngine.suitabilityEngine.model.governance.impl.ParametriCatalogo9;
import eltavan.riskEngine.suitabilityEngine.supplier.GestoreSuitability;

public class CheckComplessitaProfiloRischio9 extends CheckComplessitaDefault {

	private static final Logger LOGGER = Logger.getLogger(CheckComplessitaProfiloRischio9.class);

	/**
	 * The supplied indiceEsperienzaMinimaScatola is compared directly with the tolerance profile's
	 * complRischio. Both checks are computed before the AND, so an exception from either one
	 * surfaces.
	 */
	public boolean isComplessitaProfiloRischioOK(RichiestaSuitability r, ParametriCatalogoSuitabilityI p,
			double indiceEsperienzaMinimaScatola, String bancaRete) {
		// Controllo specifico per il prodotto assicurativo

		String esperienzaAssicurativi = r.getParametriMifid().getEspAssicurativi();
		boolean complessitaProfiloRischioCompatibile = checkComplessitaProfiloRischio(r, indiceEsperienzaMinimaScatola,
				bancaRete);
		boolean complessitaCompatibileAssicurativi = isCompatibileAssicurativo(p, esperienzaAssicurativi);

		return complessitaProfiloRischioCompatibile && complessitaCompatibileAssicurativi;
	}

	public boolean isComplessitaProfiloRischioOK(RichiestaSuitability r, ParametriCatalogoSuitabilityI p,
			String bancaRete) {
		// Controllo specifico per il prodotto assicurativo

		String esperienzaAssicurativi = r.getParametriMifid().getEspAssicurativi();
		ComplessitaTitoloI complessitaTitolo = GestoreSuitability.getInstance().getParametri(bancaRete).getComplessita(
				p.getComplessita());
		// The complexity code must be a numeric string: code "3" becomes 3.0, while a non-numeric
		// code throws NumberFormatException.
		double complessitaTit = Double.parseDouble(complessitaTitolo.getCodice());
		boolean complessitaProfiloRischioCompatibile = checkComplessitaProfiloRischio(r, complessitaTit, bancaRete);
		boolean complessitaCompatibileAssicurativi = isCompatibileAssicurativo(p, esperienzaAssicurativi);

		return complessitaProfiloRischioCompatibile && complessitaCompatibileAssicurativi;
	}

	private boolean checkComplessitaProfiloRischio(RichiestaSuitability r, double complessitaTitoloScatola,
			String bancaRete) {

		String profiloRischioCliente = r.getParametriMifid().getRischio();

		ParametriSuitabilityI parametri = GestoreSuitability.getInstance().getParametri(bancaRete);
		if (parametri == null)
			throw new NullPointerException("parametri mancanti per banca rete:" + bancaRete);

		ProfiloTolleranzaI profiloTolleranza = parametri.getProfiloTolleranza(profiloRischioCliente);
		if (profiloTolleranza == null) {
			throw new NullPointerException("profilo tolleranza rischio mancante per banca rete:" + bancaRete
					+ ", e profilo rischio:" + profiloRischioCliente);
		}

		// The experience profile comes from the general experience code, not the insurance one,
		// and is used only for the index-99 bypass below.
		ProfiloEsperienzaI profiloEsperienza = parametri.getProfiloEsperienza(r.getParametriMifid().getEspCon());

		// indice esperienza 99: controllo sempre superato
		if (EngineUtils.areEqual(profiloEsperienza.getIndice(), 99.0))
			return true;

		double complRischio = profiloTolleranza.getComplRischio();

		// The bound is inclusive: complexity 3.0 against complRischio 3.0 passes, 3.5 fails.
		if (complessitaTitoloScatola <= complRischio)
			return true;
		return false;
	}

	// Controllo per il prodotto assicurativo
	private boolean isCompatibileAssicurativo(ParametriCatalogoSuitabilityI parametroCatalogo,
			String esperienzaAssicurativiFinanziari) {
		// Requires the catalog entry to be a ParametriCatalogo9, otherwise the cast throws
		// ClassCastException.
		boolean assicurativo = ((ParametriCatalogo9) parametroCatalogo).isCheckAssic();

		if (!assicurativo)
			return true;

		// assicurativo true caso assicurativo
		if (esperienzaAssicurativiFinanziari != null && esperienzaAssicurativiFinanziari.length() != 0) {
			// Only the exact strings "1" and "0" are recognised. When the insurance check applies,
			// any other value, including empty or null, is logged and treated as not compatible.
			if ("1".equals(esperienzaAssicurativiFinanziari))
				return true;
			else if ("0".equals(esperienzaAssicurativiFinanziari))
				return false;
			else {
				LOGGER.error("esperienzaAssicurativiFinanziari non attesa:" + esperienzaAssicurativiFinanziari);
				return false;
			}
		} else {
			LOGGER.error("esperienzaAssicurativiFinanziari non valorizzata");
			return false;
		}
	}

}
