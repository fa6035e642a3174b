package eltavan.riskEngine.suitabilityEngine.supplier.controlli.impl;

import it.eltavan.utility.engines.EngineUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

import eltavan.riskEngine.isr.model.PtfIsr;
import eltavan.riskEngine.suitabilityEngine.model.RichiestaSuitability;
import eltavan.riskEngine.suitabilityEngine.model.RispostaConoscenza;
import eltavan.riskEngine.suitabilityEngine.model.RisultatoControllo;
import eltavan.riskEngine.suitabilityEngine.model.RisultatoControlloCompleto;
import eltavan.riskEngine.suitabilityEngine.model.SaldoSuitability;
import eltavan.riskEngine.suitabilityEngine.model.governance.impl.ParametriCatalogo11;
import eltavan.riskEngine.suitabilityEngine.supplier.GestoreErrori;
import eltavan.riskEngine.suitabilityEngine.supplier.GestoreSuitability;
import eltavan.riskEngine.suitabilityEngine.supplier.controlli.ControlloSuitabilityI;

/**
 * Checks knowledge ("Conoscenza") per security in the final portfolio. It produces one result per
 * held balance, one per movimented GP aggregating code, and an overall outcome. Outcomes are 0 OK,
 * 1 improving, 2 KO.
 */
public class ControlloConoscenza11 extends AbstractControlloSuitability
		implements ControlloSuitabilityI {

	public static final Logger logger = Logger.getLogger(ControlloConoscenza11.class);

	
	private final static int COPERTURA_NEGATIVA = 0;
	private final static int COPERTURA_POSITIVA = 1;
	//NOTA: per ora non utilizzata
	@SuppressWarnings({ "unused" })
	private final static int COPERTURA_UNKNOWN = -1;

	private static final String RISPOSTA_POSITIVA = "1";

	private static final double VALORE_NON_DEFINITO = -1;

	/**
	 * This is instance state set on each call and read later in the loop, so one instance shared
	 * across concurrent requests would mix questionnaire types.
	 */
	private boolean isQuestionarioNew = false;
	
	public ControlloConoscenza11() {
		this.COD = "CON_11";
	}

	/**
	 * Esegue il controllo di "Conoscenza" per tutti i titoli di portafoglio.
	 * 
	 * Per i titoli di portafoglio la valutazione dell'appropriatezza degli investimenti avviene controllando
	 * che per il titolo la risposta alla domanda di "Conoscenza" associata al suo ramo di attività sia positiva.
	 * Nel caso uno anche uno solo dei titoli sia sconosciuto allora si deve ritenere il portafoglio sconosciuto.
	 */
	@Override
	public RisultatoControlloCompleto eseguiCheck(RichiestaSuitability richiesta) {

		// Parametro necessario per conoscere se e' stato attivato il controllo migliorativo
		boolean migliorativoAbilitato = this.parametriControllo != null && this.parametriControllo.isMigliorativoAbilitato();
		
		// Valore di copertura utilizzato per il risultato complessivo del portafoglio.
		double copertura = 1d;

		// Tutti i Gestioni patrimoniali con almeno un saldo movimentato nell'ultima operazione
		// sulla coppia < "codice aggregante". Sono presenti solo i parametri relativi ai GP
		// che sono movimentati.
		Map<String, Integer> esitiGp = new HashMap<String, Integer>();

		// Flag per la categora del saldo che viene calcolato con una and fra tutti i saldi
		boolean categoriaSaldiTotaliValidi = true;	
		// Flag per la conoscenza di tutti i titoli di portafoglio
		boolean ptfFinaleConosciutoTotale = true;
		// Flag per la conoscenza di tutti i titoli di portafoglio con movimentaizone nel delta acquisto
		boolean ptfDeltaAcquistoConosciutoTotale = true;
		
		//Ricavo le liste di saldi
		List<SaldoSuitability> saldiOriginali = richiesta.getSaldiPtfOriginale();
		// The original, final and delta lists are read by the same index i, so they must be
		// aligned and at least as long as the final list, or get(i) throws.
		List<SaldoSuitability> saldiFinali = richiesta.getSaldiPtf();
		List<SaldoSuitability> saldiDelta = richiesta.getSaldiPtfDelta();

		// The improving (migliorativo) downgrade from 2 to 1 applies only when the delta moves at
		// least one balance.
		boolean almenoUnaMovimentazione = !saldiAllZero(saldiDelta);
		
		// Leggo il valore del parametro corrispondente al tipo della risposta ricevuta
		String tipoQuestionario = richiesta.getParametriMifid().getParamByKey("TIPO_QUESTIONARIO");
		// Esito positivo se il valore del parametroÈ pari a 1 (questionario nuovo)
		if(tipoQuestionario != null)
			isQuestionarioNew = tipoQuestionario.equals(RISPOSTA_POSITIVA);
		
		// Processo solo i saldi del portafoglio finale
		if (!saldiFinali.isEmpty()) {

			GestoreErrori ge = GestoreErrori.getInstance();

			// Recupero tutti i saldi di portafogli di Gestioni patrimoniali
			// movimentati su codice aggregante nell'ultima operazione
			// Mettendoli a OK inizialmente

			Map<String, PtfIsr> mapPtfPerCodiceAggregante = richiesta.getPtfPerCodiceAggregante();
			// Each GP aggregating code with at least one movimented balance is seeded at 0. The
			// later lookup reads this entry, and a GP code reached in the loop without a seed
			// is not aggregated.
			if (mapPtfPerCodiceAggregante != null) {
				for (Map.Entry<String, PtfIsr> ptfPerCodiceAggreganti : mapPtfPerCodiceAggregante.entrySet()) {
					String codiceAggregante = ptfPerCodiceAggreganti.getKey();
					boolean isGp = ParametriCatalogo11.isGp(codiceAggregante);
					boolean almenoUnSaldoMovimentato = !saldiAllZero(convertToSaldoSuitabilityList(ptfPerCodiceAggreganti.getValue().getSaldi()));
					if(isGp && almenoUnSaldoMovimentato) {
						esitiGp.put(codiceAggregante, 0);
					}

				}
			}
			
			// Only positions still held in the final portfolio are evaluated. Fully sold positions
			// add no per-title result.
			for (int i = 0; i < saldiFinali.size(); i++) {

				// Codice categora letto dai parametri, se rimane a null allora non e' stato trovato.
				String categoria = null;
				// Messaggio del risultato
				String descrSingoloTitolo = null;
				// Flag della bontà del singolo titolo utilizzata nell'aggregazione dei GP.
				int esitoSingoloTitolo = 0;
				// Flag bontà della categoria utilizzata nell'aggregazione per il totale del portafoglio
				boolean categoriaSaldoValida = true;
				
				// Considero i saldi del portafoglio original, delta e finale
				SaldoSuitability saldoOrig = saldiOriginali.get(i);
				// A purchase is a positive delta in either ctv or quantity. A sale, or no
				// movement, leaves the title eligible to be improving.
				SaldoSuitability saldoDelta = saldiDelta.get(i);
				SaldoSuitability saldoFinale = saldiFinali.get(i);
				//Codice catalogo del titolo letto dal saldo di portafoglio
				String codiceCatalogo = saldoOrig.getCodiceCatalogo();
				String codiceCompleto = saldoOrig.getCodiceCompleto();
				
				//Verifico se il saldo è presente nel portafoglio finale
				// (controvalore o quantita' non nulli)
				boolean isSaldoFinale = !(EngineUtils.areEqual(saldoFinale.getCtv(),0)) || !(EngineUtils.areEqual(saldoFinale.getQuantita(),0));
				if (isSaldoFinale) {

					// Verifichiamo se c'e' stato un acquisto di questo saldo
					boolean isSaldoDeltaAcq = saldoDelta.getCtv() > 0 || saldoDelta.getQuantita() > 0;
					
					// Recupero il parametro del titolo
					ParametriCatalogo11 parametroCatalogo = (ParametriCatalogo11) GestoreSuitability.getInstance().getParametroCatalogo(codiceCatalogo);

					//Variabili dipendenti dalla presenza o meno di un parametro di rilevanza a catalogo
					int coperturaTitolo;
					boolean saldoConosciuto;

					// A title with no catalogue parameter counts as unknown but leaves
					// categoriaSaldiTotaliValidi true, so the overall KO comes from
					// ptfFinaleConosciutoTotale with no description code.
					if (parametroCatalogo == null) {
						//Caso di prodotti di cui non è definita la categoria, vengono castati a forfait a false
						coperturaTitolo = COPERTURA_NEGATIVA;
						saldoConosciuto = false;
					} else {

						categoria = parametroCatalogo.getCategoria();
						
						// The new questionnaire uses the second category. This must match the
						// choice made inside isCompatibileConoscenza, which repeats it.
						if(isQuestionarioNew)
							// Recupero della categoria aggiornata per il questionario nuovo
							categoria = parametroCatalogo.getCategoria_2();
						
						
						// Il saldo con categoria nn valorizzata è valutato come sconosciuto
						// Studiare se è ragionevole per un controllo mifid
						categoriaSaldoValida = !"N/A".equals(categoria);
						// "N/A" marks an uncategorised title. It makes the whole portfolio KO with
						// description "42.11", and the overall improving check can never lift
						// that.
						if (!categoriaSaldoValida) {
							// Saldo con categoria non valorizzata: valutato sempre KO.
							coperturaTitolo = COPERTURA_NEGATIVA;
							saldoConosciuto = false;
							categoriaSaldiTotaliValidi &= false;
						} else {

							// Copertura sempre con valore 1 (sufficiente per diminuire il risultato minimo nell'aggregazione)
							// per il totale.
							coperturaTitolo = COPERTURA_POSITIVA;
							
							saldoConosciuto = isCompatibileConoscenza(parametroCatalogo,
																	  richiesta.getParametriMifid().getRisposteConoscenza(),
																	  isSaldoDeltaAcq,
																	  isQuestionarioNew);

						}

					}
					
					//Costruisco il risultato del controllo completo
					if(isSaldoFinale)
						//Aggiorno la conoscenza complessiva del porfolio finale
						ptfFinaleConosciutoTotale &= saldoConosciuto;
					if(isSaldoDeltaAcq) {
						//Aggiorno la complessiva movimentazione del delta acquisto
						ptfDeltaAcquistoConosciutoTotale &=saldoConosciuto;
					}
					//Forzo casi particolari
					if(( categoriaSaldoValida) && (!saldoConosciuto)) {
						// KO messages differ: "42.11.saldo.ko" for a known category with a
						// negative or missing answer, "42.11.saldo.ko.nonCat" for an N/A category.
						esitoSingoloTitolo = 2;
						descrSingoloTitolo = ge.formatErrore("42.11.saldo.ko",codiceCatalogo,categoria );
					} else if(!categoriaSaldoValida) {
						esitoSingoloTitolo = 2;
						descrSingoloTitolo = ge.formatErrore("42.11.saldo.ko.nonCat",codiceCatalogo);
					}

					//Valutazione del migliorativo per tutti i saldi con risultato KO
					if(migliorativoAbilitato && esitoSingoloTitolo == 2 && almenoUnaMovimentazione) {
						
						//TODO: studiare se questa valutazione deve essere totale o solamente dei singoli prodotti
						// Il titolo e' migliorativo se ha una categoria valida e non e' oggetto di acquisto nel delta.
						boolean isTitoloMigliorativo = categoriaSaldoValida && !isSaldoDeltaAcq;
						
						// Only titles that are held but not bought are downgraded to 1. Buying an
						// unknown title stays KO.
						if(isTitoloMigliorativo)
							esitoSingoloTitolo = 1;
					}

					if(esitoSingoloTitolo > 0) {
						String codiceAggregante = saldoFinale.getCodiceAggregante();
						if(ParametriCatalogo11.isGp(codiceAggregante) ) {
							Integer esitoGpCorrente = esitiGp.get(codiceAggregante);
							// A GP takes the worst outcome among its titles. For example, titles
							// at 1 and 2 under the same aggregating code give 2.
							if(esitoGpCorrente != null && esitoSingoloTitolo > esitoGpCorrente) {
								esitiGp.put(codiceAggregante, esitoSingoloTitolo);
							}
						}
					}
					
					risultato.addRisultatoControllo(codiceCompleto,
							new RisultatoControllo(this.getCodice(), esitoSingoloTitolo, VALORE_NON_DEFINITO,
									coperturaTitolo, descrSingoloTitolo));

				}
				
			}

		}

		// Creo l'oggetto dove sono contenuti i risultati
		double valore = 0d;
		// Valutazione del risultato del controllo per il totale del portafoglio
		int esitoControllo;
		String codiceDescrizione;
		// The N/A category check is tested first so its specific description code wins over a
		// plain unknown portfolio.
		if (!categoriaSaldiTotaliValidi) {
			logger.debug("KO ptf complessivamente non conosciuto");
			esitoControllo = 2;
			codiceDescrizione = "42.11";
		}  else if (!ptfFinaleConosciutoTotale) {
			logger.debug("KO ptf complessivamente non conosciuto");
			esitoControllo = 2;
			codiceDescrizione = null;
		} else {
			logger.debug("OK ptf complessivamente conosciuto");
			esitoControllo = 0;
			codiceDescrizione = null;
		}

		//Valutazione del migliorativo del risultato complessivo
		if(migliorativoAbilitato && esitoControllo == 2 && almenoUnaMovimentazione) {
			// Valgono le categorie dei saldi e la conoscenza dei soli saldi oggetto di acquisto nel delta.
			boolean isPtfMigliorativo = categoriaSaldiTotaliValidi && ptfDeltaAcquistoConosciutoTotale;
			// The improving check needs valid categories and every bought title known. Held
			// unknown titles are then tolerated and the result is 1.
			if(isPtfMigliorativo) {
				esitoControllo = 1;
				logger.debug("ptf MIGLIORATIVO tutti i saldi delta acquisto conosciuti");
			} else {
				logger.debug("ptf NON MIGLIORATIVO non tutti i saldi delta acquisto conosciuti");
			}
		}

		setRisultatoConDescrizione(esitoControllo, valore, copertura, codiceDescrizione, true);
		
		// GP results carry value 0 and coverage -1, the reverse order of the per-title results.
		if(! esitiGp.isEmpty()) {
			for(Map.Entry<String, Integer> entryEsitoGp: esitiGp.entrySet()) {

				String codiceAggregante = entryEsitoGp.getKey();
				Integer esitoGP = entryEsitoGp.getValue();		
				//Nota: per il momento non si devono valutare descrizioni per i GP
				String descrizioneEsitoGp = null;

				//Aggiunta dei risultati per le Gestioni patrimoniali
				SaldoSuitability saldoGp = new SaldoSuitability();
				saldoGp.initCodici11byCodAggr(codiceAggregante);
				String codiceCompletoGp = saldoGp.getCodiceCompleto();

				risultato.addRisultatoControllo(codiceCompletoGp,
						new RisultatoControllo(this.getCodice(), esitoGP, 0d,
								VALORE_NON_DEFINITO, descrizioneEsitoGp));

			}
		}
		
		// Si ritorna l'oggetto che avrà risulatto e descrizione popolati
		return risultato;
	}





	/**
	 * Matches the first answer whose code equals the title category. A "1" answer is known, and
	 * any other answer is unknown. Null or empty answers, or an empty or null category, give
	 * false. Any later duplicate answers are ignored.
	 */
	public static boolean isCompatibileConoscenza(ParametriCatalogo11 parametroCatalogo, List<RispostaConoscenza> risposte, boolean isMovimentatoDeltaAcq, boolean isQuestionarioNew) {

		if (parametroCatalogo == null)
			throw new NullPointerException("parametro catalogo nullo");

		if (risposte != null && !risposte.isEmpty()) {

			String categoria = parametroCatalogo.getCategoria();
			
			if(isQuestionarioNew)
				//Applico la categoria aggiornata per il questionario nuovo
				categoria = parametroCatalogo.getCategoria_2();
			// Se la categoria non ha un valore impostato, allora KO.
			if (categoria == null || categoria.length() == 0) {
				return false;
			}

			String codiceCatalogo = parametroCatalogo.getCodice();

			// Controllo sulla risposta
			for (RispostaConoscenza risposta : risposte) {

				String codiceRisposta = risposta.getCodice();
				if (codiceRisposta != null && codiceRisposta.equals(categoria)) {

					if (RISPOSTA_POSITIVA.equals(risposta.getRisposta())) {

						logger.debug("saldo " + codiceCatalogo + " OK per risposta conoscenza (" + categoria + ") positiva" + (isMovimentatoDeltaAcq ? " movimentato in delta acquisto" : " non movimentato in delta acquisto"));
						// Ok per risposta positiva
						return true;
					} else {

						logger.debug("saldo " + codiceCatalogo + " KO per risposta conoscenza (" + categoria + ") negativa" + (isMovimentatoDeltaAcq ? " movimentato in delta acquisto" : " non movimentato in delta acquisto"));
						// Ko per risposta negativa
						return false;
					}
				}
			}

			logger.debug("saldo " + codiceCatalogo + " KO per risposta conoscenza (" + categoria + ") non specificata" + (isMovimentatoDeltaAcq ? " movimentato in delta acquisto" : " non movimentato in delta acquisto"));

		}

		// Nessuna risposta presente
		return false;
	}

}
