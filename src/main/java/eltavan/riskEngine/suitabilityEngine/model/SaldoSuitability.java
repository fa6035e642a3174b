/*
 * Holds one balance record for the suitability engine: a separator-delimited code split into up to
 * eight parts, plus counter-value (ctv), quantity, illiquidity flags and a list of key/value
 * properties. setCodice asks ClienteFactory which client profile is active and hands the raw code
 * to one of the initCodici layouts. That layout decides which part fills the inherited code slot
 * and which parts fill secondoCodice through codiceTipoRapporto. Every later derivation
 * (catalogue, risk, mapping, aggregating and full codes, title lookup, requested value) reads
 * those parsed fields, so the code must be set before ctv, quantity or trovaTitolo are used.
 * Catalogue and full codes are computed once and cached until cleanCacheCodici is called.
 */
package eltavan.riskEngine.suitabilityEngine.model;

import it.eltavan.utility.StringUtil;
import it.eltavan.utility.engines.EngineUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import eltavan.riskEngine.isr.model.SaldoIsr;
import eltavan.riskEngine.isr.model.TitoloISR;
import eltavan.riskEngine.isr.supplier.GestoreIsr;
import eltavan.riskEngine.rischio.Titolo;
import eltavan.riskEngine.rischio.supplier.GestoreRischio;
import eltavan.riskEngine.suitabilityEngine.model.governance.impl.ParametriCatalogo10;
import eltavan.riskEngine.suitabilityEngine.model.governance.impl.ParametriCatalogo11;
import eltavan.riskEngine.suitabilityEngine.model.governance.impl.ParametriCatalogo12;
import eltavan.riskEngine.suitabilityEngine.model.governance.impl.ParametriCatalogo13;
import eltavan.riskEngine.suitabilityEngine.model.governance.impl.ParametriCatalogo14;
import eltavan.riskEngine.suitabilityEngine.model.governance.impl.ParametriCatalogo18;
import eltavan.riskEngine.suitabilityEngine.model.governance.impl.ParametriCatalogo2;
import eltavan.riskEngine.suitabilityEngine.model.governance.impl.ParametriCatalogo21;
import eltavan.riskEngine.suitabilityEngine.model.governance.impl.ParametriCatalogo52;
import eltavan.riskEngine.suitabilityEngine.model.governance.impl.ParametriCatalogo6;
import eltavan.riskEngine.suitabilityEngine.model.governance.impl.ParametriCatalogo9;
import eltavan.riskEngine.suitabilityEngine.supplier.GestoreSuitability;
import eltavan.riskEngine.suitabilityEngine.supplier.cliente.ClienteFactory;

/**
 * Reuses the inherited code slot of SaldoIsr as one parsed part; which part goes there (first,
 * second or third, or an ISIN from a catalogue) depends on the layout chosen in setCodice.
 */
public class SaldoSuitability extends SaldoIsr {

    /**
     * Cached result of getCodiceCompleto, filled on the first call (toString calls it too). No
     * setter, setCodice or initCodici11byCodAggr clears it, so changing a code part after the
     * first call leaves the old value until cleanCacheCodici runs.
     */
    private String codiceCompletoCached = null;

    /**
     * Cached result of getCodiceCatalogo under the same rule. It can be filled as early as the
     * constructor, because trovaTitolo calls getCodiceRischio and several getCodiceRischio
     * branches read getCodiceCatalogo.
     */
    private String codiceCatalogoCached = null;

    /**
     * Second part of the code. While null, getSecondoCodice returns the inherited code instead;
     * the createCodiceCompleto builders and a few getCodiceRischio branches read this field
     * directly and so see the null.
     */
    private String secondoCodice;

    /**
     * Third part; together with the fields down to settimoCodice these hold parts three to seven
     * in most layouts, though initCodici3 rotates the first two parts into terzo and quarto.
     * Missing parts become null or an empty string depending on the layout, and the full-code
     * builders treat those two differently.
     */
    private String terzoCodice;

    private String quartoCodice;

    private String quintoCodice;

    private String sestoCodice;

    private String settimoCodice;

    /**
     * Relationship-type part, normally the eighth one. In the default layout it takes the fifth
     * part when isClienteUCG() holds and the eighth only when isClienteFIDEURAM() holds; otherwise
     * the default layout never sets it.
     */
    private String codiceTipoRapporto;

    /**
     * Marks a code that matched the AC pattern in initCodici10 or initCodici2. Those methods set
     * it to true but never back to false, and getCodiceCatalogo and clone read it.
     */
    private boolean codiceAC = false;

    /**
     * Nulled by every argument constructor and changed only through setCtvOrig; no calculation in
     * this class reads it.
     */
    private Double ctvOrig;

    /**
     * Counter-value. Assigning it through setCtv also recomputes valoreRichiesta; the constructors
     * that take valoreRichiesta assign this field directly and set valoreRichiesta themselves.
     */
    private double ctv;

    private double quantitaOrig;

    private double quantita;

    private Double costoInCatalogo;

    private Integer dataInizio;

    /**
     * Illiquidity flag as an integer: getIlliquidoBoolean reads any non-zero value as true and
     * null as false.
     */
    private Integer illiquido;

    private Integer illiquidoInCatalogo;

    /**
     * Closes the full code built by createCodiceCompleto12, written as "0" when null.
     */
    private Integer flagPAC;

    /**
     * Returned by isGestione except under isClienteBPER(), where the answer comes from the code
     * suffix and this field is ignored.
     */
    private boolean gestione;

    private Double vitaIlliquida;

    /**
     * Key/value extras read by getProperty; the keys used here are PAC, SALDO_MOVIMENTATO,
     * CTV_PAC, PRIMO_VERSAMENTO_PIANO, VITA_RESIDUA_PIANO and CTV_ESEGUITO, and the ones that get
     * parsed must hold numeric text.
     */
    private List<InfoAggiuntivaSE> properties;

    private Date dataScadenzaRapporto;

    private Integer dataFine;

    /**
     * Leaves every code null and ctv and quantity at zero; clone builds its copy from here and
     * sets each value itself.
     */
    public SaldoSuitability() {
        super();
    }

    /**
     * Goes through the setters so the code is parsed first and valoreRichiesta is derived from it;
     * the order matters because setCtv and setQuantita look up the title by a code taken from the
     * parsed parts.
     */
    public SaldoSuitability(String codice, double ctv, double quantita, Integer illiquido, Integer dataInizio, Integer flagPAC) {
        super();
        this.setCodice(codice);
        // setCtv computes valoreRichiesta while quantity is still zero; setQuantita on the next
        // line recomputes it with the real quantity, so for a title whose tipoVal is "N" the final
        // value is the quantity, or ctv divided by the market price when the quantity is zero.
        this.setCtv(ctv);
        this.setQuantita(quantita);
        this.illiquido = illiquido;
        this.dataInizio = dataInizio;
        this.flagPAC = flagPAC;
        this.ctvOrig = null;

        // Runs last because it reads the parsed codes to find the risk and ISR titles.
        this.trovaTitolo();
    }

    /**
     * Chains to the six-argument valoreRichiesta constructor, so valoreRichiesta comes from the
     * caller rather than from ctv and quantity, then adds the illiquid-life and
     * catalogue-illiquidity values.
     */
    public SaldoSuitability(String codice, double ctv, double quantita, Double valoreRichiesta, Integer illiquido, Integer dataInizio, Double vitaIlliquida,
            Integer illiquidoInCatalogo) {

        this(codice, ctv, quantita, valoreRichiesta, illiquido, dataInizio);
        this.vitaIlliquida = vitaIlliquida;
        this.illiquidoInCatalogo = illiquidoInCatalogo;
    }

    /**
     * Same chaining as above, storing flagPAC instead of the illiquid-life values.
     */
    public SaldoSuitability(String codice, double ctv, double quantita, Double valoreRichiesta, Integer illiquido, Integer dataInizio, Integer flagPAC) {

        this(codice, ctv, quantita, valoreRichiesta, illiquido, dataInizio);
        this.flagPAC = flagPAC;
    }

    /**
     * Unlike the setter-based constructor, this one takes valoreRichiesta from the caller and
     * applies it after the title lookup instead of deriving it.
     */
    public SaldoSuitability(String codice, double ctv, double quantita, Double valoreRichiesta, Integer illiquido, Integer dataInizio) {
        super();
        this.setCodice(codice);
        // Assigned directly, bypassing setCtv and setQuantita, so no title lookup and no
        // derivation of valoreRichiesta happen here.
        this.ctv = ctv;
        this.quantita = quantita;
        this.dataInizio = dataInizio;
        this.illiquido = illiquido;
        this.ctvOrig = null;

        this.trovaTitolo();

        setValoreRichiesta(valoreRichiesta);
    }

    /**
     * Attaches the risk title and, when one is found, the ISR title; a null result from GestoreIsr
     * leaves any previously set ISR title in place.
     */
    @Override
    public void trovaTitolo() {
        // Under these two flags the inherited code is used as is, and the ISR title is looked up
        // by the second code, which falls back to the inherited code when null.
        if (ClienteFactory.getInstance().isClienteUBI() || ClienteFactory.getInstance().isClienteCORDUSIO()) {
            super.trovaTitolo();
            TitoloISR titoloIsr = GestoreIsr.getInstance().getTitoloIsr(this.getSecondoCodice());
            if (titoloIsr != null) {
                setTitoloIsr(titoloIsr);
            }
        }
        else {
            // Other profiles temporarily put the risk code into the inherited slot so
            // super.trovaTitolo and the ISR lookup both run on it. getCodiceRischio is evaluated
            // before the swap, while the parsed parts are intact, and super.setCodice skips the
            // parsing override.
            String bkp = super.getCodice();
            super.setCodice(this.getCodiceRischio());
            super.trovaTitolo();
            TitoloISR titoloIsr = GestoreIsr.getInstance().getTitoloIsr(super.getCodice());
            if (titoloIsr != null) {
                setTitoloIsr(titoloIsr);
            }
            setValoriRischio();

            // Restores the parsed inherited code, so getCodice after the lookup returns the same
            // value as before.
            super.setCodice(bkp);
        }

    }

