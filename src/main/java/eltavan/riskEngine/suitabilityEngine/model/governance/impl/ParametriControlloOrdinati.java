/*
 * Decorator that gives any ParametriControlloI an execution position so a list of controls can be
 * sorted by ParametriControlloOrdinatiComparator. Every getter and setCodice forward to the
 * wrapped object; only the position is stored here. The position is looked up once, in the
 * constructor, from the control factory using the wrapped code.
 */
package eltavan.riskEngine.suitabilityEngine.model.governance.impl;

import java.util.List;

import eltavan.riskEngine.suitabilityEngine.model.governance.ParametriControlloI;
import eltavan.riskEngine.suitabilityEngine.supplier.controlli.ControlloSuitabilityFactory;
import eltavan.riskEngine.suitabilityEngine.supplier.controlli.impl.migliorativo.ControlloSuitabilityMigliorativoI;

public class ParametriControlloOrdinati implements ParametriControlloI {
	private ParametriControlloI parametro;
	private int posizione;
	
	public ParametriControlloOrdinati(ParametriControlloI parametro) {
		this.parametro = parametro;
		// The wrapped parameter must be non-null, because its code is read immediately. The
		// position is not refreshed later, so changing the code through setCodice keeps the old
		// position unless setPosizione is also called.
		posizione = ControlloSuitabilityFactory.getInstance().getPosizioneControllo(parametro.getCodice());
	}
	
	public void setPosizione(int posizione) {
		this.posizione = posizione;
	}
	
	public int getPosizione() {
		return posizione;
	}
	
	/**
	 * Swapping the wrapped object does not recompute posizione.
	 */
	public void setParametro(ParametriControlloI parametro) {
		this.parametro = parametro;
	}
	
	public ParametriControlloI getParametro() {
		return parametro;
	}
	
	public String getCodice() {
		return parametro.getCodice();
	}
	
	public void setCodice(String codice) {
		// Writes through to the wrapped object, changing its code as well.
		parametro.setCodice(codice);
	}
	
	public String getDescrizione() {
		return parametro.getDescrizione();
	}

	public boolean isDettaglioTitoli() {
		return parametro.isDettaglioTitoli();
	}

	public boolean isMigliorativoAbilitato() {
		return parametro.isMigliorativoAbilitato();
	}
	
	public String getModalitaMigliorativa() {
		return parametro.getModalitaMigliorativa();
	}
	
	public List<ControlloSuitabilityMigliorativoI> getModalitaMigliorative() {
		return parametro.getModalitaMigliorative();
	}
}
