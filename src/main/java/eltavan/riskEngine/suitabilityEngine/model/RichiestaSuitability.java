package eltavan.riskEngine.suitabilityEngine.model;

import it.eltavan.utility.StringUtil;
import it.eltavan.utility.engines.EngineDateUtils;
import it.eltavan.utility.engines.EngineUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Logger;

import eltavan.riskEngine.isr.model.PtfIsr;
import eltavan.riskEngine.isr.model.Richiesta21;
import eltavan.riskEngine.rischio.supplier.GestoreRischio;
import eltavan.riskEngine.suitabilityEngine.configurazione.SEVariablesI;
import eltavan.riskEngine.suitabilityEngine.model.governance.ParametriCatalogoSuitabilityI;
import eltavan.riskEngine.suitabilityEngine.model.governance.impl.ParametriCatalogo;
import eltavan.riskEngine.suitabilityEngine.supplier.GestoreSuitability;
import eltavan.riskEngine.suitabilityEngine.supplier.SupplierSuitability;
import eltavan.riskEngine.suitabilityEngine.supplier.algoritmi.impl.RisultatoAlgoritmo;
import eltavan.riskEngine.suitabilityEngine.supplier.cliente.ClienteFactory;
import eltavan.riskEngine.suitabilityEngine.xmlIO.XMLReaderSuitability;
import eltavan.riskEngine.suitabilityEngine.xmlIO.XMLWriterSuitability;
import eltavan.riskEngine.supplier.Supplier;
import eltavan.riskEngine.var.dataObject.PTF;
import eltavan.riskEngine.var.dataObject.Saldo;
import eltavan.riskEngine.xmlIO.XMLReader;
import eltavan.riskEngine.xmlIO.XMLWriter;

public abstract class RichiestaSuitability extends Richiesta21 {

  private static final Logger LOGGER = Logger.getLogger(RichiestaSuitability.class);

  public static final double HP_GP = 99;

  public static final String REGIME_ESECUZIONE_ADEGUATEZZA = "0";
  public static final String REGIME_ESECUZIONE_APPROPRIATEZZA = "1";
  public static final String REGIME_ESECUZIONE_EXECUTION_ONLY = "2";

  private static final String RICHIESTA_PAC = "1";
  public static final String TIPO_SOTT_PAC = "0";

  public static final int CHECK_RIPROFILATURE_FALSE = 0;
  public static final int CHECK_RIPROFILATURE_TRUE = 1;

  public static final int ESEGUI_BENEFICIO_FALSE = 0;
  public static final int ESEGUI_BENEFICIO_TRUE = 1;

  /**
 * In certi ambienti, la suitability puo' essere usata per riprofilare il cliente
 * (mifid delle caratteristiche dell'utente)
 * Per default tale controllo non viene eseguito.
 */
  private boolean checkRiprofilature = false;
  /**
 * In certi ambienti, la suitability puo' essere usata per verificare se si deve
 * eseguire un beneficio
 * Per default tale controllo non viene eseguito.
 */
  private boolean eseguiBeneficio = false;

  /**
   * E' un check che dice se la richiesta e' completa.
   */
  private boolean completa = true;

  // dettaglio dei controlli
  private List<RisultatoControlloCompleto> risultatiControlli = new ArrayList<RisultatoControlloCompleto>();

  /**
   * L'oggetto contenente il risultato dei controlli per il rinnovo PO
   */
  private RisultatoAlgoritmo risultatoRinnovoPO;

  private int esito;

  // parametri del cliente
  private ParametriMifid parametriMifid;
  // parametri del cliente che da' l'ordine (vedi delega)
  private ParametriMifid parametriMifidOrdinante;

  // parametriMifid vecchi
  private ParametriMifid parametriMifidOld;
  // parametriMifidOrdinante vecchi
  private ParametriMifid parametriMifidOrdinanteOld;

  private PtfIsr ptfOriginale;
  private PtfIsr ptfDelta;

  private String idChiamante;
  private String idChiamata;
  private String descrizioneChiamata;

  // data di elaborazione della richiesta
  private Calendar dataElaborazione;

  // se pongo a true questa variabile, allora comunque il calcolo di suitability
  // ritorna OK
  private boolean forceOK = false;

  // indica se applicare una trasformazione al portafoglio prima di eseguire i
  // controlli
  private boolean applicaTrasformazionePtf = false;

  // indica se l'operazione corrente è la prima per un cliente GP
  private boolean isPrimaOperazioneCorrenteGP = false;

  /**
   * Today's date as an int, fixed when the request is created; the rinnovo PO day counts use this
   * value, not the current clock.
   */
  private int today = EngineDateUtils.dateToInt(new Date());

  // set di codici titoli
  private Set<String> codiciTitoliSet = new HashSet<String>();
  private Map<String, Integer> illiquidiMap = new HashMap<String, Integer>();
  private List<SaldoSuitability> titoliInScadenzaPerMacroRaggrupamento = new ArrayList<SaldoSuitability>();
  private List<SaldoSuitability> titoliPrenotati = new ArrayList<SaldoSuitability>();
  private List<SaldoSuitability> titoliFuturiRinnovoPO = new ArrayList<SaldoSuitability>();
  private int rinnovoPoPrenotati = 0;
  private int rinnovoPoFuturi = 0;
  @Deprecated
  private Map<String, Calendar> calendarMap = new HashMap<String, Calendar>();

  // inizializzato dall'applicazione che lo richiede
  private String codiceStrategia;

  // inizializzato dall'applicazione che lo richiede
  private String descrizioneStrategia;

  // la chiave e' il codice completo
  protected Map catalogoPreferenziale;

  // ptf aggregati sulla base del secondo codice
  private PtfIsr ptfOriginalePerEnteAggregante = null;
  private PtfIsr ptfDeltaPerEnteAggregante = null;
  private PtfIsr ptfPerEnteAggregante = null;

  private PtfIsr ptfDeltaAcquistoPerEnteAggregante;

  /**
   * per ogni codice dell'ente aggregante ho un ptf raggrupppato per quel codice. il ptf viene
   * costruito con tutti i componenti di quel portafoglio.
   */
  private Map<String, PtfIsr> ptfPerCodiceAggregante  = null;
  private Map<String, PtfIsr> ptfOriginalePerCodiceAggregante  = null;
  private Map<String, PtfIsr> ptfDeltaPerCodiceAggregante  = null;
  private Map<String, PtfIsr> ptfDeltaAcquistoPerCodiceAggregante  = null;

  /**
   * Mappa che memorizza le informazioni aggiuntive presenti della richiesta.
   */
  private Map<String, String> infoAggiuntive = new HashMap<String, String>();

  private boolean checkAppropriatezza = false;
  private int esitoAppropriatezza;

  private boolean isRinnovoFromIni;

  /**
   * Indica il regime di esecuzione
   *
   * 0 adeguatezza
   * 1 appropriatezza
   * 2 execution only
   */
  private String regimeEsecuzione;