    /**
     * Picks a parsing layout from the first matching client flag in ClienteFactory, in the order
     * written; two flags store the raw string untouched in the inherited slot. It does not clear
     * codiceCompletoCached or codiceCatalogoCached.
     */
    @Override
    public void setCodice(String codice) {
        if (ClienteFactory.getInstance().isClienteMPS()) {
            super.setCodice(codice);
        }
        else if (ClienteFactory.getInstance().isClienteBPER()) {
            initCodici1(codice);
        }
        else if (ClienteFactory.getInstance().isClienteBANCAMARCHE()) {
            initCodici10(codice);
        }
        else if (ClienteFactory.getInstance().isClienteALLIANZ()) {
            initCodici11(codice);
        }
        else if (ClienteFactory.getInstance().isClienteCREDEM()) {
            initCodici9(codice);
        }
        else if (ClienteFactory.getInstance().isClientePOPBARI()) {
            initCodici13(codice);
        }
        else if (ClienteFactory.getInstance().isClienteCARIGE()) {
            super.setCodice(codice);
        }
        else if (ClienteFactory.getInstance().isClienteDEMO52()) {
            initCodici52(codice);
        }
        else if (ClienteFactory.getInstance().isClientePRM()) {
            initCodici2(codice);
        }
        else if (ClienteFactory.getInstance().isClienteCREVAL()) {
            initCodici3(codice);
        }
        else if (ClienteFactory.getInstance().isClienteUBI()) {
            initCodici0(codice);
        }
        else if (ClienteFactory.getInstance().isClienteUNIPOL()) {
            initCodici14(codice);
        }
        else if (ClienteFactory.getInstance().isClientePOSTE()) {
            initCodici18(codice);
        }
        else if (ClienteFactory.getInstance().isClienteWIDIBA()) {
            initCodici21(codice);
        }
        else {
            // Default layout. The separator gets a leading backslash so a regex metacharacter such
            // as '|' splits literally. Without a limit, String.split drops trailing empty parts,
            // so "A|B||" yields two parts and the later fields fall back to null or an empty
            // string.
            String[] codici = codice.split("\\" + getSeparatore());

            // A code with no separator fills both the inherited slot and the second code; the
            // other parts keep whatever they held before.
            if (!codice.contains(getSeparatore())) {
                super.setCodice(codice);
                this.setSecondoCodice(codice);
            }
            else {
                // Positional: part 0 goes to the inherited slot and part 1 to secondoCodice (empty
                // if absent); parts 2 and 3 become null when missing, later ones empty strings.
                // Example with '|': "A|B|C" gives codice A, secondo B, terzo C, quarto null, and
                // empty fifth to seventh slots.
                super.setCodice(codici[0]);
                this.setSecondoCodice(codici.length > 1 ? codici[1] : "");
                this.terzoCodice = (codici.length > 2 ? codici[2] : null);
                this.quartoCodice = (codici.length > 3 ? codici[3] : null);

                if (ClienteFactory.getInstance().isClienteUCG()) {
                    this.codiceTipoRapporto = (codici.length > 4 ? codici[4] : "");
                }
                else {
                    this.quintoCodice = (codici.length > 4 ? codici[4] : "");
                }
                this.sestoCodice = (codici.length > 5 ? codici[5] : "");
                this.settimoCodice = (codici.length > 6 ? codici[6] : "");

                // Only here does the eighth part land in codiceTipoRapporto; under isClienteUCG()
                // the fifth part already went there.
                if (ClienteFactory.getInstance().isClienteFIDEURAM()) {
                    this.codiceTipoRapporto = (codici.length > 7 ? codici[7] : "");
                }
            }
        }

    }

    /**
     * Positional layout with null for every missing part from the third on. With a separator
     * present at least two non-trailing parts are required: "A|" splits to one element and
     * codici[1] throws ArrayIndexOutOfBoundsException.
     */
    private void initCodici0(String codice) {
        if (!codice.contains(getSeparatore())) {
            super.setCodice(codice);
            this.secondoCodice = codice;
        }
        else {
            String[] codici = codice.split("\\" + getSeparatore());
            super.setCodice(codici[0]);
            this.secondoCodice = codici[1];
            this.terzoCodice = (codici.length > 2 ? codici[2] : null);
            this.quartoCodice = (codici.length > 3 ? codici[3] : null);
            this.quintoCodice = (codici.length > 4 ? codici[4] : null);
            this.sestoCodice = (codici.length > 5 ? codici[5] : null);
            this.settimoCodice = (codici.length > 6 ? codici[6] : null);
        }
    }

    /**
     * Always splits, even without a separator: "A" gives codice A and empty strings for all seven
     * other parts, so no part here is ever null.
     */
    private void initCodici1(String codice) {
        String[] codici = codice.split("\\" + getSeparatore());
        super.setCodice(codici[0]);
        this.secondoCodice = (codici.length > 1 ? codici[1] : "");
        this.terzoCodice = (codici.length > 2 ? codici[2] : "");
        this.quartoCodice = (codici.length > 3 ? codici[3] : "");
        this.quintoCodice = (codici.length > 4 ? codici[4] : "");
        this.sestoCodice = (codici.length > 5 ? codici[5] : "");
        this.settimoCodice = (codici.length > 6 ? codici[6] : "");
        this.codiceTipoRapporto = (codici.length > 7 ? codici[7] : "");
    }

    /**
     * Rotating layout: parts 0 and 1 go to terzo and quarto, part 2 fills both the inherited slot
     * and secondoCodice, and parts 3 to 6 go to quinto through codiceTipoRapporto. Example with
     * '|': "A|B|C|D" gives codice C, secondo C, terzo A, quarto B, quinto D; getCodiceCatalogo and
     * getCodiceXML rebuild "A|B|C" from it. At least three parts are needed once a separator is
     * present.
     */
    private void initCodici3(String codice) {
        if (!codice.contains(getSeparatore())) {
            super.setCodice(codice);
            this.setSecondoCodice(codice);
        }
        else {
            String[] codici = codice.split("\\" + getSeparatore());
            super.setCodice(codici[2]);
            this.setSecondoCodice(codici[2]);
            this.terzoCodice = (codici[0]);
            this.quartoCodice = (codici[1]);
            this.quintoCodice = (codici.length > 3 ? codici[3] : null);
            this.sestoCodice = (codici.length > 4 ? codici[4] : null);
            this.settimoCodice = (codici.length > 5 ? codici[5] : null);
            this.codiceTipoRapporto = (codici.length > 6 ? codici[6] : null);
        }
    }

    /**
     * Swapping layout: part 1 goes to the inherited slot and part 0 to secondoCodice, e.g.
     * "P|ISIN1|X" gives codice ISIN1, secondo P, terzo X; missing later parts become null. A
     * separator with fewer than two non-trailing parts throws ArrayIndexOutOfBoundsException.
     */
    private void initCodici14(String codice) {
        if (!codice.contains(getSeparatore())) {
            super.setCodice(codice);
            this.secondoCodice = codice;
        }
        else {
            String[] codici = codice.split("\\" + getSeparatore());
            super.setCodice(codici[1]);
            this.secondoCodice = codici[0];
            this.terzoCodice = (codici.length > 2 ? codici[2] : null);
            this.quartoCodice = (codici.length > 3 ? codici[3] : null);
            this.quintoCodice = (codici.length > 4 ? codici[4] : null);
            this.sestoCodice = (codici.length > 5 ? codici[5] : null);
            this.settimoCodice = (codici.length > 6 ? codici[6] : null);
            this.codiceTipoRapporto = (codici.length > 7 ? codici[7] : null);
        }
    }

    /**
     * Same swapping layout as initCodici14, part for part.
     */
    private void initCodici18(String codice) {
        if (!codice.contains(getSeparatore())) {
            super.setCodice(codice);
            this.secondoCodice = codice;
        }
        else {
            String[] codici = codice.split("\\" + getSeparatore());
            super.setCodice(codici[1]);
            this.secondoCodice = codici[0];
            this.terzoCodice = (codici.length > 2 ? codici[2] : null);
            this.quartoCodice = (codici.length > 3 ? codici[3] : null);
            this.quintoCodice = (codici.length > 4 ? codici[4] : null);
            this.sestoCodice = (codici.length > 5 ? codici[5] : null);
            this.settimoCodice = (codici.length > 6 ? codici[6] : null);
            this.codiceTipoRapporto = (codici.length > 7 ? codici[7] : null);
        }
    }

    /**
     * Strict layout: either a single internal code or exactly eight parts. A single code stays in
     * the inherited slot and ParametriCatalogo9 supplies an ISIN as the second code, empty when
     * none is found; every other part becomes an empty string.
     */
    private void initCodici9(String codice) {
        // The -1 limit keeps trailing empty parts, so "X|I||||||" counts as eight parts and passes
        // the length check below.
        String[] codici = codice.split("\\" + getSeparatore(), -1);
        String codiceInterno = codici[0];

        // con il solo codice interno si prova a mapparlo con l'isin
        if (codici.length == 1) {
            super.setCodice(codiceInterno);
            String codRischio = ParametriCatalogo9.getCodiceIsinInCatalogo(codiceInterno);
            this.secondoCodice = (codRischio != null ? codRischio : "");
            this.terzoCodice = "";
            this.quartoCodice = "";
            this.quintoCodice = "";
            this.sestoCodice = "";
            this.settimoCodice = "";
            this.codiceTipoRapporto = "";
        }
        else {
            // Any count other than one or eight, such as "X|I|T", is rejected before any field is
            // touched.
            if (codici.length != 8) {
                throw new IllegalArgumentException("lunghezza codice non valida: " + codice);
            }

            super.setCodice(codiceInterno);
            String codRischio = codici[1];
            // An empty second part is filled from the catalogue lookup on the internal code, e.g.
            // "X||T|..." takes the ISIN mapped to X; a failed lookup leaves an empty string.
            if (codRischio == null || codRischio.length() == 0 || "".equals(codRischio)) {
                codRischio = ParametriCatalogo9.getCodiceIsinInCatalogo(codiceInterno);
            }
            this.secondoCodice = (codRischio != null ? codRischio : "");
            this.terzoCodice = (codici[2]);
            this.quartoCodice = (codici[3]);
            this.quintoCodice = (codici[4]);
            this.sestoCodice = (codici[5]);
            this.settimoCodice = (codici[6]);
            this.codiceTipoRapporto = (codici[7]);
        }
    }

