/*
 * Turns a suitability request into an XML fragment by appending literal tags and values to an
 * XMLOutputStream, building on the ISR writer it extends. appendRichiesta picks the branch. The
 * main branch writes these blocks in order: call identifiers, an optional placement block, the
 * MiFID parameters, the list of securities with per-security check results, the overall adequacy
 * section and, for 313/314 requests, their extra outcomes. The security list is built first by
 * pairing the original and delta portfolio balances by position. Every helper is protected, so a
 * subclass can replace one block and keep the rest of the sequence, and element order in the
 * output is exactly the order of the append calls.
 */
package eltavan.riskEngine.suitabilityEngine.xmlIO;

import it.eltavan.utility.CodeUtility;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import eltavan.riskEngine.dataObject.RequestObject;
import eltavan.riskEngine.isr.model.PtfIsr;
import eltavan.riskEngine.isr.xmlIO.XMLWriterIsr;
import eltavan.riskEngine.suitabilityEngine.model.HPBucket;
import eltavan.riskEngine.suitabilityEngine.model.ParametriMifid;
import eltavan.riskEngine.suitabilityEngine.model.Richiesta313;
import eltavan.riskEngine.suitabilityEngine.model.Richiesta314;
import eltavan.riskEngine.suitabilityEngine.model.Richiesta32;
import eltavan.riskEngine.suitabilityEngine.model.RichiestaSuitability;
import eltavan.riskEngine.suitabilityEngine.model.RispostaConoscenza;
import eltavan.riskEngine.suitabilityEngine.model.RisultatoControllo;
import eltavan.riskEngine.suitabilityEngine.model.RisultatoControlloCompleto;
import eltavan.riskEngine.suitabilityEngine.model.SaldoSuitability;
import eltavan.riskEngine.var.dataObject.PTF;
import eltavan.riskEngine.xmlIO.XMLOutputStream;

public class XMLWriterSuitability extends XMLWriterIsr {

	/**
	 * Dispatches on the request code: "31" writes the full block, 313 and 314 the same block under
	 * their own tag plus their outcomes, "32" writes nothing, and any other code is silently
	 * ignored. The casts assume the code matches the concrete request class.
	 */
	public void appendRichiesta(RequestObject richiesta, XMLOutputStream xmlOS) {
		// The instanceof test sends any Richiesta313 down the 31 path whatever its code string is.
		// The code still names the wrapping element, so a request with code "313" is written as
		// <richiesta313>.
		if (richiesta.getCod().equals("31") || richiesta instanceof Richiesta313)
			appendRichiesta31((RichiestaSuitability) richiesta, xmlOS);
		else if (richiesta.getCod().equals("32"))
			appendRichiesta32((Richiesta32) richiesta, xmlOS);
	}
	
	private void appendRichiesta32(Richiesta32 richiesta, XMLOutputStream xmlOS) {
		// la richiesta 32 non produce output
		CodeUtility.fakeParamsUsage(new Object[]{richiesta,xmlOS});
	}
	
	private void appendRichiesta31(RichiestaSuitability richiesta, XMLOutputStream xmlOS) {

		// The opening and closing tags both come from getCod(), so they match only while the code
		// stays the same during the write.
		xmlOS.append("<richiesta" + richiesta.getCod() + ">");
		
		appendInfoChiamata(richiesta, xmlOS);
		
		// The placement block appears only for renewal requests. Otherwise no <collocamento>
		// element is written at all.
		if (richiesta.isRinnovoPO())
			appendCollocamento(richiesta, xmlOS);
		
		appendParametriMifid(richiesta.getParametriMifid(), xmlOS);
		
		// The list is built from the original and delta portfolios, and true asks for each
		// security's own check results.
		appendListaTitoli(richiesta, getListaTitoliRichiesta(richiesta.getPtfOriginale(), richiesta.getPtfDelta()), xmlOS, true);
		
		appendAdeguatezza(richiesta, xmlOS);
		
		// The 313/314 outcomes sit inside the request element, after the overall adequacy section.
		if (richiesta instanceof Richiesta313)
			appendEsiti313((Richiesta313) richiesta, xmlOS);
		
		xmlOS.append("</richiesta" + richiesta.getCod() + ">");
	}
	
