/*
 * Starts the engine once for the whole class through MotoreDiTest. It then checks the answer to
 * the second sample request, read through XMLCallSupplier, and the management bean registered
 * under GestoreSuitability.MBEAN_NAME.
 */
package eltavan.riskEngine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.management.ManagementFactory;

import javax.management.ObjectName;

import org.junit.BeforeClass;
import org.junit.Test;

import eltavan.riskEngine.suitabilityEngine.supplier.GestoreSuitability;
import eltavan.riskEngine.supplier.XMLCallSupplier;

public class AvvioRiskEngineTest {

	@BeforeClass
	public static void avvia() throws Exception {
		MotoreDiTest.avvia();
	}

	/**
	 * The sample 31 buys 10% of a complexity-3 note for an experience-2 client (limit 5%): COMPL
	 * fails, the market, credit and holding-time checks of the moderate profile pass.
	 */
	@Test
	public void laRichiesta31DiEsempioPassaIRischiEFallisceLaComplessita() throws Exception {
		// richiestaDiEsempio counts lines from 1, so 2 is the second line of ini/richieste.txt.
		String risposta = new XMLCallSupplier().processRequestCompleta(MotoreDiTest.richiestaDiEsempio(2));

		// Outcomes are read from the overall block after the last </listaTitoli>: 2 is the failing
		// control, 0 a passing one, and -1 would mean the control is absent.
		assertEquals(2, MotoreDiTest.esitoControllo(risposta, "COMPL"));
		assertEquals(0, MotoreDiTest.esitoControllo(risposta, "RMMIGL"));
		assertEquals(0, MotoreDiTest.esitoControllo(risposta, "RCMIGL"));
		assertEquals(0, MotoreDiTest.esitoControllo(risposta, "TMDMIGL"));
		assertEquals(2, MotoreDiTest.esitoGlobale(risposta));
		ObjectName nome = new ObjectName(GestoreSuitability.MBEAN_NAME);
		assertTrue(ManagementFactory.getPlatformMBeanServer().isRegistered(nome));
		// The attribute must be an Integer above 20000000; a null value would fail on unboxing.
		assertTrue((Integer) ManagementFactory.getPlatformMBeanServer().getAttribute(nome, "StartDate") > 20000000);
	}
}
