/*
 * Parses a semicolon-separated suitability request into a Messaggio holding a header (Testata) and
 * a Richiesta32. The text is split twice, once for the header and once for the body. The fixed
 * layout is six header fields, then eighteen MiFID fields, then eleven fields per security. The
 * count, the "segue" flag and, when renewal tracking is on, two placement amounts are read
 * backwards from the end. For each security, leggiPtfIsr builds three parallel balances: original,
 * delta and their sum. creaRichiesta then hands them to the request position by position.
 */
package eltavan.riskEngine.suitabilityEngine.StringIO;

import it.eltavan.utility.engines.EngineUtils;

import java.util.ArrayList;
import java.util.List;

import eltavan.riskEngine.StringIO.RequestStringReader;
import eltavan.riskEngine.dataObject.Messaggio;
import eltavan.riskEngine.dataObject.Testata;
import eltavan.riskEngine.isr.model.PtfIsr;
import eltavan.riskEngine.rischio.Titolo;
import eltavan.riskEngine.rischio.supplier.GestoreRischio;
import eltavan.riskEngine.suitabilityEngine.model.HPBucket;
import eltavan.riskEngine.suitabilityEngine.model.ParametriMifid;
import eltavan.riskEngine.suitabilityEngine.model.Richiesta32;
import eltavan.riskEngine.suitabilityEngine.model.RichiestaSuitability;
import eltavan.riskEngine.suitabilityEngine.model.SaldoSuitability;
import eltavan.riskEngine.suitabilityEngine.supplier.GestoreSuitability;
import eltavan.utility.RiskEngineException;

/**
 * Reads request type 32 strings. Offsets are fixed, so with a six-field header the MiFID block
 * covers indices 6 to 23 and the first security starts at index 24.
 */
public class StringReaderRichiesta32 extends RequestStringReader 
{
	/**
	 * Number of header fields; the body index starts here.
	 */
	protected static final int HEADER_SIZE = 6;
	/**
	 * Width of the MiFID block, covering indices 0 to 17 relative to the body index.
	 */
	protected static final int MIFID_SIZE = 18;
	
	/*
	 * Se il rinnovo P.O. è tracciato, i dati di collocamento (P.O.) sono dettagliati
	 * a valle dei titoli in ingresso e vengono riportati nell'oggetto Richiesta32 nel seguente modo:
	 * 	1) ctv	->	P.O. prenotati
	 * 	2)	ctvDelta	->	P.O. futuri
	 */

	public Messaggio loadString(String richiesta) throws RiskEngineException
	{
		Messaggio messaggio = new Messaggio();
		Testata testata = leggiTestata(richiesta);

		// The header is not passed on: creaRichiesta re-splits the whole string and skips the
		// header by offset.
		Richiesta32 richiestaSuitability = creaRichiesta(richiesta);
		
		// The call id is header field 2 and the caller id is header field 3.
		richiestaSuitability.setIdChiamata(testata.getInfo2());
		richiestaSuitability.setIdChiamante(testata.getCliente());
		
		messaggio.setTestata(testata);
		messaggio.setRichiesta(richiestaSuitability);
		return messaggio;
	}
	
	protected Testata leggiTestata(String richiesta) throws RiskEngineException
	{
		Testata t = new Testata();

		// String.split drops trailing empty fields, so every field read here must be present.
		// Otherwise an ArrayIndexOutOfBoundsException is thrown.
		String[] splittedString = richiesta.split(";");		
		
		t.setInfo1(splittedString[0]); 	//HEADER LETTERA	
		t.setVersione(splittedString[1]);
		t.setInfo2(splittedString[2]);
		t.setCliente(splittedString[3]);
		try
		{
			// A non-numeric request type is rethrown as RiskEngineException with code 1, quoting
			// the value read.
			t.setTipoRichiesta(Integer.valueOf(splittedString[4]));
		}
		catch(NumberFormatException e)
		{
			throw new RiskEngineException(logger,1,"Il campo tipoRichiesta deve essere in formato numerico. Valore letto: "+splittedString[4]);
		}
		t.setInfo3(splittedString[5]);
		
		return t;
	}

