/*
 * Runs the per-line GP check. After the parent computes the request measures, it walks the final
 * balances of the post-operation portfolio and keeps only single-line GP products. It compares
 * each line's GP class with the index of the client's tolerance profile. A line whose class
 * exceeds the index is KO (2). A line with class "N/A" gets coverage 0 and is KO only when its
 * code is among this operation's purchases. Each line gets its own result keyed by full code, and
 * the overall esito is the highest line esito.
 */
package eltavan.riskEngine.suitabilityEngine.supplier.controlli.impl;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.log4j.Logger;

import eltavan.riskEngine.isr.model.PtfIsr;
import eltavan.riskEngine.suitabilityEngine.model.RichiestaSuitability;
import eltavan.riskEngine.suitabilityEngine.model.RisultatoControllo;
import eltavan.riskEngine.suitabilityEngine.model.RisultatoControlloCompleto;
import eltavan.riskEngine.suitabilityEngine.model.SaldoSuitability;
import eltavan.riskEngine.suitabilityEngine.model.governance.ParametriSuitabilityI;
import eltavan.riskEngine.suitabilityEngine.model.governance.ProfiloTolleranzaI;
import eltavan.riskEngine.suitabilityEngine.model.governance.impl.ParametriCatalogo9;
import eltavan.riskEngine.suitabilityEngine.supplier.GestoreErrori;
import eltavan.riskEngine.suitabilityEngine.supplier.GestoreSuitability;
import eltavan.riskEngine.suitabilityEngine.supplier.controlli.ControlloSuitabilityI;
import eltavan.riskEngine.var.dataObject.Misure;

public class ControlloRischioMercatoGP9 extends ControlloRischioMercato implements ControlloSuitabilityI {

	
  private static final Logger logger = Logger.getLogger(ControlloRischioMercatoGP9.class);
  

  
  /**
   * COD is assigned after super() and identifies this check in every result it writes.
   */
  public ControlloRischioMercatoGP9() {
    super();
    COD = "RMMIGL_GP_9";
  }


  /**
   * Reads the tolerance profile that the bank's parameters, found by bank code, map to the
   * client's MiFID risk level, and returns its purchase coverage threshold; the two getters below
   * use the same lookup for portfolio coverage and VaR.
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

  @Override
  protected double getSogliaRischioMercato(RichiestaSuitability richiesta) {
    String rischio = richiesta.getParametriMifid().getRischio();
    ParametriSuitabilityI parametriSuitability = GestoreSuitability.getInstance().getParametri(richiesta.getParametriMifid().getCodiceBanca());
    ProfiloTolleranzaI profiloTolleranza = parametriSuitability.getProfiloTolleranza(rischio);
    return profiloTolleranza.getSogliaVar();
  }


  /**
   * Market risk for this check is the CVaRp of the given measures.
   */
  @Override
  protected double getRischioMercato(Misure misure) {
    return misure.getCVarp();
  }



