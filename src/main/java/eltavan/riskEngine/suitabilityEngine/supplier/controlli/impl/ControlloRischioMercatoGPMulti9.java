/*
 * Checks market risk for GP multi-line products. Balances are grouped by aggregator code into one
 * PtfIsr per aggregator, separately for the post-operation, original and delta lists, and each
 * list may hold at most one GP multi aggregator. For each aggregator, in sorted order, it computes
 * risk measures and compares the CVaRp of the post-operation group with the market-risk threshold.
 * It then writes one result per line, carrying the group esito and the line's own CVaRp. The
 * overall esito is KO when a group exceeds the threshold, lowered to warning (1) under the
 * movement rule; the summary reports the highest CVaRp and coverage across groups.
 */
package eltavan.riskEngine.suitabilityEngine.supplier.controlli.impl;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

import eltavan.riskEngine.isr.model.PtfIsr;
import eltavan.riskEngine.suitabilityEngine.model.RichiestaSuitability;
import eltavan.riskEngine.suitabilityEngine.model.RisultatoControllo;
import eltavan.riskEngine.suitabilityEngine.model.RisultatoControlloCompleto;
import eltavan.riskEngine.suitabilityEngine.model.SaldoSuitability;
import eltavan.riskEngine.suitabilityEngine.model.governance.impl.ParametriCatalogo9;
import eltavan.riskEngine.suitabilityEngine.supplier.GestoreErrori;
import eltavan.riskEngine.suitabilityEngine.supplier.GestoreSuitability;
import eltavan.riskEngine.suitabilityEngine.supplier.controlli.ControlloSuitabilityI;
import eltavan.riskEngine.var.dataObject.Saldo;
import eltavan.utility.RiskEngineException;

public class ControlloRischioMercatoGPMulti9 extends ControlloRischioMercato9 implements ControlloSuitabilityI {
  /**
   * Catalog type that marks an aggregator as GP multi-line; it is compared ignoring case.
   */
  public static final String GPMULTILINEA = "GPMULTILINEA";


   private static final Logger logger = Logger.getLogger(ControlloRischioMercatoGPMulti9.class);



  public ControlloRischioMercatoGPMulti9() {
    super();
    COD = "RMMIGL_GP_MULTI_9";
  }

  /**
   * @return mappa di ptf con chiave il codice aggregante che assumo sia unico
   */
  public Map<String,PtfIsr> estraiMappaGPMulti(List<SaldoSuitability> saldi) throws RiskEngineException {
    // Throws RiskEngineException when the list holds balances of two different GP multi
    // aggregators.
    return creaMappaGPMultiPerCodiceAggregante(saldi);
  }


  public double getSogliaGPMulti(RichiestaSuitability richiesta) {
    // The GP multi threshold is the same market-risk threshold that the parent provides.
    return getSogliaRischioMercato(richiesta);
  }


  /**
   * scopo include il controllo X.T su rischio mercato GP come se fosseno multiple-linee (1 per blocco)
   * raggruppando linee GP finali per codiceAggregante
   * @return esito WARNING per non peggiorativo per almeno una linea GPMULTI e
   *    nessuna linea GPMULTI movimentata
   *    questa regola non è una regola specifica di questo controllo ma può usare dati di questo controllo
   */

