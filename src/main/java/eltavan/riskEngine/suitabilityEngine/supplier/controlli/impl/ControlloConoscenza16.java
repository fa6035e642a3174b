package eltavan.riskEngine.suitabilityEngine.supplier.controlli.impl;

import it.eltavan.utility.engines.EngineUtils;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

import eltavan.riskEngine.suitabilityEngine.model.RichiestaSuitability;
import eltavan.riskEngine.suitabilityEngine.model.RispostaConoscenza;
import eltavan.riskEngine.suitabilityEngine.model.RisultatoControllo16;
import eltavan.riskEngine.suitabilityEngine.model.RisultatoControlloCompleto;
import eltavan.riskEngine.suitabilityEngine.model.SaldoSuitability;
import eltavan.riskEngine.suitabilityEngine.model.governance.impl.ParametriCatalogo16;
import eltavan.riskEngine.suitabilityEngine.supplier.GestoreSuitability;
import eltavan.riskEngine.suitabilityEngine.supplier.check.impl.CheckGestione16;
import eltavan.riskEngine.suitabilityEngine.supplier.controlli.ControlloSuitabilityI;

/**
 * <h1> Controllo per Intermediario 16 </h1>
 *
 * Conoscenza
 * 
 * Si valutano i titoli in scadenza e i titoli presenti nel portafoglio finale oggetto di
 * acquisizioni (delta acquisto). Per questi l'esito dipende dalla risposta di conoscenza
 * associata al raggruppamento di conoscenza dello strumento.
 */
public class ControlloConoscenza16 extends AbstractControlloSuitability implements ControlloSuitabilityI{
	
	/**
	 * Keys of the per-title extra info map, read by consumers of RisultatoControllo16.
	 */
	private final static String RAGGRUPPAMENTO_CONOSCENZA = "raggruppamentoConoscenza";
	private final static String RISPOSTA_CONOSCENZA = "rispostaConoscenza";
	//Da Inserire in un errore
	private final static String STRUMENTI_ESITO_CON_KO = "strumentiEsitoConKO";
	//Logger 
	private final static Logger LOGGER = Logger.getLogger(ControlloConoscenza16.class);	
	/**
	 * Answer codes. Only "1" makes a title known. "2", "3" or any other value counts as unknown.
	 */
	public final static String RISPOSTA_POSITIVA = "1";
	public final static String RISPOSTA_NEGATIVA = "2";
	public final static String RISPOSTA_NON_DATA = "3";
	
	//Costanti dei calori di covertura di base utilizzate per il risultato complessivo e per i GP
	private final static int COPERTURA_NEGATIVA = 0;
	private final static int COPERTURA_POSITIVA = 1;
	private final static double VALORE_NON_DEFINITO = -1;


