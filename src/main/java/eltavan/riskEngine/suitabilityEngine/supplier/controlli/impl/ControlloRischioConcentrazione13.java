/*
 * Runs a concentration-risk suitability check. It groups the portfolio balances that fall under
 * the check by a threshold key built from their catalog parameters and the customer's tolerance
 * profile, then compares each group's share of total market value against a threshold. When
 * improvement handling is enabled, it can also accept a group that is over the threshold because
 * its share has shrunk. The outcome is written into the inherited risultato as per-group
 * extra-info strings, one result per balance, and an overall outcome with a description code.
 * Thresholds, parameters and catalog data all come from the GestoreSuitability singleton.
 */
package eltavan.riskEngine.suitabilityEngine.supplier.controlli.impl;

import it.eltavan.utility.engines.EngineUtils;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.log4j.Logger;

import eltavan.riskEngine.suitabilityEngine.model.RichiestaSuitability;
import eltavan.riskEngine.suitabilityEngine.model.RisultatoControllo;
import eltavan.riskEngine.suitabilityEngine.model.RisultatoControlloCompleto;
import eltavan.riskEngine.suitabilityEngine.model.SaldoSuitability;
import eltavan.riskEngine.suitabilityEngine.model.governance.ParametriSuitabilityI;
import eltavan.riskEngine.suitabilityEngine.model.governance.ProfiloTolleranzaI;
import eltavan.riskEngine.suitabilityEngine.model.governance.impl.ParametriCatalogo13;
import eltavan.riskEngine.suitabilityEngine.model.governance.impl.SogliaConcentrazioneKey;
import eltavan.riskEngine.suitabilityEngine.model.governance.impl.SogliaConcentrazioneKey13;
import eltavan.riskEngine.suitabilityEngine.supplier.GestorePortafogliSE;
import eltavan.riskEngine.suitabilityEngine.supplier.GestoreSuitability;
import eltavan.riskEngine.suitabilityEngine.supplier.controlli.ControlloSuitabilityI;

/**
 * Outcomes are 0 (ok), 1 (over threshold but accepted as improving) and 2 (negative), and the
 * overall outcome is the highest group outcome.
 */
public class ControlloRischioConcentrazione13 extends AbstractControlloSuitability implements ControlloSuitabilityI {

    /**
     * DELIM_1 separates the fields of every extra-info string, and all three delimiters are handed
     * to key extraction as excluded characters.
     */
    public static final String DELIM_1 = ";";
    public static final String DELIM_2 = "|";
    public static final String DELIM_3 = "#";
	private static final Logger LOGGER = Logger.getLogger(ControlloRischioConcentrazione13.class);
	private static final int COPERTURA_POSITIVA = 1;
	
	private String[] excludedChars = new String[] {DELIM_1, DELIM_2, DELIM_3};
	protected static final String ROUND_PATTERN_8_DECIMALS = "##0.00000000";
			
	public ControlloRischioConcentrazione13() {
		// This code identifies the check in every per-balance RisultatoControllo built below.
		this.COD = "RCONC_13";
	}
	
