/*
 * Maps string control codes to suitability-check classes and to a preferred position number, and
 * creates check instances on request. A single factory, built when the class initializes, fills
 * two HashMaps in its constructor: controlliMap from code to implementation class, and
 * posizioneControlli from code to position. getControllo looks a code up and creates a new
 * instance of its class by reflection, and getPosizioneControllo returns the code's position or
 * Integer.MAX_VALUE. getControlloCosti picks one cost-related code by asking ClienteFactory which
 * client is active, and the preliminary checks come straight from ClienteFactory. cleanUp drops
 * the factory, so the next getInstance rebuilds both maps and reads the client choice again.
 */
package eltavan.riskEngine.suitabilityEngine.supplier.controlli;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

import eltavan.riskEngine.suitabilityEngine.supplier.cliente.ClienteFactory;
import eltavan.riskEngine.suitabilityEngine.supplier.controlli.impl.ControlloComplessita11;
import eltavan.riskEngine.suitabilityEngine.supplier.controlli.impl.ControlloComplessitaConoscenza;
import eltavan.riskEngine.suitabilityEngine.supplier.controlli.impl.ControlloComplessitaConoscenza10;
import eltavan.riskEngine.suitabilityEngine.supplier.controlli.impl.ControlloComplessitaConoscenza12;
import eltavan.riskEngine.suitabilityEngine.supplier.controlli.impl.ControlloComplessitaConoscenza13;
import eltavan.riskEngine.suitabilityEngine.supplier.controlli.impl.ControlloComplessitaConoscenza14;
import eltavan.riskEngine.suitabilityEngine.supplier.controlli.impl.ControlloComplessitaConoscenza16;
import eltavan.riskEngine.suitabilityEngine.supplier.controlli.impl.ControlloComplessitaConoscenza18;
import eltavan.riskEngine.suitabilityEngine.supplier.controlli.impl.ControlloComplessitaConoscenza2;
import eltavan.riskEngine.suitabilityEngine.supplier.controlli.impl.ControlloComplessitaConoscenza21;
import eltavan.riskEngine.suitabilityEngine.supplier.controlli.impl.ControlloComplessitaConoscenza3;
import eltavan.riskEngine.suitabilityEngine.supplier.controlli.impl.ControlloComplessitaConoscenza4;
import eltavan.riskEngine.suitabilityEngine.supplier.controlli.impl.ControlloComplessitaConoscenza51;
import eltavan.riskEngine.suitabilityEngine.supplier.controlli.impl.ControlloComplessitaConoscenza52;
import eltavan.riskEngine.suitabilityEngine.supplier.controlli.impl.ControlloComplessitaConoscenza53;
import eltavan.riskEngine.suitabilityEngine.supplier.controlli.impl.ControlloComplessitaConoscenza7;
import eltavan.riskEngine.suitabilityEngine.supplier.controlli.impl.ControlloComplessitaConoscenza9;
import eltavan.riskEngine.suitabilityEngine.supplier.controlli.impl.ControlloComplessitaProfiloRischio9;
import eltavan.riskEngine.suitabilityEngine.supplier.controlli.impl.ControlloConcentrazione1;
import eltavan.riskEngine.suitabilityEngine.supplier.controlli.impl.ControlloConcentrazione1_C;
import eltavan.riskEngine.suitabilityEngine.supplier.controlli.impl.ControlloConoscenza11;
import eltavan.riskEngine.suitabilityEngine.supplier.controlli.impl.ControlloConoscenza16;
import eltavan.riskEngine.suitabilityEngine.supplier.controlli.impl.ControlloConoscenzaTitolo;
import eltavan.riskEngine.suitabilityEngine.supplier.controlli.impl.ControlloConoscenzaTitolo6;
import eltavan.riskEngine.suitabilityEngine.supplier.controlli.impl.ControlloCostipac16;
import eltavan.riskEngine.suitabilityEngine.supplier.controlli.impl.ControlloEsperienzaTitoloGp;
import eltavan.riskEngine.suitabilityEngine.supplier.controlli.impl.ControlloFrequenza;
import eltavan.riskEngine.suitabilityEngine.supplier.controlli.impl.ControlloFrequenza1;
import eltavan.riskEngine.suitabilityEngine.supplier.controlli.impl.ControlloFrequenza10;
import eltavan.riskEngine.suitabilityEngine.supplier.controlli.impl.ControlloFrequenza11;
import eltavan.riskEngine.suitabilityEngine.supplier.controlli.impl.ControlloFrequenza12;
import eltavan.riskEngine.suitabilityEngine.supplier.controlli.impl.ControlloFrequenza13;
import eltavan.riskEngine.suitabilityEngine.supplier.controlli.impl.ControlloFrequenza14;
import eltavan.riskEngine.suitabilityEngine.supplier.controlli.impl.ControlloFrequenza16;
import eltavan.riskEngine.suitabilityEngine.supplier.controlli.impl.ControlloFrequenza18;
import eltavan.riskEngine.suitabilityEngine.supplier.controlli.impl.ControlloFrequenza21;
import eltavan.riskEngine.suitabilityEngine.supplier.controlli.impl.ControlloFrequenza4;
import eltavan.riskEngine.suitabilityEngine.supplier.controlli.impl.ControlloFrequenza52;
import eltavan.riskEngine.suitabilityEngine.supplier.controlli.impl.ControlloFrequenza7;
import eltavan.riskEngine.suitabilityEngine.supplier.controlli.impl.ControlloFrequenza9;
import eltavan.riskEngine.suitabilityEngine.supplier.controlli.impl.ControlloIsvapPRM;
import eltavan.riskEngine.suitabilityEngine.supplier.controlli.impl.ControlloMandatoGpMultiLinea1;
import eltavan.riskEngine.suitabilityEngine.supplier.controlli.impl.ControlloOperativitaPolizze1;
import eltavan.riskEngine.suitabilityEngine.supplier.controlli.impl.ControlloOrizzonteTemporale;
import eltavan.riskEngine.suitabilityEngine.supplier.controlli.impl.ControlloOrizzontiTemporali12;
import eltavan.riskEngine.suitabilityEngine.supplier.controlli.impl.ControlloOrizzontiTemporali14;
import eltavan.riskEngine.suitabilityEngine.supplier.controlli.impl.ControlloOrizzontiTemporali18;
import eltavan.riskEngine.suitabilityEngine.supplier.controlli.impl.ControlloOrizzontiTemporali2;
import eltavan.riskEngine.suitabilityEngine.supplier.controlli.impl.ControlloOrizzontiTemporali21;
import eltavan.riskEngine.suitabilityEngine.supplier.controlli.impl.ControlloOrizzontiTemporali53;
import eltavan.riskEngine.suitabilityEngine.supplier.controlli.impl.ControlloOrizzontiTemporali7;
import eltavan.riskEngine.suitabilityEngine.supplier.controlli.impl.ControlloParametriMifid;
import eltavan.riskEngine.suitabilityEngine.supplier.controlli.impl.ControlloParametriMifid11;
import eltavan.riskEngine.suitabilityEngine.supplier.controlli.impl.ControlloParametriMifid12;
import eltavan.riskEngine.suitabilityEngine.supplier.controlli.impl.ControlloParametriMifid13;
import eltavan.riskEngine.suitabilityEngine.supplier.controlli.impl.ControlloParametriMifid14;
import eltavan.riskEngine.suitabilityEngine.supplier.controlli.impl.ControlloParametriMifid16;
import eltavan.riskEngine.suitabilityEngine.supplier.controlli.impl.ControlloParametriMifid18;
import eltavan.riskEngine.suitabilityEngine.supplier.controlli.impl.ControlloParametriMifid21;
import eltavan.riskEngine.suitabilityEngine.supplier.controlli.impl.ControlloParametriMifid4;
import eltavan.riskEngine.suitabilityEngine.supplier.controlli.impl.ControlloParametriMifid9;
import eltavan.riskEngine.suitabilityEngine.supplier.controlli.impl.ControlloRischioConcCreditizia2;
import eltavan.riskEngine.suitabilityEngine.supplier.controlli.impl.ControlloRischioConcentrazione13;
import eltavan.riskEngine.suitabilityEngine.supplier.controlli.impl.ControlloRischioConcentrazione14;
import eltavan.riskEngine.suitabilityEngine.supplier.controlli.impl.ControlloRischioConcentrazione16;
import eltavan.riskEngine.suitabilityEngine.supplier.controlli.impl.ControlloRischioConcentrazione18;
import eltavan.riskEngine.suitabilityEngine.supplier.controlli.impl.ControlloRischioConcentrazione3;
import eltavan.riskEngine.suitabilityEngine.supplier.controlli.impl.ControlloRischioConcentrazione6;
import eltavan.riskEngine.suitabilityEngine.supplier.controlli.impl.ControlloRischioConcentrazione9;
import eltavan.riskEngine.suitabilityEngine.supplier.controlli.impl.ControlloRischioConcentrazioneComplessi;
import eltavan.riskEngine.suitabilityEngine.supplier.controlli.impl.ControlloRischioConcentrazioneComplessi1;
import eltavan.riskEngine.suitabilityEngine.supplier.controlli.impl.ControlloRischioConcentrazioneComplessi10;
import eltavan.riskEngine.suitabilityEngine.supplier.controlli.impl.ControlloRischioConcentrazioneComplessi11;
import eltavan.riskEngine.suitabilityEngine.supplier.controlli.impl.ControlloRischioConcentrazioneComplessi12;
import eltavan.riskEngine.suitabilityEngine.supplier.controlli.impl.ControlloRischioConcentrazioneComplessi13;
import eltavan.riskEngine.suitabilityEngine.supplier.controlli.impl.ControlloRischioConcentrazioneComplessi16;
import eltavan.riskEngine.suitabilityEngine.supplier.controlli.impl.ControlloRischioConcentrazioneComplessi18;
import eltavan.riskEngine.suitabilityEngine.supplier.controlli.impl.ControlloRischioConcentrazioneComplessi2;
import eltavan.riskEngine.suitabilityEngine.supplier.controlli.impl.ControlloRischioConcentrazioneComplessi21;
import eltavan.riskEngine.suitabilityEngine.supplier.controlli.impl.ControlloRischioConcentrazioneComplessi3;
import eltavan.riskEngine.suitabilityEngine.supplier.controlli.impl.ControlloRischioConcentrazioneComplessi6;
import eltavan.riskEngine.suitabilityEngine.supplier.controlli.impl.ControlloRischioConcentrazioneObbligazioni6;
import eltavan.riskEngine.suitabilityEngine.supplier.controlli.impl.ControlloRischioConcentrazionePO9;
import eltavan.riskEngine.suitabilityEngine.supplier.controlli.impl.ControlloRischioCredito;
import eltavan.riskEngine.suitabilityEngine.supplier.controlli.impl.ControlloRischioCredito1;
import eltavan.riskEngine.suitabilityEngine.supplier.controlli.impl.ControlloRischioCredito10;
import eltavan.riskEngine.suitabilityEngine.supplier.controlli.impl.ControlloRischioCredito11;
import eltavan.riskEngine.suitabilityEngine.supplier.controlli.impl.ControlloRischioCredito12;
import eltavan.riskEngine.suitabilityEngine.supplier.controlli.impl.ControlloRischioCredito13;
import eltavan.riskEngine.suitabilityEngine.supplier.controlli.impl.ControlloRischioCredito14;
import eltavan.riskEngine.suitabilityEngine.supplier.controlli.impl.ControlloRischioCredito16;
import eltavan.riskEngine.suitabilityEngine.supplier.controlli.impl.ControlloRischioCredito18;
import eltavan.riskEngine.suitabilityEngine.supplier.controlli.impl.ControlloRischioCredito2;
import eltavan.riskEngine.suitabilityEngine.supplier.controlli.impl.ControlloRischioCredito21;
import eltavan.riskEngine.suitabilityEngine.supplier.controlli.impl.ControlloRischioCredito3;
import eltavan.riskEngine.suitabilityEngine.supplier.controlli.impl.ControlloRischioCredito4;
import eltavan.riskEngine.suitabilityEngine.supplier.controlli.impl.ControlloRischioCredito51;
import eltavan.riskEngine.suitabilityEngine.supplier.controlli.impl.ControlloRischioCredito52;
import eltavan.riskEngine.suitabilityEngine.supplier.controlli.impl.ControlloRischioCredito53;
import eltavan.riskEngine.suitabilityEngine.supplier.controlli.impl.ControlloRischioCredito7;
import eltavan.riskEngine.suitabilityEngine.supplier.controlli.impl.ControlloRischioCredito9;
import eltavan.riskEngine.suitabilityEngine.supplier.controlli.impl.ControlloRischioCredito9old;
import eltavan.riskEngine.suitabilityEngine.supplier.controlli.impl.ControlloRischioCreditoSingolo10;
import eltavan.riskEngine.suitabilityEngine.supplier.controlli.impl.ControlloRischioCreditoSingolo13;
import eltavan.riskEngine.suitabilityEngine.supplier.controlli.impl.ControlloRischioCreditoSingolo9;
import eltavan.riskEngine.suitabilityEngine.supplier.controlli.impl.ControlloRischioLiquidabilita13;
import eltavan.riskEngine.suitabilityEngine.supplier.controlli.impl.ControlloRischioLiquidita;
import eltavan.riskEngine.suitabilityEngine.supplier.controlli.impl.ControlloRischioLiquidita10;
import eltavan.riskEngine.suitabilityEngine.supplier.controlli.impl.ControlloRischioLiquidita11;
import eltavan.riskEngine.suitabilityEngine.supplier.controlli.impl.ControlloRischioLiquidita13;
import eltavan.riskEngine.suitabilityEngine.supplier.controlli.impl.ControlloRischioLiquidita16;
import eltavan.riskEngine.suitabilityEngine.supplier.controlli.impl.ControlloRischioLiquidita3;
import eltavan.riskEngine.suitabilityEngine.supplier.controlli.impl.ControlloRischioLiquidita4;
import eltavan.riskEngine.suitabilityEngine.supplier.controlli.impl.ControlloRischioLiquidita51;
import eltavan.riskEngine.suitabilityEngine.supplier.controlli.impl.ControlloRischioLiquidita52;
import eltavan.riskEngine.suitabilityEngine.supplier.controlli.impl.ControlloRischioLiquidita9;
import eltavan.riskEngine.suitabilityEngine.supplier.controlli.impl.ControlloRischioMercato;
import eltavan.riskEngine.suitabilityEngine.supplier.controlli.impl.ControlloRischioMercato10;
import eltavan.riskEngine.suitabilityEngine.supplier.controlli.impl.ControlloRischioMercato11;
import eltavan.riskEngine.suitabilityEngine.supplier.controlli.impl.ControlloRischioMercato12;
import eltavan.riskEngine.suitabilityEngine.supplier.controlli.impl.ControlloRischioMercato13;
import eltavan.riskEngine.suitabilityEngine.supplier.controlli.impl.ControlloRischioMercato14;
import eltavan.riskEngine.suitabilityEngine.supplier.controlli.impl.ControlloRischioMercato16;
import eltavan.riskEngine.suitabilityEngine.supplier.controlli.impl.ControlloRischioMercato18;
import eltavan.riskEngine.suitabilityEngine.supplier.controlli.impl.ControlloRischioMercato2;
import eltavan.riskEngine.suitabilityEngine.supplier.controlli.impl.ControlloRischioMercato21;
import eltavan.riskEngine.suitabilityEngine.supplier.controlli.impl.ControlloRischioMercato3;
import eltavan.riskEngine.suitabilityEngine.supplier.controlli.impl.ControlloRischioMercato4;
import eltavan.riskEngine.suitabilityEngine.supplier.controlli.impl.ControlloRischioMercato51;
import eltavan.riskEngine.suitabilityEngine.supplier.controlli.impl.ControlloRischioMercato52;
import eltavan.riskEngine.suitabilityEngine.supplier.controlli.impl.ControlloRischioMercato53;
import eltavan.riskEngine.suitabilityEngine.supplier.controlli.impl.ControlloRischioMercato6;
import eltavan.riskEngine.suitabilityEngine.supplier.controlli.impl.ControlloRischioMercato7;
import eltavan.riskEngine.suitabilityEngine.supplier.controlli.impl.ControlloRischioMercato9;
import eltavan.riskEngine.suitabilityEngine.supplier.controlli.impl.ControlloRischioMercatoConVaR;
import eltavan.riskEngine.suitabilityEngine.supplier.controlli.impl.ControlloRischioMercatoGP10;
import eltavan.riskEngine.suitabilityEngine.supplier.controlli.impl.ControlloRischioMercatoGP13;
import eltavan.riskEngine.suitabilityEngine.supplier.controlli.impl.ControlloRischioMercatoGP14;
import eltavan.riskEngine.suitabilityEngine.supplier.controlli.impl.ControlloRischioMercatoGP9;
import eltavan.riskEngine.suitabilityEngine.supplier.controlli.impl.ControlloRischioMercatoGPMulti9;
import eltavan.riskEngine.suitabilityEngine.supplier.controlli.impl.ControlloSoglieGP;
import eltavan.riskEngine.suitabilityEngine.supplier.controlli.impl.ControlloUnificatoLiquidabilitaCosti;
import eltavan.riskEngine.suitabilityEngine.supplier.controlli.impl.ControlloUnificatoLiquidabilitaCosti6;
import eltavan.riskEngine.suitabilityEngine.supplier.controlli.impl.ControllorischioLiquidabilita;
import eltavan.riskEngine.suitabilityEngine.supplier.controlli.impl.ControllorischioLiquidabilita6;
import eltavan.riskEngine.suitabilityEngine.supplier.controlli.impl.ControllorischioLiquidabilita_1;
import eltavan.riskEngine.suitabilityEngine.supplier.controlli.impl.migliorativo.ControlloSuitabilityMigliorativoI;

