package eltavan.riskEngine.isr.xmlIO;

import eltavan.riskEngine.xmlIO.XMLWriter;

/**
 * Base dei writer delle richieste che portano un portafoglio ISR. Non aggiunge nulla al writer del
 * motore: ogni sottoclasse (la suitability) scrive per intero la propria richiesta.
 */
public abstract class XMLWriterIsr extends XMLWriter {
}
