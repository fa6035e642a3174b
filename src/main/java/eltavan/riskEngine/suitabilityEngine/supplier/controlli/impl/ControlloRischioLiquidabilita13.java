package eltavan.riskEngine.suitabilityEngine.supplier.controlli.impl;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import eltavan.riskEngine.suitabilityEngine.model.RichiestaSuitability;
import eltavan.riskEngine.suitabilityEngine.model.RisultatoControllo;
import eltavan.riskEngine.suitabilityEngine.model.RisultatoControlloCompleto;
import eltavan.riskEngine.suitabilityEngine.model.SaldoSuitability;
import eltavan.riskEngine.suitabilityEngine.model.governance.BucketI;
import eltavan.riskEngine.suitabilityEngine.supplier.GestoreSuitability;
import eltavan.riskEngine.suitabilityEngine.supplier.tmd.CalcolatoreTMD13;

/**
 * Liquidity check over the configured time buckets: each bucket's share of the final portfolio
 * value is compared with the client's allowed percentage for that bucket, with any unused
 * allowance carried from longer buckets down to shorter ones.
 */
public class ControlloRischioLiquidabilita13 extends ControlloRischioLiquidita
{

	/** nome del parametro aggiuntivo relativo all'orizzonte temporale per il quale viene verificato il rischio di liquidabilita'. */
	private final static String INFO_AGGIUNTIVA_BUCKET = "bucket";

	/** nome del parametro aggiuntivo relativo al primo bucket che ha fallito il controllo. */
	private final static String INFO_AGGIUNTIVA_PRIMO_BUCKET_FALLITO = "primoBucketFallito";

	public final static String INFO_AGGIUNTIVA_VALORI_BUCKET = "values";

	private final static int COPERTURA_POSITIVA = 1;

	//indice da usare quando si fa riferimento al fatto che nessun bucket ha fallito il controllo
	private final static int PRIMO_BUCKET_NON_FALLITO = -1;

	public ControlloRischioLiquidabilita13()
	{
		COD = "TMDMIGL_13";
	}

