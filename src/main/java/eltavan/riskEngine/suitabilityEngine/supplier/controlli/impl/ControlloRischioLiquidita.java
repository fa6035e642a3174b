package eltavan.riskEngine.suitabilityEngine.supplier.controlli.impl;

import it.eltavan.utility.engines.EngineUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import eltavan.riskEngine.suitabilityEngine.model.RichiestaSuitability;
import eltavan.riskEngine.suitabilityEngine.model.RisultatoControllo;
import eltavan.riskEngine.suitabilityEngine.model.RisultatoControlloCompleto;
import eltavan.riskEngine.suitabilityEngine.model.SaldoSuitability;
import eltavan.riskEngine.suitabilityEngine.model.governance.BucketI;
import eltavan.riskEngine.suitabilityEngine.model.governance.ParametriCatalogoSuitabilityI;
import eltavan.riskEngine.suitabilityEngine.model.governance.impl.Bucket;
import eltavan.riskEngine.suitabilityEngine.supplier.GestoreSuitability;
import eltavan.riskEngine.suitabilityEngine.supplier.controlli.ControlloSuitabilityI;
import eltavan.riskEngine.suitabilityEngine.supplier.tmd.CalcolatoreTMD;

/**
 * Base liquidity check. Its own eseguiCheck gives every balance a passing result of 0; subclasses
 * add the bucket logic and helpers.
 */
public class ControlloRischioLiquidita extends AbstractControlloSuitability implements ControlloSuitabilityI
{

	/**
	 * Keys depend on the caller: calcolaTempiResidui(richiesta) uses getSecondoCodice, while
	 * estraiSaldiPerBucket looks up getCodiceCompleto.
	 */
	protected Map<String, Double> tempiResiduiTitoli = new HashMap<String, Double>();

	//highlights the percentage of the portfolio invested for each bucket
	private double[] percInvestite;

	private List<String> titoliErrati = new ArrayList<String>();

	public ControlloRischioLiquidita()
	{
		this.COD = "COSTIMIGL";
	}

	public void setPercInvestite(double[] percInvestite)
	{
		this.percInvestite = percInvestite;
	}

	public double[] getPercInvestite()
	{
		return percInvestite;
	}

	@Override
	public RisultatoControlloCompleto eseguiCheck(RichiestaSuitability richiesta)
	{
		List<SaldoSuitability> saldi = richiesta.getSaldiPtf();
		for(SaldoSuitability saldo : saldi)
		{
			risultato.addRisultatoControllo(saldo.getCodice(), new RisultatoControllo(getCodice(), 0, 0, 1, null));
		}

		this.setRisultato(0, 0, 1d, null, null);

		return risultato;
	}

	/**
	 * Calcola il tempo residuo di tutti i titoli del portafoglio e lo aggiunge al campo {@link #tempiResiduiTitoli}.
	 *
	 * @param richiesta
	 */
	protected void calcolaTempiResidui(RichiestaSuitability richiesta)
	{
		List<SaldoSuitability> saldi = richiesta.getSaldiPtf();
		List<SaldoSuitability> saldiDelta = richiesta.getSaldiPtfDelta();
		//saldi e saldiDelta sono in corrispondenza
		for(int index = 0; index < saldi.size(); index++)
		{
			SaldoSuitability saldo = saldi.get(index);
			SaldoSuitability saldoDelta = saldiDelta.get(index);
			//se il titolo non e' presente (anche come saldo da acquistare) il tempo residuo viene messo a 0
			if(saldo.getCtv() + saldoDelta.getCtv() <= 0)
			{
				tempiResiduiTitoli.put(saldo.getSecondoCodice(), new Double(0));
			}
			else
			{
				double tempoResiduo = 0.0;

				int illiquidoInCatalogo = 0;

				ParametriCatalogoSuitabilityI pc = GestoreSuitability.getInstance().getParametroCatalogo(saldo.getCodiceCatalogo());

				if(pc != null)
				{
					illiquidoInCatalogo = pc.getIlliquido();
				}

				// An illiquid flag on the balance overrides the catalogue value, and the catalogue
				// value overrides the default 0.
				if(saldo.getIlliquidoInCatalogo() != null)
				{
					illiquidoInCatalogo = saldo.getIlliquidoInCatalogo();
				}

				//il calcolo del tempo residuo viene eseguito solo se il titolo e' illiquido
				if(illiquidoInCatalogo == 1 && (saldo.getIlliquido() == null || saldo.getIlliquido() != 0))
				{

					//determina il modello del servizio
					String modelloServizio = richiesta.getParametriMifid().getServizio();

					double tempoDetenzione = calcolaTempoDetenzione(saldo, modelloServizio);

					//Verifica il tempo di detenzione
					if(tempoDetenzione < 0)
					{
						this.titoliErrati.add(saldo.getCodice());
					}

					tempoResiduo = calcolaTempoResiduo(saldo, modelloServizio);
				}
				tempiResiduiTitoli.put(saldo.getSecondoCodice(), new Double(tempoResiduo));
			}
		}
	}

