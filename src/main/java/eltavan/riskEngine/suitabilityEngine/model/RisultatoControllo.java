package eltavan.riskEngine.suitabilityEngine.model;

import java.util.HashMap;
import java.util.Map;

/**
 * Outcome of a suitability check, with a code, an outcome, a tagged value, its covered amount and
 * optional per-title extra data.
 */
public class RisultatoControllo {
	/** esito del controllo non conosciuto */
	static final public int UNKNOWN=-1;
	/** esito del controllo OK */
	static final public int OK=0;
	/** esito del controllo migliorativo */
	static final public int MIGLIORATIVO=1;
	/** esito del controllo KO */
	static final public int KO=2;
	
	/**
	 * These sit above KO, so maxEsito prefers them to KO.
	 */
	static final public int KO_CON_RO=8;
	static final public int KO_RO=9;
	
	/** codice sintetico dei test eseguiti */
	private String codice;
	/** esito del controllo */
	private int esito;
	/** valore targato */
	private double valore;
	/** importo riconducibile al valore targato */
	private double copertura;
	/** descrizione sintetica dei controlli */
	private String descrizione;
	/** codice descrizione */
	private String codiceDescrizione;
	
	private Map<String, Object> extraInfoTitolo;
	
	/** costruttore
	 */
	public RisultatoControllo() {
		// costruttore di default
	}
	
	/** costruttore
	 * @param codice codice sintetico dei controlli
	 * @param esito esito del controllo
	 * @param valore valore targato
	 * @param copertura importo totale riconducibile al valore targato
	 * @param descrizione descrizione sintetica dei controlli
	 */
	public RisultatoControllo(String codice, int esito, double valore, double copertura, String descrizione) {
		this.codice = codice;
		this.esito = esito;
		this.valore = valore;
		this.copertura = copertura;
		this.descrizione = descrizione;
	}
	
	/** costruttore 
	 * @param codice codice sintetico dei controlli
	 * @param esito esito del controllo
	 * @param valore valore targato
	 * @param copertura importo totale riconducibile al valore targato
	 * @param descrizione descrizione sintetica dei controlli
	 * @param codiceDescrizione codice descrizione
	 */
	public RisultatoControllo(String codice, int esito, double valore, double copertura, String descrizione,
			String codiceDescrizione) {
		this.codice = codice;
		this.esito = esito;
		this.valore = valore;
		this.copertura = copertura;
		this.descrizione = descrizione;
		this.codiceDescrizione = codiceDescrizione;
	}
	
	/** restituisce il codice sintetico dei controlli eseguiti
	 * @return codice sintetico dei controlli eseguiti
	 */
	public String getCodice() {
		return codice;
	}
	
	/** setta il codice sintetico dei controlli eseguiti
	 * @param codice sintetico dei controlli eseguiti
	 */
	public void setCodice(String codice) {
		this.codice = codice;
	}
	
	/** restituisce l'esito del controllo
	 * @return esito del controllo
	 */
	public int getEsito() {
		return esito;
	}
	
	/** setta l'esito del controllo
	 * @param esito esito del controllo
	 */
	public void setEsito(int esito) {
		this.esito = esito;
	}
	
	/** restituisce il valore targato
	 * @return valore targato
	 */
	public double getValore() {
		return valore;
	}
	
	/** setta il valore targato
	 * @param valore valore targato
	 */
	public void setValore(double valore) {
		this.valore = valore;
	}
	
	/** restituisce l'importo riconducibile al valore targato relativo al controllo
	 * @return importo riconducibile al valore targato relativo al controllo
	 */
	public double getCopertura() {
		return copertura;
	}
	
	/** setta l'importo riconducibile al valore targato relativo al controllo
	 * @param copertura importo riconducibile al valore targato relativo al controllo
	 */
	public void setCopertura(double copertura) {
		this.copertura = copertura;
	}
	
	/** restituisce la descrizione sintetica dei controlli eseguiti
	 * @return descrizione sintetica dei controlli eseguiti
	 */
	public String getDescrizione() {
		// Never returns null; a missing description comes back as an empty string.
		if (descrizione==null) return "";
		return descrizione;
	}
	
	/** setta la descrizione sintetica dei controlli eseguiti
	 * @param descrizione sintetica dei controlli eseguiti
	 */
	public void setDescrizione(String descrizione) {
		this.descrizione = descrizione;
	}
	
	/** recupera il massimo fra l'esito attuale e un altro esito
	 * @param esito altro esito
	 * @return massimo fra l'esito attuale e l'altro esito
	 */
	public int maxEsito(int esito) {
		return Math.max(this.esito, esito);
	}
	
	/** restituisce il codice descrizione
	 * @return codice descrizione 
	 */
	public String getCodiceDescrizione() {
		return codiceDescrizione;
	}
	
	/** setta il codice descrizione
	 * @param codiceDescrizione codice descrizione
	 */
	public void setCodiceDescrizione(String codiceDescrizione) {
		this.codiceDescrizione = codiceDescrizione;
	}

	public void setExtraInfoTitolo(Map<String, Object> extraInfoTitolo) {
		this.extraInfoTitolo = extraInfoTitolo;
	}

	/**
	 * Creates the map on first access, so callers can put into it directly. Setting null resets it
	 * to a fresh empty map on the next get.
	 */
	public Map<String, Object> getExtraInfoTitolo() {
		if (extraInfoTitolo==null) extraInfoTitolo=new HashMap<String, Object>();
		return extraInfoTitolo;
	}
	
}
