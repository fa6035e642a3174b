/*
 * Runs a market-risk suitability check. It compares the post-operation portfolio's varp and market
 * coverage, and the coverage of the purchase delta alone, against tolerance-profile thresholds
 * picked by the client's risk code and bank code. eseguiCheck first fills measures through the
 * inherited calcolaMisure and records one result per holding of the final portfolio. It then picks
 * one global outcome in a fixed order: KO on purchase coverage, KO on varp, a warning on final
 * coverage, or OK. A varp KO can be lowered to 1 through eseguiControlloMigliorativo, and
 * everything is stored in the inherited risultato.
 */
package eltavan.riskEngine.suitabilityEngine.supplier.controlli.impl;

import java.util.List;

import org.apache.log4j.Logger;

import eltavan.riskEngine.isr.model.PtfIsr;
import eltavan.riskEngine.suitabilityEngine.model.RichiestaSuitability;
import eltavan.riskEngine.suitabilityEngine.model.RisultatoControllo;
import eltavan.riskEngine.suitabilityEngine.model.RisultatoControlloCompleto;
import eltavan.riskEngine.suitabilityEngine.model.SaldoSuitability;
import eltavan.riskEngine.suitabilityEngine.model.governance.ParametriSuitabilityI;
import eltavan.riskEngine.suitabilityEngine.model.governance.ProfiloTolleranzaI;
import eltavan.riskEngine.suitabilityEngine.supplier.GestoreSuitability;
import eltavan.riskEngine.suitabilityEngine.supplier.controlli.ControlloSuitabilityI;
import eltavan.riskEngine.var.dataObject.Misure;

public class ControlloRischioMercato52 extends ControlloRischioMercato implements ControlloSuitabilityI{
    private static final Logger logger = Logger.getLogger(ControlloRischioMercato52.class);
    
    private static final int COPERTURA_NEGATIVA = 0;
    private static final int COPERTURA_POSITIVA = 1;
    
    public ControlloRischioMercato52(){
        // Check code passed to each per-holding RisultatoControllo through getCodice().
        COD = "RMMIGL_52";
    }
    
    /**
     * Returned unscaled because it is compared with the delta's coverage percentage divided by
     * 100, so it is expected as a fraction such as 0.8 for 80%.
     */
    @Override
    protected double getSogliaCoperturaAcquistoRischioMercato(RichiestaSuitability richiesta) {
        String rischio = richiesta.getParametriMifid().getRischio();
        ParametriSuitabilityI parametriSuitability = GestoreSuitability.getInstance().getParametri(richiesta.getParametriMifid().getCodiceBanca());
        ProfiloTolleranzaI profiloTolleranza = parametriSuitability.getProfiloTolleranza(rischio);
        return profiloTolleranza.getSogliaVarCoperturaAcquisto();
    }

    @Override
    protected double getSogliaCoperturaRischioMercato(RichiestaSuitability richiesta) {
        String rischio = richiesta.getParametriMifid().getRischio();
        ParametriSuitabilityI parametriSuitability = GestoreSuitability.getInstance().getParametri(richiesta.getParametriMifid().getCodiceBanca());
        ProfiloTolleranzaI profiloTolleranza = parametriSuitability.getProfiloTolleranza(rischio);
        return profiloTolleranza.getSogliaVarCopertura();
    }

    /**
     * Scaled by 100 before being compared with varp values, so a stored 0.05 becomes 5.0; the
     * coverage thresholds above are not scaled.
     */
    @Override
    protected double getSogliaRischioMercato(RichiestaSuitability richiesta) {
        String rischio = richiesta.getParametriMifid().getRischio();
        ParametriSuitabilityI parametriSuitability = GestoreSuitability.getInstance().getParametri(richiesta.getParametriMifid().getCodiceBanca());
        ProfiloTolleranzaI profiloTolleranza = parametriSuitability.getProfiloTolleranza(rischio);
        return profiloTolleranza.getSogliaVar() * 100.0;
    }