	/**
	 * The outcomes 313 adds to the 31 block: the appropriateness outcome; for 314 also the global
	 * benefit outcome and the result of each benefit check run.
	 */
	private void appendEsiti313(Richiesta313 richiesta, XMLOutputStream xmlOS) {
		xmlOS.append("<esitoAppropriatezza>");
		xmlOS.append(richiesta.getEsitoAppropriatezza());
		xmlOS.append("</esitoAppropriatezza>");
		if (richiesta instanceof Richiesta314) {
			xmlOS.append("<beneficio><esito>");
			xmlOS.append(((Richiesta314) richiesta).getEsitoBeneficioGlobale());
			xmlOS.append("</esito>");
			// Each benefit check uses the same five-field <controllo> layout as the adequacy
			// checks.
			for (RisultatoControllo controllo : ((Richiesta314) richiesta).getRisultatiControlliBeneficio())
				appendControllo(controllo, xmlOS);
			xmlOS.append("</beneficio>");
		}
	}
	
	/**
	 * The booked and future amounts are always written. The description is written only when both
	 * the renewal result and its description are non-null.
	 */
	protected void appendCollocamento(RichiestaSuitability richiesta, XMLOutputStream xmlOS) {

		xmlOS.append("<collocamento>");

		xmlOS.append("<collocamentoCtv>");
		xmlOS.append(richiesta.getRinnovoPoPrenotati());
		xmlOS.append("</collocamentoCtv>");
		xmlOS.append("<collocamentoCtvDelta>");
		xmlOS.append(richiesta.getRinnovoPoFuturi());
		xmlOS.append("</collocamentoCtvDelta>");
		if (richiesta.getRisultatoRinnovoPO() != null && richiesta.getRisultatoRinnovoPO().getDescrizione() != null) {
			xmlOS.append("<collocamentoDescrizione>");
			xmlOS.append(richiesta.getRisultatoRinnovoPO().getDescrizione());
			xmlOS.append("</collocamentoDescrizione>");
		}

		xmlOS.append("</collocamento>");

	}

	/**
	 * Each identifier is optional, and a null one is left out entirely rather than written as an
	 * empty element.
	 */
	protected void appendInfoChiamata(RichiestaSuitability richiesta,
			XMLOutputStream xmlOS) {
		
		if (richiesta.getIdChiamata()!=null) {
			xmlOS.append("<idChiamata>");
			xmlOS.append(richiesta.getIdChiamata());
			xmlOS.append("</idChiamata>");
		}
		if (richiesta.getIdChiamante()!=null) {
			xmlOS.append("<idChiamante>");
			xmlOS.append(richiesta.getIdChiamante());
			xmlOS.append("</idChiamante>");
		}
		if (richiesta.getDescrizioneChiamata()!=null) {
			xmlOS.append("<descrizioneChiamata>");
			xmlOS.append(richiesta.getDescrizioneChiamata());
			xmlOS.append("</descrizioneChiamata>");
		}
		
	}
	
	/**
	 * Builds entries for a single portfolio with NaN in the delta slots (the delta value, the
	 * delta quantity and the delta requested value). appendAttributiTitolo treats NaN as absent,
	 * so no <ctvDelta> or <qtaDelta> is written for these entries. Every balance must be a
	 * SaldoSuitability, or the cast throws.
	 */
	protected List<SaldoSuitabilityXML> getListaTitoliPerPtf(PTF ptf) {
		List<SaldoSuitabilityXML> titoli = new ArrayList<SaldoSuitabilityXML>();
		
		for (int i=0;i<ptf.getSaldi().size();i++) {
			SaldoSuitability saldo = (SaldoSuitability) ptf.getSaldi().get(i);
			SaldoSuitabilityXML saldoXML = new SaldoSuitabilityXML(saldo.getCodiceCompleto(), saldo.getCtv(),
					Double.NaN, saldo.getQuantita(), Double.NaN, saldo.getValoreRichiesta(), Double.NaN, saldo.getIlliquido(), saldo.getDataInizio());
			titoli.add(saldoXML);
		}
				
		return titoli;
	}
	
