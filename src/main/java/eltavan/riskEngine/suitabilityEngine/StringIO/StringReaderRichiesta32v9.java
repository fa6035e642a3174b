/*
 * Parses a semicolon-separated suitability request into a Messaggio holding a Testata and a
 * Richiesta32v9. loadString splits the input once and passes the same field array through
 * leggiTestata and then creaRichiesta. creaRichiesta reads the MiFID block at a fixed offset,
 * takes the security count from the final field, checks it against the array length and hands the
 * security block to leggiPtfIsr. Each security yields three saldi (original, delta and their sum),
 * built by createSaldoSuitability and added to the request in matching order. A
 * RiskEngineException raised along the way ends up as an error code and text on the returned
 * message instead of propagating.
 */
package eltavan.riskEngine.suitabilityEngine.StringIO;

import it.eltavan.utility.NullLogger;

import java.util.ArrayList;
import java.util.List;

import eltavan.riskEngine.StringIO.RequestStringReader;
import eltavan.riskEngine.dataObject.Messaggio;
import eltavan.riskEngine.dataObject.Testata;
import eltavan.riskEngine.isr.model.PtfIsr;
import eltavan.riskEngine.rischio.supplier.GestoreRischio;
import eltavan.riskEngine.suitabilityEngine.model.HPBucket;
import eltavan.riskEngine.suitabilityEngine.model.InfoAggiuntivaSE;
import eltavan.riskEngine.suitabilityEngine.model.ParametriMifid;
import eltavan.riskEngine.suitabilityEngine.model.Richiesta32v9;
import eltavan.riskEngine.suitabilityEngine.model.SaldoSuitability;
import eltavan.riskEngine.suitabilityEngine.model.governance.impl.ParametriCatalogo9;
import eltavan.utility.RiskEngineException;

public class StringReaderRichiesta32v9 extends RequestStringReader {

	/**
	 * Field layout: the header occupies indices 0 to 4, the MiFID block the next MIFID_SIZE fields
	 * starting at HEADER_SIZE, and each security TITOLO_SIZE consecutive fields after that.
	 */
	protected static final int HEADER_SIZE = 5;
	protected static final int COL_TESTATA_TRACCIATO = 0;
	protected static final int COL_TESTATA_VERSIONE = 1;
	protected static final int COL_TESTATA_IDCHIAMATA = 2;
	protected static final int COL_TESTATA_IDCHIAMANTE = 2;
	protected static final int COL_TESTATA_TIPORICHIESTA = 3;
	protected static final int COL_TESTATA_PROGRESSIVO = 4;
	
	protected static final int MIFID_SIZE = 7;
	protected static final int COL_MIFID_SERVIZIO = 0;
	protected static final int COL_MIFID_BANCA = 1;
	protected static final int COL_MIFID_ESPERIENZA = 2;
	protected static final int COL_MIFID_RISCHIO = 3;
	protected static final int COL_MIFID_HPS = 4;
	protected static final int COL_MIFID_ASSICURATIVI = 5;
	protected static final int COL_MIFID_NUM_OPERAZIONI_FREQ = 6;

	/**
	 * Each security spans 13 fields in this order: codAggr, codiceInterno, codRischio, bank,
	 * branch, relationship, sub-relationship, relationship type, ctv, ctv delta, quantity,
	 * quantity delta and dataInizio.
	 */
	protected static final int TITOLO_SIZE = 13;
	
	public static final String NOME_PARAMETRO_NUM_OPERAZIONI_FREQ = "numOperazioniFrequenza";
	
	/**
	 * Width of the adequacy block between the MiFID fields and the securities; at 0 the securities
	 * start right at index 12.
	 */
	protected static final int MIFID_EXTRA_INFO_ADEG_SIZE = 0;

	/*
	 * Se la stringa di input viene elaborata completamente viene ritornato l'oggetto
	 * mappato sulla stringa in input.
	 */

