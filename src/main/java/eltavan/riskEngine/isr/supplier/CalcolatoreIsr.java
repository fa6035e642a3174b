package eltavan.riskEngine.isr.supplier;

/**
 * Formule del modello di credito a un anno per un singolo debitore, con perdita in caso di default LGD di
 * deviazione standard sigmaLgd. Tutte le grandezze sono frazioni dell'esposizione.
 */
public final class CalcolatoreIsr {

	private CalcolatoreIsr() {
	}

	/**
	 * Perdita attesa: EL = PD * LGD.
	 */
	public static double calcolaEL1Year(double pd, double lgd) {
		// Example: PD 0.02 and LGD 0.45 give 0.009.
		return pd * lgd;
	}

	/**
	 * Perdita inattesa (deviazione standard della perdita): UL = sqrt(PD * sigmaLgd^2 + LGD^2 * PD * (1 - PD)).
	 */
	public static double calcolaUL1Year(double pd, double lgd, double sigmaLgd) {
		// Example: PD 0.02, LGD 0.45 and sigma 0.25 give sqrt(0.00125 + 0.003969), about 0.0722.
		// PD 0 gives 0.
		return Math.sqrt(pd * sigmaLgd * sigmaLgd + lgd * lgd * pd * (1d - pd));
	}

	/**
	 * Perdita attesa del "single equivalent": il debitore unico che ha la perdita inattesa data. Inverte
	 * {@link #calcolaUL1Year} prendendo la radice minore in PD (il ramo crescente di UL), limitata a [0, 1],
	 * e ne restituisce PD * LGD. Per un portafoglio concentrato su un solo debitore coincide con la sua EL;
	 * la diversificazione la riduce. Una UL oltre il massimo raggiungibile da' la PD del massimo.
	 */
	public static double calcolaEL1YearSE(double lgd, double sigmaLgd, double ul1y) {
		if (Double.isNaN(ul1y)) {
			// Checked first so that a NaN UL gives NaN even when LGD is zero, instead of falling
			// into the branch below.
			return Double.NaN;
		}
		if (lgd <= 0d || ul1y <= 0d) {
			return 0d;
		}
		// UL^2 = PD * b - LGD^2 * PD^2, con b = sigma^2 + LGD^2
		double b = sigmaLgd * sigmaLgd + lgd * lgd;
		// Clamped for a UL above the maximum b / (2 * LGD), so the root stays real and PD becomes
		// b / (2 * LGD^2).
		double discriminante = Math.max(b * b - 4d * lgd * lgd * ul1y * ul1y, 0d);
		// radice minore nella forma che evita la cancellazione per PD piccole
		double pd = 2d * ul1y * ul1y / (b + Math.sqrt(discriminante));
		// The maximum PD b / (2 * LGD^2) exceeds 1 when sigmaLgd is large relative to LGD.
		return Math.min(pd, 1d) * lgd;
	}
}
