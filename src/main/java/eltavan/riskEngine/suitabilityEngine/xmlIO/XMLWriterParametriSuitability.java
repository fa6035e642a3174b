/*
 * Turns the suitability parameters of a code "39" request into an XML fragment, appending it piece
 * by piece to a caller-supplied XMLOutputStream. appendRichiesta is the only public entry; it
 * hands off to appendRichiesta39, which writes one block per banking-group key and passes each
 * group's parameters to appendParametriSEPerGruppoBancario. That method calls the section writers
 * in a fixed sequence, and that sequence sets the element order of the output. Numeric thresholds
 * go through a DecimalFormat built from formatStr with English symbols, created anew in each
 * method that uses it. Other values are appended as they are, and most codes and descriptions pass
 * through the inherited addCData.
 */
package eltavan.riskEngine.suitabilityEngine.xmlIO;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

import eltavan.riskEngine.dataObject.RequestObject;
import eltavan.riskEngine.suitabilityEngine.model.Richiesta39;
import eltavan.riskEngine.suitabilityEngine.model.governance.BancaReteI;
import eltavan.riskEngine.suitabilityEngine.model.governance.BucketI;
import eltavan.riskEngine.suitabilityEngine.model.governance.ComplessitaTitoloI;
import eltavan.riskEngine.suitabilityEngine.model.governance.ModelloServizioI;
import eltavan.riskEngine.suitabilityEngine.model.governance.ParametriControlloI;
import eltavan.riskEngine.suitabilityEngine.model.governance.ParametriSuitabilityI;
import eltavan.riskEngine.suitabilityEngine.model.governance.ProfiloEsperienzaI;
import eltavan.riskEngine.suitabilityEngine.model.governance.ProfiloTolleranzaI;
import eltavan.riskEngine.suitabilityEngine.model.governance.impl.AlphaRicchezza;
import eltavan.riskEngine.suitabilityEngine.model.governance.impl.ProfiloTolleranza;
import eltavan.riskEngine.xmlIO.XMLOutputStream;
import eltavan.riskEngine.xmlIO.XMLWriter;
import eltavan.utility.RiskEngineException;

public class XMLWriterParametriSuitability extends XMLWriter {

    /**
     * Pattern shared by every DecimalFormat here: no grouping separator, at least one integer
     * digit and at most four fraction digits, with trailing zeros dropped; for example 3.0 becomes
     * "3", 12.5 stays "12.5" and 0.123456 becomes "0.1235". It is protected, so a subclass can
     * change the precision of all formatted thresholds at once.
     */
    protected String formatStr = "###0.####";

    /**
     * Only requests whose code equals "39" produce output; any other code appends nothing and
     * returns normally. The request and its code must be non-null, since getCod() is dereferenced
     * directly. A request with code "39" must really be a Richiesta39, or the cast throws
     * ClassCastException.
     */
    public void appendRichiesta(RequestObject richiesta, XMLOutputStream xmlOS)
            throws RiskEngineException {
        if (richiesta.getCod().equals("39")) {
            appendRichiesta39((Richiesta39) richiesta, xmlOS);
        }
    }

    /**
     * Wraps every banking group in a single richiesta39 element. Groups come out in the iteration
     * order of the map's key set, so the order is whatever that map provides.
     */
    private void appendRichiesta39(Richiesta39 richiesta, XMLOutputStream xmlOS) {
        xmlOS.append("<richiesta39>");
        for (Long gruppoBancario : richiesta
                .getParametriSEPerGruppoBancario().keySet()) {
            xmlOS.append("<gruppoBancario>");
            xmlOS.append("<codiceGruppoBancario>");
            // The key is written as a plain long number, with no CDATA, so this element always
            // holds digits.
            xmlOS.append(gruppoBancario.longValue());
            xmlOS.append("</codiceGruppoBancario>");
            ParametriSuitabilityI parametriSE = richiesta
                    .getParametriSEPerGruppoBancario().get(gruppoBancario);
            // When a group maps to null parameters, the helper returns at once and leaves a
            // gruppoBancario element holding only its code.
            appendParametriSEPerGruppoBancario(gruppoBancario, parametriSE,
                    xmlOS);
            xmlOS.append("</gruppoBancario>");
        }
        xmlOS.append("</richiesta39>");
    }

