/*
 * Serialises a suitability response into one semicolon-separated line, not XML, although it
 * extends XMLWriter and writes into an XMLOutputStream. getXmlAsString first writes the header
 * through appendTestata, then the error code and text, or "0" with an empty text. When a request
 * is present, appendRichiesta adds the outcome, one group of fields per configured control in the
 * order given by GestoreSuitability, and the ctvTot value. Numbers go through the shared
 * five-decimal formatter, and a NaN valore or copertura is written as "0". The record ends with a
 * carriage return only.
 */
package eltavan.riskEngine.suitabilityEngine.StringIO;

import it.eltavan.utility.NullLogger;

import java.text.DecimalFormat;
import java.util.Map;
import java.util.Map.Entry;

import org.apache.log4j.Logger;

import eltavan.riskEngine.dataObject.Messaggio;
import eltavan.riskEngine.dataObject.RequestObject;
import eltavan.riskEngine.dataObject.Testata;
import eltavan.riskEngine.suitabilityEngine.model.Richiesta32v9;
import eltavan.riskEngine.suitabilityEngine.model.RisultatoControlloCompleto;
import eltavan.riskEngine.suitabilityEngine.model.governance.ParametriControlloI;
import eltavan.riskEngine.suitabilityEngine.supplier.GestoreSuitability;
import eltavan.riskEngine.xmlIO.XMLOutputStream;
import eltavan.riskEngine.xmlIO.XMLWriter;
import eltavan.utility.RiskEngineException;

public class StringWriterRichiesta32v9 extends XMLWriter {

	/**
	 * Log4j logger
	 */
	private static final Logger LOGGER = Logger.getLogger(StringWriterRichiesta32v9.class);
	
	// formattatori
	public static final DecimalFormat formattatoreDouble5 = new DecimalFormat("###0.#####");

	/**
	 * Separators for the key=value lists of the concentration controls; the pipe is used inside a
	 * field so that a semicolon still means the next field.
	 */
	public static final String SEPARATOR_PIPE = "|" ; 
	
	public static final String SEPARATOR_EQUAL = "=" ; 
	
	

	/**
	 * These are regex patterns for replaceAll, where $ anchors the match to the end of the key and
	 * the leading space is required: "EQ OK" becomes "EQ=OK", while "XOK" or an OK in the middle
	 * of a key is left as is.
	 */
	private static final String PERC_OK = " OK$";

	private static final String PERC_MIGL = " MIGL$";

	private static final String PERC_KO   = " KO$";

	
	/**
	 * ritorna l'output completo (testata/risposta) come stringa
	 * 
	 * @return
	 * @throws RiskEngineException
	 */
	public String getXmlAsString(Messaggio messaggio) 
								throws RiskEngineException {
		// Fields are positional, so the order below matters: header, error code and text, request
		// fields, terminator.
		XMLOutputStream xmlOS = new XMLOutputStream();
		appendTestata(messaggio.getTestata(),xmlOS);
		if (messaggio.getErrore() != null){
			xmlOS.append(messaggio.getErrore().getErrnum());
			xmlOS.append(";");
			// The text is cut to its first 250 characters, and the cut is written back into the
			// message's error object, so the caller also sees the shortened text afterwards; a
			// null text would throw here.
			if (messaggio.getErrore().getErrstr().length()>250){
				messaggio.getErrore().setErrstr(messaggio.getErrore().getErrstr().substring(0,250));
			}
			xmlOS.append(messaggio.getErrore().getErrstr());
			xmlOS.append(";");
		} else {
			// With no error the code is 0 and the text field stays empty, giving "0;;", the same
			// field count as the error case.
			xmlOS.append("0");
			xmlOS.append(";");
			xmlOS.append(";");
		}
		// With no request the record stops after the error fields, just before the terminator.
		if (messaggio.getRichiesta() != null){
			appendRichiesta(messaggio.getRichiesta(),xmlOS);
		}
		// The record ends with a carriage return and no line feed.
		xmlOS.append("\r");
		return xmlOS.getXmlAsString();
	}