	protected ParametriMifid leggiParametriMifid(String[] splittedString, int bodyIndex) throws RiskEngineException
	{
		ParametriMifid mifid = new ParametriMifid();
		mifid.setNdg(splittedString[bodyIndex]);
		mifid.setServizio(splittedString[bodyIndex + 1]);
		mifid.setEspCon(splittedString[bodyIndex + 2]);
		mifid.setRischio(splittedString[bodyIndex + 3]);
		// An empty prevailing holding period becomes 0.0.
		if (splittedString[bodyIndex + 4] != null && !"".equals(splittedString[bodyIndex + 4]))
			try{
				mifid.setHpPrevalente(Double.valueOf(splittedString[bodyIndex + 4]));
			}catch(NumberFormatException e)
			{
				throw new RiskEngineException(logger,1,"Il campo hpPrevalente deve essere in formato intero. Valore letto: "+splittedString[bodyIndex+4]);
			}
		else
			mifid.setHpPrevalente(0.0);
		// When opLungo or opBreve is empty, its setter is not called.
		if (splittedString[bodyIndex + 5] != null && !"".equals(splittedString[bodyIndex + 5]))
			try{
				mifid.setOpLungo(Integer.valueOf(splittedString[bodyIndex + 5]));
			}catch(NumberFormatException e)
			{
				throw new RiskEngineException(logger,1,"Il campo opLungo deve essere in formato numerico. Valore letto: "+splittedString[bodyIndex+5]);
			}
		if (splittedString[bodyIndex + 6] != null && !"".equals(splittedString[bodyIndex + 6]))
			try{
				mifid.setOpBreve(Integer.valueOf(splittedString[bodyIndex + 6]));
			}catch(NumberFormatException e)
			{
				throw new RiskEngineException(logger,1,"Il campo opBreve deve essere in formato numerico. Valore letto: "+splittedString[bodyIndex+6]);
			}

		
		List<HPBucket> bucketList = new ArrayList<HPBucket>();
		// The five holding-period buckets take relative positions 7/8, 9/10, 11/12, 13/14 and
		// 15/16 as code/percentage pairs. Position 17 holds the birth date.
		int bucketIndex = 7;	//ripete le prossime due posizioni per 5 volte 
		for (int i =0 ; i < 5;i++)
		{
			// A bucket is added only when both its code and its percentage are non-empty. Skipped
			// pairs leave no gap, so the list can hold zero to five entries.
			if (splittedString[bodyIndex + bucketIndex] != null && !"".equals(splittedString[bodyIndex + bucketIndex]) &&
					splittedString[bodyIndex + bucketIndex + 1] != null && !"".equals(splittedString[bodyIndex + bucketIndex + 1]))
			{
				String codice;
				try{
					codice = splittedString[bodyIndex + bucketIndex];
				}catch(NumberFormatException e)
				{
					throw new RiskEngineException(logger,1,"Il campo HP"+(i+1)+" deve essere in formato Double. Valore letto: "+splittedString[bodyIndex+bucketIndex]);
				}
				double perc;
				try{
					perc = Double.valueOf(splittedString[bodyIndex + bucketIndex + 1]);
				}catch(NumberFormatException e)
				{
					throw new RiskEngineException(logger,1,"Il campo perc dell'elemento HP"+(i+1)+" deve essere in formato Double. Valore letto: "+splittedString[bodyIndex+bucketIndex+1]);
				}
				HPBucket bucket = new HPBucket(codice,perc);
				bucketList.add(bucket);
			}
			bucketIndex+=2;
		}
		mifid.setHpBucketList(bucketList);
		if (splittedString[bodyIndex + 17] != null && !"".equals(splittedString[bodyIndex + 17]))
			try{
				mifid.setDataNascita(Integer.valueOf(splittedString[bodyIndex + 17]));
			}catch(NumberFormatException e)
			{
				throw new RiskEngineException(logger,1,"Il campo dataNascita deve essere in formato numerico. Valore letto: "+splittedString[bodyIndex+17]);
			}
		return mifid;
	}
	