	public ControlloConoscenza16() {
		COD = "CON_16";
	}
	/**
	 * Esegue il controllo di "APPROPRIATEZZA A LIVELLO DI SINGOLO ORDINE"
	 */
	@Override
	public RisultatoControlloCompleto eseguiCheck(RichiestaSuitability richiesta) {

		// Parametro necessario per conoscere se e' stato attivato il controllo migliorativo
		boolean migliorativoAbilitato = this.parametriControllo != null && this.parametriControllo.isMigliorativoAbilitato();
		
		// Valore di copertura utilizzato per il risultato complessivo del portafoglio.
		double copertura = 1d;
		
		// Flag per la categora del saldo che viene calcolato con una and fra tutti i saldi
		boolean categoriaSaldiTotaliValidi = true;	
		// Flag per la conoscenza di tutti i titoli di portafoglio
		boolean conoscenzaSaldiTotaliValidi = true;
		// Flag per la conoscenza di tutti i titoli di portafoglio con movimentaizone nel delta acquisto
		boolean ptfDeltaAcquistoConosciutoTotale = true;
		
		// Under any of these three professional-management modes the check is skipped: outcome 0,
		// and the overall extra info is marked "nonValutato" = -1.
		if (new CheckGestione16("SKIPALL").isGestioneProfessionale(richiesta)
			|| new CheckGestione16("SKIPESPCON").isGestioneProfessionale(richiesta)
			|| new CheckGestione16("SKIPESPCONCONC").isGestioneProfessionale(richiesta))
			// Gestione professionale: il controllo non viene valutato
		{
			setRisultato(0 , 0d, 0d);
			this.risultato.getRisultatoComplessivo().getExtraInfoTitolo().put("nonValutato",-1d);
			return risultato;
		} 
		
		//Ricavo le liste di saldi
		List<SaldoSuitability> saldiOriginali = richiesta.getSaldiPtfOriginale();
		List<SaldoSuitability> saldiFinali = richiesta.getSaldiPtf();
		List<SaldoSuitability> saldiDelta = richiesta.getSaldiPtfDelta();
		LinkedList<String> unknowTitolis = new LinkedList<>();

		// A tolerance of 1e-8 means negligible residual deltas do not count as movement.
		boolean almenoUnaMovimentazione = !saldiAllZeroConConpensazione(saldiDelta, 0.00000001d);
		
		// Processo solo i saldi del portafoglio finale
		if (!saldiFinali.isEmpty()) {

			// Iterazione sulla lista dei saldi delta, finali e iniziali
			for (int i = 0; i < saldiFinali.size(); i++) {

				// Messaggio del risultato
				String descrSingoloTitolo = null;
				// Flag della bontà del singolo titolo utilizzata nell'aggregazione dei GP.
				int esitoSingoloTitolo = 0;
				// Flag bontà della categoria utilizzata nell'aggregazione per il totale del portafoglio
				boolean categoriaSaldoValida = true;
				
				// Considero i saldi del portafoglio original, delta e finale
				SaldoSuitability saldoOrig = saldiOriginali.get(i);
				SaldoSuitability saldoDelta = saldiDelta.get(i);
				SaldoSuitability saldoFinale = saldiFinali.get(i);
				//Codice catalogo del titolo letto dal saldo di portafoglio
				String codiceCatalogo = saldoOrig.getCodiceCatalogo();
				String codiceCompleto = saldoOrig.getCodiceCompleto();
				boolean inScadenza = "1".equals(saldoOrig.getProperty("IN_SCADENZA"));
				
				// Si valutano i saldi in scadenza e i saldi presenti nel portafoglio finale
				// che sono oggetto di acquisto nel delta.
				boolean isSaldoDeltaAcq = saldoDelta.getCtv() > 0;
				boolean isSaldoFinale = !(EngineUtils.areEqual(saldoFinale.getCtv(),0d));
			
				// Titles flagged as expiring are always evaluated. Otherwise only titles still
				// held and bought in the delta are evaluated.
				if( inScadenza || (isSaldoFinale && isSaldoDeltaAcq) ) {
					
					// Recupero il parametro del titolo
					ParametriCatalogo16 parametroCatalogo = (ParametriCatalogo16) GestoreSuitability.getInstance().getParametroCatalogo(codiceCatalogo);

					//Variabili dipendenti dalla presenza o meno di un parametro di rilevanza a catalogo
					int coperturaTitolo;
					boolean saldoConosciuto;

					// If the parameter is null, the title is evaluated as unknown and has no
					// knowledge grouping or answer in its extra info.
					if (parametroCatalogo == null) {
						//Caso di prodotti di cui non è definita la categoria, vengono castati a forfait a false
						coperturaTitolo = COPERTURA_NEGATIVA;
						saldoConosciuto = false;
					} else {

						String conoscenza = parametroCatalogo.getConoscenza();
						
						// Il saldo con categoria nn valorizzata è valutato come sconosciuto
						// Studiare se è ragionevole per un controllo mifid
						categoriaSaldoValida = !"-1".equals(conoscenza);
						if (!categoriaSaldoValida) {
							// Saldo con categoria non valorizzata: valutato sempre KO.
							coperturaTitolo = COPERTURA_NEGATIVA;
							saldoConosciuto = false;
							conoscenzaSaldiTotaliValidi &= categoriaSaldoValida;
						} else {

							// Copertura sempre con valore 1 (sufficiente per diminuire il risultato minimo nell'aggregazione)
							// per il totale.
							coperturaTitolo = COPERTURA_POSITIVA;
							
							saldoConosciuto = isCompatibileConoscenza(parametroCatalogo,
																	  richiesta.getParametriMifidOrdinante().getRisposteConoscenza(),
																	  isSaldoDeltaAcq);
						}
					}
				
					//Aggiorno la complessiva movimentazione del delta acquisto
					if(isSaldoDeltaAcq) {
						ptfDeltaAcquistoConosciutoTotale &=saldoConosciuto;
					}

					esitoSingoloTitolo = saldoConosciuto ? 0 : 2;

					//Valutazione del migliorativo per tutti i saldi con risultato KO
					if(migliorativoAbilitato && esitoSingoloTitolo == 2 && almenoUnaMovimentazione) {
						
						// Si verifica che il movimenti delta nella categoria di conoscenza associata al prodotto sia negativa.
						// Si verifica che il saldo finale sia presente e non nullo.
						boolean isTitoloMigliorativo = categoriaSaldoValida && !isSaldoDeltaAcq;
						
						if(isTitoloMigliorativo)
							esitoSingoloTitolo = 1;
					}
											
					Map<String,Object> extraInfoTitolo = new HashMap<>();
					extraInfoTitolo.put(RAGGRUPPAMENTO_CONOSCENZA, parametroCatalogo == null ? null : parametroCatalogo.getConoscenza());
					extraInfoTitolo.put(RISPOSTA_CONOSCENZA, parametroCatalogo == null ? null : loadRispostaForStrumento(parametroCatalogo, richiesta.getParametriMifidOrdinante().getRisposteConoscenza()));
					
					//FIXME valutare la creazione di un cotruttore solo per il Risultato16
					RisultatoControllo16 r = new RisultatoControllo16(this.getCodice(), esitoSingoloTitolo, VALORE_NON_DEFINITO,
							coperturaTitolo, descrSingoloTitolo, 
							extraInfoTitolo,saldoOrig);
					
					// Description codes: "321" means an unclassified title or no matching answer.
					// "301" means an answer that is not positive. Every KO title code is collected
					// for the summary.
					if(parametroCatalogo == null){
						r.setEsito(2);
						r.setDescrizione("321");
						unknowTitolis.add(codiceCatalogo);
					}else if(!categoriaSaldoValida){
						r.setDescrizione("321");
						r.setEsito(2);
						unknowTitolis.add(parametroCatalogo.getCodice());
						categoriaSaldiTotaliValidi &= false;
					}else if (loadRispostaForStrumento(parametroCatalogo, richiesta.getParametriMifidOrdinante().getRisposteConoscenza())==null){
						r.setEsito(2);
						r.setDescrizione("321");
						unknowTitolis.add(parametroCatalogo.getCodice());						
					}
					else if(!saldoConosciuto){
						r.setEsito(2);
						r.setDescrizione("301");
						unknowTitolis.add(parametroCatalogo.getCodice());
					}else {
						// Saldo conosciuto
						r.setEsito(0);
					}
					
					
					// Esito migliorativo del singolo titolo
					if(esitoSingoloTitolo == 1)
						r.setEsito(1);

					// Inserimento nella struttura del risultato completo
					risultato.addRisultatoControllo(codiceCompleto, r);
				}
			}
		}

		// Creo l'oggetto dove sono contenuti i risultati
		double valore = VALORE_NON_DEFINITO;
		// Valutazione del risultato del controllo per il totale del portafoglio
		int esitoControllo;
		String codiceDescrizione;
		// An unclassified title takes precedence and gives "321". Otherwise any bought title that
		// is unknown gives "301". A missing answer alone does not make the overall outcome KO
		// unless it also marks a bought title unknown.
		if (!conoscenzaSaldiTotaliValidi) {
			LOGGER.debug("KO ptf complessivamente non conosciuto");
			esitoControllo = 2;
			codiceDescrizione = "321";
		} else if (!ptfDeltaAcquistoConosciutoTotale) {
			LOGGER.debug("KO ptf delta acquistocomplessivamente non conosciuto");
			esitoControllo = 2;
			codiceDescrizione = "301";
		} else {
			LOGGER.debug("OK ptf complessivamente conosciuto");
			esitoControllo = 0;
			codiceDescrizione = null;
		}
		
		//Valutazione del migliorativo del risultato complessivo
		if(migliorativoAbilitato && esitoControllo == 2 && almenoUnaMovimentazione) {
			// Valgono le categorie dei saldi e la conoscenza dei soli saldi oggetto di acquisto nel delta.
			boolean isPtfMigliorativo = categoriaSaldiTotaliValidi && ptfDeltaAcquistoConosciutoTotale;
			if(isPtfMigliorativo) {
				esitoControllo = 1;
				LOGGER.debug("ptf MIGLIORATIVO tutti i saldi delta acquisto conosciuti");
			} else {
				LOGGER.debug("ptf NON MIGLIORATIVO non tutti i saldi delta acquisto conosciuti");
			}
		}
		
		setRisultatoConDescrizione(esitoControllo, valore, copertura, codiceDescrizione,false);
		Map<String,Object> extraInfoTitolo = new HashMap<>();
		
			// Elenco separato da virgole dei codici degli strumenti con esito KO
			String extraInfo = "";
			for(String cod:unknowTitolis){
				extraInfo += ","+ cod;					
			}
			// The codes are joined with a leading comma, which is then stripped. For example A, B
			// builds ",A,B" and yields "A,B". An empty list yields "".
			extraInfo = extraInfo.replaceFirst(",", "");
			extraInfoTitolo.put(STRUMENTI_ESITO_CON_KO, extraInfo);
		// This overwrites the overall description, and extra info replaces any map set earlier.
		// The improving outcome 1 keeps the KO description code.
		risultato.getRisultatoComplessivo().setDescrizione(codiceDescrizione);
		risultato.getRisultatoComplessivo().setExtraInfoTitolo(extraInfoTitolo);

		return risultato;
	}

