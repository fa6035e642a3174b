/*
 * Picks one client code for the whole process from the "CLIENTE" property (default "0") and uses
 * it to choose client-specific suitability components. The constructor stores that code, turns it
 * into an array of boolean flags, and fills lookup tables that map codes to class names or to
 * ready-made converter objects. Most getters look up the stored code in a table; class names go to
 * CodeUtility.createNewInstance, while converters are returned as stored. getControlloMifid
 * instead picks a class from the flags. A single instance is built when the class loads, and
 * cleanUp followed by getInstance rebuilds it, which reads the property again.
 */
package eltavan.riskEngine.suitabilityEngine.supplier.cliente;

import it.eltavan.utility.CodeUtility;
import it.eltavan.utility.NullLogger;

import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Logger;

import eltavan.riskEngine.GestoreProperties;
import eltavan.riskEngine.suitabilityEngine.model.SaldoSuitabilityConverter0;
import eltavan.riskEngine.suitabilityEngine.model.SaldoSuitabilityConverter1;
import eltavan.riskEngine.suitabilityEngine.model.SaldoSuitabilityConverter13;
import eltavan.riskEngine.suitabilityEngine.model.SaldoSuitabilityConverter14;
import eltavan.riskEngine.suitabilityEngine.model.SaldoSuitabilityConverter16;
import eltavan.riskEngine.suitabilityEngine.model.SaldoSuitabilityConverter18;
import eltavan.riskEngine.suitabilityEngine.model.SaldoSuitabilityConverter21;
import eltavan.riskEngine.suitabilityEngine.model.SaldoSuitabilityConverter3;
import eltavan.riskEngine.suitabilityEngine.model.SaldoSuitabilityConverterI;
import eltavan.riskEngine.suitabilityEngine.model.governance.ParametriCatalogoSuitabilityI;
import eltavan.riskEngine.suitabilityEngine.supplier.controlli.ControlloSuitabilityI;
import eltavan.riskEngine.suitabilityEngine.supplier.controlli.impl.ControlloParametriMifid;
import eltavan.riskEngine.suitabilityEngine.supplier.controlli.impl.ControlloParametriMifid10;
import eltavan.riskEngine.suitabilityEngine.supplier.controlli.impl.ControlloParametriMifid13;
import eltavan.riskEngine.suitabilityEngine.supplier.controlli.impl.ControlloParametriMifid16;
import eltavan.riskEngine.suitabilityEngine.supplier.controlli.impl.ControlloParametriMifid4;
import eltavan.riskEngine.suitabilityEngine.supplier.controlli.impl.ControlloParametriMifid52;
import eltavan.riskEngine.suitabilityEngine.supplier.controlli.impl.ControlloParametriMifid6;
import eltavan.riskEngine.suitabilityEngine.supplier.controlli.impl.ControlloParametriMifid9;

public class ClienteFactory {
	
	
	/**
	 * Client codes matched against the configured value. Most are numeric strings, but a few are
	 * words. A code's number usually equals its index in clienteCheckArray, except that the word
	 * codes use indexes 8 and 11.
	 */
	public static final String CLIENTE_UBI = "0";
	public static final String CLIENTE_BPER = "1";
	public static final String CLIENTE_PRM = "2";
	public static final String CLIENTE_CREVAL = "3";
	public static final String CLIENTE_BPM = "4";
	public static final String CLIENTE_ESPERIA = "5";
	public static final String CLIENTE_UCG = "6";
	public static final String CLIENTE_CORDUSIO = "7";
	public static final String CLIENTE_FIDEURAM = "Fideuram";
	public static final String CLIENTE_CREDEM = "9";
	public static final String CLIENTE_CREDEM2 = "CREDEM";
	public static final String CLIENTE_BANCAMARCHE = "10";
	public static final String CLIENTE_ALLIANZ = "Allianz";
	public static final String CLIENTE_DEMO52 = "52";
	public static final String CLIENTE_MPS = "12";
	public static final String CLIENTE_POPBARI = "13";
	public static final String CLIENTE_UNIPOL = "14";
	public static final String CLIENTE_CARIGE = "16";
	public static final String CLIENTE_POSTE = "18";
	public static final String CLIENTE_ISPB = "19";
	public static final String CLIENTE_ISP = "20";
	public static final String CLIENTE_WIDIBA = "21";
	public static final String CLIENTE_UNIPOLSAI = "22";
	public static final String CLIENTE_WEBANK = "23";
	public static final String CLIENTE_ING = "24";
	public static final String CLIENTE_UCG_MASSIVO = "25";
	public static final String CLIENTE_WW = "26";
	
