/*
 * Routes each incoming suitability message by its request code to a handler and keeps the JMX
 * bean's request counters current. Requests 31, 313 and 314 run a preliminary portfolio check and
 * compute risk measures on the portfolio, original and delta portfolios. They then run the
 * configured controls in the order GestoreSuitability supplies and fold the outcomes into one
 * esito; 314 adds benefit controls on top of 313's results. A 32 request is accumulated part by
 * part in a single request saved in GestoreSuitability and evaluated with the 31 logic once its
 * complete part arrives. Other codes reload configuration, register suitability parameters or
 * start a batch export to a file path, and failures are counted in the bean and rethrown, except
 * for 32, where the error is written onto the message.
 */
package eltavan.riskEngine.suitabilityEngine.supplier;

import it.eltavan.utility.ArrayUtil;
import it.eltavan.utility.engines.EngineDateUtils;
import it.eltavan.utility.engines.EngineUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

import eltavan.riskEngine.dataObject.Messaggio;
import eltavan.riskEngine.dataObject.RequestObject;
import eltavan.riskEngine.isr.model.PtfIsr;
import eltavan.riskEngine.isr.supplier.GestoreIsr;
import eltavan.riskEngine.isr.supplier.SupplierIsr;
import eltavan.riskEngine.suitabilityEngine.batch.EsportazioneBudget;
import eltavan.riskEngine.suitabilityEngine.batch.EsportazioneP0C1;
import eltavan.riskEngine.suitabilityEngine.configurazione.SEVariablesI;
import eltavan.riskEngine.suitabilityEngine.mbean.Suitability;
import eltavan.riskEngine.suitabilityEngine.model.Richiesta314;
import eltavan.riskEngine.suitabilityEngine.model.Richiesta32;
import eltavan.riskEngine.suitabilityEngine.model.Richiesta34;
import eltavan.riskEngine.suitabilityEngine.model.RichiestaParametriSuitability;
import eltavan.riskEngine.suitabilityEngine.model.RichiestaSuitability;
import eltavan.riskEngine.suitabilityEngine.model.RisultatoControllo;
import eltavan.riskEngine.suitabilityEngine.model.RisultatoControlloCompleto;
import eltavan.riskEngine.suitabilityEngine.model.SaldoSuitability;
import eltavan.riskEngine.suitabilityEngine.model.governance.BucketI;
import eltavan.riskEngine.suitabilityEngine.model.governance.ParametriControlloI;
import eltavan.riskEngine.suitabilityEngine.model.governance.ParametriSuitabilityI;
import eltavan.riskEngine.suitabilityEngine.model.governance.impl.Bucket;
import eltavan.riskEngine.suitabilityEngine.supplier.algoritmi.AlgoritmoSuitabilityI;
import eltavan.riskEngine.suitabilityEngine.supplier.algoritmi.LogicaTrasformazionePtfFactory;
import eltavan.riskEngine.suitabilityEngine.supplier.algoritmi.impl.LogicaRinnovoPO;
import eltavan.riskEngine.suitabilityEngine.supplier.cliente.ClienteFactory;
import eltavan.riskEngine.suitabilityEngine.supplier.controlli.ControlloBeneficioFactory;
import eltavan.riskEngine.suitabilityEngine.supplier.controlli.ControlloBeneficioI;
import eltavan.riskEngine.suitabilityEngine.supplier.controlli.ControlloSuitabilityFactory;
import eltavan.riskEngine.suitabilityEngine.supplier.controlli.ControlloSuitabilityI;
import eltavan.riskEngine.suitabilityEngine.supplier.tmd.CalcolatoreTMD;
import eltavan.riskEngine.var.IParametriCalcolo;
import eltavan.utility.RiskEngineException;

/**
 * Supplier delle richieste di suitability.
 */
public class SupplierSuitability extends SupplierIsr {

	/**
	 * General logger, also handed to every RiskEngineException created in this class.
	 */
	private static final Logger logger = Logger.getLogger(SupplierSuitability.class);

	/**
	 * Debug-only trace logger that marks the start and end of processing steps and of the bean
	 * updates.
	 */
	private static final Logger loggerCheck = Logger.getLogger("XML.CHECK." + SupplierSuitability.class);

	/**
	 * When debug is enabled, this logger reports the running request total at the interval set by
	 * SE_COUNT_REQ.
	 */
	private static final Logger loggerCount = Logger.getLogger(SupplierSuitability.class + ".COUNT");

