/*
 * Turns a SaldoSuitability into one separator-joined code, and builds one from raw codes.
 * toSaldoSuitability fills the seven fields that toCodiceCompleto reads, with the risk code first
 * and the aggregate code second; codInterno is not read.
 */
package eltavan.riskEngine.suitabilityEngine.model;

public class SaldoSuitabilityConverter0 implements SaldoSuitabilityConverterI {
	

	@Override
	public String toCodiceCompleto(SaldoSuitability s) {
		// The first two parts have no null check, so a null one appears as the text null.
		String codiceCompleto= s.getCodice() + s.getSeparatore()+s.getSecondoCodice();
		// Every later slot gets its separator even when its code is null, so seven slots remain:
		// with separator | and only codes R and A, the result is R|A|||||.
		codiceCompleto	+= s.getSeparatore();					
		if(s.getTerzoCodice()!=null)
			codiceCompleto+=s.getTerzoCodice();
		
		codiceCompleto	+= s.getSeparatore();
		if(s.getQuartoCodice()!=null)
			codiceCompleto+=s.getQuartoCodice();
		
		codiceCompleto	+= s.getSeparatore();
		if(s.getQuintoCodice()!=null)
			codiceCompleto+=s.getQuintoCodice();
		
		codiceCompleto	+= s.getSeparatore();
		if(s.getSestoCodice()!=null)
			codiceCompleto+=s.getSestoCodice();
		
		codiceCompleto	+= s.getSeparatore();
		if(s.getSettimoCodice()!=null)
			codiceCompleto+=s.getSettimoCodice();

		return codiceCompleto;
	}

	@Override
	public SaldoSuitability toSaldoSuitability(String codRischio,
			String codInterno, String codAggr, String codRap,
			String codiceBanca, String codiceFiliale, String codSottoRapporto,
			String codTipoRapporto)
	{
		SaldoSuitability s = new SaldoSuitability();
		// Only the risk code is trimmed. The later inputs are skipped only when exactly empty, so
		// a string of spaces is stored.
		if (codRischio == null || codRischio.trim().equals(""))
		{
			throw new IllegalArgumentException("Codice Rischio mancante nell' anagrafica");
		}
		s.setCodice(codRischio);

		if (codAggr !=  null && !"".equals(codAggr))
			s.setSecondoCodice(codAggr);

		if (codRap != null && !"".equals(codRap))
			s.setTerzoCodice(codRap);

		if (codiceBanca != null && !"".equals(codiceBanca))
			s.setQuartoCodice(codiceBanca);

		if (codiceFiliale != null && !"".equals(codiceFiliale))
			s.setQuintoCodice(codiceFiliale);

		if (codSottoRapporto != null && !"".equals(codSottoRapporto))
			s.setSestoCodice(codSottoRapporto);

		if (codTipoRapporto != null && !codTipoRapporto.equals(""))
			s.setSettimoCodice(codTipoRapporto);
		
		return s;
	}
}