  private String primoCodiceErrore;
  private String primoCodiceErroreMifidOld;

  public RichiestaSuitability() {
    ptfOriginale = new PtfIsr();
    ptfDelta = new PtfIsr();
    setPtf(new PtfIsr());
  }

  public void setPtfOriginale(PtfIsr ptfOriginale) {
    this.ptfOriginale = ptfOriginale;
  }

  public PtfIsr getPtfOriginale() {
    return ptfOriginale;
  }

  /**
   * e' un get del ptf aggregato, da usare solo per avere l'aggregazione lanciata.
   *
   * @return Map
   */
  public Map<String, PtfIsr> getPtfPerCodiceAggregante() {
    return ptfPerCodiceAggregante;
  }



  /**
   *
   * @return Map
   */
  public Map<String, PtfIsr> getPtfOriginalePerCodiceAggregante() {
    return ptfOriginalePerCodiceAggregante;
  }

  /**
   *
   * @return Map
   */
  public Map<String, PtfIsr> getPtfDeltaPerCodiceAggregante() {
    return ptfDeltaPerCodiceAggregante;
  }

  /**
   *
   * @return Map
   */
  public Map<String, PtfIsr> getPtfDeltaAcquistoPerCodiceAggregante() {
    return ptfDeltaAcquistoPerCodiceAggregante;
  }

  /**
   * The four maps stay null until this is called; the getPtf...PerCodiceAggregante getters return
   * whatever was last computed and do not refresh it.
   */
  public void loadPtfPerCodiceAggregante() {
    ptfPerCodiceAggregante = creaMappaPtfPerCodiceAggregante(getPtf());
    ptfOriginalePerCodiceAggregante = creaMappaPtfPerCodiceAggregante(getPtfOriginale());
    ptfDeltaPerCodiceAggregante = creaMappaPtfPerCodiceAggregante(getPtfDelta());
    ptfDeltaAcquistoPerCodiceAggregante = creaMappaPtfPerCodiceAggregante(getPtfDeltaAcquisto());
  }

  /**
   * Groups clones of the saldi by codice aggregante into one PtfIsr per code and computes risk,
   * ISR and statistics on each. Saldi with a null or empty code are left out; a null or empty
   * portfolio gives an empty map, never null. Every saldo must be a SaldoSuitability or the cast
   * fails.
   */
  private Map<String, PtfIsr> creaMappaPtfPerCodiceAggregante(PTF ptf) {
    Map<String, PtfIsr> map = new HashMap<String, PtfIsr>();

    if (ptf == null || ptf.getSaldi() == null || ptf.getSaldi().isEmpty()) {
      return map;
    }

    for (Saldo saldo : ptf.getSaldi()) {
      String codiceAggregante = ((SaldoSuitability) saldo).getCodiceAggregante();
      if (codiceAggregante == null || codiceAggregante.length() == 0) {
        continue;
      }
      else {
        PtfIsr ptfAggr = map.get(codiceAggregante);
        if (ptfAggr == null) {
          ptfAggr = new PtfIsr();
          map.put(codiceAggregante, ptfAggr);
        }
        // The saldo is cloned so that adding it to the aggregated portfolio and computing measures
        // there leaves the original portfolio's saldi unchanged.
        SaldoSuitability saldoClonato = (SaldoSuitability)((SaldoSuitability) saldo).clone();
        saldoClonato.trovaTitolo();    
        ptfAggr.add(saldoClonato);
      }
    }

    for (PtfIsr ptfAggr : map.values()) {
      ptfAggr.calcolaTutteMisureRischio(getParametriCalcolo());
      ptfAggr.calcolaTutteMisureIsr(getParametriCalcolo(), getTipologiaRaggruppamento());
      ptfAggr.calcolaStatistiche();

    }
    return map;
  }

  /**
   * Builds a single portfolio in which saldi whose secondo codice differs from codice are
   * re-pointed to the secondo codice, with titolo and misure reset so they are recomputed. For UCG
   * and DEMO52 clients the codice is kept, but titolo and misure are still reset. getSecondoCodice
   * must not be null.
   */
  private PtfIsr getPtfAggregante(List saldi) {

    PtfIsr ptf = new PtfIsr();

    for (Object saldoObj : saldi) {
      SaldoSuitability saldoClonato = (SaldoSuitability) ((SaldoSuitability) saldoObj).clone();
      if (!saldoClonato.getSecondoCodice().equals(saldoClonato.getCodice())) {
        if (! ClienteFactory.getInstance().isClienteUCG() &&  
        		! ClienteFactory.getInstance().isClienteDEMO52())
        	saldoClonato.setCodice(saldoClonato.getSecondoCodice());
        
        saldoClonato.setTitolo(null);
        saldoClonato.trovaTitolo();        
        saldoClonato.setMisure(null);
      }
      ptf.add(saldoClonato);
    }

    // posso usare le normali misure di calcolo per calcolare tutto

    ptf.calcolaTutteMisureRischio(getParametriCalcolo());
    ptf.calcolaTutteMisureIsr(getParametriCalcolo(), getTipologiaRaggruppamento());
    ptf.calcolaStatistiche();

    return ptf;

  }

  /**
   * get del ptf aggregato sulla base del secondo codice , da usare solo per avere l'aggregazione lanciata.
   * @deprecated usare la mappa
   * @return PtfIsr
   */
  @Deprecated
  public PtfIsr getPtfOriginalePerEnteAggregante() {

    // Computed lazily once and cached; later changes to the originale portfolio are not reflected
    // unless the setter resets the value.
    if (ptfOriginalePerEnteAggregante == null) {
      ptfOriginalePerEnteAggregante = getPtfAggregante(getPtfOriginale().getSaldi());
    }
    return ptfOriginalePerEnteAggregante;
  }

  /**
  * @deprecated impostare la mappa
  * @param ptfOriginalePerEnteAggregante PtfIsr
  */
 @Deprecated
 public void setPtfOriginalePerEnteAggregante(PtfIsr ptfOriginalePerEnteAggregante) {
   this.ptfOriginalePerEnteAggregante = ptfOriginalePerEnteAggregante;
 }

  /**
   * get del ptf aggregato sulla base del secondo codice , da usare solo per avere l'aggregazione lanciata.
   * @deprecated usare la mappa
   * @return PtfIsr
   */
  @Deprecated
  public PtfIsr getPtfDeltaPerEnteAggregante() {

    // Same lazy caching as the originale aggregate, over the delta saldi.
    if (ptfDeltaPerEnteAggregante == null) {
      ptfDeltaPerEnteAggregante = getPtfAggregante(getPtfDelta().getSaldi());
    }
    return ptfDeltaPerEnteAggregante;
  }

 /**
  * @deprecated impostare la mappa
  * @param ptfDeltaPerEnteAggregante PtfIsr
  */
 @Deprecated
 public void setPtfDeltaPerEnteAggregante(PtfIsr ptfDeltaPerEnteAggregante) {
   this.ptfDeltaPerEnteAggregante = ptfDeltaPerEnteAggregante;
 }