	/**
	 * Entry point for every message: runs the handler for its code, then updates the success or
	 * error counters in the JMX bean.
	 */
	@Override
	public void processRequest(Messaggio messaggio) throws RiskEngineException {

		loggerCheck.debug("Richiesta bean JMX");
		// The bean is fetched outside the try so the catch block can still update the error
		// counters with it.
		Suitability mbean = GestoreSuitability.getInstance().getMbean();
		loggerCheck.debug("Bean JMX ottenuto");

		try {
			// The superclass processes the message first, and the code checks below then act on
			// the same request.
			super.processRequest(messaggio);
			RequestObject ro = messaggio.getRichiesta();

			// The checks are separate ifs, but each code string matches at most one branch. An
			// unrecognised code runs no handler and is still counted as a successful request.
			if (ro.getCod().equals("32") || ro.getCod().equals("32v9"))
				processaRichiesta32(messaggio);
			if (ro.getCod().equals("33"))
				processaRichiestaAggiornamento(messaggio);
			if (ro.getCod().equals("31"))
				processaRichiesta31(messaggio);
			if (ro.getCod().equals("313"))
				processaRichiesta313(messaggio);
			if (ro.getCod().equals("314"))
				processaRichiesta314(messaggio);
			if (ro.getCod().equals("39"))
				processaRichiestaParametriSuitability(messaggio);
			// Because && short-circuits, the cast to Richiesta34 happens only when the code is 34.
			// A flow other than P0C1 or BUDGET runs nothing.
			if (ro.getCod().equals("34") && (((Richiesta34)messaggio.getRichiesta()).getFlusso().equals("P0C1")))
				processaRichiestaP0C1(messaggio);
			if (ro.getCod().equals("34") && (((Richiesta34)messaggio.getRichiesta()).getFlusso().equals("BUDGET")))
				processaRichiestaP0C2(messaggio);

			loggerCheck.debug("Inizio aggiornamento Bean JMX");
			// Reached only when the handler returned without throwing, so only successful requests
			// raise this count.
			int conteggio = mbean.incrementNumeroRichieste(1);
			boolean parte = SEVariablesI.SE_COUNT_REQ.isConfig();
			// The periodic report needs three things: debug enabled on loggerCount, SE_COUNT_REQ
			// configured, and SE_COUNT_REQ positive.
			if (loggerCount.isDebugEnabled() && parte && SEVariablesI.SE_COUNT_REQ.intValue() > 0) {
				if (mbean.isNumeroRichieste(SEVariablesI.SE_COUNT_REQ.intValue()))
					loggerCount.debug("Elaborate " + conteggio + " richieste");
			}
			// A successful request ends any streak of consecutive errors.
			mbean.setNumeroRichiesteErrateConsecutive(0);
			loggerCheck.debug("Fine aggiornamento Bean JMX");

		} catch (Exception e) {

			// A RiskEngineException keeps its own code. Any other exception is wrapped with code
			// 10 under one ClienteFactory client flag and code 0 otherwise.
			RiskEngineException riskEx = (e instanceof RiskEngineException) ? (RiskEngineException) e : new RiskEngineException(logger,
					ClienteFactory.getInstance().isClienteBANCAMARCHE() ? 10 : 0,
					e.getMessage());

			// For 313 and 314, a generic code 0 error becomes code 9999 with a prefixed message.
			// For example, an exception with a null message ends up as 9999 with description "-".
			boolean checkCOD = messaggio.getRichiesta().getCod().equals("313") || messaggio.getRichiesta().getCod().equals("314");
			if (checkCOD && riskEx.getCodice() == 0) {
				String errorMsg = e.getMessage() != null ? "Errore nella chiamata Suitability: " + e.getMessage() : "-";
				logger.error("Eccezione nel service: " + errorMsg);
				riskEx.setCodice(9999);
				riskEx.setDescrizione(errorMsg);
			}

			logger.error(e, e);

			loggerCheck.debug("Inizio aggiornamento richieste errate nel Bean JMX");
			// The total error count and the consecutive error count both go up by one.
			mbean.setNumeroRichiesteErrate(mbean.getNumeroRichiesteErrate() + 1);
			mbean.setNumeroRichiesteErrateConsecutive(mbean.getNumeroRichiesteErrateConsecutive() + 1);
			loggerCheck.debug("Fine aggiornamento richieste errate nel Bean JMX");

			String codRichiesta = (messaggio != null && messaggio.getRichiesta() != null) ? messaggio.getRichiesta().getCod() : null;
			// For 32 and 32v9 the error code and description are stored on the message and the
			// method returns normally, so the caller sees no exception. Every other code rethrows.
			if ("32".equals(codRichiesta) || "32v9".equals(codRichiesta)) {
				messaggio.setErrore(riskEx.getCodice(), riskEx.getDescrizione());
				return;
			} else {
				throw riskEx;
			}
		}
	}

