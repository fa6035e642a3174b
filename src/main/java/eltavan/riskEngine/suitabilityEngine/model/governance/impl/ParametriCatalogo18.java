/*
 * Holds the catalogue parameters of one financial product and fills them either from a positional
 * string array or from a map keyed by column headers, then answers type questions from its type
 * and subtype codes. The array path reads fixed indices and quietly falls back to defaults, while
 * the map path checks each value and throws IllegalArgumentException on bad input. Fields such as
 * codice, tipo, costo, illiquido and the dates come from ParametriCatalogoBase and are shared by
 * both paths, the constructors and asString. An instance is built either fully by a constructor or
 * empty and then filled by one init call. asStringHeader and asString produce a matching
 * semicolon-separated header and data row.
 */
package eltavan.riskEngine.suitabilityEngine.model.governance.impl;

import it.eltavan.utility.StringUtil;
import it.eltavan.utility.engines.EngineDateUtils;

import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Map;

/**
 * The type tests below compare the constant against tipo with the constant on the left, so a null
 * tipo or sottoTipologia gives false instead of a NullPointerException.
 */
public class ParametriCatalogo18 extends ParametriCatalogoBase {

        public static final String CLASSE_GP_NA = "N/A";

        /**
         * Every value written by asStringHeader and asString is followed by this separator, the
         * last one included, so each output ends with ";".
         */
        private static final String SEPARATOR = ";";

        public static final int ILLIQUIDO_DEFAULT = 0;

        private static final int COL_CODICE = 0;
        /**
         * The HEADER_ names are the keys init(Map) reads and the column names asStringHeader
         * writes, so renaming one changes both the input and the output format.
         */
        private static final String HEADER_CODICE = "CODICE_INTERNO";

        private static final int COL_ISIN = 1;
        private static final String HEADER_CODICEISIN = "CODICE_ISIN";

        private static final int COL_TIPO = 3;
        private static final String HEADER_TIPO = "TipoTitolo";

        private static final int COL_COD_EMITTENTE = 4;
        private static final String HEADER_CODEMITTENTE = "COD_EMITTENTE";

        private static final int COL_GRUPPO_EMITT = 5;
        private static final String HEADER_GRUPPO_EMITT = "GRUPPO_EMITTENTE";
        /**
         * Set only by init(Map), to CORP or GOV, or by its setter; the constructors and
         * init(String[]) leave it untouched.
         */
        private String gruppoEmittente;

        private static final int COL_SOTTOTIPOLOGIA = 7;
        private static final String HEADER_SOTTOTIPOLOGIA = "Sottotipologia_2";

        private static final int COL_COMPL = 8;
        private static final String HEADER_CLASSE_ESPERIENZA = "CLASSEESPERIENZA";

        private static final int COL_COSTO = 9;
        private static final String HEADER_COSTO = "COSTO_GESTIONE";
        public static final double COSTO_DEFAULT = 0;

        public static final double LOTTO_MIN_DEFAULT = 0;
        private static final int COL_LOTTO_MIN = 11;
        private static final String HEADER_LOTTOMIN = "LOTTOMINIMOINIZIALE";

        public static final double VERS_AGG_DEFAULT = 0;
        private static final int COL_VERS_AGG = 12;
        private static final String HEADER_VERS_AGG = "LOTTOMINIMOSUCCESSIVO";
        private double versamentiAggiuntivi;

        public static final int MODALITA_VERSAMENTO_VERSAMENTI_MULTIPLI = 0;
        public static final int MODALITA_VERSAMENTO_SUPERIORE_MINIMO = 1;
        /**
         * init(Map) uses this value, 1, when MODVERS is absent, while init(String[]) falls back to
         * 0 for an empty cell.
         */
        public static final int MODALITA_VERSAMENTO_DEFAULT = MODALITA_VERSAMENTO_SUPERIORE_MINIMO;

        private static final int COL_MOD_VERS = 13;
        private static final String HEADER_MOD_VERS = "MODVERS";
        private int modalitaVersamento;

        private static final int COL_DESCR = 14;
        private static final String HEADER_DESCRIZIONE = "Descrizione";
        private String descrizione;

