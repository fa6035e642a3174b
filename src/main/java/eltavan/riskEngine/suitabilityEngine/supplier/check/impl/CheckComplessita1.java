/*
 * Complexity check that passes when the client's experience index is at least the catalogue
 * minimum for the bank. The public method takes the bank code from the request's MiFID parameters
 * and delegates to the protected one. For catalogue entries flagged as GP, the client index comes
 * from the GP experience answer instead of the general one.
 */
package eltavan.riskEngine.suitabilityEngine.supplier.check.impl;

import eltavan.riskEngine.suitabilityEngine.model.RichiestaSuitability;
import eltavan.riskEngine.suitabilityEngine.model.governance.ParametriCatalogoSuitabilityI;
import eltavan.riskEngine.suitabilityEngine.model.governance.ParametriSuitabilityI;
import eltavan.riskEngine.suitabilityEngine.model.governance.ProfiloEsperienzaI;
import eltavan.riskEngine.suitabilityEngine.model.governance.impl.ParametriCatalogo1;
import eltavan.riskEngine.suitabilityEngine.supplier.GestoreSuitability;
import eltavan.riskEngine.suitabilityEngine.supplier.check.CheckComplessitaI;

public class CheckComplessita1 implements CheckComplessitaI {

	@Override
	public boolean isComplessitaOK(RichiestaSuitability r, ParametriCatalogoSuitabilityI p) {

		// utilizzo la banca associata alla classe di rischio specificata nella
		// richiesta,
		// purch√® definita
		String bancaRete = r.getParametriMifid().getCodiceBanca() != null ? r.getParametriMifid().getCodiceBanca() : null;

		// bancaRete may be null, and it is passed on as is to the lookups below.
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

		GestoreSuitability gs = GestoreSuitability.getInstance();

		String esperienzaCliente = r.getParametriMifid().getEspCon();
		double indiceEsperienzaCliente = 0;

		ParametriSuitabilityI parametri = gs.getParametri(bancaRete);
		if (parametri == null) {
			throw new NullPointerException("parametri mancanti per banca rete:" + bancaRete);
		}
		// The general profile must exist even for GP entries, or this throws before the GP branch
		// runs.
		ProfiloEsperienzaI profiloEsperienza = parametri.getProfiloEsperienza(esperienzaCliente);
		if (profiloEsperienza == null) {
			throw new NullPointerException("profilo esperienza mancante per banca rete:" + bancaRete + ", e esperienza:" + esperienzaCliente);
		}

		double indiceEsperienzaMinimaTitolo = GestoreSuitability.getInstance().getEsperienzaMinimaTitolo(p, bancaRete);

		// p must be a ParametriCatalogo1, or the cast throws ClassCastException. The GP lookup
		// uses the bank-less getParametri(), and an unknown GP answer leaves the index at 0.
		if (((ParametriCatalogo1) p).isTipoGP()) {
			if(gs.getParametri().getProfiloEsperienza(r.getParametriMifid().getEspGP()) != null)
				indiceEsperienzaCliente =gs.getParametri().getProfiloEsperienza(r.getParametriMifid().getEspGP()).getIndice();
		} else {
			indiceEsperienzaCliente = profiloEsperienza.getIndice();
		}

		// Equality passes: index 3 against minimum 3 gives true, and 2 against 3 gives false.
		if (indiceEsperienzaCliente < indiceEsperienzaMinimaTitolo) {
			return false;
		}

		return true;
	}

}