/**
 * Singleton whose state is three maps. controlliMap and posizioneControlli are written only in the
 * constructor, and every public method only reads them, so after construction the factory behaves
 * as a read-only lookup table.
 */
public class ControlloSuitabilityFactory {
	public static final String PROFILO_RISCHIO_SOTTOSCRITTORE = "_SOTTOSCRITTORE";

	/**
	 * Created eagerly during class initialization rather than lazily in getInstance, so the
	 * constructor and its ClienteFactory calls run as soon as the class is initialized. Static
	 * fields initialize in textual order, so LOGGER on the next line is still null while this
	 * first constructor runs, and the constructor must not log.
	 */
	private static ControlloSuitabilityFactory instance = new ControlloSuitabilityFactory();
	/**
	 * Used by getControllo to record reflective instantiation failures before it returns null.
	 */
	private static final Logger LOGGER = Logger.getLogger(ControlloSuitabilityFactory.class);

	/**
	 * Code to implementation class. The raw Class type means nothing at compile time checks that a
	 * registered class implements ControlloSuitabilityI; a class that does not would fail with a
	 * ClassCastException at the cast in getControllo.
	 */
	private Map<String, Class> controlliMap = new HashMap<String, Class>();
	/**
	 * Code to list of classes, handed back unchanged by getModalitaMigliorative.
	 */
	private Map<String, List<Class<? extends ControlloSuitabilityMigliorativoI>>> controlliMigliorativiMap = new HashMap<String, List<Class<? extends ControlloSuitabilityMigliorativoI>>>();