  /**
   * get del ptf aggregato sulla base del secondo codice, da usare solo per avere l'aggregazione lanciata.
 * @deprecated usare la mappa
   * @return PtfIsr
   */
  @Deprecated
  public PtfIsr getPtfDeltaAcquistoPerEnteAggregante() {

    // Cached from the acquisti filtered at first call; getPtfDeltaAcquisto builds a fresh
    // portfolio on every call.
    if (ptfDeltaAcquistoPerEnteAggregante == null) {
      ptfDeltaAcquistoPerEnteAggregante = getPtfAggregante(getPtfDeltaAcquisto().getSaldi());
    }

    return ptfDeltaAcquistoPerEnteAggregante;
  }

  public void setDivisa(String divisa){
	  getParametriMifid().setDivisaCliente(divisa);
	  getParametriCalcolo().setDivisa(divisa);
	  
  }
  
  /**
   * @deprecated usare la mappa
   * @return PtfIsr
   */
  @Deprecated
  public PtfIsr getPtfPerEnteAggregante() {
    // Same lazy caching, over the final portfolio.
    if (ptfPerEnteAggregante == null) {
      ptfPerEnteAggregante = getPtfAggregante(getPtf().getSaldi());
    }
    return ptfPerEnteAggregante;
  }

  /**
   * @deprecated impostare la mappa
   * @param ptfPerEnteAggregante PtfIsr
   */
  @Deprecated
  public void setPtfPerEnteAggregante(PtfIsr ptfPerEnteAggregante) {
    this.ptfPerEnteAggregante = ptfPerEnteAggregante;
  }

  public void setCalendarMap(Map<String, Calendar> calendarMap) {
    this.calendarMap = calendarMap;
  }

  public Map<String, Calendar> getCalendarMap() {
    return calendarMap;
  }

  public void addData(String codice, int data) {
    calendarMap.put(codice, EngineDateUtils.intToCalendar(data));
  }

  public void addIlliquido(String codice, int illiquido) {
    illiquidiMap.put(codice, new Integer(illiquido));
  }

  public void setIlliquidiMap(Map<String, Integer> illiquidiMap) {
    this.illiquidiMap = illiquidiMap;
  }

  public Map<String, Integer> getIlliquidiMap() {
    return illiquidiMap;
  }

  public void setPtfDelta(PtfIsr ptfDelta) {
    this.ptfDelta = ptfDelta;
  }

  public PtfIsr getPtfDelta() {
    return ptfDelta;
  }


  public Supplier getSupplier() {
    return new SupplierSuitability();
  }

  public XMLWriter getXMLWriter() {
    return new XMLWriterSuitability();
  }

  public static XMLReader getXMLReader() {
    return new XMLReaderSuitability();
  }

  public void addRisultatoControllo(RisultatoControlloCompleto risultatoControllo) {
    risultatiControlli.add(risultatoControllo);
  }

  public void setEsito(int esito) {
    this.esito = esito;
  }

  public int getEsito() {
    return esito;
  }

  public void setParametriMifid(ParametriMifid parametriMifid) {
    this.parametriMifid = parametriMifid;
  }

  public ParametriMifid getParametriMifid() {
    return parametriMifid;
  }

  public void setCodiciTitoliSet(Set<String> codiciTitoliSet) {
    this.codiciTitoliSet = codiciTitoliSet;
  }

  public Set<String> getCodiciTitoliSet() {
    return codiciTitoliSet;
  }

  // dettaglio controlli

  public List<RisultatoControlloCompleto> getRisultatiControlli() {
    return risultatiControlli;
  }

  /**
  * da la possibilita' di avere i risultati dei controlli, ma chiave il codice.
  *
  * @return Map i risultati dei controlli per codice
  */
 public Map<String, RisultatoControlloCompleto> getRisultatiControlliMap() {

   // Keyed by the codice of the overall result; when two controls share a codice the later one in
   // the list replaces the earlier.
   Map<String, RisultatoControlloCompleto> risControlliMap = new HashMap<String, RisultatoControlloCompleto>();

   for (RisultatoControlloCompleto c : risultatiControlli) {
     risControlliMap.put(c.getRisultatoComplessivo().getCodice(), c);
   }

   return risControlliMap;
 }




 public void setRisultatiControlli(List<RisultatoControlloCompleto> risultatiControlli) {
   this.risultatiControlli = risultatiControlli;
 }

  public List<SaldoSuitability> getSaldiPtfDelta() {
    List<SaldoSuitability> saldiList = new ArrayList<SaldoSuitability>();

    for (Object saldoObject : getPtfDelta().getSaldi()) {
      saldiList.add((SaldoSuitability) saldoObject);
    }
    return saldiList;
  }

  public List<SaldoSuitability> getSaldiPtfDeltaAcquisto() {
    List<SaldoSuitability> saldiList = new ArrayList<SaldoSuitability>();

    for (Object saldoObject : getPtfDeltaAcquisto().getSaldi()) {
      saldiList.add((SaldoSuitability) saldoObject);
    }
    return saldiList;
  }

  public List<SaldoSuitability> getSaldiPtfDeltaVendite() {
    List<SaldoSuitability> saldiList = new ArrayList<SaldoSuitability>();

    for (Object saldoObject : getPtfDeltaVendite().getSaldi()) {
      saldiList.add((SaldoSuitability) saldoObject);
    }
    return saldiList;
  }

  public List<SaldoSuitability> getSaldiPtfOriginale() {
    List<SaldoSuitability> saldiList = new ArrayList<SaldoSuitability>();

    for (Object saldoObject : getPtfOriginale().getSaldi()) {
      saldiList.add((SaldoSuitability) saldoObject);
    }
    return saldiList;
  }

  public List<SaldoSuitability> getSaldiPtf() {

    List<SaldoSuitability> saldiList = new ArrayList<SaldoSuitability>();

    for (Object saldoObject : getPtf().getSaldi()) {
      saldiList.add((SaldoSuitability) saldoObject);
    }

    return saldiList;

  }

 

  public void setCodiceStrategia(String codiceStrategia) {

    this.codiceStrategia = codiceStrategia;
  }

  public String getCodiceStrategia() {

    return codiceStrategia;
  }

  /**
   * recupera la percentuale di un bucket HP del cliente.
   *
   * @param codice String
   * @return double
   */
  public double getPercHPBucketCliente(String codice) {
    // The first bucket whose codice matches wins; an unknown codice gives 0 rather than an error.
    // This needs parametriMifid to be set.
    for (HPBucket bucket : getParametriMifid().getHpBucketList()) {
      if (bucket.getCodice().equals(codice)) {
        return bucket.getPerc();
      }
    }
    // se non lo trovo ritorno 0.
    return 0;

  }

