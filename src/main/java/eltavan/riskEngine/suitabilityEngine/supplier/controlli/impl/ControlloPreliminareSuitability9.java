/*
 * Validates each portfolio balance against the catalogue before the inherited MiFID check, and
 * records the total countervalue for later steps. For every balance with a code, its aggregating
 * code (when present) and its own catalogue code must both resolve to ParametriCatalogo9 entries.
 * GP and GPPERS products must also carry a class that is N/A or matches a tolerance profile index.
 * Errors are reported in order: missing catalogue codes, invalid GP classes, more than one
 * multi-GP aggregate, then an unknown client experience profile. On success the summed
 * countervalue is stored under ctvTot and super.eseguiCheck runs.
 */
package eltavan.riskEngine.suitabilityEngine.supplier.controlli.impl;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import eltavan.riskEngine.suitabilityEngine.model.RichiestaSuitability;
import eltavan.riskEngine.suitabilityEngine.model.RisultatoControlloCompleto;
import eltavan.riskEngine.suitabilityEngine.model.SaldoSuitability;
import eltavan.riskEngine.suitabilityEngine.model.governance.ParametriSuitabilityI;
import eltavan.riskEngine.suitabilityEngine.model.governance.ProfiloEsperienzaI;
import eltavan.riskEngine.suitabilityEngine.model.governance.ProfiloTolleranzaI;
import eltavan.riskEngine.suitabilityEngine.model.governance.impl.ParametriCatalogo9;
import eltavan.riskEngine.suitabilityEngine.supplier.GestoreSuitability;

public class ControlloPreliminareSuitability9 extends ControlloParametriMifid9
{

	/**
	 * Key under which the total countervalue is placed in the request's additional info.
	 */
	public static final String INFO_AGGIUNTIVA_CTV_TOT = "ctvTot";

	public ControlloPreliminareSuitability9()
	{
		COD = "31";
	}

	@Override
	public RisultatoControlloCompleto eseguiCheck(RichiestaSuitability richiesta)
	{
		GestoreSuitability gs = GestoreSuitability.getInstance();
		// Sets, so codes repeated across balances are reported once, in no guaranteed order.
		Set<String> titoliNonInCatalogo = new HashSet<String>();
		Set<String> classiGPInvalide = new HashSet<String>();
		Set<String> aggrGPMulti = new HashSet<String>();
		double ctvTot = 0.0;
		for (SaldoSuitability saldo : richiesta.getSaldiPtf())
		{
			if (saldo.getCodice() != null && saldo.getCodice().length() != 0)
			{
				// Set when either lookup fails, so the balance skips the GP class check and is
				// left out of the countervalue total.
				boolean titoloNonInCatalogo = false;
				// Controllo codice aggregante
				String codiceAggr = saldo.getCodiceAggregante();
				if (codiceAggr != null && codiceAggr.length() > 0)
				{
					// A multi-GP aggregate is remembered so that a portfolio spanning two or more
					// distinct such aggregates can be rejected after the loop.
					ParametriCatalogo9 pc = (ParametriCatalogo9) gs.getParametroCatalogo(codiceAggr);
					if (pc == null)
					{
						titoliNonInCatalogo.add(codiceAggr);
						titoloNonInCatalogo = true;
					}
					else if (pc.isTipoGpMulti())
						aggrGPMulti.add(codiceAggr);
				}
				// Controllo codice catalogo del titolo
				String codiceCatalogo = saldo.getCodiceCatalogo();
				ParametriCatalogo9 pc = (ParametriCatalogo9) gs.getParametroCatalogo(codiceCatalogo);
				if (pc == null)
				{
					titoliNonInCatalogo.add(codiceCatalogo);
					titoloNonInCatalogo = true;
				}
				if (titoloNonInCatalogo)
					continue;
				if ("GP".equalsIgnoreCase(pc.getTipo()) || "GPPERS".equalsIgnoreCase(pc.getTipo()))
				{

					boolean isOKClasseGP = false;
					if (pc.getClasseGp().equals("N/A"))
						isOKClasseGP = true;
					else
					{
						// Integer.valueOf throws NumberFormatException for a class that is neither
						// N/A nor numeric. The class is valid when some tolerance profile from
						// gs.getParametri() has that index; for example, class "3" passes only if
						// a profile with index 3 exists.
						int indiceClasseGP = Integer.valueOf(pc.getClasseGp());
						for (ProfiloTolleranzaI p : gs.getParametri().getProfiliTolleranza())
							if (p.getIndice() == indiceClasseGP)
								isOKClasseGP = true;
					}
					if (!isOKClasseGP)
						classiGPInvalide.add(saldo.getCodiceCompleto());
				}

				// Balances whose codes resolved are added even when their GP class is invalid.
				ctvTot = ctvTot + saldo.getCtv();
			}
			else
			{
				// The first balance with a null or empty code stops the check with 25.9.
				setRisultatoConDescrizione(2, 0, 0, "25.9", true);// Error retrieving codice
				return risultato;
			}
		}
		if (!titoliNonInCatalogo.isEmpty())
		{
			List<String> descriptionParams = new ArrayList<String>(titoliNonInCatalogo);
			setRisultatoConDescrizione(2, 0, 0, "03.9", new Object[] { descriptionParams });
			return risultato;
		}
		else if (!classiGPInvalide.isEmpty())
		{
			List<String> descriptionParams = new ArrayList<String>(classiGPInvalide);
			setRisultatoConDescrizione(2, 0, 0, "03.9gp", new Object[] { descriptionParams });
			return risultato;
		}
		else if (aggrGPMulti.size() > 1)
		{
			// One multi-GP aggregate is allowed; two distinct ones trigger 03.9gpM.
			List<String> descriptionParams = new ArrayList<String>(aggrGPMulti);
			setRisultatoConDescrizione(2, 0, 0, "03.9gpM", new Object[] { descriptionParams });
			return risultato;
		}
		// Check esperienza cliente dopo che i titoli sono stati propriamente
		// controllati che esistano e aggregati ecc...
		// Controllo valore esperienza
		String bancaRete = richiesta.getParametriMifid().getCodiceBanca() != null ? richiesta.getParametriMifid().getCodiceBanca() : null;
		ParametriSuitabilityI parametri = GestoreSuitability.getInstance().getParametri(bancaRete);
		String esperienzaCliente = richiesta.getParametriMifid().getEspCon();
		ProfiloEsperienzaI profiloEsperienza = parametri.getProfiloEsperienza(esperienzaCliente);
		// An experience code with no matching profile in the bank's parameter set stops the check
		// with 20.9.
		if (profiloEsperienza == null)
		{
			setRisultatoConDescrizione(2, 0, 0, "20.9", bancaRete, profiloEsperienza);// Esperienza
																						// non
																						// valida
			return risultato;
		}

		// Written only after every check above has passed, so requests rejected earlier never
		// carry ctvTot.
		richiesta.getInfoAggiuntive().put(INFO_AGGIUNTIVA_CTV_TOT, String.valueOf(ctvTot));

		// The method returns the risultato field, not the value super.eseguiCheck returns.
		super.eseguiCheck(richiesta);
		return risultato;
	}
}