	/**
	 * Code to preferred position. Numbering starts again at 0 for several code families
	 * (COSTIMIGL, MIFID9, MIFID12, MIFID21 and MIFID16 all get 0), so positions from different
	 * families can be equal and do not tell the families apart.
	 */
	private Map<String, Integer> posizioneControlli = new HashMap<String, Integer>();

	/**
	 * Keys of the base family. Both maps match on the string value, not on the constant's name, so
	 * every value declared here has to be distinct; two constants sharing a value would share one
	 * map entry, and the later put would replace the earlier one. In the constructor this family
	 * gets positions 0 to 7: COSTIMIGL 0, LIQMIGL 1, COMPL 2, FREQ 3, RMMIGL 4, RMVARMIGL 5,
	 * RCMIGL 6, TMDMIGL 7.
	 */
	public static final String CONTROLLO_COMPL = "COMPL";
	public static final String CONTROLLO_LIQUIDABILITA = "LIQMIGL";
	public static final String CONTROLLO_FREQ = "FREQ";
	public static final String CONTROLLO_RISCHIO_MERCATO = "RMMIGL";
	public static final String CONTROLLO_RISCHIO_CREDITO = "RCMIGL";
	/**
	 * Default code of getControlloCosti, used when none of its client checks is true; it maps to
	 * ControlloRischioLiquidita.
	 */
	public static final String CONTROLLO_COSTI = "COSTIMIGL";
	/**
	 * MIFID and MIFID4 are registered in controlliMap but have no entry in posizioneControlli, so
	 * getPosizioneControllo returns Integer.MAX_VALUE for both.
	 */
	public static final String CONTROLLO_MIFID = "MIFID";
	public static final String CONTROLLO_MIFID4 = "MIFID4";
	public static final String CONTROLLO_UNIFICATO_LIQUIDABILITA_COSTI = "TMDMIGL";

	/**
	 * Family 6 gets positions 8 to 12 for LIQMIGL_6 through TMDMIGL_6, then 14 and 15 for
	 * RCONCCOMPL_6 and RCONCOBBL_6; position 13 goes to TMDMIGL_7.
	 */
	public static final String CONTROLLO_LIQUIDABILITA_6 = "LIQMIGL_6";
	public static final String CONTROLLO_RISCHIO_MERCATO_6 = "RMMIGL_6";
	public static final String CONTROLLO_CONTIT_6 = "CONTIT_6";
	public static final String CONTROLLO_RISCHIO_CONCENTRAZIONE_6 = "RCONC_6";
	public static final String CONTROLLO_UNIFICATO_LIQUIDABILITA_COSTI_6 = "TMDMIGL_6";
	public static final String CONTROLLO_CONCENTRAZIONE_COMPLESSI_6 = "RCONCCOMPL_6";
	public static final String CONTROLLO_CONCENTRAZIONE_EMISSIONE_OBBLIGAZIONARIA_6 = "RCONCOBBL_6";
	/**
	 * Declared among the family 6 codes but positioned with the base family at 5; it maps to
	 * ControlloRischioMercatoConVaR.
	 */
	public static final String CONTROLLO_RISCHIO_MERCATO_VAR = "RMVARMIGL";

	/**
	 * Family 1 codes, together with HPTIT, CONTIT, ESPTITGP and SGP, are all registered in
	 * controlliMap but none appears in posizioneControlli, so each of them gets Integer.MAX_VALUE
	 * as its position.
	 */
	public static final String CONTROLLO_CONCENTRAZIONE_1 = "CONC_1SC";
	public static final String CONTROLLO_CONCENTRAZIONE_1_C = "CONC_1C";
	public static final String CONTROLLO_RISCHIO_CREDITO_1 = "RCMIGL_1";
	public static final String CONTROLLO_HPTIT = "HPTIT";
	public static final String CONTROLLO_CONTIT = "CONTIT";
	public static final String CONTROLLO_ESPTITGP = "ESPTITGP";
	public static final String CONTROLLO_LIQUIDABILITA_1 = "LIQMIGL_1";
	public static final String CONTROLLO_SGP = "SGP";
	public static final String CONTROLLO_FREQ_1 = "FREQ_1";
	/**
	 * The constant's name and value differ: CONTROLLO_GP_MANDATO holds RMGP_1, which maps to
	 * ControlloMandatoGpMultiLinea1.
	 */
	public static final String CONTROLLO_GP_MANDATO = "RMGP_1";
	public static final String CONTROLLO_OPERATIVITA_POLIZZE_1 = "OPPZ_1";
	public static final String CONTROLLO_CONCENTRAZIONE_COMPLESSI_1 = "RCONCCOMPL_1";

	/**
	 * Family 2 codes have classes but no positions. OR_TEMP_2 is also the code that one branch of
	 * getControlloCosti returns, mapped to ControlloOrizzontiTemporali2; ISVAP maps to
	 * ControlloIsvapPRM.
	 */
	public static final String CONTROLLO_COMPL_2 = "COMPL_2";
	public static final String CONTROLLO_ORIZZONTI_TEMP_2 = "OR_TEMP_2";
	public static final String CONTROLLO_RISCHIO_MERCATO_2 = "RMMIGL_2";
	public static final String CONTROLLO_RISCHIO_CREDITO_2 = "RCMIGL_2";
	public static final String CONTROLLO_ISVAP = "ISVAP";
	public static final String CONTROLLO_RISCHIO_CONCENTRAZIONE_CREDITIZIA_2 = "RCCONC_2";
	public static final String CONTROLLO_CONCENTRAZIONE_COMPLESSI_2= "RCONCCOMPL_2";

	/**
	 * Family 4 codes have classes but no positions.
	 */
	public static final String CONTROLLO_FREQ_4 = "FREQ_4";
	public static final String CONTROLLO_COMPL_4 = "COMPL_4";
	public static final String CONTROLLO_RISCHIO_CREDITO_4 = "RCMIGL_4";
	public static final String CONTROLLO_RISCHIO_MERCATO_4 = "RMMIGL_4";
	/**
	 * Named RISCHIO_LIQUIDITA but holds COSTIMIGL_4; it maps to ControlloRischioLiquidita4 and is
	 * the code of the first getControlloCosti branch.
	 */
	public static final String CONTROLLO_RISCHIO_LIQUIDITA_4 = "COSTIMIGL_4";