	/**
	 * Returns the portfolios in a fixed order: [0] original, [1] delta, [2] sum. Each holds one
	 * balance per security, in input order.
	 */
	protected PtfIsr[] leggiPtfIsr(String[] splittedString, int index, int numeroTitoli) throws RiskEngineException
	{
		PtfIsr ptf = new PtfIsr();
		PtfIsr ptfDelta = new PtfIsr();
		PtfIsr ptfOriginale = new PtfIsr();
		// Each security has eleven fields: code, ctv sign, ctv, qty sign, qty, delta ctv
		// sign/marker, delta ctv, delta qty sign, delta qty, illiquid flag and start date.
		int titoloDimension = 11;	
		int startTitolo = index;
		for (int i = 0; i < numeroTitoli; i++)
		{
			String codice = splittedString[startTitolo];
			double ctv = 0.0;
			double qta = 0.0;
			double ctvDelta = 0.0;
			double qtaDelta = 0.0;
			Integer illiquido = null;
			Integer dataInizio = null;
			// An empty amount keeps its 0.0 default. A sign field equal to "-" is prefixed to the
			// digits, so "-" and "12.5" give -12.5.
			if (!"".equals(splittedString[startTitolo+2]))	//ctv
				try{
					if (!"".equals(splittedString[startTitolo+1]) && "-".equals(splittedString[startTitolo+1]))
						ctv = Double.valueOf("-"+splittedString[startTitolo+2]);
					else
						ctv = Double.valueOf(splittedString[startTitolo+2]);
				}catch(NumberFormatException e)
				{
					throw new RiskEngineException(logger,1,"Il campo ctv per il titolo "+codice+" deve essere in formato Double. Valore letto: "+splittedString[startTitolo+2]);
				}
			if (!"".equals(splittedString[startTitolo+4]))	//quantita
			{
				try{
					if (!"".equals(splittedString[startTitolo+3]) && "-".equals(splittedString[startTitolo+3]))
						qta = Double.valueOf("-"+splittedString[startTitolo+4]);
					else
						qta = Double.valueOf(splittedString[startTitolo+4]);
				}catch(NumberFormatException e)
				{
					throw new RiskEngineException(logger,1,"Il campo quantita' per il titolo "+codice+" deve essere in formato Double. Valore letto: "+splittedString[startTitolo+4]);
				}
			}
			
			try{
				// A "D" marker sets the delta value to NaN, so it is checked before the
				// empty-value case. The sum balance then also gets NaN for ctv, because ctv + NaN
				// is NaN. Its request value is not affected, since getValoreRichiesta maps a NaN
				// amount to 0.0.
				if (splittedString[startTitolo+5].equals("D"))		//controvalore necessita di un reperimento
					ctvDelta = Double.NaN;
				else if ("".equals(splittedString[startTitolo+6]))	//titolo presente nel portafoglio ma pv non variato
					ctvDelta = 0.0;
				else if (!"".equals(splittedString[startTitolo+5]) && "-".equals(splittedString[startTitolo+5]))
					ctvDelta = Double.valueOf("-"+splittedString[startTitolo+6]);
				else
					ctvDelta = Double.valueOf(splittedString[startTitolo+6]);
			}catch(NumberFormatException e)
			{
				throw new RiskEngineException(logger,1,"Il campo ctvDelta per il titolo "+codice+" deve essere in formato Double. Valore letto: "+splittedString[startTitolo+6]);
			}
			if (!"".equals(splittedString[startTitolo+8]))	//quantita'Delta
			{
				try{
					if (!"".equals(splittedString[startTitolo+7]) && "-".equals(splittedString[startTitolo+7]))
						qtaDelta = Double.valueOf("-"+splittedString[startTitolo+8]);
					else
						qtaDelta = Double.valueOf(splittedString[startTitolo+8]);
				}catch(NumberFormatException e)
				{
					throw new RiskEngineException(logger,1,"Il campo qtaDelta per il titolo "+codice+" deve essere in formato Double. Valore letto: "+splittedString[startTitolo+8]);
				}
			}
			if (!"".equals(splittedString[startTitolo+9]))	//illiquido
				try{
					illiquido = Integer.valueOf(splittedString[startTitolo+9]);
				}catch(NumberFormatException e)
				{
					throw new RiskEngineException(logger,1,"Il campo illiquido per il titolo "+codice+" deve essere in formato numerico. Valore letto: "+splittedString[startTitolo+9]);
				}
			if (!"".equals(splittedString[startTitolo+10]))	//dataInizio
				try{
					dataInizio = Integer.valueOf(splittedString[startTitolo+10]);
				}catch(NumberFormatException e)
				{
					throw new RiskEngineException(logger,1,"Il campo dataInizio per il titolo "+codice+" deve essere in formato numerico. Valore letto: "+splittedString[startTitolo+10]);
				}
			// Each request value is computed from its own pair. The sum's value is vr + vrDelta,
			// not a recomputation on the summed amounts.
			double vr = getValoreRichiesta(codice, ctv, qta);
			double vrDelta = getValoreRichiesta(codice, ctvDelta, qtaDelta);
			SaldoSuitability saldo = new SaldoSuitability(codice, ctv, qta, vr, illiquido, dataInizio);
			SaldoSuitability saldoDelta = new SaldoSuitability(codice, ctvDelta, qtaDelta, vrDelta, illiquido, dataInizio);
			SaldoSuitability saldoSomma = new SaldoSuitability(codice, ctv + ctvDelta, qta + qtaDelta, vr + vrDelta, illiquido, dataInizio);
			ptf.add(saldoSomma);
			ptfDelta.add(saldoDelta);
			ptfOriginale.add(saldo);
			// The security is looked up once, and the three balances share the same Titolo object.
			saldo.setTitolo(GestoreRischio.getInstance().getTitolo(saldo.getCodice()));
			saldoDelta.setTitolo(saldo.getTitolo());
			saldoSomma.setTitolo(saldo.getTitolo());
			saldo.trovaTitolo();
			saldoDelta.trovaTitolo();
			saldoSomma.trovaTitolo();
			// Moves to the next eleven-field block, so the second security starts at index + 11.
			startTitolo+= titoloDimension;
		}
		PtfIsr[] portafogli = new PtfIsr[3];
		portafogli[0] = ptfOriginale;
		portafogli[1] = ptfDelta;
		portafogli[2] = ptf;
		return portafogli;
	}
	
