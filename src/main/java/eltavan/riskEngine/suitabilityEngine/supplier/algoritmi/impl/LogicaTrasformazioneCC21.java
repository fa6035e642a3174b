/*
 * Rebuilds the three portfolios of a suitability request (original, delta and sum) from its
 * parallel balance lists, rewriting two kinds of balance along the way. A balance whose catalogue
 * code starts with the internal prefix gets a second code, one of two fixed codes chosen by the
 * emitter of its underlying instrument. A balance whose code equals CODICE_CC gets its value
 * replaced by a capped average of monthly figures read from the sum balance's properties.
 * eseguiAlgoritmo drives the loop, calling determinaParametrocatalogo for the lookup and
 * updateSaldoPCT or updateCC for the rewrite, then stores the new portfolios on the request.
 */
package eltavan.riskEngine.suitabilityEngine.supplier.algoritmi.impl;

import it.eltavan.utility.StringUtil;
import it.eltavan.utility.engines.EngineUtils;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.log4j.Logger;

import eltavan.riskEngine.isr.model.PtfIsr;
import eltavan.riskEngine.suitabilityEngine.configurazione.SEVariablesI;
import eltavan.riskEngine.suitabilityEngine.model.RichiestaSuitability;
import eltavan.riskEngine.suitabilityEngine.model.SaldoSuitability;
import eltavan.riskEngine.suitabilityEngine.model.governance.impl.ParametriCatalogo21;
import eltavan.riskEngine.suitabilityEngine.supplier.GestoreSuitability;
import eltavan.riskEngine.suitabilityEngine.supplier.algoritmi.AlgoritmoSuitabilityI;

public class LogicaTrasformazioneCC21 implements AlgoritmoSuitabilityI {

  private static final Logger LOGGER = Logger.getLogger(LogicaTrasformazioneCC21.class);
  /**
   * Created once per instance and returned unchanged by every call to eseguiAlgoritmo; nothing in
   * this class writes to it.
   */
  private RisultatoAlgoritmo risultato = new RisultatoAlgoritmo();

  public LogicaTrasformazioneCC21() {
  }

  @Override
  public RisultatoAlgoritmo eseguiAlgoritmo(RichiestaSuitability richiesta) {
    PtfIsr ptfOrig = new PtfIsr();
    PtfIsr ptfDelta = new PtfIsr();
    PtfIsr ptfNew = new PtfIsr();
    
    List<SaldoSuitability> saldiOrig = richiesta.getSaldiPtfOriginale();
    List<SaldoSuitability> saldiSomma = richiesta.getSaldiPtf();
    List<SaldoSuitability> saldiDelta = richiesta.getSaldiPtfDelta();
    // The three lists are read by the same index, so the original and delta lists must be at least
    // as long as the sum list and in the same order, or get throws IndexOutOfBoundsException.
    for (int i=0; i<saldiSomma.size(); i++) {
      SaldoSuitability saldoOrig = saldiOrig.get(i);
      SaldoSuitability saldoDelta = saldiDelta.get(i);
      SaldoSuitability saldoSomma = saldiSomma.get(i); 
      
      // A code that begins with the internal prefix marks a balance for the PCT logic; the part
      // after the prefix is the code of its underlying instrument.
      boolean isPCT = saldoOrig.getCodiceCatalogo().startsWith(SEVariablesI.INTERNO_PREFIX_SEP.getValue());
      ParametriCatalogo21 pc = determinaParametrocatalogo(saldoOrig, isPCT);
      
      // For request code "31" a balance with no catalogue parameter is dropped from all three
      // portfolios. For other codes it passes through, and a prefixed balance with a null
      // parameter is then treated as having no emitter inside updateSaldoPCT.
      if ("31".equals(richiesta.getCod()) && pc==null) {    
        continue;
      }
      //logica per i pct
      if (isPCT) {
        updateSaldoPCT(pc, saldoOrig, saldoDelta, saldoSomma);
      }
      else if (SEVariablesI.CODICE_CC.getValue().equals(saldoOrig.getCodiceCatalogo())) {
        updateCC(saldoOrig, saldoDelta, saldoSomma);
      }
      
      // Every balance that reaches this point, rewritten or not, has its instrument and measures
      // cleared and looked up again by trovaTitolo, so the lookup runs after any second code or
      // value set just above.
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
    }
    //imposto il ptf come risultato dell'algoritmo
    richiesta.setPtfOriginale(ptfOrig);
    richiesta.setPtfDelta(ptfDelta);
    richiesta.setPtf(ptfNew);
    // The same risultato object comes back from every call; the transformed portfolios reach the
    // caller only through the setters on the request.
    return risultato;
  }
  
