package it.eltavan.ambiente;

/**
 * Interfaccia marcatore: le costanti PromVariable di un'interfaccia che la estende sono le variabili
 * configurabili dell'applicazione, con nome uguale a quello del campo.
 */
public interface PromVariablesI {
}
