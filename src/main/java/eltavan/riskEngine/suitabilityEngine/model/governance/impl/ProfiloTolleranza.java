package eltavan.riskEngine.suitabilityEngine.model.governance.impl;

import java.util.HashMap;
import java.util.Map;

import eltavan.riskEngine.suitabilityEngine.model.governance.BucketI;
import eltavan.riskEngine.suitabilityEngine.model.governance.ProfiloTolleranzaI;
import eltavan.riskEngine.suitabilityEngine.model.governance.ProfiloTolleranzaLiquiditaI;
import eltavan.riskEngine.suitabilityEngine.model.governance.ProfiloTolleranzaRischioCreditoI;
import eltavan.riskEngine.suitabilityEngine.model.governance.ProfiloTolleranzaRischioMercatoI;

/**
 * Tolerance profile that keeps code, description and index itself and hands the market, credit and
 * liquidity thresholds to three sub-profiles. Code, description and index are pushed down to all
 * three, so they always match the values held here.
 */
public class ProfiloTolleranza implements ProfiloTolleranzaI
{
    private String codice;
    
    private String descrizione;
    
    private int indice;
    
    private double sogliaRcConc;
    
    /**
     * complementare al rischio che non si possa raggiungere l'obiettivo se investito nell'attivo specificato (di solito quelllo con orizzonte breve) gia' presente in portafoglio
     */
    private double complRischio;
    
    /**
     * The three sub-profiles are created here, so each single-threshold getter and setter can call
     * them straight away with no null check.
     */
    public ProfiloTolleranza()
    {
        profiloRischioMercato = new ProfiloTolleranzaRischioMercato();
        profiloRischioCredito = new ProfiloTolleranzaRischioCredito();
        profiloRischioLiquidita = new ProfiloTolleranzaLiquidita();
    }
    
    /**
     * These fields are declared after the constructor, but field initialisers still run before the
     * constructor body, so the assignments made there are the ones that stay.
     */
    private ProfiloTolleranzaRischioMercatoI profiloRischioMercato;
    
    private ProfiloTolleranzaRischioCreditoI profiloRischioCredito;
    
    private ProfiloTolleranzaLiquiditaI profiloRischioLiquidita;
    
    
    /**
     * attenzione: nel caso di soglie per hp il bucket identifica la situazione
     * in generale un bucket identifica la situazione in base alla presenza o meno di un bene rifugio e
     * del valore percentuale di un certo asset possibile rifugio sul portafoglio totale (sono stati
     * gestiti i sottoconti per la parte obbligazionaria e wealth); un esempio concreto (con due bene
     * rifugio nella situazione iniziale) e' il seguente:
     * <p>
     * <li>AB per percentuale di Y (sottoconto OB) superiore a x1</li>
     * <li>CD per percentuale di Y (sottoconto OB) inferiore a x1</li>
     * <li>EF per percentuale di Y (sottoconto WL) superiore a x1</li>
     * <li>GH per percentuale di Y (sottoconto WL) inferiore a x1</li>
     * <li>IL per percentuale di Y+Z (sottoconto MON) superiore a x2</li>
     * <li>MN per percentuale di Y+Z (sottoconto MON) inferiore a x2</li>
     * <p>
     * Un identificativo vale solitamente per la situazione iniziale e per le soluzioni finali, un bucket iniziale per le
     * soluzioni iniziali e un bucket finale per le soluzioni finali (esempio):
     * INPUT= precedente input + BIDIZIONQHP
     * OUTPUT= precedente output + codice del bucket attraverso cui si determina la soglia a cui confrontare l’hp 
     * <p>
     * Il valore di default per il campo inizialHpBucketDef e' pari a initialBucketDef, tutti gli altri bucket hanno come valore
     * di default da una parte i realtivi hpBucketDef
     * 
     */
    private Map<String, Double> soglieVarPerHp = new HashMap<String, Double>();
    