	/**
	 * Families 51 and 53 have classes but no positions, so each of their codes gets
	 * Integer.MAX_VALUE.
	 */
	public static final String CONTROLLO_COMPL_51 = "COMPL_51";
	public static final String CONTROLLO_RISCHIO_CREDITO_51 = "RCMIGL_51";
	public static final String CONTROLLO_RISCHIO_MERCATO_51 = "RMMIGL_51";
	public static final String CONTROLLO_RISCHIO_LIQUIDITA_51 = "COSTIMIGL_51";

	public static final String CONTROLLO_COMPL_53 = "COMPL_53";
	public static final String CONTROLLO_ORIZZONTI_TEMP_53 = "OR_TEMP_53";
	public static final String CONTROLLO_RISCHIO_MERCATO_53 = "RMMIGL_53";
	public static final String CONTROLLO_RISCHIO_CREDITO_53 = "RCMIGL_53";

	/**
	 * Family 3 codes have classes but no positions; COSTIMIGL_3 maps to ControlloRischioLiquidita3
	 * and is the code of the second getControlloCosti branch.
	 */
	public static final String CONTROLLO_COMPL_3 = "COMPL_3";
	public static final String CONTROLLO_RISCHIO_CREDITO_3 = "RCMIGL_3";
	public static final String CONTROLLO_COSTI_3 = "COSTIMIGL_3";
	public static final String CONTROLLO_RISCHIO_MERCATO_3 = "RMMIGL_3";
	public static final String CONTROLLO_CONCENTRAZIONE_3 = "RCONC_3";
	public static final String CONTROLLO_CONCENTRAZIONE_COMPLESSI_3 = "RCONCCOMPL_3";

	/**
	 * Of family 7, only TMDMIGL_7 has a position (13); the other four codes get Integer.MAX_VALUE.
	 */
	public static final String CONTROLLO_COMPL_7 = "COMPL_7";
	public static final String CONTROLLO_RISCHIO_CREDITO_7 = "RCMIGL_7";
	public static final String CONTROLLO_FREQ_7 = "FREQ_7";
	/**
	 * TMDMIGL_7 maps to ControlloOrizzontiTemporali7, not to a liquidity class, and is the code
	 * one getControlloCosti branch returns.
	 */
	public static final String CONTROLLO_TMD_7 = "TMDMIGL_7";
	public static final String CONTROLLO_RISCHIO_MERCATO_7 = "RMMIGL_7";

	/**
	 * Family 9 has positions 0 to 11, set in the constructor in the order MIFID9, COMPL_9, FREQ_9,
	 * RCMIGL_9, RCSMIGL_9, RMMIGL_9, TMDMIGL_9, RCONC_9, RCONC_PO_9, RMMIGL_GP_9,
	 * RMMIGL_GP_MULTI_9, COMPL_PR_9.
	 */
	public static final String CONTROLLO_MIFID9 = "MIFID9";
	public static final String CONTROLLO_COMPL_9 = "COMPL_9";
	public static final String CONTROLLO_COMPL_PR_9 = "COMPL_PR_9";
	public static final String CONTROLLO_RISCHIO_MERCATO_9 = "RMMIGL_9";
	public static final String CONTROLLO_RISCHIO_MERCATO_GP_9 = "RMMIGL_GP_9";
	public static final String CONTROLLO_RISCHIO_MERCATO_GP_MULTI_9 = "RMMIGL_GP_MULTI_9";

	public static final String CONTROLLO_RISCHIO_CREDITO_9 = "RCMIGL_9";
	/**
	 * Maps to ControlloRischioCredito9old and has no position, so it sorts with Integer.MAX_VALUE
	 * while RCMIGL_9 has position 3.
	 */
	public static final String CONTROLLO_RISCHIO_CREDITO_9_OLD = "RCMIGL_9_OLD";
	public static final String CONTROLLO_RISCHIO_CREDITO_SINGOLO_9 = "RCSMIGL_9";

	public static final String CONTROLLO_FREQ_9 = "FREQ_9";

	public static final String CONTROLLO_TMD_9 = "TMDMIGL_9";
	/**
	 * RCONC_9 and RCONC_PO_9 are registered inside the family 10 block of the constructor, yet
	 * they get positions 7 and 8 among the family 9 codes.
	 */
	public static final String CONTROLLO_CONCENTRAZIONE_OICRIII_9 = "RCONC_9";
	public static final String CONTROLLO_CONCENTRAZIONE_PO_9 = "RCONC_PO_9";

	/**
	 * Family 52 codes have no positions; TMDMIGL_52 maps to ControlloRischioLiquidita52 and is
	 * returned by one getControlloCosti branch.
	 */
	public static final String CONTROLLO_COMPL_52 = "COMPL_52";
	public static final String CONTROLLO_RISCHIO_MERCATO_52 = "RMMIGL_52";
	public static final String CONTROLLO_RISCHIO_CREDITO_52 = "RCMIGL_52";
	public static final String CONTROLLO_FREQ_52 = "FREQ_52";
	public static final String CONTROLLO_TMD_52 = "TMDMIGL_52";
	public static final String CONTROLLO_CONCENTRAZIONE_OICRIII_52 = "RCONC_52";


	/**
	 * Family 10 codes have no positions. Several values break the naming pattern:
	 * CONTROLLO_RISCHIO_CREDITO_SINGOLO_10 holds RCS_10, and CONTROLLO_TMD_10 holds COSTIMIGL_10,
	 * which maps to ControlloRischioLiquidita10.
	 */
	public static final String CONTROLLO_FREQ_10 = "FREQ_10";
	public static final String CONTROLLO_RISCHIO_CREDITO_10 = "RCMIGL_10";
	public static final String CONTROLLO_RISCHIO_CREDITO_SINGOLO_10 = "RCS_10";
	public static final String CONTROLLO_RISCHIO_MERCATO_10 = "RMMIGL_10";
	public static final String CONTROLLO_RISCHIO_MERCATO_GP_10 = "RMGPMIGL_10";
	public static final String CONTROLLO_TMD_10 = "COSTIMIGL_10";

	public static final String CONTROLLO_COMPL_10 = "COMPL_10";
	public static final String CONTROLLO_CONCENTRAZIONE_COMPLESSI_10 = "RCONCCOMPL_10";

	/**
	 * Family 11 codes have no positions. CON_11 maps to ControlloConoscenza11, and COMPL_11 maps
	 * to ControlloComplessita11, not to a ComplessitaConoscenza class as COMPL does in the other
	 * families.
	 */
	public static final String CONTROLLO_MIFID11 = "MIFID11";
	public static final String CONTROLLO_CON_11 = "CON_11";

	public static final String CONTROLLO_COMPL_11 = "COMPL_11";
	public static final String CONTROLLO_RISCHIO_MERCATO_11 = "RMMIGL_11";
	public static final String CONTROLLO_RISCHIO_CREDITO_11 = "RCMIGL_11";
	public static final String CONTROLLO_TMD_11 = "TMDMIGL_11";
	public static final String CONTROLLO_FREQ_11 = "FREQ_11";
	public static final String CONTROLLO_CONCENTRAZIONE_COMPLESSI_11 = "RCONCCOMPL_11";

	/**
	 * Family 12 gets positions 0 to 6 in the order these constants are declared, starting with
	 * MIFID12 at 0.
	 */
	public static final String CONTROLLO_MIFID12 = "MIFID12";
	public static final String CONTROLLO_COMPL_12 ="COMPL_12";
	public static final String CONTROLLO_RISCHIO_MERCATO_12 ="RMMIGL_12";
	public static final String CONTROLLO_RISCHIO_CREDITO_12 ="RCMIGL_12";
	public static final String CONTROLLO_TMD_12 ="TMDMIGL_12";
	public static final String CONTROLLO_FREQ_12 ="FREQ_12";
	public static final String CONTROLLO_CONCENTRAZIONE_COMPLESSI_12 = "RCONCCOMPL_12";

	/**
	 * Family 21 mirrors family 12, with positions 0 to 6 in declaration order.
	 */
	public static final String CONTROLLO_MIFID21 = "MIFID21";
	public static final String CONTROLLO_COMPL_21 ="COMPL_21";
	public static final String CONTROLLO_RISCHIO_MERCATO_21 ="RMMIGL_21";
	public static final String CONTROLLO_RISCHIO_CREDITO_21 ="RCMIGL_21";
	public static final String CONTROLLO_TMD_21 ="TMDMIGL_21";
	public static final String CONTROLLO_FREQ_21 ="FREQ_21";
	public static final String CONTROLLO_CONCENTRAZIONE_COMPLESSI_21 = "RCONCCOMPL_21";

