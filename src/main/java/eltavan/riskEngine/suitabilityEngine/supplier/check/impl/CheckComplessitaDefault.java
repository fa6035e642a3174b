/*
 * Base complexity check that looks up the client's experience profile for the bank and passes when
 * its index is at least the catalogue minimum for that bank. The public method takes the bank from
 * the request's MiFID parameters and delegates to the protected one. Subclasses override the
 * protected method to change where the bank, the experience answer or the exemptions come from.
 */
package eltavan.riskEngine.suitabilityEngine.supplier.check.impl;

import eltavan.riskEngine.suitabilityEngine.model.RichiestaSuitability;
import eltavan.riskEngine.suitabilityEngine.model.governance.ParametriCatalogoSuitabilityI;
import eltavan.riskEngine.suitabilityEngine.model.governance.ParametriSuitabilityI;
import eltavan.riskEngine.suitabilityEngine.model.governance.ProfiloEsperienzaI;
import eltavan.riskEngine.suitabilityEngine.supplier.GestoreSuitability;
import eltavan.riskEngine.suitabilityEngine.supplier.check.CheckComplessitaI;

public class CheckComplessitaDefault implements CheckComplessitaI {

	@Override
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

		String esperienzaCliente = r.getParametriMifid().getEspCon();

		// Fetched before the parameters check, so this lookup runs even if the method then throws
		// for missing parameters.
		double indiceEsperienzaMinimaTitolo = GestoreSuitability.getInstance().getEsperienzaMinimaTitolo(p, bancaRete);

		ParametriSuitabilityI parametri = GestoreSuitability.getInstance().getParametri(bancaRete);
		if (parametri == null) {
			throw new NullPointerException("parametri mancanti per banca rete:" + bancaRete);
		}
		ProfiloEsperienzaI profiloEsperienza = parametri.getProfiloEsperienza(esperienzaCliente);
		// A missing profile throws here rather than defaulting to index 0.
		if (profiloEsperienza == null) {
			throw new NullPointerException("profilo esperienza mancante per banca rete:" + bancaRete + ", e esperienza:" + esperienzaCliente);
		}
		double indiceEsperienzaCliente = profiloEsperienza.getIndice();

		// Index 3 against minimum 3 passes, and 2 against 3 fails.
		if (indiceEsperienzaCliente < indiceEsperienzaMinimaTitolo) {
			return false;
		}
		return true;
	}

}