	/**
	 * popola l'xml medianti l'oggetto richiesta
	 * 
	 * @param richiesta
	 * @throws RiskEngineException 
	 */
	public void appendRichiesta(RequestObject richiesta, XMLOutputStream xmlOS) 
								throws RiskEngineException {
		// esito
		xmlOS.append(((Richiesta32v9)richiesta).getEsito());
		
		// controlli
		appendRisultatiControlli(((Richiesta32v9)richiesta).getRisultatiControlliMap(), xmlOS);
		
		// Separates the last control group from ctvTot.
		xmlOS.append(";");
		// ctvTot is read as a string from the request's extra info and stays "0" when it is absent
		// or cannot be parsed. Example: "1234.567891" gives "1234.56789", "abc" throws
		// NumberFormatException and gives "0", and "NaN" gives "NaN" through safeFormat.
		String ctvTotString="0";
		try {
			String ctvTotParam = ((Richiesta32v9)richiesta).getInfoAggiuntive().get("ctvTot"); 
			if (ctvTotParam!=null){
				ctvTotString = safeFormat(Double.valueOf(ctvTotParam));
			}
		} catch(NumberFormatException e) {{
			ctvTotString = "0";
			NullLogger.getLogger("").debug(null, e);
		}}
		
		xmlOS.append(ctvTotString);
	}

	/**
	 * appende nel'xml i risultati controlli della richiesta
	 * @param risultatiControlli
	 */
	protected void appendRisultatiControlli(Map<String, RisultatoControlloCompleto> risultatiControlli, XMLOutputStream xmlOS) {
		// The loop walks the configured controls, not the map, so every configured control gets a
		// group even without a result, and map entries that are not configured are ignored.
		for (ParametriControlloI pc : GestoreSuitability.getInstance().getParametriControlliOrdinati()) {
			appendControllo(pc.getCodice(), risultatiControlli.get(pc.getCodice()), xmlOS);
		}
	}

