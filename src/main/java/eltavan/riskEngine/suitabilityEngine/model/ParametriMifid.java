/*
 * Carries a client's MiFID profile data for suitability checks: experience, risk classes,
 * horizons, financial position, questionnaire state and answers, holding-period buckets and a free
 * list of key/value parameters. The plain setters and getters store and return references, so
 * lists and maps are shared with callers; clone is how an independent copy is made. The string
 * constants name parameter keys and coded values; none of them is read inside this class.
 */
package eltavan.riskEngine.suitabilityEngine.model;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.Vector;

public class ParametriMifid {
	public static final  String DEFAULT_MODELLO_SERVIZIO = "1";
	/**
	 * The service-model range runs from 11 to 15; the bounds are only declared here and nothing in
	 * this class checks them.
	 */
	public static final  int MIN_MODELLO_SERVIZIO_BPI = 11;
	public static final  int MAX_MODELLO_SERVIZIO_BPI = 15;
	public static final  String UTENTE_KEY = "UTENTE";
	
	public static final  String COLL_CTV = "collocamentoCtv";
	public static final  String COLL_CTVDELTA = "collocamentoCtvDelta";
	public static final  String COLL_DESC = "collocamentoDesc";
	public static final  String ESP_CON= "TESPMIF";
	public static final  String OBIETTIVO= "TOBBMIF";
	public static final  String ORIZZONTE_TEMPORALE="OTCAR";
	public static final  String SITUAZIONE_FINANZIARIA = "IMIFLIE";
	public static final  String SITUAZIONE_FINANZIARIA_ISVAP = "TSFPISV";
	public static final String NDG = "NDG";
	public static final String NDG_RAPP = "NDG_RAPP";
	public static final String MDS = "MDS";
	
	public static final String ESPMIF = "ESPPFT";	
	public static final String OBBMIF = "OBBPFT";

	public static final String BUDMIF = "BUDMIF";
	public static final String CODICE_BANCA = "CODABI";
	
	public static final String HP01 = "HPPFT01";
	public static final String HP02 = "HPPFT02";
	public static final String HP03 = "HPPFT03";
	public static final String HP04 = "HPPFT04";
	
	public static final String REDNET = "REDNET";
	
	public static final String FLUSCED = "FLUSCED";
	
	public static final String NDG_ORDINANTE = "NDG_ORDINANTE";
	public static final String NDG_INTESTATARIO = "NDG_INTESTATARIO";
	
	public static final String DATA_QUEST_INTESTATARIO = "DATA_QUEST_INTESTATARIO";
	public static final String DATA_QUEST_ORDINANTE = "DATA_QUEST_ORDINANTE";
	public static final String QUEST_COMPLETO_INTESTATARIO = "QUEST_COMPLETO_INTESTATARIO";
	public static final String QUEST_COMPLETO_ORDINANTE = "QUEST_COMPLETO_ORDINANTE";
	public static final String TIPO_CLIENTE_INTESTATARIO = "TIPO_CLIENTE_INTESTATARIO";
	public static final String TIPO_CLIENTE_ORDINANTE = "TIPO_CLIENTE_ORDINANTE";
	public static final String TIPO_QUEST_INTESTATARIO = "TIPO_QUEST_INTESTATARIO";
	public static final String TIPO_QUEST_ORDINANTE = "TIPO_QUEST_ORDINANTE";
	public static final String DATA_NASCITA = "DATA_NASCITA";
	
	public static final String  OBIETTIVO_PAC = "TOBBPAC";
	public static final String OBIETTIVO_FP = "OBIETTIVO_FP";
	public static final String OBIETTIVO_GP = "OBIETTIVO_FP"; // il tag da utilizzare per l'obiettivo del gp è il medesimo utilizzato per i fondi
	public static final String OBIETTIVO_ISVAP = "TOBBISV";
	public static final String ESPERIENZA_ISVAP = "TESPISV";
	