	public Messaggio loadString(String richiesta) throws RiskEngineException {

		// The message is created before the try so the catch can attach the error to it; if the
		// failure comes after leggiTestata, the testata already set is kept.
		Messaggio messaggio = new Messaggio();
		try {
			if (richiesta == null) {
				throw new RiskEngineException(logger, Richiesta32v9.CODICE_ERRORE, "Richiesta vuota");
			}

			// The -1 limit keeps trailing empty fields, so positions stay fixed: "a;;" gives three
			// elements instead of one, and the security count remains the last element.
			String[] rs = richiesta.split(";", -1);
			Testata testata = leggiTestata(rs);
			messaggio.setTestata(testata);
			Richiesta32v9 richiestaSuitability = creaRichiesta(rs);
			richiestaSuitability.setIdChiamata(rs[COL_TESTATA_IDCHIAMATA]);
			richiestaSuitability.setIdChiamante(rs[COL_TESTATA_IDCHIAMATA]);
			messaggio.setRichiesta(richiestaSuitability);

		} catch (RiskEngineException re) {
			// When parsing failed before a request was set, an empty Richiesta32v9 is attached so
			// the message still carries a request object next to the error.
			if (messaggio.getRichiesta() == null)
				messaggio.setRichiesta(new Richiesta32v9());
			messaggio.setErrore(re.getCodice(), re.getDescrizione());
			NullLogger.getLogger("").debug(null, re);
		}

		return messaggio;
	}

	/**
	 * Copies header fields by fixed position; the request type must pass leggiTipoRichiesta, whose
	 * exception propagates to loadString.
	 */
	protected Testata leggiTestata(String[] rs) throws RiskEngineException {
		Testata testata = new Testata();
		testata.setVersione(rs[COL_TESTATA_VERSIONE]);
		testata.setInfo2(rs[COL_TESTATA_IDCHIAMATA]);
		testata.setCliente(rs[COL_TESTATA_IDCHIAMANTE]);
		try {
			testata.setTipoRichiesta(leggiTipoRichiesta(rs[COL_TESTATA_TIPORICHIESTA]));
		} catch (RiskEngineException re) {
			throw re;
		}
		testata.setInfo3(rs[COL_TESTATA_PROGRESSIVO]);
		return testata;
	}

	/**
	 * Both accepted spellings, "32v9" and "312", map to the same numeric type 312; any other
	 * value, empty included, raises an error carrying the value read.
	 */
	protected int leggiTipoRichiesta(String tipoRichiestaArg)
			throws RiskEngineException {
		if ("32v9".equals(tipoRichiestaArg) || "312".equals(tipoRichiestaArg)) {
			return Integer.valueOf("312");
		} else {
			throw new RiskEngineException(logger,Richiesta32v9.CODICE_ERRORE,"Il campo tipoRichiesta deve essere '312' oppure '32v9'. Valore letto: " + tipoRichiestaArg);
		}
	}

	/**
	 * Reads the MiFID block starting at pos (HEADER_SIZE here), copying service, bank code,
	 * experience and risk verbatim and validating the remaining three fields.
	 */
	protected ParametriMifid leggiParametriMifid(String[] rs, int pos)
			throws RiskEngineException {

		ParametriMifid mifid = new ParametriMifid();
		mifid.setParam(new ArrayList<InfoAggiuntivaSE>());
		mifid.setServizio(rs[pos + COL_MIFID_SERVIZIO]);
		mifid.setCodiceBanca(rs[pos + COL_MIFID_BANCA]);
		mifid.setEspCon(rs[pos + COL_MIFID_ESPERIENZA]);
		mifid.setRischio(rs[pos + COL_MIFID_RISCHIO]);
		String hpBucketList = rs[pos + COL_MIFID_HPS];
		mifid.setHpBucketList(new ArrayList<HPBucket>());
		// hpBucketList is a pipe-separated list of code=percentage pairs: "A=0.3|B=0.7" gives two
		// buckets, A with 0.3 and B with 0.7; an empty field leaves the list empty.
		if (hpBucketList != null && hpBucketList.length() > 0) {

			try {

				String[] buckets = hpBucketList.split("\\|", -1);
				for (String bucketi : buckets) {
					String[] bucketSplitted = bucketi.split("=", -1);
					// A bucket with a missing or extra '=', or an empty code or percentage, throws
					// IllegalArgumentException, which the handler below turns into error code 10.
					if (bucketSplitted == null || bucketSplitted.length != 2)
						throw new IllegalArgumentException();
					if (bucketSplitted[0] == null
							|| bucketSplitted[0].length() == 0)
						throw new IllegalArgumentException();
					if (bucketSplitted[1] == null
							|| bucketSplitted[1].length() == 0)
						throw new IllegalArgumentException();
					HPBucket bucket = new HPBucket();
					bucket.setCodice(bucketSplitted[0]);
					// A non-numeric percentage throws NumberFormatException, a subclass of
					// IllegalArgumentException, so it lands in the same handler as the format
					// checks above.
					bucket.setPerc(Double.parseDouble(bucketSplitted[1]));

					mifid.getHpBucketList().add(bucket);
				}

			} catch (IllegalArgumentException e) {
				NullLogger.getLogger("").debug(null, e);
				throw new RiskEngineException(logger,Richiesta32v9.CODICE_ERRORE,"campo hpBucketList non valido:"+ hpBucketList);
			}
		}

		String assicFinanzString = rs[pos + COL_MIFID_ASSICURATIVI];
		// The insurance/financial field may be empty or a single character; anything longer is
		// rejected.
		if (assicFinanzString == null || assicFinanzString.length() > 1)
			throw new RiskEngineException(logger,Richiesta32v9.CODICE_ERRORE,"campo assicurativiFinanziari non valido:"+ assicFinanzString);
		mifid.setEspAssicurativi(assicFinanzString);
		
		String numOperazioniFrequenzaString = rs[pos + COL_MIFID_NUM_OPERAZIONI_FREQ];

		try {

			// An empty frequency field throws IllegalArgumentException, which the handler below
			// turns into error code 10.
			// The parse only validates the number; the original string is stored.
			if (numOperazioniFrequenzaString == null || "".equalsIgnoreCase(numOperazioniFrequenzaString)) throw new IllegalArgumentException();
			Double.parseDouble(numOperazioniFrequenzaString);

		} catch (IllegalArgumentException e) {
			NullLogger.getLogger("").debug(null, e);
			throw new RiskEngineException(logger,
					Richiesta32v9.CODICE_ERRORE,
					"campo assicurativiFinanziari non valido:"
							+ numOperazioniFrequenzaString);
		}
		
		// The frequency is stored as a named extra parameter under
		// NOME_PARAMETRO_NUM_OPERAZIONI_FREQ rather than as a typed field.
		mifid.getParam().add(new InfoAggiuntivaSE(NOME_PARAMETRO_NUM_OPERAZIONI_FREQ, numOperazioniFrequenzaString));
		
		return mifid;

	}
	