  /**
   * recupera il parametro catalogo per il saldo specificato. 
   */
  protected ParametriCatalogo21 determinaParametrocatalogo(SaldoSuitability s, boolean isPCT) {
    ParametriCatalogo21 pc;
    if (isPCT) {
      //se sono un pct, recupera, dal codice sw il sottostante 
      String cod = s.getCodiceCatalogo().substring(SEVariablesI.INTERNO_PREFIX_SEP.getValue().length());

      // The cast assumes the manager returns a ParametriCatalogo21 for this code; a null result is
      // passed back to the caller unchanged.
      pc = (ParametriCatalogo21) GestoreSuitability.getInstance().getParametroCatalogo(cod);
    }
    else {
      //se sono un normale titolo
      pc = (ParametriCatalogo21) GestoreSuitability.getInstance().getParametroCatalogo(s.getCodiceCatalogo());
    }
    return pc;
  }
  
  /**
   * trasforma il saldo come se fosse un pct. viene impostato il codice del fito pct al posto
   * del contratto effettivo
   */
  protected void updateSaldoPCT(ParametriCatalogo21 pc, SaldoSuitability saldoOrig, SaldoSuitability saldoDelta, SaldoSuitability saldoSomma) {
    // A missing parameter or emitter falls to COD_FIT_NO_EMIT_ITA, as does any emitter other than
    // COD_EMIT_ITA; the comparison ignores case.
    String codEmit = pc != null ? pc.getCodEmittente() : null;
    LOGGER.debug("logica pct attiva per il titolo"+saldoOrig.getCodiceCatalogo());
    String codiceCatalogo;
    if (codEmit!=null && codEmit.equalsIgnoreCase(SEVariablesI.COD_EMIT_ITA.getValue())) 
      codiceCatalogo = SEVariablesI.COD_FIT_EMIT_ITA.getValue();
    else {
      codiceCatalogo = SEVariablesI.COD_FIT_NO_EMIT_ITA.getValue();
    }
    LOGGER.debug("nuovo codice pct: "+codiceCatalogo);
    saldoOrig.setSecondoCodice(codiceCatalogo);
    saldoDelta.setSecondoCodice(codiceCatalogo);
    saldoSomma.setSecondoCodice(codiceCatalogo);
    // Each cache is cleared right after its second code changes and before the caller runs
    // trovaTitolo on the same balances.
    saldoOrig.cleanCacheCodici();
    saldoDelta.cleanCacheCodici();
    saldoSomma.cleanCacheCodici();
  }
  
  /**
   * trasforma il saldo come se fosse un deposito titoli (conto corrente fit->DT fit art21)
   */
  protected void updateCC(SaldoSuitability saldoOrig, SaldoSuitability saldoDelta, SaldoSuitability saldoSomma) {
    // The average comes from the sum balance alone; original and sum both take it while delta is
    // zeroed, so original plus delta still equals the sum.
    double mediaCtvCC = calcolaMediaCtvContoCorrente(saldoSomma);
    saldoOrig.setCtv(mediaCtvCC);
    saldoDelta.setCtv(0);
    saldoSomma.setCtv(mediaCtvCC);
  }
  