	@Override
    public RisultatoControlloCompleto eseguiCheck(final RichiestaSuitability richiesta) {
	    // With no control parameters, improvement handling is off, so any group over its threshold
	    // is negative.
	    final boolean	migliorativoAbilitato = parametriControllo != null && parametriControllo.isMigliorativoAbilitato();
		int esitoControllo = 0;
	    double valoreControllo = 0d;
	    // This starts at 1 (100%), and each group's share is subtracted from it, so the result is
	    // the share held outside all checked groups.
	    double percFinaleRimanente = 1d;
	    
	    // estrazione dati dai portafogli
		List<SaldoSuitability> 	saldiFinali 	 		= richiesta.getSaldiPtf();
	    List<SaldoSuitability> 	saldiIniziali 	 		= richiesta.getSaldiPtfOriginale();
	    List<SaldoSuitability> 	saldiDelta 	 			= richiesta.getSaldiPtfDelta();
	    List<SaldoSuitability> 	saldiDeltaAcq		 	= richiesta.getSaldiPtfDeltaAcquisto();
	    double ctvTotaleFinale 							= GestorePortafogliSE.calcolaCtvTotale( saldiFinali);
	    double 			   ctvFinaleRimanente			= ctvTotaleFinale;
	    double ctvTotaleIniziale 						= GestorePortafogliSE.calcolaCtvTotale( saldiIniziali);
	    // True unless saldiAllZero reports every delta balance as zero within 1e-08; it only
	    // matters when a group's share is unchanged.
	    boolean almenoUnaMovimentazione 				= !saldiAllZero(saldiDelta, 1e-08);
	    
	    String rischio = richiesta.getParametriMifid().getRischio();
	    // Parameters are chosen by bank code, and the profile index becomes part of every grouping
	    // key.
	    ParametriSuitabilityI parametriSuitability  = GestoreSuitability.getInstance().getParametri(richiesta.getParametriMifid().getCodiceBanca());
	    ProfiloTolleranzaI profiloTolleranza		= parametriSuitability.getProfiloTolleranza(rischio);
	    String codiceProfilo						= String.valueOf(profiloTolleranza.getIndice());
	    double limiteConcentrazione 				= parametriSuitability.getLimiteConcentrazione();
	    
		// All three maps use the same profile code, so one key identifies the same group in the
		// final, initial and purchase-delta portfolios.
		Map<SogliaConcentrazioneKey, List<SaldoSuitability>> mapSaldiFinali 	= creaMappaConcentrazione(codiceProfilo, saldiFinali);
		Map<SogliaConcentrazioneKey, List<SaldoSuitability>> mapSaldiIniziali 	= creaMappaConcentrazione(codiceProfilo, saldiIniziali);
		Map<SogliaConcentrazioneKey, List<SaldoSuitability>> mapSaldiDeltaAcq 	= creaMappaConcentrazione(codiceProfilo, saldiDeltaAcq);
		List<SaldoSuitability> koList = new ArrayList<SaldoSuitability>();
		
	    // Small portfolios skip the check: with a limit of 100000 and a final total of 80000, no
	    // group is evaluated, and only the remaining entry (100%) is written.
	    if(ctvTotaleFinale <= limiteConcentrazione) {
	    	esitoControllo = 	0;
	    } else {	    
		    /** per ogni emittente calcolo la percentuale finale del valore di mercato */
		    for (Map.Entry<SogliaConcentrazioneKey, List<SaldoSuitability>> entry : mapSaldiFinali.entrySet()) {
		    	SogliaConcentrazioneKey concentrazioneKey 	= entry.getKey();
		    	List<SaldoSuitability> 	saldiFinaliByKey 	= entry.getValue();
		    	
		    	double percFinaleByKey				 	= calcolaPercentualeCtv(saldiFinaliByKey, ctvTotaleFinale);
		    	// This is derived from the rounded percentage, not from the group's summed value,
		    	// so it can differ slightly from that sum.
		    	double ctvFinaleByKey					= percFinaleByKey * ctvTotaleFinale;
		    	
				// The thresholds arrive as Double and are unboxed here, so a key without a
				// configured threshold throws a NullPointerException.
				double sogliaConcentrazione 			= getSogliaConcentazione(concentrazioneKey);
				double sogliaConcentrazioneMigl 		= getSogliaConcentazioneMigl(concentrazioneKey);
				
				percFinaleRimanente 				   -= percFinaleByKey;
				ctvFinaleRimanente  				   -= ctvFinaleByKey;
				
				// A negative delta means the threshold is exceeded: a threshold of 0.20 with a
				// share of 0.25 gives -0.05.
				double deltaPercRounded					 = roundDouble((sogliaConcentrazione - percFinaleByKey), "##0.0000");
		    	int esito;
		    	if (percFinaleByKey <= sogliaConcentrazione) {
		    		esito = 0;
				} else {
					if (migliorativoAbilitato) {
						// siamo nel caso di superamento di soglia con controllo di migliorativita abilitato
						List<SaldoSuitability> saldiDeltaAcqByKey	= mapSaldiDeltaAcq.get(concentrazioneKey);
						// Any purchase within an over-threshold group makes it negative, whatever
						// its share did.
						boolean anyAcqByKey					= (saldiDeltaAcqByKey	!= null && !saldiDeltaAcqByKey.isEmpty());
						boolean nessunAcqByKey				= !anyAcqByKey;
						if (nessunAcqByKey) {
							List<SaldoSuitability> saldiInizialiByKey  	= mapSaldiIniziali.get(concentrazioneKey);
							double percInizialeByKey 				   	= calcolaPercentualeCtv(saldiInizialiByKey, ctvTotaleIniziale);
							// Example: with an initial share of 0.30 and a final share of 0.25,
							// the outcome is 1 if the improvement threshold is 0.28 and 2 if it is
							// 0.24.
							if (percFinaleByKey < percInizialeByKey) {
								// la percentuale diminuisce rispetto alla situazione iniziale:
								// positivo in attesa di conferma se entro la soglia migliorativa
								if (percFinaleByKey <= sogliaConcentrazioneMigl) {
									esito = 1;
								} else {
									esito = 2;
								}
							} else if (EngineUtils.areEqual(percInizialeByKey, percFinaleByKey)){
								// la percentuale rimane invariata,
								// in questa situazione verifico se l'ordine comporta la movimentazione 
								// ed eseguo un controllo come nel caso precedente
								if (almenoUnaMovimentazione) {
									if (percFinaleByKey <= sogliaConcentrazioneMigl) {
										esito = 1;
									} else {
										esito = 2;
									}
								} else {
									// nessuna movimentazione => negativo
									esito = 2;
								}
							} else {
								// percentuale finale > percentuale iniziale => negativo
								esito = 2;
							}
						} else {
							// l'ordine prevede acquisti per questa chiave => negativo
							esito = 2;
						}
					} else {
						// siamo nel caso di superamento di soglia con controllo di migliorativita disabilitato
						esito = 2;
					}
					// Only balances of negative groups are collected; the list is published as
					// generic data only when the overall outcome is 2.
					if (esito == 2) {
						koList.addAll(saldiFinaliByKey);
					}
					// Taking the maximum lets a single negative group decide the overall outcome.
					esitoControllo = Math.max(esitoControllo, esito);
				}
		    	
		    	// The cast holds because creaMappaConcentrazione only inserts
		    	// SogliaConcentrazioneKey13 keys; a null description is stored under the literal
		    	// text "null".
		    	String emittenteConcKey = ((SogliaConcentrazioneKey13)concentrazioneKey).getDescrizione();
		    	if (emittenteConcKey == null)
		    		emittenteConcKey = "null";
		    	
		    	/** creo un extra-info della concentrazione per l`emittente nel risultato complessivo */
		    	String emittenteConcInfo = createConcInfo(esito, percFinaleByKey, ctvFinaleByKey, sogliaConcentrazione, deltaPercRounded);
    			// Groups are stored by description, so two keys sharing a description overwrite
    			// each other's entry here.
    			risultato.getRisultatoComplessivo().getExtraInfoTitolo().put(emittenteConcKey, emittenteConcInfo);
		    	
		    	/** creo un extra-info della concentrazione per il singolo saldo */		    	
    			String descrizioneControlloEmittentePerSaldo = null;
    			double copertura                             = COPERTURA_POSITIVA;
    			
    			for (SaldoSuitability saldo : saldiFinaliByKey ) {
    				// Each balance carries its group's outcome and its own market value, with
    				// coverage 1 and no description.
    				RisultatoControllo risultatoControllo = new RisultatoControllo(this.getCodice(), esito, saldo.getCtv(), copertura, descrizioneControlloEmittentePerSaldo);
    				risultatoControllo.setExtraInfoTitolo(new HashMap<String, Object>());
    				// Each result gets its own map, so entries are not shared between balances.
    				risultatoControllo.getExtraInfoTitolo().put(emittenteConcKey, emittenteConcInfo);
    				
    				/** aggiungo l'extra-info creato al risultato per il saldo */
    				risultato.addRisultatoControllo(saldo.getCodiceCompleto(), risultatoControllo);
				}
		    	
		    }
	    }
	    
	    int esito;
	    String codiceDescrizione;
	    // The description code follows the overall outcome; anything other than 0 or 1 is treated
	    // as negative.
	    if (0 == esitoControllo) {
	    	esito = 0;
	    	codiceDescrizione = "39.13.k";	// controllo ok
	    } else if (1 == esitoControllo) {
	    	esito = 1;
	    	codiceDescrizione = "39.13migl";	// controllo ok, percentuale migliorata
	    } else {
	    	esito = 2;
	    	codiceDescrizione = "39.13";	// generico
	    	risultato.setGenericData(koList);
	    }
	    
	    /**
	     * all' extra-info del risultato complessivo vado a scrivere il valore residuo, costruito come: 
	     * 100% - somma delle percentuali degli emittenti
	     */
	    String rimanenteConcKey 		= SogliaConcentrazioneKey13.REMAIN_SOGLIA_CONCENTRAZIONE_KEY.getDescrizione();
	    
		// The remaining entry always has outcome 0, threshold 0 and delta 0: with groups at 0.40
		// and 0.35, it records 0.25.
		risultato.getRisultatoComplessivo().getExtraInfoTitolo().put(rimanenteConcKey, createConcInfo(0, percFinaleRimanente, ctvFinaleRimanente, 0d, 0d));
	    
	    // The control value stays 0; the findings are carried by the outcome and the extra info.
	    setRisultatoConDescrizione(esito,  valoreControllo,  COPERTURA_POSITIVA,  codiceDescrizione);

		return risultato;
	}
	
