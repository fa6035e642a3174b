/*
 * Checks that illiquid instruments fit the client's prevailing holding period. For each delta
 * position whose catalog entry is illiquid, the instrument's bucket is compared with hpPrevalente.
 * Policies are included only when controlloPolizzeAbilitato returns true. Passing instruments get
 * a per-instrument result of 0, failing ones get 2 on purchase or 1 if still held. The overall
 * result keeps the worst outcome and the list of failing catalog codes.
 */
package eltavan.riskEngine.suitabilityEngine.supplier.controlli.impl;

import it.eltavan.utility.engines.EngineUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import eltavan.riskEngine.suitabilityEngine.model.RichiestaSuitability;
import eltavan.riskEngine.suitabilityEngine.model.RisultatoControllo;
import eltavan.riskEngine.suitabilityEngine.model.RisultatoControlloCompleto;
import eltavan.riskEngine.suitabilityEngine.model.SaldoSuitability;
import eltavan.riskEngine.suitabilityEngine.model.governance.impl.ParametriCatalogo1;
import eltavan.riskEngine.suitabilityEngine.supplier.GestoreSuitability;
import eltavan.riskEngine.suitabilityEngine.supplier.controlli.ControlloSuitabilityI;
import eltavan.riskEngine.var.dataObject.Saldo;

public class ControlloOrizzonteTemporale extends AbstractControlloSuitability implements ControlloSuitabilityI
{

    public static final String ABILITA_CONTROLLO_HP_POLIZZA = "ABILITA_HP_POLIZZA";

    public ControlloOrizzonteTemporale()
    {
        this.COD = "HPTIT";
    }

    @Override
    public RisultatoControlloCompleto eseguiCheck( RichiestaSuitability richiesta )
    {
        GestoreSuitability gs = GestoreSuitability.getInstance();

        int esitoControllo = 0;
        String codiceDescrizione = null;

        List<SaldoSuitability> saldi = richiesta.getSaldiPtfDelta();

        List<String> titoliNonAdeguati = new ArrayList<String>();

        double hpPrevalente = richiesta.getParametriMifid().getHpPrevalente();
        List<Saldo> saldiFinali = richiesta.getPtfIsr().getSaldi();
        // Final positions are indexed by code so each delta can find its post-trade holding.
        Map<String, SaldoSuitability> saldiPtfFinale = new HashMap<String, SaldoSuitability>();
        for ( Saldo saldo : saldiFinali )
        {
            saldiPtfFinale.put( ( (SaldoSuitability) saldo ).getCodice(), (SaldoSuitability) saldo );
        }
        for ( SaldoSuitability saldo : saldi )
        {
            ParametriCatalogo1 pc = ( ParametriCatalogo1 ) gs.getParametroCatalogo( saldo.getCodiceCatalogo() );

            int illiquido = pc.getIlliquido();
            String bucketTitolo = pc.getBucket();

            // solo titoli illiquidi; le polizze solo se il controllo e' abilitato
            if ( illiquido == 1 && !( pc.isPolizza() && !controlloPolizzeAbilitato( richiesta ) ) )
            {
                // The bucket string is parsed as a number and passes when the holding period
                // reaches it, e.g. hpPrevalente 5 passes with bucket "3" and fails with bucket
                // "7"; a holding period of 0 always fails.
                if ( ( hpPrevalente >= Double.parseDouble( bucketTitolo ) ) && !EngineUtils.areEqual( hpPrevalente, 0 ) )
                {
                    risultato.addRisultatoControllo( saldo.getCodiceCatalogo(), new RisultatoControllo( COD, 0, 0., 1d, null ) );
                }
                else
                {
                    SaldoSuitability saldoFinale = saldiPtfFinale.get( saldo.getCodice() );
                    double ctvFinale = saldoFinale.getCtv();

                    // A purchase sets outcome 2 directly, already the highest value; the
                    // per-instrument description joins 14, the bucket and the holding period, e.g.
                    // "14,7,5.0".
                    if ( saldo.getCtv() > 0. )
                    {
                        esitoControllo = 2;
                        codiceDescrizione = "13";
                        risultato.addRisultatoControllo( saldo.getCodiceCatalogo(), new RisultatoControllo( COD, 2, 0., 1d, "14," + bucketTitolo + "," + hpPrevalente ) );

                        titoliNonAdeguati.add( saldo.getCodiceCatalogo() );
                    }
                    else if ( ctvFinale > 0. )
                    {
                        esitoControllo = Math.max( esitoControllo, 1 );
                        codiceDescrizione = "13";
                        risultato.addRisultatoControllo( saldo.getCodiceCatalogo(), new RisultatoControllo( COD, 1, 0., 1d, "14," + bucketTitolo + "," + hpPrevalente ) );
                        titoliNonAdeguati.add( saldo.getCodiceCatalogo() );
                    }
                }
            }
        }


        setRisultatoConDescrizione( esitoControllo, 0., 1d, codiceDescrizione, new Object[]
        { titoliNonAdeguati } );
        return risultato;
    }

    /**
     * Indica se il controllo sull'orizzonte temporale e' abilitato anche per le polizze.
     */
    public static boolean controlloPolizzeAbilitato( RichiestaSuitability richiesta )
    {

        return "S".equalsIgnoreCase( richiesta.getInfoAggiuntive().get( ABILITA_CONTROLLO_HP_POLIZZA ) );

    }

}
