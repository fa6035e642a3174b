/*
 * Checks each title in the portfolio that remains after the requested operation against the
 * client's knowledge and experience, using CheckComplessita18 and the catalogue's COMPL_18
 * parameters. Professional clients pass at once. For other clients, every position with a non-zero
 * final value gets a per-title result, and the first incompatible one sets the portfolio result to
 * 2. If improvement is enabled and something moved, the result drops to 1 when every purchased
 * title is compatible. The client's experience index and the list of inadequate titles go to
 * setRisultatoConDescrizione.
 */
package eltavan.riskEngine.suitabilityEngine.supplier.controlli.impl;

import it.eltavan.utility.engines.EngineUtils;

import java.util.ArrayList;
import java.util.List;

import eltavan.riskEngine.suitabilityEngine.model.RichiestaSuitability;
import eltavan.riskEngine.suitabilityEngine.model.RisultatoControllo;
import eltavan.riskEngine.suitabilityEngine.model.RisultatoControlloCompleto;
import eltavan.riskEngine.suitabilityEngine.model.SaldoSuitability;
import eltavan.riskEngine.suitabilityEngine.model.governance.ParametriCatalogoSuitabilityI;
import eltavan.riskEngine.suitabilityEngine.model.governance.ParametriControlloI;
import eltavan.riskEngine.suitabilityEngine.model.governance.ProfiloEsperienzaI;
import eltavan.riskEngine.suitabilityEngine.model.governance.impl.ParametriCatalogo18;
import eltavan.riskEngine.suitabilityEngine.supplier.GestoreSuitability;
import eltavan.riskEngine.suitabilityEngine.supplier.check.impl.CheckComplessita18;
import eltavan.riskEngine.suitabilityEngine.supplier.controlli.ControlloSuitabilityI;

/**
 * <p>
 * Controllo per il calcolo della complessità
 * </p>
 * 
 */
public class ControlloComplessitaConoscenza18 extends AbstractControlloSuitability implements ControlloSuitabilityI {

    /**
     * Key in each title's extra info under which the catalogue's generic minimum experience index
     * is stored.
     */
    public static final String INFO_AGGIUNTIVA_COMPLESSITA_TITOLO =  "complessitaTitolo";
    public static final Integer CLIENTE_PROFESSIONALE_DIR = 2;
    public static final Integer CLIENTE_PROFESSIONALE_RIC = 3;

    public ControlloComplessitaConoscenza18() {
        // Control code assigned to the inherited COD field; it identifies the per-title results
        // built below.
        COD = "COMPL_18";
    }