	/**
	 * Family 13 codes have no positions. Here TMDMIGL_13 maps to ControlloRischioLiquidabilita13,
	 * while LIQMIGL_13 maps to ControlloRischioLiquidita13.
	 */
	public static final String CONTROLLO_MIFID13 = "MIFID13";
	public static final String CONTROLLO_COMPL_13 = "COMPL_13";

	public static final String CONTROLLO_RISCHIO_MERCATO_13 = "RMMIGL_13";
	public static final String CONTROLLO_RISCHIO_CREDITO_13 = "RCMIGL_13";
	public static final String CONTROLLO_RISCHIO_CREDITO_SINGOLO_13 = "RCSMIGL_13";

	public static final String CONTROLLO_LIQUIDITA_13 = "LIQMIGL_13";
	public static final String CONTROLLO_FREQ_13 = "FREQ_13";
	public static final String CONTROLLO_TMD_13 = "TMDMIGL_13";

	public static final String CONTROLLO_CONCENTRAZIONE_13 = "RCONC_13";
	public static final String CONTROLLO_CONCENTRAZIONE_COMPLESSI_13 ="RCONCCOMPL_13";
	public static final String CONTROLLO_RISCHIO_MERCATO_GP_13 ="RMGPMIGL_13";

	/**
	 * Families 14 and 18 have classes but no positions; their TMD codes map to
	 * ControlloOrizzontiTemporali14 and ControlloOrizzontiTemporali18.
	 */
	public static final String CONTROLLO_MIFID14 = "MIFID14";
	public static final String CONTROLLO_COMPL_14 = "COMPL_14";

	public static final String CONTROLLO_RISCHIO_MERCATO_14 = "RMMIGL_14";
	public static final String CONTROLLO_RISCHIO_CREDITO_14 = "RCMIGL_14";

	public static final String CONTROLLO_FREQ_14 ="FREQ_14";
	public static final String CONTROLLO_TMD_14 = "TMDMIGL_14";

	public static final String CONTROLLO_CONCENTRAZIONE_14 = "RCONC_14";
	public static final String CONTROLLO_RISCHIO_MERCATO_GP_14 ="RMGPMIGL_14";

	public static final String CONTROLLO_MIFID18 = "MIFID18";
	public static final String CONTROLLO_COMPL_18 = "COMPL_18";

	public static final String CONTROLLO_RISCHIO_MERCATO_18 = "RMMIGL_18";
	public static final String CONTROLLO_RISCHIO_CREDITO_18 = "RCMIGL_18";

	public static final String CONTROLLO_FREQ_18 ="FREQ_18";
	public static final String CONTROLLO_TMD_18 = "TMDMIGL_18";

	public static final String CONTROLLO_CONCENTRAZIONE_18 = "RCONC_18";
	public static final String CONTROLLO_CONCENTRAZIONE_COMPLESSI_18 = "RCONCCOMPL_18";

	/**
	 * Family 16 gets positions 0 to 8 in the order MIFID16, COMPL_16, TMDMIGL_16, RMMIGL_16,
	 * RCMIGL_16, RCONCMIGL_16, FREQ_16, COSTIPAC_16, CON_16; RCONCCOMPL_16 has a class but no
	 * position.
	 */
	public static final String CONTROLLO_MIFID16 = "MIFID16";
	public static final String CONTROLLO_COMPL_16 = "COMPL_16";
	public static final String CONTROLLO_TMD_16 = "TMDMIGL_16";
	public static final String CONTROLLO_RISCHIO_MERCATO_16 = "RMMIGL_16";
	public static final String CONTROLLO_RISCHIO_CREDITO_16 ="RCMIGL_16";
	/**
	 * The value RCONCMIGL_16 differs from the RCONC_ pattern of other families, so callers must
	 * pass this exact string to reach ControlloRischioConcentrazione16.
	 */
	public static final String CONTROLLO_CONCENTRAZIONE_16 = "RCONCMIGL_16";
	public static final String CONTROLLO_FREQ_16 = "FREQ_16";
	public static final String CONTROLLO_COSTIPAC_16 = "COSTIPAC_16";
	public static final String CONTROLLO_CON_16 = "CON_16";
	public static final String CONTROLLO_CONCENTRAZIONE_COMPLESSI_16 = "RCONCCOMPL_16";

