/*
 * Checks a portfolio against the client's target share for each time-horizon bucket, with the
 * buckets taken from the shared GestoreSuitability parameters. eseguiCheck first computes a
 * residual maturity for each position with CalcolatoreTMD53. It then walks the buckets from last
 * to first and measures, for both the final and the original portfolio, the share of value whose
 * rounded maturity falls in each bucket. Unspent target share carries from each bucket into the
 * one before it, and a negative residual fails the check. When both portfolios fail,
 * checkMigliorativo can soften the final outcome; the inherited risultato collects per-title
 * bucket tags, the residual arrays and the error text.
 */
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
import eltavan.riskEngine.suitabilityEngine.supplier.tmd.CalcolatoreTMD53;

/**
 * 
 * ControlloOrizzontiTemporali ad architettura unificata, parte di verifiche MiFID.    
 * Questa versione del controllo utilizza il calcolatore unificato dei tmd {@link CalcolatoreTMD53} 
 * e l'elenco degli orizzonti temporali settato nel gestore dei parametri.  
 * 
 */
public class ControlloOrizzontiTemporali53 extends AbstractControlloSuitability2 implements ControlloSuitabilityI
{
	
  {
    // Sets this check's code and fills a few cells of the inherited simulation-description table;
    // the other cells keep whatever the parent class put there.
    COD = "OR_TEMP_53";
    descrizioniSimulazioni[2][2] = "M15";
    descrizioniSimulazioni[2][1] = "M14";
    descrizioniSimulazioni[2][0] = "M13";
    descrizioniSimulazioni[0][0] = "M12";
    descrizioniSimulazioni[0][2] = "M11";
  }
	
  /**
   * Keys under which addExtraInfoBucket stores a title's bucket code in its extra info: one key
   * for the final portfolio and one for the original.
   */
  public static final String BUCKET_FINALE = "BUCKET_FINALE";
  public static final String BUCKET_ORIG = "BUCKET_ORIGINALE";
	
  /**
   * Rounds to four decimals. The English symbols force '.' as the separator, so the Double.valueOf
   * calls that parse its output never see a locale comma.
   */
  private DecimalFormat formatter = new DecimalFormat("0.0000", new DecimalFormatSymbols(Locale.ENGLISH));