	/**
	 * Calcola il tempo di detenzione per il titolo oggetto del saldo passato come parametro, in base al modello di mifid.
	 *
	 * @param saldo
	 * @param modelloServizio
	 * @return
	 */
	public double calcolaTempoDetenzione(SaldoSuitability saldo, String modelloServizio)
	{
		return new CalcolatoreTMD().calcolaTempoDetenzione(saldo, modelloServizio);
	}


	/**
	 * Calcola il tempo residuo per il titolo oggetto del saldo passato come parametro, in base al modello di mifid
	 *
	 * @param saldo
	 * @param modelloServizio
	 * @return
	 */
	public double calcolaTempoResiduo(SaldoSuitability saldo, String modelloServizio)
	{
		return new CalcolatoreTMD().calcolaTMD(saldo, modelloServizio);
	}

	/**
	 * Aggiunge alla descrizione del risultato la lista dei titoli nel bucket fallito.
	 *
	 * @param saldiBucketFallito
	 * 		titoli nel bucket fallito
	 */
	final protected void addDescrizioneTitoliNelBucketFallito(List<SaldoSuitability> saldiBucketFallito)
	{
		String descrizioneFinale = "\n Titoli nel bucket fallito: ";

		for(SaldoSuitability titolo : saldiBucketFallito)
		{
			// Every code is followed by a space, so the list ends with a trailing space.
			descrizioneFinale += titolo.getSecondoCodice() + " ";
		}

		String descrizioneRisultato = risultato.getRisultatoComplessivo().getDescrizione();
		if(descrizioneRisultato != null)
		{
			// An existing description is kept and the new text is appended after it.
			descrizioneFinale = descrizioneRisultato + "\n" + descrizioneFinale;
		}
		risultato.getRisultatoComplessivo().setDescrizione(descrizioneFinale);
	}

	/**
	 * @param titoliErrati
	 * 		titoli con tempo di dentenzione minore di 0: codice titolo
	 */
	final protected void addDescrizioneTitoliErrati(List<String> titoliErrati)
	{
		if(!titoliErrati.isEmpty())
		{
			String descrizioneFinale = "\n Titoli con tempo di dentenzione minore di 0: ";

			for(String codiceTitolo : titoliErrati)
			{
				descrizioneFinale += codiceTitolo + " ";
			}

			String descrizioneRisultato = this.risultato.getRisultatoComplessivo().getDescrizione();
			if(descrizioneRisultato != null)
			{
				descrizioneFinale = descrizioneRisultato + "\n" + descrizioneFinale;
			}
			this.risultato.getRisultatoComplessivo().setDescrizione(descrizioneFinale);
		}
	}