	/**
	 * Created eagerly when the class is initialised, and before LOGGER is assigned, so the
	 * constructor must not use LOGGER: it would still be null during this first construction.
	 */
	private static ClienteFactory instance = new ClienteFactory();

	private static final Logger LOGGER = Logger.getLogger(ClienteFactory.class);
	
	/**
	 * Stays "0" when the property is absent or reading it throws.
	 */
	private String cliente = CLIENTE_UBI;

	/**
	 * One flag per index, set once in the constructor and read by the isCliente methods. Indexes
	 * that are never assigned stay false.
	 */
	private boolean[] clienteCheckArray = null;
	
	/**
	 * Maps an exact client code to the fully qualified name of its preliminary-check class. A code
	 * with no entry makes getControlloPrelimare throw.
	 */
	private Map<String, String> controlloPreliminarePerCliente = new HashMap<String, String>();
	/**
	 * Holds entries for only two codes, so for every other code the lookup in
	 * getControlloBeneficioPrelimare yields null.
	 */
	private Map<String, String> controlloBeneficioPreliminarePerCliente = new HashMap<String, String>();
	/**
	 * Maps an exact client code to the class name of its catalogue parameters. It is read by
	 * getParametroCatalogo.
	 */
	private Map<String, String> parametroCatalogoPerCliente = new HashMap<String, String>();
	/**
	 * Holds a single entry, for the default code "0".
	 */
	private Map<String, String> supplierPerCliente = new HashMap<String, String>();

	/**
	 * Unlike the maps above, this one holds converter instances built once in the constructor.
	 * Every caller of getSaldoSuitabilityConverter with the same code therefore gets the same
	 * shared object.
	 */
	private Map<String, SaldoSuitabilityConverterI> saldoSeConverterPerCliente = new HashMap<String, SaldoSuitabilityConverterI>();
	
