/*
 * Serialises a processed Messaggio into one semicolon-separated line. getXmlAsString writes the
 * header, then the error number and text or two empty fields, then the request's ndg, outcome and
 * per-control results. Only when there is no error does it add portfolio value, cumulative horizon
 * percentages and the short illiquid percentage. The control list and time horizons come from the
 * GestoreSuitability singleton, not from the message.
 */
package eltavan.riskEngine.suitabilityEngine.StringIO;

import java.text.DecimalFormat;
import java.util.List;
import java.util.Map;

import eltavan.riskEngine.dataObject.Messaggio;
import eltavan.riskEngine.dataObject.RequestObject;
import eltavan.riskEngine.dataObject.Testata;
import eltavan.riskEngine.suitabilityEngine.model.ParametriMifid;
import eltavan.riskEngine.suitabilityEngine.model.Richiesta32;
import eltavan.riskEngine.suitabilityEngine.model.RisultatoControlloCompleto;
import eltavan.riskEngine.suitabilityEngine.model.governance.BucketI;
import eltavan.riskEngine.suitabilityEngine.model.governance.ParametriControlloI;
import eltavan.riskEngine.suitabilityEngine.supplier.GestorePortafogliSE;
import eltavan.riskEngine.suitabilityEngine.supplier.GestoreSuitability;
import eltavan.riskEngine.xmlIO.XMLOutputStream;
import eltavan.riskEngine.xmlIO.XMLWriter;
import eltavan.utility.RiskEngineException;

/**
 * Serializza in stringa l'output della richiesta 32.
 */
public class StringWriterRichiesta32 extends XMLWriter {

	/**
	 * Prints up to three decimals and drops trailing zeros: 3.0 becomes 3, 1.23456 becomes 1.235.
	 */
	public static final DecimalFormat	formattatoreDouble3		= new DecimalFormat("###0.###");
	
	
	public void appendRichiesta(RequestObject richiesta, XMLOutputStream xmlOS) throws RiskEngineException {

		ParametriMifid mifid = ((Richiesta32)richiesta).getParametriMifid();

		
		xmlOS.append(mifid.getNdg() + ";");
		xmlOS.append(((Richiesta32)richiesta).getEsito() + ";");
		// The count written is the size of getParametriControlli, while the results that follow
		// iterate over getParametriControlliOrdinati.
		int numControlli = GestoreSuitability.getInstance().getParametriControlli().size();
		xmlOS.append(numControlli + ";");
		appendRisultatiControlli(((Richiesta32)richiesta).getRisultatiControlliMap(), xmlOS);
			
	}
	
	protected void appendRisultatiControlli(List<RisultatoControlloCompleto> risultatiControlli, XMLOutputStream xmlOS) {
		for (RisultatoControlloCompleto risultato : risultatiControlli) {
			appendControllo(risultato, xmlOS);
		}
	}	
	
	/**
	 * Results are written in the configured control order and looked up by code, so each control's
	 * output position does not depend on map order.
	 */
	protected void appendRisultatiControlli(Map<String, RisultatoControlloCompleto> risultatiControlli, XMLOutputStream xmlOS) {
		
		for (ParametriControlloI pc : GestoreSuitability.getInstance().getParametriControlliOrdinati()) {
			appendControllo(risultatiControlli.get(pc.getCodice()), xmlOS);
		}
		
	}
	
	private void appendControllo(RisultatoControlloCompleto controllo, XMLOutputStream xmlOS) {
		
		// A control without a result still emits three empty fields so the later groups keep their
		// positions.
		if (controllo == null) {
			xmlOS.append(";");
			xmlOS.append(";");
			xmlOS.append(";");
			return;
			
		}

			xmlOS.append(controllo.getRisultatoComplessivo().getCodice() + ";");
			xmlOS.append(controllo.getRisultatoComplessivo().getEsito() + ";");
			// A NaN value is written as 0.
			if (Double.isNaN(controllo.getRisultatoComplessivo().getValore())) {
				xmlOS.append("0;");
			} else {
				xmlOS.append(formattatoreDouble3.format(controllo.getRisultatoComplessivo().getValore()) + ";");
			}
			
	}
		