	/**
	 * Runs the P0C1 export with the request's file path as its only argument. Any failure is
	 * logged and rethrown as a RiskEngineException with code 0.
	 */
	private void processaRichiestaP0C1(Messaggio messaggio) throws RiskEngineException {
		String[] args = new String[1];
		args[0] = ((Richiesta34)messaggio.getRichiesta()).getFilePath();
		try {
			EsportazioneP0C1 esportazione = new EsportazioneP0C1();
			esportazione.execute(args);
		} catch (Exception e) {
			logger.error("Eccezione", e);
			throw new RiskEngineException(logger, 0, e.getMessage());
		}
	}

	/**
	 * Same pattern as the P0C1 export, but running the budget export for the BUDGET flow.
	 */
	private void processaRichiestaP0C2(Messaggio messaggio) throws RiskEngineException {
		String[] args = new String[1];
		args[0] = ((Richiesta34)messaggio.getRichiesta()).getFilePath();
		try {
			EsportazioneBudget esportazione = new EsportazioneBudget();
			esportazione.execute(args);
		} catch (Exception e) {
			logger.error("Eccezione", e);
			throw new RiskEngineException(logger, 0, e.getMessage());
		}
	}

	/**
	 * Code 33 only makes GestoreSuitability reload its configuration; the message content is not
	 * read.
	 */
	private void processaRichiestaAggiornamento(Messaggio messaggio) {
		GestoreSuitability.getInstance().updateConfiguration();
	}

	/**
	 * Code 39 validates the parameters and logs the errors only at debug level. It then registers
	 * every per-banking-group parameter set it finds, whatever the validation reported.
	 */
	private void processaRichiestaParametriSuitability(Messaggio messaggio) {
		RichiestaParametriSuitability richiesta = (RichiestaParametriSuitability) messaggio.getRichiesta();
		richiesta.checkParametriSuitability();
		logger.debug(richiesta.getErrori());

		for (ParametriSuitabilityI p : richiesta.getParametriSEPerGruppoBancario().values())
			GestoreSuitability.getInstance().addParametriSE(p);
		// Records today's date in the bean, in the integer form produced by EngineDateUtils.
		GestoreSuitability.getInstance().getMbean().setDataAggiornamentoParametri(EngineDateUtils.dateToInt(new Date()));
	}

	/**
	 * Adds portfolio statistics after the superclass processing. calcolaMisureRichiesta calls this
	 * for each of the three portfolios of a request.
	 */
	@Override
	public void processaPtf(PtfIsr ptfIsr, IParametriCalcolo parametriCalcolo, String tipologiaRaggruppamento) {

		super.processaPtf(ptfIsr, parametriCalcolo, tipologiaRaggruppamento);
		
		ptfIsr.calcolaStatistiche();
	}

	/**
	 * Metodo per elaborare il tracciato 32, che puo' arrivare in piu' parti.
	 *
	 * @param messaggio
	 * @throws RiskEngineException
	 */
	protected void processaRichiesta32(Messaggio messaggio) throws RiskEngineException {
		loggerCheck.debug("Inizio elaborazione tracciato");
		Richiesta32 rich = (Richiesta32) messaggio.getRichiesta();
		// A 32 request may arrive in several parts. Incomplete parts are accumulated into the
		// single saved request held by GestoreSuitability. The complete part merges that saved
		// data into itself, clears the saved request and then runs the checks. Because only one
		// saved request exists, parts of two different 32 requests must not interleave.
		if (rich.isCompleta()) {
			// Pulls the data of the earlier parts, held in the saved request, into this complete
			// part.
			rich.mergeAll(GestoreSuitability.getInstance().getRichiestaSalvata());

			// Under one ClienteFactory client flag, an error already set on the message stops
			// processing here. The return comes before the clearing below, so the saved request is
			// left in place.
			if (ClienteFactory.getInstance().isClienteCREDEM() && messaggio.getErrore() != null) {
				// in caso di errore si esce senza eseguire i controlli
				loggerCheck.debug("Fine elaborazione tracciato per errore");
				return;
			}
			// The saved parts are now merged into this request: they are dropped before the
			// checks, so a failing request does not leave them for the next 32.
			GestoreSuitability.getInstance().setRichiestaSalvata(null);

			// Runs the standard 31 checks, so the per-client choice between throwing and recording
			// the error also applies to 32.
			processaRichiesta31(messaggio);

			// calcolo % fuori dal TMD
			for (RisultatoControlloCompleto risControllo : rich.getRisultatiControlli())
				if (risControllo.getRisultatoComplessivo().getCodice().equals("TMDMIGL"))
					rich.setPercInvestitoTMD((double[]) risControllo.getGenericData());

			// Computed after the checks and stored as a fraction between 0 and 1.
			double perc = calcolaPercentualeIlliquidiBreveTermine(rich);
			rich.setPercCtvIlliquidiBrevi(perc);

		} else {
			// The first incomplete part creates an empty saved request, and each incomplete part
			// is then merged into it.
			if (GestoreSuitability.getInstance().getRichiestaSalvata() == null)
				GestoreSuitability.getInstance().setRichiestaSalvata(new Richiesta32());
			GestoreSuitability.getInstance().getRichiestaSalvata().mergeAll(rich);
		}

		loggerCheck.debug("Fine elaborazione tracciato");
	}