  public double getPercHPBucketClienteMifidOld(String codice) {
	    for (HPBucket bucket : getParametriMifidOld().getHpBucketList()) {
	      if (bucket.getCodice().equals(codice)) {
	        return bucket.getPerc();
	      }
	    }
	    // se non lo trovo ritorno 0.
	    return 0;
  }
  public void setDescrizioneStrategia(String descrizioneStrategia) {
    this.descrizioneStrategia = descrizioneStrategia;
  }

  public String getDescrizioneStrategia() {
    return descrizioneStrategia;
  }

  public int countTitoliMovimentati() {

    List<String> titoliMovimentati = new ArrayList<String>();

    for (Object saldoDeltaObj : getPtfDelta().getSaldi()) {
      SaldoSuitability saldoDelta = (SaldoSuitability) saldoDeltaObj;
      // Counts distinct secondo codici that actually move, so a delta with ctv equal to 0.0 is not
      // counted and several saldi with the same secondo codice count once; e.g. deltas of 100 and
      // -50 on one secondo codice count as 1.
      if (!EngineUtils.areEqual(saldoDelta.getCtv(), 0.0) && !titoliMovimentati.contains(saldoDelta.getSecondoCodice())) {
        titoliMovimentati.add(saldoDelta.getSecondoCodice());
      }
    }

    return titoliMovimentati.size();
  }

  /**
   * Appends the other request's saldi to these portfolios without cloning, so both requests then
   * share the same saldo objects. Map entries with the same key take the other request's value. A
   * null request is a no-op.
   */
  public void mergeAll(RichiestaSuitability richiesta) {
    if(richiesta == null){
    	return;
    }
    
    for (SaldoSuitability s : richiesta.getSaldiPtf()) {
      getPtf().add(s);
    }

    for (SaldoSuitability s : richiesta.getSaldiPtfDelta()) {
      getPtfDelta().add(s);
    }

    for (SaldoSuitability s : richiesta.getSaldiPtfOriginale()) {
      getPtfOriginale().add(s);
    }

    illiquidiMap.putAll(richiesta.getIlliquidiMap());

    calendarMap.putAll(richiesta.getCalendarMap());

    codiciTitoliSet.addAll(richiesta.getCodiciTitoliSet());

  }

  public boolean isGestionePatrimoniale() {
    // A client is under gestione patrimoniale when its prevalent HP equals HP_GP, i.e. 99. This
    // needs parametriMifid to be set.
    return EngineUtils.areEqual(parametriMifid.getHpPrevalente(), HP_GP);
  }

  /**
   * Built on every call from the delta saldi with ctv greater than zero; the saldi are shared, not
   * copied, so changes to them show up in the delta portfolio as well.
   */
  public PtfIsr getPtfDeltaAcquisto() {

    PtfIsr ptfDeltaAcquisto = new PtfIsr();

    for (Object saldoObject : getPtfDelta().getSaldi()) {
      SaldoSuitability saldo = (SaldoSuitability) saldoObject;
      if (isSaldoDeltaAcquisto(saldo)) {
        // non faccio il clone perche' il ptf e' una cosa di comodo...
        ptfDeltaAcquisto.add(saldo);
      }
    }

    return ptfDeltaAcquisto;

  }

  public PtfIsr getPtfDeltaAcquistoMovimentato() {

    PtfIsr ptfDeltaAcquistoMovimentato = new PtfIsr();

    for (Object saldoObject : getPtfDelta().getSaldi()) {
      SaldoSuitability saldo = (SaldoSuitability) saldoObject;
      // Also includes saldi flagged with SALDO_MOVIMENTATO equal to "1", whatever the sign of
      // their ctv, including zero.
      if (isSaldoDeltaAcquisto(saldo) || "1".equals(saldo.getProperty("SALDO_MOVIMENTATO"))) {
        // non faccio il clone perche' il ptf e' una cosa di comodo...
        ptfDeltaAcquistoMovimentato.add(saldo);
      }
    }

    return ptfDeltaAcquistoMovimentato;

  }

  /**
   * Zero ctv is neither a purchase nor a sale. NaN also fails both this test and the sale test.
   */
  public boolean isSaldoDeltaAcquisto(SaldoSuitability saldo) {    
	   return saldo.getCtv()>0; 
  }

  /**
   * Delta saldi with negative ctv, shared with the delta portfolio and rebuilt on every call.
   */
  public PtfIsr getPtfDeltaVendite() {

    PtfIsr ptfDeltaVendite = new PtfIsr();

    for (Object saldoObject : getPtfDelta().getSaldi()) {
      SaldoSuitability saldo = (SaldoSuitability) saldoObject;
      if (isSaldoDeltaVendita(saldo)) {
        // non faccio il clone perche' il ptf e' una cosa di comodo...
        ptfDeltaVendite.add(saldo);
      }
    }

    return ptfDeltaVendite;

  }

  public PtfIsr getPtfDeltaVenditeMovimentato() {

    PtfIsr ptfDeltaAcquistoMovimentato = new PtfIsr();

    for (Object saldoObject : getPtfDelta().getSaldi()) {
      SaldoSuitability saldo = (SaldoSuitability) saldoObject;
      if (isSaldoDeltaVendita(saldo) || "1".equals(saldo.getProperty("SALDO_MOVIMENTATO"))) {
        // non faccio il clone perche' il ptf e' una cosa di comodo...
    	 
        ptfDeltaAcquistoMovimentato.add(saldo);
      }
    }

    return ptfDeltaAcquistoMovimentato;

  }

  public boolean isSaldoDeltaVendita(SaldoSuitability saldo) {
    return saldo.getCtv()<0;    
  }

  /**
   * Linear search on codice completo; with duplicates the first match is returned, and null when
   * none matches.
   */
  private static SaldoSuitability getSaldo(PtfIsr ptf, String codice) {
    for (Object saldoObject : ptf.getSaldi()) {
      SaldoSuitability saldo = (SaldoSuitability) saldoObject;
      if (saldo.getCodiceCompleto().equals(codice)) {
        return saldo;
      }
    }
    return null;
  }

