package eltavan.riskEngine.suitabilityEngine.mbean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.management.ManagementFactory;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import javax.management.MBeanServer;
import javax.management.ObjectName;

import org.junit.BeforeClass;
import org.junit.Test;

import eltavan.riskEngine.MotoreDiTest;
import it.eltavan.utility.engines.EngineDateUtils;
import eltavan.riskEngine.suitabilityEngine.model.governance.ParametriCatalogoSuitabilityI;
import eltavan.riskEngine.suitabilityEngine.supplier.GestoreSuitability;
import eltavan.riskEngine.supplier.XMLCallSupplier;

public class SuitabilityTest {

	private static MBeanServer mbs;
	private static ObjectName nome;

	@BeforeClass
	public static void avvia() throws Exception {
		MotoreDiTest.avvia();
		mbs = ManagementFactory.getPlatformMBeanServer();
		nome = new ObjectName(GestoreSuitability.MBEAN_NAME);
	}

	/**
	 * Read over JMX: a request done adds to the requests and clears the consecutive errors, a
	 * request that fails (a security not in the catalogue) adds to both error counters only.
	 */
	@Test
	public void iContatoriSeguonoRichiesteRiusciteEFallite() throws Exception {
		String buona = MotoreDiTest.richiestaDiEsempio(2);
		// Same request with a code not in the catalogue, which fails the preliminary check.
		String errata = buona.replace("IT0001000001", "IT0009999999");
		XMLCallSupplier supplier = new XMLCallSupplier();
		// The engine is shared with the other test classes in this JVM, so totals are checked only
		// as increases from these readings.
		int richieste = contatore("NumeroRichieste");
		int errate = contatore("NumeroRichiesteErrate");

		supplier.processRequestCompleta(buona);
		assertEquals(richieste + 1, contatore("NumeroRichieste"));
		// A security outside the catalogue is answered with error 10.
		assertTrue(supplier.processRequestCompleta(errata).contains("<errnum>10</errnum>"));
		supplier.processRequestCompleta(errata);
		// A failed request does not count as a request.
		assertEquals(richieste + 1, contatore("NumeroRichieste"));
		assertEquals(errate + 2, contatore("NumeroRichiesteErrate"));
		// An absolute 2 holds because the good request before it reset the consecutive count to 0.
		assertEquals(2, contatore("NumeroRichiesteErrateConsecutive"));

		supplier.processRequestCompleta(buona);
		assertEquals(richieste + 2, contatore("NumeroRichieste"));
		assertEquals(errate + 2, contatore("NumeroRichiesteErrate"));
		assertEquals(0, contatore("NumeroRichiesteErrateConsecutive"));
	}

	/**
	 * The sample of checkServer (a security outside the catalogue, perc 50.0) is answered with an
	 * error, not null, so the engine is OK; with an empty catalogue it is KO without a request.
	 * countTitoli answers the catalogue as it is.
	 */
	@Test
	public void checkServerEConteggioTitoliSeguonoIlCatalogo() throws Exception {
		GestoreSuitability gestore = GestoreSuitability.getInstance();
		// 0 is OK; the sample is answered with an error, not null.
		assertEquals(0, gestore.checkServer());
		assertEquals(6, mbs.invoke(nome, "countTitoli", null, null));

		Map<String, ParametriCatalogoSuitabilityI> catalogo = gestore.getCatalogoTitoli();
		// Empty catalogue for this test only; the finally puts the original back so later tests
		// see the six securities.
		gestore.setCatalogoTitoli(new HashMap<String, ParametriCatalogoSuitabilityI>());
		try {
			// 2 is KO: with no securities no request is sent.
			assertEquals(2, gestore.checkServer());
			assertEquals(0, mbs.invoke(nome, "countTitoli", null, null));
		} finally {
			gestore.setCatalogoTitoli(catalogo);
		}
	}

	/**
	 * After the start the status is checkServer's and both update dates are today; a 33 reloads
	 * catalogue and parameters (the latter as a 39) and sets the dates and the status again.
	 */
	@Test
	public void statoEDateDiAggiornamentoSeguonoICaricamenti() throws Exception {
		// Today as the int form of EngineDateUtils, compared with the date attributes.
		int oggi = EngineDateUtils.dateToInt(new Date());
		assertEquals(Suitability.STATUS_OK, mbs.invoke(nome, "checkStatus", null, null));
		assertEquals(oggi, contatore("DataAggiornamentoCatalogo"));
		assertEquals(oggi, contatore("DataAggiornamentoParametri"));

		Suitability mbean = GestoreSuitability.getInstance().getMbean();
		// Status and dates spoiled first, so the assertions after the 33 show that the 33 sets
		// them again.
		mbean.setStatus(Suitability.STATUS_KO);
		mbean.setDataAggiornamentoCatalogo(0);
		mbean.setDataAggiornamentoParametri(0);
		new XMLCallSupplier().processRequestCompleta("<messaggio><richiesta33></richiesta33></messaggio>");

		assertEquals(Suitability.STATUS_OK, mbs.invoke(nome, "checkStatus", null, null));
		assertEquals(oggi, contatore("DataAggiornamentoCatalogo"));
		assertEquals(oggi, contatore("DataAggiornamentoParametri"));
	}

	private static int contatore(String attributo) throws Exception {
		// The attributes come back as Integer; the cast assumes that.
		return (Integer) mbs.getAttribute(nome, attributo);
	}
}
