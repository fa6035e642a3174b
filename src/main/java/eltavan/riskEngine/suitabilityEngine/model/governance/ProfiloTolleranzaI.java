/*
 * Merges the liquidity, market-risk and credit-risk tolerance interfaces into one profile. It adds
 * threshold lookups keyed by a time-horizon or financial-situation bucket, plus a concentration
 * threshold that can be set.
 */
package eltavan.riskEngine.suitabilityEngine.model.governance;

public interface ProfiloTolleranzaI extends ProfiloTolleranzaLiquiditaI, ProfiloTolleranzaRischioMercatoI, ProfiloTolleranzaRischioCreditoI {
    public double getSogliaVarPerHP(BucketI bucket);

    public double getSogliaVarPerSituazioneFin(BucketI bucket);

    public double getSogliaRCPerSituazioneFin(BucketI bucket);

    public double getSogliaLiqPerHP(BucketI bucket);

    public double getSogliaLiqPerSituazioneFin(BucketI bucket);

    public double getSogliaRcConc();

    public double getComplRischio();

    public void setSogliaRcConc(double concentrazione);

}
