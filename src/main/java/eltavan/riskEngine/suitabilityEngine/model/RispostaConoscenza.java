/*
 * Holds a question code together with its answer string, with constants for yes/no and
 * known/unknown answers; cloneMe gives a new object with the same two values.
 */
package eltavan.riskEngine.suitabilityEngine.model;

public class RispostaConoscenza {
public static final String RISPOSTA_OK = "SI";
public static final String RISPOSTA_KO = "NO";
public static final String RISPOSTA_CONOSCIUTO = "1";
public static final String RISPOSTA_NON_CONOSCIUTO = "0";
    
    private String codice;
    private String risposta;

    public RispostaConoscenza() {
    }

    public RispostaConoscenza(String codice, String risposta) {
        this.codice = codice;
        this.risposta = risposta;
    }

    public String getCodice() {
        return codice;
    }

    public void setCodice(String codice) {
        this.codice = codice;
    }

    public String getRisposta() {
        return risposta;
    }

    public void setRisposta(String risposta) {
        this.risposta = risposta;
    }

    /**
     * Both fields are Strings, which are immutable, so sharing them leaves the copy independent of
     * the original.
     */
    public RispostaConoscenza cloneMe() {
        return new RispostaConoscenza(codice, risposta);
    }

    public String toString() {
        final String TAB = "    ";

        String retValue = "";

        // super.toString() puts Object's class-name-and-hash text before the fields.
        retValue = "RispostaConoscenza ( "
                + super.toString() + TAB
                + "codice = " + this.codice + TAB
                + "risposta = " + this.risposta + TAB
                + " )";

        return retValue;
    }


}