	/**
	 * metodo di creazione del campo extrainfo relativo al risultato complessivo
	 */
	private String createConcInfo(int esito, double percFinaleByKey, double ctvFinaleByKey, double sogliaConcentrazione, double deltaPercRounded) {
		
		StringBuilder emittenteConcValue = new StringBuilder();
		// This builds "outcome;share;value;threshold;delta", for example
		// "2;0.25;25000.0;0.2;-0.05", and writes any outcome outside 0–2 as 2. The doubles use
		// Java's default text form, so values of 10^7 or more appear in exponent notation, such as
		// 1.0E7.
		switch (esito) {
			case 0:
				emittenteConcValue.append(0);
				break;
			case 1:
				emittenteConcValue.append(1);
				break;
			case 2:
				emittenteConcValue.append(2);
				break;
			default:			
				emittenteConcValue.append(2);
		}
		emittenteConcValue.append(DELIM_1);
		emittenteConcValue.append(percFinaleByKey);
		emittenteConcValue.append(DELIM_1);
		emittenteConcValue.append(ctvFinaleByKey);
		emittenteConcValue.append(DELIM_1);
		emittenteConcValue.append(sogliaConcentrazione);
		emittenteConcValue.append(DELIM_1);
		emittenteConcValue.append(deltaPercRounded);
		
		return emittenteConcValue.toString();
	}	

