/*
 * Checks market risk on the whole post-operation portfolio. The client's financial-situation
 * bucket selects the VaR threshold from the tolerance profile. The portfolio must stay below that
 * threshold and must meet the coverage thresholds for the portfolio and for the delta.
 */
package eltavan.riskEngine.suitabilityEngine.supplier.controlli.impl;

import eltavan.riskEngine.suitabilityEngine.model.RichiestaSuitability;
import eltavan.riskEngine.suitabilityEngine.model.RisultatoControlloCompleto;
import eltavan.riskEngine.suitabilityEngine.model.governance.BucketI;
import eltavan.riskEngine.suitabilityEngine.supplier.GestoreSuitability;
import eltavan.riskEngine.suitabilityEngine.supplier.controlli.ControlloSuitabilityI;

public class ControlloRischioMercatoRMNOMIGL extends ControlloRischioMercato implements ControlloSuitabilityI {



  public ControlloRischioMercatoRMNOMIGL() {
    super();
    COD = "RMNOMIGL";
  }
  @Override
  public RisultatoControlloCompleto eseguiCheck(RichiestaSuitability richiesta) {
    GestoreSuitability gs = GestoreSuitability.getInstance();
    int esitoControllo = 0;
    String codiceDescrizione = null;
    BucketI bucketCliente = gs.getBucketPerSitFinanziaria(richiesta.getParametriMifid().getSituazioneFinanziaria().doubleValue());
    // When no bucket matches the client's financial situation, the check gives KO with code 00 and
    // zero measures, before any measure is computed.
    if(bucketCliente == null) {
      super.setRisultato(2, 0, 0, "00");
      return risultato;
    }
    super.calcolaMisure(richiesta);
    double varpPtf = getRischioMercato(richiesta.getPtf().getMisure());
    double coperturaPtf = richiesta.getPtf().getStatistiche().getCoperturaPerc();
    double sogliaRischio = gs.getParametri().getProfiloTolleranza(richiesta.getParametriMifid().getRischio()).getSogliaVarPerSituazioneFin(bucketCliente);
    double sogliaCopertura = gs.getParametri().getProfiloTolleranza(richiesta.getParametriMifid().getRischio()).getSogliaVarCopertura();
    double coperturaPtfDelta = richiesta.getPtfDelta().getStatistiche().getCoperturaPerc();
    double sogliaCoperturaAc = gs.getParametri().getProfiloTolleranza(richiesta.getParametriMifid().getRischio()).getSogliaVarCoperturaAcquisto();
    // The check is KO (code 18) when any limit is broken. For example, VaR 6.0 against a threshold
    // of 6.0 already fails, as does portfolio coverage 79 against 80, or delta coverage below the
    // purchase coverage threshold.
    if (varpPtf >= sogliaRischio || coperturaPtf < sogliaCopertura || coperturaPtfDelta<sogliaCoperturaAc) {
      esitoControllo = 2;
      codiceDescrizione = "18";
    }
    super.setRisultato(esitoControllo, varpPtf, richiesta.getPtf().getStatistiche().getCoperturaPerc(), codiceDescrizione);
    return risultato;
  }

}