    /**
     * Emits nothing, not even the parametriSE wrapper, if either argument is null. Otherwise the
     * calls below run in a fixed order. Moving one moves its element inside parametriSE.
     */
    private void appendParametriSEPerGruppoBancario(Long gruppoBancario,
            ParametriSuitabilityI parametriSE, XMLOutputStream xmlOS) {
        if (parametriSE == null || gruppoBancario == null) {
            return;
        }
        xmlOS.append("<parametriSE>");
        appendBancheReti(parametriSE, xmlOS);
        appendOrizzontiTemporali(parametriSE, xmlOS);
        appendSituazioniFinanziarie(parametriSE, xmlOS);
        appendComplessita(parametriSE, xmlOS);
        appendProfiliEsperienza(parametriSE, xmlOS);
        appendProfiliTolleranza(parametriSE, xmlOS);
        appendControlli(parametriSE, xmlOS);
        appendRisposteConoscenza(parametriSE, xmlOS);
        appendCostiMassimiAnnui(parametriSE, xmlOS);
        appendModelliServizio(parametriSE, xmlOS);
        appendAlphaRicchezza(parametriSE, xmlOS);
        appendConcentrazione(parametriSE, xmlOS);
        xmlOS.append("</parametriSE>");

    }

    /**
     * Writes the concentration limit with a raw append, not through the DecimalFormat, so its
     * textual form is left to XMLOutputStream.
     */
    private void appendConcentrazione(ParametriSuitabilityI parametriSE,
            XMLOutputStream xmlOS) {
        xmlOS.append("<limiteConcentrazionePO>");
        xmlOS.append(parametriSE.getLimiteConcentrazione());
        xmlOS.append("</limiteConcentrazionePO>");

    }

    /**
     * One alphaRicchezza element per entry, in list order. The list itself is not checked for
     * null. A null wealth threshold still yields an empty sogliaRicchezza element, so the element
     * count stays the same. The alpha value is dereferenced without a check, so it must be
     * present. Both doubles are appended raw, not through formatStr.
     */
    private void appendAlphaRicchezza(ParametriSuitabilityI parametriSE,
            XMLOutputStream xmlOS) {
        for (AlphaRicchezza alpha : parametriSE.getAlphaRicchezze()) {
            xmlOS.append("<alphaRicchezza>");
            xmlOS.append("<sogliaRicchezza>");
            if (alpha.getRicchezza() != null)
                xmlOS.append(alpha.getRicchezza().doubleValue());
            xmlOS.append("</sogliaRicchezza>");

            xmlOS.append("<sogliaAlpha>");
            xmlOS.append(alpha.getAlpha().doubleValue());
            xmlOS.append("</sogliaAlpha>");
            xmlOS.append("</alphaRicchezza>");
        }

    }

    /**
     * Unlike most sections, a null or empty list omits the whole bancheReti block, rather than
     * writing an empty wrapper.
     */
    private void appendBancheReti(ParametriSuitabilityI parametriSE,
            XMLOutputStream xmlOS) {
        if (parametriSE.getBancheReti() == null
                || parametriSE.getBancheReti().isEmpty()) {
            return;
        }
        xmlOS.append("<bancheReti>");
        for (BancaReteI b : parametriSE.getBancheReti()) {
            xmlOS.append("<bancaRete>");
            // The ABI code is appended as it is, without addCData.
            xmlOS.append(b.getCodiceABI());
            xmlOS.append("</bancaRete>");
        }
        xmlOS.append("</bancheReti>");
    }

