package eltavan.riskEngine.suitabilityEngine.supplier.controlli.impl;

import it.eltavan.utility.engines.EngineUtils;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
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
import eltavan.riskEngine.suitabilityEngine.supplier.controlli.ControlloSuitabilityI;
import eltavan.riskEngine.suitabilityEngine.supplier.tmd.CalcolatoreTMD2;

/**
 * Same bucket check as ControlloOrizzontiTemporali2. Here a single TMD map serves both portfolios,
 * and the result can be relaxed by the residual comparison plus an illiquidity rule.
 */
public class ControlloOrizzontiTemporali50 extends AbstractControlloSuitability2 implements ControlloSuitabilityI {

	public static final String BUCKET_FINALE = "BUCKET_FINALE";
	public static final String BUCKET_ORIG = "BUCKET_ORIGINALE";
	
	private DecimalFormat formatter = new DecimalFormat("0.0000", new DecimalFormatSymbols(
            Locale.ENGLISH));
	
	public ControlloOrizzontiTemporali50() {
		// This is the same code as ControlloOrizzontiTemporali2.
		this.COD = "OR_TEMP_2";              // codice
		
		descrizioniSimulazioni[2][2] = "M15"; // ptf finale -- arrotondato polarizzato
		descrizioniSimulazioni[2][1] = "M14"; // ptf finale -- arrotondato standard
		descrizioniSimulazioni[2][0] = "M13"; // ptf finale -- non arrotondato
		  
		descrizioniSimulazioni[0][0] = "M12"; // ptf iniziale -- non arrotondato
		descrizioniSimulazioni[0][2] = "M11"; // ptf iniziale -- arrotondato polarizzato
	}
	
