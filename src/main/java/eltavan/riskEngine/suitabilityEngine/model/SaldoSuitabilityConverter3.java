/*
 * Builds a separator-joined code that leads with the third, fourth and first code fields, and
 * fills a SaldoSuitability from raw codes. toSaldoSuitability stores codRischio in both codice and
 * the second code, and toCodiceCompleto does not read the second code.
 */
package eltavan.riskEngine.suitabilityEngine.model;

public class SaldoSuitabilityConverter3 implements SaldoSuitabilityConverterI {
	
	@Override
	public String toCodiceCompleto(SaldoSuitability s) {
		// The three leading parts have no null check, so when codiceBanca was empty or null the
		// code starts with the text null.
		String codiceCompleto= s.getTerzoCodice()+ s.getSeparatore()+s.getQuartoCodice()+ s.getSeparatore()+s.getCodice();
		// Each of the last four slots gets a separator first and stays empty when its code is
		// null, so eight slots always appear.
		codiceCompleto	+= s.getSeparatore();
		if(s.getQuintoCodice()!=null)
			codiceCompleto+=s.getQuintoCodice();
		
		codiceCompleto	+= s.getSeparatore();
		if(s.getSestoCodice()!=null)
			codiceCompleto+=s.getSestoCodice();
		
		codiceCompleto	+= s.getSeparatore();
		if(s.getSettimoCodice()!=null)
			codiceCompleto+=s.getSettimoCodice();
		
		codiceCompleto	+= s.getSeparatore();
		if(s.getCodiceTipoRapporto()!=null)
			codiceCompleto+=s.getCodiceTipoRapporto();
		
		return codiceCompleto;
	}

	@Override
	public SaldoSuitability toSaldoSuitability(String codRischio,
			String codInterno, String codAggr, String codRap,
			String codiceBanca, String codiceFiliale, String codSottoRapporto,
			String codTipoRapporto)
	{
		SaldoSuitability saldoPick = new SaldoSuitability();
		saldoPick.setCodice(codRischio);
		saldoPick.setSecondoCodice(codRischio);

		// An empty or null input leaves its field unset rather than storing an empty string.
		// codInterno goes to the fourth code here.
		if (codiceBanca != null && !"".equals(codiceBanca))
			saldoPick.setTerzoCodice(codiceBanca);
		if (codInterno != null && !codInterno.equals(""))
			saldoPick.setQuartoCodice(codInterno);
		if (codAggr != null && !"".equals(codAggr))
			saldoPick.setQuintoCodice(codAggr);
		if (codRap != null && !"".equals(codRap))
			saldoPick.setSestoCodice(codRap);
		if (codSottoRapporto != null && !"".equals(codSottoRapporto))
			saldoPick.setSettimoCodice(codSottoRapporto);
		if (codTipoRapporto != null && !codTipoRapporto.equals(""))
			saldoPick.setCodiceTipoRapporto(codTipoRapporto);
		
		return saldoPick;
	}
}
