package eltavan.riskEngine;

import it.eltavan.ambiente.GestoreConfigurazione;
import it.eltavan.utility.engines.EngineDateUtils;

import java.lang.management.ManagementFactory;
import java.util.Date;

import javax.management.MBeanServer;
import javax.management.ObjectName;

import org.apache.log4j.Logger;
import org.apache.log4j.PropertyConfigurator;
import org.apache.xmlrpc.WebServer;

import eltavan.riskEngine.suitabilityEngine.configurazione.AmbienteSE;
import eltavan.riskEngine.suitabilityEngine.mbean.Suitability;
import eltavan.riskEngine.suitabilityEngine.supplier.InizializzazioneSuitabilityDaFileConPath;
import eltavan.riskEngine.suitabilityEngine.supplier.GestoreSuitability;
import eltavan.riskEngine.supplier.XMLCallSupplier;

/**
 * Avvio del risk engine: carica configurazione e log tramite AmbienteSE, inizializza i moduli,
 * registra il bean JMX della suitability e serve "riskengine.perform" via XML-RPC.
 * Argomento facoltativo: la cartella della configurazione, che contiene ini/ (default la cartella corrente).
 */
public class AvvioRiskEngine {

	public static final String PORTA_SERVER = "PORTA_SERVER";
	public static final int PORTA_DEFAULT = 9875;

	private static final Logger LOGGER = Logger.getLogger(AvvioRiskEngine.class);

	public static void main(String[] args) throws Exception {
		// Only the first argument is read. Without it, the folders of AmbienteSE stay relative to
		// the working directory.
		avviaMotore(args.length > 0 ? args[0] : null);
		String porta = GestoreProperties.getInstance().getProperty(PORTA_SERVER);
		// A PORTA_SERVER value that is not a number stops the start with NumberFormatException. An
		// absent key gives 9875.
		int numeroPorta = porta != null ? Integer.parseInt(porta.trim()) : PORTA_DEFAULT;
		WebServer server = new WebServer(numeroPorta);
		server.addHandler("riskengine", new Handler());
		server.start();
		LOGGER.info("riskengine.perform in ascolto sulla porta " + numeroPorta);
	}

	/**
	 * Carica configurazione e log, inizializza il motore e registra il bean JMX (senza la parte di rete).
	 */
	public static void avviaMotore(String cartella) throws Exception {
		AmbienteSE ambiente = new AmbienteSE();
		if (cartella != null) {
			// The same prefix goes before the ini folder and the suitability path, so "conf" and
			// "conf/" give the same paths.
			String prefisso = cartella.endsWith("/") ? cartella : cartella + "/";
			ambiente.setDirProperties(prefisso + ambiente.getDirProperties());
			InizializzazioneSuitabilityDaFileConPath.setPath(prefisso);
		}
		// Logging is configured first, so the steps after it already log with this configuration.
		PropertyConfigurator.configure(ambiente.getDirProperties() + ambiente.getFileNamePropertiesLog());
		GestoreProperties.setInstance(new GestoreProperties());
		GestoreConfigurazione.init(ambiente.getDirProperties(), ambiente.getFileNameProperties(), ambiente.getDefaultPromVariables());
		ambiente.init();

		Suitability mbean = GestoreSuitability.getInstance().getMbean();
		mbean.setStartDate(EngineDateUtils.dateToInt(new Date()));
		mbean.setStatus(GestoreSuitability.getInstance().checkServer());
		MBeanServer mbs = ManagementFactory.getPlatformMBeanServer();
		ObjectName nome = new ObjectName(GestoreSuitability.MBEAN_NAME);
		// Unregistering first lets avviaMotore run again in the same JVM, where registerMBean
		// would throw InstanceAlreadyExistsException.
		if (mbs.isRegistered(nome)) {
			mbs.unregisterMBean(nome);
		}
		mbs.registerMBean(mbean, nome);
		LOGGER.info("Motore avviato, bean JMX registrato come " + GestoreSuitability.MBEAN_NAME);
	}

	/**
	 * Handler XML-RPC: "riskengine.perform(String)" risponde con XMLCallSupplier.
	 */
	public static class Handler {
		public String perform(String richiesta) {
			// Each call gets its own XMLCallSupplier.
			return new XMLCallSupplier().processRequestCompleta(richiesta);
		}
	}
}