        private static final int COL_DATA_EMISSIONE = 15;
        public static final String HEADER_DATA_EMISSIONE = "STARTDATE";
        /**
         * safeParseDate treats this value like an empty date and turns it into the epoch.
         */
        private static final String DATA_EMISSIONE_DEFAULT_17530101 = "17530101";

        private static final int COL_DATA_SCADENZA = 16;
        public static final String HEADER_DATA_SCADENZA = "DATA_SCADENZA";

        private static final int COL_ILLIQUIDO = 17;
        private static final String HEADER_ILLIQUIDO = "ILLIQUIDO";

        private static final int COL_COSTO_FISSO = 32;
        private static final String HEADER_COSTO_FISSO = "COSTO_FISSO";

        private String codiceIsin;
        private String sottoTipologia;
        private double manFees;

        private static final int COL_LOGICA_TMD = 33;
        private static final String HEADER_LOGICA_TMD = "LOGICA_TMD";
        public static final String LOGICA_TMD_COSTI = "3";
        public static final String LOGICA_TMD_VITARES = "2";
        private String logicaTmd;

        public static final String HEADER_CD = "CD";

        private static final Object TIPO_GP = "GP";
        private static final Object TIPO_ASSICURATIVO = "ASS";
        private static final Object TIPO_CC = "CSH";
        /**
         * Both constants equal TIPO_CC, so a time deposit must carry CSH as its type and also as
         * its subtype, and every time deposit also passes isTipoCC.
         */
        public static final String TIPO_CSH = "CSH";
        public static final String COD_SOTTOTIPO_RAPPORTO_TIMEDEPOSIT = "CSH";
        private static final Object TIPO_FONDI = "FND";
        private static final Object TIPO_ETF = "";
        private static final Object TIPO_DERIVATI = "OPT";

        public static final int ILLIQUIDO_SI = 1;
        public static final int ILLIQUIDO_NO = 0;
        public static final Object TIPO_BND = "BND";
        public static final Object TIPO_EQY = "EQY";
        public static final Object TIPO_PCT = "PCT";
        public static final Object SOTTO_TIPO_PZ_I = "T01";
        public static final Object SOTTO_TIPO_PZ_V = "T02";
        public static final Object SOTTO_TIPO_PZ_UNIT = "T14";
        public static final Object SOTTO_TIPO_PZ_INDEX = "T13";
        public static final Object TIPO_PZ = "PZ";

        public static final Object TIPO_CD = "CD";
        private static final String GRUPPO_CORP = "CORP";
        private static final String GRUPPO_GOV = "GOV";
        private static final String HEADER_SOTTOTIPO_POLIZZA = "RAMO_POLIZZA";
        private String codEmittente;
        /**
         * csa and indicatoriLiquidita are filled only by init(String[]) and their setters, with
         * defaults of 1 and 0 there.
         */
        private Double csa;
        private Double indicatoriLiquidita;

        public Double getCsa() {
                return csa;
        }

        public void setCsa(Double csa) {
                this.csa = csa;
        }

        public Double getIndicatoreLiquidita() {
                return indicatoriLiquidita;
        }

        public void setIndicatoreLiquidita(Double indicatoriLiquidita) {
                this.indicatoriLiquidita = indicatoriLiquidita;
        }

        /**
         * Assigns inherited and own fields straight from the arguments without checks; logicaTmd,
         * gruppoEmittente, csa, indicatoriLiquidita and the payment fields stay at their Java
         * defaults.
         */
        public ParametriCatalogo18(final String codice, final String codiceIsin, final String tipo, final String sottoTipologia, final int illiquido, final String complessita, final double costo, final double manFees,
                        final Calendar dataAcquisto, final Calendar dataScadenza, final String codEmittente) {
                this.codice = codice;
                this.tipo = tipo;
                this.illiquido = illiquido;
                this.costo = costo;
                this.complessita = complessita;
                this.dataAcquisto = dataAcquisto;
                this.dataScadenza = dataScadenza;
                this.codiceIsin = codiceIsin;
                this.sottoTipologia = sottoTipologia;
                this.manFees = manFees;
                this.codEmittente = codEmittente;
        }