	/**
	 * Ordina i risultati dei controlli secondo l'ordine dei parametri controllo.
	 * 
	 * @param risultatiMap
	 *            map con i risultati dei controlli non ordinati
	 * @return risultati dei controlli ordinati
	 */
	protected List<RisultatoControlloCompleto> ordinaRisultati(Map<String, RisultatoControlloCompleto> risultatiMap) {
		// Follows the order of getParametriControlliOrdinati. A parameter with no entry in the map
		// adds a null, so the list always has one element per ordered parameter.
		List<RisultatoControlloCompleto> listaOrdinata = new ArrayList<RisultatoControlloCompleto>();
		for (ParametriControlloI pc : GestoreSuitability.getInstance().getParametriControlliOrdinati()) {
			listaOrdinata.add(risultatiMap.get(pc.getCodice()));
		}
		return listaOrdinata;
	}

	/**
	 * Calcola la percentuale di illiquidi (come % di CTV) il cui tempo residuo cade nel bucket minimo.
	 * 
	 * @param richiesta
	 * @return percentuale di CTV illiquido a breve termine
	 */
	private double calcolaPercentualeIlliquidiBreveTermine(Richiesta32 richiesta) {

		// The numerator adds up the CTV of illiquid positions with positive CTV whose residual
		// time falls in the minimum bucket. The denominator is the CTV of all positions.
		double sommaTotaleCtv = 0.0;
		double sommaCtvIlliquidi = 0.0;

		List<SaldoSuitability> saldi = richiesta.getSaldiPtf();
		List<SaldoSuitability> saldiDelta = richiesta.getSaldiPtfDelta();
		List<SaldoSuitability> saldiOrig = richiesta.getSaldiPtfOriginale();

		// The current, delta and original lists are read at the same index, so they must be
		// aligned, and the delta and original lists must be at least as long as saldi.
		for (int index = 0; index < saldi.size(); index++) {
			SaldoSuitability saldo = saldi.get(index);
			SaldoSuitability saldoDelta = saldiDelta.get(index);
			SaldoSuitability saldoOrig = saldiOrig.get(index);

			// The total is added before the skip below, so zero or negative CTVs still reduce the
			// denominator.
			sommaTotaleCtv += saldo.getCtv();

			if (saldo.getCtv() <= 0)
				continue;

			if (GestoreSuitability.getInstance().isIlliquido(saldo)) {
				// The TMD date comes from the original balance and the delta CTV. The residual
				// time then uses that date, the MiFID service and a factor of 1.0.
				long dataTMD = CalcolatoreTMD.determinaDataPosizioneOld(saldoOrig, saldoDelta.getCtv());
				double tempoResiduo = new CalcolatoreTMD().calcolaTempoResiduoUnificato(saldo, dataTMD, richiesta.getParametriMifid().getServizio(), 1.0d);
				BucketI bucket = GestoreSuitability.getInstance().getBucketPerTempoResiduo(tempoResiduo);

				// A residual time that matches no bucket adds nothing to the numerator.
				if (bucket != null) {
					if (bucket.getCodice().equals(Bucket.BUCKET_MINIMO))
						sommaCtvIlliquidi += saldo.getCtv();
				}
			}
		}

		// A zero total returns 0 instead of dividing by zero. Worked example: CTVs 100, 50 and 50,
		// where only one 50 is illiquid in the minimum bucket, give 50/200 = 0.25.
		if (EngineUtils.areEqual(sommaTotaleCtv, 0.0))
			return 0.0;

		return sommaCtvIlliquidi / sommaTotaleCtv;
	}