	/**
	 * Fills posizioneControlli first and controlliMap second. It reads ClienteFactory once, so
	 * ClienteFactory must already be able to answer when this class initializes; the class chosen
	 * for COMPL stays fixed until cleanUp forces a rebuild.
	 */
	private ControlloSuitabilityFactory() {
		//costruisce la mappa delle posizioni dei controlli:
		posizioneControlli.put(CONTROLLO_COSTI,0);
		posizioneControlli.put(CONTROLLO_LIQUIDABILITA,1);
		posizioneControlli.put(CONTROLLO_COMPL,2);
		posizioneControlli.put(CONTROLLO_FREQ,3);
		posizioneControlli.put(CONTROLLO_RISCHIO_MERCATO,4);
		posizioneControlli.put(CONTROLLO_RISCHIO_MERCATO_VAR,5);
		posizioneControlli.put(CONTROLLO_RISCHIO_CREDITO,6);
		posizioneControlli.put(CONTROLLO_UNIFICATO_LIQUIDABILITA_COSTI,7);
		posizioneControlli.put(CONTROLLO_LIQUIDABILITA_6,8);
		posizioneControlli.put(CONTROLLO_RISCHIO_MERCATO_6,9);
		posizioneControlli.put(CONTROLLO_CONTIT_6,10);
		posizioneControlli.put(CONTROLLO_RISCHIO_CONCENTRAZIONE_6,11);
		posizioneControlli.put(CONTROLLO_UNIFICATO_LIQUIDABILITA_COSTI_6,12);
		// Position 13 is left out here and given to TMDMIGL_7 a few lines below.
		posizioneControlli.put(CONTROLLO_CONCENTRAZIONE_COMPLESSI_6,14);
		posizioneControlli.put(CONTROLLO_CONCENTRAZIONE_EMISSIONE_OBBLIGAZIONARIA_6,15);

		// These puts reuse keys already set above. HashMap.put keeps only the last value for a
		// key, so a position changed in the earlier lines would be replaced by the value written
		// here.
		posizioneControlli.put(CONTROLLO_RISCHIO_MERCATO_6,9);
		posizioneControlli.put(CONTROLLO_CONTIT_6,10);
		posizioneControlli.put(CONTROLLO_RISCHIO_CONCENTRAZIONE_6,11);
		posizioneControlli.put(CONTROLLO_UNIFICATO_LIQUIDABILITA_COSTI_6,12);
		// TMDMIGL_7 fills position 13, between TMDMIGL_6 at 12 and RCONCCOMPL_6 at 14.
		posizioneControlli.put(CONTROLLO_TMD_7,13);


		// Family 9 numbering starts again at 0, so MIFID9 shares position 0 with COSTIMIGL, and
		// getPosizioneControllo returns 0 for both.
		posizioneControlli.put(CONTROLLO_MIFID9,0);
		posizioneControlli.put(CONTROLLO_COMPL_9,1);
		posizioneControlli.put(CONTROLLO_FREQ_9,2);
		posizioneControlli.put(CONTROLLO_RISCHIO_CREDITO_9,3);
		posizioneControlli.put(CONTROLLO_RISCHIO_CREDITO_SINGOLO_9,4);
		posizioneControlli.put(CONTROLLO_RISCHIO_MERCATO_9,5);
		posizioneControlli.put(CONTROLLO_TMD_9,6);
		posizioneControlli.put(CONTROLLO_CONCENTRAZIONE_OICRIII_9,7);
		posizioneControlli.put(CONTROLLO_CONCENTRAZIONE_PO_9,8);
		posizioneControlli.put(CONTROLLO_RISCHIO_MERCATO_GP_9,9);
		posizioneControlli.put(CONTROLLO_RISCHIO_MERCATO_GP_MULTI_9,10);
		posizioneControlli.put(CONTROLLO_COMPL_PR_9,11);

		// Family 12 starts again at 0; MIFID12 and COMPL_12 get 0 and 1.
		posizioneControlli.put(CONTROLLO_MIFID12,0);
		posizioneControlli.put(CONTROLLO_COMPL_12,1);
		posizioneControlli.put(CONTROLLO_RISCHIO_MERCATO_12,2);
		posizioneControlli.put(CONTROLLO_RISCHIO_CREDITO_12,3);
		posizioneControlli.put(CONTROLLO_TMD_12,4);
		posizioneControlli.put(CONTROLLO_FREQ_12,5);
		posizioneControlli.put(CONTROLLO_CONCENTRAZIONE_COMPLESSI_12,6);

		// Family 21 uses the same numbers as family 12.
		posizioneControlli.put(CONTROLLO_MIFID21,0);
		posizioneControlli.put(CONTROLLO_COMPL_21,1);
		posizioneControlli.put(CONTROLLO_RISCHIO_MERCATO_21,2);
		posizioneControlli.put(CONTROLLO_RISCHIO_CREDITO_21,3);
		posizioneControlli.put(CONTROLLO_TMD_21,4);
		posizioneControlli.put(CONTROLLO_FREQ_21,5);
		posizioneControlli.put(CONTROLLO_CONCENTRAZIONE_COMPLESSI_21,6);

		// Family 16 starts again at 0 and runs up to 8.
		posizioneControlli.put(CONTROLLO_MIFID16,0);
		posizioneControlli.put(CONTROLLO_COMPL_16,1);
		posizioneControlli.put(CONTROLLO_TMD_16,2);
		posizioneControlli.put(CONTROLLO_RISCHIO_MERCATO_16,3);
		posizioneControlli.put(CONTROLLO_RISCHIO_CREDITO_16,4);
		posizioneControlli.put(CONTROLLO_CONCENTRAZIONE_16,5);
		posizioneControlli.put(CONTROLLO_FREQ_16,6);
		posizioneControlli.put(CONTROLLO_COSTIPAC_16,7);
		posizioneControlli.put(CONTROLLO_CON_16,8);

		// The code-to-class table follows; getControllo creates a new instance of whichever class
		// is stored here for the code.
		controlliMap.put(CONTROLLO_COSTI,ControlloRischioLiquidita.class);
		controlliMap.put(CONTROLLO_LIQUIDABILITA,ControllorischioLiquidabilita.class);
		// COMPL is the single code whose class depends on the client: when this ClienteFactory
		// check is true it maps to ControlloRischioConcentrazioneComplessi, otherwise to
		// ControlloComplessitaConoscenza.
		if (ClienteFactory.getInstance().isClienteUBI()){
			controlliMap.put(CONTROLLO_COMPL,ControlloRischioConcentrazioneComplessi.class);
		}
		else{
			controlliMap.put(CONTROLLO_COMPL,ControlloComplessitaConoscenza.class);
		}
		controlliMap.put(CONTROLLO_FREQ,ControlloFrequenza.class);
		controlliMap.put(CONTROLLO_RISCHIO_MERCATO,ControlloRischioMercato.class);
		controlliMap.put(CONTROLLO_RISCHIO_MERCATO_VAR,ControlloRischioMercatoConVaR.class);
		controlliMap.put(CONTROLLO_RISCHIO_CREDITO,ControlloRischioCredito.class);
		controlliMap.put(CONTROLLO_UNIFICATO_LIQUIDABILITA_COSTI,ControlloUnificatoLiquidabilitaCosti.class);
		controlliMap.put(CONTROLLO_LIQUIDABILITA_6,ControllorischioLiquidabilita6.class);

		controlliMap.put(CONTROLLO_RISCHIO_MERCATO_6,ControlloRischioMercato6.class);
		controlliMap.put(CONTROLLO_CONTIT_6,ControlloConoscenzaTitolo6.class);
		controlliMap.put(CONTROLLO_RISCHIO_CONCENTRAZIONE_6,ControlloRischioConcentrazione6.class);
		controlliMap.put(CONTROLLO_UNIFICATO_LIQUIDABILITA_COSTI_6,ControlloUnificatoLiquidabilitaCosti6.class);
		controlliMap.put(CONTROLLO_CONCENTRAZIONE_COMPLESSI_6,ControlloRischioConcentrazioneComplessi6.class);
		controlliMap.put(CONTROLLO_CONCENTRAZIONE_EMISSIONE_OBBLIGAZIONARIA_6,ControlloRischioConcentrazioneObbligazioni6.class);

		// MIFID and MIFID4 get classes here but no positions above.
		controlliMap.put(CONTROLLO_MIFID,ControlloParametriMifid.class);
		controlliMap.put(CONTROLLO_MIFID4,ControlloParametriMifid4.class);

		controlliMap.put(CONTROLLO_HPTIT,ControlloOrizzonteTemporale.class);
		controlliMap.put(CONTROLLO_CONTIT,ControlloConoscenzaTitolo.class);
		controlliMap.put(CONTROLLO_SGP, ControlloSoglieGP.class);
		controlliMap.put(CONTROLLO_ESPTITGP, ControlloEsperienzaTitoloGp.class);
		controlliMap.put(CONTROLLO_LIQUIDABILITA_1,ControllorischioLiquidabilita_1.class);
		controlliMap.put(CONTROLLO_RISCHIO_CREDITO_1,ControlloRischioCredito1.class);

		controlliMap.put(CONTROLLO_CONCENTRAZIONE_1,ControlloConcentrazione1.class);
		controlliMap.put(CONTROLLO_CONCENTRAZIONE_1_C,ControlloConcentrazione1_C.class);
		controlliMap.put(CONTROLLO_FREQ_1,ControlloFrequenza1.class);
		controlliMap.put(CONTROLLO_GP_MANDATO,ControlloMandatoGpMultiLinea1.class);
		controlliMap.put(CONTROLLO_OPERATIVITA_POLIZZE_1,ControlloOperativitaPolizze1.class);
		controlliMap.put(CONTROLLO_CONCENTRAZIONE_COMPLESSI_1,ControlloRischioConcentrazioneComplessi1.class);

		controlliMap.put(CONTROLLO_COMPL_2,ControlloComplessitaConoscenza2.class);
		controlliMap.put(CONTROLLO_ORIZZONTI_TEMP_2,ControlloOrizzontiTemporali2.class);
		controlliMap.put(CONTROLLO_RISCHIO_MERCATO_2,ControlloRischioMercato2.class);
		controlliMap.put(CONTROLLO_RISCHIO_CREDITO_2,ControlloRischioCredito2.class);
		controlliMap.put(CONTROLLO_ISVAP, ControlloIsvapPRM.class);
		controlliMap.put(CONTROLLO_RISCHIO_CONCENTRAZIONE_CREDITIZIA_2, ControlloRischioConcCreditizia2.class);
		controlliMap.put(CONTROLLO_CONCENTRAZIONE_COMPLESSI_2, ControlloRischioConcentrazioneComplessi2.class);

		controlliMap.put(CONTROLLO_FREQ_4,ControlloFrequenza4.class);
		controlliMap.put(CONTROLLO_COMPL_4,ControlloComplessitaConoscenza4.class);
		controlliMap.put(CONTROLLO_RISCHIO_CREDITO_4,ControlloRischioCredito4.class);
		controlliMap.put(CONTROLLO_RISCHIO_MERCATO_4,ControlloRischioMercato4.class);
		controlliMap.put(CONTROLLO_RISCHIO_LIQUIDITA_4,ControlloRischioLiquidita4.class);

		controlliMap.put(CONTROLLO_COMPL_51,ControlloComplessitaConoscenza51.class);
		controlliMap.put(CONTROLLO_RISCHIO_CREDITO_51,ControlloRischioCredito51.class);
		controlliMap.put(CONTROLLO_RISCHIO_MERCATO_51,ControlloRischioMercato51.class);
		controlliMap.put(CONTROLLO_RISCHIO_LIQUIDITA_51,ControlloRischioLiquidita51.class);

		controlliMap.put(CONTROLLO_COMPL_53,ControlloComplessitaConoscenza53.class);
		controlliMap.put(CONTROLLO_ORIZZONTI_TEMP_53,ControlloOrizzontiTemporali53.class);
		controlliMap.put(CONTROLLO_RISCHIO_MERCATO_53,ControlloRischioMercato53.class);
		controlliMap.put(CONTROLLO_RISCHIO_CREDITO_53,ControlloRischioCredito53.class);

		controlliMap.put(CONTROLLO_COMPL_3, ControlloComplessitaConoscenza3.class);
		controlliMap.put(CONTROLLO_RISCHIO_CREDITO_3, ControlloRischioCredito3.class);
		controlliMap.put(CONTROLLO_RISCHIO_MERCATO_3, ControlloRischioMercato3.class);
		controlliMap.put(CONTROLLO_COSTI_3, ControlloRischioLiquidita3.class);
		controlliMap.put(CONTROLLO_CONCENTRAZIONE_3, ControlloRischioConcentrazione3.class);
		controlliMap.put(CONTROLLO_CONCENTRAZIONE_COMPLESSI_3, ControlloRischioConcentrazioneComplessi3.class);

		controlliMap.put(CONTROLLO_COMPL_7,ControlloComplessitaConoscenza7.class);
		controlliMap.put(CONTROLLO_RISCHIO_CREDITO_7,ControlloRischioCredito7.class);
		controlliMap.put(CONTROLLO_FREQ_7,ControlloFrequenza7.class);
		controlliMap.put(CONTROLLO_TMD_7,ControlloOrizzontiTemporali7.class);
		controlliMap.put(CONTROLLO_RISCHIO_MERCATO_7,ControlloRischioMercato7.class);

		// Sets COMPL_7 again with the same class; as with every put, this later entry replaces the
		// earlier one for the same key.
		controlliMap.put(CONTROLLO_COMPL_7,ControlloComplessitaConoscenza7.class);


		controlliMap.put(CONTROLLO_FREQ_10, ControlloFrequenza10.class);
		controlliMap.put(CONTROLLO_RISCHIO_CREDITO_10, ControlloRischioCredito10.class);
		controlliMap.put(CONTROLLO_RISCHIO_CREDITO_SINGOLO_10, ControlloRischioCreditoSingolo10.class);
		controlliMap.put(CONTROLLO_RISCHIO_MERCATO_10, ControlloRischioMercato10.class);
		controlliMap.put(CONTROLLO_RISCHIO_MERCATO_GP_10, ControlloRischioMercatoGP10.class);
		controlliMap.put(CONTROLLO_TMD_10,ControlloRischioLiquidita10.class);
		controlliMap.put(CONTROLLO_COMPL_10,ControlloComplessitaConoscenza10.class);
		// RCONC_9 and RCONC_PO_9 are registered in this block, although their positions belong to
		// family 9.
		controlliMap.put(CONTROLLO_CONCENTRAZIONE_OICRIII_9,ControlloRischioConcentrazione9.class);
		controlliMap.put(CONTROLLO_CONCENTRAZIONE_PO_9,ControlloRischioConcentrazionePO9.class);
		controlliMap.put(CONTROLLO_CONCENTRAZIONE_COMPLESSI_10,ControlloRischioConcentrazioneComplessi10.class);

		controlliMap.put(CONTROLLO_MIFID9, ControlloParametriMifid9.class);
		controlliMap.put(CONTROLLO_COMPL_9, ControlloComplessitaConoscenza9.class);
		controlliMap.put(CONTROLLO_RISCHIO_MERCATO_9, ControlloRischioMercato9.class);
		controlliMap.put(CONTROLLO_FREQ_9, ControlloFrequenza9.class);
		controlliMap.put(CONTROLLO_TMD_9,ControlloRischioLiquidita9.class);
		controlliMap.put(CONTROLLO_RISCHIO_CREDITO_9, ControlloRischioCredito9.class);
		controlliMap.put(CONTROLLO_RISCHIO_CREDITO_9_OLD, ControlloRischioCredito9old.class);
		controlliMap.put(CONTROLLO_RISCHIO_CREDITO_SINGOLO_9, ControlloRischioCreditoSingolo9.class);
		controlliMap.put(CONTROLLO_RISCHIO_MERCATO_GP_9, ControlloRischioMercatoGP9.class);
		controlliMap.put(CONTROLLO_RISCHIO_MERCATO_GP_MULTI_9, ControlloRischioMercatoGPMulti9.class);
		controlliMap.put(CONTROLLO_COMPL_PR_9, ControlloComplessitaProfiloRischio9.class);

		controlliMap.put(CONTROLLO_MIFID16, ControlloParametriMifid16.class);
		controlliMap.put(CONTROLLO_COMPL_16, ControlloComplessitaConoscenza16.class);
		controlliMap.put(CONTROLLO_TMD_16,ControlloRischioLiquidita16.class);
		controlliMap.put(CONTROLLO_RISCHIO_CREDITO_16, ControlloRischioCredito16.class);
		controlliMap.put(CONTROLLO_RISCHIO_MERCATO_16, ControlloRischioMercato16.class);
		controlliMap.put(CONTROLLO_CONCENTRAZIONE_16,ControlloRischioConcentrazione16.class);
		controlliMap.put(CONTROLLO_FREQ_16,ControlloFrequenza16.class);
		controlliMap.put(CONTROLLO_COSTIPAC_16,ControlloCostipac16.class);
		controlliMap.put(CONTROLLO_CON_16,ControlloConoscenza16.class);
		controlliMap.put(CONTROLLO_CONCENTRAZIONE_COMPLESSI_16, ControlloRischioConcentrazioneComplessi16.class);

		controlliMap.put(CONTROLLO_MIFID11, ControlloParametriMifid11.class);
		controlliMap.put(CONTROLLO_CON_11, ControlloConoscenza11.class);
		controlliMap.put(CONTROLLO_COMPL_11, ControlloComplessita11.class);
		controlliMap.put(CONTROLLO_RISCHIO_MERCATO_11, ControlloRischioMercato11.class);
		controlliMap.put(CONTROLLO_RISCHIO_CREDITO_11, ControlloRischioCredito11.class);
		controlliMap.put(CONTROLLO_TMD_11,ControlloRischioLiquidita11.class);
		controlliMap.put(CONTROLLO_FREQ_11,ControlloFrequenza11.class);
		controlliMap.put(CONTROLLO_CONCENTRAZIONE_COMPLESSI_11, ControlloRischioConcentrazioneComplessi11.class);

		controlliMap.put(CONTROLLO_COMPL_52,ControlloComplessitaConoscenza52.class);
		controlliMap.put(CONTROLLO_RISCHIO_CREDITO_52,ControlloRischioCredito52.class);
		controlliMap.put(CONTROLLO_RISCHIO_MERCATO_52,ControlloRischioMercato52.class);
		controlliMap.put(CONTROLLO_FREQ_52,ControlloFrequenza52.class);
		controlliMap.put(CONTROLLO_TMD_52,ControlloRischioLiquidita52.class);

		controlliMap.put(CONTROLLO_MIFID12, ControlloParametriMifid12.class);
		controlliMap.put(CONTROLLO_COMPL_12, ControlloComplessitaConoscenza12.class);
		controlliMap.put(CONTROLLO_RISCHIO_MERCATO_12, ControlloRischioMercato12.class);
		controlliMap.put(CONTROLLO_RISCHIO_CREDITO_12, ControlloRischioCredito12.class);
		controlliMap.put(CONTROLLO_FREQ_12,ControlloFrequenza12.class);
		// TMD codes do not share one kind of class: here TMDMIGL_12 maps to
		// ControlloOrizzontiTemporali12, while in family 11 TMDMIGL_11 maps to
		// ControlloRischioLiquidita11.
		controlliMap.put(CONTROLLO_TMD_12,ControlloOrizzontiTemporali12.class);
		controlliMap.put(CONTROLLO_CONCENTRAZIONE_COMPLESSI_12, ControlloRischioConcentrazioneComplessi12.class);

		controlliMap.put(CONTROLLO_MIFID21, ControlloParametriMifid21.class);
		controlliMap.put(CONTROLLO_COMPL_21, ControlloComplessitaConoscenza21.class);
		controlliMap.put(CONTROLLO_RISCHIO_MERCATO_21, ControlloRischioMercato21.class);
		controlliMap.put(CONTROLLO_RISCHIO_CREDITO_21, ControlloRischioCredito21.class);
		controlliMap.put(CONTROLLO_FREQ_21,ControlloFrequenza21.class);
		controlliMap.put(CONTROLLO_TMD_21,ControlloOrizzontiTemporali21.class);
		controlliMap.put(CONTROLLO_CONCENTRAZIONE_COMPLESSI_21, ControlloRischioConcentrazioneComplessi21.class);

		controlliMap.put(CONTROLLO_MIFID13, ControlloParametriMifid13.class);
		controlliMap.put(CONTROLLO_COMPL_13, ControlloComplessitaConoscenza13.class);
		controlliMap.put(CONTROLLO_RISCHIO_MERCATO_13, ControlloRischioMercato13.class);
		controlliMap.put(CONTROLLO_RISCHIO_CREDITO_13, ControlloRischioCredito13.class);
		controlliMap.put(CONTROLLO_RISCHIO_CREDITO_SINGOLO_13, ControlloRischioCreditoSingolo13.class);
		controlliMap.put(CONTROLLO_LIQUIDITA_13, ControlloRischioLiquidita13.class);
		controlliMap.put(CONTROLLO_FREQ_13,ControlloFrequenza13.class);
		// TMDMIGL_13 maps to a liquidabilita class, whereas LIQMIGL_13 two lines above maps to a
		// liquidita class.
		controlliMap.put(CONTROLLO_TMD_13,ControlloRischioLiquidabilita13.class);
		controlliMap.put(CONTROLLO_CONCENTRAZIONE_13,ControlloRischioConcentrazione13.class);
		controlliMap.put(CONTROLLO_RISCHIO_MERCATO_GP_13, ControlloRischioMercatoGP13.class);
		controlliMap.put(CONTROLLO_CONCENTRAZIONE_COMPLESSI_13, ControlloRischioConcentrazioneComplessi13.class);

		controlliMap.put(CONTROLLO_MIFID14, ControlloParametriMifid14.class);
		controlliMap.put(CONTROLLO_COMPL_14, ControlloComplessitaConoscenza14.class);
		controlliMap.put(CONTROLLO_RISCHIO_MERCATO_14, ControlloRischioMercato14.class);
		controlliMap.put(CONTROLLO_RISCHIO_CREDITO_14, ControlloRischioCredito14.class);
		controlliMap.put(CONTROLLO_TMD_14,ControlloOrizzontiTemporali14.class);
		controlliMap.put(CONTROLLO_FREQ_14,ControlloFrequenza14.class);
		controlliMap.put(CONTROLLO_CONCENTRAZIONE_14,ControlloRischioConcentrazione14.class);
		controlliMap.put(CONTROLLO_RISCHIO_MERCATO_GP_14, ControlloRischioMercatoGP14.class);

		controlliMap.put(CONTROLLO_MIFID18, ControlloParametriMifid18.class);
		controlliMap.put(CONTROLLO_COMPL_18, ControlloComplessitaConoscenza18.class);
		controlliMap.put(CONTROLLO_RISCHIO_MERCATO_18, ControlloRischioMercato18.class);
		controlliMap.put(CONTROLLO_RISCHIO_CREDITO_18, ControlloRischioCredito18.class);
		controlliMap.put(CONTROLLO_TMD_18,ControlloOrizzontiTemporali18.class);
		controlliMap.put(CONTROLLO_FREQ_18,ControlloFrequenza18.class);
		controlliMap.put(CONTROLLO_CONCENTRAZIONE_18,ControlloRischioConcentrazione18.class);
		controlliMap.put(CONTROLLO_CONCENTRAZIONE_COMPLESSI_18, ControlloRischioConcentrazioneComplessi18.class);

	}