	public Map<SogliaConcentrazioneKey, List<SaldoSuitability>> estraiMappaConcentrazione(String codiceProfilo, 
			List<SaldoSuitability> saldiFinali, Double sogliaPatrimonio, Double patrimonio) {
		// With a null threshold, the map is always built; with a threshold set, wealth at or below
		// it yields an empty map, and a null patrimonio then throws on unboxing.
		if (sogliaPatrimonio != null && patrimonio <= sogliaPatrimonio) {
			return new HashMap<SogliaConcentrazioneKey, List<SaldoSuitability>>();
		}
		return creaMappaConcentrazione(codiceProfilo, saldiFinali);
	}
	
	public Double getSogliaConcentazione(SogliaConcentrazioneKey concentrazioneKey) {
		// Looks the threshold up in the singleton for the given key.
		GestoreSuitability gs = GestoreSuitability.getInstance();
		return gs.getSogliaConcentrazione(concentrazioneKey);
	}

	public Double getSogliaConcentazioneMigl(SogliaConcentrazioneKey concentrazioneKey) {
		GestoreSuitability gs = GestoreSuitability.getInstance();
		return gs.getSogliaConcentrazioneMigl(concentrazioneKey);
	}

	
	private Map<SogliaConcentrazioneKey, List<SaldoSuitability>> creaMappaConcentrazione(String codiceProfilo,
			List<SaldoSuitability> saldi) {
		// Balances whose extracted keys are equal as HashMap keys end up in one list, in input
		// order.
		Map<SogliaConcentrazioneKey, List<SaldoSuitability>> map = new HashMap<SogliaConcentrazioneKey, List<SaldoSuitability>>();
		for (SaldoSuitability saldo : saldi) {
			// 0. check di inclusione nel controllo
			boolean included = isSaldoForConcentrazione(saldo);
			if (!included) {
				continue;
			}
			
			// 1. estraggo il/i parametri di catalogo
			ParametriCatalogo13 pc = (ParametriCatalogo13) GestoreSuitability.getInstance().getParametroCatalogo(saldo.getCodiceCatalogo());
			// 2. creo la chiave caratteristica della soglia di concentrazione per questo strumento
			SogliaConcentrazioneKey13 saldoKeyI = SogliaConcentrazioneKey13.extractKey(codiceProfilo, pc, excludedChars);
			
			// 3. all'interno di ogni chiave posso avere uno o n saldi
			List<SaldoSuitability> saldiPerChiave = map.get(saldoKeyI);
			if (saldiPerChiave == null) {
				saldiPerChiave = new ArrayList<>();
				map.put(saldoKeyI, saldiPerChiave);
			}
			saldiPerChiave.add(saldo);
		}
		return map;
	}

