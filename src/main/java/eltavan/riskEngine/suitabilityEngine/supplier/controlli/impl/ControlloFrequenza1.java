package eltavan.riskEngine.suitabilityEngine.supplier.controlli.impl;

import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Logger;

import eltavan.riskEngine.suitabilityEngine.model.ParametriMifid;
import eltavan.riskEngine.suitabilityEngine.model.RichiestaSuitability;
import eltavan.riskEngine.suitabilityEngine.model.RisultatoControlloCompleto;
import eltavan.riskEngine.suitabilityEngine.model.governance.impl.ProfiloTolleranza;
import eltavan.riskEngine.suitabilityEngine.supplier.GestoreSuitability;
import eltavan.riskEngine.suitabilityEngine.supplier.controlli.ControlloSuitabilityI;

/**
 * Implementa il controllo frequenza 1.<br>
 * <ul>
 * <li><strong>numOperazioniLoad</strong>: numero di operazioni della richiesta corrente di tipo load</li>
 * <li><strong>numOperazioniNoLoad</strong>: numero di operazioni della richiesta corrente di tipo noload</li>
 * <li><strong>numOperazioniFrequenzaMMLoad</strong>: numero di operazione nel mese solare di tipo load</li>
 * <li><strong>numOperazioniFrequenzaMMNoLoad</strong>: numero di operazione nel mese solare di tipo noload</li>
 * <li><strong>numOperazioniFrequenzaYYYYLoad</strong>: numero di operazione nell'anno solare di tipo load</li>
 * <li><strong>numOperazioniFrequenzaYYYYNoLoad</strong>: numero di operazione nell'anno solare di tipo noload</li>
 * </ul>
 */
public class ControlloFrequenza1 extends AbstractControlloSuitability implements ControlloSuitabilityI {

	/** LOGGER. */
	private static final Logger LOGGER = Logger.getLogger(ControlloFrequenza1.class);

	/** N. operazioni effettuate nel MM-AAAA della richiesta di tipo LOAD. */
	public static final String PARAM_KEY_NUM_OPERAZIONI_FREQ_MM_LOAD = "numOperazioniFrequenzaMMLoad";

	/** N. operazioni effettuate nel MM-AAAA della richiesta di tipo NO LOAD. */
	public static final String PARAM_KEY_NUM_OPERAZIONI_FREQ_MM_NOLOAD = "numOperazioniFrequenzaMMNoLoad";

	/** N. operazioni effettuate nel YYYY della richiesta di tipo LOAD. */
	public static final String PARAM_KEY_NUM_OPERAZIONI_FREQ_YYYY_LOAD = "numOperazioniFrequenzaYYYYLoad";

	/** N. operazioni effettuate nel YYYY della richiesta di tipo NO LOAD. */
	public static final String PARAM_KEY_NUM_OPERAZIONI_FREQ_YYYY_NOLOAD = "numOperazioniFrequenzaYYYYNoLoad";

	/** N. operazioni della richiesta corrente di tipo LOAD. */
	public static final String PARAM_KEY_NUM_OPERAZIONI_LOAD = "numOperazioniLoad";

	/** N. operazioni della richiesta corrente di tipo NO LOAD. */
	public static final String PARAM_KEY_NUM_OPERAZIONI_NOLOAD = "numOperazioniNoLoad";

	/** copertura positiva. */
	private static final int COPERTURA_POSITIVA = 1;

	/** valore assunto dal numero delle operazioni se non e' valido. */
	private static final int NON_VALIDO = -1;

	/** prefisso del messaggio di errore per parametro non valido. */
	private static final String ERRORE_INPUT = "parametro non valido ";

	/**
	 * Costruttore di default.
	 */
	public ControlloFrequenza1() {
		super();
		COD = "FREQ_1";
	}