    private void appendProfiliTolleranza(ParametriSuitabilityI parametriSE,
            XMLOutputStream xmlOS) {
        // Formatter local to this method. Locale.ENGLISH symbols force "." as the decimal
        // separator whatever the JVM default locale is, so 0.5 is written "0.5" and never "0,5".
        DecimalFormat formattatoreDouble3 = new DecimalFormat(formatStr);
        formattatoreDouble3
                .setDecimalFormatSymbols(new DecimalFormatSymbols(Locale.ENGLISH));
        xmlOS.append("<listaProfiliTolleranza>");
        // The profile list is iterated without a null check. Each profile is also cast to the
        // concrete ProfiloTolleranza for the bucketed threshold lists below, so any other
        // ProfiloTolleranzaI implementation throws ClassCastException partway through the output.
        for (ProfiloTolleranzaI pt : parametriSE.getProfiliTolleranza()) {
            xmlOS.append("<profiloTolleranza>");

            xmlOS.append("<codiceProfiloT>");
            xmlOS.append(addCData(pt.getCodice()));
            xmlOS.append("</codiceProfiloT>");

            xmlOS.append("<descrizioneProfiloT>");
            xmlOS.append(addCData(pt.getDescrizione()));
            xmlOS.append("</descrizioneProfiloT>");

            xmlOS.append("<indiceProfiloT>");
            // The index is appended raw, while the thresholds that follow go through the
            // formatter.
            xmlOS.append(pt.getIndice());
            xmlOS.append("</indiceProfiloT>");

            xmlOS.append("<sogliaVar>");
            xmlOS.append(formattatoreDouble3.format(pt.getSogliaVar()));
            xmlOS.append("</sogliaVar>");

            // varbucket
            appendSoglieVarPerHP((ProfiloTolleranza) pt, xmlOS);
            // The var block writes the scalar sogliaVar first, then the per-holding-period list,
            // then the per-financial-situation list, then the coverage variants.
            appendSogliaVarPerSituazioneFin((ProfiloTolleranza) pt, xmlOS);

            // var Copertura
            xmlOS.append("<sogliaVarCopertura>");
            xmlOS.append(formattatoreDouble3.format(pt.getSogliaVarCopertura()));
            xmlOS.append("</sogliaVarCopertura>");

            // var Copertura Acquisto
            xmlOS.append("<sogliaVarCoperturaAcquisto>");
            xmlOS.append(formattatoreDouble3
                    .format(pt.getSogliaVarCoperturaAcquisto()));
            xmlOS.append("</sogliaVarCoperturaAcquisto>");
            
            xmlOS.append("<sogliaVarCoperturaOrig>");
            xmlOS.append(formattatoreDouble3
                    .format(pt.getSogliaVarCoperturaOrig()));
            xmlOS.append("</sogliaVarCoperturaOrig>");

            // SogliaRC
            xmlOS.append("<sogliaRC>");
            xmlOS.append(formattatoreDouble3.format(pt.getSogliaRC()));
            xmlOS.append("</sogliaRC>");

            // soglia RC singolo titolo
            xmlOS.append("<sogliaRCTitolo>");
            xmlOS.append(formattatoreDouble3
                    .format(pt.getSogliaRCSingoloTitolo()));
            xmlOS.append("</sogliaRCTitolo>");

            // The per-financial-situation RC list comes after the two scalar RC thresholds and
            // before the RC coverage values.
            appendSoglieRCSituazioneFin((ProfiloTolleranza) pt, xmlOS);

            xmlOS.append("<sogliaRCCopertura>");
            xmlOS.append(formattatoreDouble3.format(pt.getSogliaRCCopertura()));
            xmlOS.append("</sogliaRCCopertura>");

            xmlOS.append("<sogliaRCCoperturaAcquisto>");
            xmlOS.append(formattatoreDouble3
                    .format(pt.getSogliaRCCoperturaAcquisto()));
            xmlOS.append("</sogliaRCCoperturaAcquisto>");
            
            xmlOS.append("<sogliaRCCoperturaOrig>");
            xmlOS.append(formattatoreDouble3
                    .format(pt.getSogliaRCCoperturaOrig()));
            xmlOS.append("</sogliaRCCoperturaOrig>");

            // sogliaLiq
            appendSoglieLiqSituazioneFin((ProfiloTolleranza) pt, xmlOS);
            // For liquidity the order is reversed compared with var and RC: the per-situation and
            // per-holding-period lists are written before the scalar sogliaLiq.
            appendSoglieLiqVarHP((ProfiloTolleranza) pt, xmlOS);
            xmlOS.append("<sogliaLiq>");
            xmlOS.append(formattatoreDouble3.format(pt.getSogliaLiq()));
            xmlOS.append("</sogliaLiq>");

            xmlOS.append("<sogliaLiqCopertura>");
            xmlOS.append(formattatoreDouble3.format(pt.getSogliaLiqCopertura()));
            xmlOS.append("</sogliaLiqCopertura>");

            xmlOS.append("<sogliaLiqCoperturaAcquisto>");
            xmlOS.append(formattatoreDouble3
                    .format(pt.getSogliaLiqCoperturaAcquisto()));
            xmlOS.append("</sogliaLiqCoperturaAcquisto>");

            xmlOS.append("<sogliaRcConcentrazione>");
            // The concentration RC threshold is read through getSogliaRcConc but written under the
            // longer element name sogliaRcConcentrazione.
            xmlOS.append(formattatoreDouble3.format(pt.getSogliaRcConc()));
            xmlOS.append("</sogliaRcConcentrazione>");

            xmlOS.append("<complRischio>");
            // The complexity-risk value is appended raw, not through the formatter.
            xmlOS.append(pt.getComplRischio());
            xmlOS.append("</complRischio>");

            xmlOS.append("</profiloTolleranza>");
        }
        xmlOS.append("</listaProfiliTolleranza>");
    }