    /**
     * Le indicazioni sono le stesse di quelle date per soglieVarPerHp, la differenza e' che i
     * bucket sono utilizzati per tutti i tipi di soluzioni proposte, qui il default per initialBucketDef
     * e' determinato da una parte dalla presenza di un bene rifugio e dalla percentuale in cui e'
     * compreso nel portafoglio (tutta la categoria, non il singolo titolo) i risultati possibili sono: "CUST_INITIAL_SITUATION_SAFE_ASSET_MORE_THAN_HALF" (default di initialBucketDef, in questo caso i default degli altri bucket sono uguali a quelli di bucketSelezione*HP),
     * "CUST_INITIAL_SITUATION_SAFE_ASSET_LESS_THAN_HALF", "CUST_INITIAL_SITUATION_NO_SAFE_ASSET"(in quest'ultima casistica i default di tutti i bucket sono pari al default di initialBucketDef)
     * <p>
     * 
     */
    private Map<String, Double> soglieVarPerSituazioneFin = new HashMap<String, Double>();
    
    
    /**
     * contiene solo lo scostamento tra rischio e limiti relativamente a 
     * orizzonti temporali che non siano speciali rispetto a quelli gestiti per hp e senza nessuna
     * distinzione sulla situazione iniziale che e' considerata flat
     */
    private Map<String, Double> soglieRCPerSituazioneFin = new HashMap<String, Double>();
    
    /**
     * contiene solo lo scostamento tra liquidita' richiesta e limiti relativamente a 
     * orizzonti temporali che non siano speciali rispetto a quelli gestiti per hp e senza nessuna
     * distinzione sulla situazione iniziale che e' considerata flat
     */
    private Map<String, Double> soglieLiqPerSituazioneFin = new HashMap<String, Double>();
    
    /**
     * contiene solo lo scostamento tra liquidita' richiesta e limiti relativamente a 
     * orizzonti temporali particolari
     */
    private Map<String, Double> soglieLiqPerHP = new HashMap<String, Double>();
    
    
    /**
     * @param soglieLiqPerSituazioneFin the soglieLiqPerSituazioneFin to set
     */
    public void setSoglieLiqPerSituazioneFin(Map<String, Double> soglieLiqPerSituazioneFin)
    {
        // The map passed in is stored as given, not copied, so later changes the caller makes to
        // it are seen here too.
        this.soglieLiqPerSituazioneFin = soglieLiqPerSituazioneFin;
    }
    
    @Override
    public String getCodice()
    {
        return codice;
    }
    
    @Override
    public String getDescrizione()
    {
        return descrizione;
    }
    
    @Override
    public double getSogliaLiq()
    {
        return profiloRischioLiquidita.getSogliaLiq();
    }
    
    @Override
    public double getSogliaLiqCopertura()
    {
        return profiloRischioLiquidita.getSogliaLiqCopertura();
    }
    
    @Override
    public double getSogliaLiqCoperturaAcquisto()
    {
        return profiloRischioLiquidita.getSogliaLiqCoperturaAcquisto();
    }
    
    @Override
    public double getSogliaRC()
    {
        return profiloRischioCredito.getSogliaRC();
    }
    
    @Override
    public double getSogliaRCCopertura()
    {
        return profiloRischioCredito.getSogliaRCCopertura();
    }
    
    @Override
    public double getSogliaRCCoperturaAcquisto()
    {
        return profiloRischioCredito.getSogliaRCCoperturaAcquisto();
    }
    
    @Override
    public double getSogliaVarCopertura()
    {
        return profiloRischioMercato.getSogliaVarCopertura();
    }
    
    @Override
    public double getSogliaVar()
    {
        return profiloRischioMercato.getSogliaVar();
    }
    
    @Override
    public double getSogliaVarCoperturaAcquisto()
    {
        return profiloRischioMercato.getSogliaVarCoperturaAcquisto();
    }
    
    @Override
    public void setSogliaLiq(double sogliaLiq)
    {
        profiloRischioLiquidita.setSogliaLiq(sogliaLiq);
    }
    
    @Override
    public void setSogliaLiqCopertura(double sogliaLiqCopertura)
    {
        profiloRischioLiquidita.setSogliaLiqCopertura(sogliaLiqCopertura);
    }
    
    @Override
    public void setCodice(String codice)
    {
        // The code is set here and on every sub-profile, which keeps the four objects in step. If
        // a new sub-profile is added, it must be updated here as well.
        this.codice = codice;
        profiloRischioCredito.setCodice(codice);
        profiloRischioMercato.setCodice(codice);
        profiloRischioLiquidita.setCodice(codice);
    }
    
