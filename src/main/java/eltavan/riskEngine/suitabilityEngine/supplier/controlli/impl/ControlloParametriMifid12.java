/*
 * Validates the MiFID profile data of a suitability request and records the first failure as a
 * final result (esito 2) in the inherited risultato, with a numeric error code on both the request
 * and the result. eseguiCheck runs checkParametriMifid on the current parameters and, when
 * re-profiling is requested, again on the old ones. Each step returns at the first failure, so
 * later checks never overwrite an earlier error. checkFittizio and getCodiceCatalogo offer a
 * separate check on a position flagged as fictitious, using the same result and error-code path.
 */
package eltavan.riskEngine.suitabilityEngine.supplier.controlli.impl;

import org.apache.log4j.Logger;

import eltavan.riskEngine.suitabilityEngine.configurazione.SEVariablesI;
import eltavan.riskEngine.suitabilityEngine.model.ParametriMifid;
import eltavan.riskEngine.suitabilityEngine.model.RichiestaSuitability;
import eltavan.riskEngine.suitabilityEngine.model.RisultatoControlloCompleto;
import eltavan.riskEngine.suitabilityEngine.model.SaldoSuitability;
import eltavan.riskEngine.suitabilityEngine.supplier.GestoreSuitability;
import eltavan.riskEngine.suitabilityEngine.supplier.controlli.ControlloSuitabilityI;

/**
 * Descrizione Esegue i controlli di integrita' sulla sintassi dei
 * ParametriMifid, con le seguenti logiche:
 * <ul>
 * <li> verifico l’esistenza dell’esperienza conoscenza e competenza nella
 * configurazione, e quella indicata nella richiesta (forzabile)</li>
 * <li>verifico l’esistenza della situazione finanziaria indicata nella
 * richiesta</li>
 * <li>verifico traducibilita dei parametri che indicano il rischio</li>
 * <li>verifico traducibilita dell’ orizzonte temporale</li>
 * </ul>
 */