	private ClienteFactory(){
		// The property is read again on the next line. A null result skips the assignment and
		// keeps the default "0". If the read throws, the exception is logged at debug level
		// through NullLogger and the code falls back to "0".
		if(GestoreProperties.getInstance().getProperty("CLIENTE")!=null){
			try {
				cliente=GestoreProperties.getInstance().getProperty("CLIENTE");
			} catch (Exception e) {
				NullLogger.getLogger("").debug(null, e);
				cliente = CLIENTE_UBI;
			}
		}
		
		// The size is 53 so that index 52 exists for the "52" code. Each comparison ignores case,
		// and because every code differs, at most one flag ends up true. Index 9 is true for
		// either "9" or "CREDEM" in any mix of case. The map lookups in the getters do match case
		// exactly, however. For example, "credem" sets flag 9 but finds no map key, so
		// getControlloPrelimare throws.
		clienteCheckArray = new boolean[53];
		clienteCheckArray[0] = CLIENTE_UBI.equalsIgnoreCase(cliente);
		clienteCheckArray[1] = CLIENTE_BPER.equalsIgnoreCase(cliente);
		clienteCheckArray[2] = CLIENTE_PRM.equalsIgnoreCase(cliente);
		clienteCheckArray[3] = CLIENTE_CREVAL.equalsIgnoreCase(cliente);
		clienteCheckArray[4] = CLIENTE_BPM.equalsIgnoreCase(cliente);
		clienteCheckArray[5] = CLIENTE_ESPERIA.equalsIgnoreCase(cliente);
		clienteCheckArray[6] = CLIENTE_UCG.equalsIgnoreCase(cliente);
		clienteCheckArray[7] = CLIENTE_CORDUSIO.equalsIgnoreCase(cliente);
		clienteCheckArray[8] = CLIENTE_FIDEURAM.equalsIgnoreCase(cliente);
		clienteCheckArray[9] = CLIENTE_CREDEM.equalsIgnoreCase(cliente) || cliente.equalsIgnoreCase(CLIENTE_CREDEM2);
		clienteCheckArray[10] = CLIENTE_BANCAMARCHE.equalsIgnoreCase(cliente); 
		clienteCheckArray[11] = CLIENTE_ALLIANZ.equalsIgnoreCase(cliente); 
		clienteCheckArray[12] = CLIENTE_MPS.equalsIgnoreCase(cliente); 
		clienteCheckArray[13] = CLIENTE_POPBARI.equalsIgnoreCase(cliente); 
		clienteCheckArray[14] = CLIENTE_UNIPOL.equalsIgnoreCase(cliente); 
		clienteCheckArray[16] = CLIENTE_CARIGE.equalsIgnoreCase(cliente);
		clienteCheckArray[18] = CLIENTE_POSTE.equalsIgnoreCase(cliente);
		clienteCheckArray[20] = CLIENTE_ISP.equalsIgnoreCase(cliente);
		clienteCheckArray[21] = CLIENTE_WIDIBA.equalsIgnoreCase(cliente);
		clienteCheckArray[22] = CLIENTE_UNIPOLSAI.equalsIgnoreCase(cliente);
		clienteCheckArray[23] = CLIENTE_WEBANK.equalsIgnoreCase(cliente);
		clienteCheckArray[24] = CLIENTE_ING.equalsIgnoreCase(cliente);
		clienteCheckArray[25] = CLIENTE_UCG_MASSIVO.equalsIgnoreCase(cliente);
		clienteCheckArray[26] = CLIENTE_WW.equalsIgnoreCase(cliente);
		clienteCheckArray[52] = CLIENTE_DEMO52.equalsIgnoreCase(cliente);

		// Several codes share one class name; for example, "0", "5" and "7" all map to the base
		// ControlloPreliminareSuitability. Codes such as "20" or "22" get no entry here.
		controlloPreliminarePerCliente.put(CLIENTE_UBI, "eltavan.riskEngine.suitabilityEngine.supplier.controlli.impl.ControlloPreliminareSuitability");
		controlloPreliminarePerCliente.put(CLIENTE_BPM, "eltavan.riskEngine.suitabilityEngine.supplier.controlli.impl.ControlloPreliminareSuitability4");
		controlloPreliminarePerCliente.put(CLIENTE_BPER, "eltavan.riskEngine.suitabilityEngine.supplier.controlli.impl.ControlloPreliminareSuitability1");
		controlloPreliminarePerCliente.put(CLIENTE_PRM, "eltavan.riskEngine.suitabilityEngine.supplier.controlli.impl.ControlloPreliminareSuitability2");
		controlloPreliminarePerCliente.put(CLIENTE_CREVAL, "eltavan.riskEngine.suitabilityEngine.supplier.controlli.impl.ControlloPreliminareSuitability3");
		controlloPreliminarePerCliente.put(CLIENTE_UCG, "eltavan.riskEngine.suitabilityEngine.supplier.controlli.impl.ControlloPreliminareSuitability6");
		controlloPreliminarePerCliente.put(CLIENTE_FIDEURAM, "eltavan.riskEngine.suitabilityEngine.supplier.controlli.impl.ControlloPreliminareSuitability6");
		controlloPreliminarePerCliente.put(CLIENTE_ESPERIA, "eltavan.riskEngine.suitabilityEngine.supplier.controlli.impl.ControlloPreliminareSuitability");
		controlloPreliminarePerCliente.put(CLIENTE_CORDUSIO, "eltavan.riskEngine.suitabilityEngine.supplier.controlli.impl.ControlloPreliminareSuitability");
		controlloPreliminarePerCliente.put(CLIENTE_CREDEM, "eltavan.riskEngine.suitabilityEngine.supplier.controlli.impl.ControlloPreliminareSuitability9");
		controlloPreliminarePerCliente.put(CLIENTE_CREDEM2, "eltavan.riskEngine.suitabilityEngine.supplier.controlli.impl.ControlloPreliminareSuitability9");
		controlloPreliminarePerCliente.put(CLIENTE_BANCAMARCHE, "eltavan.riskEngine.suitabilityEngine.supplier.controlli.impl.ControlloPreliminareSuitability10");
		controlloPreliminarePerCliente.put(CLIENTE_ALLIANZ, "eltavan.riskEngine.suitabilityEngine.supplier.controlli.impl.ControlloPreliminareSuitability11");
		controlloPreliminarePerCliente.put(CLIENTE_DEMO52, "eltavan.riskEngine.suitabilityEngine.supplier.controlli.impl.ControlloPreliminareSuitability52");
		controlloPreliminarePerCliente.put(CLIENTE_MPS, "eltavan.riskEngine.suitabilityEngine.supplier.controlli.impl.ControlloPreliminareSuitability12");
		controlloPreliminarePerCliente.put(CLIENTE_POPBARI, "eltavan.riskEngine.suitabilityEngine.supplier.controlli.impl.ControlloPreliminareSuitability13");
		controlloPreliminarePerCliente.put(CLIENTE_UNIPOL, "eltavan.riskEngine.suitabilityEngine.supplier.controlli.impl.ControlloPreliminareSuitability14");
		controlloPreliminarePerCliente.put(CLIENTE_CARIGE, "eltavan.riskEngine.suitabilityEngine.supplier.controlli.impl.ControlloPreliminareSuitability16");
		controlloPreliminarePerCliente.put(CLIENTE_POSTE, "eltavan.riskEngine.suitabilityEngine.supplier.controlli.impl.ControlloPreliminareSuitability18");
		controlloPreliminarePerCliente.put(CLIENTE_WIDIBA, "eltavan.riskEngine.suitabilityEngine.supplier.controlli.impl.ControlloPreliminareSuitability21");
		
		// Only codes "12" and "21" have a benefit preliminary check.
		controlloBeneficioPreliminarePerCliente.put(CLIENTE_MPS, "eltavan.riskEngine.suitabilityEngine.supplier.controlli.impl.ControlloPreliminareBeneficio12");
		controlloBeneficioPreliminarePerCliente.put(CLIENTE_WIDIBA, "eltavan.riskEngine.suitabilityEngine.supplier.controlli.impl.ControlloPreliminareBeneficio21");
		
		// As with the preliminary checks, codes can share a class. For example, "0" and "5" both
		// map to ParametriCatalogo, while "7" has its own class.
		parametroCatalogoPerCliente.put(CLIENTE_UBI, "eltavan.riskEngine.suitabilityEngine.model.governance.impl.ParametriCatalogo");
		parametroCatalogoPerCliente.put(CLIENTE_BPM, "eltavan.riskEngine.suitabilityEngine.model.governance.impl.ParametriCatalogo4");
		parametroCatalogoPerCliente.put(CLIENTE_BPER, "eltavan.riskEngine.suitabilityEngine.model.governance.impl.ParametriCatalogo1");
		parametroCatalogoPerCliente.put(CLIENTE_PRM, "eltavan.riskEngine.suitabilityEngine.model.governance.impl.ParametriCatalogo2");
		parametroCatalogoPerCliente.put(CLIENTE_CREVAL, "eltavan.riskEngine.suitabilityEngine.model.governance.impl.ParametriCatalogo3");
		parametroCatalogoPerCliente.put(CLIENTE_ESPERIA, "eltavan.riskEngine.suitabilityEngine.model.governance.impl.ParametriCatalogo");
		parametroCatalogoPerCliente.put(CLIENTE_UCG, "eltavan.riskEngine.suitabilityEngine.model.governance.impl.ParametriCatalogo6");
		parametroCatalogoPerCliente.put(CLIENTE_FIDEURAM, "eltavan.riskEngine.suitabilityEngine.model.governance.impl.ParametriCatalogo6");
		parametroCatalogoPerCliente.put(CLIENTE_CORDUSIO, "eltavan.riskEngine.suitabilityEngine.model.governance.impl.ParametriCatalogo7");
		parametroCatalogoPerCliente.put(CLIENTE_CREDEM, "eltavan.riskEngine.suitabilityEngine.model.governance.impl.ParametriCatalogo9");
		parametroCatalogoPerCliente.put(CLIENTE_CREDEM2, "eltavan.riskEngine.suitabilityEngine.model.governance.impl.ParametriCatalogo9");
		parametroCatalogoPerCliente.put(CLIENTE_BANCAMARCHE, "eltavan.riskEngine.suitabilityEngine.model.governance.impl.ParametriCatalogo10");
		parametroCatalogoPerCliente.put(CLIENTE_ALLIANZ, "eltavan.riskEngine.suitabilityEngine.model.governance.impl.ParametriCatalogo11");
		parametroCatalogoPerCliente.put(CLIENTE_MPS, "eltavan.riskEngine.suitabilityEngine.model.governance.impl.ParametriCatalogo12");
		parametroCatalogoPerCliente.put(CLIENTE_DEMO52, "eltavan.riskEngine.suitabilityEngine.model.governance.impl.ParametriCatalogo52");
		parametroCatalogoPerCliente.put(CLIENTE_POPBARI, "eltavan.riskEngine.suitabilityEngine.model.governance.impl.ParametriCatalogo13");
		parametroCatalogoPerCliente.put(CLIENTE_UNIPOL, "eltavan.riskEngine.suitabilityEngine.model.governance.impl.ParametriCatalogo14");
		parametroCatalogoPerCliente.put(CLIENTE_CARIGE, "eltavan.riskEngine.suitabilityEngine.model.governance.impl.ParametriCatalogo16");
		parametroCatalogoPerCliente.put(CLIENTE_POSTE, "eltavan.riskEngine.suitabilityEngine.model.governance.impl.ParametriCatalogo18");
		parametroCatalogoPerCliente.put(CLIENTE_WIDIBA, "eltavan.riskEngine.suitabilityEngine.model.governance.impl.ParametriCatalogo21");
		
		supplierPerCliente.put(CLIENTE_UBI, "eltavan.riskEngine.suitabilityEngine.supplier.SupplierSuitability");
		
		// Codes without an entry here, such as "2", "4" or "12", get null back from
		// getSaldoSuitabilityConverter.
		saldoSeConverterPerCliente.put(CLIENTE_UBI, new SaldoSuitabilityConverter0());
		saldoSeConverterPerCliente.put(CLIENTE_BPER, new SaldoSuitabilityConverter1());
		saldoSeConverterPerCliente.put(CLIENTE_POPBARI, new SaldoSuitabilityConverter13());
		saldoSeConverterPerCliente.put(CLIENTE_UNIPOL, new SaldoSuitabilityConverter14());
		saldoSeConverterPerCliente.put(CLIENTE_CARIGE, new SaldoSuitabilityConverter16());
		saldoSeConverterPerCliente.put(CLIENTE_POSTE, new SaldoSuitabilityConverter18());
		saldoSeConverterPerCliente.put(CLIENTE_CREVAL, new SaldoSuitabilityConverter3());
		saldoSeConverterPerCliente.put(CLIENTE_WIDIBA, new SaldoSuitabilityConverter21());
	}
	