        public ParametriCatalogo18(final String codice, final String codiceIsin, final String tipo, final String sottoTipologia, final int illiquido, final String complessita, final double costo, final double manFees,
                        final Calendar dataAcquisto, final Calendar dataScadenza, final String codEmittente, final String logicaTmd) {
                // Delegates all common fields to the eleven-argument constructor, then adds only
                // logicaTmd.
                this(codice, codiceIsin, tipo, sottoTipologia, illiquido, complessita, costo, manFees, dataAcquisto, dataScadenza, codEmittente);
                this.logicaTmd = logicaTmd;
        }

        /**
         * Leaves every field at its default; an init call is expected to fill the instance.
         */
        public ParametriCatalogo18() {
        }

        /**
         * The array must hold at least 20 entries, because index 19 is always read, or an
         * ArrayIndexOutOfBoundsException is raised. Empty cells and the literal text null fall
         * back to defaults, but any other non-numeric text in a numeric cell throws
         * NumberFormatException, since nothing here catches it.
         */
        @Override
        public void init(final String[] riga) {

                codice = riga[COL_CODICE];
                codiceIsin = riga[COL_ISIN];
                tipo = riga[2];
                codEmittente = riga[3];

                // The literal indices used here do not match the COL_ constants above.
                sottoTipologia = riga[16];
                complessita = riga[5];
                // An empty or null cell gives csa 1, so "" yields 1.0 and "0.8" yields 0.8.
                csa = Double.valueOf((!"null".equals(riga[6]) && StringUtil.isStringNotEmpty(riga[6])) ? riga[6] : "1");

                lottoMinimoIniziale = Double.valueOf((!"null".equals(riga[7]) && StringUtil.isStringNotEmpty(riga[7])) ? riga[7] : "0");
                versamentiAggiuntivi = Double.valueOf((!"null".equals(riga[8]) && StringUtil.isStringNotEmpty(riga[8])) ? riga[8] : "0");
                // An empty cell gives 0 here, and any integer is stored with no check against the
                // two allowed payment modes.
                modalitaVersamento = Integer.valueOf((!"null".equals(riga[9]) && StringUtil.isStringNotEmpty(riga[9])) ? riga[9] : "0");
                descrizione = riga[10];
                // A date cell holding 0, null or nothing leaves dataAcquisto as it was, so a value
                // set earlier survives this call; the same rule holds for dataScadenza below.
                if (StringUtil.isStringNotEmpty(riga[11]) && !"null".equals(riga[11]) && !"0".equals(riga[11])) {
                        dataAcquisto = EngineDateUtils.intToCalendar(Integer.valueOf(riga[11]));
                }
                if (StringUtil.isStringNotEmpty(riga[12]) && !"null".equals(riga[12]) && !"0".equals(riga[12])) {
                        dataScadenza = EngineDateUtils.intToCalendar(Integer.valueOf(riga[12]));
                }

                // A cell of 0 also ends in ILLIQUIDO_DEFAULT, which is 0 as well, so only a
                // non-zero integer changes the result.
                illiquido = (StringUtil.isStringNotEmpty(riga[13]) && !"null".equals(riga[13]) && !"0".equals(riga[13])) ? Integer.valueOf(riga[13]) : ILLIQUIDO_DEFAULT;

                // This path always resets manFees to 0, whatever the row contains.
                manFees = Double.valueOf(0d);

                // logicaTmd receives the same index-16 value as sottoTipologia, and only when that
                // cell is present and index 15 is not the text null; otherwise it keeps its
                // previous value.
                if (riga.length > COL_DATA_SCADENZA && StringUtil.isStringNotEmpty(riga[16]) && !"null".equals(riga[COL_DATA_EMISSIONE])) {
                        setLogicaTmd(riga[16]);
                }

                // An empty, null or 0 cell gives a liquidity indicator of 0.0.
                indicatoriLiquidita = (StringUtil.isStringNotEmpty(riga[19]) && !"null".equals(riga[19]) && !"0".equals(riga[19])) ? Double.valueOf(riga[19]) : 0;

                // il costo complessivo e' la somma dei costi di entrata e di uscita
                final double costiEntrata = Double.valueOf((!"null".equals(riga[17]) && StringUtil.isStringNotEmpty(riga[17])) ? riga[17] : "0");
                final double costiUscita = Double.valueOf((!"null".equals(riga[18]) && StringUtil.isStringNotEmpty(riga[18])) ? riga[18] : "0");
                // For example, cells "1.5" and "0.5" give costo 2.0, and cells "null" and "" give
                // 0.0.
                costo = costiEntrata + costiUscita;
        }