	public static boolean isSaldoForConcentrazione(SaldoSuitability saldo) {
		// The first matching exclusion wins, and its reason is logged at debug level; an
		// instrument that matches none of them is included.
		ParametriCatalogo13 pc = (ParametriCatalogo13) GestoreSuitability
				.getInstance().getParametroCatalogo(saldo.getCodiceCatalogo());
		boolean included = true;
		if (pc == null) {
			LOGGER.debug("saldo " + saldo.getCodiceCompleto()
					+ " non soggetto a controllo di concentrazione, non in catalogo");
			included = false;
		} else if (pc.isTipoGp()) {
			LOGGER.debug("saldo " + saldo.getCodiceCompleto()
					+ " non soggetto a controllo di concentrazione, gp");
			included = false;
		} else if (pc.isTipoPolizze()) {
			LOGGER.debug("saldo " + saldo.getCodiceCompleto()
					+ " non soggetto a controllo di concentrazione, polizza");
			included = false;
		} else if (pc.isObbligazioneEmessaStatoItaliano()) {
			LOGGER.debug("saldo " + saldo.getCodiceCompleto()
					+ " non soggetto a controllo di concentrazione, obbligazione emessa dallo stato italiano");
			included = false;
		} else if (pc.isEtf()) {
			LOGGER.debug("saldo " + saldo.getCodiceCompleto()
					+ " non soggetto a controllo di concentrazione, ETF");
			included = false;
		} else if (pc.isFondiComuni()) {
			LOGGER.debug("saldo " + saldo.getCodiceCompleto()
					+ " non soggetto a controllo di concentrazione, fondi comuni");
			included = false;
		} else if (pc.isPosteLiquide()) {
			LOGGER.debug("saldo " + saldo.getCodiceCompleto()
					+ " non soggetto a controllo di concentrazione, poste liquide");
			included = false;
		} else if (pc.isCD()) {
			LOGGER.debug("saldo " + saldo.getCodiceCompleto()
					+ " non soggetto a controllo di concentrazione, cd nominale");
			included = false;
		}

		return included;
	}
	
	private double calcolaPercentualeCtv(List<SaldoSuitability> saldi, double ctvTotaleFinale) {
		// A zero total yields 0, which avoids a division by zero, including for empty portfolios.
		if (EngineUtils.areEqual(ctvTotaleFinale, 0d)) {
			return 0d;
		} 
		double ctvTotaleSaldi = GestorePortafogliSE.calcolaCtvTotale(saldi);
		double perc = ctvTotaleSaldi / ctvTotaleFinale;
		// A negative share, for example from a negative total, aborts the whole check with an
		// unchecked exception.
		if (perc < 0d )
			throw new RuntimeException("percentuale di concentrazione negativa non prevista");
			
		// Example: 2500 / 10000 gives 0.25, rounded to 8 decimals.
		return roundDouble(perc, ROUND_PATTERN_8_DECIMALS);
	}
	
	protected static double roundDouble(double d, String pattern) {
		// The English symbols force '.' as the decimal separator, so Double.valueOf can parse the
		// text back. DecimalFormat rounds half-even, so 0.123456785 becomes 0.12345678.
		DecimalFormat df = new DecimalFormat(pattern, new DecimalFormatSymbols(Locale.ENGLISH));
        String formatted = df.format(d);
		return Double.valueOf(formatted); 
	}
}
