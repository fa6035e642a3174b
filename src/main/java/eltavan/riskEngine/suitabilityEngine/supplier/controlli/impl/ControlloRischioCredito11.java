/*
 * Runs the credit-risk suitability check. It computes the one-year credit-risk measure, as
 * percentage points, for the final, original and buy-delta portfolios. It then writes one row per
 * final holding with no verdict, and one verdict per moved GP aggregate. Finally it sets a
 * portfolio verdict from the risk threshold, coverage thresholds and the GP results, and may
 * soften a KO to a warning when the change is an improvement. All thresholds come from the
 * tolerance profile for the client's risk level, looked up by bank code through
 * GestoreSuitability. Rows and the final verdict go into the inherited risultato.
 */
package eltavan.riskEngine.suitabilityEngine.supplier.controlli.impl;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.log4j.Logger;

import eltavan.riskEngine.isr.model.MisureIsrAggregazione;
import eltavan.riskEngine.isr.model.MisureIsrSaldo;
import eltavan.riskEngine.isr.model.PtfIsr;
import eltavan.riskEngine.suitabilityEngine.model.RichiestaSuitability;
import eltavan.riskEngine.suitabilityEngine.model.RisultatoControllo;
import eltavan.riskEngine.suitabilityEngine.model.RisultatoControlloCompleto;
import eltavan.riskEngine.suitabilityEngine.model.SaldoSuitability;
import eltavan.riskEngine.suitabilityEngine.model.governance.ParametriSuitabilityI;
import eltavan.riskEngine.suitabilityEngine.model.governance.ProfiloTolleranzaI;
import eltavan.riskEngine.suitabilityEngine.model.governance.impl.ParametriCatalogo11;
import eltavan.riskEngine.suitabilityEngine.supplier.GestoreErrori;
import eltavan.riskEngine.suitabilityEngine.supplier.GestoreSuitability;
import eltavan.riskEngine.suitabilityEngine.supplier.controlli.ControlloSuitabilityI;
import eltavan.riskEngine.var.IParametriCalcolo;

public class ControlloRischioCredito11 extends ControlloRischioCredito implements ControlloSuitabilityI {
	
	private static final Logger LOGGER = Logger.getLogger(ControlloRischioCredito11.class);
	/**
	 * Per-holding coverage values: 1 when a credit-risk figure was obtained and 0 when it stayed
	 * NaN. GP rows get -1 because their coverage is not evaluated here.
	 */
	private static final double COPERTURA_POSITIVA=1;
	private static final double COPERTURA_NEGATIVA=0;
	private static final int COPERTURA_UNKNOWN=-1;

	/**
	 * COD is set after super() so it overrides whatever the parent constructor assigned; this
	 * variant reports as RCMIGL_11.
	 */
	public ControlloRischioCredito11() {
		super();
		COD="RCMIGL_11";
	}

