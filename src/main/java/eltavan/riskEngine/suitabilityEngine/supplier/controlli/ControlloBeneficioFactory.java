/*
 * Builds, once per instance, a table from eight group codes to the ordered lists of benefit-check
 * classes for those groups, and hands out newly built check objects for a given code. The
 * constructor fills the table and getControlli reads it, so the lookup is fixed after
 * construction. One shared instance is created when the class is initialized. getInstance returns
 * it, and builds a new one only after cleanUp has cleared it. Each call to getControlli creates
 * new objects, so no check object is shared between two calls.
 */
package eltavan.riskEngine.suitabilityEngine.supplier.controlli;

import it.eltavan.utility.ArrayUtil;
import it.eltavan.utility.NullLogger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import eltavan.riskEngine.suitabilityEngine.supplier.controlli.impl.ControlloBeneficioConcentrazioneComplessi12_1;
import eltavan.riskEngine.suitabilityEngine.supplier.controlli.impl.ControlloBeneficioConcentrazioneComplessi12_2;
import eltavan.riskEngine.suitabilityEngine.supplier.controlli.impl.ControlloBeneficioConcentrazioneComplessi21_1;
import eltavan.riskEngine.suitabilityEngine.supplier.controlli.impl.ControlloBeneficioConcentrazioneComplessi21_2;
import eltavan.riskEngine.suitabilityEngine.supplier.controlli.impl.ControlloBeneficioRischioCredito12_1;
import eltavan.riskEngine.suitabilityEngine.supplier.controlli.impl.ControlloBeneficioRischioCredito12_2;
import eltavan.riskEngine.suitabilityEngine.supplier.controlli.impl.ControlloBeneficioRischioCredito21_1;
import eltavan.riskEngine.suitabilityEngine.supplier.controlli.impl.ControlloBeneficioRischioCredito21_2;
import eltavan.riskEngine.suitabilityEngine.supplier.controlli.impl.ControlloBeneficioRischioMercato12_1;
import eltavan.riskEngine.suitabilityEngine.supplier.controlli.impl.ControlloBeneficioRischioMercato12_2;
import eltavan.riskEngine.suitabilityEngine.supplier.controlli.impl.ControlloBeneficioRischioMercato12_3;
import eltavan.riskEngine.suitabilityEngine.supplier.controlli.impl.ControlloBeneficioRischioMercato12_4;
import eltavan.riskEngine.suitabilityEngine.supplier.controlli.impl.ControlloBeneficioRischioMercato21_1;
import eltavan.riskEngine.suitabilityEngine.supplier.controlli.impl.ControlloBeneficioRischioMercato21_2;
import eltavan.riskEngine.suitabilityEngine.supplier.controlli.impl.ControlloBeneficioRischioMercato21_3;
import eltavan.riskEngine.suitabilityEngine.supplier.controlli.impl.ControlloBeneficioRischioMercato21_4;
import eltavan.riskEngine.suitabilityEngine.supplier.controlli.impl.ControlloBeneficioTMD12_1;
import eltavan.riskEngine.suitabilityEngine.supplier.controlli.impl.ControlloBeneficioTMD12_2;
import eltavan.riskEngine.suitabilityEngine.supplier.controlli.impl.ControlloBeneficioTMD21_1;
import eltavan.riskEngine.suitabilityEngine.supplier.controlli.impl.ControlloBeneficioTMD21_2;

public class ControlloBeneficioFactory {

	// Singleton
	private static ControlloBeneficioFactory instance = new ControlloBeneficioFactory();

	/**
	 * Keyed by the group codes below. Each value lists the check classes in the order they are
	 * instantiated and returned. The raw Class type means the cast to ControlloBeneficioI happens
	 * only at instantiation time in getControlli.
	 */
	private Map<String, List<Class>> controlliBeneficioMap = new HashMap<String, List<Class>>();