  /**
   * Verifica gli orizzonti temporali in base all'architettura unificata.
   */
  @Override
  public RisultatoControlloCompleto eseguiCheck(RichiestaSuitability richiesta)
  {
    GestoreSuitability gs = GestoreSuitability.getInstance();
    int len = gs.getParametri().getOrizzontiTemporali().size();
    double valoreControllo = 0;
    String codiceErrore = null;
    List<String> paramsErrori = new ArrayList<String>();
    List<SaldoSuitability> saldiNelPrimoBucketFallito = null;

    List<SaldoSuitability> saldi = richiesta.getSaldiPtf();
    List<SaldoSuitability> saldiDelta = richiesta.getSaldiPtfDelta();

    // primo ciclo per calcolare i tmd: poi li uso per calcolare le %
    //investite nei vari bucket, accedendo alla cache
    Map<String, Double> tempiResiduiTitoli = new HashMap<String, Double>();
    // Assumes saldiDelta is index-aligned with saldi and at least as long. The map is keyed by
    // codiceCompleto of the final positions, and calcolaPercInvestito reuses it for the original
    // portfolio too.
    for (int index = 0; index < saldi.size(); index++)
    {
      SaldoSuitability saldo = saldi.get(index);
      SaldoSuitability saldoDelta = saldiDelta.get(index); 

      double tempoResiduo =
        new CalcolatoreTMD53().calcolaTMD(saldo, saldoDelta.getCtv(), richiesta.getDataElaborazione());
      tempiResiduiTitoli.put(saldo.getCodiceCompleto(), new Double(tempoResiduo));
    }

    double[] residui = new double[len];
    double[] residuiOrig = new double[len];
    double[] percInvestito = new double[len];
    double[] percInvestitoOrig = new double[len];

    // Runs from the last bucket down, so residui[index + 1] is already computed when bucket index
    // needs it.
    for (int index = len - 1; index >= 0; index--)
    {
      BucketI bucket = gs.getParametri().getOrizzontiTemporali().get(index);

      // di seguito : gestione dei residui di % non spesa nei bucket meno lunghi
      List<SaldoSuitability> saldiNelBucket = new ArrayList<SaldoSuitability>();
      List<SaldoSuitability> saldiOrigNelBucket = new ArrayList<SaldoSuitability>();
      percInvestito[index] = Double.valueOf(formatter.format(calcolaPercInvestito(bucket, 
              richiesta.getSaldiPtf(), tempiResiduiTitoli, saldiNelBucket)));
      percInvestitoOrig[index] = Double.valueOf(formatter.format(calcolaPercInvestito(bucket, 
              richiesta.getSaldiPtfOriginale(), tempiResiduiTitoli, saldiOrigNelBucket)));    	

      // aggiungo i bucket ai saldi 
      // (RISULTATI DEL CONTROLLO) corrispondenti a quel bucket
      addExtraInfoBucket(saldiNelBucket, BUCKET_FINALE, bucket);
      addExtraInfoBucket(saldiOrigNelBucket, BUCKET_ORIG, bucket);

      // nel caso dell'ultimo error = perc_desiderata - perc_investita
      if (index == len - 1)
      {
        // The last bucket has nothing to inherit, so its residual is target minus invested, e.g.
        // 0.5 - 0.4 = 0.1.
        residui[index] = Double.valueOf(formatter.format(richiesta.getPercHPBucketCliente(bucket.getCodice())
            - percInvestito[index]));
        residuiOrig[index] = Double.valueOf(formatter.format(richiesta.getPercHPBucketCliente(bucket.getCodice())
                - percInvestitoOrig[index]));	          
      }
      // se non è l'ultimo: si somma il residuo del bucket successivo.
      else
      {
        // Example with targets 0.2/0.3/0.5 and invested 0.1/0.5/0.4: index 2 gives 0.1, index 1
        // gives 0.3 + 0.1 - 0.5 = -0.1 (fails), and index 0 gives 0.2 - 0.1 - 0.1 = 0.
        residui[index] = 
          Double.valueOf(formatter.format(richiesta.getPercHPBucketCliente(bucket.getCodice()) + residui[index
            + 1] - percInvestito[index]));
        residuiOrig[index] = 
          Double.valueOf(formatter.format(richiesta.getPercHPBucketCliente(bucket.getCodice()) + residuiOrig[index
              + 1] - percInvestitoOrig[index]));
      }
      
      //approssimiamo a 0 numeri ininfluenti
      if (EngineUtils.areEqual(Math.abs(residui[index]), 0))
      {
        residui[index] = 0;
      }
      if (EngineUtils.areEqual(Math.abs(residuiOrig[index]), 0))
      {
        residuiOrig[index] = 0;
      }

      // se un residuo è negativo
      if (residuiOrig[index] < -1 * GestoreSuitability.getInstance().getRoundFactor())
      {
        esitoIniziale = 2;
      }

      if (residui[index] < -1 * GestoreSuitability.getInstance().getRoundFactor())
      {
        esitoFinale = 2;
        codiceErrore = "30";
        // Appends three entries for every failing bucket (code, client target, residual), so
        // paramsErrori can hold several triples.
        paramsErrori.add(bucket.getCodice()); // si riferisce al bucket
        paramsErrori.add(String.valueOf(richiesta.getPercHPBucketCliente(bucket.getCodice())));
        paramsErrori.add(String.valueOf(residui[index]));

        // Keeps only the first failure met, which is the highest-index failing bucket because the
        // loop runs downward.
        if (saldiNelPrimoBucketFallito == null) { // (per il messaggio d'errore)
          saldiNelPrimoBucketFallito = saldiNelBucket;
          valoreControllo = residui[index];
        }          
      }
    }

    // se almeno un residuo originale e almeno un residuo finale
    // sono negativi, verifico se è migliorato 
    if (esitoIniziale == 2 && esitoFinale == 2)
    {
      // May lower esitoFinale to 1. The loop below sets it back to 2 if any delta position has
      // positive value, is illiquid in the catalogue (the position's own flag wins when present),
      // and has an illiquid flag that is null or non-zero.
      checkMigliorativo(residui, residuiOrig);
      if (esitoFinale == 1)
      {
        for (int index = 0; index < saldiDelta.size(); index++)
        {
          SaldoSuitability saldo = saldiDelta.get(index);
          int illiquidoInCatalogo = GestoreSuitability.getInstance().getParametroCatalogo(saldo.getCodice()).getIlliquido();
          if (saldo.getIlliquidoInCatalogo() != null)
          {
            illiquidoInCatalogo = saldo.getIlliquidoInCatalogo();
          }

          if ((saldo.getCtv() > 0)
                  && (illiquidoInCatalogo == 1)
                  && (saldo.getIlliquido() == null || saldo.getIlliquido() != 0))
          {
            esitoFinale = 2;
          }
        }
      }
    }
    // Generic data holds the len final residuals followed by the len original ones.
    risultato.setGenericData(getResidui(residui, residuiOrig));
    setRisultato(esitoFinale, valoreControllo, 1, codiceErrore, paramsErrori);

    if (esitoFinale != 0)
    {	
      addDescrizioneTitoliNelBucketFallito(saldiNelPrimoBucketFallito);      	
    }
		
    return risultato;
  }
	