        /**
         * Values are assigned one after another in field order, so when a later value throws
         * IllegalArgumentException, the fields read before it have already been overwritten. Each
         * error message carries the raw text that failed.
         */
        @Override
        public void init(final Map<String, String> prop) {

                codice = prop.get(HEADER_CODICE);
                codiceIsin = prop.get(HEADER_CODICEISIN);
                tipo = prop.get(HEADER_TIPO);
                codEmittente = prop.get(HEADER_CODEMITTENTE);
                // A missing, empty or null-text issuer code (in any case) gives GOV, and any other
                // code gives CORP. For example, "null" yields GOV and "ABC" yields CORP.
                String gruppoe = GRUPPO_CORP;
                if ("".equalsIgnoreCase(codEmittente) || "null".equalsIgnoreCase(codEmittente) || codEmittente == null) {
                        gruppoe = GRUPPO_GOV;
                }
                setGruppoEmittente(gruppoe);
                sottoTipologia = prop.get(HEADER_SOTTOTIPOLOGIA);
                final String classeEsperienza = prop.get(HEADER_CLASSE_ESPERIENZA);
                complessita = classeEsperienza;
                // costo comes from the COSTO_FISSO column, while manFees is read further down from
                // COSTO_GESTIONE; asStringHeader and asString write them back under the same two
                // names.
                final String costoString = prop.get(HEADER_COSTO_FISSO);
                try {
                        double costo = 0;
                        if (StringUtil.isStringNotEmpty(costoString)) {
                                costo = Double.valueOf(costoString);
                        }
                        this.costo = costo;
                } catch (final NumberFormatException numberFormatException) {
                        throw new IllegalArgumentException("costo non valido:" + costoString);
                }
                final String lottoMinString = prop.get(HEADER_LOTTOMIN);
                try {
                        double lottoMinimoIniziale = 0;
                        if (StringUtil.isStringNotEmpty(lottoMinString)) {
                                lottoMinimoIniziale = Double.parseDouble(lottoMinString);
                        }
                        this.lottoMinimoIniziale = lottoMinimoIniziale;
                } catch (final NumberFormatException numberFormatException) {
                        throw new IllegalArgumentException("lotto minimo iniziale non valido:" + lottoMinString);
                }
                final String versamentiAggiuntiviString = prop.get(HEADER_VERS_AGG);
                

                try {
                        double versamentiAggiuntivii = 0;
                        if (StringUtil.isStringNotEmpty(versamentiAggiuntiviString)) {
                                versamentiAggiuntivii = Double.parseDouble(versamentiAggiuntiviString);
                        }
                        this.versamentiAggiuntivi = versamentiAggiuntivii;
                } catch (final NumberFormatException numberFormatException) {
                        throw new IllegalArgumentException("lotto minimo successivo non valido:" + versamentiAggiuntiviString);
                }
                final String modLottoMinString = prop.get(HEADER_MOD_VERS);
                int modalitaVersamentoo = MODALITA_VERSAMENTO_DEFAULT;
                // An absent value or the text null keeps the default of 1; present text must parse
                // to 0 or 1.
                if (StringUtil.isStringNotEmpty(modLottoMinString) && !"null".equals(modLottoMinString)) {
                        try {
                                final int modLottoMin = Integer.parseInt(modLottoMinString);
                                switch (modLottoMin) {
                                case MODALITA_VERSAMENTO_VERSAMENTI_MULTIPLI:
                                case MODALITA_VERSAMENTO_SUPERIORE_MINIMO:
                                        modalitaVersamentoo = modLottoMin;
                                        break;

                                default:
                                        // This exception is not a NumberFormatException, so the
                                        // catch below lets it through with its own message. Input
                                        // "2" therefore fails as not allowed, while "x" fails as
                                        // not valid.
                                        throw new IllegalArgumentException("modalita versamento non ammessa:" + modLottoMin);

                                }

                        } catch (final NumberFormatException numberFormatException) {
                                throw new IllegalArgumentException("modalita' versamento aggiuntivo non valida:" + modLottoMinString);
                        }
                }
                this.modalitaVersamento = modalitaVersamentoo;
                descrizione = prop.get(HEADER_DESCRIZIONE);

                try {
                        // The issue date is mandatory: a missing key or non-integer text is
                        // rejected with the same message.
                        final String di = prop.get(HEADER_DATA_EMISSIONE);
                        if (di==null) {
                                throw new IllegalArgumentException("data inserimento non valida");
                        }
                        final Integer dataInserimento = Integer.valueOf(di);
                        dataAcquisto = EngineDateUtils.intToCalendar(dataInserimento);
                } catch (final NumberFormatException e) {
                        throw new IllegalArgumentException("data inserimento non valida");
                }
                final String dataScadenzaString = prop.get(HEADER_DATA_SCADENZA);
                try {
                        final Calendar calendarValue = new GregorianCalendar();
                        // safeParseDate turns placeholder values into the epoch, so after this
                        // path dataScadenza is never null.
                        calendarValue.setTime(safeParseDate(dataScadenzaString));
                        this.dataScadenza = calendarValue;
                } catch (final ParseException pe) {
                        throw new IllegalArgumentException("data scadenza non valida, atteso formato yyyyMMdd :" + dataScadenzaString);
                }

                // An absent or empty value gives 0; any integer is stored as it is.
                illiquido = convertIlliquido(prop.get(HEADER_ILLIQUIDO));

                final String costoFissoString = prop.get(HEADER_COSTO);
                try {
                        double costo = 0;
                        if (StringUtil.isStringNotEmpty(costoFissoString)) {
                                costo = Double.valueOf(costoFissoString);
                        }

                        this.manFees = costo;
                } catch (final NumberFormatException numberFormatException) {
                        throw new IllegalArgumentException("costo non valido:" + costoFissoString);
                }
                this.logicaTmd = prop.get(HEADER_LOGICA_TMD);
                // This overwrites the Sottotipologia_2 value assigned earlier, so the subtype used
                // by the policy and time-deposit checks comes from RAMO_POLIZZA.
                this.sottoTipologia = prop.get(HEADER_SOTTOTIPO_POLIZZA);

        }

