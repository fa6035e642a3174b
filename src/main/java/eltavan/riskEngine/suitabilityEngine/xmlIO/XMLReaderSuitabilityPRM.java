/*
 * Reads the PRM variant of a suitability request. It creates a Richiesta31PRM when richiesta31
 * opens, and after the superclass has handled each end tag, it copies the three rispostaIsvap
 * answers as integers into the request's MiFID parameters.
 */
package eltavan.riskEngine.suitabilityEngine.xmlIO;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

import eltavan.riskEngine.suitabilityEngine.model.Richiesta31PRM;
import eltavan.riskEngine.suitabilityEngine.model.RichiestaSuitability;
import eltavan.riskEngine.xmlIO.XMLValore;

public class XMLReaderSuitabilityPRM extends XMLReaderSuitability {


	
	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
		if(localName.equals("richiesta31")) {
			// The same PRM object is kept in both richiesta and richiestaSuitability, so
			// superclass code filling either field writes to it.
			isRichiestaVar = true;
			richiesta = new Richiesta31PRM();
			richiestaSuitability = (RichiestaSuitability) richiesta;
		}
		else
			super.startElement(uri,localName,qName,attributes);
		
		
	}
	@Override	
	public void endElement(String uri, String localName, String qName, XMLValore valore) throws SAXException {
		
		// The superclass runs first for every end tag, including the three handled below.
		super.endElement(uri,localName,qName,valore);
		
		if(localName.equals("rispostaIsvap1")) {
			richiestaSuitability.getParametriMifid().setRispostaIsvap1(valore.getInt());
		} else if(localName.equals("rispostaIsvap2")) {
			richiestaSuitability.getParametriMifid().setRispostaIsvap2(valore.getInt());
		} else if(localName.equals("rispostaIsvap3")) {
			richiestaSuitability.getParametriMifid().setRispostaIsvap3(valore.getInt());
		}
	}

	

}