public class ControlloParametriMifid12 extends AbstractControlloSuitability
		implements ControlloSuitabilityI {

	private static final Logger logger = Logger.getLogger(ControlloParametriMifid12.class);

	public ControlloParametriMifid12() {
		super();
		COD = "MIFID12";
	}

	@Override
	public RisultatoControlloCompleto eseguiCheck(RichiestaSuitability richiesta) {
		// The current parameters are checked with isNew true, so a failure carries a 3xx code. The
		// old ones below use false and get the matching 4xx code: a missing financial situation
		// gives 324 now and 424 on the old set.
		checkParametriMifid(richiesta, richiesta.getParametriMifidPerComplessitaDaDelegato(), richiesta.getParametriMifid(), richiesta.isRichiestaPac12(),true);
		// Esito 2 marks a final failure, and returning here keeps that first error instead of
		// letting the old-parameter check replace it.
		if (risultato.getRisultatoComplessivo().getEsito()== 2) {
			return risultato;
		}
		if (richiesta.isCheckRiprofilature()) {
			// Both old sets are required because checkParametriMifid reads experience from one and
			// everything else from the other.
			if(richiesta.getParametriMifidOld() == null || richiesta.getParametriMifidOldPerComplessitaDaDelegato() == null) {
				String codErrore="420";
				setPrimoCodiceErrore(richiesta, codErrore);
				setRisultatoConDescrizione(2, 0d, 0d, codErrore); //2 ==> final
				return risultato;
			}
			checkParametriMifid(richiesta, richiesta.getParametriMifidOldPerComplessitaDaDelegato(), richiesta.getParametriMifidOld(), richiesta.isRichiestaPacOld12(), false);
		}
		return risultato;
	}

	protected boolean checkFittizio(RichiestaSuitability richiesta, SaldoSuitability saldo) {
		// Regime "0" is treated as the adequacy regime here and in checkParametriMifid. Only in
		// that regime does a position with SALDO_FITTIZIO "1" fail with final code 300 and return
		// true; otherwise the method returns false and leaves the result unchanged.
		boolean regimeAdeguatezza = "0".equalsIgnoreCase(richiesta.getRegimeEsecuzione());
		boolean isFittizio = "1".equals(saldo.getProperty("SALDO_FITTIZIO"));
		if (regimeAdeguatezza && isFittizio) {
			logger.error(new StringBuilder()
					.append("_EXTRA_").append(richiesta.getIdChiamata()).append(" ")
					.append("Titolo in vendita non in ptf: ")
					.append(getCodiceCatalogo(saldo))
					.toString());
			setPrimoCodiceErrore(richiesta, "300");
			setRisultatoConDescrizione(2, 0d, 0d, "300"); // 2 ==> final
			return true;
		}
		return false;
	}
	protected String getCodiceCatalogo(SaldoSuitability saldo) {
// Il codice catalogo puo' avere un prefisso interno. Se presente, lo tolgo.
		String codiceCatalogo = saldo.getCodiceCatalogo();
		if(codiceCatalogo.startsWith(SEVariablesI.INTERNO_PREFIX_SEP.getValue())) {
			// The cut uses the prefix length, so only a leading occurrence is removed and a code
			// without the prefix comes back as is.
			codiceCatalogo = codiceCatalogo.substring(SEVariablesI.INTERNO_PREFIX_SEP.getValue().length());
		}
		return codiceCatalogo;
	}

	/**
	 * parametriMifidCompl supplies only the experience profile; financial situation, risk,
	 * horizon, questionnaire date and PAC data come from parametriMifid. isNew picks the 3xx or
	 * 4xx error family.
	 */
	private void checkParametriMifid(RichiestaSuitability richiesta, ParametriMifid parametriMifidCompl, ParametriMifid parametriMifid, boolean isPac, boolean isNew) {
		GestoreSuitability gs = GestoreSuitability.getInstance();
		String espOrd = parametriMifidCompl.getEspCon();
		// The experience check applies in every regime, unlike the following checks, which run
		// only under regime "0".
		if (espOrd == null || gs.getParametri().getProfiloEsperienza(espOrd)==null) { // richiesta non opzionale
			String codErrore=isNew?"321":"421";
			setPrimoCodiceErrore(richiesta, codErrore);
			setRisultatoConDescrizione(2, 0d, 0d, codErrore); //2 ==> final
			return;
		}

		boolean regimeAdeguatezza = "0".equalsIgnoreCase(richiesta.getRegimeEsecuzione());

		String sitFin = parametriMifid.getCodiceSituazioneFinanziaria();
		if(regimeAdeguatezza && sitFin==null) { // richiesta non opzionale
			String codErrore=isNew?"324":"424";
			setPrimoCodiceErrore(richiesta, codErrore);
			setRisultatoConDescrizione(2, 0d, 0d, codErrore); //2 ==> final
			return;
		}
		String obiettivo = parametriMifid.getRischio();
		if(regimeAdeguatezza && (obiettivo==null ||  gs.getParametri().getProfiloTolleranza(obiettivo)==null)) { // richiesta non opzionale
			String codErrore=isNew?"323":"423";
			setPrimoCodiceErrore(richiesta, codErrore);
			setRisultatoConDescrizione(2, 0d, 0d, codErrore); //2 ==> final
			return;
		}
		double hpPrev = parametriMifid.getHpPrevalente();
		// The prevalent holding period must map to a configured time horizon.
		if(regimeAdeguatezza && GestoreSuitability.getInstance().getOrizzonteTemporale(hpPrev)==null) { // richiesta non opzionala
			String codErrore=isNew?"325":"425";
			setPrimoCodiceErrore(richiesta, codErrore);
			setRisultatoConDescrizione(2, 0d, 0d, codErrore); //2 ==> final
			return;
		}
		// This failure sets only the description code "45" and leaves the request's first error
		// code and the error output untouched.
		if(regimeAdeguatezza && parametriMifid.getDataQuestionario()==null) { // richiesta non opzionala
			setRisultatoConDescrizione(2, 0d, 0d, "45"); //2 ==> final
			return;
		}
		// PAC checks run in every regime. The TOBBPAC risk objective must resolve to a tolerance
		// profile, and OTPAC must merely be present, since its value is not translated.
		if(isPac) {
			String obiettivoPac = parametriMifid.getParamByKey("TOBBPAC");
			if(obiettivoPac==null || GestoreSuitability.getInstance().getParametri().getProfiloTolleranza(obiettivoPac)==null) {
				String codErrore=isNew?"326":"426";
				setPrimoCodiceErrore(richiesta, codErrore);
				setRisultatoConDescrizione(2, 0d, 0d, codErrore); //2 ==> final
				return;
			}
			String hpPac = parametriMifid.getParamByKey("OTPAC");
			if(hpPac==null) {
				String codErrore=isNew?"327":"427";
				setPrimoCodiceErrore(richiesta, codErrore);
				setRisultatoConDescrizione(2, 0d, 0d, codErrore); //2 ==> final
				return;
			}
		}
	}

	/**
	 * Records the code on the request and, parsed with Integer.valueOf, as the result's error
	 * output. Codes passed here must therefore be numeric strings such as "321", or
	 * Integer.valueOf throws NumberFormatException.
	 */
	protected void setPrimoCodiceErrore(RichiestaSuitability r, String codiceErrore) {
		r.setPrimoCodiceErrore(codiceErrore);
		risultato.setErroreOutput(Integer.valueOf(codiceErrore));
	}

}
