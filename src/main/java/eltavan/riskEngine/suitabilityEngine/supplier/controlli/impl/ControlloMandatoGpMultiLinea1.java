/*
 * Checks market risk for managed-mandate positions, grouped by their aggregation code. eseguiCheck
 * first rebuilds each managed position's post-trade value by adding its delta to the original at
 * the same index. It then groups the rebuilt positions per code through createPtfGP and computes
 * risk, ISR and statistics on each group. Each group's VaR and coverage are compared with
 * thresholds from getSogliaRischioMercato and the coverage threshold. The check gives one result
 * per group and an overall outcome equal to the worst of them.
 */
package eltavan.riskEngine.suitabilityEngine.supplier.controlli.impl;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Logger;

import eltavan.riskEngine.isr.model.PtfIsr;
import eltavan.riskEngine.suitabilityEngine.model.RichiestaSuitability;
import eltavan.riskEngine.suitabilityEngine.model.RisultatoControllo;
import eltavan.riskEngine.suitabilityEngine.model.RisultatoControlloCompleto;
import eltavan.riskEngine.suitabilityEngine.model.SaldoSuitability;
import eltavan.riskEngine.suitabilityEngine.model.governance.ProfiloTolleranzaI;
import eltavan.riskEngine.suitabilityEngine.supplier.GestoreSuitability;
import eltavan.riskEngine.suitabilityEngine.supplier.controlli.ControlloSuitabilityI;
import eltavan.riskEngine.var.dataObject.Saldo;

/**
 * Controllo suitability AGGREGATO PER LINEA di gestione
 */
public class ControlloMandatoGpMultiLinea1 extends ControlloRischioMercatoConVaR implements ControlloSuitabilityI
{


    /**
     * Keys under which each per-group result stores the threshold without the percentage reduction
     * and the reduced one, so both can be shown.
     */
    public static final String GPM_MULTILINEA_SOGLIA = "GPM_MULTILINEA_SOGLIA";
    public static final String GPM_MULTILINEA_SOGLIA_RETTIFICATA = "GPM_MULTILINEA_SOGLIA_RETTIFICATA";

    public static final String GPM_MULTILINEA_KEY = "GPM_MULTILINEA_KEY";


    private final static Logger LOGGER = Logger.getLogger( ControlloMandatoGpMultiLinea1.class );


    public ControlloMandatoGpMultiLinea1()
    {
        COD = "RMGP_1";
    }

    @Override
    public RisultatoControlloCompleto eseguiCheck( RichiestaSuitability richiesta )
    {

        // Overall outcome: 0 passes, 1 when a group breaches a threshold without any changed
        // position, 2 when a breaching group also has a changed position; once 2 it stays 2.
        int esitoControllo = 0;

        List<String> paramsErrori = new ArrayList<String>();
        String codiceDescrizione = null;

        // Codes already turned into a portfolio, so a group shared by several positions is built
        // and measured only once.
        Set<String> rappAlreadyCreated = new HashSet<>();

        List<SaldoSuitability> saldiPtfDelta = richiesta.getSaldiPtfDelta();

        List<SaldoSuitability> saldiGestioniDeltaConOrig = new ArrayList<>();
        Map<String, PtfIsr> ptfGestioniToCheck = new HashMap<>();

        // Initialize saldi with originali
        for ( int i = 0; i < saldiPtfDelta.size(); i++ )
        {
            SaldoSuitability sDelta = saldiPtfDelta.get( i );
            if ( sDelta.isGestione() )
            {
                // The original list is read at the delta's index, so both lists must be in the
                // same order and the original at least as long as the delta.
                SaldoSuitability sOrig  = richiesta.getSaldiPtfOriginale().get( i );
                // The setters below change the clone, not the request's delta object; e.g.
                // original ctv 1000 and delta 250 give ctv 1250 with ctvOrig 1000.
                SaldoSuitability cloned = (SaldoSuitability) sDelta.clone();
                cloned.setCtvOrig( sOrig.getCtv() );
                cloned.setQuantitaOrig( sOrig.getQuantita() );
                cloned.setCtv( sOrig.getCtv() + sDelta.getCtv() );
                cloned.setQuantita( sOrig.getQuantita() + sDelta.getQuantita() );
                cloned.trovaTitolo();
                saldiGestioniDeltaConOrig.add( cloned );
            }
        }

        for ( SaldoSuitability s : saldiGestioniDeltaConOrig )
        {
            String rappKey = s.getCodiceAggregante();
            if ( rappAlreadyCreated.contains( rappKey ) )
            {
                continue;
            }
            else
            {
                rappAlreadyCreated.add( rappKey );
                PtfIsr ptfGp = createPtfGP( rappKey, saldiGestioniDeltaConOrig);
                // Measures and statistics are computed here because the loop below reads getMisure
                // and getStatistiche from each portfolio.
                ptfGp.calcolaTutteMisureRischio( richiesta.getParametriCalcolo() );                
                ptfGp.calcolaTutteMisureIsr( richiesta.getParametriCalcolo(), richiesta.getTipologiaRaggruppamento() );
                ptfGp.calcolaStatistiche();
                ptfGestioniToCheck.put( rappKey, ptfGp );
            }
        }

        double sogliaRischio = getSogliaRischioMercato( richiesta );
        double sogliaCopertura = getSogliaCoperturaAcquistoRischioMercato( richiesta );

        for ( String key : ptfGestioniToCheck.keySet() )
        {
            PtfIsr ptf = ptfGestioniToCheck.get( key );

            double varpPtf = getRischioMercato( ptf.getMisure() );
            // Coverage comes as a percentage and is turned into a fraction, e.g. 85 becomes 0.85,
            // before the comparison with the coverage threshold.
            double coperturaPtf = ptf.getStatistiche().getCoperturaPerc() / 100;

            int esitoSingoloPtf = 0;
            boolean controll = false;
            // A group counts as changed if any position's post-trade value differs from its
            // original after both are rounded to two decimals, so 1000.004 against 1000.00 is no
            // change while 1000.01 is.
            for ( Saldo s : ptf.getSaldi() )
            {
                SaldoSuitability saldoSuita = (SaldoSuitability) s;
                BigDecimal bd1 = BigDecimal.valueOf( saldoSuita.getCtv() );
                bd1 = bd1.setScale( 2, RoundingMode.HALF_UP );
                BigDecimal bd2 = BigDecimal.valueOf( saldoSuita.getCtvOrig() );
                bd2 = bd2.setScale( 2, RoundingMode.HALF_UP );
                controll |= ( bd1.compareTo( bd2 ) != 0 );
            }
            // A breach (VaR at or above the threshold, or coverage below it) on a changed group
            // blocks with 2; on an unchanged group it only warns with 1 and never lowers an
            // earlier 2.
            if ( ( varpPtf >= sogliaRischio || coperturaPtf < sogliaCopertura ) && controll )
            {
                esitoControllo = 2;
                esitoSingoloPtf = 2;
            }
            else if ( varpPtf >= sogliaRischio || coperturaPtf < sogliaCopertura )
            {
                if ( esitoControllo != 2 )
                    esitoControllo = 1;
                esitoSingoloPtf = 1;
            }

            String codiceCompleto = key;

            RisultatoControllo risultatoControllo = new RisultatoControllo( getCodice(), esitoSingoloPtf, varpPtf, coperturaPtf, codiceDescrizione );
            risultatoControllo.getExtraInfoTitolo().put( GPM_MULTILINEA_SOGLIA, this.getSogliaRischioMercatoWithoutRettifica( richiesta ) );
            risultatoControllo.getExtraInfoTitolo().put( GPM_MULTILINEA_SOGLIA_RETTIFICATA, this.getSogliaRischioMercato( richiesta ) );
            risultato.addRisultatoControllo( codiceCompleto, risultatoControllo );
        }

        // The overall result carries no description code and an empty parameter list; the
        // per-group detail is in the results added above.
        setRisultatoConDescrizione( esitoControllo, 0., 0., codiceDescrizione, new Object[]
        { paramsErrori } );
        return risultato;
    }

