/*
 * Runs preliminary check 31 on the portfolio balances of a suitability request, then passes the
 * request to the inherited eseguiCheck. A balance with no codice stops the check at once with
 * outcome "25". Each other balance is looked up in the catalog held by the GestoreSuitability
 * singleton. Balances not in the catalog produce outcome "03". Balances in the catalog whose
 * minimum experience comes back as -1 produce "20".
 */
package eltavan.riskEngine.suitabilityEngine.supplier.controlli.impl;

import it.eltavan.utility.StringUtil;
import it.eltavan.utility.engines.EngineUtils;

import java.util.ArrayList;
import java.util.List;

import eltavan.riskEngine.suitabilityEngine.model.RichiestaSuitability;
import eltavan.riskEngine.suitabilityEngine.model.RisultatoControlloCompleto;
import eltavan.riskEngine.suitabilityEngine.model.SaldoSuitability;
import eltavan.riskEngine.suitabilityEngine.model.governance.ParametriCatalogoSuitabilityI;
import eltavan.riskEngine.suitabilityEngine.supplier.GestoreSuitability;

/**
 * 31 - Controllo preliminare motori di suitability
 *
 */
public class ControlloPreliminareSuitability extends eltavan.riskEngine.suitabilityEngine.supplier.controlli.impl.ControlloParametriMifid {

    public ControlloPreliminareSuitability() {
        this.COD = "31";
    }

    @Override
    public RisultatoControlloCompleto eseguiCheck(eltavan.riskEngine.suitabilityEngine.model.RichiestaSuitability richiesta) {

        GestoreSuitability gs = GestoreSuitability.getInstance();

        List<String> codiciTitoliErrati = new ArrayList<>();
        List<String> titoliNonInCatalogo = new ArrayList<>();

        ParametriCatalogoSuitabilityI parametroCatalogo;

        // Offenders are collected over the whole portfolio, except a missing codice, which returns
        // before the remaining balances are examined.
        for (eltavan.riskEngine.suitabilityEngine.model.SaldoSuitability saldo : richiesta.getSaldiPtf()) {

            if (!StringUtil.isStringNotEmpty(saldo.getCodice())) {
                setRisultato(2, 0, 0.0, "25");
                return risultato;
            }

            parametroCatalogo = gs.getParametroCatalogo(saldo.getCodiceCatalogo());
            if (parametroCatalogo != null) {
                String codiceCompleto = saldo.getSecondoCodice();
                double esperienzaMinimaTitolo;
                // The experience key is the secondo codice when it is non-null and non-empty;
                // otherwise it is the catalog code. For example, a secondo codice of "" leads to a
                // lookup by codice catalogo.
                if (codiceCompleto != null && !"".equalsIgnoreCase(codiceCompleto)) {
                    esperienzaMinimaTitolo = gs.getEsperienzaMinimaTitolo(saldo.getSecondoCodice());
                } else {
                    esperienzaMinimaTitolo = gs.getEsperienzaMinimaTitolo(saldo.getCodiceCatalogo());
                }
                // A value of -1 is treated as the error marker. It is compared through
                // EngineUtils.areEqual rather than == on doubles.
                if (EngineUtils.areEqual(esperienzaMinimaTitolo, -1d)) {
                    codiciTitoliErrati.add(saldo.getSecondoCodice());
                }
            } else {
                // The contains check keeps this list free of duplicates, while codiciTitoliErrati
                // may repeat a code.
                if (!titoliNonInCatalogo.contains(saldo.getSecondoCodice())) {
                    titoliNonInCatalogo.add(saldo.getSecondoCodice());
                }
            }

        }

        // Catalog misses are reported before experience errors, so a portfolio with both kinds
        // gets only "03".
        if (!titoliNonInCatalogo.isEmpty()) {
            setRisultato(2, 0, 0.0, "03", titoliNonInCatalogo);
            return risultato;
        }

        if (!codiciTitoliErrati.isEmpty()) {
            setRisultato(2, 0, 0.0, "20", codiciTitoliErrati);
            return risultato;
        }

        return super.eseguiCheck(richiesta);
    }

}
