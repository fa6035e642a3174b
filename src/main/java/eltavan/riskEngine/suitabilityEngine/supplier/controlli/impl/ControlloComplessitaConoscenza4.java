/*
 * Does the same work as the COMPL_3 control but uses CheckComplessitaDefault on the generic
 * catalogue interface. It keeps no list of failing positions, and the key for each per-title
 * result depends on the anagrafica version. Titles still held after the operation that fail the
 * check are marked 2 and their final values summed. The portfolio result is 2 at once when
 * improvement is disabled or nothing moved. Otherwise it is 1, unless some purchased title also
 * fails.
 */
package eltavan.riskEngine.suitabilityEngine.supplier.controlli.impl;

import it.eltavan.utility.engines.EngineUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

import eltavan.riskEngine.suitabilityEngine.model.RichiestaSuitability;
import eltavan.riskEngine.suitabilityEngine.model.RisultatoControllo;
import eltavan.riskEngine.suitabilityEngine.model.RisultatoControlloCompleto;
import eltavan.riskEngine.suitabilityEngine.model.SaldoSuitability;
import eltavan.riskEngine.suitabilityEngine.model.governance.ParametriCatalogoSuitabilityI;
import eltavan.riskEngine.suitabilityEngine.model.governance.ParametriControlloI;
import eltavan.riskEngine.suitabilityEngine.supplier.GestoreSuitability;
import eltavan.riskEngine.suitabilityEngine.supplier.check.impl.CheckComplessitaDefault;
import eltavan.riskEngine.suitabilityEngine.supplier.controlli.ControlloSuitabilityI;

/**
 * <p>
 * Controllo per il calcolo della complessità
 * </p>
 * 
 */
public class ControlloComplessitaConoscenza4 extends AbstractControlloSuitability implements ControlloSuitabilityI {

	private static final Logger LOGGER = Logger.getLogger(ControlloComplessitaConoscenza4.class);

	public ControlloComplessitaConoscenza4() {
		COD = "COMPL_4";
	}

	@Override
	public RisultatoControlloCompleto eseguiCheck(RichiestaSuitability richiesta) {
		GestoreSuitability gs = GestoreSuitability.getInstance();
		double sommaCtvTitoliNonAdeguati = 0;
		int esitoControllo = 0;
		String codiceDescrizione = null;

		List<String> titoliNonAdeguati = new ArrayList<>();

		List<SaldoSuitability> saldi = richiesta.getSaldiPtfOriginale();
		List<SaldoSuitability> saldiSomma = richiesta.getSaldiPtf();
		List<SaldoSuitability> saldiDelta = richiesta.getSaldiPtfDelta();

		boolean eseguiMigliorativo = false;

		for (int i = 0; i < saldi.size(); i++) {
			String descrizione = null;
			int esitoSingoloTitolo = 0;
			SaldoSuitability saldo = saldi.get(i);
			SaldoSuitability saldoDelta = saldiDelta.get(i);
			SaldoSuitability saldoSomma = saldiSomma.get(i);

			// Fetched for every title but used only in the description text, truncated to int.
			double esperienzaMinimaTitolo = gs.getEsperienzaMinimaTitolo(saldo.getCodiceCatalogo());
			
			// Titles whose original plus delta value is zero, such as full sales, keep result 0
			// and are not checked.
			if (!EngineUtils.areEqual(saldo.getCtv() + saldoDelta.getCtv(), 0.0)) {
				ParametriCatalogoSuitabilityI p = GestoreSuitability.getInstance().getParametroCatalogo(saldo.getCodiceCatalogo());
				// Compatibility comes from CheckComplessitaDefault on the catalogue entry through
				// the generic interface, with no cast.
				boolean conosciuto = new CheckComplessitaDefault().isComplessitaOK(richiesta, p);
				if (!conosciuto) {
					esitoSingoloTitolo = 2;
					sommaCtvTitoliNonAdeguati += saldoSomma.getCtv();
					codiceDescrizione = "01";
					String codiceTitolo = saldoDelta.getCodiceCatalogo();
					// A title code that differs from the catalogue code is prefixed to it with a
					// dot, as in "X.Y".
					if (!saldoDelta.getCodiceCatalogo().equals(saldoDelta.getCodice()))
						codiceTitolo = saldoDelta.getCodice() + "." + codiceTitolo;
					titoliNonAdeguati.add(codiceTitolo);
					descrizione = "esperienza minima titolo " + codiceTitolo + ": " + (int)esperienzaMinimaTitolo;
					// The test is request-wide, so all incompatible titles either force 2 right
					// away or all defer to the improvement pass.
					if ((parametriControllo != null && !parametriControllo.isMigliorativoAbilitato()) || ctvSaldiAllZero(saldiDelta)) {
						esitoControllo = 2;
					} else {
						eseguiMigliorativo = true;
					}
				}
			}

			String codice = saldo.getCodice();
			// With anagrafica version "2" results are keyed by the full code; any other value,
			// including null, keeps the plain code.
			if ("2".equals(GestoreSuitability.getInstance().getAnagraficaVersion()))
				codice = saldo.getCodiceCompleto();
			
			risultato.addRisultatoControllo(codice,
					new RisultatoControllo(getCodice(), esitoSingoloTitolo, saldoSomma.getCtv(), 1, descrizione));
		}

		if (eseguiMigliorativo) {
			// The result is optimistically 1 and goes back to 2 at the first delta with a positive
			// value whose title fails the check; the scan then stops.
			esitoControllo = 1;
			for (int i = 0; i < saldiDelta.size(); i++) {
				SaldoSuitability saldoDelta = saldiDelta.get(i);
				ParametriCatalogoSuitabilityI p = GestoreSuitability.getInstance().getParametroCatalogo(saldoDelta.getCodiceCatalogo());
				// The check runs for every delta before the value test, so sold and unchanged
				// titles also need a catalogue entry.
				boolean conosciuto = new CheckComplessitaDefault().isComplessitaOK(richiesta, p);
				if (saldoDelta.getCtv() > 0 && !conosciuto) {
					esitoControllo = 2;
					break;
				}
			}
		}

		// The summed value, code "01" and failing titles are passed only as collected; with no
		// failure they stay 0, null and empty.
		setRisultato(esitoControllo, sommaCtvTitoliNonAdeguati, 1, codiceDescrizione, titoliNonAdeguati);

		LOGGER.debug(this.getClass().getSimpleName() + " RISULTATO " + esitoControllo);
		return risultato;
	}

	@Override
	public void setParametriControllo(ParametriControlloI parametriControllo) {
		// Stores the parameters whose isMigliorativoAbilitato decides between an immediate 2 and
		// the improvement pass.
		this.parametriControllo = parametriControllo;
	}
}