        /**
         * Accepts any integer, so "2" is stored as 2, even though isIlliquido is true only for 1.
         * Non-integer text such as "si" becomes an IllegalArgumentException that keeps the parse
         * error as its cause.
         */
        private static int convertIlliquido(final String illiquidoString) {
                final int illiquidoInt;
                if (illiquidoString == null || illiquidoString.length() == 0) {
                        return ILLIQUIDO_DEFAULT;
                }
                try {
                        illiquidoInt = Integer.parseInt(illiquidoString);
                } catch (final NumberFormatException nfe) {
                        throw new IllegalArgumentException("illiquido non valido:" + illiquidoString, nfe);
                }
                return illiquidoInt;
        }

        /**
         * Writes the 18 column names in the same order that asString writes its values. costo sits
         * under COSTO_FISSO and manFees under COSTO_GESTIONE, the keys init(Map) reads them from,
         * and the subtype appears under both Sottotipologia_2 and RAMO_POLIZZA.
         */
        public static String asStringHeader() {

                final StringBuilder sb = new StringBuilder();

                sb.append(HEADER_CODICE).append(SEPARATOR);
                sb.append(HEADER_CODICEISIN).append(SEPARATOR);

                sb.append(HEADER_TIPO).append(SEPARATOR);
                sb.append(HEADER_CODEMITTENTE).append(SEPARATOR);
                sb.append(HEADER_GRUPPO_EMITT).append(SEPARATOR);
                sb.append(HEADER_SOTTOTIPOLOGIA).append(SEPARATOR);
                sb.append(HEADER_CLASSE_ESPERIENZA).append(SEPARATOR);
                sb.append("COSTO_FISSO").append(SEPARATOR);
                sb.append(HEADER_LOTTOMIN).append(SEPARATOR);
                sb.append(HEADER_VERS_AGG).append(SEPARATOR);
                sb.append(HEADER_MOD_VERS).append(SEPARATOR);
                sb.append(HEADER_DESCRIZIONE).append(SEPARATOR);
                sb.append(HEADER_DATA_EMISSIONE).append(SEPARATOR);
                sb.append(HEADER_DATA_SCADENZA).append(SEPARATOR);
                sb.append(HEADER_ILLIQUIDO).append(SEPARATOR);
                sb.append(HEADER_COSTO).append(SEPARATOR);
                sb.append(HEADER_LOGICA_TMD).append(SEPARATOR);
                sb.append(HEADER_SOTTOTIPO_POLIZZA).append(SEPARATOR);

                return sb.toString();
        }