	//estraggo il valore della richiesta: per i titoli di tipo "N" la quantità
	//(o controvalore/pv se la quantità è nulla), altrimenti il controvalore
	private double getValoreRichiesta(String codice, double ctv, double qta)
	{
		Titolo titolo = GestoreRischio.getInstance().getTitolo(codice);
		return getValoreRichiesta(titolo, ctv, qta);
	}
	
	/**
	 * Type "N" securities, when not flagged as known-uncovered, use quantity. If quantity is 0 or
	 * NaN, the value becomes ctv divided by the unit price: ctv 1000 and price 50 give 20. A zero
	 * price gives Infinity, and a NaN ctv gives NaN; both are reset to 0.0. Any other or unknown
	 * security uses ctv, with NaN mapped to 0.0.
	 */
	private double getValoreRichiesta(Titolo titolo, double ctv, double qta)
	{
		double vr = 0.0;
		if (titolo != null && titolo.getDatiTitolo() != null && !titolo.getDatiTitolo().isNonCopertoConosciuto() 
				&& "N".equals(titolo.getDatiTitolo().getTipoVal()))
		{
			vr = qta;
			// EngineUtils.areEqual is used for the zero test instead of ==.
			if (EngineUtils.areEqual(qta, 0.0) || Double.isNaN(qta))
			{
				vr = ctv / titolo.getValorePv();
				if (Double.isNaN(vr) || Double.isInfinite(vr))
					vr = 0.0;
			}
		}
		else
		{
			if (Double.isNaN(ctv))
				vr = 0.0;
			else
				vr = ctv;
		}
		return vr;
	}
	