	/**
	 * Returns mifid unchanged and reads no fields; creaRichiesta calls it with the offset just
	 * after the MiFID block.
	 */
	protected ParametriMifid leggiParametriAdeguatezza(ParametriMifid mifid,
			String[] splittedString, int bodyIndex) throws RiskEngineException {
		
		return mifid;

	}

	/**
	 * Walks numeroTitoli consecutive 13-field groups starting at index and returns three parallel
	 * portfolios in the order original, delta, sum, where position i in each refers to the same
	 * security.
	 */
	protected PtfIsr[] leggiPtfIsr(String[] splittedString, int index,
			int numeroTitoli) throws RiskEngineException {

		PtfIsr ptf = new PtfIsr();
		PtfIsr ptfDelta = new PtfIsr();
		PtfIsr ptfOriginale = new PtfIsr();

		int titoloDimension = TITOLO_SIZE;

		int startTitolo = index;
		for (int i = 0; i < numeroTitoli; i++) {

			String codAggr = splittedString[startTitolo] == null ? "" : splittedString[startTitolo];
			String codiceInterno = splittedString[startTitolo + 1] == null ? ""	: splittedString[startTitolo + 1];
			String codRischio = splittedString[startTitolo + 2] == null ? "" : splittedString[startTitolo + 2];

			String codBanca = splittedString[startTitolo + 3] == null ? "" : splittedString[startTitolo + 3];
			String codFiliale = splittedString[startTitolo + 4] == null ? "" : splittedString[startTitolo + 4];
			String codRapporto = splittedString[startTitolo + 5] == null ? ""	: splittedString[startTitolo + 5];
			String codSottoRapporto = splittedString[startTitolo + 6] == null ? "" : splittedString[startTitolo + 6];
			String codTipoRapporto = splittedString[startTitolo + 7] == null ? "" : splittedString[startTitolo + 7];

			// The separator is taken from SaldoSuitability, the class that later receives the
			// composite code.
			String sep = new SaldoSuitability().getSeparatore();

			// An empty risk code is filled from the catalogue by internal code, falling back to an
			// empty string when the catalogue has none.
			if (codRischio == null || codRischio.length() == 0 || "".equals(codRischio)) {
				codRischio = ParametriCatalogo9.getCodiceIsinInCatalogo(codiceInterno);
				if (codRischio == null)
					codRischio = "";
			}
			// The composite code orders the parts differently from the input: internal code, risk
			// code, bank and branch come first, then codAggr, then relationship, sub-relationship
			// and type.
			StringBuilder sb = new StringBuilder().append(codiceInterno).append(sep).append(codRischio).append(sep)
					.append(codBanca).append(sep).append(codFiliale).append(sep).append(codAggr).append(sep)
					.append(codRapporto).append(sep).append(codSottoRapporto).append(sep).append(codTipoRapporto);

			String codiceCompleto = sb.toString();

			// Empty numeric fields keep these defaults: 0 for the amounts and null for dataInizio;
			// illiquido stays 0 for every security read here.
			double ctv = 0, qta = 0, ctvDelta = 0, qtaDelta = 0;
			int illiquido = 0;
			Integer dataInizio = null;

			String ctvString = splittedString[startTitolo + 8];

			// Amount fields accept "D" as a marker that becomes NaN; any other non-empty text must
			// parse as a double.
			if (ctvString.length() > 0) {
				try {
					if (ctvString.equals("D")) {
						ctv = Double.NaN;
					} else {
						ctv = Double.valueOf(ctvString);
					}
				} catch (NumberFormatException e) {
					NullLogger.getLogger("").debug(null, e);
					throw new RiskEngineException(logger,Richiesta32v9.CODICE_ERRORE,"Il campo ctv per il titolo " + codiceInterno+ " deve essere in formato Double. Valore letto: "+ ctvString);
				}
			}

			String ctvDeltaString = splittedString[startTitolo + 9];

			if (ctvDeltaString.length() > 0) {
				try {
					if (ctvDeltaString.equals("D")) {
						ctvDelta = Double.NaN;
					} else {
						ctvDelta = Double.valueOf(ctvDeltaString);
					}
				} catch (NumberFormatException e) {
					NullLogger.getLogger("").debug(null, e);
					throw new RiskEngineException(logger,Richiesta32v9.CODICE_ERRORE,"Il campo ctvDelta per il titolo " + codiceInterno+ " deve essere in formato Double. Valore letto: "+ ctvDeltaString);
				}
			}

			String qtaString = splittedString[startTitolo + 10];

			if (qtaString.length() > 0) {
				try {
					if (qtaString.equals("D")) {
						qta = Double.NaN;
					} else {
						qta = Double.valueOf(qtaString);
					}
				} catch (NumberFormatException e) {
					NullLogger.getLogger("").debug(null, e);
					throw new RiskEngineException(logger,Richiesta32v9.CODICE_ERRORE,"Il campo quantita' per il titolo " + codiceInterno+ " deve essere in formato Double. Valore letto: "+ qtaString);
				}
			}

			String qtaDeltaString = splittedString[startTitolo + 11];

			if (qtaDeltaString.length() > 0) {
				try {
					if (qtaDeltaString.equals("D")) {
						qtaDelta = Double.NaN;
					} else {
						qtaDelta = Double.valueOf(qtaDeltaString);
					}
				} catch (NumberFormatException e) {
					NullLogger.getLogger("").debug(null, e);
					throw new RiskEngineException(logger,Richiesta32v9.CODICE_ERRORE,"Il campo qtaDelta per il titolo " + codiceInterno+ " deve essere in formato Double. Valore letto: "+ qtaDeltaString);
				}
			}

			String dataInizioString = splittedString[startTitolo + 12];

			if (dataInizioString.length() > 0) {
				try {
					dataInizio = Integer.valueOf(dataInizioString);
				} catch (NumberFormatException e) {
					NullLogger.getLogger("").debug(null, e);
					throw new RiskEngineException(logger,Richiesta32v9.CODICE_ERRORE,"Il campo dataInizio per il titolo " + codiceInterno+ " deve essere in formato numerico. Valore letto: "+ dataInizioString);
				}
			}

			// One properties list is shared by all three saldi of this security.
			List<InfoAggiuntivaSE> properties = new ArrayList<InfoAggiuntivaSE>();
			
			SaldoSuitability saldo = createSaldoSuitability(codiceCompleto, ctv, qta,
					illiquido, dataInizio, 0, properties);
			SaldoSuitability saldoDelta = createSaldoSuitability(codiceCompleto, ctvDelta, qtaDelta,
					illiquido, dataInizio, 0, properties);
			// The sum saldo adds original and delta: ctv 100 with delta -40 gives 60; if either
			// side was "D", the NaN makes the sum NaN.
			SaldoSuitability saldoSomma = createSaldoSuitability(codiceCompleto, ctv + ctvDelta, qta + qtaDelta,
					illiquido, dataInizio, 0, properties);

			ptf.add(saldoSomma);
			ptfDelta.add(saldoDelta);
			ptfOriginale.add(saldo);

			// The security is looked up once by the original saldo's composite code, and the same
			// result is given to delta and sum before each resolves it with trovaTitolo.
			saldo.setTitolo(GestoreRischio.getInstance().getTitolo(saldo.getCodice()));
			saldoDelta.setTitolo(saldo.getTitolo());
			saldoSomma.setTitolo(saldo.getTitolo());

			saldo.trovaTitolo();
			saldoDelta.trovaTitolo();
			saldoSomma.trovaTitolo();

			// Advance to the next 13-field group; with index 12 the second security starts at 25.
			startTitolo += titoloDimension;
		}

		PtfIsr[] portafogli = new PtfIsr[3];
		portafogli[0] = ptfOriginale;
		portafogli[1] = ptfDelta;
		portafogli[2] = ptf;

		return portafogli;
	}