  /**
   * helper che restituisce la media disponibilita cc simulando un deposito titoli
   */
  protected double calcolaMediaCtvContoCorrente(SaldoSuitability saldo) {
    double media=0;
    int numerosita = 0;
    int numerositaDa = 0;

    // A null balance yields 0, and a balance without a properties map keeps its own ctv with no
    // percentage applied.
    if (saldo  == null) {
      return 0;
    }
    Map<String,String> propSaldo = saldo.getPropertiesAsMap();
    if (propSaldo == null) {
      return saldo.getCtv();
    }
    
    try {
      // Each of the six months counts only when its value is non-empty and not the literal text
      // null; AV values add to the running total, DA values subtract from it.
      String value1av = propSaldo.get("CTV_CC MESE1_AV");

      if (StringUtil.isStringNotEmpty(value1av) && !"null".equalsIgnoreCase(value1av)) {
        media += (Double.valueOf(value1av));
        numerosita++;
      }


      String value2av = propSaldo.get("CTV_CC MESE2_AV");

      if (StringUtil.isStringNotEmpty(value2av) && !"null".equalsIgnoreCase(value2av)) {
        media += (Double.valueOf(value2av));
        numerosita++;
      }

      String value3av = propSaldo.get("CTV_CC MESE3_AV");

      if (StringUtil.isStringNotEmpty(value3av) && !"null".equalsIgnoreCase(value3av)) {
        media += (Double.valueOf(value3av));
        numerosita++;
      }

      String value4av = propSaldo.get("CTV_CC MESE4_AV");

      if (StringUtil.isStringNotEmpty(value4av) && !"null".equalsIgnoreCase(value4av)) {
        media += (Double.valueOf(value4av));
        numerosita++;
      }

      String value5av = propSaldo.get("CTV_CC MESE5_AV");

      if (StringUtil.isStringNotEmpty(value5av) && !"null".equalsIgnoreCase(value5av)) {
        media += (Double.valueOf(value5av));
        numerosita++;
      }

      String value6av = propSaldo.get("CTV_CC MESE6_AV");

      if (StringUtil.isStringNotEmpty(value6av) && !"null".equalsIgnoreCase(value6av)) {
        media += (Double.valueOf(value6av));
        numerosita++;
      }

      // DA
      String value1da = propSaldo.get("CTV_CC MESE1_DA");
      if (StringUtil.isStringNotEmpty(value1da) && !"null".equalsIgnoreCase(value1da)) {
        media -= (Double.valueOf(value1da));
        numerositaDa++;
      }
      String value2da = propSaldo.get("CTV_CC MESE2_DA");
      if (StringUtil.isStringNotEmpty(value2da) && !"null".equalsIgnoreCase(value2da)) {
        media -= (Double.valueOf(value2da));
        numerositaDa++;
      }
      String value3da = propSaldo.get("CTV_CC MESE3_DA");
      if (StringUtil.isStringNotEmpty(value3da) && !"null".equalsIgnoreCase(value3da)) {
        media -= (Double.valueOf(value3da));
        numerositaDa++;
      }
      String value4da = propSaldo.get("CTV_CC MESE4_DA");
      if (StringUtil.isStringNotEmpty(value4da) && !"null".equalsIgnoreCase(value4da)) {
        media -= (Double.valueOf(value4da));
        numerositaDa++;
      }
      String value5da = propSaldo.get("CTV_CC MESE5_DA");
      if (StringUtil.isStringNotEmpty(value5da) && !"null".equalsIgnoreCase(value5da)) {
        media -= (Double.valueOf(value5da));
        numerositaDa++;
      }
      String value6da = propSaldo.get("CTV_CC MESE6_DA");
      if (StringUtil.isStringNotEmpty(value6da) && !"null".equalsIgnoreCase(value6da)) {
        media -= (Double.valueOf(value6da));
        numerositaDa++;
      }

      // Division is by the number of AV months only, since DA months are not counted. Example: AV
      // values 1000, 2000 and 3000 with one DA of 600 give (6000 - 600) / 3 = 1800. With DA values
      // only, media stays a negative total and is not divided.
      if (!EngineUtils.areEqual(media, 0.0) && !EngineUtils.areEqual(numerosita, 0.0))
        media = media / numerosita;

    } catch (NumberFormatException e) {
      // Any unparseable month value aborts the whole calculation, and the balance is valued at 0.
      LOGGER.error(e,e);
      return 0;
    }

    // The average is capped at the current ctv, scaled by PERC_MEDIA_CTV and floored at 0.
    // Continuing the example with a ctv of 2500, min gives 1800, which is then multiplied by
    // PERC_MEDIA_CTV.
    double ctvVerifica = Math.max(0, SEVariablesI.PERC_MEDIA_CTV.doubleValue() * Math.min(media,saldo.getCtv()));
    
    // When the capped average gives zero or less but the balance itself is positive, the scaled
    // current ctv is used instead.
    if (ctvVerifica<=0 && saldo.getCtv()>0) ctvVerifica = saldo.getCtv() * SEVariablesI.PERC_MEDIA_CTV.doubleValue(); 
    
    // With no usable month value at all, the current ctv is kept unscaled, overriding both steps
    // above.
    if (numerositaDa==0 && numerosita==0) ctvVerifica = saldo.getCtv();
    
    
    DecimalFormat df = new DecimalFormat(
        SEVariablesI.DEFAULT_FORMATTER.getValue(),
        new DecimalFormatSymbols(new Locale(SEVariablesI.DEFAULT_LOCALE.getValue())));
    // The value is rounded through the configured pattern and locale, then parsed back with
    // Double.valueOf for the return.
    String formatted = df.format(ctvVerifica);
    
    LOGGER.debug("ctv oggetto di verifica cc: " + ctvVerifica);
    return Double.valueOf(formatted);
  }

}