  @Override
  public RisultatoControlloCompleto eseguiCheck(RichiestaSuitability richiesta) {
    int esitoControllo = 0;
    String codiceDescrizione = null;
    ParametriSuitabilityI parametriSuitability = GestoreSuitability.getInstance().getParametri(richiesta.getParametriMifid().getCodiceBanca());
    // A line passes only while its numeric GP class is at most this index.
    int indiceProfilo = parametriSuitability.getProfiloTolleranza(richiesta.getParametriMifid().getRischio()).getIndice();
    super.calcolaMisure(richiesta);

    // The delta-purchase portfolio gets its risk measures and then its statistics, using the
    // request's calculation parameters, after the parent's calcolaMisure.
    PtfIsr ptfDeltaAcquisto = richiesta.getPtfDeltaAcquisto();
    ptfDeltaAcquisto.calcolaTutteMisureRischio(richiesta.getParametriCalcolo());
    ptfDeltaAcquisto.calcolaStatistiche();

    List<SaldoSuitability> saldiPtf = richiesta.getSaldiPtf();
    List<SaldoSuitability> saldiDeltaAcquisto = richiesta.getSaldiPtfDeltaAcquisto();
    Set<String> saldiDeltaAcquistoCodes = new HashSet<String>();
    // Collects the codes bought in this operation. Balances with ctv below 1e-8 (zero, negative or
    // rounding dust) are not counted, so a sold line with class N/A does not trigger KO.
    if(!saldiDeltaAcquisto.isEmpty()) {
      for(SaldoSuitability saldo: saldiDeltaAcquisto) {
        if(saldo.getCtv() < 0.00000001) {
          continue;
        }
        saldiDeltaAcquistoCodes.add(saldo.getCodiceCompleto());
      }
    }
    
    for (SaldoSuitability saldo : saldiPtf) {
      int esitoTitolo = 0;
      String descrizioneTitolo = null;
      String codiceCompleto = saldo.getCodiceCompleto();
      String codiceAggr = saldo.getCodiceAggregante();

      String codiceCatalogo = saldo.getCodiceCatalogo();
      int coperturaTitolo = 1;
      int indiceClasseGP = 0;
      ParametriCatalogo9 pp = (ParametriCatalogo9) GestoreSuitability.getInstance().getParametroCatalogo(codiceCatalogo);
      // Aggregator parameters are looked up only for a non-blank aggregator code; otherwise ppAggr
      // stays null and only the line's own catalog entry decides.
      ParametriCatalogo9 ppAggr = (codiceAggr==null || "".equals(codiceAggr) ? null : (ParametriCatalogo9) GestoreSuitability.getInstance().getParametroCatalogo(codiceAggr));
      // Lines whose aggregator is GP multi type are left out here, and so is any product whose own
      // catalog entry is not GP.
      if ((ppAggr != null && ppAggr.isTipoGpMulti()) || !pp.isTipoGp()) {
        //ignoro la linea
        continue;
      }

      // A balance counts as final when either ctv or quantity is non-zero; for example, ctv 0 with
      // quantity 10 is still checked.
      boolean isSaldoFinale = saldo.getCtv()!=0 || saldo.getQuantita()!=0;
      if(!isSaldoFinale) {
        // saldo a zero post ptf andranno nelle GP singole corrette, 
        // GP multi verranno creati e saranno a 0 se finisce tutto a zero
        // Nel caso di GPMulti il ctv potrebbe essere a 0 per un segno di ctv chiuso e l'altro no 
        continue;
      } 

      
      if(pp.getClasseGp().equals("N/A")) {
        // classe GP non disponibile: KO solo se il titolo viene acquistato
        coperturaTitolo = 0;
        if(saldiDeltaAcquistoCodes.contains(saldo.getCodiceCompleto())) {
          esitoTitolo = 2;
        }
        descrizioneTitolo = GestoreErrori.getInstance().getErrore("38.9s");
      } else {
        // Parses the class as an integer. Class 4 against profile index 3 gives KO with error 43.9
        // carrying both numbers; class 3 passes with esito 0. A value other than N/A that is not
        // numeric throws NumberFormatException.
        indiceClasseGP = Integer.valueOf(pp.getClasseGp());
        if (indiceClasseGP > indiceProfilo) {
          esitoTitolo = 2;
          descrizioneTitolo = GestoreErrori.getInstance().getErrore("43.9",indiceClasseGP,indiceProfilo);
        }
      }

      // The per-line result stores the GP class as its measure (0 for N/A) together with the
      // coverage flag.
      risultato.addRisultatoControllo(codiceCompleto, new RisultatoControllo(getCodice(), esitoTitolo, indiceClasseGP, coperturaTitolo, descrizioneTitolo));
      esitoControllo = Math.max(esitoControllo, esitoTitolo);
    }

    // The overall result carries the worst esito; measure and coverage are passed as zero, since
    // the details are in the per-line results.
    setRisultatoConDescrizione(esitoControllo, 0, 0, codiceDescrizione);
    return risultato;
  }

  /**
   * restituisce ptf isr di confronto solo ptf
   */
  @Override
  protected PtfIsr getPtfInEssere(RichiestaSuitability richiesta){
     return richiesta.getPtfOriginale();
  }
   
}