    /**
     * Market risk here is varp as returned, with no scaling.
     */
    @Override
    protected double getRischioMercato(Misure misure) {
        return misure.getVarp();
    }
    
    @Override
    public RisultatoControlloCompleto eseguiCheck(RichiestaSuitability richiesta) {
        // A null parametriControllo disables improvement mode here.
        boolean migliorativoAbilitato = parametriControllo != null && parametriControllo.isMigliorativoAbilitato();
        int esitoControllo = COPERTURA_NEGATIVA;
        String codiceDescrizione = null;
        // Inherited measure computation runs before any measures or statistics of the portfolios
        // are read below.
        super.calcolaMisure(richiesta);
        PtfIsr ptfDeltaAcquisto = richiesta.getPtfDeltaAcquisto();
        // calcola misure per ptf globale per avere le copertura
        ptfDeltaAcquisto.calcolaTutteMisureRischio(richiesta.getParametriCalcolo());
        // Statistics of the delta portfolio are computed so that its coverage percentage can be
        // read further down.
        ptfDeltaAcquisto.calcolaStatistiche();
        List<SaldoSuitability> saldiPtf = richiesta.getSaldiPtf();
        List<SaldoSuitability> saldiDeltaAcquisto = richiesta.getSaldiPtfDeltaAcquisto();
        // True when every purchase-delta balance has zero value; it skips the purchase-coverage KO
        // and blocks the improvement path.
        boolean nessunAcquisto = ctvSaldiAllZero(saldiDeltaAcquisto);
        // rischio di mercato a valle operazione
        double varpPtf = getRischioMercato(richiesta.getPtf().getMisure());
        // varp of the original portfolio, used only as the baseline for the improvement
        // comparison.
        double varpPtfInEssere = getRischioMercato(richiesta.getPtfOriginale().getMisure());
        // copertura di mercato a valle operazione
        double coperturaPtf = richiesta.getPtf().getStatistiche().getCoperturaPerc() / 100.0;
        double sogliaCopertura = getSogliaCoperturaRischioMercato(richiesta);
        // copertura di mercato del solo delta acquisto
        double coperturaPtfDeltaAcq = saldiDeltaAcquisto.isEmpty() ? 1 : ptfDeltaAcquisto.getStatistiche().getCoperturaPerc() / 100.0;
        //soglia copertura acquisto
        double sogliaCoperturaAcq = getSogliaCoperturaAcquistoRischioMercato(richiesta);
        //soglia rischio di mercato 
        double sogliaRM = getSogliaRischioMercato(richiesta);
        
        
        // calcolo dettaglio per titolo
        if (!saldiPtf.isEmpty()) {
            // Per-holding results are only recorded; they never change the global outcome computed
            // afterwards.
            for (SaldoSuitability saldo : saldiPtf) {
                // Stays NaN when the holding has no measures; NaN > sogliaRM is false, so such a
                // holding gets esito 0 with copertura 0.
                double varp = Double.NaN;
                saldo.calcolaMisureRischio(richiesta.getParametriCalcolo());
                if (saldo.getMisure() != null) {
                    varp = getRischioMercato(saldo.getMisure());
                }

                // esito del controllo
                boolean isCvarpSaldoFuoriSoglia = varp > sogliaRM;
                // 1 when a varp was computed for the holding, 0 otherwise.
                int copertura = Double.isNaN(varp) ? 0 : 1;
                String descrizioneEsito = null;
                RisultatoControllo risultatoTitolo = new RisultatoControllo(getCodice(), //
                        isCvarpSaldoFuoriSoglia ? 2 : 0, //
                        varp, copertura, descrizioneEsito);
                risultato.addRisultatoControllo(saldo.getCodiceCompleto(), risultatoTitolo);
            }
        }
        
        
        // controllo globale : esiti possibili KO, WARN, OK
        // KO
        //soglia di ptf delta acquisto fuori soglia --> ko
        boolean isRMptfFuoriSogliaCoperturaAcquisto = coperturaPtfDeltaAcq < sogliaCoperturaAcq;
        //soglia di copertura di mercato fuori dalle soglie --> warning non ko
        boolean isRMptfFuoriSogliaCopertura = coperturaPtf < sogliaCopertura;
        //soglia di varp di ptf finale fuori dalle soglie
        boolean isVarpFuoriSoglia = !(varpPtf <= sogliaRM);
        // The order of checks decides the code: purchase coverage wins over varp, which wins over
        // final coverage. Example: a non-zero purchase with delta coverage 0.6 and threshold 0.8
        // gives esito 2, code 37.9.
        if (!nessunAcquisto && isRMptfFuoriSogliaCoperturaAcquisto) {
            logger.debug("KO ptf delta acquisto fuori soglia copertura acquisto:" + coperturaPtfDeltaAcq + " < " + sogliaCoperturaAcq);
            esitoControllo = 2;
            codiceDescrizione = "37.9";
        }
        else if(isVarpFuoriSoglia){
            // The varp test is written as !(varpPtf <= sogliaRM), so a NaN portfolio varp also
            // ends here as KO 18.9ko.
            logger.debug("KO rischio mercato:" + sogliaRM + " < " + varpPtf);
            esitoControllo = 2;
            codiceDescrizione = "18.9ko";
        }
           // WARN ptf finale fuori dalla soglia di copertura non blocca l'operazione
            else if (isRMptfFuoriSogliaCopertura) {
                logger.debug("WARN ptf finale fuori soglia copertura:" + coperturaPtf + " < " + sogliaCopertura);
                // The warning keeps esito 0 and only sets description code 38.9, so the operation
                // is not blocked.
                esitoControllo = 0;
                codiceDescrizione = "38.9";
            } else {
                logger.debug("OK rischio mercato:" + sogliaRM + " >= " + varpPtf);
                esitoControllo = 0;
                codiceDescrizione = null;
            }
        
        // sezione migliorativo in base ai controlli effettuati
        if (esitoControllo == 2 && migliorativoAbilitato && !nessunAcquisto  && !isRMptfFuoriSogliaCoperturaAcquisto) {
            // Only a varp KO can be improved, because a purchase-coverage KO is excluded. Example:
            // varpPtf 4.2 against an original 5.0 with a non-empty delta gives esito 1, code
            // M07.9.
            if (1 == eseguiControlloMigliorativo(richiesta, varpPtfInEssere, varpPtf)) {
                logger.debug("ptf KO MIGLIORATIVO:" + varpPtf + " < " + varpPtfInEssere);
                esitoControllo = 1;
                codiceDescrizione = "M07.9";                
            }
        }
        
       // The reported values are the final portfolio's varp and its coverage as a fraction.
       setRisultatoConDescrizione(esitoControllo, varpPtf, coperturaPtf, codiceDescrizione,null);
        return risultato;
    }  

    /**
     * The portfolio in place is the original portfolio, not one derived from it.
     */
    @Override
    protected PtfIsr getPtfInEssere(RichiestaSuitability richiesta) {
        // modificato rispetto a ControlloRischioMercato
        return richiesta.getPtfOriginale();
    }
    
    /**
     * Any inherited path that asks for a single-holding threshold fails with this exception.
     */
    @Override
    protected double getSogliaRischioSingoloTitolo(RichiestaSuitability richiesta) {
        throw new UnsupportedOperationException("soglia di rischio mercato sul singolo titolo non prevista");
    }
    
    /**
     * Returns 1 only when the delta balances are not empty and varp strictly drops; equal varp,
     * e.g. 5.0 against 5.0, returns 2.
     */
    @Override
    protected int eseguiControlloMigliorativo(RichiestaSuitability richiesta, double varpPtfMantengo, double varpPtf) {
        // se esiste un delta e il VaR si riduce, allora la proposta e' migliorativa
        if (richiesta.getSaldiPtfDelta().size() > 0 && varpPtf < varpPtfMantengo) {
            return 1;
        }

        return 2;
    }

}