	/**
	 * The instance is normally already set by the field initialiser. The synchronized block only
	 * runs after cleanUp, and the second null check stops two threads that both saw null from
	 * building two instances. The rebuild re-reads "CLIENTE", so a changed property takes effect
	 * then.
	 */
	public static ClienteFactory getInstance() {
		if(instance==null){
			synchronized (ClienteFactory.class) {
				if(instance==null){
					instance = new ClienteFactory();
				}
			}
		}
		return  instance;
	}

	/**
	 * Returns the shared converter stored for the exact code, or null when the code has none. This
	 * getter does not throw.
	 */
	public SaldoSuitabilityConverterI getSaldoSuitabilityConverter(){
		return saldoSeConverterPerCliente.get(cliente);
	}
	
	/**
	 * Builds a new object on every call. The class name comes from an exact-case lookup, and an
	 * absent entry raises IllegalArgumentException. Its message asks for the client variable to be
	 * set in the configuration file.
	 */
	public ParametriCatalogoSuitabilityI getParametroCatalogo(){
		String className = parametroCatalogoPerCliente.get(cliente);
		
		if(null==className)
			throw new IllegalArgumentException("Impostare la variabile cliente nel file di configurazione");
		
		// The cast to ParametriCatalogoSuitabilityI relies on every class named in
		// parametroCatalogoPerCliente implementing that interface. Otherwise a ClassCastException
		// surfaces here.
		return (ParametriCatalogoSuitabilityI)CodeUtility.createNewInstance(className);
	}
	