  public static PtfIsr getPtfMantengo(PtfIsr orig, PtfIsr delta) {

    PtfIsr ptfMantengo = new PtfIsr();

    for (Object saldoObject : orig.getSaldi()) {

      SaldoSuitability saldo = (SaldoSuitability) saldoObject;
      SaldoSuitability saldoDelta = getSaldo(delta, saldo.getCodiceCompleto());

      // Only titoli held with a positive ctv in the original portfolio and present in the delta
      // are kept; a titolo missing from the delta, or with a NaN delta ctv, is left out rather
      // than treated as unchanged.
      if (saldoDelta == null || Double.isNaN(saldoDelta.getCtv()) || saldo.getCtv() <= 0) {
        continue;
      }

      // Ctv and quantita after the operation, e.g. held ctv 1000 with delta -300 gives 700 still
      // kept; with delta -1000 or more the result is 0 or less and the titolo is dropped.
      double ctvRealeTitolo = saldo.getCtv() + saldoDelta.getCtv();
      double qtaRealeTitolo = saldo.getQuantita() + saldoDelta.getQuantita();

      // A zero or positive delta keeps the original saldo object itself, not a copy, with its
      // original ctv and quantita.
      if (saldoDelta.getCtv() >= 0) {
        ptfMantengo.add(saldo);
        continue;
      }

      else if (saldoDelta.getCtv() < 0 && ctvRealeTitolo > 0 ) {
        // A partial sale builds a new saldo that carries only the codes, tipo rapporto, illiquido
        // and data inizio of the original, with the residual quantita and ctv; other properties of
        // the original saldo are not copied.
        SaldoSuitability nuovoSaldo = new SaldoSuitability();
        nuovoSaldo.setCodice(saldo.getCodice());
        nuovoSaldo.setSecondoCodice(saldo.getSecondoCodice());
        nuovoSaldo.setTerzoCodice(saldo.getTerzoCodice());
        nuovoSaldo.setQuartoCodice(saldo.getQuartoCodice());
        nuovoSaldo.setQuintoCodice(saldo.getQuintoCodice());
        nuovoSaldo.setSestoCodice(saldo.getSestoCodice());
        nuovoSaldo.setSettimoCodice(saldo.getSettimoCodice());
        nuovoSaldo.setCodiceTipoRapporto(saldo.getCodiceTipoRapporto());
        nuovoSaldo.setQuantita(qtaRealeTitolo);
        nuovoSaldo.setCtv(ctvRealeTitolo);
        nuovoSaldo.setIlliquido(saldo.getIlliquido());
        nuovoSaldo.setDataInizio(saldo.getDataInizio());
        nuovoSaldo.trovaTitolo();

        ptfMantengo.add(nuovoSaldo);
      }

    }
    return ptfMantengo;

  }

  public void setCompleta(boolean completa) {
    this.completa = completa;
  }

  public boolean isCompleta() {
    return completa;
  }

  public String getIdChiamante() {
    return idChiamante;
  }

  public void setIdChiamante(String idChiamante) {
    this.idChiamante = idChiamante;
  }

  public String getIdChiamata() {
    return idChiamata;
  }

  public void setIdChiamata(String idChiamata) {
    this.idChiamata = idChiamata;
  }

  public String getDescrizioneChiamata() {
    return descrizioneChiamata;
  }

  public void setDescrizioneChiamata(String descrizioneChimata) {
    this.descrizioneChiamata = descrizioneChimata;
  }

  /**
   * imposta il catalogo preferenziale.
   *
   * @param catalogoPreferenziale Map
   */
  public void setCatalogoPreferenziale(Map catalogoPreferenziale) {
    this.catalogoPreferenziale = catalogoPreferenziale;
  }

  /**
 * ritorna il catalogo preferenziale.
 *
 * @return Map
 */

 public Map getCatalogoPreferenziale() {
   return catalogoPreferenziale;
 }

  /**
   * ritorna vero se si deve eseguire un controllo sul rinnovo PO.
   *
   * @return boolean
   */
  public boolean isRinnovoPO() {
	// Rinnovo PO applies only when enabled by configuration and at least one of the booked or
	// future counters is non-zero; the counters are set from outside, not from the lists filled
	// here.
	if( !isRinnovoFromIni )
		return false;
	else {
	  if (rinnovoPoPrenotati == 0 && rinnovoPoFuturi == 0) {
	      return false;
	    }
	    else {
	      return true;
	    }
	}
  }

  public void setExtraInfoTitoli() {

    if ( getPtf() == null || getPtf().getSaldi() == null) {
      return;
    }

    // Walks the three portfolios by the same index, so saldi at position i in originale, delta and
    // ptf must describe the same titolo; addTitolo keeps them aligned by adding to all three at
    // once. The loop length comes from getPtf(), so a shorter originale or delta list throws
    // IndexOutOfBoundsException.
    for (int i = 0; i < getPtf().getSaldi().size(); i++) {
      SaldoSuitability saldoOrig = (SaldoSuitability) getPtfOriginale().getSaldi().get(i);
      SaldoSuitability saldoDelta = (SaldoSuitability) getPtfDelta().getSaldi().get(i);
      SaldoSuitability saldoSomma = (SaldoSuitability) getPtf().getSaldi().get(i);
      setExtraInfoTitolo(saldoOrig, saldoDelta, saldoSomma);
    }
  }

  /**
   * Always add to all three portfolios together; setExtraInfoTitoli pairs saldi by position and
   * any one-sided add shifts every later triple.
   */
  public void addTitolo(SaldoSuitability saldoOrig, SaldoSuitability saldoDelta, SaldoSuitability saldoSomma) {

    getPtfOriginale().add(saldoOrig);
    getPtfDelta().add(saldoDelta);
    getPtf().add(saldoSomma);

  }

  /**
   * fa i settaggi per il catalogo BPI (sse richiesta e' quella).
   *
   * @param saldoOrig SaldoSuitability
   * @param saldoDelta SaldoSuitability
   * @param saldoSomma SaldoSuitability
   */
  protected void toBPI(SaldoSuitability saldoOrig, SaldoSuitability saldoDelta, SaldoSuitability saldoSomma) {
    // The catalogue entry is looked up by secondo codice and cast to ParametriCatalogo, so it must
    // exist and be of that type for BPI requests.
    ParametriCatalogoSuitabilityI pc = GestoreSuitability.getInstance().getParametroCatalogo(saldoOrig.getSecondoCodice());
    saldoOrig.setIlliquidoInCatalogo(((ParametriCatalogo) pc).getIlliquidoBPI());
    saldoOrig.setCostoInCatalogo(((ParametriCatalogo) pc).getCostoBPI());
    saldoDelta.setIlliquidoInCatalogo(saldoOrig.getIlliquidoInCatalogo());
    saldoDelta.setCostoInCatalogo(saldoOrig.getCostoInCatalogo());
    saldoSomma.setIlliquidoInCatalogo(saldoOrig.getIlliquidoInCatalogo());
    saldoSomma.setCostoInCatalogo(saldoOrig.getCostoInCatalogo());

  }