	/**
	 * Metodo per effettuare i controlli di adeguatezza della richiesta.
	 * 
	 * @param messaggio
	 * @param throwException
	 *            se vero lancia un'eccezione in caso di errore, altrimenti non genera eccezione ma aggiorna messaggio con errore
	 * @throws RiskEngineException
	 */
	protected void processaRichiesta31(Messaggio messaggio, boolean throwException) throws RiskEngineException {
		// Clearing the results first means a merged or reused request starts with no leftover
		// results.
		RichiestaSuitability richiesta = (RichiestaSuitability) messaggio.getRichiesta();
		richiesta.getRisultatiControlli().clear();
		int esito = 0;

		loggerCheck.debug("Inizio esecuzione richiesta suitability");

		// forceOK skips every check: esito 0 and no control results.
		if (richiesta.isForceOK()) {
			richiesta.setEsito(0);
			return;
		}

		// A non-empty preferred catalogue is loaded into GestoreSuitability before any control
		// runs.
		if (richiesta.getCatalogoPreferenziale() != null && !richiesta.getCatalogoPreferenziale().isEmpty())
			GestoreSuitability.getInstance().loadCatalogoPreferenziale(richiesta.getCatalogoPreferenziale());

		// rinnovo PO impostato da configurazione
		if (GestoreSuitability.getInstance().isRinnovoPO()) {
			richiesta.setRinnovoFromIni(true);
		}

		// controllo preliminare sul portafoglio
		RisultatoControlloCompleto risultato = eseguiControlloPreliminare(richiesta);

		// A failed preliminary check sets esito 2 and uses error code 10 with a prefixed message.
		// If the request has a first error code, that code, parsed as an integer, and the bare
		// description are used instead.
		if (risultato.getRisultatoComplessivo().getEsito() != 0) {
			richiesta.setEsito(2);
			String mifidErrorMessage = "Controllo preliminare fallito: " + risultato.getRisultatoComplessivo().getDescrizione();
			int codiceErrore = 10;
			if (richiesta.getPrimoCodiceErrore() != null) {
				mifidErrorMessage = risultato.getRisultatoComplessivo().getDescrizione();
				codiceErrore = Integer.valueOf(richiesta.getPrimoCodiceErrore());
			}
			// With throwException false, the error goes onto the message and the method returns
			// with esito 2; no control runs.
			if (!throwException) {
				logger.warn(mifidErrorMessage);
				messaggio.setErrore(codiceErrore, mifidErrorMessage);
			} else {
				throw new RiskEngineException(logger, codiceErrore, mifidErrorMessage);
			}
			return;
		}

		richiesta.setExtraInfoTitoli();

		// per ALLIANZ e BPER il portafoglio vuoto non viene trattato a parte
		boolean isPtfVuoto = false;

		// Two ClienteFactory client flags skip the empty-portfolio test, so their empty portfolios
		// go through the full controls.
		if (!ClienteFactory.getInstance().isClienteALLIANZ() && !ClienteFactory.getInstance().isClienteBPER()) {
			isPtfVuoto = GestoreSuitability.getInstance().isPtfVuoto(richiesta.getPtf());
		}

		if (isPtfVuoto) {
			setEsitoPtfVuoto(richiesta);
			return;
		}

		// servizio di default
		if (richiesta.getParametriMifid().getServizio() == null)
			richiesta.getParametriMifid().setServizio("1");

		// algoritmo di rinnovo PO
		if (richiesta.isRinnovoPO()) {
			// The renewal result is stored on the request before any measures or controls run.
			richiesta.setRisultatoRinnovoPO(new LogicaRinnovoPO().eseguiAlgoritmo(richiesta));
		}

		// Measures and statistics are computed for all three portfolios before the control loop,
		// which then runs against them.
		calcolaMisureRichiesta(richiesta);

		// Parameters are taken for the request's bank code. A parameter with no control
		// implementation from the factory is skipped without any message.
		for (ParametriControlloI parametro : GestoreSuitability.getInstance().getParametriControlli(richiesta.getParametriMifid().getCodiceBanca())) {

			ControlloSuitabilityI controllo = ControlloSuitabilityFactory.getInstance().getControllo(parametro.getCodice());

			if (controllo != null) {
				
				// in caso di gestione patrimoniale non eseguo i controlli diversi da COMPL e RMMIGL
				if (richiesta.isGestionePatrimoniale() && !controllo.getCodice().equals("COMPL")
						&& !controllo.getCodice().equals("COMPL_3")
						&& !controllo.getCodice().equals("RMMIGL")
						&& !controllo.getCodice().equals("RMMIGL_3"))
				continue;
				
				// Under gestione patrimoniale, only COMPL, COMPL_3, RMMIGL and RMMIGL_3 reach this
				// point.
				controllo.setParametriControllo(parametro);
				RisultatoControlloCompleto risultatoControllo = controllo.eseguiCheck(richiesta);
				richiesta.addRisultatoControllo(risultatoControllo);
				// Starting from 0, each result's maxEsito is applied to the running value to give
				// the overall esito.
				esito = risultatoControllo.getRisultatoComplessivo().maxEsito(esito);
			}
		}

		loggerCheck.debug("Fine esecuzione richiesta suitability");

		richiesta.setEsito(esito);
	}

