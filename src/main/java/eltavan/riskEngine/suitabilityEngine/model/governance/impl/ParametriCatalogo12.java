/*
 * Holds the risk parameters of one catalog instrument, filled either by the full constructor or by
 * init from a row of at least nineteen cells. Cells 0 to 7 are taken without checks, while later
 * numeric and date cells are parsed only when they carry a value, so empty cells leave the field
 * as it was. Getters, setters and predicates then classify the entry by family code, MLR, FIDT and
 * MiFID flags, and by comparison with the configured maximum complexity.
 */
package eltavan.riskEngine.suitabilityEngine.model.governance.impl;

import it.eltavan.utility.engines.EngineDateUtils;

import java.util.Calendar;
import java.util.Map;

import eltavan.riskEngine.suitabilityEngine.configurazione.SEVariablesI;

public class ParametriCatalogo12 extends ParametriCatalogoBase {

	/**
	 * Family codes that the predicates compare against famiglia; isFamigliaGP matches exactly,
	 * while the other predicates ignore case.
	 */
	public static final String FAMIGLIA_AZIONI = "RC00010";
	public static final String FAMIGLIA_OBB = "RC00020";
	public static final String FAMIGLIA_OBB_STRUTT = "RC00030";
	public static final String FAMIGLIA_CERTIFICATE = "RC00033";
	public static final String FAMIGLIA_FONDI = "RC00040";
	public static final String FAMIGLIA_DERIVATI_OTCD = "RC00080";
	public static final String FAMIGLIA_POLIZZE = "RC00060";
	public static final String FAMIGLIA_GPM = "RC00070";
	public static final String FAMIGLIA_DERIVATI_WARRANT = "RC00050";
	public static final String FAMIGLIA_FONDI_PENSIONE = "RC00039";
	public static final String FAMIGLIA_MLR = "RC00008";
	
	public static final String FAMIGLIA_TIT_DEFAULT = "XY999";

	/**
	 * Flag values: isFIDT() and isMlr() test for 1 directly, and isNotMifid tests mifid against 0.
	 */
	public static final int isFIDT_SI = 1;
	public static final int isFIDT_NO = 0;
	
	public static final int isMLR_SI = 1;
	public static final int isMLR_NO = 0;
	
	public static final int ILLIQUIDO_SI = 1;
	public static final int ILLIQUIDO_NO = 0;

	public static final int NOT_PERIMETRO_MIFID = 0;	
	public static final int NOT_STRUMENTO_MIFID = 0;	

	public static final String EMITTENTE_MPS = "0000012";

	private String famiglia;
	private Double omd;
	private String codiceIsin;
	private int isFIDT;
	private String emittente;
	private int mifid;
	
	private int perimetroPTF;
	
	private String codEmittente;

	private String descrizione;
	
	private int mlr;
	
	private Double rischioLiquidita;
	
	private Double hp;
	
	private Calendar dataFineEmissione;
	

	public ParametriCatalogo12() {
	}

	/**
	 * Sets the inherited code, complexity, dates, illiquidity and cost along with this class's
	 * fields; descrizione, codEmittente, mlr, rischioLiquidita, hp and dataFineEmissione stay
	 * unset.
	 */
	public ParametriCatalogo12(String codice, String famiglia,
			String complessita, Calendar dataAcquisto, Calendar dataScadenza,
			String codiceIsin, int isFIDT, String emittente, double omd,
			int mifid, int perimetroPTF, int illiquido, double costo) {

		this.codice = codice;
		this.famiglia = famiglia;
		this.complessita = complessita;
		this.dataAcquisto = dataAcquisto;
		this.dataScadenza = dataScadenza;
		this.codiceIsin = codiceIsin;
		this.omd = omd;
		this.emittente = emittente;
		this.mifid = mifid;
		this.perimetroPTF = perimetroPTF;
		this.isFIDT = isFIDT;
		this.illiquido = illiquido;
		this.costo = costo;
	}

