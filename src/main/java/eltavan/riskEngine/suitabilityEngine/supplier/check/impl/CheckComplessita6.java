package eltavan.riskEngine.suitabilityEngine.supplier.check.impl;

import it.eltavan.utility.StringUtil;

import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import eltavan.riskEngine.suitabilityEngine.model.RichiestaSuitability;
import eltavan.riskEngine.suitabilityEngine.model.RispostaConoscenza;
import eltavan.riskEngine.suitabilityEngine.model.governance.ParametriCatalogoSuitabilityI;
import eltavan.riskEngine.suitabilityEngine.model.governance.impl.ParametriCatalogo6;
import eltavan.riskEngine.suitabilityEngine.supplier.check.CheckComplessitaI;

/**
 * Passes only when the client answered "1" to the knowledge question whose code equals the product
 * family.
 */
public class CheckComplessita6 implements CheckComplessitaI {

    @Override
    public boolean isComplessitaOK(RichiestaSuitability r, ParametriCatalogoSuitabilityI p) {
        // cerco la risposta corretta per la domanda di conoscenza afferente la
        // categoria di prodotto del titolo

        List<RispostaConoscenza> listaRisposte = r.getParametriMifid().getRisposteConoscenza();
        // Codes of questions answered "1"; duplicate codes collapse into one entry.
        Set<String> conoscenzaSet = new HashSet<String>();

        for (Iterator iterator = listaRisposte.iterator(); iterator.hasNext();) {
            RispostaConoscenza rispostaConoscenza = (RispostaConoscenza) iterator.next();
            // The answer is compared without regard to case and is dereferenced directly, so a
            // null answer throws.
            if (rispostaConoscenza.getRisposta().equalsIgnoreCase("1"))
                conoscenzaSet.add(rispostaConoscenza.getCodice());
        }

        // Only accepts ParametriCatalogo6; any other catalogue type throws ClassCastException.
        ParametriCatalogo6 parametroCatalogo = (ParametriCatalogo6) p;

        // sapendo qual √® l'area di competenza della domanda di complessit√† di
        // tipo Titoli associata
        // controllo se il quiz sulla conoscenza ha quell'area come risposta
        // giusta
        String famigliaProdotto = parametroCatalogo.getFamigliaProdotto();
        if (StringUtil.isStringNotEmpty(famigliaProdotto)) {
            return conoscenzaSet.contains(famigliaProdotto);
        }

        // A product with no family can never pass.
        return false;

    }

}
