/*
 * Flags trades on insurance policies whose catalog code contains ARCAU, only when the request's
 * extra info enables the check with "S". Each delta position is matched by position code with its
 * post-trade holding in the final portfolio. The worst outcome and the list of flagged catalog
 * codes go into the result.
 */
package eltavan.riskEngine.suitabilityEngine.supplier.controlli.impl;

import it.eltavan.utility.engines.EngineUtils;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import eltavan.riskEngine.suitabilityEngine.model.RichiestaSuitability;
import eltavan.riskEngine.suitabilityEngine.model.RisultatoControlloCompleto;
import eltavan.riskEngine.suitabilityEngine.model.SaldoSuitability;
import eltavan.riskEngine.suitabilityEngine.model.governance.impl.ParametriCatalogo1;
import eltavan.riskEngine.suitabilityEngine.supplier.GestoreSuitability;
import eltavan.riskEngine.suitabilityEngine.supplier.controlli.ControlloSuitabilityI;
import eltavan.riskEngine.var.dataObject.Saldo;

public class ControlloOperativitaPolizze1 extends AbstractControlloSuitability implements ControlloSuitabilityI
{

	// variabile per abilitare il controllo
	public static final String ABILITA_CONTROLLO_POLIZZA = "CONTROLLO_OPERATIVITA_POLIZZE_ENABLED"; 
	public static final String ARCAU = "ARCAU";	

	public ControlloOperativitaPolizze1()
	{
		this.COD = "OPPZ_1";
	}

	@Override
	public RisultatoControlloCompleto eseguiCheck( RichiestaSuitability richiesta )
	{

		GestoreSuitability gs = GestoreSuitability.getInstance();

		int esitoControllo = 0;
		String codiceDescrizione = null;
		String controlloPolizzeAbilitato = richiesta.getInfoAggiuntive().get( ABILITA_CONTROLLO_POLIZZA );

		List<String> titNotAdeguati = new LinkedList<String>();

		List<SaldoSuitability> saldiDelta = richiesta.getSaldiPtfDelta();
		List<Saldo> saldiFinali = richiesta.getPtfIsr().getSaldi();
		// Final positions are indexed by code so each delta can find its post-trade value.
		Map<String, SaldoSuitability> saldiPtfFinale = new HashMap<String, SaldoSuitability>();
		for ( Saldo saldo : saldiFinali )
		{
			saldiPtfFinale.put( ( (SaldoSuitability) saldo ).getCodice(), (SaldoSuitability) saldo );
		}
		// When the flag is missing or not "S", the check passes with outcome 0 and an empty list.
		if ( "S".equalsIgnoreCase( controlloPolizzeAbilitato ) )
		{
			for ( SaldoSuitability saldoDelta : saldiDelta )
			{

				ParametriCatalogo1 pc = ( ParametriCatalogo1 ) gs.getParametroCatalogo( saldoDelta.getCodiceCatalogo() );
				if ( pc.isPolizza() && pc.getCodice() != null && pc.getCodice().contains( ARCAU ) )
				{
					// A policy closed to zero after the trade is accepted; a purchase (positive
					// delta) on a still-held policy blocks with 2, any other change leaving a
					// holding warns with 1, and Math.max keeps the worst across positions, so a
					// catalog code may be listed more than once.
					if ( EngineUtils.areEqual( saldiPtfFinale.get( saldoDelta.getCodice() ).getCtv(), 0. ) )
					{
						esitoControllo = Math.max( 0, esitoControllo );
					}
					else if ( saldoDelta.getCtv() > 0 )
					{
						esitoControllo = Math.max( 2, esitoControllo );
						codiceDescrizione = "01";
						titNotAdeguati.add( saldoDelta.getCodiceCatalogo() );
					}
					else
					{
						esitoControllo = Math.max( 1, esitoControllo );
						codiceDescrizione = "01";
						titNotAdeguati.add( saldoDelta.getCodiceCatalogo() );
					}
				}
			}
		}

		setRisultatoConDescrizione( esitoControllo, 0., 0., codiceDescrizione, new Object[]
		{ titNotAdeguati } );
		return risultato;
	}
}
