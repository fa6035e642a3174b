package eltavan.riskEngine.suitabilityEngine.supplier.algoritmi.impl;

import java.util.List;

import org.apache.log4j.Logger;

import eltavan.riskEngine.isr.model.PtfIsr;
import eltavan.riskEngine.suitabilityEngine.configurazione.SEVariablesI;
import eltavan.riskEngine.suitabilityEngine.model.HPBucket;
import eltavan.riskEngine.suitabilityEngine.model.ParametriMifid;
import eltavan.riskEngine.suitabilityEngine.model.RichiestaSuitability;
import eltavan.riskEngine.suitabilityEngine.model.SaldoSuitability;
import eltavan.riskEngine.suitabilityEngine.model.governance.impl.ParametriCatalogo12;
import eltavan.riskEngine.suitabilityEngine.supplier.GestoreErrori;
import eltavan.riskEngine.suitabilityEngine.supplier.GestoreSuitability;
import eltavan.riskEngine.suitabilityEngine.supplier.algoritmi.AlgoritmoSuitabilityI;
import eltavan.riskEngine.suitabilityEngine.supplier.tmd.CalcolatoreTMD12;
import eltavan.riskEngine.suitabilityEngine.supplier.tmd.CalcolatoreTMDI;

/**
 * Adds rules on top of the CC12 version: perimeter, GP inclusion, PAC, short sales and patrimony.
 * Each balance is added to the three standard portfolios and to three "RC" portfolios, which are
 * never set on the request.
 */
public class LogicaTrasformazionePtf12 extends LogicaTrasformazioneCC12 implements AlgoritmoSuitabilityI {

  private static final Logger LOGGER = Logger.getLogger(LogicaTrasformazionePtf12.class);

  public static final String PREMIO_RICORRENTE_CONSTANT = "-1";

  private RisultatoAlgoritmo risultato = new RisultatoAlgoritmo();

  public LogicaTrasformazionePtf12() {
  }

