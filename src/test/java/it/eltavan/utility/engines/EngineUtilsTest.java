/*
 * Checks that EngineUtils.areEqual absorbs floating-point residue such as 0.1 + 0.2 - 0.3, but
 * still tells 0.0001 apart from zero.
 */
package it.eltavan.utility.engines;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class EngineUtilsTest {

	@Test
	public void areEqualToleraIlResiduoDiArrotondamentoNonUnaDifferenzaReale() {
		assertTrue(EngineUtils.areEqual(0.1 + 0.2 - 0.3, 0));
		assertFalse(EngineUtils.areEqual(0.0001, 0));
	}
}