	/**
	 * Confronta, bucket per bucket, le percentuali investite (per TMD) nel portafoglio finale e in quello
	 * originale con le percentuali HP del cliente, accumulando i residui dall'ultimo bucket al primo.
	 */
	@Override
	public RisultatoControlloCompleto eseguiCheck(RichiestaSuitability richiesta) {
		GestoreSuitability gs = GestoreSuitability.getInstance();
		int len = gs.getParametri().getOrizzontiTemporali().size();
		double valoreControllo = 0;
		String codiceErrore = null;
		List<String> paramsErrori = new ArrayList<String>();
		List<SaldoSuitability> saldiNelPrimoBucketFallito = null;
		
		List<SaldoSuitability> saldi = richiesta.getSaldiPtf();
		List<SaldoSuitability> saldiDelta = richiesta.getSaldiPtfDelta();
		// One map serves both portfolios, so an original saldo takes the TMD of the final saldo
		// with the same code. It gets 0 if there is none.
		Map<String, Double> tempiResiduiTitoli = new HashMap<String, Double>();
		for (int index = 0; index < saldi.size(); index++) {
			
			SaldoSuitability saldo = saldi.get(index);
			SaldoSuitability saldoDelta = saldiDelta.get(index);
			double tempoResiduo = new CalcolatoreTMD2().calcolaTMD(saldo, saldoDelta.getCtv(), richiesta.getDataElaborazione());
			tempiResiduiTitoli.put(saldo.getCodiceCompleto(), new Double(tempoResiduo));
		}
		
		double[] residui = new double[len];
		double[] residuiOrig = new double[len];
		double[] percInvestito = new double[len];
		double[] percInvestitoOrig = new double[len];
		double[] cumulatoPercInvestito = new double[len];
		double[] cumulatoPercInvestitoOrig = new double[len];
		
		double cumulata = 0;
		double cumulataOrig = 0;
		for (int index = len - 1; index >= 0; index--) {
			
			BucketI bucket = gs.getParametri().getOrizzontiTemporali().get(index);
			
			List<SaldoSuitability> saldiNelBucket = new ArrayList<SaldoSuitability>();
			List<SaldoSuitability> saldiOrigNelBucket = new ArrayList<SaldoSuitability>();
			
			percInvestito[index] = Double.valueOf(formatter.format(calcolaPercInvestito(bucket, richiesta.getSaldiPtf(),
                    tempiResiduiTitoli, saldiNelBucket)));
			percInvestitoOrig[index] = Double.valueOf(formatter.format(calcolaPercInvestito(bucket, richiesta.getSaldiPtfOriginale(),
					tempiResiduiTitoli, saldiOrigNelBucket)));
			cumulata += percInvestito[index];
			cumulataOrig += percInvestitoOrig[index];
			
			// Unlike ControlloOrizzontiTemporali2, bucket 0 is not forced to 1.0.
			cumulatoPercInvestito[index] = cumulata;
			cumulatoPercInvestitoOrig[index] = cumulataOrig;
			
			// segnati i saldi che appartengono a questo bucket sia nella ptf finale che nella originale
			// in questo modo si capisce meglio perchè il controllo fallisce, dato che si può vedere 
			// quali titoli sono coinvolti all'interno di ciascun bucket
			addExtraInfoBucket(saldiNelBucket, BUCKET_FINALE, bucket);
			addExtraInfoBucket(saldiOrigNelBucket, BUCKET_ORIG, bucket);
			
			// The residual carries over from index + 1 down to bucket 0, which is included here
			// and can therefore fail.
			if (index == len - 1) {
				residui[index] = Double.valueOf(formatter.format(richiesta.getPercHPBucketCliente(bucket.getCodice())
						- percInvestito[index]));
				residuiOrig[index] = Double.valueOf(formatter.format(richiesta.getPercHPBucketCliente(bucket.getCodice())
						- percInvestitoOrig[index]));
			} else {
				residui[index] = Double
						.valueOf(formatter.format(richiesta.getPercHPBucketCliente(bucket.getCodice())
								+ residui[index + 1] - percInvestito[index]));
				residuiOrig[index] = Double.valueOf(formatter.format(richiesta.getPercHPBucketCliente(bucket.getCodice())
						+ residuiOrig[index + 1] - percInvestitoOrig[index]));
			}
			
			if (EngineUtils.areEqual(Math.abs(residui[index]), 0.0)) {
				residui[index] = 0d;
			}
			if (EngineUtils.areEqual(Math.abs(residuiOrig[index]), 0.0)) {
				residuiOrig[index] = 0d;
			}
			
			if (residuiOrig[index] < -1 * GestoreSuitability.getInstance().getRoundFactor()) {
				esitoIniziale = 2;
			}
			if (residui[index] < -1 * GestoreSuitability.getInstance().getRoundFactor()) {
				esitoFinale = 2;
				codiceErrore = "30";
				paramsErrori.add(bucket.getCodice());
				paramsErrori.add(String.valueOf(richiesta.getPercHPBucketCliente(bucket.getCodice())));
				paramsErrori.add(String.valueOf(residui[index]));
				
				if (saldiNelPrimoBucketFallito == null) {
					saldiNelPrimoBucketFallito = saldiNelBucket;
					valoreControllo = residui[index];
				}
			}
		}
		
		if (esitoIniziale == 2 && esitoFinale == 2) {
			// Sets esitoFinale to 1 if at least one bucket's final residual beats the original
			// one.
			checkMigliorativo(residui, residuiOrig);
			
			// solo per i bond illiquidi..
			// se acquistato 0 di illiquido migliorativo..
			// se acquistato >0 di illiquido fallimento.
			if(esitoFinale == 1) {
				for (int index = 0; index < saldiDelta.size(); index++) {
					SaldoSuitability saldo = saldiDelta.get(index);
					// The catalogue value is read even when the saldo overrides it.
					int illiquidoInCatalogo = GestoreSuitability.getInstance().getParametroCatalogo(saldo.getCodice()).getIlliquido();
					// se valorizzata sul saldo, prevale sull'illiquidità del catalogo
					if(saldo.getIlliquidoInCatalogo() != null)
						illiquidoInCatalogo = saldo.getIlliquidoInCatalogo();
					// A positive delta on an illiquid title turns the relaxed result back into a
					// failure, unless the saldo itself has illiquido set to 0.
					if(saldo.getCtv() > 0 && illiquidoInCatalogo == 1 && 
							!(saldo.getIlliquido() != null && saldo.getIlliquido() == 0)) {
						esitoFinale = 2;
					}
				}
			}
		}
		
		// impostati i dati anche nell'oggetto risultato complessivo
		risultato.setGenericData(getCumulate(percInvestito, percInvestitoOrig));
		setRisultato(esitoFinale, valoreControllo, 1.0, codiceErrore, paramsErrori);
		
		// il controllo non è superato, viene aggiunta alla descrizione la lista dei titoli nel primo bucket fallito
		if(esitoFinale != 0)
			addDescrizioneTitoliNelBucketFallito(saldiNelPrimoBucketFallito);
		
		return risultato;
	}

