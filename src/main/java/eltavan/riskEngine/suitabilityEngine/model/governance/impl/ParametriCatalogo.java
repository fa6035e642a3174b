/*
 * Extends the base catalog parameters with grouping, BPI cost and illiquidity, and risk-code
 * fields, filled by the full constructor or by init from one split row of a catalog file. The
 * macro grouping then drives two answers: the default liquidability risk, looked up in a setting
 * string from GestoreSuitability, and isTitoloRinnovoPO.
 */
package eltavan.riskEngine.suitabilityEngine.model.governance.impl;

import it.eltavan.utility.StringUtil;
import it.eltavan.utility.engines.EngineDateUtils;
import it.eltavan.utility.engines.EngineUtils;

import java.util.Calendar;
import java.util.Map;

import eltavan.riskEngine.suitabilityEngine.supplier.GestoreSuitability;

/**
 *
 * Implementazione di default dei parametri di catalogo
 *
 *
 */
public class ParametriCatalogo extends ParametriCatalogoBase {

    public static final String MACRAGGR_OICR = "OICR";
    /**
     * MACRAGGR_OBBL and MACRAGGR_OICR_FINESTRA are matched case-insensitively against the macro
     * grouping in isTitoloRinnovoPO; DETTAGLIO_RAGGR_PIL is matched against the detail grouping.
     */
    public static final String MACRAGGR_OICR_FINESTRA = "OICR_FINESTRA";
    public static final String MACRAGGR_OBBL = "Obbligazioni";
    public static final String DETTAGLIO_RAGGR_PIL = "Polizze index linked";

    private String macroRaggruppamento;

    private String dettaglioRaggruppamento;

    /**
     * costoBPI and illiquidoBPI stay 0 unless init finds columns 9 and 10 present and not the text
     * "null".
     */
    private double costoBPI;

    private int illiquidoBPI;

    private String codiceRischio1;

    public ParametriCatalogo() {
        super();

    }

    /**
     * Sets only the base fields, the expiry date and the macro grouping; the BPI values, risk code
     * and detail grouping keep their defaults.
     */
    public ParametriCatalogo(final String codice,
            final String tipo,
            final int illiquido,
            final double costo,
            final String complessita,
            final Calendar dataAcquisto,
            final double lottoMinimoIniziale,
            final Calendar dataScadenza,
            final String macroRaggrupamento) {
        super(codice, tipo, illiquido, costo, complessita, dataAcquisto, lottoMinimoIniziale);
        this.dataScadenza = dataScadenza;
        macroRaggruppamento = macroRaggrupamento;
    }

    public void setMacroRaggruppamento(final String macroRaggruppamento) {
        this.macroRaggruppamento = macroRaggruppamento;
    }

    public String getMacroRaggruppamento() {
        return macroRaggruppamento;
    }

    @Override
    public void init(final Map<String, String> map) {
        // not implemented
    }

    /**
     * Columns 0 to 6 are read without any check, so a shorter row throws
     * ArrayIndexOutOfBoundsException, and a non-numeric value in column 2, 3 or 6 throws
     * NumberFormatException.
     */
    @Override
    public void init(final String[] riga) {
        codice = riga[0];
        tipo = riga[1];
        illiquido = Integer.valueOf(riga[2]);
        costo = Double.valueOf(riga[3]);
        complessita = riga[4];

        // A null, "0" or empty purchase date leaves dataAcquisto unchanged; otherwise the integer
        // is converted by EngineDateUtils.intToCalendar.
        if ((riga[5] == null) ||
                "0".equals(riga[5]) ||
                "".equals(riga[5])) {
            // nothing to do
        } else {
            dataAcquisto = EngineDateUtils.intToCalendar(Integer.valueOf(riga[5]));
        }

        lottoMinimoIniziale = Double.valueOf(riga[6]);
        if ((riga.length > 7) && StringUtil.isStringNotEmpty(riga[7]) && !"0".equals(riga[7])) {
            dataScadenza = EngineDateUtils.intToCalendar(Integer.valueOf(riga[7]));
        }
        // From column 8 on, a missing column, a null or the literal text "null" leaves the field
        // unchanged.
        if ((riga.length > 8) &&
                (riga[8] != null) &&
                !"null".equals(riga[8])) {
            macroRaggruppamento = riga[8];
        }

        if (riga.length > 9) {
            if ((riga[9] != null) && !"null".equals(riga[9])) {
                costoBPI = Double.valueOf(riga[9]);
            }

            // Column 10 has its own length check, so a 10-element row sets costoBPI and leaves
            // illiquidoBPI alone.
            if ((riga.length > 10) && (riga[10] != null) && !"null".equals(riga[10])) {
                illiquidoBPI = Integer.valueOf(riga[10]);
            }
        }

        if (riga.length > 11) {
            if ((riga[11] != null) && !"null".equals(riga[11])) {
                codiceRischio1 = riga[11];
            }
        }

        if (riga.length > 12) {
            if ((riga[12] != null) && !"null".equals(riga[12])) {
                dettaglioRaggruppamento = riga[12];
            }
        }
    }

