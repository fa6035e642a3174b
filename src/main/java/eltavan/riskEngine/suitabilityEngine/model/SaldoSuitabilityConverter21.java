/*
 * Joins a SaldoSuitability's codes with its separator, with the second code first and the value of
 * getCodiceRischio next. It also builds a SaldoSuitability from raw codes, replacing each missing
 * input with an empty string.
 */
package eltavan.riskEngine.suitabilityEngine.model;

public class SaldoSuitabilityConverter21  implements SaldoSuitabilityConverterI {

	// da cosa viene formato il codice in funzione di vari parametri FISSI
			@Override
			public String toCodiceCompleto(SaldoSuitability s) {
			 String separatore = s.getSeparatore();
            StringBuilder sb = new StringBuilder();
			  // Slots three to eight blank a null, and the fifth also blanks the text null in any
			  // case. The first two are written as is, so a null there becomes the letters null.
			  sb.append( s.getSecondoCodice() ).append(separatore)
			    .append(s.getCodiceRischio()).append(separatore)
			    .append((s.getTerzoCodice()!=null ? s.getTerzoCodice(): "")).append(separatore)
			    .append((s.getQuartoCodice()!=null ? s.getQuartoCodice(): "")).append(separatore)
			    .append((s.getQuintoCodice()!=null && !"null".equalsIgnoreCase(s.getQuintoCodice())) ? s.getQuintoCodice() : "").append(separatore)
			    .append((s.getSestoCodice()!=null ? s.getSestoCodice(): "")).append(separatore)
			    .append((s.getSettimoCodice()!=null ? s.getSettimoCodice(): "")).append(separatore)
			    .append((s.getCodiceTipoRapporto()!=null ? s.getCodiceTipoRapporto() : ""));
				return sb.toString();
			}

			@Override
			public SaldoSuitability toSaldoSuitability(String codRischio,
					String codInterno, String codAggr, String codRap,
					String codiceBanca, String codiceFiliale, String codSottoRapporto,
					String codTipoRapporto) {
				SaldoSuitability saldoPick = new SaldoSuitability();
				// Every input defaults to an empty string, so the built object holds no null
				// codes. codRischio goes to codice, which toCodiceCompleto here does not read,
				// while codInterno becomes the leading second code.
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