	/**
	 * The two role codes are single letters, "I" and "O".
	 */
	public static final String TIPOLOGIA_INTESTATARIO= "I";
	public static final String TIPOLOGIA_ORDINANTE= "O";
	
	public static final String ORIZZONTE_TEMPORALE_PAC = "OTPAC";
	
	/**
	 * Horizon codes are the strings "1" to "5", so compare them with equals rather than as
	 * numbers.
	 */
	public static final String ORIZZONTE_TEMPORALE_BREVE="1";
	public static final String ORIZZONTE_TEMPORALE_MEDIO="2";
	public static final String ORIZZONTE_TEMPORALE_MEDIO_LUNGO="3";
	public static final String ORIZZONTE_TEMPORALE_LUNGO="4";
	public static final String ORIZZONTE_TEMPORALE_NORISP="5";
	
	public static final String STATO_OCCUPAZIONALE = "STATO_OCCUPAZIONALE";

	/**
	 * Questionnaire status codes are likewise strings, "1" to "4".
	 */
	public static final String STATO_QUEST_COMPLETO ="1";
	public static final String STATO_QUEST_SOLO_APPR ="2";
	public static final String STATO_QUEST_INCOMPLETO ="3";
	public static final String STATO_QUEST_MIGRATO ="4";

	/**
	 * These two codes hold the same values, "0" and "1", as TIPO_QUESTIONARIO_0 and
	 * TIPO_QUESTIONARIO_1.
	 */
	public static final String TIPO_QUEST_PERS_FISICA = "0";
	public static final String TIPO_QUEST_PERS_GIU = "1";
	
	public static final  String  TIPO_CLIENTE = "TIPO_CLIENTE";
	public static final  String DIMENSIONE_PATRIMONIO_OLD = "DIMENSIONE_PATRIMONIO_OLD";
	public static final  String TIPO_OPS = "TIPO_OPS";
	public static final String PARAM_KEY_TIPO_QUESTIONARIO = "TIPO_QUESTIONARIO";
	public static final String TIPO_QUESTIONARIO_0 = "0";
	public static final String TIPO_QUESTIONARIO_1 = "1";
	
	public static final String CD_AZIENDA = "CD_AZIENDA";
	
	private String ndg;
	private String codiceBanca;
	private String servizio;
	private String espCon;
	private String espGP;
	private String espAssicurativi;
	private String rischio;
	private String rischioGp;
	private String rischioCredito;
	/**
	 * Boxed, so null means unset; the same holds for situazioneFinanziaria, dataQuestionario and
	 * tipologiaCliente, while the primitive fields default to 0.
	 */
	private Double rischioCreditoTitolo;
	private int opLungo;
	private int opBreve;
	private int dataNascita;
	private double hpPrevalente;
	private Double situazioneFinanziaria;
	private String divisaCliente;
	private String codiceSituazioneFinanziaria;
	/**
	 * The collection fields start empty rather than null, but their setters accept null; clone
	 * needs hpBucketList, risposte and soglieGp to be non-null because it passes them to copy
	 * constructors.
	 */
	private Map<String, Double > soglieGp = new HashMap<String, Double>();
	private String statoQuestionario;
	private Integer dataQuestionario;
	private String tipoQuestionario;
	private String versioneQuestionario;
	private List<RispostaConoscenza> risposteConoscenza = new ArrayList<RispostaConoscenza>();
	private Map<String, Boolean> risposte = new HashMap<String, Boolean>();
	private List<HPBucket> hpBucketList = new ArrayList<HPBucket>();
	private List<InfoAggiuntivaSE> param = new ArrayList<InfoAggiuntivaSE>();
	/**
	 * The three answers default to 0, and getRisposteIsvapCliente returns them in the order 1, 2,
	 * 3.
	 */
	private int rispostaIsvap1 = 0;
	private int rispostaIsvap2 = 0;
	private int rispostaIsvap3 = 0;
	private double dimensionePatrimonioGP;
	private double  dimensionePatrimonio;
	private int numConsulenzeEseguite;
	private Integer tipologiaCliente;
	
