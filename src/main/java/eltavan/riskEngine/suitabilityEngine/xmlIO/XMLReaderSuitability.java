/*
 * SAX handler that builds a suitability request from XML: startElement picks the request type and
 * opens the objects that later tags fill, and endElement writes each leaf value into the open
 * request, MiFID block, position, HP bucket or knowledge answer. Each titolo is read as a base
 * position and a delta position, and at its end endElementTitolo adds both, plus their sum, to the
 * request. Which MiFID block receives client fields depends on parametriMifidAperti, so those
 * fields must follow a MiFID block start. End tags not matched here go to XMLReaderVar; start tags
 * not matched here are not passed on.
 */
package eltavan.riskEngine.suitabilityEngine.xmlIO;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

import eltavan.riskEngine.suitabilityEngine.model.HPBucket;
import eltavan.riskEngine.suitabilityEngine.model.ParametriMifid;
import eltavan.riskEngine.suitabilityEngine.model.Richiesta31;
import eltavan.riskEngine.suitabilityEngine.model.Richiesta313;
import eltavan.riskEngine.suitabilityEngine.model.Richiesta314;
import eltavan.riskEngine.suitabilityEngine.model.Richiesta33;
import eltavan.riskEngine.suitabilityEngine.model.Richiesta34;
import eltavan.riskEngine.suitabilityEngine.model.RichiestaSuitability;
import eltavan.riskEngine.suitabilityEngine.model.RispostaConoscenza;
import eltavan.riskEngine.suitabilityEngine.model.SaldoSuitability;
import eltavan.riskEngine.var.dataObject.Saldo;
import eltavan.riskEngine.var.xmlIO.XMLReaderVar;
import eltavan.riskEngine.xmlIO.XMLValore;

public class XMLReaderSuitability extends XMLReaderVar {
	
	/**
	 * Delta side of the titolo being read; filled by ctvDelta and qtaDelta, and null between
	 * titoli.
	 */
	protected Saldo lastSaldoDelta;
	/**
	 * HP bucket being read; created at the hpBucket start and added to the open MiFID block at its
	 * end.
	 */
	protected HPBucket lastBucket;
	/**
	 * The request viewed as RichiestaSuitability, used by every suitability tag in endElement.
	 */
	protected RichiestaSuitability richiestaSuitability;
	/**
	 * True from a titolo start until its first codice ends, so only that codice names the position
	 * and codice tags elsewhere are ignored.
	 */
	protected boolean isInsideTitolo = false;
	/**
	 * Answer being read; domanda and risposta fill it, and the rispostaPuntualeConoscenza end adds
	 * it to the open MiFID block.
	 */
	protected RispostaConoscenza rispostaConoscenzaCorrente;
	/** Key (chiave) and value (valore) of the current infoAggiuntiva or parametro. */
	protected String chiaveInfoAggiuntiva;
	protected String valoreInfoAggiuntiva;
	/** The MiFID block now open (parametriMifid, parametriMifidOrdinante, parametriMifidOld or parametriMifidOrdinanteOld). */
	protected ParametriMifid parametriMifidAperti;
	
	public XMLReaderSuitability() {
		super();
	}
	