	/**
	 * Pairs balances by index: entry i of the delta portfolio is taken to be the same security as
	 * entry i of the original. The delta list therefore needs at least as many entries as the
	 * original, or get(i) throws, and any extra delta entries are ignored. If either balance list
	 * is null, the result is an empty list, which appendListaTitoli then omits.
	 */
	protected List<SaldoSuitabilityXML> getListaTitoliRichiesta(PtfIsr ptfOriginale, PtfIsr ptfDelta) {
		List<SaldoSuitabilityXML> titoli = new ArrayList<SaldoSuitabilityXML>();
		
		if (ptfOriginale.getSaldi()!=null && ptfDelta.getSaldi()!=null) {
			for (int i=0;i<ptfOriginale.getSaldi().size();i++) {
				SaldoSuitability saldo = (SaldoSuitability) ptfOriginale.getSaldi().get(i);
				SaldoSuitability saldoDelta = (SaldoSuitability) ptfDelta.getSaldi().get(i);
				
				SaldoSuitabilityXML saldoXML = new SaldoSuitabilityXML(saldo.getCodiceCompleto(), 
						saldo.getCtv(),
						saldoDelta.getCtv(), saldo.getQuantita(), saldoDelta.getQuantita(), 
						saldo.getValoreRichiesta(), saldoDelta.getValoreRichiesta(),
						saldo.getIlliquido(), saldo.getDataInizio());
				titoli.add(saldoXML);
			}
		} 
				
		return titoli;
	}

	protected void appendListaTitoli(RichiestaSuitability richiesta, List<SaldoSuitabilityXML> listaTitoli,
			XMLOutputStream xmlOS, boolean appendAdeguatezza) {
		// A null or empty list produces no <listaTitoli> element, not an empty one.
		if (listaTitoli == null || listaTitoli.isEmpty()) {
			return;
		}
		
		xmlOS.append("<listaTitoli>");
		
		appendListaTitoliBody(richiesta, listaTitoli, xmlOS, appendAdeguatezza);
		
		xmlOS.append("</listaTitoli>");
	}

	/**
	 * The flag picks, for every security, either the version with its <adeguatezza> block or the
	 * plain one. A null list writes nothing.
	 */
	protected void appendListaTitoliBody(RichiestaSuitability richiesta, List<SaldoSuitabilityXML> listaTitoli, XMLOutputStream xmlOS, boolean appendAdeguatezza) {
		if (listaTitoli != null) {
			for (SaldoSuitabilityXML titolo : listaTitoli) {
				if (appendAdeguatezza) {
					appendTitolo(richiesta, titolo, xmlOS);
				} else {
					appendTitoloSenzaAdeguatezza(richiesta, titolo, xmlOS);
				}
			}
		}
	}
	
	protected void appendTitoloSenzaAdeguatezza(RichiestaSuitability richiesta, SaldoSuitabilityXML titolo, XMLOutputStream xmlOS) {
		
		xmlOS.append("<titolo>");
		
		appendAttributiTitolo(richiesta, titolo, xmlOS);
		
		xmlOS.append("</titolo>");
	}
	
	/**
	 * The code and value are always written. valoreRichiesta is carried in the entry but never
	 * written here.
	 */
	protected void appendAttributiTitolo(RichiestaSuitability richiesta, SaldoSuitabilityXML titolo, XMLOutputStream xmlOS) {
		
		xmlOS.append("<codice>");
		String codice = titolo.getCodiceCompleto();
		xmlOS.append(codice);
		xmlOS.append("</codice>");
		
		xmlOS.append("<ctv>");
		xmlOS.append(titolo.getCtv());
		xmlOS.append("</ctv>");
		// NaN acts as the "not present" marker for the quantity and both delta fields, so 0.0 is
		// still written while NaN is skipped.
		if (!Double.isNaN(titolo.getQuantita())) {
			xmlOS.append("<qta>");
			xmlOS.append(titolo.getQuantita());
			xmlOS.append("</qta>");
		}
		if (!Double.isNaN(titolo.getCtvDelta())) {
			xmlOS.append("<ctvDelta>");
			xmlOS.append(titolo.getCtvDelta());
			xmlOS.append("</ctvDelta>");
		}
		if (!Double.isNaN(titolo.getQuantitaDelta())) {
			xmlOS.append("<qtaDelta>");
			xmlOS.append(titolo.getQuantitaDelta());
			xmlOS.append("</qtaDelta>");
		}
		
		if (titolo.getIlliquido() != null) {
			xmlOS.append("<illiquido>");
			// intValue() drops any fractional part, for example 1.7 is written as 1.
			xmlOS.append(titolo.getIlliquido().intValue());
			xmlOS.append("</illiquido>");
		}
		
		if (titolo.getDataInizio() != null) {
			xmlOS.append("<dataInizio>");
			xmlOS.append(titolo.getDataInizio().intValue());
			xmlOS.append("</dataInizio>");
		}
	}
	