    /**
     * A separator-free code fills both the inherited slot and the second code. Otherwise two
     * shapes exist: one separator with two parts, or the swapping layout of initCodici14 with
     * empty strings for missing parts.
     */
    private void initCodici21(String codice) {
        if (!codice.contains(getSeparatore())) {
            super.setCodice(codice);
            this.secondoCodice = codice;
        }
        else {
            String[] codici = codice.split("\\" + getSeparatore());
            // StringUtil.countOccurrences must report exactly one separator: "G|ISIN1" gives
            // codice and secondo ISIN1, quinto G, sesto empty, while "G|ISIN1|" also splits to two
            // parts but has two separators and takes the swapping branch. In the first shape
            // terzo, quarto, settimo and codiceTipoRapporto keep earlier values.
            if (codici.length == 2 && StringUtil.countOccurrences(codice, getSeparatore().charAt(0)) == 1) {
                super.setCodice(codici[1]);
                this.secondoCodice = codici[1];
                this.quintoCodice = codici[0];
                this.sestoCodice = "";
            }
            else {
                // "G|" splits to one element, so codici[1] here throws
                // ArrayIndexOutOfBoundsException.
                super.setCodice(codici[1]);
                this.secondoCodice = codici[0];
                this.terzoCodice = (codici.length > 2 ? codici[2] : "");
                this.quartoCodice = (codici.length > 3 ? codici[3] : "");
                this.quintoCodice = (codici.length > 4 ? codici[4] : "");
                this.sestoCodice = (codici.length > 5 ? codici[5] : "");
                this.settimoCodice = (codici.length > 6 ? codici[6] : "");
                this.codiceTipoRapporto = (codici.length > 7 ? codici[7] : "");
            }
        }
    }

    /**
     * Same strict one-or-eight layout as initCodici9, with the ISIN taken from
     * ParametriCatalogo52.
     */
    private void initCodici52(String codice) {
        String[] codici = codice.split("\\" + getSeparatore(), -1);
        String codiceInterno = codici[0];

        // con il solo codice interno si prova a mapparlo con l'isin
        if (codici.length == 1) {
            super.setCodice(codiceInterno);
            String codRischio = ParametriCatalogo52.getCodiceIsinInCatalogo(codiceInterno);
            this.secondoCodice = (codRischio != null ? codRischio : "");
            this.terzoCodice = "";
            this.quartoCodice = "";
            this.quintoCodice = "";
            this.sestoCodice = "";
            this.settimoCodice = "";
            this.codiceTipoRapporto = "";
        }
        else {

            if (codici.length != 8) {
                throw new IllegalArgumentException("codice non valido: " + codice);
            }
            super.setCodice(codiceInterno);
            String codRischio = codici[1];
            if (codRischio == null || codRischio.length() == 0 || "".equals(codRischio)) {
                codRischio = ParametriCatalogo52.getCodiceIsinInCatalogo(codiceInterno);
            }
            this.secondoCodice = (codRischio != null ? codRischio : "");
            this.terzoCodice = (codici[2]);
            this.quartoCodice = (codici[3]);
            this.quintoCodice = (codici[4]);
            this.sestoCodice = (codici[5]);
            this.settimoCodice = (codici[6]);
            this.codiceTipoRapporto = (codici[7]);
        }
    }

    /**
     * Strict one-or-eight layout like initCodici9, but the catalogue is consulted only for a
     * single code; an empty second part in the eight-part form stays empty.
     */
    private void initCodici13(String codice) {
        String[] codici = codice.split("\\" + getSeparatore(), -1);
        if (codici.length == 1) {
            String codiceInterno = codici[0];
            String codRischio = ParametriCatalogo13.getCodiceIsinInCatalogo(codiceInterno);
            super.setCodice(codiceInterno);
            // Not coalesced: a failed ParametriCatalogo13 lookup leaves secondoCodice null, so
            // getSecondoCodice then answers with the internal code.
            this.secondoCodice = codRischio;
            this.terzoCodice = "";
            this.quartoCodice = "";
            this.quintoCodice = "";
            this.sestoCodice = "";
            this.settimoCodice = "";
            this.codiceTipoRapporto = "";
        }
        else {

            if (codici.length != 8) {
                throw new IllegalArgumentException("codice non valido: " + codice);
            }

            super.setCodice(codici[0]);
            this.secondoCodice = codici[1];
            this.terzoCodice = codici[2];
            this.quartoCodice = codici[3];
            this.quintoCodice = codici[4];
            this.sestoCodice = codici[5];
            this.settimoCodice = codici[6];
            this.codiceTipoRapporto = codici[7];
        }
    }

    /**
     * Overwrites only the fifth part, which getCodiceAggregante returns under several flags; the
     * cached catalogue and full codes are not refreshed.
     */
    public void initCodici11byCodAggr(String codAggr) {
        this.quintoCodice = codAggr;
    }

    /**
     * Strict one-or-eight layout like initCodici9, with lookups in ParametriCatalogo11.
     */
    private void initCodici11(String codice) {
        String[] codici = codice.split("\\" + getSeparatore(), -1);
        String codiceInterno = codici[0];

        // con il solo codice interno si prova a mapparlo con l'isin
        if (codici.length == 1) {

            super.setCodice(codiceInterno);

            // cerco il ISIN e lo salvo
            String codRischio = ParametriCatalogo11.getCodiceIsinInCatalogo(codiceInterno);
            // A failed lookup stores null here, unlike the empty string in initCodici9;
            // getSecondoCodice then returns the internal code.
            this.secondoCodice = codRischio;
            this.terzoCodice = "";
            this.quartoCodice = "";
            this.quintoCodice = "";
            this.sestoCodice = "";
            this.settimoCodice = "";
            this.codiceTipoRapporto = "";
        }
        else {

            if (codici.length != 8) {
                throw new IllegalArgumentException("codice non valido: " + codice);
            }

            super.setCodice(codiceInterno);
            String codRischio = codici[1];
            if (codRischio == null || codRischio.length() == 0 || "".equals(codRischio)) {
                codRischio = ParametriCatalogo11.getCodiceIsinInCatalogo(codiceInterno);
            }
            // Also null when the second part was empty and the lookup failed.
            this.secondoCodice = codRischio;
            this.terzoCodice = codici[2];
            this.quartoCodice = codici[3];
            this.quintoCodice = codici[4];
            this.sestoCodice = codici[5];
            this.settimoCodice = codici[6];
            this.codiceTipoRapporto = codici[7];
        }
    }

    /**
     * Accepts one part, or three or more parts counted with trailing empties kept by the -1 limit.
     * A single part sets only the inherited slot, and every other field keeps its previous value.
     */
    private void initCodici10(String codice) {
        String[] codici = codice.split("\\" + getSeparatore(), -1);

        if (codici.length == 1) {
            super.setCodice(codici[0]);
        }
        else {

            // Exactly two parts, e.g. "P|Q", are rejected.
            if (codici.length < 3) {
                throw new IllegalArgumentException("codice non valido: " + codice);
            }

            // AC pattern test: part 1 must hold something other than empty or "null" (any case),
            // part 2 may hold anything, and every other part must be empty or "null". "|ABC|" and
            // "null|ABC|x||" match; "P|ABC|x" fails on part 0 and leaves the loop early.
            boolean codiceAC10 = true;
            for (int i = 0; i < codici.length; i++) {
                if ((i == 1 && ("null".equalsIgnoreCase(codici[i]) || "".equalsIgnoreCase(codici[i]))) || //
                        (i != 1 && i != 2 && (!"null".equalsIgnoreCase(codici[i]) && !"".equalsIgnoreCase(codici[i]))) //
                ) {
                    codiceAC10 = false;
                    break;
                }
            }

            if (codiceAC10) {
                this.codiceAC = codiceAC10;
                // An AC code leaves the inherited slot empty, keeps part 1 as second code and
                // stores the ISIN mapped to it as third code; part 2 is dropped.
                super.setCodice("");
                this.secondoCodice = codici[1];
                // cerco il ISIN e lo imposto come terzo codice
                String isin = ParametriCatalogo10.getCodiceIsinInCatalogo(codici[1]);
                this.terzoCodice = isin;
                this.quartoCodice = "";
                this.quintoCodice = "";
                this.sestoCodice = "";
                this.settimoCodice = "";
                this.codiceTipoRapporto = "";
            }
            else {
                // Non-AC codes are stored positionally; parts after the third become empty strings
                // when absent.
                super.setCodice(codici[0]);
                this.secondoCodice = codici[1];
                this.terzoCodice = codici[2];
                this.quartoCodice = (codici.length > 3 && codici[3] != null ? codici[3] : "");
                this.quintoCodice = (codici.length > 4 && codici[4] != null ? codici[4] : "");
                this.sestoCodice = (codici.length > 5 && codici[5] != null ? codici[5] : "");
                this.settimoCodice = (codici.length > 6 && codici[6] != null ? codici[6] : "");
                this.codiceTipoRapporto = (codici.length > 7 && codici[7] != null ? codici[7] : "");
            }

        }
    }