	/**
	 * Works like getParametroCatalogo but reads controlloPreliminarePerCliente. It likewise builds
	 * a new check on each call and throws IllegalArgumentException for codes with no entry.
	 */
	public ControlloSuitabilityI getControlloPrelimare(){
		String className = controlloPreliminarePerCliente.get(cliente);
		if(null==className)
			throw new IllegalArgumentException("Impostare la variabile cliente nel file di configurazione");
		
		return (ControlloSuitabilityI)CodeUtility.createNewInstance(className);
	}
	
	/**
	 * There is no null guard here, unlike the two getters above. For any code other than "12" and
	 * "21", the null class name goes straight to createNewInstance.
	 */
	public ControlloSuitabilityI getControlloBeneficioPrelimare(){
		String className = controlloBeneficioPreliminarePerCliente.get(cliente);
		return (ControlloSuitabilityI)CodeUtility.createNewInstance(className);
	}
	
	/**
	 * Chooses the class from the flags, not from a map, and returns a new instance on each call.
	 * Only one flag can be true, so the order of the tests does not change the result. Every code
	 * not listed falls to the base ControlloParametriMifid; for example, "0", "12" and "21" all
	 * get that class.
	 */
	public ControlloSuitabilityI getControlloMifid(){
		ControlloSuitabilityI ret;
		
		if (isClienteBPM()) {
			ret = new ControlloParametriMifid4 ();
		}else if(isClienteCREDEM()){
			ret = new ControlloParametriMifid9();
		}else if(isClienteDEMO52()){
			ret = new ControlloParametriMifid52();
		}else if (isClienteUCG()){
			ret = new ControlloParametriMifid6();
		}else if (isClienteBANCAMARCHE()){
			ret = new ControlloParametriMifid10();
		}else if (isClientePOPBARI()){
			ret = new ControlloParametriMifid13();
		}else if (isClienteCARIGE()) {
			ret = new ControlloParametriMifid16();
		}else{
			ret = new ControlloParametriMifid();
		}
		return ret;
	}
	
