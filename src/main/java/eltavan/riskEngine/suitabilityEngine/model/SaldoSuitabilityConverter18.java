/*
 * Joins a SaldoSuitability's codes with its separator, starting with the second code and then the
 * value of getCodiceRischio. It also builds a SaldoSuitability from raw codes without checks.
 * Slots three to eight become empty when null, so eight slots and seven separators always appear.
 */
package eltavan.riskEngine.suitabilityEngine.model;

public class SaldoSuitabilityConverter18 implements SaldoSuitabilityConverterI {

	
	// da cosa viene formato il codice in funzione di vari parametri FISSI
		@Override
		public String toCodiceCompleto(SaldoSuitability s) {
		 String separatore = s.getSeparatore();
        StringBuilder sb = new StringBuilder();
		   // The leading two parts are appended as is, so a null there shows as the text null. The
		   // fifth slot also drops the literal text null in any case.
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
			// codice receives codRischio but is not read by toCodiceCompleto here; codInterno
			// becomes the leading second code.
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
