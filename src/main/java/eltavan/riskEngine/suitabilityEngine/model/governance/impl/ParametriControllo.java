/*
 * Mutable bean describing how one suitability control is configured: its code, a description, and
 * whether security detail and the improvement option are enabled. It also holds both a single
 * improvement mode string and a list of improvement control objects. ParametriSuitabilityAbstract
 * collects these beans and drops any whose code the control factory does not recognise.
 */
package eltavan.riskEngine.suitabilityEngine.model.governance.impl;

import java.util.List;

import eltavan.riskEngine.suitabilityEngine.model.governance.ParametriControlloI;
import eltavan.riskEngine.suitabilityEngine.supplier.controlli.impl.migliorativo.ControlloSuitabilityMigliorativoI;

public class ParametriControllo implements ParametriControlloI {
	private String codice;
	/**
	 * Both flags start false, so a control that is never configured has security detail and the
	 * improvement option turned off.
	 */
	private boolean isDettaglioTitoli = false;
	private boolean isMigliorativoAbilitato = false;
	private String modalitaMigliorativa;
	/**
	 * Starts null rather than empty; callers must handle a null list until the setter is used.
	 */
	private List<ControlloSuitabilityMigliorativoI> modalitaMigliorative;
	private String descrizione;
	

	public String getCodice() {
		return codice;
	}

	public boolean isDettaglioTitoli() {
		return isDettaglioTitoli;
	}

	public boolean isMigliorativoAbilitato() {
		return isMigliorativoAbilitato;
	}

	public void setCodice(String codice) {
		this.codice = codice;
	}

	public void setDettaglioTitoli(boolean isDettaglioTitoli) {
		this.isDettaglioTitoli = isDettaglioTitoli;
	}

	public void setMigliorativoAbilitato(boolean isMigliorativoAbilitato) {
		this.isMigliorativoAbilitato = isMigliorativoAbilitato;
	}

	public String getDescrizione() {
		return descrizione;
	}

	public void setDescrizione(String descrizione) {
		this.descrizione = descrizione;
	}
	
	public String getModalitaMigliorativa() {
		return modalitaMigliorativa;
	}

	public void setModalitaMigliorativa(String modalitaMigliorativa) {
		this.modalitaMigliorativa = modalitaMigliorativa;
	}
	
	public List<ControlloSuitabilityMigliorativoI> getModalitaMigliorative() {
		// Returns the stored reference itself, so edits to the returned list affect this bean.
		return modalitaMigliorative;
	}

	public void setModalitaMigliorative(
			List<ControlloSuitabilityMigliorativoI> modalitaMigliorative) {
		this.modalitaMigliorative = modalitaMigliorative;
	}

}