	public String getNdg() {
		return ndg;
	}
	public void setNdg(String ndg) {
		this.ndg = ndg;
	}
	public String getEspCon() {
		return espCon;
	}
	public void setEspCon(String espCon) {
		this.espCon = espCon;
	}
	public String getRischio() {
		return rischio;
	}
	public void setRischio(String rischio) {
		this.rischio = rischio;
	}
	public int getOpLungo() {
		return opLungo;
	}
	public void setOpLungo(int opLungo) {
		this.opLungo = opLungo;
	}
	public int getOpBreve() {
		return opBreve;
	}
	public void setOpBreve(int opBreve) {
		this.opBreve = opBreve;
	}
	public int getDataNascita() {
		return dataNascita;
	}
	public void setDataNascita(int dataNascita) {
		this.dataNascita = dataNascita;
	}
	/**
	 * Stores the caller's list itself, so later changes made on either side are seen by both.
	 */
	public void setHpBucketList(List<HPBucket> hbBucketList) {
		this.hpBucketList = hbBucketList;
	}
	/**
	 * Returns the internal list, so adding or removing buckets through it changes this object.
	 */
	public List<HPBucket> getHpBucketList() {
		return hpBucketList;
	}
	public void setHpPrevalente(double hpPrevalente) {
		this.hpPrevalente = hpPrevalente;
	}
	public double getHpPrevalente() {
		return hpPrevalente;
	}
	public void setRisposte(Map<String, Boolean> risposte) {
		this.risposte = risposte;
	}
	public Map<String, Boolean> getRisposte() {
		return risposte;
	}
	public void setSituazioneFinanziaria(Double situazioneFinanziaria) {
		this.situazioneFinanziaria = situazioneFinanziaria;
	}
	public Double getSituazioneFinanziaria() {
		return situazioneFinanziaria;
	}
	public void setRisposteConoscenza(List<RispostaConoscenza> risposteConoscenza) {
		this.risposteConoscenza = risposteConoscenza;
	}
	public List<RispostaConoscenza> getRisposteConoscenza() {
		return risposteConoscenza;
	}
	public void setServizio(String servizio) {
		this.servizio = servizio;
	}
	public String getServizio() {
		return servizio;
	}
	public void setRispostaIsvap1(int rispostaIsvap1) {
		this.rispostaIsvap1 = rispostaIsvap1;
	}
	public int getRispostaIsvap1() {
		return rispostaIsvap1;
	}
	public void setRispostaIsvap2(int rispostaIsvap2) {
		this.rispostaIsvap2 = rispostaIsvap2;
	}
	public int getRispostaIsvap2() {
		return rispostaIsvap2;
	}
	public void setRispostaIsvap3(int rispostaIsvap3) {
		this.rispostaIsvap3 = rispostaIsvap3;
	}
	public int getRispostaIsvap3() {
		return rispostaIsvap3;
	}

	/**
	 * Builds a fresh three-element array on each call; answers 2, 0 and 1 give [2, 0, 1], and
	 * changing the array leaves this object untouched.
	 */
	public Integer[] getRisposteIsvapCliente(){
		Vector<Integer> risp = new Vector<Integer>();
		risp.add(getRispostaIsvap1());
		risp.add(getRispostaIsvap2());
		risp.add(getRispostaIsvap3());
		return risp.toArray(new Integer[risp.size()]);		
	}