  /**
   * Concatenates r1 then r2; with three buckets the result has six entries, where index 3 is the
   * first original residual.
   */
  private Object getResidui(double[] r1, double [] r2)
  {
    double [] r = new double[r1.length+r2.length]; 
    for (int i=0;i<r1.length;i++)
    {
      r[i] = r1[i];
    }
    for (int i=0;i<r2.length;i++)
    {
      r[r1.length+i] = r2[i]; 
    }
    return r;
  }

  /**
   * Creates a per-title result with outcome 0 when none exists, then records the bucket code under
   * property. A title present in both portfolios gets both keys.
   */
  private void addExtraInfoBucket(List<SaldoSuitability> saldiNelBucket, String property, BucketI bucket)
  {
    for (SaldoSuitability s : saldiNelBucket)
    {
      if (risultato.getRisultatoControllo(s.getCodiceCompleto()) == null)
      {
        risultato.addRisultatoControllo(s.getCodiceCompleto(), new RisultatoControllo(getCodice(), 0, 1, 1, null));
      }

      RisultatoControllo r = risultato.getRisultatoControllo(s.getCodiceCompleto());
      r.getExtraInfoTitolo().put(property, bucket.getCodice());
    }
  }

  /**
   * A single improved bucket is enough. If the residuals share a sign, improvement means a smaller
   * magnitude (-0.2 to -0.1). Otherwise, including when either residual is zero, it means a larger
   * value (-0.1 to 0.05).
   */
  private void checkMigliorativo(double[] residui, double[] residuiOrig)
  {
    boolean migliorato = false;
    for (int i = 0; i < residui.length; i++)
    {
      double rFinale = residui[i];
      double rIniziale = residuiOrig[i];

      if (rFinale * rIniziale > 0)
      {
        rFinale = Math.abs(rFinale);
        rIniziale = Math.abs(residuiOrig[i]);
        if (rFinale < rIniziale)
        {
          migliorato = true;
        }
      }
      else if (rFinale > rIniziale)
      {
        migliorato = true;
      }
    }

    if (migliorato)
    {
      esitoFinale = 1; // almeno un residuo è migliorato
    }
  }


  /**
   * Funzione ausiliaria utilizzata per aggiungere al messaggio d'errore indicazioni sui titoli
   * problematici (i titoli nel bucket fallito).
   * 
   * @param saldiBucketFallito
   */
  private void addDescrizioneTitoliNelBucketFallito(List<SaldoSuitability> saldiBucketFallito)
  {		
    // Lists titles by getSecondoCodice; any existing description is kept in front, separated by a
    // newline.
    String descrizioneFinale = "\n Titoli nel bucket fallito: ";
    for (SaldoSuitability titolo : saldiBucketFallito)
    {
      descrizioneFinale += titolo.getSecondoCodice() + " ";
    }

    // vedo se c'è anche la descrizione dell'altro errore
    String descrizioneRisultato = risultato.getRisultatoComplessivo().getDescrizione();
    if (descrizioneRisultato != null)
    {
      descrizioneFinale = descrizioneRisultato + "\n" + descrizioneFinale;
    }

    risultato.getRisultatoComplessivo().setDescrizione(descrizioneFinale);
  }

  private double calcolaPercInvestito(BucketI orizzonteTemporale, List<SaldoSuitability> saldi, 
      Map<String, Double> tempiResiduiTitoli, List<SaldoSuitability> saldiNelBucket)
  {

    double sommaCtv = 0.0;
    double totCtv = 0.0;

    for (SaldoSuitability saldo : saldi)
    {
      Double tempoResiduo = tempiResiduiTitoli.get(saldo.getCodiceCompleto());  
      // controllo esistenza del tmd nella cache: se non c'è lavoro sul residuo minimo
      if (tempoResiduo == null)
      {
        // A position missing from the map is treated as having zero maturity, so it lands in
        // whichever bucket includes 0.
        tempoResiduo = new Double(0.0);
      }

      // The bucket is half-open, [minimo, massimo), and uses the rounded maturity: 2.6 rounds to 3
      // and falls in a bucket from 3 to 5, while 4.5 rounds to 5 and falls outside it.
      if (orizzonteTemporale.getMinimo() <= Math.round(tempoResiduo.doubleValue())
        && orizzonteTemporale.getMassimo() > Math.round(tempoResiduo.doubleValue()))
      {
        sommaCtv += saldo.getCtv();
        if (saldiNelBucket != null)
        {
          saldiNelBucket.add(saldo);
        }
      }
      // cumulo valori totali
      totCtv += saldo.getCtv();          
    }
    // An all-zero portfolio reports 0% in every bucket instead of dividing by zero.
    if (EngineUtils.areEqual(totCtv, 0))
    {
      return 0; // il pft è tutto a zero: evito div. per 0
    }
    return (sommaCtv / totCtv);
  }
}