	// MIGLIORAMENTO 12
	public static final String CONTROLLO_RISCHIO_MERCATO_12 = "RMMIGL_12";
	public static final String CONTROLLO_RISCHIO_CREDITO_12 = "RCMIGL_12";
	public static final String CONTROLLO_TMD_12 = "TMDMIGL_12";
	public static final String CONTROLLO_CONCENTRAZIONE_COMPLESSI_12 = "RCONCCOMPL_12";

	// MIGLIORAMENTO 21
	public static final String CONTROLLO_RISCHIO_MERCATO_21 = "RMMIGL_21";
	public static final String CONTROLLO_RISCHIO_CREDITO_21 = "RCMIGL_21";
	public static final String CONTROLLO_TMD_21 = "TMDMIGL_21";
	public static final String CONTROLLO_CONCENTRAZIONE_COMPLESSI_21 = "RCONCCOMPL_21";

	// CONTROLLI MIGLIORAMENTO 12
	public final static String CONTROLLO_RISCHIO_MERCATO_12_1 = "RM_1";
	/**
	 * These single-check codes are not keys of controlliBeneficioMap, so passing for example
	 * CONTROLLO_RISCHIO_MERCATO_12_2 to getControlli returns an empty list.
	 */
	public final static String CONTROLLO_RISCHIO_MERCATO_12_2 = "RM_2";
	public final static String CONTROLLO_RISCHIO_MERCATO_12_3 = "RM_3";
	public final static String CONTROLLO_RISCHIO_MERCATO_12_4 = "RM_4";

	public final static String CONTROLLO_RISCHIO_CREDITO_12_1 = "RC_1";
	public final static String CONTROLLO_RISCHIO_CREDITO_12_2 = "RC_2";

	public final static String CONTROLLO_TMD_12_1 = "TMD_1";
	public final static String CONTROLLO_TMD_12_2 = "TMD_2";

	public final static String CONTROLLO_CONCENTRAZIONE_COMPLESSI_12_1 = "CPC_1";
	public final static String CONTROLLO_CONCENTRAZIONE_COMPLESSI_12_2 = "CPC_2";

	/**
	 * Order is the 12 group first, then the 21 group, each as concentration, credit, market, TMD.
	 * codiciControllo exposes the codes in this order.
	 */
	private static final String[] codiciControlloArray = { CONTROLLO_CONCENTRAZIONE_COMPLESSI_12, CONTROLLO_RISCHIO_CREDITO_12, CONTROLLO_RISCHIO_MERCATO_12, CONTROLLO_TMD_12,
			CONTROLLO_CONCENTRAZIONE_COMPLESSI_21, CONTROLLO_RISCHIO_CREDITO_21, CONTROLLO_RISCHIO_MERCATO_21, CONTROLLO_TMD_21 };
	public static final List<String> codiciControllo = ArrayUtil.fromArrayToList(codiciControlloArray);