	@Override
	public RisultatoControlloCompleto eseguiCheck(RichiestaSuitability richiesta)
	{
		GestoreSuitability gs = GestoreSuitability.getInstance();

		boolean migliorativoAbilitato = parametriControllo != null && parametriControllo.isMigliorativoAbilitato()
																				  ? true
																				  : false;

		boolean controlloPositivo = true; //verra' messo a false se anche uno solo dei controlli per ognuno dei bucket restituisce false
		String codiceDescrizione = null;
		double valoreControllo = 0d;
		int esitoControllo = 0;

		List<BucketI> orizzontiTemporali = gs.getParametri().getOrizzontiTemporali();

		final int nHp = orizzontiTemporali.size();
		int primoBucketFallito = PRIMO_BUCKET_NON_FALLITO; //inizializzo ad un valore che indichi che nessun bucket ha fallito il controllo

		// With no time buckets there is nothing to check, so the request is rejected rather than
		// returned as a pass.
		if(nHp <= 0)
		{
			throw new RuntimeException("nessun orizzonte temporale definito");
		}

		//contiene codice, percentuale richiesta e residuo iniziale dei bucket falliti
		List<String> paramsErrori = new ArrayList<String>();

		double[] residuiFinali = new double[nHp];
		double[] residuiIniziali = new double[nHp];

		double[] cumulatePercInvestitoFinale = new double[nHp];
		double[] cumulateMifid = new double[nHp];
		double[] cumulatePercInvestitoIniziale = new double[nHp];

		double[] percInvestiteFinale = new double[nHp];

		double cumulataFinale = 0d;
		double cumulataIniziale = 0d;

		//ctv totali iniziali e finali
		double ctvTotaleFinale = 0d;
		double ctvTotaleIniziale = 0d;

		double cumulataMifid = 0d;

		String modelloServizio = richiesta.getParametriMifid().getServizio();

		List<SaldoSuitability> saldiFinali = richiesta.getSaldiPtf();
		List<SaldoSuitability> saldiIniziali = richiesta.getSaldiPtfOriginale();
		List<SaldoSuitability> saldiDelta = richiesta.getSaldiPtfDelta();
		List<SaldoSuitability> saldiDeltaAcquisto = richiesta.getSaldiPtfDeltaAcquisto();

		// The improving outcome is only considered when at least one delta balance moves by more
		// than 1E-8.
		boolean almenoUnaMovimentazione = !saldiAllZero(saldiDelta, 1E-8);

		int[] saldiDeltaAcquistoPerBucket = new int[nHp];
		Arrays.fill(saldiDeltaAcquistoPerBucket, 0);

		// Residual times are computed only from the final balances; initial and delta balances
		// missing from this map count as residual time 0 in estraiSaldiPerBucket.
		tempiResiduiTitoli = calcolaTempiResidui(modelloServizio, saldiFinali);

		List<SaldoSuitability> saldiBuckFall = new ArrayList<SaldoSuitability>();

		List<SaldoSuitability> saldiBuckFallTot = new ArrayList<SaldoSuitability>();

		//sommo tutti i CTV per determinare il valore del portafoglio
		for(SaldoSuitability s : saldiFinali)
		{
			ctvTotaleFinale += s.getCtv();
		}
		for(SaldoSuitability s : saldiIniziali)
		{
			ctvTotaleIniziale += s.getCtv();
		}

		//iterazione dei bucket dal piu' lungo al piu' breve
		for(int iHp = nHp - 1; iHp >= 0; iHp--)
		{
			boolean controlloBucketPositivo = true;

			boolean isBucket0 = iHp == 0;
			final boolean lastBucket = iHp == nHp - 1; //se e' il bucket di tempo piu' alto

			BucketI bucketI = orizzontiTemporali.get(iHp);
			double percHpBucket = richiesta.getPercHPBucketCliente(bucketI.getCodice());

			List<SaldoSuitability> saldiFinaliPerBucket = estraiSaldiPerBucket(tempiResiduiTitoli, bucketI, saldiFinali);
			List<SaldoSuitability> saldiInizialiPerBucket = estraiSaldiPerBucket(tempiResiduiTitoli, bucketI, saldiIniziali);

			saldiDeltaAcquistoPerBucket[iHp] = estraiSaldiPerBucket(tempiResiduiTitoli, bucketI, saldiDeltaAcquisto).size();

			percInvestiteFinale[iHp] = calculatePerc(ctvTotaleFinale, saldiFinaliPerBucket);

			double percInizialeCtvBucketI = calculatePerc(ctvTotaleIniziale, saldiInizialiPerBucket);

			Collections.sort(saldiFinaliPerBucket, new Comparator<SaldoSuitability>()
			{
				@Override
				public int compare(SaldoSuitability s1, SaldoSuitability s2)
				{
					return -Double.compare(s1.getCtv(), s2.getCtv());
				}
			});

			// esitoControllo is still 0 inside the loop, so this condition only tests lastBucket;
			// the longest bucket's balances are always copied into saldiBuckFallTot.
			if(lastBucket && esitoControllo != 2)
			{
				saldiBuckFallTot.addAll(saldiFinaliPerBucket);
			}

			// Carry-over example: allowance 0.30, invested 0.20 in the longest bucket gives
			// residual 0.10; the next bucket with allowance 0.10 and investment 0.25 gives 0.10 +
			// 0.10 - 0.25 = -0.05, which fails.
			double percHpBucketFinaleResiduoPrecendente = iHp == nHp - 1 ? 0 : residuiFinali[iHp + 1];
			double percHpBucketFinaleResiduo = roundDouble4TMD(percHpBucket + percHpBucketFinaleResiduoPrecendente
																	  - percInvestiteFinale[iHp]);

			residuiFinali[iHp] = percHpBucketFinaleResiduo;

			double percHpBucketInizialeResiduoPrecendente = iHp == nHp - 1 ? 0 : residuiIniziali[iHp + 1];
			double percHpBucketInizialeResiduo = roundDouble4TMD(percHpBucket + percHpBucketInizialeResiduoPrecendente
																		- percInizialeCtvBucketI);

			residuiIniziali[iHp] = percHpBucketInizialeResiduo;

			// Cumulative shares grow from the longest bucket downward, and bucket 0 is forced to 1
			// because it holds everything left.
			cumulataFinale = !isBucket0 ? cumulataFinale + percInvestiteFinale[iHp] : 1d;

			cumulatePercInvestitoFinale[iHp] = cumulataFinale;

			cumulataIniziale = !isBucket0 ? cumulataIniziale + percInizialeCtvBucketI : 1d;

			cumulatePercInvestitoIniziale[iHp] = cumulataIniziale;

			cumulataMifid = !isBucket0 ? cumulataMifid + percHpBucket : 1d;

			cumulateMifid[iHp] = roundDouble4TMD(cumulataMifid);

			// A small negative residual down to minus the round factor still counts as passing, to
			// absorb rounding.
			controlloBucketPositivo = percHpBucketFinaleResiduo >= -gs.getRoundFactor();

			controlloPositivo &= controlloBucketPositivo;

			if(!controlloBucketPositivo)
			{
				// If the failing bucket has no balances, the list from the previous failure is
				// kept.
				saldiBuckFall = saldiFinaliPerBucket != null && saldiFinaliPerBucket.size() > 0
																	  ? saldiFinaliPerBucket
																	  : saldiBuckFall;


				Collections.sort(saldiBuckFall, new Comparator<SaldoSuitability>()
				{
					@Override
					public int compare(SaldoSuitability s1, SaldoSuitability s2)
					{
						return -Double.compare(s1.getCtv(), s2.getCtv());
					}
				});

				paramsErrori.add(bucketI.getCodice());
				paramsErrori.add(String.valueOf(percHpBucket));
				paramsErrori.add(String.valueOf(residuiIniziali[iHp]));

				// Buckets are visited from longest to shortest, so after the loop this holds the
				// shortest failing index.
				primoBucketFallito = iHp;
			}

			for(SaldoSuitability saldo : saldiFinaliPerBucket)
			{
				// Balances with zero value get no per-security result.
				if(saldo.getCtv() == 0)
				{
					continue;
				}

				RisultatoControllo risultatoControllo = new RisultatoControllo(getCodice(), controlloBucketPositivo ? 0
																																 : 2,
																			   tempiResiduiTitoli.get(saldo.getCodiceCompleto()), 1d,
																			   null);

				//salvataggio del parametro aggiuntivo relativo all'orizzonte temporale per il quale viene verificato il rischio di liquidabilita';
				//vedere descrizione della costante per maggiori informazioni
				risultatoControllo.getExtraInfoTitolo().put(INFO_AGGIUNTIVA_BUCKET, bucketI.getCodice());

				risultato.addRisultatoControllo(saldo.getCodiceCompleto(), risultatoControllo);
			} //for titoli
		} //fine for bucket

		// Outcome codes: 0 pass, 1 improving, 2 fail.
		if(controlloPositivo) //se il controllo e' positivo
		{
			esitoControllo = 0;
			codiceDescrizione = "36.13ok";
		}
		else
		{
			boolean migliorativo = false;

			//se il controllo e' negativo e' necessario verificare le condizioni per renderlo migliorativo
			if(migliorativoAbilitato && almenoUnaMovimentazione)
			{
				migliorativo = eseguiCheckMigliorativo(cumulatePercInvestitoIniziale, cumulatePercInvestitoFinale, cumulateMifid,
													   saldiDeltaAcquistoPerBucket, primoBucketFallito);
			}

			if(migliorativo)
			{
				esitoControllo = 1;

				codiceDescrizione = "36.13migl";
			}
			else
			//se il controllo e' negativo e il miglioramento non e' attivo oppure i requisiti per renderlo migliorativo non sono soddisfatti
			{
				// Only on a hard fail are the failing bucket's balances added to the longest
				// bucket's balances returned as generic data.
				saldiBuckFallTot.addAll(saldiBuckFall);

				esitoControllo = 2;
				codiceDescrizione = "36.13";
			}
		}

		StringBuilder sbPercInvestitoFinale = new StringBuilder();

		boolean first = true;
		for(double value : percInvestiteFinale)
		{
			if(first)
				first = false;
			else
				sbPercInvestitoFinale.append(";");
			// Values are formatted with two decimals and joined with ';', in bucket order from
			// shortest to longest.
			sbPercInvestitoFinale.append(String.valueOf(roundDouble(value, "##0.00")));
		}

		StringBuilder sbResiduiFinali = new StringBuilder();

		first = true;
		for(double value : residuiFinali)
		{
			if(first)
				first = false;
			else
				sbResiduiFinali.append(";");
			sbResiduiFinali.append(String.valueOf(roundDouble(value, "##0.00")));
		}

		setRisultatoConDescrizione(
									  esitoControllo,
									  valoreControllo,
									  1d,
									  codiceDescrizione,
									  sbPercInvestitoFinale,
									  sbResiduiFinali);

		String codicePrimoBucketFallito = null;

		if(primoBucketFallito != PRIMO_BUCKET_NON_FALLITO)
		{
			codicePrimoBucketFallito = orizzontiTemporali.get(primoBucketFallito).getCodice();
		}

		risultato.getRisultatoComplessivo().getExtraInfoTitolo().put(INFO_AGGIUNTIVA_PRIMO_BUCKET_FALLITO, codicePrimoBucketFallito);
		risultato.getRisultatoComplessivo().getExtraInfoTitolo()
				.put(INFO_AGGIUNTIVA_VALORI_BUCKET, sbPercInvestitoFinale.toString());

		risultato.setGenericData(saldiBuckFallTot);

		return risultato;
	}