	/* (non-Javadoc)
	 * @see org.xml.sax.helpers.DefaultHandler#startElement(java.lang.String, java.lang.String, java.lang.String, org.xml.sax.Attributes)
	 */
	public void startElement(String namespaceURI, String sName, String qName, Attributes attrs) throws SAXException {
		// richiesta34 and richiesta33 only create the request; they set neither isRichiestaVar nor
		// richiestaSuitability.
		if (sName.equals("richiesta34"))  {
			this.richiesta = new Richiesta34 ();
		}
		else if (sName.equals("richiesta33"))  {
			this.richiesta = new Richiesta33 ();
		}
		else if (sName.equals("richiesta31") || sName.equals("richiesta313") || sName.equals("richiesta314"))  {
	        this.isRichiestaVar =true;
	        this.richiesta = sName.equals("richiesta31") ? new Richiesta31 () : sName.equals("richiesta313") ? new Richiesta313 () : new Richiesta314 ();
	        // Only richiesta31, 313 and 314 set richiestaSuitability, so the suitability tags that
	        // follow depend on one of these request types having been opened first.
	        this.richiestaSuitability =(RichiestaSuitability)this.richiesta;
		}
		else if (sName.equals("parametriMifid") || sName.equals("parametriMifidOrdinante") || sName.equals("parametriMifidOld") || sName.equals("parametriMifidOrdinanteOld"))  {
			ParametriMifid parametriMifid=new ParametriMifid ();
			// A MiFID block must be opened before ndg, hpBucket and the other client fields,
			// which fill the block that is open.
			if (sName.equals("parametriMifid"))
				this.richiestaSuitability.setParametriMifid(parametriMifid);
			else if (sName.equals("parametriMifidOrdinante"))
				this.richiestaSuitability.setParametriMifidOrdinante(parametriMifid);
			else if (sName.equals("parametriMifidOld"))
				this.richiestaSuitability.setParametriMifidOld(parametriMifid);
			else
				this.richiestaSuitability.setParametriMifidOrdinanteOld(parametriMifid);
			// Client fields read from here on go into this block.
			this.parametriMifidAperti =parametriMifid;
		}
		else if (sName.equals("hpBucket"))	{
			this.lastBucket =new HPBucket ();
		}
		else if (sName.equals("titolo")) {
			// Each titolo starts two fresh positions, base and delta, and sets the codice flag
			// again.
			this.lastSaldo =new SaldoSuitability ();
			this.lastSaldoDelta =new SaldoSuitability ();
			this.isInsideTitolo =true;
		}
		else if (sName.equals("rispostaPuntualeConoscenza")) {
			this.rispostaConoscenzaCorrente =new RispostaConoscenza ();
		}
	}
	