	public String getXmlAsString(Messaggio messaggio) throws RiskEngineException{
		
		XMLOutputStream xmlOS = new XMLOutputStream();
		
		appendTestata(messaggio.getTestata(), xmlOS);

		if (messaggio.getErrore() != null) {
			xmlOS.append(messaggio.getErrore().getErrnum() + ";");
			// Error text is cut to 250 characters; this changes the message's error object as well
			// as the output.
			if (messaggio.getErrore().getErrstr().length() > 250) {
				messaggio.getErrore().setErrstr(messaggio.getErrore().getErrstr().substring(0, 250));
			}
			xmlOS.append(messaggio.getErrore().getErrstr() + ";");
		} else {
			xmlOS.append(";;");
		}
		
		if (messaggio.getRichiesta() != null) {
			appendRichiesta(messaggio.getRichiesta(), xmlOS);
		}
		
		if (messaggio.getErrore() == null) {
			appendExtraInfo(messaggio, xmlOS);
		}
		
		return xmlOS.getXmlAsString();

	}
	
	
	private void appendExtraInfo(Messaggio messaggio, XMLOutputStream xmlOS) {
		
		// The portfolio value is appended with Double's default text, not with
		// formattatoreDouble3.
		double ctvPtf = GestorePortafogliSE.getCtvPtf(((Richiesta32)messaggio.getRichiesta()).getPtf());
		xmlOS.append(ctvPtf + ";");
		
		double sommaPercMifid = 0.0d;
		double sommaPercCosti = 0.0d;
		// si itera al contrario per cumulare le percentuali partendo dall'ultimo orizzonte temporale
		for (int index = GestoreSuitability.getInstance().getParametri().getOrizzontiTemporali().size() - 1; index >= 0; index--) {
			
		
			BucketI bucket = GestoreSuitability.getInstance().getParametri().getOrizzontiTemporali().get(index);
			xmlOS.append(bucket.getCodice() + ";");
			// Percentages accumulate from the last horizon backwards: with client percentages 0.2,
			// 0.3, 0.5 for three horizons, the output reads third 0.5, second 0.8, first 1.0.
			sommaPercMifid += ((Richiesta32)messaggio.getRichiesta()).getPercHPBucketCliente(bucket.getCodice());
			xmlOS.append(GestoreSuitability.round(sommaPercMifid, 4) + ";");
			if (((Richiesta32)messaggio.getRichiesta()).getPercInvestitoTMD() != null) {
				// getPercInvestitoTMD is indexed with the same position as the horizon list; when
				// it is null, the cost field is left empty.
				sommaPercCosti += ((Richiesta32)messaggio.getRichiesta()).getPercInvestitoTMD()[index];
				xmlOS.append(GestoreSuitability.round(sommaPercCosti, 4) + ";");
			} else {
				xmlOS.append(";");
			}
			
		}
		
		double percIlliquidi = ((Richiesta32)messaggio.getRichiesta()).getPercCtvIlliquidiBrevi();
		xmlOS.append(GestoreSuitability.round(percIlliquidi, 4));
		xmlOS.append(";");
	}
	
	/**
	 * Header fields in order: the fixed tag P003, version, info2, client and request type, each
	 * followed by a semicolon.
	 */
	public void appendTestata(Testata testata, XMLOutputStream xmlOS){
		xmlOS.append("P003;");
		xmlOS.append(testata.getVersione() + ";");		
		xmlOS.append(testata.getInfo2() + ";");
		xmlOS.append(testata.getCliente() + ";");
		xmlOS.append(testata.getTipoRichiesta() + ";");
	}

}
