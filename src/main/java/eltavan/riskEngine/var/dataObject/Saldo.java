package eltavan.riskEngine.var.dataObject;

import eltavan.riskEngine.rischio.DatiTitolo;
import eltavan.riskEngine.rischio.Titolo;
import eltavan.riskEngine.rischio.supplier.GestoreRischio;
import eltavan.riskEngine.var.IParametriCalcolo;

/**
 * A position of a portfolio for the market-risk (VaR) calculation.
 * <p>
 * The requested value (valoreRichiesta) is a quantity for securities of value type "N" with market
 * data, an amount otherwise; calcolaValori turns it into the position value.
 */
public class Saldo {

	private String codice;
	private Titolo titolo;
	private Misure misure;
	private Misure misureAm;

	/**
	 * Protected so that subclasses can set it directly; calcolaValori reads NaN as 0.
	 */
	protected double valoreRichiesta;
	private double valore;
	private double valoreEsp;
	private double valorePv;
	private double valoreRsp;
	private double valoreTagCtv;

	private String classe;
	private String codVal;
	private String piazza;
	private String ticker;
	private Object parametriCalcolati;
	private boolean addScorporoDivisa;
	private boolean checkTipoValore;

	public String getCodice() {
		return codice;
	}

	/**
	 * Changes only the code: callers reset titolo and misure themselves when the security changes.
	 */
	public void setCodice(String codice) {
		this.codice = codice;
	}

	/**
	 * Looks the security up in GestoreRischio by the stored code, unless one is already set (a
	 * setTitolo(null) forces a new lookup), then recomputes the values. An unknown code leaves the
	 * titolo null.
	 */
	public void trovaTitolo() {
		// Only a null titolo triggers the lookup, so a titolo already set is kept even after
		// setCodice changes the code.
		if (titolo == null)
			titolo = GestoreRischio.getInstance().getTitolo(codice);
		calcolaValori();
	}

	/**
	 * Recomputes the values from valoreRichiesta and the titolo: valore and valorePv are the market
	 * value (quantity x price for a quantity-based security with market data, else the amount itself;
	 * NaN counts as 0); valoreEsp, the value exposed to market risk, is valore when the security has
	 * market data and 0 otherwise.
	 */
	public void calcolaValori() {
		double richiesta = Double.isNaN(valoreRichiesta) ? 0 : valoreRichiesta;
		boolean coperto = haDatiMercato();
		// A quantity-based security without DatiTitolo is treated as an amount. Example: quantity
		// 100 at price 12.5 gives valore 1250. Without market data, valore is the request itself
		// and valoreEsp is 0.
		if (coperto && titolo.getDatiTitolo() != null
				&& DatiTitolo.TIPO_VAL_QUANTITA.equals(titolo.getDatiTitolo().getTipoVal()))
			valore = richiesta * titolo.getValorePv();
		else
			valore = richiesta;
		valorePv = valore;
		// A valoreEsp of 0 keeps an uncovered position out of the portfolio exposure.
		valoreEsp = coperto ? valore : 0;
	}

	/**
	 * Computes the measures of the position over the horizon of the parameters; a position without
	 * a titolo or without market data gets none (misure null). The percentages do not depend on the
	 * amount, so a position of value 0 still has them.
	 */
	public void calcolaMisureRischio(IParametriCalcolo parametriCalcolo) {
		// The values come first because the var of the measures is taken from the current valore.
		calcolaValori();
		// The measures use the absolute value, so a negative position still gets a positive var.
		misure = haDatiMercato()
				? ModelloVar.misure(titolo.getVolatilita(), valore, parametriCalcolo, parametriCalcolo.getOrizzonteGiorni(), true)
				: null;
	}

	/**
	 * Looks the security up if needed, then computes its measures.
	 */
	public void calcolaTutteMisureRischio(IParametriCalcolo parametriCalcolo) {
		trovaTitolo();
		calcolaMisureRischio(parametriCalcolo);
	}

	private boolean haDatiMercato() {
		// A NaN volatility means the security has no market data; a null titolo counts the same
		// way.
		return titolo != null && !Double.isNaN(titolo.getVolatilita());
	}

	public double getValoreRichiesta() {
		return valoreRichiesta;
	}

	public void setValoreRichiesta(double valoreRichiesta) {
		// Nothing is recomputed here; call calcolaValori or a calculation afterwards.
		this.valoreRichiesta = valoreRichiesta;
	}

	public Titolo getTitolo() {
		return titolo;
	}

	public void setTitolo(Titolo titolo) {
		this.titolo = titolo;
	}

	/**
	 * Measures over the calculation horizon; null until computed or when not computable.
	 */
	public Misure getMisure() {
		return misure;
	}

	/**
	 * null forces the next portfolio calculation to recompute them.
	 */
	public void setMisure(Misure misure) {
		this.misure = misure;
	}

	public void setMisureAm(Misure misureAm) {
		this.misureAm = misureAm;
	}

	public double getValore() {
		return valore;
	}

	public void setValore(double valore) {
		this.valore = valore;
	}

	public double getValoreEsp() {
		return valoreEsp;
	}

	public void setValoreEsp(double valoreEsp) {
		this.valoreEsp = valoreEsp;
	}

	public double getValorePv() {
		return valorePv;
	}

	public void setValorePv(double valorePv) {
		this.valorePv = valorePv;
	}

	public double getValoreRsp() {
		return valoreRsp;
	}

	public void setValoreRsp(double valoreRsp) {
		this.valoreRsp = valoreRsp;
	}

	public double getValoreTagCtv() {
		return valoreTagCtv;
	}

	public void setValoreTagCtv(double valoreTagCtv) {
		this.valoreTagCtv = valoreTagCtv;
	}

	public String getClasse() {
		return classe;
	}

	public void setClasse(String classe) {
		this.classe = classe;
	}

	public String getCodVal() {
		return codVal;
	}

	public void setCodVal(String codVal) {
		this.codVal = codVal;
	}

	public String getPiazza() {
		return piazza;
	}

	public void setPiazza(String piazza) {
		this.piazza = piazza;
	}

	public String getTicker() {
		return ticker;
	}

	public void setTicker(String ticker) {
		this.ticker = ticker;
	}

	public Object getParametriCalcolati() {
		return parametriCalcolati;
	}

	public void setParametriCalcolati(Object parametriCalcolati) {
		this.parametriCalcolati = parametriCalcolati;
	}

	public boolean isAddScorporoDivisa() {
		return addScorporoDivisa;
	}

	public void setAddScorporoDivisa(boolean addScorporoDivisa) {
		this.addScorporoDivisa = addScorporoDivisa;
	}

	public boolean isCheckTipoValore() {
		return checkTipoValore;
	}

	public void setCheckTipoValore(boolean checkTipoValore) {
		this.checkTipoValore = checkTipoValore;
	}
}