	/**
	 * Looks up this security's result in each complete check and writes only the ones found. The
	 * <adeguatezza> element is written even when no check has a result for the security.
	 */
	protected void appendTitolo(RichiestaSuitability richiesta, SaldoSuitabilityXML titolo, XMLOutputStream xmlOS) {
		
		xmlOS.append("<titolo>");
		
		appendAttributiTitolo(richiesta, titolo, xmlOS);
		
		xmlOS.append("<adeguatezza>");
		for (RisultatoControlloCompleto risultatoControlloCompleto : richiesta.getRisultatiControlli()) {
			// The lookup key is getCodice(), while the <codice> element shows getCodiceCompleto().
			// A check result must therefore be keyed by the short code to be found.
			RisultatoControllo controlloPerTitolo = risultatoControlloCompleto.getRisultatoControllo(titolo.getCodice());
			if (controlloPerTitolo != null) {
				appendControllo(controlloPerTitolo, xmlOS);
			}
		}
		xmlOS.append("</adeguatezza>");
		
		xmlOS.append("</titolo>");
	}
	
	/**
	 * Reads the map form of the results, whereas appendTitolo walks the list form. A null or empty
	 * map suppresses the whole section, including the overall outcome.
	 */
	protected void appendAdeguatezza(RichiestaSuitability richiesta, XMLOutputStream xmlOS) {
		Map<String, RisultatoControlloCompleto> controlliMap = richiesta.getRisultatiControlliMap();
		if (controlliMap == null || controlliMap.size()==0) return;
		
		xmlOS.append("<adeguatezza>");
		
		xmlOS.append("<esito>");
		xmlOS.append(richiesta.getEsito());
		xmlOS.append("</esito>");
		
		// Results come out in the map's own iteration order, which depends on the Map
		// implementation the request supplies.
		for (RisultatoControlloCompleto controlloCompleto : richiesta.getRisultatiControlliMap().values()) {
			appendControlloCompleto(controlloCompleto, xmlOS);
		}
		
		xmlOS.append("</adeguatezza>");
	}

	/**
	 * Null entries are skipped, and only the overall result of each check is written, not its
	 * per-security results.
	 */
	protected void appendControlloCompleto(
			RisultatoControlloCompleto controlloCompleto, XMLOutputStream xmlOS) {
		if (controlloCompleto == null) return;
		appendControllo(controlloCompleto.getRisultatoComplessivo(), xmlOS);
	}
	
	/** appende su xmlOS il risultato del controllo specificato */
	protected void appendControllo(RisultatoControllo controllo,
			XMLOutputStream xmlOS) {
		// All five children are always written, with no null checks, so every getter's value goes
		// straight into the element.
		xmlOS.append("<controllo>");

		xmlOS.append("<codice>");
		xmlOS.append(controllo.getCodice());
		xmlOS.append("</codice>");

		xmlOS.append("<esito>");
		xmlOS.append(controllo.getEsito());
		xmlOS.append("</esito>");

		xmlOS.append("<valore>");
		xmlOS.append(controllo.getValore());
		xmlOS.append("</valore>");

		xmlOS.append("<copertura>");
		xmlOS.append(controllo.getCopertura());
		xmlOS.append("</copertura>");

		xmlOS.append("<descrizione>");
		xmlOS.append(controllo.getDescrizione());
		xmlOS.append("</descrizione>");

		xmlOS.append("</controllo>");
	}
	
	/**
	 * A null parameter object produces no <parametriMifid> element.
	 */
	protected void appendParametriMifid(ParametriMifid parametriMifid,
			XMLOutputStream xmlOS) {
		if (parametriMifid==null) return;
		
		xmlOS.append("<parametriMifid>");
		
		appendBodyParametriMifid(parametriMifid, xmlOS);
		
		xmlOS.append("</parametriMifid>");
	}
	
