package eltavan.riskEngine.suitabilityEngine.supplier.check.impl;

import it.eltavan.utility.engines.EngineUtils;

import eltavan.riskEngine.suitabilityEngine.model.RichiestaSuitability;
import eltavan.riskEngine.suitabilityEngine.model.governance.ParametriCatalogoSuitabilityI;
import eltavan.riskEngine.suitabilityEngine.model.governance.ParametriSuitabilityI;
import eltavan.riskEngine.suitabilityEngine.model.governance.ProfiloEsperienzaI;
import eltavan.riskEngine.suitabilityEngine.supplier.GestoreSuitability;

/**
 * This class does not implement CheckComplessitaI, so it cannot be used where the interface is
 * expected.
 */
public class CheckComplessita3 {

	public boolean isComplessitaOK(RichiestaSuitability r, ParametriCatalogoSuitabilityI p) {

		// utilizzo la banca associata alla classe di rischio specificata nella
		// richiesta,
		// purch√® definita
		String bancaRete = r.getParametriMifid().getCodiceBanca() != null ? r.getParametriMifid().getCodiceBanca() : null;

		return isComplessitaOK(r, p, bancaRete);
	}

	/**
	 * 
	 * @param bancaRete
	 *            perch√® a volte serve chiamarlo indicando un'altra banca
	 *            (soggetto di competenza diverso dalla classe di rischio perch√®
	 *            dedotto)
	 */
	protected boolean isComplessitaOK(RichiestaSuitability r, ParametriCatalogoSuitabilityI p, String bancaRete) {
		// il cliente professionale supera sempre il controllo
		boolean clProf = RichiestaSuitability.isClienteProfessionale("0" + r.getParametriMifid().getTipologiaCliente());
		// Professional clients return before any parameter lookup, so missing configuration never
		// throws for them.
		if (clProf) {
			return true;
		}
		
		String esperienzaCliente = r.getParametriMifid().getEspCon();

		double indiceEsperienzaMinimaTitolo = GestoreSuitability.getInstance().getEsperienzaMinimaTitolo(p, bancaRete);
		// A minimum of -1 means the check is switched off, and that result is a failure (false),
		// not a pass.
		if (EngineUtils.areEqual(indiceEsperienzaMinimaTitolo, -1)) {
			// il chiamante vuol dire che non vuole fare questo check
			return false;
		}

		ParametriSuitabilityI parametri = GestoreSuitability.getInstance().getParametri(bancaRete);
		if (parametri == null) {
			throw new NullPointerException("parametri mancanti per banca rete:" + bancaRete);
		}
		ProfiloEsperienzaI profiloEsperienza = parametri.getProfiloEsperienza(esperienzaCliente);
		// For clients that are not professional, a missing experience profile throws instead of
		// counting as 0.
		if (profiloEsperienza == null) {
			throw new NullPointerException("profilo esperienza mancante per banca rete:" + bancaRete + ", e esperienza:" + esperienzaCliente);
		}
		double indiceEsperienzaCliente = profiloEsperienza.getIndice();

		if (indiceEsperienzaCliente < indiceEsperienzaMinimaTitolo) {
			return false;
		}

		return true;
	}

}