	private Richiesta32 creaRichiesta(String richiesta) throws RiskEngineException 
	{
		Richiesta32 richiestasuitability = new Richiesta32();

		
		//utilizzo il separatore ; per distinguere i campi
		String[] splittedString = richiesta.split(";");		
		int bodyIndex = HEADER_SIZE;	//indica la posizione di termine dell'header
		
		//salvo il NDG e i parametri mifid
		richiestasuitability.setParametriMifid(leggiParametriMifid(splittedString, bodyIndex));
		
		// When renewal is tracked, the four trailing fields are: booked placements, future
		// placements, security count and segue. Both placement fields are parsed as int.
		if( isRinnovoPOTracciato() ){
			// With renewal tracking off, these two fields are not read. The count and segue are
			// then still taken from the last two positions.
			int collocamentoCtvDelta = Integer.valueOf(splittedString[splittedString.length-3]);
			int collocamentoCtv = Integer.valueOf(splittedString[splittedString.length -4]);
			richiestasuitability.setRinnovoPoPrenotati(collocamentoCtv);
			richiestasuitability.setRinnovoPoFuturi(collocamentoCtvDelta);
		}
		
		//leggiamo il portafoglio
		//il numero di titoli deve essere ricavato dai campi fissi
		int numeroTitoli = Integer.valueOf(splittedString[splittedString.length - 2]);	//numero di titoli da leggere
		// Securities start right after the MiFID block, at index 6 + 18 = 24.
		PtfIsr[] portafogli = leggiPtfIsr(splittedString, bodyIndex + MIFID_SIZE, numeroTitoli);
		// The three portfolios were filled in the same loop, so entry i in each refers to the same
		// security.
		for (int i = 0; i < portafogli[0].getSaldi().size(); i++)
		{
			SaldoSuitability saldoOrig = (SaldoSuitability) portafogli[0].getSaldi().get(i);
			SaldoSuitability saldoDelta = (SaldoSuitability) portafogli[1].getSaldi().get(i);
			SaldoSuitability saldoSomma = (SaldoSuitability) portafogli[2].getSaldi().get(i);
			richiestasuitability.addTitolo(saldoOrig,saldoDelta,saldoSomma);
		}

		impostaFlagSegue(richiestasuitability, splittedString);

		return richiestasuitability;
	}
	
	/**
	 * Both GestoreSuitability flags must be true for the placement fields to be read.
	 */
	private boolean isRinnovoPOTracciato() {
		boolean rinnovo 				= GestoreSuitability.getInstance().isRinnovoPO();
		boolean rinnovoTracciato	= GestoreSuitability.getInstance().isRinnovoPOTracciato();
		return rinnovo && rinnovoTracciato;
	}

	/**
	 * The last field is the "segue" flag: 0 marks the request as complete, and any other integer
	 * marks it incomplete, meaning more follows.
	 */
	protected void impostaFlagSegue(RichiestaSuitability richiestasuitability, String[] splittedString)
	{
		int segue = Integer.valueOf(splittedString[splittedString.length - 1]);
		if (segue != 0)
			richiestasuitability.setCompleta(false);
		else
			richiestasuitability.setCompleta(true);
	}
	
}
