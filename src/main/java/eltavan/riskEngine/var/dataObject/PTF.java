package eltavan.riskEngine.var.dataObject;

import java.util.ArrayList;
import java.util.List;

import eltavan.riskEngine.var.IParametriCalcolo;

/**
 * A portfolio of positions for the market-risk calculation. Equality is identity.
 */
public class PTF implements Cloneable {

	private List<Saldo> saldi = new ArrayList<Saldo>();
	private Misure misure;
	private Statistiche statistiche;

	/**
	 * The live list of positions, in insertion order (duplicates allowed). Changing it directly does
	 * not clear the cached measures.
	 */
	@SuppressWarnings("unchecked")
	public <T extends Saldo> List<T> getSaldi() {
		return (List<T>) saldi;
	}

	/**
	 * Appends the position itself (no copy) and clears the portfolio's measures and statistics.
	 */
	public void add(Saldo saldo) {
		saldi.add(saldo);
		misure = null;
		statistiche = null;
	}

	/**
	 * Portfolio measures; null until calcolaTutteMisureRischio.
	 */
	public Misure getMisure() {
		return misure;
	}

	/**
	 * null forces the next calcolaTutteMisureRischio to aggregate again.
	 */
	public void setMisure(Misure misure) {
		this.misure = misure;
	}

	/**
	 * null until calcolaStatistiche.
	 */
	public Statistiche getStatistiche() {
		return statistiche;
	}

	/**
	 * Unless the portfolio measures are already there: computes the measures of each position that
	 * lacks them and aggregates the positions with market data.
	 * <p>
	 * With x_i = sigma_i * value_i (annual volatility times signed value) and the common correlation
	 * rho of the parameters, the portfolio volatility is sqrt(rho (sum x)^2 + (1 - rho) sum x^2)
	 * divided by the gross covered value sum |value_i|; the measures follow from it as for a single
	 * position, so the portfolio VaR never exceeds the sum of the positions' VaR. Positions without
	 * measures are left out (see the coverage statistic); with nothing covered every measure is 0.
	 */
	public void calcolaTutteMisureRischio(IParametriCalcolo parametriCalcolo) {
		// The result is cached. After changing the list through getSaldi, call setMisure(null), or
		// the old measures are returned.
		if (misure != null)
			return;
		double valoreLordo = 0;
		double somma = 0;
		double sommaQuadrati = 0;
		boolean tuttiCoperti = true;
		for (Saldo saldo : saldi) {
			// Existing position measures are reused, but the values are recomputed so that
			// valoreEsp follows the current titolo and requested value.
			if (saldo.getMisure() == null)
				saldo.calcolaMisureRischio(parametriCalcolo);
			else
				saldo.calcolaValori();
			// A position without market data stays out of both sums and the gross value, and it
			// marks the portfolio as not covered.
			if (saldo.getMisure() == null) {
				tuttiCoperti = false;
				continue;
			}
			double esposizione = saldo.getMisure().getRisksize() / 100 * saldo.getValoreEsp();
			valoreLordo += Math.abs(saldo.getValoreEsp());
			somma += esposizione;
			sommaQuadrati += esposizione * esposizione;
		}
		double deviazione = ModelloVar.aggrega(somma, sommaQuadrati, parametriCalcolo.getCorrelazione());
		// Example: x = 0.2*1000 = 200 and 0.1*(-500) = -50 with rho 0.3 give sqrt(0.3*150^2 +
		// 0.7*42500) ≈ 191.05; over 1500 the volatility is ≈ 0.127. An empty or zero-value
		// portfolio gets 0 here instead of a division by zero.
		double volatilita = valoreLordo > 0 ? deviazione / valoreLordo : 0;
		misure = ModelloVar.misure(volatilita, valoreLordo, parametriCalcolo, parametriCalcolo.getOrizzonteGiorni(), tuttiCoperti);
	}

	/**
	 * To be called after calcolaTutteMisureRischio. Coverage: share of the gross value (sum |valore|)
	 * held in positions with measures, in percent; 100 for a portfolio of value 0. Benefit: (sum of
	 * the positions' VaR - portfolio VaR) / sum of the positions' VaR, in percent; 0 when there is no
	 * risk or no portfolio measure.
	 */
	public void calcolaStatistiche() {
		double valoreTotale = 0;
		double valoreCoperto = 0;
		double sommaVar = 0;
		for (Saldo saldo : saldi) {
			valoreTotale += Math.abs(saldo.getValore());
			if (saldo.getMisure() != null) {
				valoreCoperto += Math.abs(saldo.getValore());
				sommaVar += saldo.getMisure().getVarp() * Math.abs(saldo.getValoreEsp());
			}
		}
		// Coverage takes valore from every position, while the VaR sum takes valoreEsp from the
		// covered ones only.
		double copertura = valoreTotale > 0 ? 100 * valoreCoperto / valoreTotale : 100;
		double beneficio = misure != null && sommaVar > 0 ? 100 * (sommaVar - misure.getVar()) / sommaVar : 0;
		// Clamped, so the benefit is never reported below 0.
		statistiche = new Statistiche(copertura, Math.max(0, beneficio));
	}

	/**
	 * A portfolio of the same class holding a copy of the list (the same position objects), without
	 * measures or statistics: adding or removing positions on the copy leaves this one unchanged.
	 */
	@Override
	public Object clone() throws CloneNotSupportedException {
		PTF copia = (PTF) super.clone();
		// The copy gets a new list, so adding or removing positions stays separate. The Saldo
		// objects are shared, so recomputing one changes it in both portfolios.
		copia.saldi = new ArrayList<Saldo>(saldi);
		copia.misure = null;
		copia.statistiche = null;
		return copia;
	}
}