    /**
     * Writes one sogliaLiqPerHP entry per key of the holding-period liquidity map, in key-set
     * order. Each key is looked up again to fetch its threshold. The wrapper is written even when
     * the map is empty, but a null map throws on keySet().
     */
    private void appendSoglieLiqVarHP(ProfiloTolleranza pt,
            XMLOutputStream xmlOS) {
        DecimalFormat formattatoreDouble3 = new DecimalFormat(formatStr);
        formattatoreDouble3
                .setDecimalFormatSymbols(new DecimalFormatSymbols(Locale.ENGLISH));
        xmlOS.append("<listasogliaLiqVarHP>");
        for (String codiceBucket : pt.getSoglieLiqPerHP().keySet()) {
            xmlOS.append("<sogliaLiqPerHP>");
            xmlOS.append("<codiceBucket>");
            xmlOS.append(addCData(codiceBucket));
            xmlOS.append("</codiceBucket>");
            xmlOS.append("<soglia>");
            // DecimalFormat.format receives the map value as an Object and throws
            // IllegalArgumentException unless it is a Number, so a key mapped to null aborts the
            // output.
            xmlOS.append(formattatoreDouble3.format(pt.getSoglieLiqPerHP()
                    .get(codiceBucket)));
            xmlOS.append("</soglia>");
            xmlOS.append("</sogliaLiqPerHP>");
        }
        xmlOS.append("</listasogliaLiqVarHP>");
    }

    /**
     * Same shape as the holding-period writer, but fed by the per-financial-situation liquidity
     * map.
     */
    private void appendSoglieLiqSituazioneFin(ProfiloTolleranza pt,
            XMLOutputStream xmlOS) {
        DecimalFormat formattatoreDouble3 = new DecimalFormat(formatStr);
        formattatoreDouble3
                .setDecimalFormatSymbols(new DecimalFormatSymbols(Locale.ENGLISH));
        xmlOS.append("<listasogliaLiqSituazioneFin>");
        for (String codiceBucket : pt.getSoglieLiqPerSituazioneFin().keySet()) {
            // The element name is written exactly as spelled here. Changing the spelling changes
            // the output element name.
            xmlOS.append("<sogliaLiqPerSituaizoneFin>");
            xmlOS.append("<codiceBucket>");
            xmlOS.append(addCData(codiceBucket));
            xmlOS.append("</codiceBucket>");
            xmlOS.append("<soglia>");
            xmlOS.append(formattatoreDouble3.format(pt
                    .getSoglieLiqPerSituazioneFin().get(codiceBucket)));
            xmlOS.append("</soglia>");
            xmlOS.append("</sogliaLiqPerSituaizoneFin>");
        }
        xmlOS.append("</listasogliaLiqSituazioneFin>");
    }

    /**
     * Writes the per-financial-situation RC thresholds, keyed by bucket code, in the key-set order
     * of that map.
     */
    private void appendSoglieRCSituazioneFin(ProfiloTolleranza pt,
            XMLOutputStream xmlOS) {
        DecimalFormat formattatoreDouble3 = new DecimalFormat(formatStr);
        formattatoreDouble3
                .setDecimalFormatSymbols(new DecimalFormatSymbols(Locale.ENGLISH));
        xmlOS.append("<listasogliaRCSituazioneFin>");
        for (String codiceBucket : pt.getSoglieRCPerSituazioneFin().keySet()) {
            xmlOS.append("<sogliaRCSituazioneFin>");
            xmlOS.append("<codiceBucket>");
            xmlOS.append(addCData(codiceBucket));
            xmlOS.append("</codiceBucket>");
            xmlOS.append("<soglia>");
            xmlOS.append(formattatoreDouble3.format(pt
                    .getSoglieRCPerSituazioneFin().get(codiceBucket)));
            xmlOS.append("</soglia>");
            xmlOS.append("</sogliaRCSituazioneFin>");
        }
        xmlOS.append("</listasogliaRCSituazioneFin>");
    }

