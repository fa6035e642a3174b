package eltavan.riskEngine.isr.model;

import java.util.HashMap;
import java.util.Map;

import eltavan.riskEngine.isr.supplier.CalcolatoreIsr;
import eltavan.riskEngine.isr.supplier.GestoreIsr;
import eltavan.riskEngine.var.IParametriCalcolo;
import eltavan.riskEngine.var.dataObject.PTF;
import eltavan.riskEngine.var.dataObject.Saldo;

/**
 * Portafoglio con le misure aggregate di rischio di credito e di liquidita' (ISR).
 * <p>
 * Modello di credito: le posizioni di uno stesso gruppo (emittente, o emittente e seniorship, o titolo,
 * secondo la tipologia di raggruppamento) sono perfettamente correlate, per cui le loro perdite inattese si
 * sommano; gruppi diversi sono indipendenti, per cui le perdite inattese dei gruppi si compongono in
 * quadratura. Le esposizioni sono i valori delle posizioni con segno; le misure percentuali sono riferite
 * al valore lordo (somma dei valori assoluti) delle posizioni coperte da dati ISR.
 */
public class PtfIsr extends PTF {

	private MisureIsrAggregazione misureIsrAggregazione;

	public PtfIsr() {
		super();
	}

	/**
	 * Misure aggregate; null finche' non sono calcolate o dopo una modifica del portafoglio.
	 */
	public MisureIsrAggregazione getMisureIsrAggregazione() {
		return misureIsrAggregazione;
	}

	@Override
	public void add(Saldo saldo) {
		super.add(saldo);
		// Any added position invalidates the aggregate measures.
		misureIsrAggregazione = null;
	}

	/**
	 * La copia non porta con se' le misure ISR aggregate, che vanno ricalcolate sul suo contenuto.
	 */
	@Override
	public Object clone() throws CloneNotSupportedException {
		PtfIsr copia = (PtfIsr) super.clone();
		copia.misureIsrAggregazione = null;
		return copia;
	}

	/**
	 * Calcola le misure ISR di ogni posizione e quelle aggregate del portafoglio.
	 * 
	 * @param tipologiaRaggruppamento una delle tipologie di {@link GestoreIsr}; un valore nullo o sconosciuto
	 *            vale la tipologia di default
	 */
	public void calcolaTutteMisureIsr(IParametriCalcolo parametriCalcolo, String tipologiaRaggruppamento) {
		// Resolved once, so every position of this call is grouped the same way.
		String tipologia = GestoreIsr.getInstance().getTipologiaRaggruppamento(tipologiaRaggruppamento);
		ParametroFeedIsr parametro = GestoreIsr.getInstance().getParametroFeed();

		double valoreTotale = 0d;
		double valoreCoperto = 0d;
		double valoreLiquidita = 0d;
		double rischioLiquiditaValore = 0d;
		Map<String, Double> ulPerGruppo = new HashMap<String, Double>();

		for (Saldo s : getSaldi()) {
			// Every position must be a SaldoIsr; any other Saldo fails here with
			// ClassCastException.
			SaldoIsr saldo = (SaldoIsr) s;
			// Recomputes the value and measures of each position, so the totals use its current
			// value.
			saldo.calcolaMisureIsr(parametriCalcolo);
			double esposizione = saldo.getEspIsr();
			// Uncovered positions still count in the gross total, which lowers the coverage.
			valoreTotale += Math.abs(esposizione);
			MisureIsrSaldo misure = saldo.getMisureIsrSaldo();
			if (misure == null) {
				continue;
			}
			valoreCoperto += Math.abs(esposizione);
			// Signed: +100 and -100 in one group at UL 0.05 give a group UL of 0.
			double ul = esposizione * misure.getUl1y_perc();
			ulPerGruppo.merge(chiaveGruppo(saldo, tipologia), ul, Double::sum);
			if (!Double.isNaN(misure.getRischioLiquidita())) {
				valoreLiquidita += Math.abs(esposizione);
				rischioLiquiditaValore += Math.abs(esposizione) * misure.getRischioLiquidita();
			}
		}

		double varianza = 0d;
		double ulGruppi = 0d;
		for (double ulGruppo : ulPerGruppo.values()) {
			// Groups are independent, so group ULs of 3 and 4 combine to sqrt(9 + 16) = 5.
			varianza += ulGruppo * ulGruppo;
			// With the groups above the benefit is (3 + 4 - 5) / valoreCoperto.
			ulGruppi += Math.abs(ulGruppo);
		}
		// Example: a combined UL of 5 over a covered value of 100 gives 0.05. The result is 0 when
		// nothing is covered.
		double ul1y = valoreCoperto > 0d ? Math.sqrt(varianza) / valoreCoperto : 0d;
		double beneficio = valoreCoperto > 0d ? (ulGruppi - Math.sqrt(varianza)) / valoreCoperto : 0d;
		// Weighted by gross exposure, over only the positions that have a liquidity indicator.
		double rischioLiquidita = valoreLiquidita > 0d ? rischioLiquiditaValore / valoreLiquidita : 0d;
		// An empty portfolio, or one whose values are all zero, counts as fully covered.
		double copertura = valoreTotale > 0d ? valoreCoperto / valoreTotale : 1d;

		misureIsrAggregazione = new MisureIsrAggregazione(ul1y,
				CalcolatoreIsr.calcolaEL1YearSE(parametro.getLgd(), parametro.getSigmaLgd(), ul1y),
				rischioLiquidita, beneficio, copertura);
	}

	private static String chiaveGruppo(SaldoIsr saldo, String tipologia) {
		TitoloISR titolo = saldo.getTitoloIsr();
		if (GestoreIsr.RAGGRUPPAMENTO_EMITTENTE.equals(tipologia)) {
			return titolo.getEmittente().getIdEmittente();
		}
		if (GestoreIsr.RAGGRUPPAMENTO_EMITTENTE_SENIORSHIP.equals(tipologia)) {
			// For example issuer "E1" with seniorship "SENIOR" gives the key "E1|SENIOR".
			return titolo.getEmittente().getIdEmittente() + "|" + titolo.getEmittenteSeniorship().getSeniorship();
		}
		// The tipologia here is already normalised, so this branch is the TITOLO grouping.
		return titolo.getCodice();
	}
}
