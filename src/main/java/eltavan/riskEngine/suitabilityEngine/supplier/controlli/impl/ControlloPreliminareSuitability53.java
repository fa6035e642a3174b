/*
 * Subclasses ControlloParametriMifid, changing only the reported check code to "31".
 */
package eltavan.riskEngine.suitabilityEngine.supplier.controlli.impl;

public class ControlloPreliminareSuitability53 extends ControlloParametriMifid
{

	public ControlloPreliminareSuitability53()
	{
		COD = "31";
	}

}