	public void endElement(String namespaceURI, String sName, String qName, XMLValore xmlValore) throws SAXException {
		// filePath and flusso cast to Richiesta34, so they hold only when richiesta34 started the
		// request; another request type throws ClassCastException.
		if (sName.equals("filePath"))  {
			((Richiesta34)this.richiesta).setFilePath(xmlValore.getString());
		}
		else if (sName.equals("flusso"))  {
			((Richiesta34)this.richiesta).setFlusso(xmlValore.getString());
		}
        else if (sName.equals("divisaCliente"))  {
        	// The client currency fills the open MiFID block and also the calculation currency, so
        	// the last divisaCliente in any block sets the currency used for calculation.
        	this.parametriMifidAperti.setDivisaCliente(xmlValore.getString());
        	this.richiestaSuitability.getParametriCalcolo().setDivisa(xmlValore.getString());
        }
		else if (sName.equals("codiceStrategia")) {
			this.richiestaSuitability.setCodiceStrategia(xmlValore.getString());
		}
		else if (sName.equals("descrizioneStrategia")) {
			this.richiestaSuitability.setDescrizioneStrategia(xmlValore.getString());
		}
		else if (sName.equals("codice"))  {
			if (this.isInsideTitolo) {
				this.lastSaldo.setCodice(xmlValore.getString());
				this.lastSaldoDelta.setCodice(xmlValore.getString());
				// The code also joins the request's set of position codes.
				this.richiestaSuitability.getCodiciTitoliSet().add(xmlValore.getString());
				this.isInsideTitolo =false;
			}
		}
		else if (sName.equals("descrizioneChiamata"))  {
			this.richiestaSuitability.setDescrizioneChiamata(xmlValore.getString());
		}
		else if (sName.equals("idChiamante"))  {
			this.richiestaSuitability.setIdChiamante(xmlValore.getString());
		}
		else if (sName.equals("idChiamata"))  {
			this.richiestaSuitability.setIdChiamata(xmlValore.getString());
		}
		else if (sName.equals("ctv"))  {
			((SaldoSuitability)this.lastSaldo).setCtv(xmlValore.getDouble());
		}
		else if (sName.equals("rispostaPuntualeConoscenza")) {
			this.parametriMifidAperti.getRisposteConoscenza().add (this.rispostaConoscenzaCorrente);
		}
		else if (sName.equals("domanda")) {
			this.rispostaConoscenzaCorrente.setCodice (xmlValore.getString());
		}
		else if (sName.equals("risposta")) {
			this.rispostaConoscenzaCorrente.setRisposta (xmlValore.getString());
		}
		else if (sName.equals("qta"))  {
			((SaldoSuitability)this.lastSaldo).setQuantita(xmlValore.getDouble());
		}
		else if (sName.equals("ctvDelta"))  {
			((SaldoSuitability)this.lastSaldoDelta).setCtv(xmlValore.getDouble());
		}
		else if (sName.equals("qtaDelta"))  {
			((SaldoSuitability)this.lastSaldoDelta).setQuantita(xmlValore.getDouble());
		}
		else if (sName.equals("illiquido"))  {
			((SaldoSuitability)this.lastSaldo).setIlliquido(xmlValore.getInt());
			((SaldoSuitability)this.lastSaldoDelta).setIlliquido(xmlValore.getInt());
		}
		else if (sName.equals("dataInizio"))  {
			((SaldoSuitability)this.lastSaldo).setDataInizio(xmlValore.getInt());
			((SaldoSuitability)this.lastSaldoDelta).setDataInizio(xmlValore.getInt());
		}
        else if (sName.equals("flagPAC"))  {
        	((SaldoSuitability)this.lastSaldo).setFlagPAC(xmlValore.getInt());
        	((SaldoSuitability)this.lastSaldoDelta).setFlagPAC(xmlValore.getInt());
        }

		else if (sName.equals("titolo"))  {
			// Builds and registers the combined position first, then drops both references so no
			// later tag can write into the positions already added.
			this.endElementTitolo();
			this.lastSaldo =null;
			this.lastSaldoDelta =null;
		}
		else if (sName.equals("ndg")) {
			this.parametriMifidAperti.setNdg(xmlValore.getString());
		}
		else if (sName.equals("situazioneFinanziaria")) {
			this.parametriMifidAperti.setSituazioneFinanziaria(new Double (xmlValore.getDouble()));
		}
		else if (sName.equals("espCon")) {
			this.parametriMifidAperti.setEspCon(xmlValore.getString());
		}
		else if (sName.equals("rischio")) {
			this.parametriMifidAperti.setRischio(xmlValore.getString());
		}
		else if (sName.equals("rischioCredito")) {
			this.parametriMifidAperti.setRischioCredito(xmlValore.getString());
		}
		else if (sName.equals("rischioCreditoTitolo")) {
			this.parametriMifidAperti.setRischioCreditoTitolo(xmlValore.getDouble());
		}
		else if (sName.equals("opLungo")) {
			this.parametriMifidAperti.setOpLungo(xmlValore.getInt());
		}
		else if (sName.equals("hpPrevalente")) {
			this.parametriMifidAperti.setHpPrevalente(xmlValore.getDouble());
		}
		else if (sName.equals("opBreve")) {
			this.parametriMifidAperti.setOpBreve(xmlValore.getInt());
		}
		else if (sName.equals("dataNascita")) {
			this.parametriMifidAperti.setDataNascita(xmlValore.getInt());
		}
		else if (sName.equals("codiceHP"))	{
			this.lastBucket.setCodice(xmlValore.getString());
		}
		else if (sName.equals("perc"))	{
			this.lastBucket.setPerc(xmlValore.getDouble());
		}
		else if (sName.equals("hpBucket"))	{
			// The bucket joins the HP list of whichever MiFID block is open at its end.
			this.parametriMifidAperti.getHpBucketList().add(this.lastBucket);
		}
		else if (sName.equals("servizio")) {
			this.parametriMifidAperti.setServizio(xmlValore.getString());
		}
        else if (sName.equals("collocamentoCtv")) {
            // Tag names differ from the setters: collocamentoCtv feeds setRinnovoPoPrenotati and
            // collocamentoCtvDelta feeds setRinnovoPoFuturi, each as an int.
            this.richiestaSuitability.setRinnovoPoPrenotati(xmlValore.getInt());
        }
        else if (sName.equals("collocamentoCtvDelta")) {
            this.richiestaSuitability.setRinnovoPoFuturi(xmlValore.getInt());
        }
		// Fields that the 313/314 checks (MPS, WIDIBA) read, and the MiFID parameters (parametro) some
		// clients' checks read.
		else if (sName.equals("regimeEsecuzione")) {
			// Any value other than the string 0, a missing one included, sets checkAppropriatezza
			// to true.
			this.richiestaSuitability.setRegimeEsecuzione(xmlValore.getString());
			// Outside regime 0 the profile is not required, so only the appropriateness checks run.
			this.richiestaSuitability.setCheckAppropriatezza(!"0".equals(xmlValore.getString()));
		}
		else if (sName.equals("checkRiprofilature")) {
			// Only the value 1 turns the check on; any other integer turns it off.
			this.richiestaSuitability.setCheckRiprofilature(xmlValore.getInt() == 1);
		}
		else if (sName.equals("parametriMifidOrdinante") || sName.equals("parametriMifidOld") || sName.equals("parametriMifidOrdinanteOld")) {
			// Fields after the block fill the client's own block again.
			this.parametriMifidAperti =this.richiestaSuitability.getParametriMifid();
		}
		else if (sName.equals("eseguiBeneficio")) {
			// True only when the value equals RichiestaSuitability.ESEGUI_BENEFICIO_TRUE.
			this.richiestaSuitability.setEseguiBeneficio(xmlValore.getInt() == RichiestaSuitability.ESEGUI_BENEFICIO_TRUE);
		}
		else if (sName.equals("applicaTrasformazionePtf")) {
			this.richiestaSuitability.setApplicaTrasformazionePtf(xmlValore.getInt() == 1);
		}
		else if (sName.equals("chiave")) {
			// chiave and valore are kept across elements, so an infoAggiuntiva or parametro
			// without its own valore reuses the previous value.
			this.chiaveInfoAggiuntiva = xmlValore.getString();
		}
		else if (sName.equals("valore")) {
			this.valoreInfoAggiuntiva = xmlValore.getString();
		}
		else if (sName.equals("infoAggiuntiva")) {
			// The current pair goes into the request's additional info at the end of
			// infoAggiuntiva.
			this.richiestaSuitability.getInfoAggiuntive().put(this.chiaveInfoAggiuntiva, this.valoreInfoAggiuntiva);
		}
		else if (sName.equals("parametro")) {
			// parametro stores the same pair in the open MiFID block instead of the request.
			this.parametriMifidAperti.setParamByKey(this.chiaveInfoAggiuntiva, this.valoreInfoAggiuntiva);
		}
		else if (sName.equals("dataQuestionario")) {
			this.parametriMifidAperti.setDataQuestionario(xmlValore.getInt());
		}
		else if (sName.equals("codiceSituazioneFinanziaria")) {
			this.parametriMifidAperti.setCodiceSituazioneFinanziaria(xmlValore.getString());
		}
		else	{
			// Any other end tag goes to XMLReaderVar.
			super.endElement(namespaceURI, sName, qName, xmlValore);
		}
	}
	
