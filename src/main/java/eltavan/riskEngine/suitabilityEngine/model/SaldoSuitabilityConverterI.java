/*
 * Contract for building a SaldoSuitability from eight raw codes and for rendering one as a
 * separator-joined code string.
 */
package eltavan.riskEngine.suitabilityEngine.model;

public interface SaldoSuitabilityConverterI
{
    public SaldoSuitability toSaldoSuitability(String codRischio, String codInterno, String codAggr, String codRap, String codiceBanca, String codiceFiliale, String codSottoRapporto, String codTipoRapporto );

    public String toCodiceCompleto(SaldoSuitability s);
}