	/**
	 * Reads cells by fixed position, so the row needs at least nineteen cells or an
	 * ArrayIndexOutOfBoundsException is thrown partway through.
	 */
	@Override
	public void init(String[] riga) {	
		
		codice = riga[0];
		codiceIsin = riga[1];
		setDescrizione(riga[2]);
		
		famiglia = riga[3];
		
		
		// Parsed without checks: an empty or non-numeric cell throws NumberFormatException and
		// stops init, leaving the cells after it unread.
		illiquido = Integer.valueOf(riga[4]);
		complessita = riga[5];
		codEmittente = riga[6];
		emittente = riga[7];	
		
		// Dates arrive as integers converted with EngineDateUtils.intToCalendar; null, "null", "0"
		// or empty leave dataAcquisto unchanged.
		if(riga[8] != null && !riga[8].equals("null") && !riga[8].equals("0") && !"".equals(riga[8])) {
			dataAcquisto = EngineDateUtils.intToCalendar(Integer.valueOf(riga[8]));
		}
		
		if(riga[9] != null && !riga[9].equals("null") && !riga[9].equals("0") && !"".equals(riga[9])) {
			dataScadenza = EngineDateUtils.intToCalendar(Integer.valueOf(riga[9]));
		}
		
		// For numeric cells "0" is a real value and is parsed; only null, "null" and empty are
		// skipped. For example "0" in cell 13 sets mifid to 0, which makes isNotMifid true.
		if(riga[10] != null && !riga[10].equals("null") && !"".equals(riga[10])) {
			omd = Double.valueOf(riga[10]);
		}
		
		if(riga[11] != null && !riga[11].equals("null") && !"".equals(riga[11])) {
			isFIDT = Integer.valueOf(riga[11]);
		}
		
		if(riga[12] != null && !riga[12].equals("null") && !"".equals(riga[12])) {
			costo = Double.valueOf(riga[12]);
		}
		
		if(riga[13] != null && !riga[13].equals("null") && !"".equals(riga[13])) {
			mifid = Integer.valueOf(riga[13]);
		}
		
		if(riga[14] != null && !riga[14].equals("null") && !"".equals(riga[14])) {
			setPerimetroPTF(Integer.valueOf(riga[14]));
		}
		
		if(riga[15] != null && !riga[15].equals("null") && !"".equals(riga[15])) {
			setMlr(Integer.valueOf(riga[15]));
		}
		
		if(riga[16] != null && !riga[16].equals("null") && !"".equals(riga[16])) {
				 rischioLiquidita = Double.valueOf(riga[16]);
		}
				
		if(riga[17] != null && !riga[17].equals("null") && !"".equals(riga[17])) {
				hp = Double.valueOf(riga[17]);
		}	
		
		// Same placeholder rules as the purchase date, including skipping "0".
		if(riga[18] != null && !riga[18].equals("null") && !riga[18].equals("0") && !"".equals(riga[18])) {
			dataFineEmissione = EngineDateUtils.intToCalendar(Integer.valueOf(riga[18]));
		}
	}
	
	@Override
	public void init(Map<String, String> map) {	
		
	}

	public String getFamiglia() {
		return famiglia;
	}

	public void setFamiglia(String famiglia) {
		this.famiglia = famiglia;
	}

	/**
	 * Uses equals on the constant, so a null family gives false here.
	 */
	public boolean isFamigliaGP() {
		return  FAMIGLIA_GPM.equals(famiglia);
	}

	public String getCodiceIsin() {
		return codiceIsin;
	}

	public void setCodiceIsin(String codiceIsin) {
		this.codiceIsin = codiceIsin;
	}

	public int getIsFIDT() {
		return isFIDT;
	}

	public void setIsFIDT(int isFIDT) {
		this.isFIDT = isFIDT;
	}

	public String getEmittente() {
		return emittente;
	}

	public void setEmittente(String emittente) {
		this.emittente = emittente;
	}

	public int getMifid() {
		return mifid;
	}

	public void setMifid(int mifid) {
		this.mifid = mifid;
	}

	public Double getOmd() {
		return omd;
	}

	public void setOmd(Double omd) {
		this.omd = omd;
	}

	public int getPerimetroPTF() {
		return perimetroPTF;
	}

	public void setPerimetroPTF(int perimetroPTF) {
		this.perimetroPTF = perimetroPTF;
	}

	public String getCodEmittente() {
		return codEmittente;
	}

	public void setCodEmittente(String codEmittente) {
		this.codEmittente = codEmittente;
	}

	public String getDescrizione() {
		return descrizione;
	}

	public void setDescrizione(String descrizione) {
		this.descrizione = descrizione;
	}

	public int getMlr() {
		return mlr;
	}

	public void setMlr(int mlr) {
		this.mlr = mlr;
	}

	public boolean isMlr() {
		return mlr==1;
	}

	public boolean isNotMifid() {
		return this.mifid == 0;
	}	
	
	public Double getRischioLiquidita() {
		return rischioLiquidita;
	}

	public void setRischioLiquidita(Double rischioLiquidita) {
		this.rischioLiquidita = rischioLiquidita;
	}

	public Double getHp() {
		return hp;
	}

	public void setHp(Double hp) {
		this.hp = hp;
	}

	public Calendar getDataFineEmissione() {
		return dataFineEmissione;
	}

	public void setDataFineEmissione(Calendar dataFineEmissione) {
		this.dataFineEmissione = dataFineEmissione;
	}

	/**
	 * equalsIgnoreCase is called on famiglia, so this and the other case-insensitive family
	 * predicates require famiglia to be set; "xy999" counts as the default family.
	 */
	public boolean isFamigliaDefault() {
		return famiglia.equalsIgnoreCase(FAMIGLIA_TIT_DEFAULT);
	}

	public boolean isFIDT() {
		return isFIDT==1;
	}
	   
	public boolean isFamigliaPZ() {
		return famiglia.equalsIgnoreCase(FAMIGLIA_POLIZZE);
	}

	/**
	 * True for either ordinary funds or pension funds.
	 */
	public boolean isFamigliaFondi() {
		return (famiglia.equalsIgnoreCase(ParametriCatalogo12.FAMIGLIA_FONDI) || 
				famiglia.equalsIgnoreCase(ParametriCatalogo12.FAMIGLIA_FONDI_PENSIONE));
	}

	/**
	 * Compares complessita with the value of the MAX_COMPLESSITA configuration entry, so a null
	 * complexity gives false.
	 */
	public boolean isComplessitaMax() {
		return SEVariablesI.MAX_COMPLESSITA.getValue().equals(complessita);
	}
}