	/**
	 * Builds one saldo with flagPac as given (0 from leggiPtfIsr); an IllegalArgumentException
	 * from setCodice becomes a RiskEngineException carrying its message.
	 */
	private SaldoSuitability createSaldoSuitability(String codiceCompleto,
			double ctv, double qta, int illiquido, Integer dataInizio,
			Integer flagPac,
			List<InfoAggiuntivaSE> properties)
			throws RiskEngineException {
		if (codiceCompleto == null)
			throw new RiskEngineException(logger, Richiesta32v9.CODICE_ERRORE,
					"codice titolo vuoto");
		SaldoSuitability saldoSuitability = new SaldoSuitability();
		try {
			saldoSuitability.setCodice(codiceCompleto);
		} catch (IllegalArgumentException e) {
			NullLogger.getLogger("").debug(null, e);
			throw new RiskEngineException(logger, Richiesta32v9.CODICE_ERRORE,
					e.getMessage());
		}
		saldoSuitability.setCtv(ctv);
		saldoSuitability.setQuantita(qta);
		saldoSuitability.setIlliquido(illiquido);
		saldoSuitability.setDataInizio(dataInizio);
		saldoSuitability.setFlagPAC(flagPac);
		saldoSuitability.setProperties(properties);

		saldoSuitability.trovaTitolo();
		return saldoSuitability;
	}
	
	