	/**
	 * Metodo per effettuare i controlli della richiesta 313, compresi quelli di appropriatezza.
	 * 
	 * @param messaggio
	 * @throws RiskEngineException
	 */

	public void processaRichiesta313(Messaggio messaggio) throws RiskEngineException {
		// Unlike 31, this path always throws with the result's own error code on a preliminary
		// failure and never exempts clients from the empty-portfolio test. It also allows a
		// portfolio transformation and tracks the appropriateness outcome separately.
		RichiestaSuitability richiesta = (RichiestaSuitability) messaggio.getRichiesta();
		richiesta.getRisultatiControlli().clear();
		int esito = 0;
		int esitoAppropriatezza = 0;

		loggerCheck.debug("Inizio esecuzione richiesta suitability");

		if (richiesta.isForceOK()) {
			richiesta.setEsito(0);
			return;
		}

		// controllo preliminare sul portafoglio
		RisultatoControlloCompleto risultato = eseguiControlloPreliminare(richiesta);

		if (risultato.getRisultatoComplessivo().getEsito() != 0) {
			richiesta.setEsito(2);
			String mifidErrorMessage = risultato.getRisultatoComplessivo().getDescrizione();
			int codiceErrore = risultato.getErroreOutput();
			throw new RiskEngineException(logger, codiceErrore, mifidErrorMessage);
		}

		// servizio di default
		if (richiesta.getParametriMifid().getServizio() == null)
			richiesta.getParametriMifid().setServizio("1");

		// trasformazione del portafoglio, se richiesta
		if (richiesta.isApplicaTrasformazionePtf()) {
			// If the factory returns no algorithm, the portfolio is left unchanged.
			AlgoritmoSuitabilityI algoritmoTrasformazione = LogicaTrasformazionePtfFactory.getInstance().getAlgoritmo();
			if (algoritmoTrasformazione != null)
				algoritmoTrasformazione.eseguiAlgoritmo(richiesta);
		}

		// Emptiness is tested after the transformation, so it reflects the transformed portfolio.
		boolean isPtfVuoto = GestoreSuitability.getInstance().isPtfVuoto(richiesta.getPtf());

		if (isPtfVuoto) {
			setEsitoPtfVuoto(richiesta);
			return;
		}

		calcolaMisureRichiesta(richiesta);

		for (ParametriControlloI parametro : GestoreSuitability.getInstance().getParametriControlliOrdinati(richiesta.getParametriMifid().getCodiceBanca())) {

			ControlloSuitabilityI controllo = ControlloSuitabilityFactory.getInstance().getControllo(parametro.getCodice());

			if (controllo == null)
				continue;

			// On an appropriateness-only request, controls not flagged for appropriateness are
			// skipped entirely.
			if (richiesta.isCheckAppropriatezza() && !controllo.isCheckAppropriatezza())
				continue;

			controllo.setParametriControllo(parametro);

			RisultatoControlloCompleto risultatoControllo = controllo.eseguiCheck(richiesta);

			int esitoControllo = risultatoControllo.getRisultatoComplessivo().getEsito();

			richiesta.addRisultatoControllo(risultatoControllo);

			// esito massimo dei soli controlli di appropriatezza
			if (controllo.isCheckAppropriatezza())
				esitoAppropriatezza = Math.max(esitoAppropriatezza, esitoControllo);

			// gli esiti 8 e 9 sono KO per riprofilatura e non prevalgono su un esito non adeguato
			boolean isEsitoControlloKORiprofilature = esitoControllo == 8 || esitoControllo == 9;

			// Traced cases: 2 then 8 stays 2, 8 then 2 becomes 2, 1 then 9 becomes 9, and 2 then 3
			// becomes 3 by max. Once the running esito is 2, an 8 or 9 cannot replace it.
			if (esito == 2 && isEsitoControlloKORiprofilature) {
                esito = 2;
            }else if (esitoControllo == 2) {
				esito = 2;
			} else 
				esito = java.lang.Math.max(esito, esitoControllo);

		}

		// A final 8 or 9 with riprofilature checking on replaces the first error code with the old
		// MiFID one.
		boolean esitoFinaleKORiprofilature = esito == 8 || esito == 9;
		if (richiesta.isCheckRiprofilature() && esitoFinaleKORiprofilature)
			richiesta.setPrimoCodiceErrore(richiesta.getPrimoCodiceErroreMifidOld());

		loggerCheck.debug("Fine esecuzione richiesta suitability");

		richiesta.setEsito(esito);
		richiesta.setEsitoAppropriatezza(esitoAppropriatezza);
	}