        /**
         * Null text fields become empty values and numbers use Java's double text form, so a costo
         * of 2 is written as 2.0. Dates go through EngineDateUtils.calendarToInt, and an unset
         * date gives an empty value.
         */
        public String asString() {

                final StringBuilder s = new StringBuilder();
                s.append(codice == null ? "" : codice).append(SEPARATOR);
                s.append(codiceIsin == null ? "" : codiceIsin).append(SEPARATOR);
                s.append(tipo == null ? "" : tipo).append(SEPARATOR);
                s.append(codEmittente == null ? "" : codEmittente).append(SEPARATOR);
                s.append(gruppoEmittente == null ? "" : gruppoEmittente).append(SEPARATOR);
                s.append(sottoTipologia == null ? "" : sottoTipologia).append(SEPARATOR);
                s.append(complessita == null ? "" : complessita).append(SEPARATOR);
                s.append(costo).append(SEPARATOR);
                s.append(lottoMinimoIniziale).append(SEPARATOR);
                s.append(versamentiAggiuntivi).append(SEPARATOR);
                s.append(modalitaVersamento).append(SEPARATOR);
                s.append(descrizione == null ? "" : descrizione).append(SEPARATOR);
                s.append(dataAcquisto == null ? "" : EngineDateUtils.calendarToInt(dataAcquisto)).append(SEPARATOR);
                s.append(dataScadenza == null ? "" : EngineDateUtils.calendarToInt(dataScadenza)).append(SEPARATOR);
                s.append(illiquido).append(SEPARATOR);
                s.append(manFees).append(SEPARATOR);
                // The last two columns are appended without a null guard, so an unset value is
                // written as the text null.
                s.append(logicaTmd).append(SEPARATOR);
                s.append(sottoTipologia).append(SEPARATOR);
                return s.toString();
        }

        public String getCodiceIsin() {
                return codiceIsin;
        }

        public void setCodiceIsin(final String codiceIsin) {
                this.codiceIsin = codiceIsin;
        }

        public String getSottoTipologia() {
                return sottoTipologia;
        }

        public void setSottoTipologia(final String sottoTipologia) {
                this.sottoTipologia = sottoTipologia;
        }

        public double getManFees() {
                return manFees;
        }

        public void setManFees(final double manFees) {
                this.manFees = manFees;
        }

        public String getCodEmittente() {
                return codEmittente;
        }

        public void setCodEmittente(final String codEmittente) {
                this.codEmittente = codEmittente;
        }

        /**
         * Removes every occurrence of each excluded string in array order, working on a copy so
         * the field is not changed. For example, "A-B X" with {"-", " X"} gives "AB". Order
         * matters: "AXB" with {"X", "AB"} gives "". A null issuer code returns null before the
         * array is touched.
         */
        public String getCodEmittente(final String[] excluded) {
                String ret = null;
                if (this.codEmittente == null) {
                        return ret;
                }
                ret = new String(this.codEmittente);
                for (final String exclude : excluded) {
                        ret = ret.replace(exclude, "");
                }
                return ret;
        }