	private Object getCumulate(double[] primoArray, double[] secondoArray) {
		double[] cumulate = new double[primoArray.length + secondoArray.length];
	
		for (int i = 0; i < primoArray.length; i++) {
			cumulate[i] = primoArray[i];
		}
		for (int i = 0; i < secondoArray.length; i++) {
			cumulate[primoArray.length + i] = secondoArray[i];
		}
		
		return cumulate;
	}

	private void addExtraInfoBucket(List<SaldoSuitability> saldiNelBucket, String property, BucketI bucket) {
		for (SaldoSuitability s : saldiNelBucket) {
			if(risultato.getRisultatoControllo(s.getCodiceCompleto()) == null)
				risultato.addRisultatoControllo(s.getCodiceCompleto(), new RisultatoControllo(getCodice(), 0, 1d, 1d, null));
			RisultatoControllo r = risultato.getRisultatoControllo(s.getCodiceCompleto());
			r.getExtraInfoTitolo().put(property, bucket.getCodice());
		}
		
	}

	/**
	 * When both residuals have the same sign, their absolute values are compared; when the signs
	 * are opposite, or one is zero, the final one must be greater. For example, -0.1 against -0.2
	 * gives 0.1 < 0.2, which is improved. 0.1 against -0.05 is also improved, while -0.05 against
	 * 0.1 is not.
	 */
	private void checkMigliorativo(double[] residui, double[] residuiOrig) {
		boolean migliorato = false;
		for (int i = 0; i < residui.length; i++) { 
			double rFinale = residui[i];
			double rIniziale = residuiOrig[i];
			if (rFinale * rIniziale > 0) {
				rFinale = Math.abs(rFinale);
				rIniziale = Math.abs(residuiOrig[i]);
			} else {
				rFinale = -rFinale;
				rIniziale = -rIniziale;
			}
			if (rFinale < rIniziale)
				migliorato = true;
		}
		if(migliorato)
			esitoFinale = 1;
	}
	
	// aggiunge alla descrizione i titoli nel primo bucket fallito
	private void addDescrizioneTitoliNelBucketFallito(List<SaldoSuitability> saldiBucketFallito) {
		String descrizioneFinale = "\n Titoli nel bucket fallito: ";
		for(SaldoSuitability titolo : saldiBucketFallito) {
			// Lists getSecondoCodice, whereas ControlloOrizzontiTemporali2 lists
			// getCodiceCompleto.
			descrizioneFinale += titolo.getSecondoCodice() + " ";
		}

		String descrizioneRisultato = risultato.getRisultatoComplessivo().getDescrizione();
		if(descrizioneRisultato != null)
			descrizioneFinale = descrizioneRisultato + "\n" + descrizioneFinale;

		risultato.getRisultatoComplessivo().setDescrizione(descrizioneFinale);
	}

	// ritorna la percentuale invesitita nell'orizzonte temporale
	// aggiunge inoltre a saldiNelBucket i saldi che ricadono nell'orizzonte
	private double calcolaPercInvestito(BucketI orizzonteTemporale, List<SaldoSuitability> saldi,
			Map<String, Double> tempiResiduiTitoli, List<SaldoSuitability> saldiNelBucket) {

		double sommaCtv = 0;
        double totCtv = 0;
        Double tempoResiduo;
        for (SaldoSuitability saldo : saldi) {
            tempoResiduo = tempiResiduiTitoli.get(saldo.getCodiceCompleto());
            if(tempoResiduo == null)
            	tempoResiduo = new Double(0);
            
            // Same half-open [minimo, massimo) range on the rounded TMD as in
            // ControlloOrizzontiTemporali2.
            if (orizzonteTemporale.getMinimo() <= Math.round(tempoResiduo.doubleValue()) 
                    && orizzonteTemporale.getMassimo() > Math.round(tempoResiduo.doubleValue())) {
                sommaCtv += saldo.getCtv();
                if(saldiNelBucket!=null)
                	saldiNelBucket.add(saldo);
            }
            totCtv += saldo.getCtv();
        }
        // A zero total returns 0 rather than dividing by zero.
        if (EngineUtils.areEqual(totCtv, 0.0))
            return 0;
        return sommaCtv / totCtv;
    }

	
	
}