    /**
     * Writes the per-financial-situation var thresholds. The entry shape is the same as in the
     * other bucket writers: a CDATA bucket code followed by a formatted soglia.
     */
    private void appendSogliaVarPerSituazioneFin(ProfiloTolleranza pt,
            XMLOutputStream xmlOS) {
        DecimalFormat formattatoreDouble3 = new DecimalFormat(formatStr);
        formattatoreDouble3
                .setDecimalFormatSymbols(new DecimalFormatSymbols(Locale.ENGLISH));
        xmlOS.append("<listasogliaVarPerSituazioneFin>");
        for (String codiceBucket : pt.getSoglieVarPerSituazioneFin().keySet()) {
            xmlOS.append("<sogliaVarPerSituazioneFin>");
            xmlOS.append("<codiceBucket>");
            xmlOS.append(addCData(codiceBucket));
            xmlOS.append("</codiceBucket>");
            xmlOS.append("<soglia>");
            xmlOS.append(formattatoreDouble3.format(pt
                    .getSoglieVarPerSituazioneFin().get(codiceBucket)));
            xmlOS.append("</soglia>");
            xmlOS.append("</sogliaVarPerSituazioneFin>");
        }
        xmlOS.append("</listasogliaVarPerSituazioneFin>");
    }

    /**
     * Writes the per-holding-period var thresholds. Note the getter spelling getSoglieVarPerHp,
     * which differs in case from the liquidity getter getSoglieLiqPerHP.
     */
    private void appendSoglieVarPerHP(ProfiloTolleranza pt,
            XMLOutputStream xmlOS) {
        DecimalFormat formattatoreDouble3 = new DecimalFormat(formatStr);
        formattatoreDouble3
                .setDecimalFormatSymbols(new DecimalFormatSymbols(Locale.ENGLISH));

        xmlOS.append("<listasogliaVarPerHP>");
        for (String codiceBucket : pt.getSoglieVarPerHp().keySet()) {
            xmlOS.append("<sogliaVarPerHP>");
            xmlOS.append("<codiceBucket>");
            xmlOS.append(addCData(codiceBucket));
            xmlOS.append("</codiceBucket>");
            xmlOS.append("<soglia>");
            xmlOS.append(formattatoreDouble3.format(pt.getSoglieVarPerHp().get(
                    codiceBucket)));
            xmlOS.append("</soglia>");
            xmlOS.append("</sogliaVarPerHP>");
        }
        xmlOS.append("</listasogliaVarPerHP>");
    }

    /**
     * Costs are driven by the list of service models, not by a cost map. For each model code the
     * maximum annual cost is looked up, and models without a cost are skipped. So with models A
     * and B and only A priced, one costo element appears, and the costi wrapper is always written.
     */
    private void appendCostiMassimiAnnui(ParametriSuitabilityI parametriSE,
            XMLOutputStream xmlOS) {
        DecimalFormat formattatoreDouble3 = new DecimalFormat(formatStr);
        formattatoreDouble3
                .setDecimalFormatSymbols(new DecimalFormatSymbols(Locale.ENGLISH));

        xmlOS.append("<costi>");
        for (ModelloServizioI modelloServizio : parametriSE
                .getModelliServizio()) {
            Double costoMassimo = parametriSE
                    .getCostoMassimoAnnuo(modelloServizio.getCodice());
            if (costoMassimo == null) {
                continue;
            }
            xmlOS.append("<costo>");
            xmlOS.append("<codiceModelloServizio>");
            xmlOS.append(addCData(modelloServizio.getCodice()));
            xmlOS.append("</codiceModelloServizio>");
            xmlOS.append("<costoMassimoAnnuo>");
            // The Double is unboxed before formatting, so the double overload of format is used;
            // 1500.0 is written as "1500".
            xmlOS.append(formattatoreDouble3.format(costoMassimo.doubleValue()));
            xmlOS.append("</costoMassimoAnnuo>");
            xmlOS.append("</costo>");
        }
        xmlOS.append("</costi>");
    }