	public void setSoglieGp(Map<String, Double> soglieGp) {
		this.soglieGp = soglieGp;
	}
	public Map<String, Double> getSoglieGp() {
		return soglieGp;
	}
	public void setDimensionePatrimonioGP(double dimensionePatrimonioGP) {
		this.dimensionePatrimonioGP = dimensionePatrimonioGP;
	}
	public double getDimensionePatrimonioGP() {
		return dimensionePatrimonioGP;
	}
	public String getEspGP() {
		return espGP;
	}
	public void setEspGP(String espGP) {
		this.espGP = espGP;
	}
	public String getEspAssicurativi() {
		return espAssicurativi;
	}
	public void setEspAssicurativi(String espAssicurativi) {
		this.espAssicurativi = espAssicurativi;
	}
	public void setRischioCredito(String rischioCredito) {
		this.rischioCredito = rischioCredito;
	}
	public String getRischioCredito() {
		return rischioCredito;
	}
	public void setRischioCreditoTitolo(Double rischioCreditoTitolo) {
		this.rischioCreditoTitolo = rischioCreditoTitolo;
	}
	public Double getRischioCreditoTitolo() {
		return rischioCreditoTitolo;
	}
	public void setCodiceBanca(String codiceBanca) {
		this.codiceBanca = codiceBanca;
	}
	public String getCodiceBanca() {
		return codiceBanca;
	}
	public void setDivisaCliente(String divisaCliente) {
		this.divisaCliente = divisaCliente;
	}
	public String getDivisaCliente() {
		return divisaCliente;
	}
	public int getNumConsulenzeEseguite() {
		return numConsulenzeEseguite;
	}
	public void setNumConsulenzeEseguite(int numConsulenzeEseguite) {
		this.numConsulenzeEseguite = numConsulenzeEseguite;
	}
	
	public List<InfoAggiuntivaSE> getParam() {
		return param;
	}
	public void setParam(List<InfoAggiuntivaSE> param) {
		this.param = param;
	}
	/**
	 * The first entry whose key matches exactly, case included, wins. A null key, a null list or
	 * no match gives null, and entries with a null key are skipped.
	 */
	public String getParamByKey(String key){
		if (param != null && key != null){
			for (InfoAggiuntivaSE p : param){
				if (p.getKey() != null && p.getKey().equals(key)){
					return p.getValue() ;
				}
			}
			return null;
		} 
		return null;
	}
	/**
	 * Matches keys ignoring case, removes only the first match, then appends the new entry at the
	 * end. With [A=1, B=2], setParamByKey("a", "3") gives [B=2, a=3], and getParamByKey("A") then
	 * returns null because lookup is case-sensitive. A null key or a null list makes this a no-op,
	 * and every entry visited before a match must have a non-null key.
	 */
	public void setParamByKey(String key, String value){
		if (param != null && key != null){
			ListIterator<InfoAggiuntivaSE> iterator = param.listIterator();
			while (iterator.hasNext()){
				InfoAggiuntivaSE ia = iterator.next();
				if (ia.getKey().equalsIgnoreCase(key)){
					iterator.remove();
					break;
				}
			}
			param.add(new InfoAggiuntivaSE(key, value));
		} 
	}

