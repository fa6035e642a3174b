package eltavan.riskEngine.isr.model;

/**
 * Misure ISR di un portafoglio. Perdita inattesa, perdita attesa "single equivalent", rischio di liquidita'
 * e beneficio di diversificazione sono frazioni del valore coperto da dati ISR; la copertura e' la quota
 * (0..1) del valore lordo del portafoglio che ha dati ISR, 1 per un portafoglio di valore zero.
 */
public class MisureIsrAggregazione {

	private final double ul1y_perc;

	private final double el1y_perc_se;

	private final double rischioLiquidita;

	private final double benefDiversif;

	/**
	 * Example: positions worth 60 and -40 with ISR data plus 100 without give (60 + 40) / 200 =
	 * 0.5.
	 */
	private final double coperturaPortafoglio;

	public MisureIsrAggregazione(double ul1y_perc, double el1y_perc_se, double rischioLiquidita, double benefDiversif,
			double coperturaPortafoglio) {
		this.ul1y_perc = ul1y_perc;
		this.el1y_perc_se = el1y_perc_se;
		this.rischioLiquidita = rischioLiquidita;
		this.benefDiversif = benefDiversif;
		this.coperturaPortafoglio = coperturaPortafoglio;
	}

	public double getUl1y_perc() {
		return ul1y_perc;
	}

	public double getEl1y_perc_se() {
		return el1y_perc_se;
	}

	public double getRischioLiquidita() {
		return rischioLiquidita;
	}

	/**
	 * Somma delle perdite inattese dei gruppi meno la perdita inattesa del portafoglio.
	 */
	public double getBenefDiversif() {
		// Never negative, since the quadrature sum never exceeds the sum of the absolute group
		// values. It is zero for a single group.
		return benefDiversif;
	}

	public double getCoperturaPortafoglio() {
		return coperturaPortafoglio;
	}
}