	/**
	 * Double-checked lazy creation. Because instance is already set during class initialization,
	 * the synchronized branch runs only after cleanUp has set it to null, and then it builds a new
	 * factory with new maps.
	 */
	public static ControlloSuitabilityFactory getInstance() {
		if (instance == null) {
			synchronized (ControlloSuitabilityFactory.class) {
				// The second null check stops two threads that both passed the first check from
				// building two factories.
				if (instance == null) {
					instance = new ControlloSuitabilityFactory();
				}
			}
		}
		return instance;
	}

	/**
	 * Asks ClienteFactory.getInstance() on each call instead of caching, so the result comes from
	 * the current ClienteFactory, not from the one seen when this factory was built.
	 */
	public ControlloSuitabilityI getControlloPreliminare() {
		return ClienteFactory.getInstance().getControlloPrelimare();
	}

	/**
	 * Same delegation as getControlloPreliminare, for the beneficio variant.
	 */
	public ControlloSuitabilityI getControlloBeneficioPreliminare() {
		return ClienteFactory.getInstance().getControlloBeneficioPrelimare();
	}

	/**
	 * Looks the code up in controlliMap and creates a new instance of the registered class, so
	 * each call returns a separate object and callers share no check state through this factory.
	 * It returns null in two cases: an unknown code, or a class that cannot be instantiated.
	 */
	public ControlloSuitabilityI getControllo(String codiceControllo) {
		ControlloSuitabilityI controlloI = null;
		try {
			// A null code is an ordinary lookup here; HashMap.get returns null for it because no
			// null key is stored, and the method then returns null.
			Class aClass = controlliMap.get(codiceControllo);
			// Unregistered codes return null without logging, so callers must null-check; for
			// example getControllo("XYZ") returns null.
			if (aClass==null){
				return null;
			}
			// Class.newInstance needs an accessible no-argument constructor. A ClassCastException
			// from the cast, or any exception thrown by the constructor itself, is not caught here
			// and reaches the caller.
			controlloI = (ControlloSuitabilityI) aClass.newInstance();
		} catch (InstantiationException e) {
			// InstantiationException and IllegalAccessException are only logged; controlloI stays
			// null and is returned as null.
			LOGGER.error(e);
		} catch (IllegalAccessException e) {
			LOGGER.error(e);
		}
		return controlloI;

	}

