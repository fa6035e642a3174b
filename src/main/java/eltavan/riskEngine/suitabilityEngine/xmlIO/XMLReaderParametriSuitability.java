/*
 * SAX handler that builds ParametriSuitability objects for a Richiesta39, one per gruppoBancario
 * element. startElement creates an empty object for each container tag and keeps it in a current
 * field; endElement copies leaf values into the current object the tag belongs to and, at a
 * container's end tag, adds that object to its collection. The flags isBucketOrrizontiTemporali
 * and isInsideSoglia steer tags that appear in more than one context. Start tags not listed here
 * go to XMLReaderVar, while end tags not listed here are ignored.
 */
package eltavan.riskEngine.suitabilityEngine.xmlIO;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

import eltavan.riskEngine.suitabilityEngine.model.Richiesta39;
import eltavan.riskEngine.suitabilityEngine.model.governance.impl.AlphaRicchezza;
import eltavan.riskEngine.suitabilityEngine.model.governance.impl.BancaRete;
import eltavan.riskEngine.suitabilityEngine.model.governance.impl.Bucket;
import eltavan.riskEngine.suitabilityEngine.model.governance.impl.ComplessitaTitolo;
import eltavan.riskEngine.suitabilityEngine.model.governance.impl.ModelloServizio;
import eltavan.riskEngine.suitabilityEngine.model.governance.impl.ParametriControllo;
import eltavan.riskEngine.suitabilityEngine.model.governance.impl.ParametriSuitability;
import eltavan.riskEngine.suitabilityEngine.model.governance.impl.ProfiloEsperienza;
import eltavan.riskEngine.suitabilityEngine.model.governance.impl.ProfiloTolleranza;
import eltavan.riskEngine.suitabilityEngine.model.governance.impl.Soglia;
import eltavan.riskEngine.var.xmlIO.XMLReaderVar;
import eltavan.riskEngine.xmlIO.XMLValore;

public class XMLReaderParametriSuitability extends XMLReaderVar {

	/**
	 * Parameters of the gruppoBancario being read; replaced at each gruppoBancario start and
	 * registered in the request when codiceGruppoBancario ends, after which later children still
	 * fill the same object.
	 */
	private ParametriSuitability	parametriSuitability;
	/**
	 * Chooses the list a finished bucket joins: true after an orizzontiTemporali start, false
	 * after a situazioniFinanziarie start; it starts false, so a bucket outside both goes to the
	 * situazioni finanziarie list.
	 */
	private boolean isBucketOrrizontiTemporali =false;
	/**
	 * True between the start and end of any of the five threshold tags, so a codiceBucket in that
	 * span names the threshold's bucket instead of the current Bucket's code.
	 */
	private boolean isInsideSoglia = false;
	/**
	 * Objects under construction, one per container kind; each is replaced at its start tag and
	 * added at its end tag, to parametriSuitability except sogliaCorrente, which goes to
	 * profiloTolleranzaCorrente.
	 */
	private Soglia	sogliaCorrente;
	private ComplessitaTitolo complessitaCorrente;
	private ProfiloEsperienza profiloEsperienzaCorrente;
	private ProfiloTolleranza profiloTolleranzaCorrente;
	private ParametriControllo parametroCorrente;
	private Bucket bucketCorrente;
	private AlphaRicchezza alphaCorrente;
	/**
	 * Service model code that later costoMassimoAnnuo values are keyed by; null from a
	 * codiceModelloServizio start until its end and unchanged otherwise, so a cost after an
	 * earlier code reuses that code.
	 */
	private String currentModelloServizio=null;

	
	/* (non-Javadoc)
	 * @see org.xml.sax.helpers.DefaultHandler#startElement(java.lang.String, java.lang.String, java.lang.String, org.xml.sax.Attributes)
	 */
	public void startElement(String namespaceURI, String sName, String qName, Attributes attrs) throws SAXException {
        // Sets the superclass flag isRichiestaVar and creates the Richiesta39 that
        // codiceGruppoBancario later casts to.
        if (sName.equals("richiesta39"))  {
            this.isRichiestaVar =true;
            this.richiesta = new Richiesta39 ();
        }
        else if ((sName.equals("gruppoBancario")))  {
        	// The group's parameters are not attached to the request until codiceGruppoBancario
        	// ends.
        	this.parametriSuitability	=new ParametriSuitability ();
        }
        else if ((sName.equals("orizzontiTemporali")))  {
        	this.isBucketOrrizontiTemporali =true;
        }
        else if ((sName.equals("situazioniFinanziarie")))  {
        	this.isBucketOrrizontiTemporali =false;
        }
        else if ((sName.equals("complessitaTitolo")))  {
        	this.complessitaCorrente =new ComplessitaTitolo ();
        }
        else if ((sName.equals("profiloEsperienza")))  {
        	this.profiloEsperienzaCorrente =new ProfiloEsperienza ();
        }
        else if ((sName.equals("profiloTolleranza")))  {
        	this.profiloTolleranzaCorrente =new ProfiloTolleranza ();
        }
        else if ((sName.equals("parametroControllo")))  {
        	this.parametroCorrente =new ParametriControllo ();
        }
        else if ((sName.equals("bucket")))  {
        	this.bucketCorrente =new Bucket ();
        }
        else if ((sName.equals("alphaRicchezza")))  {
        	this.alphaCorrente =new AlphaRicchezza ();
        }
        else if ((sName.equals("codiceModelloServizio")))  {
        	this.currentModelloServizio =null;
        }
        else if (sName.equals("sogliaVarPerHP") || sName.equals("sogliaLiqPerHP") ||
        			sName.equals("sogliaVarPerSituazioneFin") || sName.equals("sogliaRCSituazioneFin") ||
        			sName.equals("sogliaLiqPerSituaizoneFin"))	{
        	// One Soglia per threshold tag; its codiceBucket and soglia children fill it, and the
        	// matching end tag hands it to profiloTolleranzaCorrente.
        	this.sogliaCorrente	=new Soglia ();
        	this.isInsideSoglia =true;
        	
        }
		else	{
			super.startElement(namespaceURI, sName, qName, attrs);
		}
	}