        public boolean isTipoFondi() {
                return TIPO_FONDI.equals(this.tipo);
        }

        public boolean isTipoETF() {
                return TIPO_ETF.equals(this.tipo);
        }

        public boolean isTipoDerivati() {
                return TIPO_DERIVATI.equals(this.tipo);
        }

        public boolean isTipoGp() {
                return TIPO_GP.equals(this.tipo);
        }

        public boolean isTipoAssicurativo() {
                return TIPO_ASSICURATIVO.equals(this.tipo);
        }

        public boolean isTipoCC() {
                return TIPO_CC.equals(this.tipo);
        }

        /**
         * Requires CSH both as the type and as the subtype; a CSH product with any other subtype
         * is only isTipoCC.
         */
        public boolean isTimeDeposit() {
                return (TIPO_CSH.equals(this.tipo) && COD_SOTTOTIPO_RAPPORTO_TIMEDEPOSIT.equals(this.sottoTipologia));
        }

        /**
         * True for repo (PCT), bond, equity and CD type codes, and false for every other type, a
         * null type included.
         */
        public boolean isSoggettoRischioConcentrazione() {
		if ( isPCT() || isBond() ||  isAzione() || isCD() ) {
		    return true;
		} else {
		    return false;
		}
        }

        private boolean isBond() {
                return TIPO_BND.equals(this.tipo);
        }

        private boolean isAzione() {
                return TIPO_EQY.equals(this.tipo);
        }
        
        public boolean isPolizza() {
                return TIPO_PZ.equals(this.tipo);
        }

        /**
         * The four policy checks need type PZ plus an exact subtype code, which init(Map) takes
         * from RAMO_POLIZZA.
         */
        public boolean isPolizzaRamoI() {
                return (TIPO_PZ.equals(this.tipo) && SOTTO_TIPO_PZ_I.equals(this.sottoTipologia));
        }

        public boolean isPolizzaRamoV() {
                return (TIPO_PZ.equals(this.tipo) && SOTTO_TIPO_PZ_V.equals(this.sottoTipologia));
        }

        public boolean isPolizzaUnit() {
                return (TIPO_PZ.equals(this.tipo) && SOTTO_TIPO_PZ_UNIT.equals(this.sottoTipologia));
        }

        public boolean isPolizzaIndex() {
                return (TIPO_PZ.equals(this.tipo) && SOTTO_TIPO_PZ_INDEX.equals(this.sottoTipologia));
        }

        public boolean isPCT() {
                return TIPO_PCT.equals(this.tipo);
        }

        public boolean isCD() {
                return TIPO_CD.equals(this.tipo);
        }

        // i valori vuoti o segnaposto vengono convertiti nella data epoch
        private static Date safeParseDate(final String stringValue) throws ParseException {
                // The placeholders are null, empty, 0, 00000000 and the 17530101 default; any
                // other text must parse as yyyyMMdd, or the ParseException goes to the caller.
                if (stringValue == null || stringValue.length() == 0 || "".equals(stringValue) || "null".equals(stringValue) || "0".equals(stringValue) || "00000000".equals(stringValue) || DATA_EMISSIONE_DEFAULT_17530101.equals(stringValue)) {
                        return new Date(0);
                }
                return EngineDateUtils.parsaDateYYYYMMDD(stringValue);
        }

        /**
         * Only the value ILLIQUIDO_SI, which is 1, counts as illiquid; 0, 2 or any other value
         * gives false.
         */
        public boolean isIlliquido() {
                return this.getIlliquido() == ILLIQUIDO_SI;
        }

        public String getGruppoEmittente() {
                return gruppoEmittente;
        }

        /**
         * init(Map) calls this with CORP or GOV; any other caller can store any text, null
         * included.
         */
        public void setGruppoEmittente(final String gruppoEmittente) {
                this.gruppoEmittente = gruppoEmittente;
        }

        public String getLogicaTmd() {
                return logicaTmd;
        }

        public void setLogicaTmd(final String logicaTmd) {
                this.logicaTmd = logicaTmd;
        }

}