  public void setExtraInfoTitolo(SaldoSuitability saldoOrig, SaldoSuitability saldoDelta, SaldoSuitability saldoSomma) {

    // Without a catalogue entry nothing is set for this titolo, not even the illiquidi or calendar
    // maps nor the risk titolo.
    ParametriCatalogoSuitabilityI pc = GestoreSuitability.getInstance().getParametroCatalogo(saldoOrig.getCodiceCatalogo());
    if (pc == null) {
      return;
    }

    saldoOrig.setIlliquidoInCatalogo(pc.getIlliquido());
    saldoOrig.setCostoInCatalogo(pc.getCosto());
    saldoDelta.setIlliquidoInCatalogo(saldoOrig.getIlliquidoInCatalogo());
    saldoDelta.setCostoInCatalogo(saldoOrig.getCostoInCatalogo());
    saldoSomma.setIlliquidoInCatalogo(saldoOrig.getIlliquidoInCatalogo());
    saldoSomma.setCostoInCatalogo(saldoOrig.getCostoInCatalogo());

    // devo mettere la miappa dell'illiquddo sse ho un illiquido sul titolo
    if (saldoOrig.getIlliquido() != null) {
      getIlliquidiMap().put(saldoOrig.getSecondoCodice(), saldoOrig.getIlliquido());
    }

    if (saldoOrig.getDataInizio() != null) {
      getCalendarMap().put(saldoOrig.getSecondoCodice(), EngineDateUtils.intToCalendar(saldoOrig.getDataInizio()));
    }

    // Runs after the generic catalogue values are set, so for BPI requests the BPI illiquido and
    // costo overwrite them on all three saldi.
    if (isRichiestaBPI()) {
      toBPI(saldoOrig, saldoDelta, saldoSomma);
    }

    // With rinnovo PO active, the risk titolo lookup of setInfoRischioTitolo is skipped and only
    // the rinnovo PO lists are filled.
    if (isRinnovoPO()) {
      addTitoloPerRinnovoPO(saldoOrig, saldoDelta, saldoSomma);
      return;
    } else {
      setInfoRischioTitolo(saldoOrig, saldoDelta, saldoSomma);
    }
  }

  /**
   * BPI: vero se il gestore e' BPI e il modello di servizio e' tra 11 e 15.
   * @return boolean
   */
  public boolean isRichiestaBPI() {

	int modelloServizio = 0;
	try{
		// A servizio value that is not a number makes the request non-BPI. A null servizio makes
		// Integer.valueOf throw NumberFormatException as well, so it also gives false.
		modelloServizio = Integer.valueOf(this.getParametriMifid().getServizio());
	}	
	catch(NumberFormatException e){
		return false;
	}

    // Range check on the modello di servizio, 11 to 15 inclusive.
    if (GestoreSuitability.getInstance().isBPI() && (modelloServizio <= 15 && modelloServizio >= 11)) {
      return true;
    }

    return false;

  }

  public void setInfoRischioTitolo(SaldoSuitability saldoOrig, SaldoSuitability saldoDelta,
                                   SaldoSuitability saldoSomma) {

    saldoOrig.setTitolo(GestoreRischio.getInstance().getTitolo(saldoOrig.getCodice()));
    saldoDelta.setTitolo(saldoOrig.getTitolo());
    saldoSomma.setTitolo(saldoOrig.getTitolo());

    saldoOrig.trovaTitolo();
    saldoDelta.trovaTitolo();
    saldoSomma.trovaTitolo();

  }

  private void addTitoloPerRinnovoPO(SaldoSuitability saldoOrig, SaldoSuitability saldoDelta,
                                     SaldoSuitability saldoSomma) {

    // inizializzo i valori originali
    saldoDelta.setCtvOrig(saldoDelta.getCtv());
    saldoOrig.setCtvOrig(saldoOrig.getCtv());
    saldoSomma.setCtvOrig(saldoSomma.getCtv());
    saldoDelta.setQuantitaOrig(saldoDelta.getQuantita());
    saldoOrig.setQuantitaOrig(saldoOrig.getQuantita());
    saldoSomma.setQuantitaOrig(saldoSomma.getQuantita());

    // The cast and the dereference below assume a catalogue entry exists for this codice catalogo;
    // setExtraInfoTitolo already returns early when it is null.
    ParametriCatalogo pc = (ParametriCatalogo) GestoreSuitability.getInstance().getParametroCatalogo(saldoOrig.getCodiceCatalogo());

    // mi basta il pc per avere le date di scadenza e infine le info di rinnovo po
    if (pc.getDataScadenza() == null || !pc.isTitoloRinnovoPO()) {
      return;
    }

    // giorni mancanti alla scadenza
    long giorniScadenza = (pc.getDataScadenza().getTime().getTime() - EngineDateUtils.intToDate(today).getTime()) /
      (1000 * 60 * 60 * 24);

    int dataEmissione = EngineDateUtils.calendarToInt(GestoreSuitability.getInstance().getDataInizio(saldoOrig));

    int dataUltimaPerRinnovoPO = EngineDateUtils.aggiungiGiorni(today,
    		GestoreSuitability.getInstance().getPeriodoMassimoEmissione());

    if (giorniScadenza < 0) {
      LOGGER.debug("Titolo scaduto passato in portafoglio, il titolo non verra' considerato nella logica di rinnovoPO: " + saldoOrig.getCodice());
    }

    // A titolo counts as maturing when it is already issued, matures within
    // getPeriodoMinimoScadenza days from today, and the order does not move it (delta ctv equal to
    // zero). The list check keeps each saldo only once.
    if ((dataEmissione <= today) && giorniScadenza >= 0 &&
        giorniScadenza <= GestoreSuitability.getInstance().getPeriodoMinimoScadenza() &&
        EngineUtils.areEqual(saldoDelta.getCtv(), 0.0)) {
      // titolo in scadenza: lo aggiungo alla lista dei titoli da rinnovare
      // nell'ambito del macro raggruppamento
      if (!titoliInScadenzaPerMacroRaggrupamento.contains(saldoOrig)) {
        titoliInScadenzaPerMacroRaggrupamento.add(saldoOrig);
      }

    }
    else {
      // Titoli issued strictly between today and today plus getPeriodoMassimoEmissione: a purchase
      // in the delta is a future renewal, while a position already held counts as booked. A saldo
      // can land in both lists.
      if (dataEmissione > today && dataEmissione < dataUltimaPerRinnovoPO) {
        if (saldoDelta.getCtv() > 0) {
          titoliFuturiRinnovoPO.add(saldoDelta);
        }
        if (saldoOrig.getCtv() > 0) {
          titoliPrenotati.add(saldoOrig);
        }
      }
    }

  }

  public int getRinnovoPoPrenotati() {
    return rinnovoPoPrenotati;
  }

  public void setRinnovoPoPrenotati(int rinnovoPtfInEssere) {
    this.rinnovoPoPrenotati = rinnovoPtfInEssere;
  }

  public int getRinnovoPoFuturi() {
    return rinnovoPoFuturi;
  }

  public void setRinnovoPoFuturi(int rinnovoPtfDelta) {
    this.rinnovoPoFuturi = rinnovoPtfDelta;
  }

  public List<SaldoSuitability> getTitoliInScadenzaPerMacroRaggrupamento() {
    return titoliInScadenzaPerMacroRaggrupamento;
  }

  public void setTitoliInScadenzaPerMacroRaggrupamento(List<SaldoSuitability> titoliInScadenzaPerMacroRaggrupamento) {
    this.titoliInScadenzaPerMacroRaggrupamento = titoliInScadenzaPerMacroRaggrupamento;
  }

  public List<SaldoSuitability> getTitoliPrenotati() {
    return titoliPrenotati;
  }

  public void setTitoliPrenotati(List<SaldoSuitability> titoliPrenotati) {
    this.titoliPrenotati = titoliPrenotati;
  }

  public List<SaldoSuitability> getTitoliFuturiRinnovoPO() {
    return titoliFuturiRinnovoPO;
  }