	/**
	 * Builds the copy through setters rather than super.clone and copies every field. Strings and
	 * boxed numbers are shared, and each list and map gets a new container. A null param or
	 * risposteConoscenza becomes an empty list in the copy.
	 */
	@Override
	public Object clone() {
		ParametriMifid clone = new ParametriMifid();
		clone.setDataNascita(dataNascita);
		clone.setDimensionePatrimonioGP(dimensionePatrimonioGP);
		clone.setEspCon(getEspCon());
		clone.setEspGP(espGP);
		clone.setRischioGp(rischioGp);
		clone.setEspAssicurativi(espAssicurativi);
		// New list, same HPBucket objects: changing a bucket's perc through the copy also changes
		// it in the original.
		clone.setHpBucketList(new ArrayList<HPBucket>(hpBucketList));
		clone.setHpPrevalente(hpPrevalente);
		clone.setNdg(ndg);
		clone.setOpBreve(opBreve);
		clone.setOpLungo(opLungo);
		clone.setRischio(rischio);
		clone.setRischioCredito(rischioCredito);
		clone.setRischioCreditoTitolo(rischioCreditoTitolo);
		clone.setRispostaIsvap1(rispostaIsvap1);
		clone.setRispostaIsvap2(rispostaIsvap2);
		clone.setRispostaIsvap3(rispostaIsvap3);
		clone.setRisposte(new HashMap<String, Boolean>(risposte));
		clone.setServizio(servizio);
		clone.setSituazioneFinanziaria(situazioneFinanziaria);
		clone.setSoglieGp(new HashMap<String, Double>(soglieGp));
		clone.setTipologiaCliente(tipologiaCliente);
		// Each entry is cloned, so calling setValue on the copy's entries leaves the original's
		// entries unchanged.
		ArrayList<InfoAggiuntivaSE> paramCloned = new ArrayList<InfoAggiuntivaSE>();
		if (param != null && !param.isEmpty()){
			for (InfoAggiuntivaSE pi : param){
				paramCloned.add((InfoAggiuntivaSE) pi.clone());
			}
		}
		clone.setParam(paramCloned);
		clone.setCodiceBanca(codiceBanca);
		clone.setDivisaCliente(divisaCliente);
		clone.setCodiceSituazioneFinanziaria(codiceSituazioneFinanziaria);
		clone.setStatoQuestionario(statoQuestionario);
		clone.setDataQuestionario(dataQuestionario);
		clone.setTipoQuestionario(tipoQuestionario);
		clone.setVersioneQuestionario(versioneQuestionario);
		clone.setDimensionePatrimonio(dimensionePatrimonio);
		clone.setNumConsulenzeEseguite(numConsulenzeEseguite);
		// Knowledge answers are duplicated one by one through cloneMe.
		ArrayList<RispostaConoscenza> risCloned = new ArrayList<RispostaConoscenza>();
		if (risposteConoscenza != null && !risposteConoscenza.isEmpty()){
			for (RispostaConoscenza ri : risposteConoscenza){
				risCloned.add(ri.cloneMe());
			}
		}
		clone.setRisposteConoscenza(risCloned);
		return clone;
	}
	
	public Integer getDataQuestionario() {
		return dataQuestionario;
	}
	
	public void setDataQuestionario(Integer dataQuestionario) {
		this.dataQuestionario = dataQuestionario;
	}
	
	public String getTipoQuestionario() {
		return tipoQuestionario;
	}
	public void setTipoQuestionario(String tipoQuestionario) {
		this.tipoQuestionario = tipoQuestionario;
	}
	
	public String getVersioneQuestionario() {
		return versioneQuestionario;
	}
	
	public void setVersioneQuestionario(String versioneQuestionario) {
		this.versioneQuestionario = versioneQuestionario;
	}
	
	public double getDimensionePatrimonio() {
		return dimensionePatrimonio;
	}
	public void setDimensionePatrimonio(double dimensionePatrimonio) {
		this.dimensionePatrimonio = dimensionePatrimonio;
	}
	public String getStatoQuestionario() {
		return statoQuestionario;
	}
	public void setStatoQuestionario(String statoQuestionario) {
		this.statoQuestionario = statoQuestionario;
	}
	public String getCodiceSituazioneFinanziaria() {
		return codiceSituazioneFinanziaria;
	}
	public void setCodiceSituazioneFinanziaria(String codiceSituazioneFinanziaria) {
		this.codiceSituazioneFinanziaria = codiceSituazioneFinanziaria;
	}

	/**
	 * Linear search that returns the first answer whose codice equals the argument, or null if
	 * none matches; the list must be non-null.
	 */
	public RispostaConoscenza getRispostaConoscenza(String codice) {
		for (RispostaConoscenza r : this.risposteConoscenza){
			if (r.getCodice().equals(codice))
				return r;
		}
		return null;
	}
	
	public Integer getTipologiaCliente() {
		return tipologiaCliente;
	}
	public void setTipologiaCliente(Integer tipologiaCliente) {
		this.tipologiaCliente = tipologiaCliente;
	}
	
	public String getRischioGp() {
		return rischioGp;
	}
	public void setRischioGp(String rischioGp) {
		this.rischioGp = rischioGp;
	}

}
