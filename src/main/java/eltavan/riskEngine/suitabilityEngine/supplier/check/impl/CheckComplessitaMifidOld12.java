/*
 * Decides whether a client's experience is enough for a security's complexity under the older
 * MiFID data. The experience code from the delegate-based reference profile is mapped to a numeric
 * index through the bank network's suitability parameters. That index is compared with the minimum
 * experience index the product requires.
 */
package eltavan.riskEngine.suitabilityEngine.supplier.check.impl;

import eltavan.riskEngine.suitabilityEngine.model.RichiestaSuitability;
import eltavan.riskEngine.suitabilityEngine.model.governance.ParametriCatalogoSuitabilityI;
import eltavan.riskEngine.suitabilityEngine.model.governance.ParametriSuitabilityI;
import eltavan.riskEngine.suitabilityEngine.model.governance.ProfiloEsperienzaI;
import eltavan.riskEngine.suitabilityEngine.supplier.GestoreSuitability;

public class CheckComplessitaMifidOld12 extends CheckComplessitaDefault {

	@Override
	protected boolean isComplessitaOK(RichiestaSuitability r, ParametriCatalogoSuitabilityI p, String bancaRete) {

		String esperienzaCliente = r.getParametriMifidOldPerComplessitaDaDelegato().getEspCon();

		double indiceEsperienzaMinimaTitolo = GestoreSuitability.getInstance().getEsperienzaMinimaTitolo(p, bancaRete);

		ParametriSuitabilityI parametri = GestoreSuitability.getInstance().getParametri(bancaRete);
		// Missing parameters, or an experience code with no profile, raise NullPointerException
		// naming the bank network instead of returning false.
		if (parametri == null)
			throw new NullPointerException("parametri mancanti per banca rete:" + bancaRete);

		ProfiloEsperienzaI profiloEsperienza = parametri.getProfiloEsperienza(esperienzaCliente);
		if (profiloEsperienza == null)
			throw new NullPointerException("profilo esperienza mancante per banca rete:" + bancaRete + ", e esperienza:"
					+ esperienzaCliente);

		// The minimum is inclusive: a client index of 3.0 against a minimum of 3.0 passes, while
		// 2.0 fails.
		double indiceEsperienzaCliente = profiloEsperienza.getIndice();

		// esperienza del cliente inferiore a quella minima richiesta dal titolo
		if (indiceEsperienzaCliente < indiceEsperienzaMinimaTitolo)
			return false;

		return true;
	}

}
