/*
 * Runs preliminary checks on a suitability request before handing it to the inherited MiFID
 * parameter check. Each portfolio balance must have a full code. Its catalogue code is looked up
 * in the GestoreSuitability singleton, which collects codes missing from the catalogue and codes
 * whose non-default family lacks a usable knowledge answer. After the loop, failures are reported
 * in a fixed priority: missing catalogue entries, missing knowledge, missing questionnaire date,
 * then missing ordering or holder type. Only a request that passes all of these reaches
 * super.eseguiCheck.
 */
package eltavan.riskEngine.suitabilityEngine.supplier.controlli.impl;

import it.eltavan.utility.StringUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.log4j.Logger;

import eltavan.riskEngine.suitabilityEngine.model.RichiestaSuitability;
import eltavan.riskEngine.suitabilityEngine.model.RispostaConoscenza;
import eltavan.riskEngine.suitabilityEngine.model.RisultatoControlloCompleto;
import eltavan.riskEngine.suitabilityEngine.model.SaldoSuitability;
import eltavan.riskEngine.suitabilityEngine.model.governance.impl.ParametriCatalogo12;
import eltavan.riskEngine.suitabilityEngine.supplier.GestoreSuitability;

public class ControlloPreliminareSuitability543 extends ControlloParametriMifid12
{

	private static final Logger LOGGER = Logger.getLogger(ControlloPreliminareSuitability543.class);

	public ControlloPreliminareSuitability543()
	{
		COD = "31";
	}

	@Override
	public RisultatoControlloCompleto eseguiCheck(RichiestaSuitability richiesta)
	{
		GestoreSuitability gs = GestoreSuitability.getInstance();
		List<String> titoliNonInCatalogo = new ArrayList<String>();
		List<String> titoliNoConoscenza = new ArrayList<String>();
		boolean appropriatezza = richiesta.isCheckAppropriatezza();
		for (SaldoSuitability saldo : richiesta.getSaldiPtf())
		{
			if (StringUtil.isStringNotEmpty(saldo.getCodiceCompleto()))
			{
				// A balance accepted by checkFittizio ends the whole check at once with the
				// current risultato, unless the request asks for an appropriateness check; later
				// balances are not examined.
				if (checkFittizio(richiesta, saldo) && !appropriatezza)
					return risultato;
				String codiceCatalogo = getCodiceCatalogo(saldo);
				ParametriCatalogo12 parametroCatalogo = (ParametriCatalogo12) gs.getParametroCatalogo(codiceCatalogo);
				if (parametroCatalogo == null)
				{
					// Duplicates are skipped so each missing catalogue code appears once in the
					// error.
					if (!titoliNonInCatalogo.contains(codiceCatalogo))
						titoliNonInCatalogo.add(codiceCatalogo);
				}
				else
				{
					String famiglia = parametroCatalogo.getFamiglia();
					// Default families and family RC00008 are exempt from the knowledge
					// requirement.
					if (!parametroCatalogo.isFamigliaDefault() && !"RC00008".equals(famiglia))
					{

						RispostaConoscenza risposta = richiesta.getParametriMifidPerComplessitaDaDelegato().getRispostaConoscenza(famiglia);
						// No answer, or answer "3", counts as lacking knowledge; this list records
						// the balance's own catalogue code and has no duplicate check.
						if (risposta == null || risposta.getRisposta().equals("3"))
							titoliNoConoscenza.add(saldo.getCodiceCatalogo());
					}
				}
			}
			else
			{
				// The first balance with an empty full code aborts with code 25, before any
				// collected catalogue or knowledge error is reported.
				setRisultatoConDescrizione(2, 0, 0, "25");
				return risultato;
			}
		}

		if (!titoliNonInCatalogo.isEmpty())
		{
			// Catalogue errors take priority, so the 322 knowledge error is only reported when
			// every code was found.
			setPrimoCodiceErrore(richiesta, "399");// Errore
			setRisultatoConDescrizione(2, 0, 0, "399", new Object[] { titoliNonInCatalogo });// Titoli non in catalogo
			LOGGER.debug("Titoli non in catalogo: " + Arrays.toString(titoliNonInCatalogo.toArray()));
			return risultato;
		}
		else if (!titoliNoConoscenza.isEmpty())
		{
			setPrimoCodiceErrore(richiesta, "322");// Errore
			setRisultatoConDescrizione(2, 0, 0, "322", new Object[] { titoliNoConoscenza });// Titoli senza conoscenza
			LOGGER.debug("Titoli no conoscenza: " + Arrays.toString(titoliNoConoscenza.toArray()));
			return risultato;
		}
		else if (richiesta.getParametriMifid().getDataQuestionario() == null)
		{
			setRisultatoConDescrizione(2, 0, 0, "45");// Data non inserita
			return risultato;
		}
		{
			// Both entries are tested only for null, so an empty string passes this check.
			String tipoOrd = richiesta.getInfoAggiuntive().get("TIPO_ORDINANTE");
			String tipoIntest = richiesta.getInfoAggiuntive().get("TIPO_INTESTATARIO");

			if (tipoOrd == null || tipoIntest == null)
			{
				setPrimoCodiceErrore(richiesta, "320");
				setRisultatoConDescrizione(2, 0, 0, "320");// Tipo intesatario non inserito
				return risultato;
			}
		}

		return super.eseguiCheck(richiesta);

	}
}