  @Override
  public RisultatoControlloCompleto eseguiCheck(RichiestaSuitability richiesta) {
    // Always true here, so the downgrade to warning below depends only on the two movement flags.
    boolean nonPeggiorativoAbilitato = true;
    int esitoControlloPtf = 0;
    String codiceDescrizione = null;

    List<SaldoSuitability> saldiPtf = richiesta.getSaldiPtf();
    List<SaldoSuitability> saldiPtfInEssere = richiesta.getSaldiPtfOriginale();
    List<SaldoSuitability> saldiDelta = richiesta.getSaldiPtfDelta();
    Map<String,PtfIsr> ptfsPerAggr;
    Map<String,PtfIsr> ptfsInEsserePerAggr;
    Map<String,PtfIsr> ptfsDeltaPerAggr;
    // If any of the three lists mixes GP multi aggregators, the check stops at once with KO (2),
    // using the exception message as its description.
    try {
      ptfsPerAggr = estraiMappaGPMulti(saldiPtf);
      ptfsInEsserePerAggr = estraiMappaGPMulti(saldiPtfInEssere);
      ptfsDeltaPerAggr = estraiMappaGPMulti(saldiDelta);
    } catch(RiskEngineException e) {
      setRisultatoConDescrizione(2, 0 , 0, e.getMessage());
      return risultato;
    }
    List<String> aggrsGP = new ArrayList<String>();
    aggrsGP.addAll(ptfsPerAggr.keySet());
    // Sorting fixes the order of the per-aggregator arrays and results, whatever order the HashMap
    // keys come in.
    Collections.sort(aggrsGP);

    boolean isCvarpsInSoglia = true;
    boolean nessunaMovimentazioneGPM = true;

    // A delta balance of a GP multi aggregator with non-zero ctv marks GP multi as moved. The
    // break leaves only the inner loop, which is enough, since the flag never turns back to true.
    for(PtfIsr ptfIsr: ptfsDeltaPerAggr.values()) {
      for(Saldo sd : ptfIsr.getSaldi()) {
        if(((SaldoSuitability)sd).getCtv()!=0) {
          nessunaMovimentazioneGPM &= false;
          break;
        }
      }
    }
    boolean nessunaMovimentazione = ctvSaldiAllZero(saldiDelta);


    double sogliaRM = super.getSogliaRischioMercato(richiesta);
    super.getSogliaCoperturaAcquistoRischioMercato(richiesta);

    //esito a livello di singola GP per subarray , da usare nello stesso prospetto superficie
    //cVarps e coperture negli array parziali GP
    double cVarpsPtf[] = new double[ptfsPerAggr.size()];
    double cVarpsPtfInEssere[] = new double[ptfsPerAggr.size()];
    double coperturePtf[] = new double[ptfsPerAggr.size()];

    // Keys are sorted, so the result arrays follow aggregator order. Every key comes from
    // ptfsPerAggr, so ptf is never null here, but ptfInEssere may be, and its CVaRp is then NaN.
    for (int i = 0; i < aggrsGP.size(); i++) {
      int esitoSingolaGPM = 0;
      String aggrGP = aggrsGP.get(i);
      PtfIsr ptf = ptfsPerAggr.get(aggrGP);
      PtfIsr ptfInEssere = ptfsInEsserePerAggr.get(aggrGP);
      PtfIsr ptfDelta = ptfsDeltaPerAggr.get(aggrGP);

      if(ptf!=null) {
        ptf.calcolaTutteMisureRischio(richiesta.getParametriCalcolo());
        ptf.calcolaStatistiche();
      }
      if(ptfInEssere!=null) {
        ptfInEssere.calcolaTutteMisureRischio(richiesta.getParametriCalcolo());
        ptfInEssere.calcolaStatistiche();
      }
      if(ptfDelta!=null) {
        ptfDelta.calcolaTutteMisureRischio(richiesta.getParametriCalcolo());
        ptfDelta.calcolaStatistiche();
      }





      double copertura = (ptf==null ? 1.0 : super.getCopertura(ptf) );

      double cVarpPtf = super.getRischioMercato(ptf.getMisure());
      double cVarpPtfInEssere = (ptfInEssere==null ? Double.NaN : super.getRischioMercato(ptfInEssere.getMisure()));

      cVarpsPtf[i] = cVarpPtf;
      cVarpsPtfInEssere[i] = cVarpPtfInEssere;
      coperturePtf[i] = copertura;


      // A group passes when its CVaRp is at most the threshold: with a threshold of 5.0, values of
      // 4.2 and 5.0 pass and 5.1 fails.
      boolean isCvarpInSoglia =  (cVarpPtf<=sogliaRM);

      isCvarpsInSoglia &= isCvarpInSoglia;



      // The test reads the running flag. Once one group fails, that group and every later one in
      // sorted order get esito 2 on their lines.
      if(!isCvarpsInSoglia) {
        esitoSingolaGPM = 2;
      }
      esitoControlloPtf = Math.max(esitoControlloPtf, esitoSingolaGPM);





      // Each line is recalculated on its own, because grouping cleared its measures. A line that
      // still has no measures keeps CVaRp NaN and coverage 0.
      for(Saldo s : ptf.getSaldi()) {
        SaldoSuitability saldo = (SaldoSuitability)s;
        double cVarpLineaGP = Double.NaN;


        saldo.calcolaMisureRischio(richiesta.getParametriCalcolo());
        if(saldo.getMisure()!=null) {
          cVarpLineaGP = getRischioMercato(saldo.getMisure());
        }
        
        String codiceCompleto = saldo.getCodiceCompleto();
        int coperturaLineaGP = Double.isNaN(cVarpLineaGP) ? 0 : 1;
        String descrizioneEsito = null;
        // The line result carries the group esito, not an esito derived from the line's own CVaRp.
        risultato.addRisultatoControllo(codiceCompleto, new RisultatoControllo(getCodice(), esitoSingolaGPM, cVarpLineaGP, coperturaLineaGP, descrizioneEsito));
      }

    }

    // The final esito is rebuilt from the overall flag alone, replacing the value built up in the
    // loop, and the GP multi KO description is added.
    if(!isCvarpsInSoglia) {
      logger.debug("KO rischio mercato GP multi per soglia"+sogliaRM);
      esitoControlloPtf = 2;
      codiceDescrizione = "18.9koGpM";
    } else {
      logger.debug("OK rischio mercato GP multi per soglia"+sogliaRM);
      esitoControlloPtf = 0;
      codiceDescrizione = null;
    }


    // With both flags true and the check KO, the inner test reduces to !nessunaMovimentazione, the
    // ctvSaldiAllZero result over the whole delta. When it holds, the esito becomes warning
    // M07.9gp.
    if(nonPeggiorativoAbilitato && esitoControlloPtf==2 && nessunaMovimentazioneGPM) {

      boolean isNonPeggiorativo = !nessunaMovimentazione && nessunaMovimentazioneGPM;
      if(isNonPeggiorativo) {
        logger.debug("ptf KO NON PEGGIORATIVO, movimentazione fuori GPM");

        esitoControlloPtf = 1;
        codiceDescrizione = "M07.9gp";

      }
    }
        // Takes the largest CVaRp and the largest coverage among the groups. With no GP multi
        // aggregator both stay 0 and the esito is OK.
        double worstCVarpPtf=0;
        for(double v:cVarpsPtf) {
          worstCVarpPtf=Math.max(worstCVarpPtf, v);
        }
        double worstCoperturaPtf=0;
        for(double c:coperturePtf) {
          worstCoperturaPtf=Math.max(worstCoperturaPtf, c);
        }
        setRisultatoConDescrizione(esitoControlloPtf, worstCVarpPtf, worstCoperturaPtf, codiceDescrizione);

        return risultato;
  }