	/**
	 * Calcola il ctv totale per i saldi inclusi nel bucket considerato, diviso il ctv totale del portafoglio. Inoltre aggiunge allo stesso tempo i saldi inclusi nel
	 * bucket nel parametro out saldiNelBucket.
	 * 
	 * @param tempiResiduiTitoli
	 * @param orizzonteTemporale
	 * @param saldi
	 * @param saldiNelBucket
	 * @return
	 */
	protected double calcolaPercInvestito(Map<String, Double> tempiResiduiTitoli, BucketI orizzonteTemporale,
			List<SaldoSuitability> saldi, List<SaldoSuitability> saldiNelBucket)
	{
		//calcolo il valore nel bucket sommando i ctv dei saldi che vi rientrano
		double sommaCtv = 0.0;
		//calcolo il valore totale del ptf
		double totCtv = 0.0;
		for(SaldoSuitability saldo : saldi)
		{
			//ricerca nella tabella dei tempi residui (se fallisce si usa 0)
			Double tempoResiduo = tempiResiduiTitoli.get(saldo.getSecondoCodice());
			if(tempoResiduo == null)
			{
				tempoResiduo = new Double(0.0);
			}

			// Buckets are open at the minimum and closed at the maximum, (min, max]. A residual
			// time of exactly 0 also falls in the minimum bucket, so it may be counted by both
			// tests.
			if(orizzonteTemporale.getMinimo() < tempoResiduo
					&& tempoResiduo <= orizzonteTemporale.getMassimo()
				|| (tempoResiduo == 0.0 && orizzonteTemporale.getCodice().equals(Bucket.BUCKET_MINIMO)))
			{

				sommaCtv += saldo.getCtv();
				saldiNelBucket.add(saldo);
			}
			totCtv += saldo.getCtv();
		}

		//se il mandato ha controvalore nullo, la percentuale investita e' nulla
		return EngineUtils.areEqual(totCtv, 0.0) ? 0.0 : sommaCtv/totCtv;
	}
	
	/**
	 * Estrae i saldi che rientrano nell'orizzonte temporale da tutti i saldi a disposizione.
	 * @param tempiResiduiTitoli Una hash map costituita dal codice del titolo in chiave e il tempo residuo in valore.
	 *                           Se nella lista dei tempi dovesse mancare un codice che viene passato col saldo (es sul ptf di partenza c'è ma mancava un delta)
	 *                           viene gestito coma tempo residuo 0 (nel caso questo titolo ce l'ha anche alla fine)     
	 * @param orizzonteTemporale La frazione di tempo su cui fare la verifica
	 * @param saldi L'elenco di tutti i saldi disponibili 
	 * @return Restituisce i saldi da considerare nell'orizzonte temporale passato
	 */
	protected List<SaldoSuitability> estraiSaldiPerBucket(Map<String, Double> tempiResiduiTitoli, BucketI orizzonteTemporale,
			List<SaldoSuitability> saldi)
	{
		List<SaldoSuitability> saldiNelBucket = new ArrayList<SaldoSuitability>();
		
		// Bucket membership uses the same (min, max] rule. Zero is compared with a tolerance here,
		// unlike the exact comparison in calcolaPercInvestito.
		for(SaldoSuitability saldo : saldi)
		{
			double minimoHP = orizzonteTemporale.getMinimo();
			double massimoHP = orizzonteTemporale.getMassimo();
			
			//ricerca nella tabella dei tempi residui (se fallisce si usa 0)
			double tempoResiduo = 0;
			Double tempoResiduoInput = tempiResiduiTitoli.get(saldo.getCodiceCompleto());
			if (tempoResiduoInput != null) {
				tempoResiduo = tempoResiduoInput;
			}
			
			boolean isSaldoInBucket = minimoHP < tempoResiduo && tempoResiduo <= massimoHP; //il caso piu' generale
			//il caso del tempo residuo = 0 perche' il titolo non esiste piu' dal ptf e questo e' il primo HP
			boolean isSaldoInBucketMinimo = EngineUtils.areEqual(tempoResiduo, 0.0) && orizzonteTemporale.getCodice().equals(Bucket.BUCKET_MINIMO); 
			
			if (isSaldoInBucketMinimo || isSaldoInBucket) {
				saldiNelBucket.add(saldo);
			}
		}
		
		return saldiNelBucket;
	}
}//end class
