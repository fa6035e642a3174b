/*
 * Runs a preliminary catalogue check over the request's portfolio balances, then hands off to the
 * inherited check. A balance with an empty code aborts with code 25. Otherwise, balances with no
 * catalogue parameters are collected, and a non-empty collection yields code 03 listing them.
 */
package eltavan.riskEngine.suitabilityEngine.supplier.controlli.impl;

import it.eltavan.utility.StringUtil;

import java.util.ArrayList;
import java.util.List;

import eltavan.riskEngine.suitabilityEngine.model.RichiestaSuitability;
import eltavan.riskEngine.suitabilityEngine.model.RisultatoControlloCompleto;
import eltavan.riskEngine.suitabilityEngine.model.SaldoSuitability;
import eltavan.riskEngine.suitabilityEngine.supplier.GestoreSuitability;

public class ControlloPreliminareSuitability6 extends ControlloParametriMifid6
{

	public ControlloPreliminareSuitability6()
	{
		COD = "31";
	}

	@Override
	public RisultatoControlloCompleto eseguiCheck(RichiestaSuitability richiesta)
	{
		GestoreSuitability gs = GestoreSuitability.getInstance();
		List<String> titoliNonInCatalogo = new ArrayList<String>();
		for (SaldoSuitability saldo : richiesta.getSaldiPtf())
		{
			if (StringUtil.isStringNotEmpty(saldo.getCodice()))
			{
				// The lookup uses the catalogue code, but the value deduplicated and reported is
				// the second code.
				if (gs.getParametroCatalogo(saldo.getCodiceCatalogo()) == null && !titoliNonInCatalogo.contains(saldo.getSecondoCodice()))
					titoliNonInCatalogo.add(saldo.getSecondoCodice());
			}
			else
			{
				setRisultato(2, 0, 0, "25");
				return risultato;
			}
		}
		if (!titoliNonInCatalogo.isEmpty())
		{
			setRisultato(2, 0, 0, "03", titoliNonInCatalogo);
			return risultato;
		}

		return super.eseguiCheck(richiesta);

	}
}