    /**
     * Lists only the service model codes, in the same iteration order that appendCostiMassimiAnnui
     * uses.
     */
    private void appendModelliServizio(ParametriSuitabilityI parametriSE,
            XMLOutputStream xmlOS) {
        xmlOS.append("<modelliServizio>");
        for (ModelloServizioI modelloServizio : parametriSE
                .getModelliServizio()) {
            xmlOS.append("<modelloServizio>");
            xmlOS.append(addCData(modelloServizio.getCodice()));
            xmlOS.append("</modelloServizio>");
        }
        xmlOS.append("</modelliServizio>");

    }

    /**
     * The experience profile code and the knowledge answer are appended raw, while codice and
     * descrizione go through addCData.
     */
    private void appendComplessita(ParametriSuitabilityI parametriSE,
            XMLOutputStream xmlOS) {
        xmlOS.append("<listaComplessita>");
        for (ComplessitaTitoloI compl : parametriSE.getComplessita()) {
            xmlOS.append("<complessitaTitolo>");
            xmlOS.append("<codiceComplessita>");
            xmlOS.append(addCData(compl.getCodice()));
            xmlOS.append("</codiceComplessita>");
            xmlOS.append("<descrizioneComplessita>");
            xmlOS.append(addCData(compl.getDescrizione()));
            xmlOS.append("</descrizioneComplessita>");

            xmlOS.append("<codiceProfiloEsperienza>");
            xmlOS.append(compl.getCodiceProfiloEsperienzaMinimo());
            xmlOS.append("</codiceProfiloEsperienza>");

            xmlOS.append("<rispostaConoscenza>");
            xmlOS.append(compl.getRispostaConoscenza());
            xmlOS.append("</rispostaConoscenza>");

            // The annual cost is optional. When it is null the costoAnnuoCompl element is left out
            // entirely, unlike sogliaRicchezza, which is kept empty.
            if (compl.getCostoAnnuo() != null) {
                xmlOS.append("<costoAnnuoCompl>");
                xmlOS.append(compl.getCostoAnnuo().doubleValue());
                xmlOS.append("</costoAnnuoCompl>");
            }

            xmlOS.append("</complessitaTitolo>");
        }
        xmlOS.append("</listaComplessita>");
    }

    /**
     * Only the maximum frequency and the alpha go through the formatter. The index and the minimum
     * frequency are appended raw.
     */
    private void appendProfiliEsperienza(ParametriSuitabilityI parametriSE,
            XMLOutputStream xmlOS) {
        DecimalFormat formattatoreDouble3 = new DecimalFormat(formatStr);
        formattatoreDouble3
                .setDecimalFormatSymbols(new DecimalFormatSymbols(Locale.ENGLISH));
        xmlOS.append("<listaProfiliEsperienza>");
        for (ProfiloEsperienzaI esp : parametriSE.getProfiliEsperienza()) {
            xmlOS.append("<profiloEsperienza>");
            xmlOS.append("<codiceProfiloEsp>");
            xmlOS.append(addCData(esp.getCodice()));
            xmlOS.append("</codiceProfiloEsp>");

            xmlOS.append("<descrizioneProfiloEsp>");
            xmlOS.append(addCData(esp.getDescrizione()));
            xmlOS.append("</descrizioneProfiloEsp>");

            xmlOS.append("<indiceProfiloEsp>");
            xmlOS.append(esp.getIndice());
            xmlOS.append("</indiceProfiloEsp>");

            xmlOS.append("<sogliaMinimaFrequenza>");
            xmlOS.append(esp.getSogliaMinFrequenza());
            xmlOS.append("</sogliaMinimaFrequenza>");

            xmlOS.append("<sogliaMassimaFrequenza>");
            xmlOS.append(formattatoreDouble3.format(esp.getSogliaMaxFrequenza()));
            xmlOS.append("</sogliaMassimaFrequenza>");

            xmlOS.append("<alphaFrequenza>");
            xmlOS.append(formattatoreDouble3.format(esp.getAlphaFrequenza()));
            xmlOS.append("</alphaFrequenza>");

            xmlOS.append("</profiloEsperienza>");
        }
        xmlOS.append("</listaProfiliEsperienza>");
    }

