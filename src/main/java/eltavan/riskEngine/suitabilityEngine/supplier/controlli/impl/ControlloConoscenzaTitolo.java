/*
 * For each security in the delta portfolio, checks the client's knowledge with CheckConoscenza1,
 * using the catalogue parameters that GestoreSuitability returns for the security's catalogue
 * code. Final balances are first indexed by full code, so a failing security can be judged by what
 * is left after the operation. A failing purchase gives outcome 2, and a failing sale that leaves
 * a positive final value gives 1. A failing sale that closes the position records nothing.
 * Per-security results build up in the inherited risultato, and the overall outcome, the summed
 * value and the failing codes are written once after the loop.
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
import eltavan.riskEngine.suitabilityEngine.supplier.check.impl.CheckConoscenza1;
import eltavan.riskEngine.suitabilityEngine.supplier.controlli.ControlloSuitabilityI;
import eltavan.riskEngine.var.dataObject.Saldo;

/**
 * Classe che implementa il controllo CONTIT (conoscenza minima richiesta).
 * 
 * <p>
 * Per i clienti professionali (parametro "TIPO_CLIENTE") il controllo non viene eseguito.<br>
 * Per ogni titolo del portafoglio delta viene verificata la conoscenza del cliente tramite {@link CheckConoscenza1}: in caso di
 * esito negativo un acquisto produce un KO, mentre una vendita con controvalore finale positivo produce un warning.
 * </p>
 * 
 * @see ControlloSuitabilityI
 * @see AbstractControlloSuitability
 * @see GestoreSuitability
 * @see RichiestaSuitability
 */
public class ControlloConoscenzaTitolo extends AbstractControlloSuitability implements ControlloSuitabilityI {
	
	/**
	 * Costruttore.
	 */
	public ControlloConoscenzaTitolo() {
		super();
		COD = "CONTIT";
	}

	/**
	 * Esegue check.
	 * 
	 * @param richiesta
	 *            Richiesta.
	 * 
	 * @return risultato del controllo.
	 * 
	 */
	@Override
	public RisultatoControlloCompleto eseguiCheck(final RichiestaSuitability richiesta) {

		// Overall outcome: starts at 0 and is raised to the worst per-security outcome (1 warning,
		// 2 KO).
		int esitoControllo = 0;
		double sommaCtvTitoliNonAdeguati = 0;
		// Stays null unless some security fails as a purchase or as a sale that keeps a position,
		// in which case it becomes "01".
		String codiceDescrizione = null;
		final String tipoCliente = richiesta.getParametriMifid().getParamByKey("TIPO_CLIENTE");
		// Professional clients return at once with outcome 0, and no delta balance is read.
		if (RichiestaSuitability.isClienteProfessionale(tipoCliente)) {
			setRisultato(0, 0, 1);
			return risultato;
		}
		final List<String> titoliNonAdeguati = new ArrayList<String>();
		final List<SaldoSuitability> saldiDelta = richiesta.getSaldiPtfDelta();
		final List<Saldo> saldiFinali = richiesta.getPtfIsr().getSaldi();
		// Keyed by full code so each delta security can look up its final balance. With duplicate
		// codes the last balance wins, and every final balance must be a SaldoSuitability or the
		// cast fails.
		final Map<String, SaldoSuitability> saldiPtfFinale = new HashMap<String, SaldoSuitability>();
		for (Saldo saldo : saldiFinali) {
			saldiPtfFinale.put(((SaldoSuitability) saldo).getCodiceCompleto(), (SaldoSuitability) saldo);
		}
		for (int i = 0; i < saldiDelta.size(); i++) {
			final SaldoSuitability saldoDelta = saldiDelta.get(i);
			final ParametriCatalogo1 parametroCatalogo = (ParametriCatalogo1) GestoreSuitability.getInstance()
					.getParametroCatalogo(saldoDelta.getCodiceCatalogo());

			// A new checker is built for each security and receives the whole request plus this
			// security's catalogue parameters.
			final boolean rispostaCorretta = new CheckConoscenza1().isConoscenzaOK(richiesta, parametroCatalogo);


			// A knowledge class that is not an integer is reported as -1 instead of failing the
			// check; e.g. "3" gives 3 and "A" gives -1.
			String classeConoscenza = parametroCatalogo.getClasseConoscenza();
			int classeConoscenzaInt = -1;
			try {
				classeConoscenzaInt = Integer.parseInt(classeConoscenza);
			} catch (NumberFormatException e) {

				classeConoscenzaInt = -1;
			}

			int esitoSingoloTitolo = 0;
			// A passing security is recorded with outcome 0 and description "Ok" and leaves the
			// overall outcome unchanged.
			if (rispostaCorretta) {
				risultato
				.addRisultatoControllo(saldoDelta.getCodiceCompleto(), new RisultatoControllo(getCodice(), esitoSingoloTitolo,
						saldoDelta.getCtv(), classeConoscenzaInt, "Ok"));

			} else { // esito non OK

				// Only failing securities need the final balance, to tell a sale that keeps a
				// position from one that closes it.
				final SaldoSuitability saldoFinale = saldiPtfFinale.get(saldoDelta.getCodiceCompleto());
				final double ctvFinale = saldoFinale.getCtv();
				// A positive delta value is a purchase and is a KO whatever the final value is.
				if (saldoDelta.getCtv() > 0d) { // acquisto
					esitoSingoloTitolo = 2;
					risultato.addRisultatoControllo(saldoDelta.getCodiceCompleto(), new RisultatoControllo(getCodice(),
							esitoSingoloTitolo, saldoDelta.getCtv(), classeConoscenzaInt, "02"));

					// Delta values are summed with their sign, so a failing sale lowers the total.
					sommaCtvTitoliNonAdeguati = sommaCtvTitoliNonAdeguati + saldoDelta.getCtv();
					codiceDescrizione = "01";
					titoliNonAdeguati.add(saldoDelta.getCodiceCatalogo());
				} else if (ctvFinale > 0d) { // vendita
					esitoSingoloTitolo = 1;
					risultato.addRisultatoControllo(saldoDelta.getCodiceCompleto(),
							new RisultatoControllo(getCodice(), esitoSingoloTitolo, saldoDelta.getCtv(), classeConoscenzaInt, "02"));
					sommaCtvTitoliNonAdeguati = sommaCtvTitoliNonAdeguati + saldoDelta.getCtv();
					codiceDescrizione = "01";
					titoliNonAdeguati.add(saldoDelta.getCodiceCatalogo());
				}
				// Math.max keeps a KO from an earlier security when a later one only warns.
				esitoControllo = Math.max(esitoControllo, esitoSingoloTitolo);
			}

		}
		// The failing catalogue codes are passed wrapped in an Object array as the description
		// parameters.
		setRisultatoConDescrizione(esitoControllo, sommaCtvTitoliNonAdeguati, 1, codiceDescrizione, new Object[] { titoliNonAdeguati });
		return risultato;
	}

}
