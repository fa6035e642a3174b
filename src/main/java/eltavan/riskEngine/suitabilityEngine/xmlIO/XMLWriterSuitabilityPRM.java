/*
 * Changes two blocks of the suitability output while keeping the base request layout, because the
 * base flow calls these protected methods. Each complete check is written with its overall-result
 * fields plus an optional simulation description. The MiFID parameter body gets three extra
 * answers appended after the standard fields.
 */
package eltavan.riskEngine.suitabilityEngine.xmlIO;

import eltavan.riskEngine.suitabilityEngine.model.ParametriMifid;
import eltavan.riskEngine.suitabilityEngine.model.RisultatoControllo;
import eltavan.riskEngine.suitabilityEngine.model.RisultatoControlloCompleto;
import eltavan.riskEngine.suitabilityEngine.model.RisultatoControlloCompletoPRM;
import eltavan.riskEngine.xmlIO.XMLOutputStream;

public class XMLWriterSuitabilityPRM extends XMLWriterSuitability {

	@Override
	protected void appendControlloCompleto(
			RisultatoControlloCompleto controlloCompleto, XMLOutputStream xmlOS) {
		// Repeats the five-field layout of appendControllo inline so that <simulazione> can go
		// inside the same <controllo> element. Unlike the base method, a null controlloCompleto is
		// not skipped.
		xmlOS.append("<controllo>");
		
		RisultatoControllo risultatoControllo = controlloCompleto.getRisultatoComplessivo();
		xmlOS.append("<codice>");
		xmlOS.append(risultatoControllo.getCodice());
		xmlOS.append("</codice>");

		xmlOS.append("<esito>");
		xmlOS.append(risultatoControllo.getEsito());
		xmlOS.append("</esito>");

		xmlOS.append("<valore>");
		xmlOS.append(risultatoControllo.getValore());
		xmlOS.append("</valore>");

		xmlOS.append("<copertura>");
		xmlOS.append(risultatoControllo.getCopertura());
		xmlOS.append("</copertura>");

		xmlOS.append("<descrizione>");
		xmlOS.append(risultatoControllo.getDescrizione());
		xmlOS.append("</descrizione>");
		
		// Every complete result reaching this writer must be a RisultatoControlloCompletoPRM, or
		// the cast throws.
		String descrizioneSimulazioni = ((RisultatoControlloCompletoPRM) controlloCompleto).getDescrizioneSimulazioni();
		if (descrizioneSimulazioni != null) {
			xmlOS.append("<simulazione>");
			xmlOS.append(descrizioneSimulazioni);
			xmlOS.append("</simulazione>");
		}
		
		xmlOS.append("</controllo>");
	}
	
	@Override
	protected void appendBodyParametriMifid(ParametriMifid parametriMifid,
			XMLOutputStream xmlOS) {
		
		// The base fields are written first, so the answers follow <divisaCliente> inside
		// <parametriMifid>.
		super.appendBodyParametriMifid(parametriMifid, xmlOS);
		
		// The three answers are always written, with no null check.
		xmlOS.append("<rispostaIsvap1>");
		xmlOS.append(parametriMifid.getRispostaIsvap1());
		xmlOS.append("</rispostaIsvap1>");
		
		xmlOS.append("<rispostaIsvap2>");
		xmlOS.append(parametriMifid.getRispostaIsvap2());
		xmlOS.append("</rispostaIsvap2>");
		
		xmlOS.append("<rispostaIsvap3>");
		xmlOS.append(parametriMifid.getRispostaIsvap3());
		xmlOS.append("</rispostaIsvap3>");
	}
}