	/**
	 * Reads the MiFID block at index 5, the security count from the last field and the securities
	 * from index 12, then joins the three portfolios into the request.
	 */
	private Richiesta32v9 creaRichiesta(String[] rs) throws RiskEngineException {

		Richiesta32v9 richiestaSuitability = new Richiesta32v9();
		richiestaSuitability.setIdChiamata(rs[COL_TESTATA_IDCHIAMATA]);
		ParametriMifid mifid = leggiParametriMifid(rs, HEADER_SIZE);
		mifid = leggiParametriAdeguatezza(mifid, rs, HEADER_SIZE
				+ MIFID_SIZE + MIFID_EXTRA_INFO_ADEG_SIZE);
		richiestaSuitability.setParametriMifid(mifid);
		// The security count is read from the last field; a non-numeric value, or a count
		// larger than the fields present, is an error with code 10.
		int numeroTitoli;
		try {
			numeroTitoli = Integer.valueOf(rs[rs.length - 1]);
		} catch (NumberFormatException e) {
			NullLogger.getLogger("").debug(null, e);
			throw new RiskEngineException(logger,Richiesta32v9.CODICE_ERRORE,"campo numeroTitoli non valido:"+ rs[rs.length - 1]);
		}
		// The long cast keeps a huge count from overflowing. Example with one security: fields 12
		// to 24 hold it and the count sits at index 25, so 26 fields are needed; 12 + 13 = 25 is
		// below 26 and passes, while an array of 25 fails.
		if (HEADER_SIZE + MIFID_SIZE + MIFID_EXTRA_INFO_ADEG_SIZE + (long) numeroTitoli * TITOLO_SIZE >= rs.length)
			throw new RiskEngineException(logger,Richiesta32v9.CODICE_ERRORE,"numero titoli non coerente con la richiesta:"+ numeroTitoli);
		PtfIsr[] portafogli = leggiPtfIsr(rs, HEADER_SIZE + MIFID_SIZE+ MIFID_EXTRA_INFO_ADEG_SIZE, numeroTitoli);
		// The three portfolios were filled in the same loop, so index i picks the original, delta
		// and sum of the same security.
		for (int i = 0; i < portafogli[0].getSaldi().size(); i++) {
			SaldoSuitability saldoOrig = (SaldoSuitability) portafogli[0].getSaldi().get(i);
			SaldoSuitability saldoDelta = (SaldoSuitability) portafogli[1].getSaldi().get(i);
			SaldoSuitability saldoSomma = (SaldoSuitability) portafogli[2].getSaldi().get(i);
			richiestaSuitability.addTitolo(saldoOrig, saldoDelta, saldoSomma);
		}
		return richiestaSuitability;
	}

}