    @Override
    public RisultatoControlloCompleto eseguiCheck(RichiestaSuitability richiesta) {
        GestoreSuitability gs = GestoreSuitability.getInstance();
        // With no control parameters set, the improvement step counts as enabled; only explicit
        // parameters returning false turn it off.
        boolean migliorativoAbilitato = this.parametriControllo == null || parametriControllo.isMigliorativoAbilitato();
        int esitoControlloPtf = 0;
        StringBuilder descrizione = new StringBuilder();

        List<String> titoliNonAdeguati = new ArrayList<>();

        List<SaldoSuitability> saldiIniziali = richiesta.getSaldiPtfOriginale();
        List<SaldoSuitability> saldiFinali = richiesta.getSaldiPtf();
        List<SaldoSuitability> saldiDelta = richiesta.getSaldiPtfDelta();
        List<SaldoSuitability> saldiDeltaAcquisto = richiesta.getSaldiPtfDeltaAcquisto();
        // True unless saldiAllZero treats every delta as zero within 1e-8. It is the third
        // condition that gates the improvement step after the loop.
        boolean almenoUnaMovimentazione = !saldiAllZero(saldiDelta, 1e-8);

        // The typology is prefixed with "0" before the professional test, so a typology of 2 is
        // checked as "02".
        String tipoCliente = "0" + richiesta.getParametriMifid().getTipologiaCliente();
		// Professional clients get result 0 with no per-title results and no description, and the
		// loop below is skipped.
		if (RichiestaSuitability.isClienteProfessionale(tipoCliente)) {
            int esitoControllo = 0;

            setRisultatoConDescrizione(esitoControllo, 0, 0, null);
            return risultato;
        }

        String esperienzaCliente = richiesta.getParametriMifid().getEspCon();
        ProfiloEsperienzaI profiloEsperienza = GestoreSuitability.getInstance().getParametri().getProfiloEsperienza(esperienzaCliente);
        // An unknown experience code yields index 0 rather than failing; the index is only
        // reported in the final result, not used in the comparison.
        double indiceEsperienzaCliente = profiloEsperienza == null ? 0 : profiloEsperienza.getIndice();
        
        String codiceBanca = richiesta.getParametriMifid().getCodiceBanca();

        // The four lists are read by the same index, so they must be aligned title by title, and
        // the initial and delta lists must be at least as long as the final one.
        for (int i = 0; i < saldiFinali.size(); i++) {
            String descrSingoloTitolo = null;
            int esitoSingoloTitolo = 0;

            SaldoSuitability saldoIniziale = saldiIniziali.get(i);
            SaldoSuitability saldoDelta = saldiDelta.get(i);
            SaldoSuitability saldoFinale = saldiFinali.get(i);

            String codiceCatalogo = saldoIniziale.getCodiceCatalogo();
            String codiceCompleto = saldoIniziale.getCodiceCompleto();

            // A title is skipped only when both final value and quantity are zero, and it then
            // gets no per-title result at all.
            if (EngineUtils.areEqual(saldoFinale.getCtv(), 0.0) && EngineUtils.areEqual(saldoFinale.getQuantita(), 0.0)) {
                //non considero i titoli con saldo finale nullo
                continue;
            }

            // The catalogue entry must be a ParametriCatalogo18, otherwise the cast throws.
            ParametriCatalogo18 pp = (ParametriCatalogo18)gs.getParametroCatalogo(codiceCatalogo);
            String complessitaTitolo = pp.getComplessita();
            double esperienzaMinimaTitolo = gs.getEsperienzaMinimaTitolo(pp, codiceBanca);
            
            ParametriCatalogoSuitabilityI p = GestoreSuitability.getInstance().getParametroCatalogo(codiceCatalogo);
            // Compatibility comes from CheckComplessita18, not from comparing experience indices
            // in this class.
            boolean isCompatibile = new CheckComplessita18().isComplessitaOK(richiesta, pp);

            double indiceEsperienzaMinimaTitolo = GestoreSuitability.getInstance().getEsperienzaMinimaTitolo(p);
            
            if (!isCompatibile) {
                String codiceTitolo = saldoDelta.getCodiceCatalogo();

                // A single incompatible title is enough to make the portfolio result 2; it is
                // never reset inside the loop.
                esitoControlloPtf = 2;
                esitoSingoloTitolo = 2;

                titoliNonAdeguati.add(codiceTitolo);

                descrSingoloTitolo = createDescrTitoloInadeguatoPerComplessita(codiceTitolo, complessitaTitolo, esperienzaMinimaTitolo);
                // Descriptions of inadequate titles are joined with ", " into one portfolio
                // description.
                if (descrizione.length() > 0) {
                    descrizione.append(", ");
                }
                descrizione.append(descrSingoloTitolo);

            }

            // Each kept title is recorded with its final value and weight 1, including compatible
            // ones, which get result 0 and a null description.
            RisultatoControllo risultatoControllo = new RisultatoControllo(getCodice(), esitoSingoloTitolo, saldoFinale.getCtv(), 1, descrSingoloTitolo);
            risultatoControllo.getExtraInfoTitolo().put(INFO_AGGIUNTIVA_COMPLESSITA_TITOLO, indiceEsperienzaMinimaTitolo);

            risultato.addRisultatoControllo(codiceCompleto, risultatoControllo);

        }

        // con almeno una movimentazione, l'esito migliora se tutti i titoli acquistati sono compatibili
        if (migliorativoAbilitato && esitoControlloPtf == 2 && almenoUnaMovimentazione) {
            // A 2 becomes 1 only if the purchase check passes. Example: one purchased title that
            // CheckComplessita18 rejects keeps 2; a request that only sells has no purchases, so
            // the check returns true and the result becomes 1.
            esitoControlloPtf = eseguiCheckMigliorativo(richiesta, saldiDeltaAcquisto) ? 1 : 2;
        }
        
        // The client's experience index is passed as the second value, and the inadequate codes
        // are wrapped in an extra Object array.
        setRisultatoConDescrizione(esitoControlloPtf, indiceEsperienzaCliente, 1, descrizione.toString(), new Object[] { titoliNonAdeguati });
        return risultato;
    }

    private String createDescrTitoloInadeguatoPerComplessita(String codiceTitolo, String complessitaTitolo, double esperienzaMinimaTitolo) {
        // Example output: "complessita' del titolo ABC: H, indice di esperienza minima
        // richiesto:3.0", with the double printed as Java formats it.
        return "complessita' del titolo " + codiceTitolo + ": " + complessitaTitolo + ", indice di esperienza minima richiesto:" + esperienzaMinimaTitolo;
    }
    
    // titoli acquistati compatibili altrimenti esito errore
    private boolean eseguiCheckMigliorativo(RichiestaSuitability r, List<SaldoSuitability> saldiDeltaAcquisto) {

        // Returns false at the first purchased title that fails CheckComplessita18, and true
        // otherwise, including when the list is empty or holds only sales.
        GestoreSuitability gs = GestoreSuitability.getInstance();
        
        for (SaldoSuitability saldoDeltaAcquisto: saldiDeltaAcquisto) {
        	
        	// Deltas below 1e-8 (sales and zero moves) are skipped, so only purchases can block
        	// the improvement.
        	if (saldoDeltaAcquisto.getCtv() < 1e-8)
        		continue;

            String codiceCatalogo = saldoDeltaAcquisto.getCodiceCatalogo();
            ParametriCatalogoSuitabilityI p = gs.getParametroCatalogo(codiceCatalogo);
            boolean nonCompatibilePerComplessita = !new CheckComplessita18().isComplessitaOK(r, p);

            if (nonCompatibilePerComplessita) {
                return  false;
            }
        }

        return true;

    }

    @Override
    public void setParametriControllo(ParametriControlloI parametriControllo) {
        // Stores the parameters read at the start of eseguiCheck to decide whether improvement is
        // enabled.
        this.parametriControllo = parametriControllo;
    }

}