	/* (non-Javadoc)
	 * @see eltavan.riskEngine.suitabilityEngine.supplier.controlli.ControlloSuitabilityI#eseguiCheck(
	 *  eltavan.riskEngine.suitabilityEngine.model.RichiestaSuitability)
	 */
	@Override
	public RisultatoControlloCompleto eseguiCheck(RichiestaSuitability richiesta) {

		// All four thresholds come from the tolerance profile selected by the request's risk and
		// are truncated to int, so a configured 4.9 acts as 4.
		int sogliaOperazioniFrequenzaMMLoad = getSogliaOperazioniFrequenzaMMLoad(richiesta);
		int sogliaOperazioniFrequenzaMMNoLoad = getSogliaOperazioniFrequenzaMMNoLoad(richiesta);
		int sogliaOperazioniFrequenzaYYYYLoad = getSogliaOperazioniFrequenzaYYYYLoad(richiesta);
		int sogliaOperazioniFrequenzaYYYYNoLoad = getSogliaOperazioniFrequenzaYYYYNoLoad(richiesta);

		// This collects each failing group ("NOLOAD", "LOAD") mapped to FALSE, and is only sent on
		// when the outcome is 2.
		Map<String, Object> dettaglioControlloFallito = new HashMap<String, Object>();

		// Every counter must parse as an integer. -1 marks an unparseable or missing value and
		// aborts the check with IllegalArgumentException naming the key, so a literal "-1" in
		// input is rejected too.
		int opLoad = getNumOperazioniLoad(richiesta);
		if (opLoad == NON_VALIDO) {
			throw new IllegalArgumentException(ERRORE_INPUT + PARAM_KEY_NUM_OPERAZIONI_LOAD);
		}
		int opNoLoad = getNumOperazioniNoLoad(richiesta);
		if (opNoLoad == NON_VALIDO) {
			throw new IllegalArgumentException(ERRORE_INPUT + PARAM_KEY_NUM_OPERAZIONI_NOLOAD);
		}

		int numOperazioniFrequenzaMMLoad = getNumOperazioniFrequenzaMMLoad(richiesta);
		if (numOperazioniFrequenzaMMLoad == NON_VALIDO) {
			throw new IllegalArgumentException(ERRORE_INPUT + PARAM_KEY_NUM_OPERAZIONI_FREQ_MM_LOAD);
		}
		int numOperazioniFrequenzaMMNoLoad = getNumOperazioniFrequenzaMMNoLoad(richiesta);
		if (numOperazioniFrequenzaMMNoLoad == NON_VALIDO) {
			throw new IllegalArgumentException(ERRORE_INPUT + PARAM_KEY_NUM_OPERAZIONI_FREQ_MM_NOLOAD);
		}
		int numOperazioniFrequenzaYYYYLoad = getNumOperazioniFrequenzaYYYYLoad(richiesta);
		if (numOperazioniFrequenzaYYYYLoad == NON_VALIDO) {
			throw new IllegalArgumentException(ERRORE_INPUT + PARAM_KEY_NUM_OPERAZIONI_FREQ_YYYY_LOAD);
		}
		int numOperazioniFrequenzaYYYYNoLoad = getNumOperazioniFrequenzaYYYYNoLoad(richiesta);
		if (numOperazioniFrequenzaYYYYNoLoad == NON_VALIDO) {
			throw new IllegalArgumentException(ERRORE_INPUT + PARAM_KEY_NUM_OPERAZIONI_FREQ_YYYY_NOLOAD);
		}

		// Outcome 0 passes and 2 fails. The thresholds of a group are evaluated only when the request
		// carries operations of that group. A group fails when its past count plus the current operations
		// exceeds the monthly or the yearly threshold. For example, 3 monthly no-load plus 2
		// current against a threshold of 4 gives 5 > 4, which fails.
		int esitoControllo = 0;
		if (opNoLoad > 0) {
			if (numOperazioniFrequenzaMMNoLoad + opNoLoad > sogliaOperazioniFrequenzaMMNoLoad
					|| numOperazioniFrequenzaYYYYNoLoad + opNoLoad > sogliaOperazioniFrequenzaYYYYNoLoad) {
				esitoControllo = 2;
				dettaglioControlloFallito.put("NOLOAD", Boolean.FALSE);
			}
		}
		// The load group is tested whether or not no-load failed, so both failures are recorded.
		if (opLoad > 0) {
			if (numOperazioniFrequenzaMMLoad + opLoad > sogliaOperazioniFrequenzaMMLoad
					|| numOperazioniFrequenzaYYYYLoad + opLoad > sogliaOperazioniFrequenzaYYYYLoad) {
				esitoControllo = 2;
				dettaglioControlloFallito.put("LOAD", Boolean.FALSE);
			}
		}

		if (esitoControllo == 0) {
			// Both branches report value 0 and coverage 1. The failing one adds description code
			// "09" and forwards the detail map.
			setRisultatoConDescrizione(0, Double.valueOf(0), Double.valueOf(1), null);
		} else {
			setRisultatoConDescrizione(2, Double.valueOf(0),
					Double.valueOf(1), "09", Integer.valueOf(0), Integer.valueOf(0));
			valorizzaGenericDataFEM3(dettaglioControlloFallito);
		}
		return risultato;
	}

	/**
	 * Recupera il numero di operazioni dal parametro.
	 * @param r
	 * @return numero di operazioni, -1 se non valido
	 */
	public static int getNumOperazioniFrequenzaMMLoad(final RichiestaSuitability r) {
		// Integer.parseInt throws NumberFormatException on a null or non-numeric parameter, so
		// these cases return -1 after logging. The other counter getters behave the same way.
		int ret = NON_VALIDO;
		try {
			ret = Integer.parseInt(r.getParametriMifid().getParamByKey(PARAM_KEY_NUM_OPERAZIONI_FREQ_MM_LOAD));
		} catch (NumberFormatException e) {
			LOGGER.error(e);
		}
		return ret;
	}

	/**
	 * Recupera il numero di operazioni dal parametro.
	 * @param r
	 * @return numero di operazioni, -1 se non valido
	 */
	public static int getNumOperazioniFrequenzaMMNoLoad(final RichiestaSuitability r) {
		int ret = NON_VALIDO;
		try {
			ret = Integer.parseInt(r.getParametriMifid().getParamByKey(PARAM_KEY_NUM_OPERAZIONI_FREQ_MM_NOLOAD));
		} catch (NumberFormatException e) {
			LOGGER.error(e);
		}
		return ret;
	}

