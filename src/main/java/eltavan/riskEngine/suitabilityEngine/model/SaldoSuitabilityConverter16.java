/*
 * Joins eight SaldoSuitability code fields, codice first, with its separator. It also builds a
 * SaldoSuitability from raw codes, with codRischio as codice and codInterno as the second code.
 */
package eltavan.riskEngine.suitabilityEngine.model;

public class SaldoSuitabilityConverter16  implements SaldoSuitabilityConverterI 
{
		
	
	// da cosa viene formato il codice in funzione di vari parametri FISSI
		@Override
		public String toCodiceCompleto(SaldoSuitability s) {
		 String separatore = s.getSeparatore();
        StringBuilder sb = new StringBuilder();
		   // Only the fifth code is screened, blanking a null or the text null in any case. Other
		   // null fields come out as the letters null, so an empty object with separator | gives
		   // null|null|null|null||null|null|null.
		   sb.append( s.getCodice() ).append(separatore)
		    .append(s.getSecondoCodice()).append(separatore)
		    .append(s.getTerzoCodice()).append(separatore)
		    .append(s.getQuartoCodice()).append(separatore)
		    .append((s.getQuintoCodice()!=null && !"null".equalsIgnoreCase(s.getQuintoCodice())) ? s.getQuintoCodice(): "").append(separatore)
		    .append(s.getSestoCodice()).append(separatore)
		    .append(s.getSettimoCodice()).append(separatore)
		    .append(s.getCodiceTipoRapporto());
			return sb.toString();
		 }

		@Override
		public SaldoSuitability toSaldoSuitability(String codRischio,
				String codInterno, String codAggr, String codRap,
				String codiceBanca, String codiceFiliale, String codSottoRapporto,
				String codTipoRapporto) {
			SaldoSuitability saldoPick = new SaldoSuitability();
			// No input is checked, so null or empty codes are stored as given.
			saldoPick.setCodice(codRischio);
			saldoPick.setSecondoCodice(codInterno);
			saldoPick.setTerzoCodice(codiceBanca);
			saldoPick.setQuartoCodice(codiceFiliale);
			saldoPick.setQuintoCodice(codAggr);
			saldoPick.setSestoCodice(codRap);
			saldoPick.setSettimoCodice(codSottoRapporto);
			saldoPick.setCodiceTipoRapporto(codTipoRapporto);
			return saldoPick;
		}

}
