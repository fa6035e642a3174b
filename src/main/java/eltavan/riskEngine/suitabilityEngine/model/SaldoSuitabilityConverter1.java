/*
 * Joins eight code fields of a SaldoSuitability with its separator, and builds a SaldoSuitability
 * from eight inputs in a fixed order. toSaldoSuitability turns each null input into an empty
 * string, so the fields it fills hold empty strings rather than null.
 */
package eltavan.riskEngine.suitabilityEngine.model;

public class SaldoSuitabilityConverter1 implements SaldoSuitabilityConverterI
{
	@Override
	public String toCodiceCompleto(SaldoSuitability s)
	{
		String separatore = s.getSeparatore();
		StringBuilder sb = new StringBuilder();

		sb.append(s.getCodice()).append(separatore);

		// The conditional gives back null when the code is null, and StringBuilder appends null as
		// the letters null, so the slot is not blanked.
		sb.append((s.getSecondoCodice() != null ? s.getSecondoCodice() : null)).append(separatore);

		sb.append((s.getTerzoCodice() != null ? s.getTerzoCodice() : null)).append(separatore);

		sb.append((s.getQuartoCodice() != null ? s.getQuartoCodice() : null)).append(separatore);

		sb.append((s.getQuintoCodice() != null ? s.getQuintoCodice() : null)).append(separatore);

		sb.append((s.getSestoCodice() != null ? s.getSestoCodice() : null)).append(separatore);

		sb.append((s.getSettimoCodice() != null ? s.getSettimoCodice() : null)).append(separatore);

		sb.append((s.getCodiceTipoRapporto() != null ? s.getCodiceTipoRapporto() : null));

		return sb.toString();
	}

	@Override
	public SaldoSuitability toSaldoSuitability(String codRischio, String codInterno, String codAggr, String codRap,
			String codiceBanca, String codiceFiliale, String codSottoRapporto, String codTipoRapporto) {
		SaldoSuitability saldoPick = new SaldoSuitability();

		saldoPick.setCodice(((codRischio != null ? codRischio : "")));
		saldoPick.setSecondoCodice(((codInterno != null ? codInterno : "")));
		saldoPick.setTerzoCodice(((codiceBanca != null ? codiceBanca : "")));
		saldoPick.setQuartoCodice(((codiceFiliale != null ? codiceFiliale : "")));
		saldoPick.setQuintoCodice(((codAggr != null ? codAggr : "")));
		saldoPick.setSestoCodice(((codRap != null ? codRap : "")));
		saldoPick.setSettimoCodice(((codSottoRapporto != null ? codSottoRapporto : "")));
		saldoPick.setCodiceTipoRapporto(((codTipoRapporto != null ? codTipoRapporto : "")));

		return saldoPick;
	}
}