	/**
	 * Metodo per effettuare i controlli di adeguatezza della richiesta con il controllo beneficio
	 * 
	 * @param messaggio
	 * @throws RiskEngineException
	 */
	public void processaRichiesta314(Messaggio messaggio) throws RiskEngineException {
		// Runs the benefit preliminary check, then the full 313 checks, then benefit controls on
		// each adequacy result.
		Richiesta314 richiesta = (Richiesta314) messaggio.getRichiesta();

		// controllo preliminare preadeguatezza
		RisultatoControlloCompleto controlloPreliminarePreAdeguatezza = eseguiControlloBeneficioPreliminare(richiesta);
		// A preliminary benefit failure sets the global benefit esito to 2 and throws with the
		// result's error code before any 313 check runs.
		if (controlloPreliminarePreAdeguatezza.getRisultatoComplessivo().getEsito() != 0) {
			richiesta.setEsitoBeneficioGlobale(2);
			String errorMessage = controlloPreliminarePreAdeguatezza.getRisultatoComplessivo().getDescrizione();
			int codiceErrore = controlloPreliminarePreAdeguatezza.getErroreOutput();
			throw new RiskEngineException(logger, codiceErrore, errorMessage);
		}

		processaRichiesta313(messaggio);

		List<RisultatoControlloCompleto> risultatiAdeguatezza = richiesta.getRisultatiControlli();

		// Only esito 0 or 1 counts as adequate. Otherwise the global benefit esito is -1; if
		// adequate but no benefit was requested, that esito is left untouched.
		boolean isAdeguato = richiesta.getEsito() == 0 || richiesta.getEsito() == 1;

		if (!isAdeguato) {
			richiesta.setEsitoBeneficioGlobale(-1);
			return;
		} else {
			if (isAdeguato && !richiesta.isEseguiBeneficio()) {
				return;
			}
		}

		boolean beneficioGlobaleOK = false;

		// Starts as not met (2) and turns to 0 at the first benefit control with esito 0. Later
		// results never reset it, and every result is still collected.
		richiesta.setEsitoBeneficioGlobale(2);

		for (RisultatoControlloCompleto rc : risultatiAdeguatezza) {
			List<ControlloBeneficioI> controlliBeneficio = ControlloBeneficioFactory.getInstance().getControlli(rc.getCodice());
			if (!controlliBeneficio.isEmpty()) {
				for (ControlloBeneficioI controlloBeneficio : controlliBeneficio) {

					// The disabled list is read from configuration for each benefit control and
					// split on commas. For example, "B1,B2" skips the controls coded B1 and B2.
					String iniValue = SEVariablesI.IDS_CONTROLLI_BENEFICIO_DISABILITATI.getValue();
					String daDisabilitare[] = iniValue != null ? iniValue.split(",") : new String[]{};

					if (daDisabilitare.length > 0 && ArrayUtil.contains(daDisabilitare, controlloBeneficio.getCodice()))
						continue;

					RisultatoControllo risultatoControlloBeneficio = controlloBeneficio.eseguiCheck(richiesta, rc);

					if (!beneficioGlobaleOK && risultatoControlloBeneficio.getEsito() == 0
							&& richiesta.getEsitoBeneficioGlobale() != 0) {
						richiesta.setEsitoBeneficioGlobale(0);
						beneficioGlobaleOK = true;
					}
					richiesta.getRisultatiControlliBeneficio().add(risultatoControlloBeneficio);
				}
			}
		}
	}

