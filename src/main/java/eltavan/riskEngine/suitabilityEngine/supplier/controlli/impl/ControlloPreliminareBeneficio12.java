/*
 * Runs preliminary checks only when the request asks for benefit execution; otherwise risultato is
 * returned without being set by this class. The checks run in this order: the execution regime
 * must be "0" (428), the required additional information must be present (429), the request must
 * not be the first current GP operation (300), and the original portfolio must keep a balance not
 * bought in the delta (300). Each failure stores its code on the request and in the result's error
 * output before setting the described result.
 */
package eltavan.riskEngine.suitabilityEngine.supplier.controlli.impl;

import it.eltavan.utility.ArrayUtil;

import java.util.Iterator;

import org.apache.log4j.Logger;

import eltavan.riskEngine.isr.model.PtfIsr;
import eltavan.riskEngine.suitabilityEngine.configurazione.SEVariablesI;
import eltavan.riskEngine.suitabilityEngine.model.RichiestaSuitability;
import eltavan.riskEngine.suitabilityEngine.model.RisultatoControlloCompleto;
import eltavan.riskEngine.suitabilityEngine.model.SaldoSuitability;
import eltavan.riskEngine.var.dataObject.Saldo;

/**
 * CONTROLLO 31
 * CONTROLLO PRELIMINARE : verifica valorizzazione informazioni aggiuntive.
 */
public class ControlloPreliminareBeneficio12 extends AbstractControlloSuitability {

    private static final Logger logger = Logger.getLogger(ControlloPreliminareBeneficio12.class);

    /**
     * Keys of the additional information entries that checkProperties requires unless the matching
     * control is disabled.
     */
    private static final String RM2_epsilon = "RM2_epsilon";
    private static final String RM4_epsilon = "RM4_epsilon";
    private static final String RC2_epsilon = "RC2_epsilon";

    public ControlloPreliminareBeneficio12() {
        COD = "31";
    }

    @Override
    public RisultatoControlloCompleto eseguiCheck(RichiestaSuitability r) {
        if(r.isEseguiBeneficio()) {
            if(!"0".equals(r.getRegimeEsecuzione())) {
                setPrimoCodiceErrore(r, "428");
                setRisultatoConDescrizione(2, 0D, 0D, "428");
            }
            else if(!checkProperties(r)) {
                setPrimoCodiceErrore(r, "429");
                setRisultatoConDescrizione(2, 0D, 0D, "429");
            }
            else if(r.isPrimaOperazioneCorrenteGP()) {
                setPrimoCodiceErrore(r, "300");
                setRisultatoConDescrizione(2,  0D,0D,  "300");
            }
            else if(nessunSaldoInPtfOrig(r)) {
                setPrimoCodiceErrore(r, "300");
                setRisultatoConDescrizione(2, 0D, 0D, "300");
            }
        }
        return risultato;
    }

    private boolean nessunSaldoInPtfOrig(RichiestaSuitability r) {
        PtfIsr ptfOrigConMov = new PtfIsr();
        try {
            // Working on a clone keeps the removals below from altering the request's original
            // portfolio; if cloning fails, the freshly constructed PtfIsr is used instead.
            ptfOrigConMov = (PtfIsr) r.getPtfOriginale().clone();
        } catch (CloneNotSupportedException e) {
            //Niente : usiamo il default
        }
        // Removing through the iterator avoids a ConcurrentModificationException. For example,
        // original {A,B} with delta {A} leaves {B} and returns false, while delta {A,B} leaves
        // nothing and leads to error 300.
        for(Iterator<Saldo> iterator = ptfOrigConMov.getSaldi().iterator(); iterator.hasNext();) {
            SaldoSuitability saldo = (SaldoSuitability) iterator.next();
            for( Iterator<Saldo> iterator2 = r.getPtfDeltaAcquisto().getSaldi().iterator(); iterator2.hasNext();) {
                SaldoSuitability saldo2 = (SaldoSuitability) iterator2.next();
                if(saldo.getCodiceCompleto().equals(saldo2.getCodiceCompleto())) {
                    iterator.remove();
                    break;
                }
            }
        }
        return ptfOrigConMov.getSaldi().isEmpty();
    }

    protected void setPrimoCodiceErrore(RichiestaSuitability r, String codiceErrore) {
        r.setPrimoCodiceErrore(codiceErrore);
        // Integer.valueOf parses the code, so callers must pass numeric strings like "428".
        risultato.setErroreOutput(Integer.valueOf(codiceErrore));
    }

    private boolean checkProperties(RichiestaSuitability r) {
        String iniValue = SEVariablesI.IDS_CONTROLLI_BENEFICIO_DISABILITATI.getValue();
        // The property holds a comma-separated list of disabled control ids; a null property
        // disables none.
        String[] daDisabilitare = iniValue != null ? iniValue.split(",") : new String[] {};

        boolean hasProperties = r.getInfoAggiuntive() != null && !r.getInfoAggiuntive().isEmpty();
        boolean checkRM2 = ArrayUtil.contains(daDisabilitare, "RM_2") || r.getInfoAggiuntiva(RM2_epsilon) != null;
        boolean checkRM4 = ArrayUtil.contains(daDisabilitare, "RM_4") || r.getInfoAggiuntiva(RM4_epsilon) != null;
        boolean checkRC2 = ArrayUtil.contains(daDisabilitare, "RC_2") || r.getInfoAggiuntiva(RC2_epsilon) != null;

        // For example, with RM_2 disabled and both RM4_epsilon and RC2_epsilon present the check
        // passes, but empty additional information fails even if all three are disabled.
        return hasProperties && checkRC2 && checkRM4 && checkRM2;
    }
}