    /**
     * Like initCodici10 with a different storage: one part sets only the inherited slot; otherwise
     * the same AC pattern decides between an ISIN lookup and a swap of the first two parts.
     */
    private void initCodici2(String codice) {
        String[] codici = codice.split("\\" + getSeparatore(), -1);

        if (codici.length == 1) {
            super.setCodice(codici[0]);
        }
        else {

            if (codici.length < 2) {
                throw new IllegalArgumentException("codice non valido: " + codice);
            }

            // Same test as in initCodici10: "|ABC" matches (part 0 empty, part 1 set), "ABC|ISIN1"
            // does not.
            boolean codiceAC2 = true;
            for (int i = 0; i < codici.length; i++) {
                if ((i == 1 && ("null".equalsIgnoreCase(codici[i]) || "".equalsIgnoreCase(codici[i]))) || //
                        (i != 1 && i != 2 && (!"null".equalsIgnoreCase(codici[i]) && !"".equalsIgnoreCase(codici[i]))) //
                ) {
                    codiceAC2 = false;
                    break;
                }
            }

            if (codiceAC2) {
                this.codiceAC = codiceAC2;
                // For an AC code the inherited slot takes the ISIN that ParametriCatalogo2 maps to
                // part 1, and part 1 itself becomes the second code.
                super.setCodice(ParametriCatalogo2.getCodiceIsinInCatalogo(codici[1]));
                this.secondoCodice = codici[1];
                this.terzoCodice = "";
                this.quartoCodice = "";
                this.quintoCodice = "";
                this.sestoCodice = "";
                this.settimoCodice = "";
                this.codiceTipoRapporto = "";
            }
            else {
                // Otherwise parts 0 and 1 swap: "ABC|ISIN1" gives codice ISIN1 and secondo ABC,
                // matching createCodiceCompleto2 and getCodiceCatalogo, which write the second
                // code first.
                super.setCodice(codici[1]);
                this.secondoCodice = codici[0];
                this.terzoCodice = (codici.length > 2 && codici[2] != null ? codici[2] : "");
                this.quartoCodice = (codici.length > 3 && codici[3] != null ? codici[3] : "");
                this.quintoCodice = (codici.length > 4 && codici[4] != null ? codici[4] : "");
                this.sestoCodice = (codici.length > 5 && codici[5] != null ? codici[5] : "");
                this.settimoCodice = (codici.length > 6 && codici[6] != null ? codici[6] : "");
                this.codiceTipoRapporto = (codici.length > 7 && codici[7] != null ? codici[7] : "");
            }
        }
    }

    /**
     * Read from the GestoreSuitability singleton on every call; parsing and every builder in this
     * class use it.
     */
    public String getSeparatore() {
        return GestoreSuitability.getInstance().getSeparatore();
    }

    /**
     * Several client flags answer false without consulting anything; the rest ask
     * GestoreSuitability with the inherited code and the second code, the latter falling back to
     * the inherited code when null.
     */
    public boolean isSaldoCodiceComposto() {
        if (ClienteFactory.getInstance().isClienteUBI() //
                || ClienteFactory.getInstance().isClienteCREDEM() //
                || ClienteFactory.getInstance().isClienteALLIANZ() //
                || ClienteFactory.getInstance().isClienteUCG() //
                || ClienteFactory.getInstance().isClienteFIDEURAM() //
                || ClienteFactory.getInstance().isClienteDEMO52() //
                || ClienteFactory.getInstance().isClientePRM()) //
        {

            return false;
        }

        return GestoreSuitability.getInstance().isTitoloComposto(this.getCodice(), this.getSecondoCodice());
    }

    /**
     * Asks GestoreSuitability with the same two codes as isSaldoCodiceComposto, but for every
     * client profile.
     */
    public boolean isSaldoPresenteDoppioCodice() {
        return GestoreSuitability.getInstance().isTitoloDoppioCodicePresente(this.getCodice(), this.getSecondoCodice());
    }

    /**
     * Sums the hash codes of the seven code parts, a null part adding 0; because getSecondoCodice
     * is used, a null second code hashes as the inherited code. Ctv, quantity and
     * codiceTipoRapporto take no part.
     */
    @Override
    public int hashCode() {
        int hashCode = 0;

        hashCode += (getCodice() != null ? getCodice().hashCode() : 0);
        hashCode += (getSecondoCodice() != null ? getSecondoCodice().hashCode() : 0);
        hashCode += (getTerzoCodice() != null ? getTerzoCodice().hashCode() : 0);
        hashCode += (getQuartoCodice() != null ? getQuartoCodice().hashCode() : 0);
        hashCode += (getQuintoCodice() != null ? getQuintoCodice().hashCode() : 0);
        hashCode += (getSestoCodice() != null ? getSestoCodice().hashCode() : 0);
        hashCode += (getSettimoCodice() != null ? getSettimoCodice().hashCode() : 0);

        return hashCode;
    }

    /**
     * Compares the seven code parts one by one; a part decides the result only when both sides
     * have it non-null, and differing values return false. Example: parts A|B|null and A|B|T count
     * as equal in either order.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        // An argument of another type throws ClassCastException instead of returning false.
        SaldoSuitability sObj = (SaldoSuitability) obj;

        if (getCodice() != null) {
            if (sObj.getCodice() != null && ((getCodice() == null && sObj.getCodice() != null) || (sObj.getCodice() == null && getCodice() != null) || (sObj.getCodice() != null && !sObj.getCodice().equals(getCodice())))) {
                return false;
            }
        }
        if (getSecondoCodice() != null) {
            if (sObj.getSecondoCodice() != null && ((getSecondoCodice() == null && sObj.getSecondoCodice() != null) || (sObj.getSecondoCodice() == null && getSecondoCodice() != null) || (sObj.getSecondoCodice() != null && !sObj.getSecondoCodice().equals(getSecondoCodice())))) {
                return false;
            }
        }
        if (getTerzoCodice() != null) {
            if (sObj.getTerzoCodice() != null && ((getTerzoCodice() == null && sObj.getTerzoCodice() != null) || (sObj.getTerzoCodice() == null && getTerzoCodice() != null) || (sObj.getTerzoCodice() != null && !sObj.getTerzoCodice().equals(getTerzoCodice())))) {
                return false;
            }
        }

        if (getQuartoCodice() != null) {
            if (sObj.getQuartoCodice() != null && ((getQuartoCodice() == null && sObj.getQuartoCodice() != null) || (sObj.getQuartoCodice() == null && getQuartoCodice() != null) || (sObj.getQuartoCodice() != null && !sObj.getQuartoCodice().equals(getQuartoCodice())))) {
                return false;
            }
        }
        if (getQuintoCodice() != null) {
            if (sObj.getQuintoCodice() != null && ((getQuintoCodice() == null && sObj.getQuintoCodice() != null) || (sObj.getQuintoCodice() == null && getQuintoCodice() != null) || (sObj.getQuintoCodice() != null && !sObj.getQuintoCodice().equals(getQuintoCodice())))) {
                return false;
            }
        }
        if (getSestoCodice() != null) {
            if (sObj.getSestoCodice() != null && ((getSestoCodice() == null && sObj.getSestoCodice() != null) || (sObj.getSestoCodice() == null && getSestoCodice() != null) || (sObj.getSestoCodice() != null && !sObj.getSestoCodice().equals(getSestoCodice())))) {
                return false;
            }
        }
        if (getSettimoCodice() != null) {
            if (sObj.getSettimoCodice() != null && ((getSettimoCodice() == null && sObj.getSettimoCodice() != null) || (sObj.getSettimoCodice() == null && getSettimoCodice() != null) || (sObj.getSettimoCodice() != null && !sObj.getSettimoCodice().equals(getSettimoCodice())))) {
                return false;
            }
        }

        return true;
    }

    /**
     * Metodo deprecato, non esegue alcuna operazione.
     * 
     * @deprecated
     */
    @Deprecated
    public void setValoriRischio() {
    }

    /**
     * Builds the copy through the no-arg constructor rather than Object.clone: selected inherited
     * values are copied, measures are reset to null, then code parts, amounts and flags are set
     * one by one. ctvOrig, quantitaOrig, gestione, dataScadenzaRapporto and dataFine are not
     * copied, and both caches start empty.
     */
    @Override
    public Object clone() {
        SaldoSuitability copiaSaldoSuitability = new SaldoSuitability();
        // proprietà super
        copiaSaldoSuitability.setAddScorporoDivisa(this.isAddScorporoDivisa());
        copiaSaldoSuitability.setCheckTipoValore(this.isCheckTipoValore());
        copiaSaldoSuitability.setClasse(this.getClasse());
        copiaSaldoSuitability.setCodVal(this.getCodVal());
        copiaSaldoSuitability.setMisure(null);
        copiaSaldoSuitability.setMisureAm(null);
        copiaSaldoSuitability.setParametriCalcolati(this.getParametriCalcolati());
        copiaSaldoSuitability.setPiazza(this.getPiazza());
        copiaSaldoSuitability.setTicker(this.getTicker());
        copiaSaldoSuitability.setValore(this.getValore());
        copiaSaldoSuitability.setValoreEsp(this.getValoreEsp());
        copiaSaldoSuitability.setValorePv(this.getValorePv());
        copiaSaldoSuitability.setValoreRsp(this.getValoreRsp());
        copiaSaldoSuitability.setValoreTagCtv(this.getValoreTagCtv());

        // proprietà sue
        if (this.getCodice() != null) {
            copiaSaldoSuitability.setCodice(this.getCodice());
        }
        copiaSaldoSuitability.setSecondoCodice(this.getSecondoCodice());
        copiaSaldoSuitability.setTerzoCodice(this.getTerzoCodice());
        copiaSaldoSuitability.setQuartoCodice(this.getQuartoCodice());
        copiaSaldoSuitability.setQuintoCodice(this.getQuintoCodice());
        copiaSaldoSuitability.setSestoCodice(this.getSestoCodice());
        copiaSaldoSuitability.setSettimoCodice(this.getSettimoCodice());
        copiaSaldoSuitability.setCodiceTipoRapporto(this.getCodiceTipoRapporto());
        copiaSaldoSuitability.setCodiceAC(this.isCodiceAC());
        if (this.getProperties() != null) {
            // A new list holding the same InfoAggiuntivaSE elements, so adding or removing entries
            // on the copy leaves the original's list alone while the elements themselves are
            // shared.
            copiaSaldoSuitability.setProperties(new ArrayList<InfoAggiuntivaSE>(this.getProperties()));
        }
        // Code parts are already in place, so setCtv and setQuantita derive valoreRichiesta from
        // the copied codes; setValoreRichiesta then overwrites it with the original's value.
        copiaSaldoSuitability.setCtv(this.getCtv());
        copiaSaldoSuitability.setQuantita(this.getQuantita());
        copiaSaldoSuitability.setValoreRichiesta(this.getValoreRichiesta());
        copiaSaldoSuitability.setIlliquido(this.getIlliquido());
        copiaSaldoSuitability.setVitaIlliquida(this.getVitaIlliquida());
        copiaSaldoSuitability.setIlliquidoInCatalogo(this.getIlliquidoInCatalogo());
        copiaSaldoSuitability.setCostoInCatalogo(this.getCostoInCatalogo());
        copiaSaldoSuitability.setDataInizio(this.getDataInizio());
        copiaSaldoSuitability.setFlagPAC(this.getFlagPAC());
        // The original's title is set first, then trovaTitolo looks the titles up again from the
        // copied codes.
        copiaSaldoSuitability.setTitolo(this.getTitolo());
        copiaSaldoSuitability.trovaTitolo();

        return copiaSaldoSuitability;
    }

