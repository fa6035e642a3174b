/*
 * Checks each delta balance against a per-product GP threshold from the client's MiFID parameters,
 * expressed as a percentage of the GP assets size. Any line above its threshold makes the whole
 * check KO with code 35, and the failing line code and its threshold become message parameters.
 */
package eltavan.riskEngine.suitabilityEngine.supplier.controlli.impl;

import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

import eltavan.riskEngine.suitabilityEngine.model.RichiestaSuitability;
import eltavan.riskEngine.suitabilityEngine.model.RisultatoControlloCompleto;
import eltavan.riskEngine.suitabilityEngine.model.SaldoSuitability;
import eltavan.riskEngine.suitabilityEngine.supplier.controlli.ControlloSuitabilityI;

public class ControlloSoglieGP extends AbstractControlloSuitability implements ControlloSuitabilityI {
  private static Logger logger = Logger.getLogger(ControlloSoglieGP.class);    

  public ControlloSoglieGP() {
    COD = "SGP";
  }
  @Override
  public RisultatoControlloCompleto eseguiCheck(RichiestaSuitability richiesta) {
    int esitoControllo = 0;
    List<String> paramsErrori= new ArrayList<String>();
    String codiceDescrizione = null;
    for(SaldoSuitability s: richiesta.getSaldiPtfDelta()) {
      Double soglia = richiesta.getParametriMifid().getSoglieGp().get(s.getCodiceCatalogo());
      // Without a configured threshold, non-managed products are skipped, while managed ones get
      // threshold 0, so any positive ctv fails.
      if(soglia==null) {
        if(!s.isGestione()) {
          continue;
        } else {
          soglia=0d;
        }
      }
      logger.debug("Controllo soglie GP ctv patrimonio: " + richiesta.getParametriMifid().getDimensionePatrimonioGP());
      logger.debug("Controllo soglie GP ctv gestione: " + s.getCtv());
      // For example, ctv 30000 against GP assets of 200000 gives 15, which fails a threshold of
      // 10. A zero asset size makes this double division infinite or NaN.
      double percCtv = s.getCtv() / richiesta.getParametriMifid().getDimensionePatrimonioGP() * 100;
      if(percCtv > soglia) {
        esitoControllo = 2;
        codiceDescrizione = "35";
        // Parameters are appended as code and threshold pairs, one pair per failing line.
        paramsErrori.add(s.getCodice());
        paramsErrori.add(String.valueOf(soglia));
      }
    }
    setRisultatoConDescrizione(esitoControllo, 0, 0, codiceDescrizione, paramsErrori);
    return risultato;
  }
  
  

}