    /**
     * Each knowledge answer string is appended as it is, without addCData, one risposta element
     * per entry.
     */
    private void appendRisposteConoscenza(ParametriSuitabilityI parametriSE,
            XMLOutputStream xmlOS) {
        xmlOS.append("<listaRisposte>");
        for (String p : parametriSE.getRisposteConoscenza()) {
            xmlOS.append("<risposta>");
            xmlOS.append(p);
            xmlOS.append("</risposta>");
        }
        xmlOS.append("</listaRisposte>");
    }

    /**
     * Each control parameter carries its description and code as CDATA and two flags rendered by
     * Boolean.toString, so they are always the literal "true" or "false".
     */
    private void appendControlli(ParametriSuitabilityI parametriSE,
            XMLOutputStream xmlOS) {
        xmlOS.append("<listaParametriControlli>");
        for (ParametriControlloI p : parametriSE.getParametriControllo()) {
            xmlOS.append("<parametroControllo>");
            xmlOS.append("<descrizione>");
            xmlOS.append(addCData(p.getDescrizione()));
            xmlOS.append("</descrizione>");

            xmlOS.append("<codiceParametro>");
            xmlOS.append(addCData(p.getCodice()));
            xmlOS.append("</codiceParametro>");

            xmlOS.append("<isMigliorativo>");
            xmlOS.append(Boolean.toString(p.isMigliorativoAbilitato()));
            xmlOS.append("</isMigliorativo>");

            xmlOS.append("<modalitaMigliorativa>");
            // A null improvement mode still leaves an empty modalitaMigliorativa element, which
            // keeps the same child sequence in every parametroControllo.
            if (p.getModalitaMigliorativa() != null) {
                xmlOS.append(addCData(p.getModalitaMigliorativa()));
            }
            xmlOS.append("</modalitaMigliorativa>");

            xmlOS.append("<isDettaglioTitolo>");
            xmlOS.append(Boolean.toString(p.isDettaglioTitoli()));
            xmlOS.append("</isDettaglioTitolo>");
            xmlOS.append("</parametroControllo>");
        }
        xmlOS.append("</listaParametriControlli>");
    }

    /**
     * A null list omits the block, but an empty list still writes an empty situazioniFinanziarie
     * wrapper. Financial-situation buckets carry only minimum and maximum, with no code, unlike
     * the horizon buckets below.
     */
    private void appendSituazioniFinanziarie(ParametriSuitabilityI parametriSE,
            XMLOutputStream xmlOS) {
        if (parametriSE.getSituazioniFinanziarie() == null) {
            return;
        }
        xmlOS.append("<situazioniFinanziarie>");
        for (BucketI bucket : parametriSE.getSituazioniFinanziarie()) {
            xmlOS.append("<bucket>");
            xmlOS.append("<minimo>");
            xmlOS.append(bucket.getMinimo());
            xmlOS.append("</minimo>");
            xmlOS.append("<massimo>");
            xmlOS.append(bucket.getMassimo());
            xmlOS.append("</massimo>");
            xmlOS.append("</bucket>");
        }
        xmlOS.append("</situazioniFinanziarie>");
    }

    /**
     * Same null rule as the financial situations. Each horizon bucket also writes its code as
     * CDATA ahead of its bounds.
     */
    private void appendOrizzontiTemporali(ParametriSuitabilityI parametriSE,
            XMLOutputStream xmlOS) {
        if (parametriSE.getOrizzontiTemporali() == null) {
            return;
        }
        xmlOS.append("<orizzontiTemporali>");
        for (BucketI bucket : parametriSE.getOrizzontiTemporali()) {
            xmlOS.append("<bucket>");
            xmlOS.append("<codiceBucket>");
            xmlOS.append(addCData(bucket.getCodice()));
            xmlOS.append("</codiceBucket>");
            xmlOS.append("<minimo>");
            xmlOS.append(bucket.getMinimo());
            xmlOS.append("</minimo>");
            xmlOS.append("<massimo>");
            xmlOS.append(bucket.getMassimo());
            xmlOS.append("</massimo>");
            xmlOS.append("</bucket>");
        }
        xmlOS.append("</orizzontiTemporali>");
    }

}