	/**
	 * Private, so instances come only from the static field initializer and from getInstance after
	 * cleanUp. Within each list, the order of add calls is the order of the checks returned by
	 * getControlli.
	 */
	private ControlloBeneficioFactory() {

		// 12
		List<Class> listaControlliRM12 = new ArrayList<Class>();
		listaControlliRM12.add(ControlloBeneficioRischioMercato12_1.class);
		listaControlliRM12.add(ControlloBeneficioRischioMercato12_2.class);
		listaControlliRM12.add(ControlloBeneficioRischioMercato12_3.class);
		listaControlliRM12.add(ControlloBeneficioRischioMercato12_4.class);
		// The market-risk group registers four checks; every other group in this constructor
		// registers two.
		controlliBeneficioMap.put(CONTROLLO_RISCHIO_MERCATO_12, listaControlliRM12);

		List<Class> listaControlliRC12 = new ArrayList<Class>();
		listaControlliRC12.add(ControlloBeneficioRischioCredito12_1.class);
		listaControlliRC12.add(ControlloBeneficioRischioCredito12_2.class);
		controlliBeneficioMap.put(CONTROLLO_RISCHIO_CREDITO_12, listaControlliRC12);

		List<Class> listaControlliTMD12 = new ArrayList<Class>();
		listaControlliTMD12.add(ControlloBeneficioTMD12_1.class);
		listaControlliTMD12.add(ControlloBeneficioTMD12_2.class);
		controlliBeneficioMap.put(CONTROLLO_TMD_12, listaControlliTMD12);

		List<Class> listaControlliConcCompl2 = new ArrayList<Class>();
		listaControlliConcCompl2.add(ControlloBeneficioConcentrazioneComplessi12_1.class);
		listaControlliConcCompl2.add(ControlloBeneficioConcentrazioneComplessi12_2.class);
		controlliBeneficioMap.put(CONTROLLO_CONCENTRAZIONE_COMPLESSI_12, listaControlliConcCompl2);

		// 21
		List<Class> listaControlliRM21 = new ArrayList<Class>();
		listaControlliRM21.add(ControlloBeneficioRischioMercato21_1.class);
		listaControlliRM21.add(ControlloBeneficioRischioMercato21_2.class);
		listaControlliRM21.add(ControlloBeneficioRischioMercato21_3.class);
		listaControlliRM21.add(ControlloBeneficioRischioMercato21_4.class);
		controlliBeneficioMap.put(CONTROLLO_RISCHIO_MERCATO_21, listaControlliRM21);

		List<Class> listaControlliRC21 = new ArrayList<Class>();
		listaControlliRC21.add(ControlloBeneficioRischioCredito21_1.class);
		listaControlliRC21.add(ControlloBeneficioRischioCredito21_2.class);
		controlliBeneficioMap.put(CONTROLLO_RISCHIO_CREDITO_21, listaControlliRC21);

		List<Class> listaControlliTMD21 = new ArrayList<Class>();
		listaControlliTMD21.add(ControlloBeneficioTMD21_1.class);
		listaControlliTMD21.add(ControlloBeneficioTMD21_2.class);
		controlliBeneficioMap.put(CONTROLLO_TMD_21, listaControlliTMD21);

		List<Class> listaControlliConcComp21 = new ArrayList<Class>();
		listaControlliConcComp21.add(ControlloBeneficioConcentrazioneComplessi21_1.class);
		listaControlliConcComp21.add(ControlloBeneficioConcentrazioneComplessi21_2.class);
		controlliBeneficioMap.put(CONTROLLO_CONCENTRAZIONE_COMPLESSI_21, listaControlliConcComp21);

	}

	/**
	 * Usually returns the instance created at class initialization. The null branch runs only
	 * after cleanUp. Checking again inside the synchronized block means two threads that both see
	 * null still build a single new instance between them.
	 */
	public static ControlloBeneficioFactory getInstance() {
		if (instance == null) {
			synchronized (ControlloBeneficioFactory.class) {
				if (instance == null) {
					instance = new ControlloBeneficioFactory();
				}
			}
		}

		return instance;
	}

	/**
	 * A null or unregistered code gives an empty list, not null. The try wraps the whole loop, so
	 * if the class at position k cannot be instantiated, the list holds only the first k checks.
	 * The failure is logged at debug level and not rethrown. A registered class that does not
	 * implement ControlloBeneficioI fails the cast with a ClassCastException, which is not caught
	 * here.
	 */
	public List<ControlloBeneficioI> getControlli(String codiceControllo) {
		List<ControlloBeneficioI> controlliBeneficio = new ArrayList<ControlloBeneficioI>();
		List<Class> controlli = controlliBeneficioMap.get(codiceControllo);

		if (controlli != null) {
			try {
				for (Class c : controlli) {
					// Needs an accessible no-argument constructor on each registered class. Any
					// exception thrown by that constructor itself is passed on by
					// Class.newInstance, not caught by the two handlers below.
					controlliBeneficio.add((ControlloBeneficioI) c.newInstance());
				}
			} catch (InstantiationException e) {
				NullLogger.getLogger("").debug(e);
			} catch (IllegalAccessException e) {
				NullLogger.getLogger("").debug(e);
			}
		}

		return controlliBeneficio;

	}

	/**
	 * Only clears the static reference. Callers that already hold the old instance keep using its
	 * map, and the next getInstance call builds a new map.
	 */
	public static void cleanUp() {
		instance = null;
	}

}