    public double getCtv() {
        return ctv;
    }

    /**
     * Stores ctv and recomputes valoreRichiesta with the current quantity; after setting both ctv
     * and quantity the value reflects both.
     */
    public void setCtv(double ctv) {
        this.ctv = ctv;

        // aggiornare su valoreRichiesta
        String codiceRischio;
        // The code used for the title lookup depends on the profile: the third part,
        // getCodiceRischio, or the inherited code. setQuantita repeats this choice and the two
        // must stay aligned.
        if (ClienteFactory.getInstance().isClienteBANCAMARCHE()) {
            codiceRischio = this.getTerzoCodice();
        }
        else if (ClienteFactory.getInstance().isClientePOPBARI() //
                || ClienteFactory.getInstance().isClienteALLIANZ() //
                || ClienteFactory.getInstance().isClienteCREDEM() //
                || ClienteFactory.getInstance().isClienteMPS() //
                || ClienteFactory.getInstance().isClienteWIDIBA()) {
            codiceRischio = this.getCodiceRischio();
        }
        else {
            codiceRischio = super.getCodice();
        }
        // valoreRichiesta is an inherited field; getValoreRichiesta(Titolo, ...) below shows how
        // ctv and quantity combine.
        this.valoreRichiesta = getValoreRichiesta(codiceRischio, this.ctv, this.quantita);
    }

    public double getQuantita() {
        return quantita;
    }

    /**
     * Mirror of setCtv: stores the quantity and recomputes valoreRichiesta from the same
     * profile-dependent code.
     */
    public void setQuantita(double quantita) {
        this.quantita = quantita;

        // aggiornare su valoreRichiesta
        String codiceRischio;
        if (ClienteFactory.getInstance().isClienteBANCAMARCHE()) {
            codiceRischio = this.getTerzoCodice();
        }
        else if (ClienteFactory.getInstance().isClientePOPBARI() //
                || ClienteFactory.getInstance().isClienteALLIANZ() //
                || ClienteFactory.getInstance().isClienteCREDEM() //
                || ClienteFactory.getInstance().isClienteMPS() //
                || ClienteFactory.getInstance().isClienteWIDIBA()) {
            codiceRischio = this.getCodiceRischio();
        }
        else {
            codiceRischio = this.getCodice();
        }

        this.valoreRichiesta = getValoreRichiesta(codiceRischio, this.ctv, this.quantita);
    }

    public Integer getDataInizio() {
        return dataInizio;
    }

    public void setDataInizio(Integer dataInizio) {
        this.dataInizio = dataInizio;
    }

    public Integer getIlliquido() {
        return illiquido;
    }

    public void setIlliquido(Integer illiquido) {
        this.illiquido = illiquido;
    }

    public void setSecondoCodice(String secondoCodice) {
        this.secondoCodice = secondoCodice;
    }

    /**
     * Falls back to the inherited code while the field is null, which makes a separator-free code
     * behave as if both parts were equal for hashCode, equals and the derivations.
     */
    public String getSecondoCodice() {
        if (secondoCodice == null) {
            return this.getCodice();
        }
        return secondoCodice;
    }

    public void setCtvOrig(Double ctvOrig) {
        this.ctvOrig = ctvOrig;
    }

    public Double getCtvOrig() {
        return ctvOrig;
    }

    public void setQuantitaOrig(double quantitaOrig) {
        this.quantitaOrig = quantitaOrig;
    }

    public double getQuantitaOrig() {
        return quantitaOrig;
    }

    public void setCostoInCatalogo(Double costoInCatalogo) {
        this.costoInCatalogo = costoInCatalogo;
    }

    public Double getCostoInCatalogo() {
        return costoInCatalogo;
    }

    public void setIlliquidoInCatalogo(Integer illiquidoInCatalogo) {
        this.illiquidoInCatalogo = illiquidoInCatalogo;
    }

    public Integer getIlliquidoInCatalogo() {
        return illiquidoInCatalogo;
    }

    public boolean getIlliquidoBoolean() {
        if (illiquido != null) {
            return illiquido.intValue() != 0;
        }
        return false;
    }

    /**
     * Metodo che usato per restituire il valore del rischio associato al saldo.
     * 
     * @return il valore del rischio associato al saldo
     */
    private double getValoreRichiesta(String codice, double ctv, double qta) {
        // GestoreRischio resolves the code to a Titolo; a null title sends the overload below down
        // the ctv path.
        return getValoreRichiesta(GestoreRischio.getInstance().getTitolo(codice), ctv, qta);
    }

    /**
     * Returns ctv for anything other than a known, covered title with tipoVal "N" (NaN ctv becomes
     * 0). For such a title it returns the quantity, unless that is zero or NaN, in which case it
     * divides ctv by the title's market price. Example: ctv 1000, quantity 0, price 50 gives 20;
     * price 0 gives Infinity and so 0.
     */
    private double getValoreRichiesta(Titolo titolo, double ctv, double qta) {

        double vr = 0d;
        if ((titolo == null || //
        titolo.getDatiTitolo() == null || //
                titolo.getDatiTitolo().isNonCopertoConosciuto() || //
        !"N".equals(titolo.getDatiTitolo().getTipoVal()))) //
        {
            if (!Double.isNaN(ctv)) {
                vr = ctv;
            }
            return vr;
        }

        // Se la quantità è zero allora va calcolata a partire dal controvalore
        vr = qta;
        if (EngineUtils.areEqual(qta, 0) || Double.isNaN(qta)) {
            // ... e il prezzo di mercato
            vr = ctv / titolo.getValorePv();

            // Catches a zero or NaN price and a NaN ctv, which would otherwise pass Infinity or
            // NaN on as the requested value.
            if (Double.isNaN(vr) || Double.isInfinite(vr)) {
                vr = 0d;
            }
        }
        return vr;
    }

    /**
     * Computed once per instance from the parsed parts according to the first matching client
     * flag, then cached. Joined variants concatenate with the separator, and string concatenation
     * writes a null part as the text "null"; with '|', terzo A, quarto B and codice C the first
     * branch gives "A|B|C".
     */
    public String getCodiceCatalogo() {
        if (codiceCatalogoCached == null) {
            if (ClienteFactory.getInstance().isClienteCREVAL()) {
                codiceCatalogoCached = getTerzoCodice() + getSeparatore() + getQuartoCodice() + getSeparatore() + getCodice();
            }
            else if (ClienteFactory.getInstance().isClienteCORDUSIO()) {
                codiceCatalogoCached = getSecondoCodice();
            }
            else if (ClienteFactory.getInstance().isClienteUBI()) {
                // Uses the second code unless it is empty; since getSecondoCodice returns non-null
                // whenever the inherited code is set, the null test matters only when both are
                // null.
                if ((getSecondoCodice() != null && !"".equalsIgnoreCase(getSecondoCodice()))) {
                    codiceCatalogoCached = getSecondoCodice();
                }
                else {
                    codiceCatalogoCached = super.getCodice();
                }
            }
            else if (ClienteFactory.getInstance().isClienteCREDEM()) {
                codiceCatalogoCached = getCodice();
            }
            else if (ClienteFactory.getInstance().isClientePOPBARI()) {
                codiceCatalogoCached = getCodice();
            }
            else if (ClienteFactory.getInstance().isClienteCARIGE()) {
                codiceCatalogoCached = getSecondoCodice();
            }
            else if (ClienteFactory.getInstance().isClienteDEMO52()) {
                codiceCatalogoCached = getCodice();
            }
            else if (ClienteFactory.getInstance().isClienteALLIANZ()) {
                codiceCatalogoCached = getCodice();
            }
            else if (ClienteFactory.getInstance().isClienteUCG()) {
                codiceCatalogoCached = getCodice() + getSeparatore() + getSecondoCodice() + getSeparatore() + getTerzoCodice();
            }
            else if (ClienteFactory.getInstance().isClienteBPM()) {
                codiceCatalogoCached = getTerzoCodice();
            }
            else if (ClienteFactory.getInstance().isClienteFIDEURAM()) {
                codiceCatalogoCached = getCodice() + getSeparatore() + getSecondoCodice() + getSeparatore() + getTerzoCodice() + getSeparatore() + getQuartoCodice() + getSeparatore() + getQuintoCodice();
            }
            else if (ClienteFactory.getInstance().isClienteBANCAMARCHE()) {
                // An AC code has an empty inherited slot (see initCodici10), so only the second
                // code identifies it; otherwise the first three parts are joined.
                if (!this.isCodiceAC()) {
                    codiceCatalogoCached = getCodice() + getSeparatore() + getSecondoCodice() + getSeparatore() + getTerzoCodice();
                }
                else {
                    codiceCatalogoCached = getSecondoCodice();
                }
            }
            else if (ClienteFactory.getInstance().isClientePRM()) {
                // Mirrors initCodici2: an AC code is identified by its second code alone,
                // otherwise by second code then inherited code, e.g. "ABC|ISIN1".
                if (!this.isCodiceAC()) {
                    codiceCatalogoCached = getSecondoCodice() + getSeparatore() + getCodice();
                }
                else {
                    codiceCatalogoCached = getSecondoCodice();
                }
            }
            else if (ClienteFactory.getInstance().isClienteMPS()) {
                codiceCatalogoCached = getSecondoCodice();
            }
            else if (ClienteFactory.getInstance().isClienteUNIPOL()) {
                codiceCatalogoCached = getSecondoCodice();
            }
            else if (ClienteFactory.getInstance().isClientePOSTE()) {
                codiceCatalogoCached = getSecondoCodice();
            }
            else if (ClienteFactory.getInstance().isClienteWIDIBA()) {
                codiceCatalogoCached = getSecondoCodice();
            }
            else {
                codiceCatalogoCached = getCodice();
            }
        }
        return codiceCatalogoCached;
    }