	/**
	 * Returns 0 when the total is zero, so there is no division by zero; the result is rounded to
	 * 4 decimals.
	 */
	private double calculatePerc(double ctvTotale, List<SaldoSuitability> saldiPerBucket)
	{
		if(ctvTotale == 0)
			return 0;
		double ctvBucketI = 0d;
		for(SaldoSuitability s : saldiPerBucket)
		{
			ctvBucketI += s.getCtv();
		}
		return roundDouble4TMD(ctvBucketI / ctvTotale);
	}

	/**
	 * Improving only if every cumulative final share is at most the larger of the initial and
	 * allowed shares, and no bucket longer than the shortest failing one receives purchases.
	 */
	private boolean eseguiCheckMigliorativo(double[] cumulateIniziali, double[] cumulateFinali, double[] cumulataMifid,
			int[] saldiDeltaAcquistoPerBucket, int primoBucketFallito)
	{
		//in origine true
		boolean isMigliorativo = true;

		//la percentuale cumulata investita su ogni bucket deve essere uguale o minore del massimo tra quella iniziale e quella definita nel mifid
		for(int i = 0; i < cumulateFinali.length; i++)
		{
			isMigliorativo &= cumulateFinali[i] <= Math.max(cumulateIniziali[i], cumulataMifid[i]);
		}

		//nei bucket successivi al primo bucket fallito non devono esserci acquisti
		for(int i = primoBucketFallito + 1; i < cumulateFinali.length; i++)
		{
			isMigliorativo &= saldiDeltaAcquistoPerBucket[i] == 0;
		}

		return isMigliorativo;
	}

	private Map<String, Double> calcolaTempiResidui(String modelloServizio, List<SaldoSuitability> saldiFinali)
	{
		Map<String, Double> tempiResidui = new HashMap<String, Double>();

		//per ogni saldo di portafoglio bisogna calcolare il tempo residuo (TMD)
		for(SaldoSuitability saldo : saldiFinali)
		{
			double vitaResidua = calcolaVitaResidua(modelloServizio, saldo);

			tempiResidui.put(saldo.getCodiceCompleto(), vitaResidua);
		}

		return tempiResidui;
	}

	private Double calcolaVitaResidua(String modelloServizio, SaldoSuitability saldo)
	{
		return new CalcolatoreTMD13().calcolaTMD(saldo, modelloServizio);
	}

	/**
	 * Rounds to 4 decimals by formatting and parsing back; the English locale keeps '.' as the
	 * decimal separator so Double.valueOf can parse it.
	 */
	public static double roundDouble4TMD(double d)
	{
		DecimalFormat df = new DecimalFormat("##0.0000", new DecimalFormatSymbols(Locale.ENGLISH));
		String formatted = df.format(d);
		return Double.valueOf(formatted);
	}
}
