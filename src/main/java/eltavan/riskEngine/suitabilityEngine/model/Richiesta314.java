/*
 * Extends the 313 request, reports code "314" instead, and adds a list of benefit-check results
 * plus a global benefit outcome. The list starts empty, its setter stores the caller's list
 * itself, and the outcome defaults to 0.
 */
package eltavan.riskEngine.suitabilityEngine.model;

import java.util.ArrayList;
import java.util.List;

public class Richiesta314 extends Richiesta313{
	public static final String COD="314";

	private List<RisultatoControllo> risultatiControlliBeneficio = new ArrayList<RisultatoControllo>();
	private int esitoBeneficioGlobale;
	
	public Richiesta314() {
		super();
	}

	
	public int getEsitoBeneficioGlobale() {
		return esitoBeneficioGlobale;
	}
	public void setEsitoBeneficioGlobale(int esitoBeneficioGlobale) {
		this.esitoBeneficioGlobale = esitoBeneficioGlobale;
	}
	@Override
	public String getCod() {
		return COD;
	}

	public List<RisultatoControllo> getRisultatiControlliBeneficio() {
		return risultatiControlliBeneficio;
	}
	public void setRisultatiControlliBeneficio(
			List<RisultatoControllo> risultatiControlliBeneficio) {
		this.risultatiControlliBeneficio = risultatiControlliBeneficio;
	}

}