    /**
     * Resolves the code the risk engine knows the title by. Three branches look up the catalogue
     * parameters for getCodiceCatalogo and use their ISIN, keeping the inherited code when the
     * catalogue has no entry; others return a fixed part. Some branches read the secondoCodice
     * field directly and can return null where getSecondoCodice would fall back.
     */
    public String getCodiceRischio() {
        if (ClienteFactory.getInstance().isClienteUNIPOL()) {
            String codiceCatalogo = this.getCodiceCatalogo();
            String codiceRischio = super.getCodice();
            // The catalogue entry is fetched twice and cast to that profile's ParametriCatalogo
            // type. A found entry with a null ISIN yields null, not the inherited code.
            if (codiceCatalogo != null //
                    && GestoreSuitability.getInstance().getParametroCatalogo(codiceCatalogo) != null) //
            {
                ParametriCatalogo14 pc = (ParametriCatalogo14) GestoreSuitability.getInstance().getParametroCatalogo(this.getCodiceCatalogo());
                codiceRischio = pc == null ? null : pc.getCodiceIsin();
            }
            return codiceRischio;
        }
        else if (ClienteFactory.getInstance().isClientePOSTE()) {
            String codiceCatalogo = this.getCodiceCatalogo();
            String codiceRischio = super.getCodice();
            if (codiceCatalogo != null //
                    && GestoreSuitability.getInstance().getParametroCatalogo(codiceCatalogo) != null) //
            {
                ParametriCatalogo18 pc = (ParametriCatalogo18) GestoreSuitability.getInstance().getParametroCatalogo(this.getCodiceCatalogo());
                codiceRischio = pc == null ? null : pc.getCodiceIsin();
            }
            return codiceRischio;
        }
        else if (ClienteFactory.getInstance().isClienteWIDIBA()) {
            String codiceCatalogo = this.getCodiceCatalogo();
            String codiceRischio = super.getCodice();
            if (codiceCatalogo != null //
                    && GestoreSuitability.getInstance().getParametroCatalogo(codiceCatalogo) != null) //
            {
                ParametriCatalogo21 pc = (ParametriCatalogo21) GestoreSuitability.getInstance().getParametroCatalogo(this.getCodiceCatalogo());
                codiceRischio = pc == null ? null : pc.getCodiceIsin();
            }
            return codiceRischio;
        }

        else if (ClienteFactory.getInstance().isClienteBPER()) {
            return this.getCodice();
        }
        else if (ClienteFactory.getInstance().isClientePOPBARI()) {
            return this.secondoCodice;
        }
        else if (ClienteFactory.getInstance().isClienteCARIGE()) {
            return super.getCodice();
        }
        else if (ClienteFactory.getInstance().isClienteCREDEM()) {
            return this.secondoCodice;
        }
        else if (ClienteFactory.getInstance().isClienteDEMO52()) {
            return this.secondoCodice;
        }
        else if (ClienteFactory.getInstance().isClienteALLIANZ()) {
            return this.secondoCodice;
        }
        else if (ClienteFactory.getInstance().isClienteUCG()) {
            // No fallback here: without a catalogue entry the risk code is null, and trovaTitolo
            // then runs its lookups with a null inherited code until it restores the original.
            ParametriCatalogo6 pc = (ParametriCatalogo6) GestoreSuitability.getInstance().getParametroCatalogo(this.getCodiceCatalogo());
            return pc == null ? null : pc.getCodiceRischio1();
        }
        else if (ClienteFactory.getInstance().isClienteBANCAMARCHE()) {
            return this.getTerzoCodice();
        }
        else if (ClienteFactory.getInstance().isClientePRM()) {
            return super.getCodice();
        }
        else if (ClienteFactory.getInstance().isClienteMPS()) {
            // Same no-fallback rule, using the ISIN from ParametriCatalogo12.
            ParametriCatalogo12 pc = (ParametriCatalogo12) GestoreSuitability.getInstance().getParametroCatalogo(this.getCodiceCatalogo());
            return pc != null ? pc.getCodiceIsin() : null;
        }
        else if (ClienteFactory.getInstance().isClienteUBI() && (getSecondoCodice() == null || "".equalsIgnoreCase(getSecondoCodice()))) {
            return super.getCodice();
        }
        // Default: the second code, or the inherited code when the field is null.
        return this.getSecondoCodice();
    }

    /**
     * Returns the fifth part for most listed flags and the third part for one, and null for all
     * other profiles, so callers must handle null.
     */
    public String getCodiceAggregante() {
        if (ClienteFactory.getInstance().isClienteCREDEM()) {
            return quintoCodice;
        }
        else if (ClienteFactory.getInstance().isClienteBPER()) {
            return quintoCodice;
        }
        else if (ClienteFactory.getInstance().isClienteALLIANZ()) {
            return quintoCodice;
        }
        else if (ClienteFactory.getInstance().isClienteBANCAMARCHE()) {
            return quintoCodice;
        }
        else if (ClienteFactory.getInstance().isClienteMPS()) {
            return terzoCodice;
        }
        else if (ClienteFactory.getInstance().isClientePOPBARI()) {
            return quintoCodice;
        }
        else if (ClienteFactory.getInstance().isClienteCARIGE()) {
            return quintoCodice;
        }
        else if (ClienteFactory.getInstance().isClienteWIDIBA()) {
            return quintoCodice;
        }
        return null;
    }

    /**
     * Chooses the mapping code: the risk code for the first group of flags, otherwise the
     * catalogue code, a third-part-else-inherited choice, the inherited code, or the second code
     * by default.
     */
    public String getCodiceMappatura() {
        if (ClienteFactory.getInstance().isClienteCREDEM() //
                || ClienteFactory.getInstance().isClienteBPER() //
                || ClienteFactory.getInstance().isClienteALLIANZ() //
                || ClienteFactory.getInstance().isClienteCARIGE() //
                || ClienteFactory.getInstance().isClienteBANCAMARCHE() //
                || ClienteFactory.getInstance().isClienteDEMO52() //
                || ClienteFactory.getInstance().isClientePRM() //
                || ClienteFactory.getInstance().isClienteUNIPOL() //
                || ClienteFactory.getInstance().isClientePOSTE()) {

            return this.getCodiceRischio();
        }
        if (ClienteFactory.getInstance().isClienteUCG()) {
            return getCodiceCatalogo();
        }
        else if (ClienteFactory.getInstance().isClienteFIDEURAM() //
                ) {
            // Nulls become empty strings; the third part wins whenever it is non-empty, otherwise
            // the inherited code, possibly empty, is returned.
            String isin = this.getCodice() != null ? this.getCodice() : "";
            String maf = this.getTerzoCodice() != null ? this.getTerzoCodice() : "";
            if ("".equals(maf)) {
                return isin;
            }
            return maf;
        }
        else if (ClienteFactory.getInstance().isClienteMPS()) {
            return super.getCodice();
        }
        else if (ClienteFactory.getInstance().isClienteUBI()) {
            // Case-insensitive comparison; when equal the second code is returned with its own
            // casing, otherwise the inherited code.
            if (super.getCodice().equalsIgnoreCase(getSecondoCodice())) {
                return getSecondoCodice();
            }
            return super.getCodice();
        }
        else {
            return this.getSecondoCodice();
        }
    }

    /**
     * Fixed eight-slot code in parsing order with seven separators; fields are appended raw, so
     * StringBuilder writes a null part as the text "null", and an AC code starts with an empty
     * first slot.
     */
    private String createCodiceCompleto10() {
        String sep = getSeparatore();
        // Bancamarche utilizza:super.getCodice() secondoCodice, terzoCodice
        StringBuilder sb = new StringBuilder(32).append(super.getCodice()).append(sep) //
                .append(secondoCodice).append(sep) //
                .append(terzoCodice).append(sep) //
                .append(quartoCodice).append(sep) //
                .append(quintoCodice).append(sep) //
                .append(sestoCodice).append(sep) //
                .append(settimoCodice).append(sep) //
                .append(codiceTipoRapporto);

        return sb.toString();
    }

    /**
     * Same eight slots with the first two swapped, reversing the swap done by initCodici2.
     */
    private String createCodiceCompleto2() {
        String sep = getSeparatore();
        // PRM utilizza: secondoCodice, super.getCodice();
        StringBuilder sb = new StringBuilder(32).append(secondoCodice).append(sep) //
                .append(super.getCodice()).append(sep) //
                .append(terzoCodice).append(sep) //
                .append(quartoCodice).append(sep) //
                .append(quintoCodice).append(sep) //
                .append(sestoCodice).append(sep) //
                .append(settimoCodice).append(sep) //
                .append(codiceTipoRapporto);

        return sb.toString();
    }

    /**
     * Same raw eight-slot format as createCodiceCompleto10; parts from initCodici9 are never null,
     * so as long as no setter stored null the result splits back with a -1 limit into the same
     * eight parts.
     */
    private String createCodiceCompleto9() {
        String sep = getSeparatore();
        // CREDEM utilizza:super.getCodice() secondoCodice, terzoCodice
        StringBuilder sb = new StringBuilder(32).append(super.getCodice()).append(sep) //
                .append(secondoCodice).append(sep) //
                .append(terzoCodice).append(sep) //
                .append(quartoCodice).append(sep) //
                .append(quintoCodice).append(sep) //
                .append(sestoCodice).append(sep) //
                .append(settimoCodice).append(sep) //
                .append(codiceTipoRapporto);

        return sb.toString();
    }

    /**
     * Identical to createCodiceCompleto9; initCodici52 likewise fills every slot with a non-null
     * value.
     */
    private String createCodiceCompletoDEMO52() {
        String sep = getSeparatore();
        // DEMO52 utilizza:super.getCodice() secondoCodice, terzoCodice
        StringBuilder sb = new StringBuilder(32).append(super.getCodice()).append(sep) //
                .append(secondoCodice).append(sep) //
                .append(terzoCodice).append(sep) //
                .append(quartoCodice).append(sep) //
                .append(quintoCodice).append(sep) //
                .append(sestoCodice).append(sep) //
                .append(settimoCodice).append(sep) //
                .append(codiceTipoRapporto);

        return sb.toString();
    }