	public void endElement(String namespaceURI, String sName, String qName, XMLValore xmlValore) throws SAXException	{
        // The group code arrives as a double and is truncated to long for the key, e.g. 1025.0
        // becomes 1025; the cast needs richiesta to be a Richiesta39, so richiesta39 must have
        // started before.
        if (sName.equals("codiceGruppoBancario"))  {
        	((Richiesta39)this.richiesta).addParametriSuitability(new Double (
        			xmlValore.getDouble()).longValue(), this.parametriSuitability);
        }	
        else if (sName.equals("bucket"))  {
        	// Buckets are appended in document order to the list chosen by the last
        	// orizzontiTemporali or situazioniFinanziarie start.
        	if (this.isBucketOrrizontiTemporali)	{
        		this.parametriSuitability.getOrizzontiTemporali().add(this.bucketCorrente);
        	}
        	else	{
        		this.parametriSuitability.getSituazioniFinanziarie().add(this.bucketCorrente);
        	}
        }
        else if (sName.equals("sogliaRicchezza"))  {
        	
        	// An empty or absent sogliaRicchezza leaves the ricchezza at whatever AlphaRicchezza
        	// starts with, while sogliaAlpha has no such check.
        	if (xmlValore.getString() != null && !xmlValore.getString().equals("")) this.alphaCorrente.setRicchezza(xmlValore.getDouble());
        }
        else if (sName.equals("sogliaAlpha"))  {
        	
        	this.alphaCorrente.setAlpha(xmlValore.getDouble());
         }
        else if (sName.equals("alphaRicchezza"))  {
        	
        	// The alpha is added at its end, after sogliaRicchezza and sogliaAlpha have filled it.
        	this.parametriSuitability.getAlphaRicchezze().add(this.alphaCorrente);
         }
        else if (sName.equals("bancaRete"))  {
        	
        	// Each bancaRete element adds one BancaRete built from its text.
        	parametriSuitability.getBancheReti().add(new BancaRete (xmlValore.getString()));
         }
        else if (sName.equals("profiloEsperienza"))  {
        	
        	parametriSuitability.addProfiloEsperienza(this.profiloEsperienzaCorrente);
        }
        else if (sName.equals("profiloTolleranza"))  {
        	
        	parametriSuitability.addProfiloTolleranza(this.profiloTolleranzaCorrente);
         }
        else if (sName.equals("profiloMinimoIlliquidi"))  {
        	
        	parametriSuitability.setProfiloMinimoIlliquidi(xmlValore.getString());
         }
        else if (sName.equals("parametroControllo"))  {
        	
        	parametriSuitability.addParametroControllo(this.parametroCorrente);
         }
        else if (sName.equals("complessitaTitolo"))  {
        	
        	parametriSuitability.addComplessita(this.complessitaCorrente);
        }
        else if (sName.equals("codiceBucket"))  {
        	// The same tag name serves thresholds and buckets; the flag decides which object gets
        	// the code.
        	if (this.isInsideSoglia)	{
        		this.sogliaCorrente.setCodiceBucket(xmlValore.getString());
        	}
        	else	{
        		this.bucketCorrente.setCodice(xmlValore.getString());
        	}
         }
        else if (sName.equals("minimo"))  {
        	
        	// minimo and massimo always go to the current Bucket, even inside a threshold tag.
        	this.bucketCorrente.setMinimo(xmlValore.getDouble());
        }
        else if (sName.equals("massimo"))  {
        	
        	this.bucketCorrente.setMassimo(xmlValore.getDouble());
        }
        else if (sName.equals("codiceComplessita"))  {

        	this.complessitaCorrente.setCodice(xmlValore.getString());
        }
        else if (sName.equals("descrizioneComplessita"))  {

        	this.complessitaCorrente.setDescrizione(xmlValore.getString());
        }
        else if (sName.equals("codiceProfiloEsperienza"))  {

        	// codiceProfiloEsperienza sets the minimum experience profile of the current
        	// ComplessitaTitolo; the experience profile's own code comes from codiceProfiloEsp.
        	this.complessitaCorrente.setCodiceProfiloEsperienzaMinimo(xmlValore.getString());
        }
        else if (sName.equals("rispostaConoscenza"))  {

        	this.complessitaCorrente.setRispostaConoscenza(xmlValore.getString());
        }
        else if (sName.equals("costoAnnuoCompl"))  {

        	this.complessitaCorrente.setCostoAnnuo(xmlValore.getDouble());
        }
        else if (sName.equals("codiceProfiloEsp"))  {

        	this.profiloEsperienzaCorrente.setCodice(xmlValore.getString());
        }
        else if (sName.equals("descrizioneProfiloEsp"))  {

        	this.profiloEsperienzaCorrente.setDescrizione(xmlValore.getString());
        }
        else if (sName.equals("indiceProfiloEsp"))  {

        	this.profiloEsperienzaCorrente.setIndice(xmlValore.getDouble());
        }
        else if (sName.equals("sogliaMinimaFrequenza"))  {

        	this.profiloEsperienzaCorrente.setSogliaMinFrequenza(xmlValore.getDouble());
        }
        else if (sName.equals("sogliaMassimaFrequenza"))  {

        	this.profiloEsperienzaCorrente.setSogliaMaxFrequenza(xmlValore.getDouble());
        }
        else if (sName.equals("alphaFrequenza"))  {

        	this.profiloEsperienzaCorrente.setAlphaFrequenza(xmlValore.getDouble());
        }
        else if (sName.equals("codiceProfiloT"))  {

        	this.profiloTolleranzaCorrente.setCodice(xmlValore.getString());
        }
        else if (sName.equals("descrizioneProfiloT"))  {

        	this.profiloTolleranzaCorrente.setDescrizione(xmlValore.getString());
        }
        else if (sName.equals("indiceProfiloT"))  {

        	// The tolerance index is read as an int, while indiceProfiloEsp above is read as a
        	// double.
        	this.profiloTolleranzaCorrente.setIndice(xmlValore.getInt());
        }
        else if (sName.equals("sogliaVarCopertura"))  {

        	this.profiloTolleranzaCorrente.setSogliaVarCopertura(xmlValore.getDouble());
        }
        else if (sName.equals("sogliaVarCoperturaAcquisto"))  {

        	this.profiloTolleranzaCorrente.setSogliaVarCoperturaAcquisto(xmlValore.getDouble());
        }
        else if (sName.equals("sogliaVarCoperturaOrig"))  {

        	this.profiloTolleranzaCorrente.setSogliaVarCoperturaOrig(xmlValore.getDouble());
        }
        else if (sName.equals("sogliaRC"))  {

        	this.profiloTolleranzaCorrente.setSogliaRC(xmlValore.getDouble());
        }
        else if (sName.equals("sogliaVar"))  {

        	this.profiloTolleranzaCorrente.setSogliaVar(xmlValore.getDouble());
        }
        else if (sName.equals("sogliaRCTitolo"))  {

        	this.profiloTolleranzaCorrente.setSogliaRCSingoloTitolo(xmlValore.getDouble());
        }
        else if (sName.equals("descrizione"))  {

        	// descrizione fills only the ParametriControllo description; the other entities use
        	// their own description tags.
        	this.parametroCorrente.setDescrizione(xmlValore.getString());
        }
        else if (sName.equals("sogliaRCCopertura"))  {

        	this.profiloTolleranzaCorrente.setSogliaRCCopertura(xmlValore.getDouble());
        }
        else if (sName.equals("sogliaRCCoperturaAcquisto"))  {

        	this.profiloTolleranzaCorrente.setSogliaRCCoperturaAcquisto(xmlValore.getDouble());
        }
        else if (sName.equals("sogliaRCCoperturaOrig"))  {

        	this.profiloTolleranzaCorrente.setSogliaRCCoperturaOrig(xmlValore.getDouble());
        }
        else if (sName.equals("sogliaLiq"))  {

        	this.profiloTolleranzaCorrente.setSogliaLiq(xmlValore.getDouble());
        }
        else if (sName.equals("sogliaLiqCopertura"))  {

        	this.profiloTolleranzaCorrente.setSogliaLiqCopertura(xmlValore.getDouble());
        }
        else if (sName.equals("sogliaLiqCoperturaAcquisto"))  {

        	this.profiloTolleranzaCorrente.setSogliaLiqCoperturaAcquisto(xmlValore.getDouble());
        }
        else if (sName.equals("soglia"))  {

        	// The threshold's value is written to the Soglia opened by the enclosing threshold
        	// tag.
        	this.sogliaCorrente.setValore(xmlValore.getDouble());
        }
        else if (sName.equals("codiceParametro"))  {

        	this.parametroCorrente.setCodice(xmlValore.getString());
        }
        else if (sName.equals("isMigliorativo"))  {

        	// Boolean's String constructor gives true only for "true" in any letter case; any
        	// other text, or null, gives false, and the same holds for isDettaglioTitolo below.
        	this.parametroCorrente.setMigliorativoAbilitato(new Boolean (xmlValore.getString()).booleanValue());
        }
        else if (sName.equals("modalitaMigliorativa"))  {

        	this.parametroCorrente.setModalitaMigliorativa(xmlValore.getString());
        }
        else if (sName.equals("isDettaglioTitolo"))  {

        	this.parametroCorrente.setDettaglioTitoli(new Boolean (xmlValore.getString()).booleanValue());
        }
        else if (sName.equals("risposta"))  {

        	// Plain strings of knowledge answers, added in document order.
        	this.parametriSuitability.getRisposteConoscenza().add(xmlValore.getString());
        }
        else if (sName.equals("sogliaVarPerHP"))  {

        	// Each threshold end attaches the Soglia to the tolerance profile being read and
        	// clears isInsideSoglia, so a later codiceBucket goes to the Bucket again.
        	this.profiloTolleranzaCorrente.addSogliaVarPerHP(this.sogliaCorrente);
        	this.isInsideSoglia =false;
        }
        else if (sName.equals("sogliaVarPerSituazioneFin"))  {

        	this.profiloTolleranzaCorrente.addSogliaVarPerSituazioneFin(this.sogliaCorrente);
        	this.isInsideSoglia =false;
        }
        else if (sName.equals("sogliaRCSituazioneFin"))  {

        	this.profiloTolleranzaCorrente.addSogliaRCPerSituazioneFin(this.sogliaCorrente);
        	this.isInsideSoglia =false;
        }
        else if (sName.equals("sogliaLiqPerSituaizoneFin"))  {

        	this.profiloTolleranzaCorrente.addSogliaLiqPerSituazioneFin(this.sogliaCorrente);
        	this.isInsideSoglia =false;
        }
        else if (sName.equals("sogliaLiqPerHP"))  {

        	this.profiloTolleranzaCorrente.addSogliaLiqPerHP(this.sogliaCorrente);
        	this.isInsideSoglia =false;
        }
        else if (sName.equals("modelloServizio"))  {

        	// Each modelloServizio creates a ModelloServizio holding only its code.
        	ModelloServizio modello =new ModelloServizio ();
        	modello.setCodice(xmlValore.getString());
        	parametriSuitability.getModelliServizio().add (modello);
        }
        else if (sName.equals("codiceModelloServizio"))  {
        	this.currentModelloServizio =xmlValore.getString();
        }
        else if (sName.equals("costoMassimoAnnuo"))  {
        	// A cost is stored only after a codiceModelloServizio has ended with a value; the
        	// amount is boxed as Double and keyed by that code.
        	if(this.currentModelloServizio!=null)
        	this.parametriSuitability.addCostoMassimoAnnuo(this.currentModelloServizio, new Double(xmlValore.getDouble()));
        }
        else if (sName.equals("limiteConcentrazione") || sName.equals("limiteConcentrazionePO"))  {

        	// Both tag names write the same limit, so whichever ends last wins.
        	this.parametriSuitability.setLimiteConcentrazione(xmlValore.getDouble());
        }
        else if (sName.equals("sogliaRcConcentrazione"))  {
        	
        	this.profiloTolleranzaCorrente.setSogliaRcConc(xmlValore.getDouble());
        }
        else if (sName.equals("complRischio"))  {

        	this.profiloTolleranzaCorrente.setComplRischio(xmlValore.getDouble());
        }
	}

}