	private void appendControllo(String codiceControllo, RisultatoControlloCompleto controllo, XMLOutputStream xmlOS) {
		// Every group begins with ";code;esito", and a control with no result gets esito 2. The
		// fields that follow depend on the code, and the null branches append as many separators
		// as the filled ones, so later groups stay aligned.
		xmlOS.append(";");
		xmlOS.append(codiceControllo);
		xmlOS.append(";");
		xmlOS.append(controllo == null ? 2 : controllo.getRisultatoComplessivo().getEsito());
		
		// COMPL_9 adds one field holding the adegAssFin extra value, cast to Integer; the field is
		// empty when the result, the extra map or the key is missing.
		if ("COMPL_9".equals(codiceControllo)) {
			xmlOS.append(";");
			if(controllo != null && controllo.getRisultatoComplessivo().getExtraInfoTitolo() != null) {
				for (Entry<String, Object> extraInfoTitolo : controllo.getRisultatoComplessivo().getExtraInfoTitolo().entrySet() ) {
					if ("adegAssFin".equals(extraInfoTitolo.getKey())){
						xmlOS.append((Integer)extraInfoTitolo.getValue());
						break;
					}
				}			
			}			
		}
		else if ("FREQ_9".equals(codiceControllo)) {
			xmlOS.append(";");
			if (controllo != null) {
				// NaN becomes "0"; any other value gets up to five decimals, e.g. 0.1234567 gives
				// "0.12346".
				xmlOS.append(Double.isNaN(controllo.getRisultatoComplessivo().getValore()) ? "0"
						: formattatoreDouble5.format(controllo.getRisultatoComplessivo().getValore()));
			}
		}
		else if ("RCMIGL_9".equals(codiceControllo)) {
			// RCMIGL_9 adds two fields, valore and copertura; with no result only the separator
			// between them is written, leaving two empty fields.
			xmlOS.append(";");
			if (controllo != null) {
				xmlOS.append(Double.isNaN(controllo.getRisultatoComplessivo().getValore()) ? "0"
						: formattatoreDouble5.format(controllo.getRisultatoComplessivo().getValore()));
				
				xmlOS.append(";");
				xmlOS.append(Double.isNaN(controllo.getRisultatoComplessivo().getCopertura()) ? "0": formattatoreDouble5.format(controllo.getRisultatoComplessivo().getCopertura()));
			} else {
				xmlOS.append(";");
			}
		}
		else if ("RCSMIGL_9".equals(codiceControllo)) {
			xmlOS.append(";");
			if (controllo != null) {
				xmlOS.append(Double.isNaN(controllo.getRisultatoComplessivo().getValore()) ? "0"
						: formattatoreDouble5.format(controllo.getRisultatoComplessivo().getValore()));
			}
		}
		else if ("RMMIGL_9".equals(codiceControllo)) {
			// RMMIGL_9 adds three fields: valore, then marketDiversificationRisk from the extra
			// map, and then copertura. marketDiversificationRisk is cast to Double, written as "0"
			// if null and left empty if the key is absent. With no result, two separators keep
			// three empty fields.
			xmlOS.append(";");
			if (controllo != null) {
				xmlOS.append(Double.isNaN(controllo.getRisultatoComplessivo().getValore()) ? "0"
						: formattatoreDouble5.format(controllo.getRisultatoComplessivo().getValore()));
				xmlOS.append(";");
				if(controllo.getRisultatoComplessivo().getExtraInfoTitolo() != null) {
					for (Entry<String, Object> extraInfoTitolo : controllo.getRisultatoComplessivo().getExtraInfoTitolo().entrySet() ) {
						if ("marketDiversificationRisk".equals(extraInfoTitolo.getKey())){
							Double marketDiversificationRisk = (Double)extraInfoTitolo.getValue();
							xmlOS.append(marketDiversificationRisk == null ? "0"
									: formattatoreDouble5.format(marketDiversificationRisk));

							break;
						}
					}			
				}
				xmlOS.append(";");
				xmlOS.append(Double.isNaN(controllo.getRisultatoComplessivo().getCopertura()) ? "0": formattatoreDouble5.format(controllo.getRisultatoComplessivo().getCopertura()));
			} else {
				xmlOS.append(";");
				xmlOS.append(";");
			}
		}
		else if ("TMDMIGL_9".equals(codiceControllo)) {
			// TMDMIGL_9 adds one field with the percBuckets string, whose semicolons become pipes
			// so the list stays inside one field, e.g. "10;20;70" becomes "10|20|70".
			xmlOS.append(";");
			if (controllo != null) {
				if(controllo.getRisultatoComplessivo().getExtraInfoTitolo() != null) {
					for (Entry<String, Object> extraInfoTitolo : controllo.getRisultatoComplessivo().getExtraInfoTitolo().entrySet() ) {
						if ("percBuckets".equals(extraInfoTitolo.getKey())){
							String percBuckets = (String)extraInfoTitolo.getValue();
							if (percBuckets != null) {
								percBuckets = percBuckets.replace(";", "|");
								xmlOS.append(percBuckets);								
							}
							break;
						}
					}			
				}				
			}
		}
		else if ("RCONC_9".equals(codiceControllo)) {
			// RCONC_9 adds valore and then a pipe-joined list of key=value pairs built from every
			// extra entry, in the map's iteration order.
			xmlOS.append(";");
			if (controllo != null) {
				xmlOS.append(Double.isNaN(controllo.getRisultatoComplessivo().getValore()) ? "0"
						: formattatoreDouble5.format(controllo.getRisultatoComplessivo().getValore()));

				xmlOS.append(";");
				
				StringBuilder sb = new StringBuilder();
				if (controllo.getRisultatoComplessivo().getExtraInfoTitolo() != null) {
					boolean first = true; 
					for (Entry<String, Object> extraInfoTitolo : controllo.getRisultatoComplessivo().getExtraInfoTitolo().entrySet()) {
						if (first) {
							first = false;
						} else {
							sb.append(SEPARATOR_PIPE);
						}
						// Semicolons are dropped from the key, and a trailing status suffix
						// becomes =OK, =MIGL or =KO. Example: key "AZ OK" with 0.5 followed by "OB
						// KO" with null gives "AZ=OK=0.5|OB=KO=0".
						String key = extraInfoTitolo.getKey();
						key = key.replace(";", "");
						key = key.replaceAll(PERC_OK, "=OK");
						key = key.replaceAll(PERC_MIGL, "=MIGL");
						key = key.replaceAll(PERC_KO, "=KO");
						
						// Each extra value must be a Double or null, and null is written as "0".
						Double value = (Double) extraInfoTitolo.getValue();
						sb.append(key).append(SEPARATOR_EQUAL).append(value == null ? "0"
								: formattatoreDouble5.format(value));
								
					}
				}
				xmlOS.append(sb.toString());
			} else {
				xmlOS.append(";");
			}
		}
		else if ("RCONC_PO_9".equals(codiceControllo)) {
			// RCONC_PO_9 writes the same two fields as RCONC_9, with the same rules for keys and
			// values.
			xmlOS.append(";");
			if (controllo != null) {
				xmlOS.append(Double.isNaN(controllo.getRisultatoComplessivo().getValore()) ? "0"
						: formattatoreDouble5.format(controllo.getRisultatoComplessivo().getValore()));

				xmlOS.append(";");
				
				StringBuilder sb = new StringBuilder();
				if (controllo.getRisultatoComplessivo().getExtraInfoTitolo() != null) {
					boolean first = true; 
					for (Entry<String, Object> extraInfoTitolo : controllo.getRisultatoComplessivo().getExtraInfoTitolo().entrySet()) {
						if (first) {
							first = false;
						} else {
							sb.append(SEPARATOR_PIPE);
						}
						String key = extraInfoTitolo.getKey();
						key = key.replace(";", "");
						key = key.replaceAll(PERC_OK, "=OK");
						key = key.replaceAll(PERC_MIGL, "=MIGL");
						key = key.replaceAll(PERC_KO, "=KO");
						
						Double value = (Double) extraInfoTitolo.getValue();
						sb.append(key).append(SEPARATOR_EQUAL).append(value == null ? "0"
								: formattatoreDouble5.format(value));
								
					}
				}
				xmlOS.append(sb.toString());
			} else {
				xmlOS.append(";");
			}
		}
		else if ("RMMIGL_GP_MULTI_9".equals(codiceControllo)) {
			// RMMIGL_GP_MULTI_9 writes only valore, like the default branch.
			xmlOS.append(";");
			if (controllo != null) {
				xmlOS.append(Double.isNaN(controllo.getRisultatoComplessivo().getValore()) ? "0"
						: formattatoreDouble5.format(controllo.getRisultatoComplessivo().getValore()));
			}
		} 
		else {
			// Every other code adds one valore field, which is empty when there is no result.
			xmlOS.append(";");
			if (controllo != null) {
				xmlOS.append(Double.isNaN(controllo.getRisultatoComplessivo().getValore()) ? "0"
						: formattatoreDouble5.format(controllo.getRisultatoComplessivo().getValore()));
			}
		}
		
		
	}


	/**
	 * aggiunge all'xml la testata
	 * @param testata
	 */
	public void appendTestata(Testata testata,XMLOutputStream xmlOS) {
		// The header is the literal P003 followed by versione, cliente and tipoRichiesta, each
		// ending in a semicolon; through string concatenation a null value appears as "null".
		xmlOS.append("P003;");
		xmlOS.append(testata.getVersione()+";");
		xmlOS.append(testata.getCliente()+";");
		xmlOS.append(testata.getTipoRichiesta()+";");
	}


	/**
	 * Format dei valori con gestione dei valori infiniti e NaN
	 * @param d
	 * @return
	 */
	protected String safeFormat(Double d) {
		// NaN and infinities bypass the formatter and come out as "NaN", "Infinity" or
		// "-Infinity". Finite values get up to five decimals and no grouping, e.g. 1234567.0 gives
		// "1234567".
		return !(Double.isNaN(d.doubleValue()) || Double.isInfinite(d.doubleValue()))
															? formattatoreDouble5.format(d) 
															: String.valueOf(d);
	}
	
	
}