    /**
     * Collects, in list order, every position whose aggregation code equals rappKey into a new
     * portfolio and skips the rest.
     */
    public static PtfIsr createPtfGP( String rappKey, List<SaldoSuitability> saldiGestioniDeltaDelta )
    {
        PtfIsr ptfGp = new PtfIsr();
        for ( SaldoSuitability s : saldiGestioniDeltaDelta )
        {
        	String rappKeyToCheck = s.getCodiceAggregante(); 
            if ( !rappKeyToCheck.equals( rappKey ) )
                continue;
            ptfGp.add( s );
        }
        return ptfGp;
    }
     /**
      * Same lookup as getSogliaRischioMercato but without the percentage reduction; its value is
      * stored in each result next to the reduced one.
      */
     private double getSogliaRischioMercatoWithoutRettifica( RichiestaSuitability richiesta )
    {

        double soglia = GestoreSuitability.getInstance().getParametri().getProfiloTolleranza(
                richiesta.getParametriMifid().getRischio() ).getSogliaVar();

        // Se presente, si usa il profilo di rischio del GP al posto di quello del cliente
        if ( richiesta.getParametriMifid().getRischioGp() != null && !"00".equals( richiesta.getParametriMifid().getRischioGp() ) )
        {
            ProfiloTolleranzaI profilo = GestoreSuitability.getInstance().getParametri().getProfiloTolleranza(
                    richiesta.getParametriMifid().getRischioGp() );
            // If the GP profile is not configured, a warning is logged and the client's threshold
            // is kept.
            if ( profilo == null )
            {
                LOGGER.warn( "error reading risk profile of " + richiesta.getParametriMifid().getRischioGp() + " falling back..." );
            }
            else
            {
                soglia = profilo.getSogliaVar();
            }

        }
        

       return soglia;
    }

    @Override
    public double getSogliaRischioMercato( RichiestaSuitability richiesta )
    {

        double soglia = GestoreSuitability.getInstance().getParametri().getProfiloTolleranza(
                richiesta.getParametriMifid().getRischio() ).getSogliaVar();

        // Se presente, si usa il profilo di rischio del GP al posto di quello del cliente
        if ( richiesta.getParametriMifid().getRischioGp() != null && !"00".equals( richiesta.getParametriMifid().getRischioGp() ) )
        {
            ProfiloTolleranzaI profilo = GestoreSuitability.getInstance().getParametri().getProfiloTolleranza(
                    richiesta.getParametriMifid().getRischioGp() );
            if ( profilo == null )
            {
                LOGGER.warn( "error reading risk profile of " + richiesta.getParametriMifid().getRischioGp() + " falling back..." );
            }
            else
            {
                soglia = profilo.getSogliaVar();
            }

        }
        String tipoCliente = richiesta.getParametriMifid().getParamByKey( "TIPO_CLIENTE" );

        String percRectString = richiesta.getParametriMifid().getParamByKey( "percRectSoglie" );
        double percRect = 0;
        // The reduction applies only to clients not professional by right; a parameter of 20 on a
        // threshold of 0.10 gives 0.10 × (1 − 0.20) = 0.08, and with no parameter the threshold is
        // returned unchanged.
        if ( percRectString != null && !RichiestaSuitability.isClienteProfessionaleDiritto( tipoCliente ) )
        {
            percRect = Double.parseDouble( percRectString ) / 100.;
        }

        return soglia * ( 1. - percRect );

    }
}