	@Override
	public RisultatoControlloCompleto eseguiCheck(RichiestaSuitability richiesta) {
		// A null parametriControllo disables the improvement downgrade applied after the portfolio
		// verdict.
		boolean migliorativoAbilitato=parametriControllo!=null&&parametriControllo.isMigliorativoAbilitato();
		int esitoControlloGpTotale=0;
		boolean allGpOk=true;
		List<SaldoSuitability> saldiFinali = richiesta.getSaldiPtf();
		List<SaldoSuitability> saldiDelta = richiesta.getSaldiPtfDelta();
		// True as soon as any delta balance is non-zero according to the inherited saldiAllZero;
		// it chooses between WARN and KO for unmoved GPs and gates the improvement logic.
		boolean almenoUnaMovimentazione = !saldiAllZero(saldiDelta);
		double sogliaRCCopertura=getSogliaRCCopertura( richiesta);
		double sogliaRCCoperturaAcquisto=  getSogliaRCCoperturaAcquisto( richiesta);
		double sogliaRCptf =  getSogliaRC(richiesta);
		PtfIsr ptfDelta = richiesta.getPtfDelta();
		PtfIsr ptfDeltaAcquisto = richiesta.getPtfDeltaAcquisto();
		PtfIsr ptfFinale = (PtfIsr) richiesta.getPtf();
		PtfIsr ptfOriginale = richiesta.getPtfOriginale();
		IParametriCalcolo parametriCalcolo = richiesta.getParametriCalcolo();
		String tipologiaRaggruppamento = richiesta.getTipologiaRaggruppamento();
		// Risk, ISR and statistics measures are computed on the delta portfolios here, before
		// their aggregated measures and coverage are read. The final and original portfolios are
		// read without recomputation.
		ptfDelta.calcolaTutteMisureRischio(parametriCalcolo);
		ptfDelta.calcolaStatistiche();
		ptfDeltaAcquisto.calcolaTutteMisureRischio(parametriCalcolo);
		ptfDeltaAcquisto.calcolaTutteMisureIsr(parametriCalcolo, tipologiaRaggruppamento);
		ptfDeltaAcquisto.calcolaStatistiche();
		// Fractions become percentage points so they compare directly with thresholds, e.g.
		// getUl1y_perc 0.034 gives 3.4.
		double ul1y = getRischioCredito(ptfFinale.getMisureIsrAggregazione());
		double ul1y_orig = getRischioCredito(ptfOriginale.getMisureIsrAggregazione());
		double ul1y_deltaAcq = getRischioCredito(ptfDeltaAcquisto.getMisureIsrAggregazione());
		// Coverage percent is turned into a fraction, e.g. 95 becomes 0.95, to compare with the
		// coverage thresholds.
		double coperturaPtf =( richiesta.getPtf().getStatistiche().getCoperturaPerc())/100;
		// senza saldi la copertura è 100%
		double coperturaPtfDeltaAcq = ptfDeltaAcquisto.getSaldi().isEmpty() ? 1d
				: (ptfDeltaAcquisto.getStatistiche().getCoperturaPerc()) / 100;
		boolean isRCptfDeltaAcquistoInSogliaCopertura=coperturaPtfDeltaAcq>=sogliaRCCoperturaAcquisto;
		boolean isRCptfFinaleInSogliaCopertura=coperturaPtf>=sogliaRCCopertura;
		boolean isRCptfInSoglia=ul1y<=sogliaRCptf;
		
		if(!saldiFinali.isEmpty()) {
			for(int i=0;i<saldiFinali.size();i++) {
				SaldoSuitability saldoFinale=saldiFinali.get(i);
				// Holdings with zero value and zero quantity, such as fully sold positions, get no
				// row.
				boolean isSaldoFinale=saldoFinale.getCtv()>0||saldoFinale.getQuantita()>0;
				if(isSaldoFinale) {//solo per scrivere righe effettivamente presenti come saldo finale
					String codiceCompleto=saldoFinale.getCodiceCompleto();
					double ul1yTitolo=Double.NaN;
					saldoFinale.calcolaMisureRischio(richiesta.getParametriCalcolo());
					MisureIsrSaldo misureIsrSaldo = saldoFinale.getMisureIsrSaldo();
					if(misureIsrSaldo!=null) {
						 ul1yTitolo=getRischioCreditoSaldo( misureIsrSaldo);
					}
					// NaN remains when the holding has no ISR measures or the measure itself is
					// NaN; both count as uncovered.
					double coperturaSingoloTitolo=Double.isNaN(ul1yTitolo) ? COPERTURA_NEGATIVA : COPERTURA_POSITIVA;
					String descrizioneEsito=null;
					// -1 means no verdict at holding level; only the value and coverage are
					// reported for each holding.
					int esitoTitolo=-1;
					risultato.addRisultatoControllo(codiceCompleto, new RisultatoControllo(getCodice(),esitoTitolo,ul1yTitolo, coperturaSingoloTitolo, descrizioneEsito));
				}
			}
		}
		// Severities increase so that Math.max over the GPs keeps the worst one.
		final int POSITIVO = 0;
		final int WARN = 1;
		final int KO = 2;
		// esito per GP movimentata:
		// POSITIVO se gp in soglia
		// KO se gp non in soglia ma movimentata
		// WARNING se gp non in soglia e non movimentata, altri saldi movimentati
		// KO se gp non in soglia e non movimentata, altri saldi non movimentati
		Map<String, PtfIsr> mapPtfPerCodiceAggregante = richiesta.getPtfPerCodiceAggregante();
		Map<String, PtfIsr> mapPtfInizialiPerCodiceAggregante = richiesta.getPtfOriginalePerCodiceAggregante();
		Map<String, PtfIsr> mapPtfDeltaPerCodiceAggregante = richiesta.getPtfDeltaPerCodiceAggregante();
		for (Map.Entry<String, PtfIsr> entry : mapPtfPerCodiceAggregante.entrySet()) {
			String codiceAggregante = entry.getKey();
			if (!ParametriCatalogo11.isGp(codiceAggregante)) {
				continue;
			}
			// A GP whose final holdings are all zero produces no row and does not affect allGpOk.
			boolean almenoUnSaldoMovimentato = !saldiAllZero(convertToSaldoSuitabilityList(entry.getValue().getSaldi()));
			if(!almenoUnSaldoMovimentato) {
				continue;
			}
			PtfIsr ptfGpFinale = entry.getValue();
			PtfIsr ptfGpIniziale = mapPtfInizialiPerCodiceAggregante.get(codiceAggregante);
			double ul1yGpFinale = getRischioCredito(ptfGpFinale.getMisureIsrAggregazione());
			// ptfGpIniziale comes from the original-portfolio map. A GP present only in the final
			// portfolio has no initial credit risk (0).
			double ul1yGpIniziale = ptfGpIniziale != null ? getRischioCredito(ptfGpIniziale.getMisureIsrAggregazione()) : 0;
			int esitoGP;
			// Same threshold as the whole portfolio, e.g. threshold 5 with GP risk 4.2 gives
			// POSITIVO, and with 6.1 the movement rules below apply.
			boolean isRMgpInSoglia = ul1yGpFinale <= sogliaRCptf;
			if (isRMgpInSoglia) {
				esitoGP = POSITIVO;
				LOGGER.debug("OK rischio credito gp (" + codiceAggregante + "):" + ul1yGpFinale + " <= " + sogliaRCptf);
			} else {
				PtfIsr ptfGpDelta = mapPtfDeltaPerCodiceAggregante.get(codiceAggregante);
				// A GP counts as moved only if its delta portfolio exists and has at least one
				// non-zero balance.
				boolean isGpMovimentata = ptfGpDelta != null && ptfGpDelta.getSaldi() != null
						&& !ptfGpDelta.getSaldi().isEmpty()
						&& !saldiAllZero(convertToSaldoSuitabilityList(ptfGpDelta.getSaldi()));
				if (isGpMovimentata) {
					esitoGP = KO;
					// Only KO results clear allGpOk; a WARN still lets the portfolio verdict reach
					// the coverage check.
					allGpOk &= false;
					LOGGER.debug("KO rischio credito gp (" + codiceAggregante + ") movimentata: (finale"
							+ ul1yGpFinale + " > iniziale" + ul1yGpIniziale + ") > " + sogliaRCptf);
				} else if (almenoUnaMovimentazione) {
					esitoGP = WARN;
					LOGGER.debug("WARN rischio credito gp (" + codiceAggregante
							+ ") non movimentata, altri saldi movimentati:" + ul1yGpFinale + " > " + sogliaRCptf);
				} else {
					esitoGP = KO;
					allGpOk &= false;
					LOGGER.debug("KO rischio credito gp (" + codiceAggregante
							+ ") non movimentata, altri saldi non movimentati:" + ul1yGpFinale + " > " + sogliaRCptf);
				}
			}
			// si tiene l'esito peggiore
			esitoControlloGpTotale = Math.max(esitoControlloGpTotale, esitoGP);
			String ul1yGpInizialeString=formatDouble(ul1yGpIniziale);
			String ul1yGpFinaleString=formatDouble(ul1yGpFinale);
			// The message shows initial and final GP risk, formatted with a dot decimal separator.
			String descrizioneEsitoGp = GestoreErrori.getInstance().formatErrore("M10.11misureGp", ul1yGpInizialeString, ul1yGpFinaleString);
			SaldoSuitability saldoGp=new SaldoSuitability();
			// The row key is derived from the aggregate code, so each GP has its own row next to
			// the single-holding rows.
			saldoGp.initCodici11byCodAggr(codiceAggregante);
			String codiceCompletoGp=saldoGp.getCodiceCompleto();
			risultato.addRisultatoControllo(codiceCompletoGp,
					new RisultatoControllo(getCodice(), esitoGP, ul1yGpFinale,COPERTURA_UNKNOWN, descrizioneEsitoGp));
		}
		int esitoControlloPtf;
		String codiceDescrizione;
		// Checks run in priority order: uncovered buy delta (only when something moved), portfolio
		// risk above threshold, any GP KO, and then final coverage. For example, with risk 4
		// within threshold 5 and all GPs OK, but final coverage 0.90 against a 0.95 threshold, the
		// result is KO with 38.11.rc.
		if(almenoUnaMovimentazione && !isRCptfDeltaAcquistoInSogliaCopertura) {
			
			esitoControlloPtf=KO;
			codiceDescrizione="37.11.rm";
			
		}else {
			if(!isRCptfInSoglia) {
				LOGGER.debug("KO rischio credito:" + ul1y + " > " + sogliaRCptf);
				esitoControlloPtf=KO;
				codiceDescrizione="M10.11";
			}else {
				if(!allGpOk) {
					LOGGER.debug("KO rischio credito per KO GP");
					esitoControlloPtf=KO;
					codiceDescrizione="M10.11";
				}else {
					if(isRCptfFinaleInSogliaCopertura ) {
						LOGGER.debug("OK rischio credito:"+ul1y+" <= "+sogliaRCptf);
						esitoControlloPtf=POSITIVO;
						codiceDescrizione="M08ok.11";
					}
					else {
						LOGGER.debug("ptf finale fuori soglia copertura:"+coperturaPtf+" < "+sogliaRCCopertura);
						esitoControlloPtf=KO;
						codiceDescrizione="38.11.rc";
					}
				}
			}
		}
		// The downgrade needs a movement, a covered buy delta, covered final portfolio, buy-delta
		// risk within threshold and final risk not above the original. Example: threshold 5,
		// original 7, final 6, buy delta 4 turns KO into WARN with M09.11, while a final 7.5 keeps
		// the KO.
		if(migliorativoAbilitato&&esitoControlloPtf==KO&&almenoUnaMovimentazione) {
			boolean isMigliorativo=false;
			if ( !isRCptfDeltaAcquistoInSogliaCopertura) {
				LOGGER.debug("ptf KO NON MIGLIORATIVO: titoli delta acquisto non coperti");
			} else if ( !isRCptfFinaleInSogliaCopertura) {
					LOGGER.debug("ptf KO NON MIGLIORATIVO: ptf fuori soglia copertura");
			} else {
				isMigliorativo=ul1y_deltaAcq<=sogliaRCptf&&ul1y<=ul1y_orig;
				LOGGER.debug("ptf delta acquisto:"+ul1y_deltaAcq+(ul1y_deltaAcq<=sogliaRCptf?" in soglia ( <=":"fuori soglia ( >")+sogliaRCptf+")");
			}	
			if(isMigliorativo) {
				LOGGER.debug("ptf MIGLIORATIVO:"+ul1y+" < "+ul1y_orig);
				esitoControlloPtf=WARN;
				codiceDescrizione="M09.11";
			}
		}
		double valore=ul1y;
		String ul1y_origString = formatDouble(ul1y_orig);
		String ul1yString = formatDouble(ul1y);
		String ul1y_deltaAcqString = formatDouble(ul1y_deltaAcq);
		// The reported value is the final portfolio risk. The three strings are passed as
		// original, final and buy-delta risk for the description template.
		setRisultatoConDescrizione(esitoControlloPtf, valore, coperturaPtf, codiceDescrizione, ul1y_origString, ul1yString, ul1y_deltaAcqString);
		return risultato;
	}
	private String formatDouble(double d) {
		// Up to five decimals with no trailing zeros, and an English dot separator whatever the
		// default locale. For example, 3.4 gives "3.4" and 1.234567 gives "1.23457".
		DecimalFormat df = new DecimalFormat("0.#####");
		df.setDecimalFormatSymbols(new DecimalFormatSymbols(Locale.ENGLISH));
		return df.format(d);
	}
	/**
	 * Same scaling as the holding-level variant below: the fraction is multiplied by 100 into
	 * percentage points.
	 */
	private double getRischioCredito(MisureIsrAggregazione misureIsr) {
		return misureIsr.getUl1y_perc()*100;
	}
	private double getRischioCreditoSaldo(MisureIsrSaldo misureIsrSaldo) {
		return misureIsrSaldo.getUl1y_perc()*100;
	}
	@Override
	protected double getSogliaRC( RichiestaSuitability richiesta) {
		String rischio = richiesta.getParametriMifid().getRischio();
		ParametriSuitabilityI parametriSuitability = GestoreSuitability.getInstance().getParametri(richiesta.getParametriMifid().getCodiceBanca());
		ProfiloTolleranzaI profiloTolleranza = parametriSuitability.getProfiloTolleranza(rischio);
		return profiloTolleranza.getSogliaRC();
	}
	@Override
	protected double getSogliaRCCoperturaAcquisto(RichiestaSuitability richiesta) {
		String rischio = richiesta.getParametriMifid().getRischio();
		ParametriSuitabilityI parametriSuitability = GestoreSuitability.getInstance().getParametri(richiesta.getParametriMifid().getCodiceBanca());
		ProfiloTolleranzaI profiloTolleranza = parametriSuitability.getProfiloTolleranza(rischio);
		return profiloTolleranza.getSogliaRCCoperturaAcquisto();
	}
	@Override
	protected double getSogliaRCCopertura(RichiestaSuitability richiesta) {
		String rischio = richiesta.getParametriMifid().getRischio();
		ParametriSuitabilityI parametriSuitability = GestoreSuitability.getInstance().getParametri(richiesta.getParametriMifid().getCodiceBanca());
		ProfiloTolleranzaI profiloTolleranza = parametriSuitability.getProfiloTolleranza(rischio);
		return profiloTolleranza.getSogliaRCCopertura();
	}
	
	/**
	 * Delegates to RichiestaSuitability.getPtfMantengo using the original and delta portfolios.
	 */
	protected PtfIsr getPtfInEssere(RichiestaSuitability richiesta) {
		return RichiestaSuitability.getPtfMantengo(richiesta.getPtfOriginale(), richiesta.getPtfDelta());
	}
	
	@Override
	protected double getSogliaRCSingoloTitolo( RichiestaSuitability richiesta) {
		// Parameters are fetched with the no-argument getParametri, not by the request's bank code
		// as the other threshold getters do.
		ProfiloTolleranzaI profiloTolleranza = GestoreSuitability.getInstance().getParametri().getProfiloTolleranza(richiesta.getParametriMifid().getRischio());
		return profiloTolleranza.getSogliaRCSingoloTitolo();
	}
}