    public void setCostoBPI(final double costoBPI) {
        this.costoBPI = costoBPI;
    }

    public double getCostoBPI() {
        return costoBPI;
    }

    public void setIlliquidoBPI(final int illiquidoBPI) {
        this.illiquidoBPI = illiquidoBPI;
    }

    public int getIlliquidoBPI() {
        return illiquidoBPI;
    }

    public void setCodiceRischio1(final String codiceRischio1) {
        this.codiceRischio1 = codiceRischio1;
    }

    public String getCodiceRischio1() {
        return codiceRischio1;
    }

    /**
     * @return il rischio di liquidabilità percentuale da applicare al singolo titolo nel caso in cui non fosse
     * valorizzato il corrispondente campo nel file catalogo.
     */
    @Override
    public double getRischioLiquidabilitaDefault() {

        // Scans pairs such as "A:0.05,B:0.03,": with macro grouping "b", the first pair gives key
        // "A" and is skipped, fromIndex moves to 7, and the second pair gives "B" and returns
        // 0.03.
        final String rischioLiquidabilitaDefault = GestoreSuitability.getInstance().getRischioLiquiditaDefault();

        if (rischioLiquidabilitaDefault != null) {
            int fromIndex = 0;
            int indiceDuePunti = rischioLiquidabilitaDefault.indexOf(":", fromIndex);
            int indiceVirgola = rischioLiquidabilitaDefault.indexOf(",", fromIndex);
            // Only pairs ending in a comma are read; the loop ends when no ':' or ',' follows
            // fromIndex, and the method then falls back to 0.02.
            while ((indiceDuePunti != -1) && (indiceVirgola != -1)) {

                final String macroRaggruppamentoDefault = rischioLiquidabilitaDefault.substring(fromIndex, indiceDuePunti);

                fromIndex = indiceVirgola + 1;

                // fromIndex is already past the comma, so fromIndex - 1 ends the substring at the
                // comma.
                final String percentuale = rischioLiquidabilitaDefault.substring(indiceDuePunti + 1, fromIndex - 1);

                final double valorePercentuale = Double.parseDouble(percentuale);

                // Skips blank keys and a value of -1; the first case-insensitive match wins, and a
                // null macro grouping matches nothing.
                if ((macroRaggruppamentoDefault != null) && (macroRaggruppamentoDefault.trim().length() != 0) &&
                        !EngineUtils.areEqual(valorePercentuale, -1.0) && macroRaggruppamentoDefault.equalsIgnoreCase(macroRaggruppamento)) {
                    return valorePercentuale;
                }

                indiceDuePunti = rischioLiquidabilitaDefault.indexOf(":", fromIndex);
                indiceVirgola = rischioLiquidabilitaDefault.indexOf(",", fromIndex);
            }
        }

        // valore di default relativo al calcolo del rischio di liquidabilità del titolo
        return 0.02;
    }

    /**
     * Null groupings never match, and any one of the three case-insensitive matches is enough.
     */
    public boolean isTitoloRinnovoPO() {

        if (((macroRaggruppamento != null) && macroRaggruppamento.equalsIgnoreCase(MACRAGGR_OBBL)) ||
                ((macroRaggruppamento != null) && macroRaggruppamento.equalsIgnoreCase(MACRAGGR_OICR_FINESTRA)) ||
                ((dettaglioRaggruppamento != null) && dettaglioRaggruppamento.equalsIgnoreCase(DETTAGLIO_RAGGR_PIL))) {
            return true;
        }
        return false;
    }

    public void setDettaglioRaggruppamento(final String dettaglioRaggruppamento) {
        this.dettaglioRaggruppamento = dettaglioRaggruppamento;
    }

    public String getDettaglioRaggruppamento() {
        return dettaglioRaggruppamento;
    }
}