  public void setTitoliFuturiRinnovoPO(List<SaldoSuitability> titoliFuturiRinnovoPO) {
    this.titoliFuturiRinnovoPO = titoliFuturiRinnovoPO;
  }

  /**
   * da' la possibilita' al chiamante di sapere il risultato del rinnovo.
   * @param risultatoRinnovoPO RisultatoAlgoritmo
   */

  public void setRisultatoRinnovoPO(RisultatoAlgoritmo risultatoRinnovoPO) {
    this.risultatoRinnovoPO = risultatoRinnovoPO;
  }

  public RisultatoAlgoritmo getRisultatoRinnovoPO() {
    return risultatoRinnovoPO;
  }

  /**
   * Aggiunge un titolo ai portafogli originale, delta e finale.
   *
   * @param isin String
   * @param qtaOriginale double
   * @param qtaFinale double
   * @param ctvOriginale double
   * @param ctvFinale double
   * @param illiquido Integer
   */
  public void addSaldo(String isin, double qtaOriginale, double qtaFinale, double ctvOriginale, double ctvFinale,
                       Integer illiquido) {
    SaldoSuitability so = new SaldoSuitability();
    so.setCodice(isin);
    settaQuantitaSeValida(so, qtaOriginale);
    so.setCtv(ctvOriginale);
    so.setIlliquido(illiquido);
    SaldoSuitability sf = new SaldoSuitability();
    sf.setCodice(isin);
    settaQuantitaSeValida(sf, qtaFinale);
    sf.setCtv(ctvFinale);
    sf.setIlliquido(illiquido);
    SaldoSuitability sd = new SaldoSuitability();
    sd.setCodice(isin);
    // The delta is derived as final minus original, e.g. quantita 10 and final 4 gives delta -6,
    // ctv 1000 and final 400 gives -600, making it a sale.
    settaQuantitaSeValida(sd, qtaFinale - qtaOriginale);
    sd.setCtv(ctvFinale - ctvOriginale);
    sd.setIlliquido(illiquido);
    addTitolo(so, sd, sf);
  }

  /**
   * Infinite or NaN quantities are skipped, so the saldo keeps its default quantita instead of
   * storing a value that is not a number.
   */
  public void settaQuantitaSeValida(SaldoSuitability s, double qta) {
    // non imposto quantita' infinite o NaN
    if (Double.isInfinite(qta) || Double.isNaN(qta)) {
      return;
    }
    s.setQuantita(qta);
  }

  public void addSaldo(String isin, double qtaOriginale, double qtaFinale, double ctvOriginale, double ctvFinale) {
    addSaldo(isin, qtaOriginale, qtaFinale, ctvOriginale, ctvFinale, null);
  }

  public void setDataElaborazione(Calendar dataElaborazione) {
    this.dataElaborazione = dataElaborazione;
  }

  public Calendar getDataElaborazione() {
    return dataElaborazione;
  }

  public Map<String, String> getInfoAggiuntive() {
    return infoAggiuntive;
  }

  public void setInfoAggiuntive(Map<String, String> infoAggiuntive) {
    this.infoAggiuntive = infoAggiuntive;
  }

  public ParametriMifid getParametriMifidOrdinante() {
    return parametriMifidOrdinante;
  }

  public void setParametriMifidOrdinante(ParametriMifid parametriMifidOrdinante) {
    this.parametriMifidOrdinante = parametriMifidOrdinante;
  }

  public boolean isCheckAppropriatezza() {
    return checkAppropriatezza;
  }

  public void setCheckAppropriatezza(boolean checkAppropriatezza) {
    this.checkAppropriatezza = checkAppropriatezza;
  }

  public void setEsitoAppropriatezza(int esitoAppropriatezza) {
    this.esitoAppropriatezza = esitoAppropriatezza;
  }

  public int getEsitoAppropriatezza() {
    return esitoAppropriatezza;
  }

  public boolean isForceOK() {
    return forceOK;
  }

  public void setForceOK(boolean forceOK) {
    this.forceOK = forceOK;
  }

  public boolean isRinnovoFromIni() {
    return isRinnovoFromIni;
  }

  public void setRinnovoFromIni(boolean isRinnovoFromIni) {
    this.isRinnovoFromIni = isRinnovoFromIni;
  }

  /**
   * ritorna true se il cliente è classificato come professionale di diritto.
   *
   * @param tipoCliente String
   * @return boolean
   */
  public static boolean isClienteProfessionaleDiritto(String tipoCliente) {

    if (tipoCliente == null) {
      return false;
    }

    // Client type codes: "02" for professional by right, "03" for professional on request, and
    // "04" for qualified counterparty further below.
    return "02".equals(tipoCliente);

  }

  /**
   * ritorna vero se il cliente è stato determinato come professionale su richiesta.
   *
   * @param tipoCliente String
   * @return boolean
   */
  public static boolean isClienteProfessionaleSuRischiesta(String tipoCliente) {

    if (tipoCliente == null) {
      return false;
    }

    return "03".equals(tipoCliente);

  }

  public static boolean isClienteProfessionale(String tipoCliente) {
    if (tipoCliente == null) {
      return false;
    }
    return isClienteProfessionaleDiritto(tipoCliente) || isClienteProfessionaleSuRischiesta(tipoCliente);
  }

  public static boolean isOPS(String tipoOps) {
    if (tipoOps == null) {
      return false;
    }
    return "1".equalsIgnoreCase(tipoOps);
  }

  public static boolean isControparteQualificata(String tipoCliente) {
    if (tipoCliente == null) {
      return false;
    }
    return "04".equals(tipoCliente);
  }

  /**
   * ritorna il regime di esecuzione.
   *
   * @return String
   */
  public String getRegimeEsecuzione() {
    return regimeEsecuzione;
  }

  /**
   * setta il regime di esecuzione.
   *
   * @param regimeEsecuzione String
   */
  public void setRegimeEsecuzione(String regimeEsecuzione) {
    this.regimeEsecuzione = regimeEsecuzione;
  }

  /**
   * true se devo applicare una trasformazione sul ptf.
   *
   * @return boolean
   */
  public boolean isApplicaTrasformazionePtf() {
    return applicaTrasformazionePtf;
  }

  /**
   * setta se devo eseguire una trasformazione sul ptf.
   *
   * @param applicaTrasformazionePtf boolean
   */
  public void setApplicaTrasformazionePtf(boolean applicaTrasformazionePtf) {
    this.applicaTrasformazionePtf = applicaTrasformazionePtf;
  }