	// Funzione per il calcolo dell'Appropriatezza degli investimenti
	public boolean isCompatibileConoscenza(ParametriCatalogo16 parametroCatalogo, List<RispostaConoscenza> risposte, boolean isMovimentatoDeltaAcq) {
	
		if (parametroCatalogo == null)
			throw new NullPointerException("parametro catalogo nullo");
	
		if (risposte != null && !risposte.isEmpty()) {
	
			String conoscenza = parametroCatalogo.getConoscenza();
			// per poter avere una conoscenza effettiva RC a zero non e' accettabile
			if (conoscenza == null || conoscenza.length() == 0) {
				return false;
			}
			// "RC99999" counts as known regardless of the answers, although the answer list must
			// still be non-empty to reach here.
			if ("RC99999".equals(conoscenza)) {
				return true;
			}
			String codiceCatalogo = parametroCatalogo.getCodice();
			String risposta = loadRispostaForStrumento(parametroCatalogo,risposte);
			if (RISPOSTA_POSITIVA.equals(risposta)) {
				LOGGER.debug("saldo " + codiceCatalogo + " OK per risposta conoscenza (" + conoscenza + ") positiva" + (isMovimentatoDeltaAcq ? " movimentato in delta acquisto" : " non movimentato in delta acquisto"));
				// Ok per risposta positiva
				return true;
			} else {
	
				LOGGER.debug("saldo " + codiceCatalogo + " KO per risposta conoscenza (" + conoscenza + ") negativa" + (isMovimentatoDeltaAcq ? " movimentato in delta acquisto" : " non movimentato in delta acquisto"));
				// Ko per risposta negativa
				return false;
			}
	}
	
	
	
	// Nessuna risposta presente
	return false;
}
	/**
	 * Returns the raw answer for the title's knowledge grouping from the first matching code. It
	 * returns "1" for RC99999, and null when there are no answers, no grouping, or no match.
	 */
	public String loadRispostaForStrumento(ParametriCatalogo16 parametroCatalogo, List<RispostaConoscenza> risposte){

		if (parametroCatalogo == null)
			throw new NullPointerException("parametro catalogo nullo");
	
		if (risposte != null && !risposte.isEmpty()) {
	
			String conoscenza = parametroCatalogo.getConoscenza();
			// per poter avere una conoscenza effettiva RC a zero non e' accettabile
			if (conoscenza == null || conoscenza.length() == 0)
				return null;
			
			if("RC99999".equals(conoscenza))
				return "1";
			
			// Controllo sulla risposta
			for (RispostaConoscenza risposta : risposte) {
				String codiceRisposta = risposta.getCodice();
				if (codiceRisposta != null && codiceRisposta.equals(conoscenza)) {
					return risposta.getRisposta();
				}
			}
		}
		return null;
	}

	
	
	@Override
	public boolean isCheckAppropriatezza() {
		boolean res = true;
		return res;
	}

}