    @Override
    public void setDescrizione(String descrizione)
    {
        // As with the code, the description is copied to every sub-profile so all of them report
        // the same one.
        this.descrizione = descrizione;
        profiloRischioCredito.setDescrizione(descrizione);
        profiloRischioMercato.setDescrizione(descrizione);
        profiloRischioLiquidita.setDescrizione(descrizione);
    }
    
    @Override
    public void setSogliaLiqCoperturaAcquisto(double sogliaLiqCoperturaAcquisto)
    {
        profiloRischioLiquidita.setSogliaLiqCoperturaAcquisto(sogliaLiqCoperturaAcquisto);
    }
    
    @Override
    public void setSogliaRC(double sogliaRC)
    {
        profiloRischioCredito.setSogliaRC(sogliaRC);
    }
    
    @Override
    public void setSogliaRCCopertura(double sogliaRCCopertura)
    {
        profiloRischioCredito.setSogliaRCCopertura(sogliaRCCopertura);
    }
    
    @Override
    public void setSogliaRCCoperturaAcquisto(double sogliaRCCoperturaAcquisto)
    {
        profiloRischioCredito.setSogliaRCCoperturaAcquisto(sogliaRCCoperturaAcquisto);
    }
    
    @Override
    public void setSogliaVarCopertura(double sogliaVarCopertura)
    {
        profiloRischioMercato.setSogliaVarCopertura(sogliaVarCopertura);
    }
    
    @Override
    public void setSogliaVar(double sogliaVar)
    {
        profiloRischioMercato.setSogliaVar(sogliaVar);
    }
    
    @Override
    public void setSogliaVarCoperturaAcquisto(double sogliaVarCoperturaAcquisto)
    {
        profiloRischioMercato.setSogliaVarCoperturaAcquisto(sogliaVarCoperturaAcquisto);
    }
    
    @Override
    public void setIndice(int indice)
    {
        // The index is the sort key used by ProfiloTolleranzaComparator, and it is copied to every
        // sub-profile so they report the same one.
        this.indice = indice;
        profiloRischioCredito.setIndice(indice);
        profiloRischioMercato.setIndice(indice);
        profiloRischioLiquidita.setIndice(indice);
    }
    
    @Override
    public int getIndice()
    {
        return indice;
    }
    
    
    /**
     * Looks up the VaR threshold for the bucket's code. With no bucket, or no entry for that code,
     * it falls back to the general sogliaVar, so the caller always gets a usable value.
     */
    @Override
    public double getSogliaVarPerHP(BucketI bucket)
    {
        if (bucket == null)
        {
            return getSogliaVar();
        }
        // A missing key and a key mapped to null both lead to the fallback. The result of get is
        // unboxed only after this null check.
        if (soglieVarPerHp.get(bucket.getCodice()) == null)
        {
            return getSogliaVar();
        }
        return soglieVarPerHp.get(bucket.getCodice());
    }
    
    
    /**
     * Works the same way as getSogliaVarPerHP, but reads the map for the final financial
     * situation. A null bucket or an unknown code also falls back to sogliaVar.
     */
    @Override
    public double getSogliaVarPerSituazioneFin(BucketI bucket)
    {
        if (bucket == null)
        {
            return getSogliaVar();
        }
        if (soglieVarPerSituazioneFin.get(bucket.getCodice()) == null)
        {
            return getSogliaVar();
        }
        return soglieVarPerSituazioneFin.get(bucket.getCodice());
    }
    
    /**
     * Entries are keyed by the bucket code. Adding a second Soglia with the same code replaces the
     * first value.
     */
    public void addSogliaVarPerHP(Soglia soglia)
    {
        this.soglieVarPerHp.put(soglia.getCodiceBucket(), new Double(soglia.getValore()));
    }
    
    public void addSogliaVarPerSituazioneFin(Soglia soglia)
    {
        this.soglieVarPerSituazioneFin.put(soglia.getCodiceBucket(), new Double(soglia.getValore()));
    }
    
    /**
     * The live map is returned, so changes made by the caller alter this profile's lookups.
     */
    public Map<String, Double> getSoglieVarPerHp()
    {
        return soglieVarPerHp;
    }
    
    public Map<String, Double> getSoglieVarPerSituazioneFin()
    {
        return soglieVarPerSituazioneFin;
    }
    
    
    