	/**
	 * Ritorna un intero che rappresenta la posizione preferenziale di un controllo. Se un controllo non è presente in questa factory, la posizione restituita è il valore massimo possibile
	 */
	public int getPosizioneControllo(String codiceControllo) {
		// containsKey guards the get because get on a missing key returns null, and unboxing that
		// null into the int return would throw a NullPointerException.
		if (posizioneControlli.containsKey(codiceControllo)) {
			return posizioneControlli.get(codiceControllo);
		}
		// For example, RMMIGL_9 returns 5, while CONTIT, which has a class but no position,
		// returns 2147483647, greater than any registered position.
		return Integer.MAX_VALUE;
	}


	/**
	 * Tests client flags on ClienteFactory in a fixed order and returns the check for the first
	 * one that is true, so a client for which several checks were true would get the earliest
	 * branch. For example, when only the DEMO52 check is true, the code is TMDMIGL_52, and
	 * getControllo returns a new ControlloRischioLiquidita52. Each branch goes through
	 * getControllo, so a failed instantiation also gives null here.
	 */
	public ControlloSuitabilityI getControlloCosti(){
		if(ClienteFactory.getInstance().isClienteBPM()){
			// COSTIMIGL_4 maps to ControlloRischioLiquidita4.
			return getControllo(CONTROLLO_RISCHIO_LIQUIDITA_4);
		}
		else if (ClienteFactory.getInstance().isClienteCREVAL()){
			// COSTIMIGL_3 maps to ControlloRischioLiquidita3.
			return getControllo(CONTROLLO_COSTI_3);
		}
		else if(ClienteFactory.getInstance().isClienteCORDUSIO()){
			// TMDMIGL_7 maps to ControlloOrizzontiTemporali7.
			return getControllo(CONTROLLO_TMD_7);
		}
		else if(ClienteFactory.getInstance().isClientePRM()){
			// OR_TEMP_2 maps to ControlloOrizzontiTemporali2.
			return getControllo(CONTROLLO_ORIZZONTI_TEMP_2);
		}
		else if (ClienteFactory.getInstance().isClienteBANCAMARCHE()){
			// COSTIMIGL_10 maps to ControlloRischioLiquidita10.
			return getControllo(CONTROLLO_TMD_10);
		}
		else if(ClienteFactory.getInstance().isClienteCREDEM()){
			// TMDMIGL_9 maps to ControlloRischioLiquidita9.
			return getControllo(CONTROLLO_TMD_9);
		}
		else if(ClienteFactory.getInstance().isClienteALLIANZ()) {
			// TMDMIGL_11 maps to ControlloRischioLiquidita11.
			return getControllo(CONTROLLO_TMD_11);
		}
		else if(ClienteFactory.getInstance().isClientePOPBARI()) {
			// TMDMIGL_13 maps to ControlloRischioLiquidabilita13.
			return getControllo(CONTROLLO_TMD_13);
		}else if (ClienteFactory.getInstance().isClienteDEMO52()){
			return getControllo(CONTROLLO_TMD_52);
		}else {
			// With no client check true, COSTIMIGL gives a new ControlloRischioLiquidita.
			return getControllo(CONTROLLO_COSTI);
		}
	}

	/**
	 * Returns the list object stored in the map itself, not a copy, or null when the code has no
	 * entry, so callers must null-check and should not modify the list.
	 */
	public List<Class<? extends ControlloSuitabilityMigliorativoI>> getModalitaMigliorative(String codiceControllo){
		return controlliMigliorativiMap.get(codiceControllo);
	}

	/**
	 * distrugge l'istanza
	 */
	public static void cleanUp(){
		// The next getInstance call runs the constructor again, rebuilding both maps and asking
		// ClienteFactory again which class COMPL gets. Factory references already held elsewhere
		// keep their old maps.
		instance = null;
	}

}