  @Override
  public RisultatoAlgoritmo eseguiAlgoritmo(RichiestaSuitability richiesta) {
    PtfIsr ptfOrig = new PtfIsr();
    PtfIsr ptfDelta = new PtfIsr();
    PtfIsr ptfNew = new PtfIsr();
    PtfIsr ptfOrigRC = new PtfIsr();
    PtfIsr ptfDeltaRC = new PtfIsr();
    PtfIsr ptfNewRC = new PtfIsr();

    List<SaldoSuitability> saldiOrig = richiesta.getSaldiPtfOriginale();
    List<SaldoSuitability> saldiSomma = richiesta.getSaldiPtf();
    List<SaldoSuitability> saldiDelta = richiesta.getSaldiPtfDelta();

    //indica che sto facendo la verifica di una GP
    boolean isOperazioneGP = false;
    // Both values are read by cast from the additional info. A missing "INTERNO_OP" key gives a
    // null lookup, and the operation is then not treated as GP.
    String codInternoOperazione = richiesta.getInfoAggiuntive().get("INTERNO_OP");
    String codRapportoOperazione = richiesta.getInfoAggiuntive().get("RAPPORTO_OP");
    //determino se sono GP
    ParametriCatalogo12 pcOP = (ParametriCatalogo12) GestoreSuitability.getInstance().getParametroCatalogo(
        codInternoOperazione);
    if (pcOP != null && pcOP.isFamigliaGP()) {
      isOperazioneGP = true;
    } 
    double patrimonioEffettivo = 0;
    for (int i = 0; i < saldiSomma.size(); i++) {

      SaldoSuitability saldoOrig = saldiOrig.get(i);
      SaldoSuitability saldoDelta = saldiDelta.get(i);
      SaldoSuitability saldoSomma = saldiSomma.get(i);

      boolean isPCT = saldoOrig.getCodiceCatalogo().startsWith(SEVariablesI.INTERNO_PREFIX_SEP.getValue());
      
      //determino se il saldo e' un pct e recupero il parametro catalogo corrispondente
      ParametriCatalogo12 pc = determinaParametrocatalogo(saldoOrig, isPCT);
      String codiceAggr = saldoSomma.getCodiceAggregante();
      ParametriCatalogo12 pcAggr;
      // A balance is handled only if it has a catalogue parameter, and either no aggregating code
      // or an aggregating code found in the catalogue. Any other balance is dropped silently and
      // adds nothing to patrimonioEffettivo.
      if ((codiceAggr == null || "".equals(codiceAggr) || (pcAggr = (ParametriCatalogo12) GestoreSuitability.getInstance()
          .getParametroCatalogo(codiceAggr)) != null) && pc != null) {
       
        // A balance outside the perimeter is kept out of the portfolios, but its ctv still counts
        // toward the patrimony.
        if (isFuoriPerimetro(pc)) {
          patrimonioEffettivo += saldoSomma.getCtv();
        }
        else if (excludeTitolo(saldoOrig, codInternoOperazione, pc, isOperazioneGP, codRapportoOperazione)) {
          //titolo scartato per tutti e due le casistiche, in piu' nel caso di una gp il saldo non va bufallo!
          if (isOperazioneGP) {
            patrimonioEffettivo += saldoSomma.getCtv();
          }
        }
        else {
          //logica diversificata per i pct
          if (isPCT) {
            updateSaldoPCT(pc, saldoOrig, saldoDelta, saldoSomma);
          }
          else if (SEVariablesI.CODICE_CC.getValue().equals(saldoOrig.getCodiceCatalogo())) {
            updateCC(saldoOrig, saldoDelta, saldoSomma);
          }
          else if (saldoDelta.getCtv() > 0 && saldoDelta.applicaLogicaOMD_PacPO()) {
            //logica diversificata per i PAC polizza
            updatePACPO(saldoOrig, saldoDelta, saldoSomma);
          }
          else if (saldoDelta.getCtv() > 0 && saldoDelta.applicaLogicaOMD_Pac()) {
            //logica diversificata per i PAC
            updatePAC(saldoOrig, saldoDelta, saldoSomma);
          }
          //gestione delle vendite allo scoperto
          boolean venditaScoperta = saldoSomma.getCtv() < 0 || saldoSomma.getQuantita() < 0;
          if (venditaScoperta) {
            LOGGER.error("_EXTRA_" + richiesta.getIdChiamata() + " "+GestoreErrori.getInstance().getErrore("501",saldoSomma.getCodiceCatalogo()));
          
            //Gestione delle vendite allo scoperto:
            //Caso 1: Ptf original + delta!=0 = 0
            //nel caso di un titolo con ctv negativo, per simulare una vendita secca, ho una impatto sulla rischiosita', mentre nel caso reale trovo solo una
            //posizione di ctv null e delta null.
            //Per simulare una vendita (rapportare il saldo a 0) devo rendere il ptf di verifica (original+delta) a 0, per questo sottraggo al ptf delta, il saldo originale.
            //
            //Caso 2: Azzero tutto
            
            double ctvOrig = saldoOrig.getCtv();
            double qtaOrig = saldoOrig.getQuantita();
            //se il titolo originale e' gia' negativo non simulo la vendita!!
            if (ctvOrig < 0 || qtaOrig < 0) {
              saldoOrig.setCtv(0);
              saldoOrig.setQuantita(0);
              saldoDelta.setCtv(0);
              saldoDelta.setQuantita(0);
            
            }
            else {
              saldoDelta.setCtv(-ctvOrig);
              saldoDelta.setQuantita(-qtaOrig);
            }
            
            saldoSomma.setCtv(0);
            saldoSomma.setQuantita(0);
            
          }
          
          
          // This is added after any short-sale reset, so a short position contributes 0.
          patrimonioEffettivo += saldoSomma.getCtv();
          //ricerco i titoli
          saldoOrig.setTitolo(null);
          saldoDelta.setTitolo(null);
          saldoSomma.setTitolo(null);
          saldoOrig.setMisure(null);
          saldoDelta.setMisure(null);
          saldoSomma.setMisure(null);
          saldoOrig.trovaTitolo();
          saldoDelta.trovaTitolo();
          saldoSomma.trovaTitolo();
          ptfOrig.add(saldoOrig);
          ptfDelta.add(saldoDelta);
          ptfNew.add(saldoSomma);
          ptfOrigRC.add(saldoOrig);
          ptfDeltaRC.add(saldoDelta);
          ptfNewRC.add(saldoSomma);

        }
      }
    }
    //imposto il ptf come risultato dell'algoritmo
    richiesta.setPtfOriginale(ptfOrig);
    richiesta.setPtfDelta(ptfDelta);
    richiesta.setPtf(ptfNew);

    //Inserisco il profilo di rischio old
    if (richiesta.isCheckRiprofilature()) {
      trasformazioniMifid(richiesta, richiesta.getParametriMifidOld(), patrimonioEffettivo, richiesta.isRichiestaPacOld12());
    }
    //Inserisco il profilo di rischio new
    trasformazioniMifid(richiesta, richiesta.getParametriMifid(), patrimonioEffettivo, richiesta.isRichiestaPac12());

    return risultato;
  }

