/*
 * For each security in the delta portfolio, compares the client's experience index with the
 * minimum experience the security requires. Catalogue entries of type "GP" use the GP experience
 * profile and all others use the general one. Professional clients skip the check. Final balances
 * are indexed by full code, so a failing security is classed as a purchase (outcome 2) or as a
 * sale that leaves a positive final value (outcome 1), and a failing sale that closes the position
 * records nothing. The overall outcome, the summed delta value and the failing catalogue codes are
 * written once after the loop.
 */
package eltavan.riskEngine.suitabilityEngine.supplier.controlli.impl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import eltavan.riskEngine.suitabilityEngine.model.RichiestaSuitability;
import eltavan.riskEngine.suitabilityEngine.model.RisultatoControllo;
import eltavan.riskEngine.suitabilityEngine.model.RisultatoControlloCompleto;
import eltavan.riskEngine.suitabilityEngine.model.SaldoSuitability;
import eltavan.riskEngine.suitabilityEngine.model.governance.impl.ParametriCatalogo1;
import eltavan.riskEngine.suitabilityEngine.supplier.GestoreSuitability;
import eltavan.riskEngine.suitabilityEngine.supplier.controlli.ControlloSuitabilityI;
import eltavan.riskEngine.var.dataObject.Saldo;

/**
 * Classe che implementa il controllo ESPTITGP (esperienza minima richiesta per i titoli, distinguendo le GP).
 * 
 * <p>
 * Per i clienti professionali (parametro "TIPO_CLIENTE") il controllo non viene eseguito.<br>
 * Per ogni titolo del portafoglio delta l'esperienza del cliente (quella sulle GP per i prodotti di tipo "GP") viene confrontata
 * con l'esperienza minima richiesta dal titolo: in caso di esito negativo un acquisto produce un KO, mentre una vendita con
 * controvalore finale positivo produce un warning.
 * </p>
 * 
 * 
 * @see ControlloSuitabilityI
 * @see AbstractControlloSuitability
 * @see GestoreSuitability
 * @see RichiestaSuitability
 */
public class ControlloEsperienzaTitoloGp extends AbstractControlloSuitability implements ControlloSuitabilityI {

	/**
	 * Costruttore.
	 */
	public ControlloEsperienzaTitoloGp() {
		super();
		COD = "ESPTITGP";
	}

	@Override
	public RisultatoControlloCompleto eseguiCheck(final RichiestaSuitability richiesta) {


		final String tipoCliente = richiesta.getParametriMifid().getParamByKey("TIPO_CLIENTE");

		if (RichiestaSuitability.isClienteProfessionale(tipoCliente)) {
			setRisultato(0, 0, 1);
			return risultato;
		}
		double sommaCtvTitoliNonAdeguati = 0;

		final GestoreSuitability gs = GestoreSuitability.getInstance();
		// The general experience profile must exist, since its index is read directly. The GP
		// profile is optional and leaves esperienzaGP at 0 when missing.
		final double esperienzaCliente = gs.getParametri().getProfiloEsperienza(richiesta.getParametriMifid().getEspCon()).getIndice();

		double esperienzaGP = 0;
		if (gs.getParametri().getProfiloEsperienza(richiesta.getParametriMifid().getEspGP()) != null) {
			esperienzaGP = gs.getParametri().getProfiloEsperienza(richiesta.getParametriMifid().getEspGP()).getIndice();
		}
		int esitoControllo = 0;
		String codiceDescrizione = null;
		final List<String> titoliNonAdeguati = new ArrayList<String>();
		final List<SaldoSuitability> saldiDelta = richiesta.getSaldiPtfDelta();
		final List<Saldo> saldiFinali = richiesta.getPtfIsr().getSaldi();
		// Keyed by full code; with duplicates the last balance wins, and each final balance must
		// be a SaldoSuitability.
		final Map<String, SaldoSuitability> saldiPtfFinale = new HashMap<String, SaldoSuitability>();
		for (Saldo saldo : saldiFinali) {
			saldiPtfFinale.put(((SaldoSuitability) saldo).getCodiceCompleto(), (SaldoSuitability) saldo);
		}
		for (int i = 0; i < saldiDelta.size(); i++) {
			final SaldoSuitability saldoDelta = saldiDelta.get(i);
			final double esperienzaMinimaTitolo = gs.getEsperienzaMinimaTitolo(saldoDelta.getCodiceCatalogo());
			final ParametriCatalogo1 pc = (ParametriCatalogo1) GestoreSuitability.getInstance().getParametroCatalogo(
					saldoDelta.getCodiceCatalogo());

			// The type comparison ignores case, so "gp" also selects the GP experience.
			final boolean isGp = "GP".equalsIgnoreCase(pc.getTipo());
			double esp = esperienzaCliente;
			if (isGp) {
				esp = esperienzaGP;
			}
			// A required minimum of 0 or less never passes; e.g. client 3 against minimum 2
			// passes, client 3 against minimum 0 fails, and client 1 against 2 fails.
			final boolean espTit = esp >= esperienzaMinimaTitolo && esperienzaMinimaTitolo > 0d;

			if (espTit) {
				// A passing security gets outcome 0 with a null description.
				risultato.addRisultatoControllo(saldoDelta.getCodiceCompleto(), new RisultatoControllo(getCodice(),
						0, saldoDelta.getCtv(), 0, null));
			} else { // esito non OK

				final SaldoSuitability saldoFinale = saldiPtfFinale.get(saldoDelta.getCodiceCompleto());
				final double ctvFinale = saldoFinale.getCtv();
				if (saldoDelta.getCtv() > 0d) { // acquisto
					risultato.addRisultatoControllo(saldoDelta.getCodiceCompleto(), new RisultatoControllo(getCodice(),
							2, saldoDelta.getCtv(), 0, "02 livello minimo richiesto:"
									+ esperienzaMinimaTitolo));
					// Assigned directly because 2 is already the highest outcome.
					esitoControllo = 2;
					codiceDescrizione = "01";
					// Delta values are summed with their sign, so failing sales lower the total.
					sommaCtvTitoliNonAdeguati = sommaCtvTitoliNonAdeguati + saldoDelta.getCtv();
					titoliNonAdeguati.add(saldoDelta.getCodiceCatalogo());
				} else if (ctvFinale > 0d) { // vendita
					risultato.addRisultatoControllo(saldoDelta.getCodiceCompleto(), new RisultatoControllo(getCodice(),
							1, saldoDelta.getCtv(), 0, "02 livello minimo richiesto:"
									+ esperienzaMinimaTitolo));
					// Math.max keeps an earlier KO from being lowered to a warning.
					esitoControllo = Math.max(1, esitoControllo);
					codiceDescrizione = "01";
					sommaCtvTitoliNonAdeguati = sommaCtvTitoliNonAdeguati + saldoDelta.getCtv();
					titoliNonAdeguati.add(saldoDelta.getCodiceCatalogo());
				}
			}

		}
		// The failing catalogue codes are passed wrapped in an Object array as the description
		// parameters.
		setRisultatoConDescrizione(esitoControllo, sommaCtvTitoliNonAdeguati, 1, codiceDescrizione, new Object[] { titoliNonAdeguati });
		return risultato;
	}

}