    /**
     * Raw eight-slot format where only the fifth part is normalised: null or "null" in any case
     * becomes empty, and the other slots are appended as stored.
     */
    private String createCodiceCompleto13() {
        String sep = getSeparatore();
        // POPBARI utilizza:super.getCodice() secondoCodice, terzoCodice
        StringBuilder sb = new StringBuilder(32).append(super.getCodice()).append(sep) //
                .append(secondoCodice).append(sep) //
                .append(terzoCodice).append(sep) //
                .append(quartoCodice).append(sep) //
                .append(quintoCodice != null && !"null".equalsIgnoreCase(quintoCodice) ? quintoCodice : "").append(sep) //
                .append(sestoCodice).append(sep) //
                .append(settimoCodice).append(sep) //
                .append(codiceTipoRapporto);

        return sb.toString();
    }

    /**
     * Slots three to eight turn null or "null" (any case) into empty strings; the inherited code
     * and second code are appended raw.
     */
    private String createCodiceCompleto16() {
        String sep = getSeparatore();
        // CARIGE utilizza:super.getCodice() secondoCodice, terzoCodice
        StringBuilder sb = new StringBuilder(32);

        sb.append(super.getCodice());
        sb.append(sep);
        sb.append(secondoCodice);
        sb.append(sep);
        sb.append(terzoCodice != null && !"null".equalsIgnoreCase(terzoCodice) ? terzoCodice : "");
        sb.append(sep);
        sb.append(quartoCodice != null && !"null".equalsIgnoreCase(quartoCodice) ? quartoCodice : "");
        sb.append(sep);
        sb.append(quintoCodice != null && !"null".equalsIgnoreCase(quintoCodice) ? quintoCodice : "");
        sb.append(sep);
        sb.append(sestoCodice != null && !"null".equalsIgnoreCase(sestoCodice) ? sestoCodice : "");
        sb.append(sep);
        sb.append(settimoCodice != null && !"null".equalsIgnoreCase(settimoCodice) ? settimoCodice : "");
        sb.append(sep);
        sb.append(codiceTipoRapporto != null && !"null".equalsIgnoreCase(codiceTipoRapporto) ? codiceTipoRapporto : "");

        return sb.toString();
    }

    /**
     * Null parts become empty slots, so the result always has seven separators; unlike
     * createCodiceCompleto16, a stored text "null" is kept.
     */
    private String createCodiceCompletoALLIANZ() {
        String sep = getSeparatore();

        StringBuilder sb = new StringBuilder(32);
        if (super.getCodice() != null) {
            sb.append(super.getCodice());
        }
        sb.append(sep);
        if (secondoCodice != null) {
            sb.append(secondoCodice);
        }
        sb.append(sep);
        if (terzoCodice != null) {
            sb.append(terzoCodice);
        }
        sb.append(sep);
        if (quartoCodice != null) {
            sb.append(quartoCodice);
        }
        sb.append(sep);
        if (quintoCodice != null) {
            sb.append(quintoCodice);
        }
        sb.append(sep);
        if (sestoCodice != null) {
            sb.append(sestoCodice);
        }
        sb.append(sep);
        if (settimoCodice != null) {
            sb.append(settimoCodice);
        }
        sb.append(sep);
        if (codiceTipoRapporto != null) {
            sb.append(codiceTipoRapporto);
        }

        return sb.toString();
    }

    /**
     * Codice completo usato per FIDEURAM.
     */
    private String createCodiceCompleto8() {
        // Like the builder above but reads the inherited code through getCodice, so a null first
        // slot is written as "null".
        String sep = getSeparatore();
        StringBuilder sb = new StringBuilder(32);

        sb.append(getCodice());
        sb.append(sep);
        if (secondoCodice != null) {
            sb.append(secondoCodice);
        }
        sb.append(sep);
        if (terzoCodice != null) {
            sb.append(terzoCodice);
        }
        sb.append(sep);
        if (quartoCodice != null) {
            sb.append(quartoCodice);
        }
        sb.append(sep);
        if (quintoCodice != null) {
            sb.append(quintoCodice);
        }
        sb.append(sep);
        if (sestoCodice != null) {
            sb.append(sestoCodice);
        }
        sb.append(sep);
        if (settimoCodice != null) {
            sb.append(settimoCodice);
        }
        sb.append(sep);
        if (codiceTipoRapporto != null) {
            sb.append(codiceTipoRapporto);
        }
        return sb.toString();
    }

    /**
     * Builds the full code once and caches it. Anagrafica version "2" hands the job to the
     * profile's converter from ClienteFactory for every client; otherwise the first matching flag
     * picks one of the fixed-slot builders, and the remaining profiles use the variable-length
     * builder below.
     */
    public String getCodiceCompleto() {
        if (codiceCompletoCached == null) {

            // The version check comes first, so with version "2" none of the per-profile builders
            // runs.
            String anagraficaVersion = GestoreSuitability.getInstance().getAnagraficaVersion();
            if (anagraficaVersion != null //
                    && anagraficaVersion.equals("2")) //
            {
                SaldoSuitabilityConverterI c = ClienteFactory.getInstance().getSaldoSuitabilityConverter();
                codiceCompletoCached = c.toCodiceCompleto(this);

                return codiceCompletoCached;
            }
            else if (ClienteFactory.getInstance().isClienteMPS()) {
                codiceCompletoCached = this.createCodiceCompleto12();
                return codiceCompletoCached;
            }
            else if (ClienteFactory.getInstance().isClienteBANCAMARCHE()) {
                codiceCompletoCached = this.createCodiceCompleto10();
                return codiceCompletoCached;
            }
            else if (ClienteFactory.getInstance().isClienteCREDEM()) {
                codiceCompletoCached = this.createCodiceCompleto9();
                return codiceCompletoCached;
            }
            else if (ClienteFactory.getInstance().isClienteDEMO52()) {
                codiceCompletoCached = this.createCodiceCompletoDEMO52();
                return codiceCompletoCached;
            }
            else if (ClienteFactory.getInstance().isClienteALLIANZ()) {
                codiceCompletoCached = this.createCodiceCompletoALLIANZ();
                return codiceCompletoCached;
            }
            else if (ClienteFactory.getInstance().isClienteFIDEURAM()) {
                codiceCompletoCached = this.createCodiceCompleto8();
                return codiceCompletoCached;
            }
            else if (ClienteFactory.getInstance().isClientePRM()) {
                codiceCompletoCached = this.createCodiceCompleto2();
                return codiceCompletoCached;
            }
            else if (ClienteFactory.getInstance().isClientePOPBARI()) {
                codiceCompletoCached = this.createCodiceCompleto13();
                return codiceCompletoCached;
            }
            else if (ClienteFactory.getInstance().isClienteCARIGE()) {
                codiceCompletoCached = this.createCodiceCompleto16();
                return codiceCompletoCached;
            }
            else {
                // Variable-length format: the code from getCodice, then only the non-empty parts,
                // each preceded by the separator; since empty parts are skipped, a part's position
                // in the result shifts with the parts before it.
                String sep = getSeparatore();
                StringBuilder sb = new StringBuilder(32);

                sb.append(this.getCodice());
                // The second code is skipped when it equals the first one, unless one of the
                // listed flags forces it. Example with '|': codice X, secondo X, terzo T and the
                // rest empty give "X|T".
                if (secondoCodice != null //
                        && (!secondoCodice.equals(this.getCodice()) //
                        || ClienteFactory.getInstance().isClienteCREVAL() //
                        || ClienteFactory.getInstance().isClienteUCG() //
                        || ClienteFactory.getInstance().isClienteBPM() //
                        || ClienteFactory.getInstance().isClienteFIDEURAM() //
                        || ClienteFactory.getInstance().isClienteBANCAMARCHE())) //
                {
                    sb.append(sep);
                    sb.append(secondoCodice);
                }
                if (terzoCodice != null && !"".equals(terzoCodice)) {

                    sb.append(sep);
                    sb.append(terzoCodice);
                }
                if (quartoCodice != null && !"".equals(quartoCodice)) {
                    sb.append(sep);
                    sb.append(quartoCodice);
                }

                // Under isClienteUCG() the fifth slot shows codiceTipoRapporto when set, else the
                // fifth part, and the relationship type is not appended again at the end.
                if (ClienteFactory.getInstance().isClienteUCG()) {
                    if (codiceTipoRapporto != null && !"".equals(codiceTipoRapporto)) {
                        sb.append(sep);
                        sb.append(codiceTipoRapporto);
                    }
                    else if (quintoCodice != null && !"".equals(quintoCodice)) {
                        sb.append(sep);
                        sb.append(quintoCodice);
                    }
                }
                else {
                    if (quintoCodice != null && !"".equals(quintoCodice)) {
                        sb.append(sep);
                        sb.append(quintoCodice);
                    }
                }

                if (sestoCodice != null && !"".equals(sestoCodice)) {
                    sb.append(sep);
                    sb.append(sestoCodice);
                }
                if (settimoCodice != null && !"".equals(settimoCodice)) {
                    sb.append(sep);
                    sb.append(settimoCodice);
                }
                if (!ClienteFactory.getInstance().isClienteUCG() && codiceTipoRapporto != null && !"".equals(codiceTipoRapporto)) {
                    sb.append(sep);
                    sb.append(codiceTipoRapporto);
                }

                codiceCompletoCached = sb.toString();
            }
        }
        return codiceCompletoCached;
    }