    /**
     * Unlike the VaR lookups, a null bucket is not handled here, and getCodice is called on it at
     * once. When the code is not in the map, -1 is returned instead of a general threshold, so
     * callers must check for -1.
     */
    @Override
    public double getSogliaRCPerSituazioneFin(BucketI bucket)
    {
        if (soglieRCPerSituazioneFin.get(bucket.getCodice()) == null)
        {
            return -1;
        }
        return soglieRCPerSituazioneFin.get(bucket.getCodice());
    }
    
    public void addSogliaRCPerSituazioneFin(Soglia soglia)
    {
        this.soglieRCPerSituazioneFin.put(soglia.getCodiceBucket(), new Double(soglia.getValore()));
    }
    
    public Map<String, Double> getSoglieRCPerSituazioneFin()
    {
        return soglieRCPerSituazioneFin;
    }
    
    
    
    
    /**
     * @return the soglieLiqPerHP
     */
    public Map<String, Double> getSoglieLiqPerHP()
    {
        return soglieLiqPerHP;
    }
    
    /**
     * Same rules as the RC lookup: the bucket must not be null, and -1 means there is no threshold
     * for that code.
     */
    @Override
    public double getSogliaLiqPerSituazioneFin(BucketI bucket)
    {
        if (soglieLiqPerSituazioneFin.get(bucket.getCodice()) == null)
        {
            return -1;
        }
        return soglieLiqPerSituazioneFin.get(bucket.getCodice());
    }
    
    public void addSogliaLiqPerSituazioneFin(Soglia soglia)
    {
        this.soglieLiqPerSituazioneFin.put(soglia.getCodiceBucket(), new Double(soglia.getValore()));
    }
    
    public void addSogliaLiqPerHP(Soglia soglia)
    {
        this.soglieLiqPerHP.put(soglia.getCodiceBucket(), new Double(soglia.getValore()));
    }
    
    public Map<String, Double> getSoglieLiqPerSituazioneFin()
    {
        return soglieLiqPerSituazioneFin;
    }
    
    /**
     * The bucket must not be null. -1 means soglieLiqPerHP has no entry for the bucket's code;
     * there is no fallback to sogliaLiq.
     */
    @Override
    public double getSogliaLiqPerHP(BucketI bucket)
    {
        if (soglieLiqPerHP.get(bucket.getCodice()) == null)
        {
            return -1;
        }
        return soglieLiqPerHP.get(bucket.getCodice());
    }
    
    /**
     * @param soglieLiqPerHP the soglieLiqPerHP to set
     */
    public void setSoglieLiqPerHP(Map<String, Double> soglieLiqPerHP)
    {
        this.soglieLiqPerHP = soglieLiqPerHP;
    }
    
    @Override
    public double getSogliaRCSingoloTitolo()
    {
        return profiloRischioCredito.getSogliaRCSingoloTitolo();
    }
    
    @Override
    public void setSogliaRCSingoloTitolo(double sogliaRCTitolo)
    {
        profiloRischioCredito.setSogliaRCSingoloTitolo(sogliaRCTitolo);
    }
    
    @Override
    public double getSogliaVarCoperturaOrig()
    {
        return profiloRischioMercato.getSogliaVarCoperturaOrig();
    }
    
    @Override
    public void setSogliaVarCoperturaOrig(double sogliaVarCoperturaOrig)
    {
        profiloRischioMercato.setSogliaVarCoperturaOrig(sogliaVarCoperturaOrig);
    }
    
    @Override
    public double getSogliaRCCoperturaOrig()
    {
        return profiloRischioCredito.getSogliaRCCoperturaOrig();
    }
    
    @Override
    public void setSogliaRCCoperturaOrig(double sogliaRCCoperturaOrig)
    {
        profiloRischioCredito.setSogliaRCCoperturaOrig(sogliaRCCoperturaOrig);
    }
    
    /**
     * This threshold is kept on this class itself, not on the credit sub-profile, so the
     * sub-profile's setters never change it.
     */
    @Override
    public double getSogliaRcConc()
    {
        return sogliaRcConc;
    }
    
    @Override
    public void setSogliaRcConc(double sogliaRcConc)
    {
        this.sogliaRcConc = sogliaRcConc;
    }
    
    @Override
    public double getComplRischio()
    {
        return complRischio;
    }
    
    public void setComplRischio(double complRischio)
    {
        this.complRischio = complRischio;
    }
}