	/**
	 * The isCliente methods only read flags fixed in the constructor. They change only after
	 * cleanUp and a rebuild through getInstance.
	 */
	public boolean isClienteUBI() {
		return clienteCheckArray[0];
	}

	public boolean isClienteBPER() {
		return clienteCheckArray[1];
	}

	public boolean isClientePRM() {
		return clienteCheckArray[2];
	}

	public boolean isClienteCREVAL() {
		return clienteCheckArray[3];
	}

	public boolean isClienteBPM() {
		return clienteCheckArray[4];
	}

	public boolean isClienteESPERIA() {
		return clienteCheckArray[5];
	}

	public boolean isClienteUCG() {
		return clienteCheckArray[6];
	}

	public boolean isClienteCORDUSIO() {
		return clienteCheckArray[7];
	}

	/**
	 * Index 8 belongs to a word code rather than to the numeric code "8", which the class does not
	 * define.
	 */
	public boolean isClienteFIDEURAM() {
		return clienteCheckArray[8];
	}

	public boolean isClienteCREDEM() {
		return clienteCheckArray[9];
	}

	public boolean isClienteBANCAMARCHE() {
		return clienteCheckArray[10];
	}

	/**
	 * Index 11 likewise belongs to a word code.
	 */
	public boolean isClienteALLIANZ() {
		return clienteCheckArray[11];
	}

	public boolean isClienteMPS() {
		return clienteCheckArray[12];
	}

	public boolean isClientePOPBARI() {
		return clienteCheckArray[13];
	}

	public boolean isClienteUNIPOL() {
		return clienteCheckArray[14];
	}

	public boolean isClienteCARIGE() {
		// Indexes 15, 17 and 19 are skipped between the checks, so the index must be read from the
		// constructor and not counted.
		return clienteCheckArray[16];
	}

	public boolean isClientePOSTE(){
		return clienteCheckArray[18];
	}
	
	public boolean isClienteISP(){
		return clienteCheckArray[20];
	}

	public boolean isClienteWIDIBA(){
		return clienteCheckArray[21];
	}
	
	public boolean isClienteUNIPOLSAI(){
		return clienteCheckArray[22];
	}
	
	public boolean isClienteWEBANK(){
		return clienteCheckArray[23];
	}
	
	public boolean isClienteING(){
		return clienteCheckArray[24];
	}
	
	public boolean isClienteUCGMASSIVO(){
		return clienteCheckArray[25];
	}
	public boolean isClienteWW(){
		return clienteCheckArray[26];
	}
	
	public boolean isClienteDEMO52(){
		// 52 is the highest index, which is why the array has 53 slots.
		return clienteCheckArray[52];
	}
	
	/**
	 * Only the static reference is cleared. Callers already holding the old instance keep its code
	 * and maps, while the next getInstance call builds a fresh one from the current property.
	 */
	public static void cleanUp() {
		instance = null;
	}
	


}
