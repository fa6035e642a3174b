/*
 * Parses suitability-check XML, reading each "controllo" element into its own RisultatoControllo
 * and grouping those results by check code under RisultatoControlloCompleto entries of the
 * request. startElement opens a control and endElement fills it from its child tags. When the
 * control closes, it is filed under its code and then cleared. While no control is open, those
 * same tag names fall through to the superclass handling.
 */
package eltavan.riskEngine.suitabilityEngine.xmlIO;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

import eltavan.riskEngine.suitabilityEngine.model.RisultatoControllo;
import eltavan.riskEngine.suitabilityEngine.model.RisultatoControlloCompleto;
import eltavan.riskEngine.xmlIO.XMLValore;

public class XMLReaderSuitabilityCompleto extends XMLReaderSuitability {
	/**
	 * Non-null only between a controllo start tag and its end tag, and it decides whether esito,
	 * codice and similar tags belong to the control or not.
	 */
	protected RisultatoControllo controlloCorrente;
	
	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes ) throws SAXException {
		if(localName.equals("controllo")) {
			controlloCorrente = new RisultatoControllo();
		}
		else
			super.startElement(uri, localName, qName, attributes);
		}
	@Override
	public void endElement(String uri, String localName, String qName, XMLValore valore) throws SAXException {
		if(localName.equals("esito"))  {
			// An esito seen outside any controllo is the outcome of the whole request.
			if(controlloCorrente != null)
				controlloCorrente.setEsito(valore.getInt());
			else
				richiestaSuitability.setEsito(valore.getInt());
			
		}
		else if(localName.equals("controllo")) {
			// Controls that share a code are merged into one complete result, found through the
			// map. An unseen code gets a new entry appended to the list.
			RisultatoControlloCompleto controlloCompleto = richiestaSuitability.getRisultatiControlliMap().get(controlloCorrente.getCodice());
			if(controlloCompleto== null) {
				controlloCompleto = new RisultatoControlloCompleto();
				controlloCompleto.getRisultatoComplessivo().setCodice(controlloCorrente.getCodice());
				richiestaSuitability.getRisultatiControlli().add(controlloCompleto);
			}
			
			// When the superclass has a last saldo set, the control is stored under that saldo's
			// code; otherwise it becomes the overall result for its code.
			if (lastSaldo != null) {
				controlloCompleto.addRisultatoControllo(lastSaldo.getCodice(),controlloCorrente);
			}
			else
				controlloCompleto.setRisultatoComplessivo(controlloCorrente);
			

			// Clearing it makes later codice or valore tags go to the superclass again.
			controlloCorrente = null;
			}	
			
		else if(localName.equals("codice")&& controlloCorrente != null) 
			controlloCorrente.setCodice(valore.getString());
		
		else if(localName.equals("valore")&& controlloCorrente != null) 
			controlloCorrente.setValore(valore.getDouble());
			
		else if(localName.equals("copertura")&& controlloCorrente != null) 
			controlloCorrente.setCopertura(valore.getDouble());
		
		else if(localName.equals("descrizione")&& controlloCorrente != null) 
			controlloCorrente.setDescrizione(valore.getString());
		
		else
			super.endElement(uri, localName, qName, valore);
	}

	
}
