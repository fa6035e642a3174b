package eltavan.riskEngine.suitabilityEngine.batch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.IOException;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;

import org.apache.xmlrpc.WebServer;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import eltavan.riskEngine.AvvioRiskEngine;
import eltavan.riskEngine.MotoreDiTest;
import eltavan.riskEngine.supplier.XMLCallSupplier;

/**
 * BatchSupplier against the engine served as AvvioRiskEngine.main serves it, on a free port
 * (main keeps no handle to stop its server, and 9875 may be in use).
 */
public class BatchSupplierTest {

	/**
	 * Request lines read from the working directory; the answer file must hold one line per
	 * request, in the same order.
	 */
	private static final String RICHIESTE = "ini/richieste.txt";

	private static WebServer server;
	private static int porta;

	@BeforeClass
	public static void avvia() throws Exception {
		MotoreDiTest.avvia();
		// The OS picks the port, which is released before WebServer binds it.
		porta = portaLibera();
		server = new WebServer(porta);
		// Handler registered under the same name AvvioRiskEngine.main uses, so the batch's calls
		// reach it.
		server.addHandler("riskengine", new AvvioRiskEngine.Handler());
		server.start();
	}

	@AfterClass
	public static void ferma() {
		// server stays null if the engine or the port lookup failed in avvia.
		if (server != null)
			server.shutdown();
	}

	/** Every answer of the batch is the one XMLCallSupplier gives in-process (they hold no date or id). */
	@Test
	public void leRisposteDelBatchSonoQuelleDiXMLCallSupplier() throws Exception {
		Path uscita = Files.createTempFile("risposte", ".txt");
		try {
			new BatchSupplier().execute(new String[] { "localhost", String.valueOf(porta), RICHIESTE, uscita.toString() });

			List<String> richieste = Files.readAllLines(Paths.get(RICHIESTE), StandardCharsets.UTF_8);
			List<String> risposte = Files.readAllLines(uscita, StandardCharsets.UTF_8);
			// One answer per request line: a dropped or extra line fails here before any content
			// is compared.
			assertEquals(richieste.size(), risposte.size());
			for (int i = 0; i < richieste.size(); i++)
				assertEquals("riga " + (i + 1), new XMLCallSupplier().processRequestCompleta(richieste.get(i)), risposte.get(i));
		} finally {
			Files.deleteIfExists(uscita);
		}
	}

	/** With no server on the port the batch stops without throwing and writes no answer. */
	@Test
	public void senzaServerIlBatchSiFermaSenzaRisposte() throws Exception {
		Path uscita = Files.createTempFile("risposte", ".txt");
		try {
			// A port just freed, so nothing listens on it.
			new BatchSupplier().execute(new String[] { "localhost", String.valueOf(portaLibera()), RICHIESTE, uscita.toString() });

			assertTrue(Files.readAllLines(uscita, StandardCharsets.UTF_8).isEmpty());
		} finally {
			Files.deleteIfExists(uscita);
		}
	}

	private static int portaLibera() throws IOException {
		// Port 0 asks the OS for any free port; try-with-resources closes the socket so the port
		// can be reused.
		try (ServerSocket socket = new ServerSocket(0)) {
			return socket.getLocalPort();
		}
	}
}