	/**
	 * Metodo per effettuare i controlli di adeguatezza della richiesta.
	 * 
	 * @param messaggio
	 * @throws RiskEngineException
	 */
	protected void processaRichiesta31(Messaggio messaggio) throws RiskEngineException {
		// Requests from a fixed set of ClienteFactory client flags record the error on the
		// message; every other client gets an exception.
		boolean throwException = true;
		if (ClienteFactory.getInstance().isClienteBPER() || ClienteFactory.getInstance().isClientePRM() || ClienteFactory.getInstance().isClienteBPM()
				|| ClienteFactory.getInstance().isClienteCREVAL() || ClienteFactory.getInstance().isClientePOPBARI()
				|| ClienteFactory.getInstance().isClienteUNIPOL() || ClienteFactory.getInstance().isClientePOSTE()
				|| ClienteFactory.getInstance().isClienteWIDIBA())
			throwException = false;
		processaRichiesta31(messaggio, throwException);
	}

	/**
	 * Adds one placeholder result with esito 0 for each control parameter of the bank, then sets
	 * the overall esito to 0. For RMMIGL_2 the fourth value is the coverage from
	 * getCoperturaPtfVuoto instead of 0.0.
	 */
	private void setEsitoPtfVuoto(RichiestaSuitability richiesta) {

		for (ParametriControlloI parametro : GestoreSuitability.getInstance().getParametriControlli(richiesta.getParametriMifid().getCodiceBanca())) {

			RisultatoControlloCompleto risultatoFittizio = new RisultatoControlloCompleto();

			if (parametro.getCodice().equals("RMMIGL_2")) {
				logger.debug("SupplierSuitability.setEsitoPtfVuoto:  portafoglio vuoto skip controlli");
				double coperturaPrm = GestoreSuitability.getInstance().getCoperturaPtfVuoto();
				risultatoFittizio.setRisultatoComplessivo(new RisultatoControllo(parametro.getCodice(), 0, 0.0, coperturaPrm, null));
			} else {
				// caso base ptf vuoto
				risultatoFittizio.setRisultatoComplessivo(new RisultatoControllo(parametro.getCodice(), 0, 0.0, 0.0, null));
			}
			richiesta.addRisultatoControllo(risultatoFittizio);
		}
		richiesta.setEsito(0);
	}

	/**
	 * Esegue controlli preliminari sul portafoglio.
	 */
	private RisultatoControlloCompleto eseguiControlloPreliminare(RichiestaSuitability richiesta) {
		// Delegates to the preliminary control held by ControlloSuitabilityFactory.
		return ControlloSuitabilityFactory.getInstance().getControlloPreliminare().eseguiCheck(richiesta);
	}

	/**
	 * Esegue controlli preliminari sul beneficio per la richiesta.
	 * 
	 * @param richiesta
	 * @return risultato del controllo preliminare
	 */
	private RisultatoControlloCompleto eseguiControlloBeneficioPreliminare(RichiestaSuitability richiesta) {
		// Delegates to the preliminary benefit control held by ControlloSuitabilityFactory.
		return ControlloSuitabilityFactory.getInstance().getControlloBeneficioPreliminare().eseguiCheck(richiesta);
	}

	/**
	 * Resolves the grouping type through GestoreIsr first, because the processaPtf calls below use
	 * it.
	 */
	private void calcolaMisureRichiesta(RichiestaSuitability richiesta) {

		richiesta.setTipologiaRaggruppamento(GestoreIsr.getInstance().getTipologiaRaggruppamento(richiesta.getTipologiaRaggruppamento()));

		((PtfIsr) richiesta.getPtf()).calcolaTutteMisureRischio(richiesta.getParametriCalcolo());
		richiesta.getPtfOriginale().calcolaTutteMisureRischio(richiesta.getParametriCalcolo());
		richiesta.getPtfDelta().calcolaTutteMisureRischio(richiesta.getParametriCalcolo());
		
		// Runs only after all three portfolios have their risk measures, and each call also
		// computes statistics for its portfolio.
		processaPtf((PtfIsr) richiesta.getPtf(), richiesta.getParametriCalcolo(), richiesta.getTipologiaRaggruppamento());
		processaPtf(richiesta.getPtfOriginale(), richiesta.getParametriCalcolo(), richiesta.getTipologiaRaggruppamento());
		processaPtf(richiesta.getPtfDelta(), richiesta.getParametriCalcolo(), richiesta.getTipologiaRaggruppamento());
	}
}