	/**
	 * Builds the combined position for the titolo just closed; it needs lastSaldo and
	 * lastSaldoDelta still set, so it runs before endElement clears them.
	 */
	protected void endElementTitolo () {
		SaldoSuitability saldoSomma =new SaldoSuitability ();
		
		// Every code field and the relationship type come from the base position only.
		saldoSomma.setCodice(this.lastSaldo.getCodice());
		saldoSomma.setSecondoCodice(((SaldoSuitability)this.lastSaldo).getSecondoCodice());
		saldoSomma.setTerzoCodice(((SaldoSuitability)this.lastSaldo).getTerzoCodice());
		saldoSomma.setQuartoCodice(((SaldoSuitability)this.lastSaldo).getQuartoCodice());
		saldoSomma.setQuintoCodice(((SaldoSuitability)this.lastSaldo).getQuintoCodice());
		saldoSomma.setSestoCodice(((SaldoSuitability)this.lastSaldo).getSestoCodice());
		saldoSomma.setSettimoCodice(((SaldoSuitability)this.lastSaldo).getSettimoCodice());
		saldoSomma.setCodiceTipoRapporto(((SaldoSuitability)this.lastSaldo).getCodiceTipoRapporto());


		// ctv and quantita are base plus delta, e.g. ctv 1000 with ctvDelta -250 gives 750, and
		// qta 10 with qtaDelta 5 gives 15.
		saldoSomma.setCtv(((SaldoSuitability)this.lastSaldo).getCtv()+((SaldoSuitability)this.lastSaldoDelta).getCtv());
		saldoSomma.setQuantita(((SaldoSuitability)this.lastSaldo).getQuantita()+((SaldoSuitability)this.lastSaldoDelta).getQuantita());
		// illiquido, dataInizio and flagPAC are taken from the base position only, even though
		// they were also written to the delta.
		saldoSomma.setIlliquido(((SaldoSuitability)this.lastSaldo).getIlliquido());
		saldoSomma.setDataInizio(((SaldoSuitability)this.lastSaldo).getDataInizio());
		saldoSomma.setFlagPAC(((SaldoSuitability)this.lastSaldo).getFlagPAC());
        
		// Hands the request the base, delta and sum positions in that order.
		this.richiestaSuitability.addTitolo((SaldoSuitability)this.lastSaldo, (SaldoSuitability)this.lastSaldoDelta,saldoSomma);
	}


}