	/**
	 * espCon, rischio, hpPrevalente, opLungo and opBreve are always written. The other fields
	 * appear only when set, and subclasses can append more fields after these.
	 */
	protected void appendBodyParametriMifid(ParametriMifid parametriMifid,
			XMLOutputStream xmlOS) {
		
		if (parametriMifid.getNdg()!=null) {
			xmlOS.append("<ndg>");
			xmlOS.append(parametriMifid.getNdg());
			xmlOS.append("</ndg>");
		}
		
		if (parametriMifid.getServizio()!=null) {
			xmlOS.append("<servizio>");
			xmlOS.append(parametriMifid.getServizio());
			xmlOS.append("</servizio>");
		}
		
		xmlOS.append("<espCon>");
		xmlOS.append(parametriMifid.getEspCon());
		xmlOS.append("</espCon>");
		
		if (parametriMifid.getEspGP()!=null) {
			xmlOS.append("<espGp>");
			xmlOS.append(parametriMifid.getEspGP());
			xmlOS.append("</espGp>");
		}
		if (parametriMifid.getCodiceBanca()!=null) {
			xmlOS.append("<codiceBanca>");
			xmlOS.append(parametriMifid.getCodiceBanca());
			xmlOS.append("</codiceBanca>");
		}
		
		xmlOS.append("<rischio>");
		xmlOS.append(parametriMifid.getRischio());
		xmlOS.append("</rischio>");
		
		if (parametriMifid.getRischioCredito()!=null) {
			xmlOS.append("<rischioCredito>");
			xmlOS.append(parametriMifid.getRischioCredito());
			xmlOS.append("</rischioCredito>");
		}
		
		// The boxed number is unwrapped with doubleValue(), so it is written as a double.
		if (parametriMifid.getRischioCreditoTitolo()!=null) {
			xmlOS.append("<rischioCreditoTitolo>");
			xmlOS.append(parametriMifid.getRischioCreditoTitolo().doubleValue());
			xmlOS.append("</rischioCreditoTitolo>");
		}
		
		xmlOS.append("<hpPrevalente>");
		xmlOS.append(parametriMifid.getHpPrevalente());
		xmlOS.append("</hpPrevalente>");
		
		xmlOS.append("<opLungo>");
		xmlOS.append(parametriMifid.getOpLungo());
		xmlOS.append("</opLungo>");
		
		xmlOS.append("<opBreve>");
		xmlOS.append(parametriMifid.getOpBreve());
		xmlOS.append("</opBreve>");
		
		// A birth date of 0 is treated as "not set" and the element is left out.
		if (parametriMifid.getDataNascita() != 0) {
			xmlOS.append("<dataNascita>");
			xmlOS.append(parametriMifid.getDataNascita());
			xmlOS.append("</dataNascita>");
		}
		
		if (parametriMifid.getSituazioneFinanziaria() != null) {
			xmlOS.append("<situazioneFinanziaria>");
			xmlOS.append(parametriMifid.getSituazioneFinanziaria().doubleValue());
			xmlOS.append("</situazioneFinanziaria>");
		}
		
		// Knowledge answers are wrapped in <risposteConoscenza> only when at least one exists.
		if (parametriMifid.getRisposteConoscenza()!=null && parametriMifid.getRisposteConoscenza().size()>0) {
			xmlOS.append("<risposteConoscenza>");
			
			for (RispostaConoscenza risposta : parametriMifid.getRisposteConoscenza()) {
				xmlOS.append("<rispostaPuntualeConoscenza>");
				xmlOS.append("<domanda>");
				xmlOS.append(risposta.getCodice());
				xmlOS.append("</domanda>");
				xmlOS.append("<risposta>");
				xmlOS.append(risposta.getRisposta());
				xmlOS.append("</risposta>");
				xmlOS.append("</rispostaPuntualeConoscenza>");
			}
			
			xmlOS.append("</risposteConoscenza>");
		}
		
		// The bucket list is iterated with no null guard, so it must be non-null. An empty list
		// simply writes no <hpBucket> elements.
		for (HPBucket bucket : parametriMifid.getHpBucketList()) {
			xmlOS.append("<hpBucket>");
			
			xmlOS.append("<codiceHP>");
			xmlOS.append(bucket.getCodice());
			xmlOS.append("</codiceHP>");
			
			xmlOS.append("<perc>");
			xmlOS.append(bucket.getPerc());
			xmlOS.append("</perc>");
			
			xmlOS.append("</hpBucket>");
		}
		
		if (parametriMifid.getDivisaCliente()!=null) {
			xmlOS.append("<divisaCliente>");
			xmlOS.append(parametriMifid.getDivisaCliente());
			xmlOS.append("</divisaCliente>");
		}
	}
	
	/**
	 * Writes the strategy code unconditionally, with no null check on the value.
	 */
	protected void appendCodiceStrategia(String codiceStrategia, XMLOutputStream xmlOS) {
		xmlOS.append("<codiceStrategia>");
		xmlOS.append(codiceStrategia);
		xmlOS.append("</codiceStrategia>");
	}
}