  /**
   * For PAC, the risk and the prevalent horizon are overwritten with TOBBPAC and OTPAC. A
   * non-numeric OTPAC throws here, uncaught. The patrimony is then increased by
   * DIMENSIONE_PATRIMONIO_OLD when that value is present and numeric; an invalid one is logged and
   * ignored.
   */
  private void trasformazioniMifid(RichiestaSuitability richiesta, ParametriMifid mifid, double patrimonioEffettivo, boolean isPac) {

    if (isPac) {
      //setto i parametri nuovi del mifid
      String rischioPac = mifid.getParamByKey("TOBBPAC");
      String hpPacStr = mifid.getParamByKey("OTPAC");
      double hpPac = Double.valueOf(hpPacStr);
      LOGGER.debug("uso hp e obiettivo pac");
      LOGGER.debug("hp pac:" + hpPac);
      LOGGER.debug("rischio pac:" + rischioPac);
      mifid.setRischio(rischioPac);
      mifid.setHpPrevalente(hpPac);
      List<HPBucket> hpBucketList = GestoreSuitability.getInstance().popolaHPBucketList(hpPacStr,  mifid.getDataQuestionario());
      mifid.setHpBucketList(hpBucketList);

    }

    // aggiungo al patrimonio il valore DIMENSIONE_PATRIMONIO_OLD, se presente
    try {
      String sovrascritturaPatrimonioOld = mifid.getParamByKey("DIMENSIONE_PATRIMONIO_OLD");
      if (sovrascritturaPatrimonioOld != null) {
        patrimonioEffettivo += Double.valueOf(sovrascritturaPatrimonioOld);    
      }
    }
    catch (NumberFormatException e) {
      LOGGER.error(new StringBuilder().append(richiesta.getIdChiamata()).append(" - ").append("Patrimonio ptf old invalido").toString());
    }
    mifid.setDimensionePatrimonio(patrimonioEffettivo);
  }

  
  /** 
   *  PAC polizza
   */
  private void updatePACPO(SaldoSuitability saldoOrig, SaldoSuitability saldoDelta, SaldoSuitability saldoSomma) {
    Double ctvPac = Double.valueOf(saldoDelta.getProperty("CTV_PAC"));

    //calcolo l'omd_pic
    double omdPic = (new CalcolatoreTMD12()).calcolaTMD(saldoSomma, null);

    LOGGER.debug("PAC polizza ");
    LOGGER.debug("ctv pac " + ctvPac);
    LOGGER.debug("omd pic "+omdPic);
    double ctvDelta = ctvPac * omdPic;
    LOGGER.debug("ctv delta "+ctvDelta);

    saldoDelta.setCtv(ctvDelta);
    saldoSomma.setCtv(saldoOrig.getCtv() + saldoDelta.getCtv());
  }
  
  
  
  /**
   * gestione pac
   * 
   * var LEVA fissa 12
   */
  private void updatePAC(SaldoSuitability saldoOrig, SaldoSuitability saldoDelta, SaldoSuitability saldoSomma) {
    Double ctvPac = Double.valueOf(saldoDelta.getProperty("CTV_PAC"));
    Double pvp = Double.valueOf(saldoDelta.getProperty("PRIMO_VERSAMENTO_PIANO"));
    Integer vitaResidua = Integer.valueOf(saldoDelta.getProperty("VITA_RESIDUA_PIANO"));
    CalcolatoreTMDI calcoloTMD = new CalcolatoreTMD12();
    double omdPac = CalcolatoreTMD12.aggiornaTmdPac(saldoSomma,calcoloTMD.calcolaTMD(saldoSomma,null));
    Double ctvResiduo = Math.max(0.0,ctvPac - pvp);
    Double rateSucc = 0.0;
    if (vitaResidua!=null && vitaResidua!=0) {
      rateSucc = ctvResiduo/vitaResidua;
    }

    //calcolo ctv per il pac
    double ctvDelta = Math.max(pvp, omdPac * 12 * rateSucc);

    LOGGER.debug("Update titolo pac:" + saldoOrig.getCodiceCatalogo());
    LOGGER.debug("ctv pac " + ctvPac);
    LOGGER.debug("pvp pac: " + pvp);
    LOGGER.debug("omd pac: " + omdPac);
    LOGGER.debug("ctv delta finale:"+ctvDelta );

    saldoDelta.setCtv(ctvDelta);
    saldoSomma.setCtv(saldoOrig.getCtv() + saldoDelta.getCtv());
    
  }
  
  /**
   * controlla se il titolo e' utile per costruire il patrimonio cliente.
   */
  private boolean isFuoriPerimetro(ParametriCatalogo12 pc) {
    if (pc.getPerimetroPTF() == 0) {
      LOGGER.debug("titolo scartato perche' non in perimetro:" + pc.getCodice());
      return true;
    }
    return false;
  }

  /**
   * controlla se il titolo e' ammissibile in nel caso di GP, oppure in nel caso di una valutazione del portafoglio.
   */
  private boolean excludeTitolo(SaldoSuitability saldo, String codInternoOperazione, ParametriCatalogo12 pc, boolean isOperazioneGP,
      String codRapportoOperazione) {
    if (isOperazioneGP && !saldo.getCodiceCatalogo().equals(codInternoOperazione)) {
      //se stiamo facendo la verifica di una operazione, scg tutti i titoli del ptf old
      LOGGER.debug("Verifica di una GP. I titoli del ptf old verranno tutti scartati. Titolo escluso:" + saldo.getCodiceCatalogo());
      return true;
    }
    if (isOperazioneGP && !pc.isFamigliaGP()) {
      //se stiamo facendo una verifica della GP, devo includere SOLO i titoli GP
      LOGGER.debug("Verifica di una GP ma titolo non GP. Titolo escluso: " + saldo.getCodiceCatalogo());
      return true;
    }
    if (!isOperazioneGP && pc.isFamigliaGP()) {
      //se non sto facendo la verifica di un GP, scg i titoli GP
      LOGGER.debug("Verifica ptf ma titolo GP. Titolo escluso: " + saldo.getCodiceCatalogo());
      return true;
    }
    return false;
  }
}