  /**
   * ritorna true sse è una richiesta vecchio PAC.
   *
   * @return boolean
   */
  public boolean isRichiestaPac12() {

    int dataQuest = getParametriMifid().getDataQuestionario();
    // Old PAC applies only in adeguatezza regime, with a questionnaire dated before the cut-off
    // and the PAC info equal to "1". The cut-off is today unless DEFAULT_DATA_QUESTIONARIO is
    // configured.
    boolean regimeAdeguatezza = "0".equalsIgnoreCase(getRegimeEsecuzione());
    boolean pac = RICHIESTA_PAC.equals(getInfoAggiuntive().get("PAC"));
    int dataCutOff = EngineDateUtils.dateToInt(new Date());

    if (SEVariablesI.DEFAULT_DATA_QUESTIONARIO.getValue() != null) {
      dataCutOff = SEVariablesI.DEFAULT_DATA_QUESTIONARIO.intValue();
    }

    return regimeAdeguatezza && dataQuest < dataCutOff && pac;

  }
  /**
   * ritorna true sse è una richiesta vecchio PAC old.
     *
     * @return boolean
     */
    public boolean isRichiestaPacOld12() {

      // Same rule as isRichiestaPac12, but on the old MiFID parameters; parametriMifidOld must be
      // set.
      int dataQuest = getParametriMifidOld().getDataQuestionario();
      boolean regimeAdeguatezza = "0".equalsIgnoreCase(getRegimeEsecuzione());
      boolean pac = RICHIESTA_PAC.equals(getInfoAggiuntive().get("PAC"));
      int dataCutOff = EngineDateUtils.dateToInt(new Date());

      if (SEVariablesI.DEFAULT_DATA_QUESTIONARIO.getValue() != null) {
        dataCutOff = SEVariablesI.DEFAULT_DATA_QUESTIONARIO.intValue();
      }

      return regimeAdeguatezza && dataQuest < dataCutOff && pac;

    }
  /**
   * il primo errore sollevato dal runtime.
   *
   * @return String
   */
  public String getPrimoCodiceErrore() {
    return primoCodiceErrore;
  }

  /**
   * imposta il primo codice errore.
   *
   * @param primoCodiceErrore String
   */
  public void setPrimoCodiceErrore(String primoCodiceErrore) {
    this.primoCodiceErrore = primoCodiceErrore;
  }

  /**
   * aggiorna codice errore sse getPrimoCodiceErrore e' == null.
   *
   * @param codice String
   */
  public void aggiornaPrimoCodiceErrore(String codice) {
    // Empty or null codes are ignored, and only the first non-empty code is kept; later ones do
    // not overwrite it.
    if (!StringUtil.isStringNotEmpty(codice)) {
      return;
    }
    if (primoCodiceErrore == null) {
      setPrimoCodiceErrore(codice);
    }
  }

  /**
   * aggiorna codice errore mifid old sse primoCodiceErroreMifidOld e' == null.
   *
   * @param codice String
   */
  public void aggiornaPrimoCodiceErroreMifidOld(String codice) {
    if (!StringUtil.isStringNotEmpty(codice)) {
      return;
    }
    if (primoCodiceErroreMifidOld == null) {
      setPrimoCodiceErroreMifidOld(codice);
    }
  }
  /**
   * controlla se richiesta e' stata fatta da un delegato  e ritorna i parametri mifid del cliente
     * oppure quelli dell'ordinante.
     *
     * @return ParametriMifid
     */
    public ParametriMifid getParametriMifidPerComplessitaDaDelegato() {
      ParametriMifid mifid = getParametriMifid();
      String delegato = getInfoAggiuntive().get("DELEGATO");
      // When the info DELEGATO is exactly "S", the ordering party's parameters are used; the
      // result can be null if those were not set.
      if (delegato != null && delegato.equals("S")) {
        mifid = getParametriMifidOrdinante();
      }
      return mifid;
    }

    
    /**
     * controlla se richiesta e' stata fatta da un delegato  e ritorna i parametri mifid vecchi del cliente
     * oppure quelli dell'ordinante; null se non si controllano le riprofilature.
     *
     * @return ParametriMifid
     */
    public ParametriMifid getParametriMifidOldPerComplessitaDaDelegato() {
    	
    	// Old parameters are relevant only when re-profiling is checked; otherwise null is
    	// returned even if they are set.
    	if(!isCheckRiprofilature())
    		return null;
    	
      ParametriMifid mifid = getParametriMifidOld();
      String delegato = getInfoAggiuntive().get("DELEGATO");
      if (delegato != null && delegato.equals("S")) {
        mifid = getParametriMifidOrdinanteOld();
      }
      return mifid;
    }

    
  /**
   * The UTENTE info from the request has priority over the parameter of the same name in the MiFID
   * parameters.
   */
  public String getUtente() {
    if (getInfoAggiuntive() != null && getInfoAggiuntive().get("UTENTE") != null) {
      return getInfoAggiuntive().get("UTENTE");
    } else if (getParametriMifid() != null && getParametriMifid().getParamByKey("UTENTE") != null) {
      return getParametriMifid().getParamByKey("UTENTE");
    }
    return null;
  }
  
  public ParametriMifid getParametriMifidOld() {
    return parametriMifidOld;
  }

  public void setParametriMifidOld(ParametriMifid parametrimifidOld) {
    parametriMifidOld = parametrimifidOld;
  }

  public ParametriMifid getParametriMifidOrdinanteOld() {
    return parametriMifidOrdinanteOld;
  }

  public void setParametriMifidOrdinanteOld(ParametriMifid parametrimifidOrdinanteOld) {
    parametriMifidOrdinanteOld = parametrimifidOrdinanteOld;
  }
  public boolean isCheckRiprofilature() {
    return checkRiprofilature;
  }

  public void setCheckRiprofilature(boolean checkRiprofilature) {
    this.checkRiprofilature = checkRiprofilature;
  }
  
  
  public boolean isEseguiBeneficio() {
	    return eseguiBeneficio;
	  }

	  public void setEseguiBeneficio(boolean eseguiBeneficio) {
	    this.eseguiBeneficio = eseguiBeneficio;
	  }

	  public String getPrimoCodiceErroreMifidOld() {
	    return primoCodiceErroreMifidOld;
	  }

	  public void setPrimoCodiceErroreMifidOld(String primoCodiceErroreMifidOld) {
	    this.primoCodiceErroreMifidOld = primoCodiceErroreMifidOld;
	  }
	  
	  	  public boolean isSaldoOrig(String codiceCompletoSaldo) {
		    for(SaldoSuitability saldo:getSaldiPtfOriginale()) {
		      // A saldo counts as original only if it has a positive ctv or a positive quantita;
		      // zero or negative positions do not.
		      if(saldo.getCodiceCompleto().equals(codiceCompletoSaldo) && (saldo.getCtv() > 0 || saldo.getQuantita() > 0)) {
		        return true;
		      }
		    }
		    return false;
		  }

	  public String getInfoAggiuntiva(String key) {
		    return infoAggiuntive.get(key);
	  }

	public boolean isPrimaOperazioneCorrenteGP() {
		return isPrimaOperazioneCorrenteGP;
	}

	public void setPrimaOperazioneCorrenteGP(boolean isPrimaOperazioneCorrenteGP) {
		this.isPrimaOperazioneCorrenteGP = isPrimaOperazioneCorrenteGP;
	}
	

}