	/**
	 * Recupera il numero di operazioni dal parametro.
	 * @param r
	 * @return numero di operazioni, -1 se non valido
	 */
	public static int getNumOperazioniFrequenzaYYYYLoad(final RichiestaSuitability r) {
		int ret = NON_VALIDO;
		try {
			ret = Integer.parseInt(r.getParametriMifid().getParamByKey(PARAM_KEY_NUM_OPERAZIONI_FREQ_YYYY_LOAD));
		} catch (NumberFormatException e) {
			LOGGER.error(e);
		}
		return ret;
	}

	/**
	 * Recupera il numero di operazioni dal parametro.
	 * @param r
	 * @return numero di operazioni, -1 se non valido
	 */
	public static int getNumOperazioniFrequenzaYYYYNoLoad(final RichiestaSuitability r) {
		int ret = NON_VALIDO;
		try {
			ret = Integer.parseInt(r.getParametriMifid().getParamByKey(PARAM_KEY_NUM_OPERAZIONI_FREQ_YYYY_NOLOAD));
		} catch (NumberFormatException e) {
			LOGGER.error(e);
		}
		return ret;
	}

	/**
	 * Recupera il numero di operazioni dal parametro.
	 * @param r
	 * @return numero di operazioni, -1 se non valido
	 */
	public static int getNumOperazioniLoad(final RichiestaSuitability r) {
		int ret = NON_VALIDO;
		try {
			ret = Integer.parseInt(r.getParametriMifid().getParamByKey(PARAM_KEY_NUM_OPERAZIONI_LOAD));
		} catch (NumberFormatException e) {
			LOGGER.error(e);
		}
		return ret;
	}

	/**
	 * Recupera il numero di operazioni dal parametro.
	 * @param r
	 * @return numero di operazioni, -1 se non valido
	 */
	public static int getNumOperazioniNoLoad(final RichiestaSuitability r) {
		int ret = NON_VALIDO;
		try {
			ret = Integer.parseInt(r.getParametriMifid().getParamByKey(PARAM_KEY_NUM_OPERAZIONI_NOLOAD));
		} catch (NumberFormatException e) {
			LOGGER.error(e);
		}
		return ret;
	}

	/**
	 * Recupera la soglia relativa al parametro Load.
	 * @param r
	 * @return soglia
	 */
	public static int getSogliaOperazioniFrequenzaMMLoad(final RichiestaSuitability r) {
		// This uses the default parameter set, not a per-bank one. The monthly load threshold is
		// read from sogliaLiqCopertura, and each of the four getters maps to a different profile
		// field.
		GestoreSuitability gs = GestoreSuitability.getInstance();
		ParametriMifid parametriMifid = r.getParametriMifid();
		ProfiloTolleranza profiloRischio = (ProfiloTolleranza) (gs.getParametri()).getProfiloTolleranza(parametriMifid
				.getRischio());
		return new Double(profiloRischio.getSogliaLiqCopertura()).intValue();
	}

	/**
	 * Recupera la soglia relativa al parametro noLoad.
	 * @param r
	 * @return soglia
	 */
	public static int getSogliaOperazioniFrequenzaMMNoLoad(final RichiestaSuitability r) {
		GestoreSuitability gs = GestoreSuitability.getInstance();
		ParametriMifid parametriMifid = r.getParametriMifid();
		ProfiloTolleranza profiloRischio = (ProfiloTolleranza) (gs.getParametri()).getProfiloTolleranza(parametriMifid
				.getRischio());
		// The monthly no-load threshold is read from sogliaLiqCoperturaAcquisto.
		return new Double(profiloRischio.getSogliaLiqCoperturaAcquisto()).intValue();
	}

	/**
	 * Recupera la soglia relativa al parametro Load.
	 * @param r
	 * @return soglia
	 */
	public static int getSogliaOperazioniFrequenzaYYYYLoad(final RichiestaSuitability r) {
		GestoreSuitability gs = GestoreSuitability.getInstance();
		ParametriMifid parametriMifid = r.getParametriMifid();
		ProfiloTolleranza profiloRischio = (ProfiloTolleranza) (gs.getParametri()).getProfiloTolleranza(parametriMifid
				.getRischio());
		// The yearly load threshold is read from sogliaVarCoperturaOrig.
		return new Double(profiloRischio.getSogliaVarCoperturaOrig()).intValue();
	}

	/**
	 * Recupera la soglia relativa al parametro noLoad.
	 * @param r
	 * @return soglia
	 */
	public static int getSogliaOperazioniFrequenzaYYYYNoLoad(final RichiestaSuitability r) {
		GestoreSuitability gs = GestoreSuitability.getInstance();
		ParametriMifid parametriMifid = r.getParametriMifid();
		ProfiloTolleranza profiloRischio = (ProfiloTolleranza) (gs.getParametri()).getProfiloTolleranza(parametriMifid
				.getRischio());
		// The yearly no-load threshold is read from sogliaRCCoperturaOrig.
		return new Double(profiloRischio.getSogliaRCCoperturaOrig()).intValue();
	}

}