    /**
     * Starts with a separator, so the first slot is always empty and the inherited code is not
     * written; the second slot uses the getSecondoCodice fallback, null parts become empty and
     * flagPAC closes the code. Example with '|': secondo S, terzo T, other parts null, flagPAC
     * null give "|S|T|||||0".
     */
    private String createCodiceCompleto12() {
        String sep = getSeparatore();
        StringBuilder sb = new StringBuilder(32);

        sb.append(sep);
        sb.append(this.getSecondoCodice());
        sb.append(sep);
        sb.append(this.getTerzoCodice() != null ? this.getTerzoCodice() : "");
        sb.append(sep);
        sb.append(this.getQuartoCodice() != null ? this.getQuartoCodice() : "");
        sb.append(sep);
        sb.append(this.getQuintoCodice() != null ? this.getQuintoCodice() : "");
        sb.append(sep);
        sb.append(this.getSestoCodice() != null ? this.getSestoCodice() : "");
        sb.append(sep);
        sb.append(this.getSettimoCodice() != null ? this.getSettimoCodice() : "");
        sb.append(sep);
        if (this.getFlagPAC() == null) {
            sb.append("0");
        }
        else {
            sb.append(this.getFlagPAC());
        }

        return sb.toString();
    }

    /**
     * Genera un codice formato da 5 parti separate dal separatore, mettendo una stringa vuota in corrispondenza dei valori null
     */
    public String getCodiceCompletoConSeparatori8() {
        // Always five slots with four separators; codice C with a null second code and nothing
        // else gives "C|C|||", because the second slot uses the getSecondoCodice fallback.
        String sep = getSeparatore();
        return (getCodice() != null ? getCodice() : "") + sep + (getSecondoCodice() != null ? getSecondoCodice() : "") + sep + (getTerzoCodice() != null ? getTerzoCodice() : "") + sep + (getQuartoCodice() != null ? getQuartoCodice() : "") + sep + (getQuintoCodice() != null ? getQuintoCodice() : "");
    }

    public void setGestione(boolean t) {
        gestione = t;
    }

    /**
     * Under isClienteBPER() the answer is whether the inherited code ends with "GPM"; setGestione
     * has no effect there.
     */
    public boolean isGestione() {
        if (ClienteFactory.getInstance().isClienteBPER()) {
            return this.getCodice().endsWith("GPM");
        }
        else {
            return gestione;
        }
    }

    public void setVitaIlliquida(Double vitaIlliquida) {
        this.vitaIlliquida = vitaIlliquida;
    }

    public Double getVitaIlliquida() {
        return vitaIlliquida;
    }

    public void setTerzoCodice(String terzoCodice) {
        this.terzoCodice = terzoCodice;
    }

    public String getTerzoCodice() {
        return terzoCodice;
    }

    /**
     * Restituisce il terzo codice privato dell'ultimo carattere.
     */
    public String getCodiceProcedura() {
        // Needs a non-null, non-empty third part: null throws NullPointerException and an empty
        // one StringIndexOutOfBoundsException. "ABC1" gives "ABC".
        return this.getTerzoCodice().substring(0, this.getTerzoCodice().length() - 1);
    }

    public void setQuartoCodice(String quartoCodice) {
        this.quartoCodice = quartoCodice;
    }

    public String getQuartoCodice() {
        return quartoCodice;
    }

    public String getQuintoCodice() {
        return quintoCodice;
    }

    public void setQuintoCodice(String quintoCodice) {
        this.quintoCodice = quintoCodice;
    }

    public String getSestoCodice() {
        return sestoCodice;
    }

    public void setSestoCodice(String sestoCodice) {
        this.sestoCodice = sestoCodice;
    }

    public String getSettimoCodice() {
        return settimoCodice;
    }

    public void setSettimoCodice(String settimoCodice) {
        this.settimoCodice = settimoCodice;
    }

    public void setFlagPAC(Integer flagPAC) {
        this.flagPAC = flagPAC;
    }

    public Integer getFlagPAC() {
        return flagPAC;
    }

    public void setCodiceTipoRapporto(String codiceTipoRapporto) {
        this.codiceTipoRapporto = codiceTipoRapporto;
    }

    public String getCodiceTipoRapporto() {
        return codiceTipoRapporto;
    }

    /**
     * Same terzo, quarto, codice join as the first getCodiceCatalogo branch, but rebuilt on every
     * call without the cache; other profiles get the cached full code.
     */
    public String getCodiceXML() {
        if (ClienteFactory.getInstance().isClienteCREVAL()) {
            return getTerzoCodice() + getSeparatore() + getQuartoCodice() + getSeparatore() + getCodice();
        }
        else return getCodiceCompleto();
    }

    /**
     * Linear search with a case-insensitive key match; the first matching entry wins, and a
     * missing list, an empty list or no match all give null.
     */
    public String getProperty(String key) {
        if (properties == null || properties.isEmpty()) {
            return null;
        }
        for (InfoAggiuntivaSE info : getProperties()) {
            if (info.getKey().equalsIgnoreCase(key)) {
                return info.getValue();
            }
        }
        return null;
    }

    public Double getPropertyAsDouble(String key) {
        String value = getProperty(key);
        // A present but non-numeric value throws NumberFormatException.
        return value == null ? null : Double.parseDouble(value);
    }

    public Integer getPropertyAsInteger(String key) {
        String value = getProperty(key);
        return value == null ? null : Integer.parseInt(value);
    }

    /**
     * Returns null instead of an empty map when there are no properties. Keys keep their case
     * here, so "Pac" and "PAC" become two entries, and for an exact duplicate key the later entry
     * wins, the opposite of getProperty.
     */
    public Map<String, String> getPropertiesAsMap() {
        if (properties == null || properties.isEmpty()) {
            return null;
        }

        Map<String, String> prop = new HashMap<String, String>();

        for (InfoAggiuntivaSE info : getProperties()) {
            prop.put(info.getKey(), info.getValue());
        }

        return prop;
    }

    public boolean isCodiceAC() {
        return codiceAC;
    }

    public void setCodiceAC(boolean codiceAC) {
        this.codiceAC = codiceAC;
    }

    public Date getDataScadenzaRapporto() {
        return dataScadenzaRapporto;
    }

    public void setDataScadenzaRapporto(Date dataScadenzaRapporto) {
        this.dataScadenzaRapporto = dataScadenzaRapporto;
    }

    public Integer getDataFine() {
        return dataFine;
    }

    public void setDataFine(Integer dataFine) {
        this.dataFine = dataFine;
    }

    /**
     * True only for the exact text "1"; "01" or "true" count as false.
     */
    public boolean isPac() {
        return "1".equals(getProperty("PAC"));
    }

    /**
     * Moved when ctv or quantity is not zero within the EngineUtils.areEqual comparison, or when
     * SALDO_MOVIMENTATO is exactly "1".
     */
    public boolean isMovimentato() {

        return !EngineUtils.areEqual(getCtv(), 0) //
                || !EngineUtils.areEqual(getQuantita(), 0) //
                || "1".equals(getProperty("SALDO_MOVIMENTATO"));

    }

    /**
     * Same test with an explicit tolerance, strictly greater: with tolerance 0.01, ctv -0.005 and
     * quantity 0 count as not moved unless the property says so.
     */
    public boolean isMovimentato(double tolleranza) {

        return Math.abs(getCtv()) > tolleranza //
                || Math.abs(getQuantita()) > tolleranza //
                || "1".equals(getProperty("SALDO_MOVIMENTATO"));

    }

    public List<InfoAggiuntivaSE> getProperties() {
        return properties;
    }

    public void setProperties(List<InfoAggiuntivaSE> properties) {
        this.properties = properties;
    }

    /**
     * Calls getCodiceCompleto, so printing an instance fills codiceCompletoCached as a side
     * effect.
     */
    @Override
    public String toString() {
        StringBuilder buffer = new StringBuilder();
        buffer.append("codice=").append(this.getCodiceCompleto());
        buffer.append(", ctv=").append(this.ctv);
        buffer.append(", quantita=").append(quantita);
        buffer.append(", dataInizio=").append(dataInizio);
        buffer.append(", illiquido=").append(illiquido);

        buffer.append(", vr=").append(this.valoreRichiesta);
        buffer.append(", vesp=").append(this.getValoreEsp());

        return buffer.toString();
    }

    /**
     * True only for a PAC record carrying CTV_PAC, PRIMO_VERSAMENTO_PIANO and VITA_RESIDUA_PIANO
     * that does not match applicaLogicaOMD_PacPO, so the two methods never both return true.
     */
    public boolean applicaLogicaOMD_Pac() {
        if (!isPac()) {
            return false;
        }

        boolean propertyOK = getProperty("CTV_PAC") != null
                && getProperty("PRIMO_VERSAMENTO_PIANO") != null
                && getProperty("VITA_RESIDUA_PIANO") != null;
        if (!propertyOK) {
            return false;
        }

        // The PacPO case takes precedence: a record can meet both sets of conditions, and then
        // this method answers false.
        if (applicaLogicaOMD_PacPO()) {
            return false;
        }
        return true;
    }

    /**
     * True only for a PAC record whose CTV_ESEGUITO and VITA_RESIDUA_PIANO both read as -1.
     */
    public boolean applicaLogicaOMD_PacPO() {
        if (!isPac()) {
            return false;
        }

        boolean propertyOK = getProperty("CTV_ESEGUITO") != null
                && getProperty("VITA_RESIDUA_PIANO") != null;
        if (!propertyOK) {
            return false;
        }

        // CTV_ESEGUITO is parsed as a double and truncated toward zero by intValue, so "-1",
        // "-1.0" and "-1.9" all compare as -1, while "-0.5" gives 0. VITA_RESIDUA_PIANO must be an
        // integer; non-numeric text in either throws NumberFormatException.
        Double ctvEs = Double.parseDouble(getProperty("CTV_ESEGUITO"));
        Integer vitaResidua = Integer.parseInt(getProperty("VITA_RESIDUA_PIANO"));
        String ctEsStr = String.valueOf(ctvEs.intValue());
        String vitaResiduaStr = String.valueOf(vitaResidua.intValue());
        // Comparing the text of the two integers amounts to checking that both equal -1.
        if (ctEsStr.equals("-1") && vitaResiduaStr.equals("-1")) {
            return true;
        }
        else {
            return false;
        }
    }

    /**
     * Questo metodo resetta la cache dei codici
     */
    @Deprecated
    public void cleanCacheCodici() {
        // Only these two caches are cleared; titles and valoreRichiesta are not recomputed here,
        // so they still reflect the codes in place when trovaTitolo, setCtv or setQuantita last
        // ran.
        codiceCompletoCached = null;
        codiceCatalogoCached = null;
    }

}