  /**
   * restituisce ptf isr di confronto solo ptf
   */
  @Override
  protected PtfIsr getPtfInEssere(RichiestaSuitability richiesta){
     return richiesta.getPtfOriginale();
  }


  
  /**
   * Groups only balances whose aggregator is non-blank and has a catalog entry of type
   * GPMULTILINEA. The first such aggregator becomes the only one allowed, and a different one
   * raises error 03.9gpM listing both codes. Balances sharing the aggregator go into one PtfIsr,
   * created the first time that code is seen.
   */
  private Map<String, PtfIsr> creaMappaGPMultiPerCodiceAggregante(List<SaldoSuitability> saldi) throws RiskEngineException {
    String unicaGPmulti=null;
    Map<String, PtfIsr> map = new HashMap<String, PtfIsr>();
    GestoreSuitability gs = GestoreSuitability.getInstance();
    for(SaldoSuitability s : saldi) {
      String codAggr = s.getCodiceAggregante();
      if(codAggr!=null && !"".equalsIgnoreCase(codAggr)) {
        ParametriCatalogo9 pc = (ParametriCatalogo9) gs.getParametroCatalogo(codAggr);
        if(pc!=null && GPMULTILINEA.equalsIgnoreCase(pc.getTipo())) {
          if(unicaGPmulti==null) {
            unicaGPmulti=codAggr;
          } else if(!(codAggr.equals(unicaGPmulti))) {
            throw new RiskEngineException(logger, 10, GestoreErrori.getInstance().formatErrore("03.9gpM", unicaGPmulti+", "+codAggr));
          }
          PtfIsr ptfAggr = map.get(codAggr);
          if(ptfAggr==null) {
            ptfAggr = new PtfIsr();
            map.put(codAggr,ptfAggr);
          }
          // Clears the measures on the balance object itself before adding it, which is why
          // eseguiCheck recomputes them for each line.
          s.setMisure(null);
          ptfAggr.add(s);
        }
      }
    }
    return map;
  }

   /**
    * non utilizzato: i ptf GP multi si ottengono con creaMappaGPMultiPerCodiceAggregante
    */
  protected PtfIsr getPtf(RichiestaSuitability richiesta) {
    throw new UnsupportedOperationException("use creaMappaGPMultiPerCodiceAggregante");
  }
}
