/*
 * Exports a CSV with one row for each pair of catalogue instrument and service model, skipping
 * models whose code is not in a fixed list. main prepares properties, configuration and engine
 * initialisation before execute runs. execute takes an optional output path from the first
 * argument, then builds each ten-column row. Most columns build a fresh SaldoSuitability for the
 * instrument code, compute risk measures with the default calculation parameters from
 * GestoreRischio, and map the result onto tolerance profiles or time buckets read from
 * GestoreSuitability.
 */
package eltavan.riskEngine.suitabilityEngine.batch;

import it.eltavan.ambiente.GestoreConfigurazione;
import it.eltavan.utility.engines.EngineDateUtils;

import java.text.DecimalFormat;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import eltavan.riskEngine.GestoreInizializzazione;
import eltavan.riskEngine.GestoreProperties;
import eltavan.riskEngine.rischio.supplier.GestoreRischio;
import eltavan.riskEngine.suitabilityEngine.configurazione.SEVariablesI;
import eltavan.riskEngine.suitabilityEngine.model.SaldoSuitability;
import eltavan.riskEngine.suitabilityEngine.model.governance.BucketI;
import eltavan.riskEngine.suitabilityEngine.model.governance.ModelloServizioI;
import eltavan.riskEngine.suitabilityEngine.model.governance.ParametriCatalogoSuitabilityI;
import eltavan.riskEngine.suitabilityEngine.model.governance.ProfiloTolleranzaI;
import eltavan.riskEngine.suitabilityEngine.model.governance.impl.ModelloServizioComparator;
import eltavan.riskEngine.suitabilityEngine.model.governance.impl.ParametriCatalogo;
import eltavan.riskEngine.suitabilityEngine.model.governance.impl.ProfiloTolleranzaComparator;
import eltavan.riskEngine.suitabilityEngine.parser.CSVWriter;
import eltavan.riskEngine.suitabilityEngine.parser.CSVWriterI;
import eltavan.riskEngine.suitabilityEngine.supplier.GestoreSuitability;
import eltavan.riskEngine.suitabilityEngine.supplier.tmd.CalcolatoreTMD;

public class EsportazioneP0C1 {

	/**
	 * Default output path, replaced by parseCommandLine when an argument is given.
	 */
	private String filePathP0C1 = "exportFile/P0C1.csv";
	/**
	 * Written by the CVaRp and El1y columns when the measures are missing or not finite; an equal
	 * complexity value also counts as undefined.
	 */
	private static final String NOT_DEFINED = "";

	/**
	 * Written by the market and credit tolerance columns when the measures are missing or NaN.
	 */
	private static final String NOT_DEFINED_STRING = "n.d.";

	/**
	 * Service model code for which OICR instruments get their illiquid flag forced to zero in the
	 * TMD bucket column.
	 */
	private static final String MODELLO_AWA = "4";

	/**
	 * Initialisation runs before execute, which reads the GestoreSuitability and GestoreRischio
	 * singletons. Any exception, including one from execute, prints the stack trace and exits with
	 * status 1.
	 */
	public static void main(String[] args) {
		try {
			GestoreProperties.setInstance(new GestoreProperties());
			GestoreConfigurazione.init("ini/", "RiskEngine.ini", SEVariablesI.class);
			GestoreInizializzazione.init();
			new EsportazioneP0C1().execute(args);
		} catch (Exception e) {
			e.printStackTrace();
			System.exit(1);
		}
	}

	public void execute(String[] args) throws Exception {
		parseCommandLine(args);

		CSVWriterI csvWriter = new CSVWriter(filePathP0C1);

		List<ModelloServizioI> modelli = GestoreSuitability.getInstance().getParametri().getModelliServizio();
		// Rows come out grouped by instrument in catalogue iteration order, and within each
		// instrument the models follow this comparator's order.
		Collections.sort(modelli, new ModelloServizioComparator());
		for (ParametriCatalogoSuitabilityI pc : GestoreSuitability.getInstance().getCatalogoTitoli().values()) {
			for (ModelloServizioI modello : modelli) {
				if (isModelloTest(modello)) {
					continue;
				}

				String[] row = createCsvRow(pc, modello);
				csvWriter.appendLine(row);
			}
		}
		// Flush happens before close, so buffered rows reach the file.
		csvWriter.flush();
		csvWriter.close();
	}

	/**
	 * Uses String.contains, so any code that is a substring of the list counts as non-test: "1"
	 * and "11" pass, while "6" is skipped.
	 */
	private boolean isModelloTest(ModelloServizioI modello) {
		String modelliNonDiTest = "1,2,3,4,5,11,12,15";
		return !modelliNonDiTest.contains(modello.getCodice());
	}

	private String[] createCsvRow(ParametriCatalogoSuitabilityI titolo, ModelloServizioI modello) {
		// The array width must match the highest index written below, which is 9.
		String[] row = new String[10];
		row[0] = titolo.getCodice();
		row[1] = modello.getCodice();

		// classe di complessità
		if (titolo.getComplessita() != null && !titolo.getComplessita().equals(NOT_DEFINED)) {
			row[2] = titolo.getComplessita();
		} else {
			// A null or empty complexity falls back to class "4".
			row[2] = "4";
		}

		// tolleranza per rischio di mercato
		row[3] = getTolleranzaMinimaRischioMercato(titolo);

		// tolleranza per rischio di credito
		row[4] = getTolleranzaMinimaRischioCredito(titolo);

		// tolleranza per rischio di liquidità
		row[5] = getBucketMinimoLiq(titolo);

		// bucket temporale minimo proposto dal modello di servizio
		row[6] = getBucketMinimoCosti(titolo, modello);

		// Cvarp ( rischio di mercato )
		row[7] = getCvarp(titolo);

		// El1y_se ( rischio di credito )
		row[8] = getEl1y_se(titolo);

		// bucket di tmd
		row[9] = getBucketPerTmd(titolo, modello);

		return row;
	}

	/**
	 * Builds a synthetic position with zero amounts and today's date as an int. It carries the
	 * catalogue cost and illiquid values, derives a position date and then the unified residual
	 * time in years, and maps those years to a bucket. The parameter must be a ParametriCatalogo,
	 * or the casts throw ClassCastException.
	 */
	private String getBucketPerTmd(ParametriCatalogoSuitabilityI parametro, ModelloServizioI modelloServizio) {

		SaldoSuitability saldoTMD = new SaldoSuitability(parametro.getCodice(), 0., 0., (Integer) null, null,
				EngineDateUtils.dateToInt(new Date()));

		saldoTMD.setCostoInCatalogo(parametro.getCosto());
		saldoTMD.setIlliquidoInCatalogo(parametro.getIlliquido());

		// For BPI models, the BPI cost and illiquid values replace the ones just set.
		if (GestoreSuitability.getInstance().isModelloBPI(modelloServizio.getCodice())) {
			saldoTMD.setCostoInCatalogo(((ParametriCatalogo) parametro).getCostoBPI());
			saldoTMD.setIlliquidoInCatalogo(((ParametriCatalogo) parametro).getIlliquidoBPI());
		}
		
		String macroraggr=((ParametriCatalogo) parametro).getMacroRaggruppamento();
		// Only model "4" with macro grouping "OICR" zeroes the illiquid flag; a null grouping
		// leaves it unchanged.
		if(modelloServizio.getCodice().equals(EsportazioneP0C1.MODELLO_AWA) && macroraggr!=null && macroraggr.equals("OICR")){
			saldoTMD.setIlliquido(new Integer(0));
		}
		
		long dataTMD = CalcolatoreTMD.determinaDataPosizioneOld(saldoTMD, 0.);

		double tmdAnni = new CalcolatoreTMD().calcolaTempoResiduoUnificato(saldoTMD, dataTMD,
				modelloServizio.getCodice(), 1.);

		return GestoreSuitability.getInstance().getBucketPerTempoResiduo(tmdAnni).getCodice();
	}

	/**
	 * Scales the fraction to a percent with at most two decimals, for example 0.01234 gives
	 * "1.23". DecimalFormat uses the default locale's decimal separator.
	 */
	private String getEl1y_se(ParametriCatalogoSuitabilityI titolo) {
		SaldoSuitability saldo = getSaldoSuitability(titolo);
		if (saldo.getMisureIsrSaldo() == null) {
			return NOT_DEFINED;
		}
		double el1y_se = saldo.getMisureIsrSaldo().getEl1y_perc();
		if (Double.isInfinite(el1y_se) || Double.isNaN(el1y_se)) {
			return NOT_DEFINED;
		}
		DecimalFormat df = new DecimalFormat("0.##");
		return df.format(el1y_se * 100.);
	}

	/**
	 * Formats without scaling, for example 12.3456 gives "12.35".
	 */
	private String getCvarp(ParametriCatalogoSuitabilityI titolo) {
		SaldoSuitability saldo = getSaldoSuitability(titolo);
		if (saldo.getMisure() == null) {
			return NOT_DEFINED;
		}
		double cvar = saldo.getMisure().getCVarp();
		if (Double.isInfinite(cvar) || Double.isNaN(cvar)) {
			return NOT_DEFINED;
		}
		DecimalFormat df = new DecimalFormat("0.##");
		return df.format(cvar);
	}

	/**
	 * Computes only the ISR measures. The first profile in sorted order whose credit threshold
	 * exceeds El1y in percent gives its index. For example, 0.005 becomes 0.5 and, with thresholds
	 * 0.2 then 1.0, matches the second profile. An infinite value matches nothing and yields "4".
	 */
	private String getTolleranzaMinimaRischioCredito(ParametriCatalogoSuitabilityI t) {
		String defaultValue = "4";
		SaldoSuitability saldo = new SaldoSuitability();
		saldo.setCodice(t.getCodice());
		saldo.trovaTitolo();
		saldo.calcolaMisureIsr(GestoreRischio.getInstance().getParametriCalcoloDefault());
		if (saldo.getMisureIsrSaldo() == null || Double.isNaN(saldo.getMisureIsrSaldo().getEl1y_perc())) {
			return NOT_DEFINED_STRING;
		}
		double el1y_se = saldo.getMisureIsrSaldo().getEl1y_perc() * 100.;
		List<ProfiloTolleranzaI> profiliTolleranza = GestoreSuitability.getInstance().getParametri()
				.getProfiliTolleranza();
		// Sorting decides which profile is tested first, and the first match wins.
		Collections.sort(profiliTolleranza, new ProfiloTolleranzaComparator());
		String valore = defaultValue;
		for (ProfiloTolleranzaI pt : profiliTolleranza) {
			double soglia = pt.getSogliaRC();
			if (el1y_se < soglia) {
				valore = String.valueOf(pt.getIndice());
				break;
			}
		}
		return valore;
	}

	/**
	 * Returns the first bucket whose range [minimum, maximum) holds the residual time. If none
	 * does, for example when the time is NaN, it falls back to the first bucket, so the bucket
	 * list must not be empty.
	 */
	private String getBucketMinimoCosti(ParametriCatalogoSuitabilityI t, ModelloServizioI modello) {
		SaldoSuitability saldo = new SaldoSuitability();
		saldo.setCodice(t.getCodice());
		saldo.trovaTitolo();
		double tempoResiduo = new CalcolatoreTMD().calcolaTMD(saldo, modello.getCodice());
		List<BucketI> buckets = GestoreSuitability.getInstance().getParametri().getOrizzontiTemporali();
		// default
		String valore = buckets.get(0).getCodice();

		for (BucketI bucket : buckets) {
			if (bucket.getMinimo() <= tempoResiduo && tempoResiduo < bucket.getMassimo()) {
				valore = bucket.getCodice();
				break;
			}
		}
		return valore;
	}

	/**
	 * Uses profile 1's liquidity thresholds as consecutive intervals: [0, s(b0)), [s(b0), s(b1))
	 * and so on. With thresholds 0.1, 0.3 and 0.6, a risk of 0.2 lands in the second bucket.
	 * Negative or out-of-range values fall back to the last bucket.
	 */
	private String getBucketMinimoLiq(ParametriCatalogoSuitabilityI t) {
		SaldoSuitability saldo = new SaldoSuitability();
		saldo.setCodice(t.getCodice());
		saldo.trovaTitolo();
		double rischioLiquidita = GestoreSuitability.getInstance()
				.calcolaRischioLiquiditaAggregante(saldo, GestoreRischio.getInstance().getParametriCalcoloDefault());

		ProfiloTolleranzaI pt = GestoreSuitability.getInstance().getProfiloTolleranza(1);
		List<BucketI> buckets = GestoreSuitability.getInstance().getParametri().getOrizzontiTemporali();
		// default
		String valore = buckets.get(buckets.size() - 1).getCodice();
		for (int i = 0; i < buckets.size(); i++) {
			double sogliaInf = i == 0 ? 0. : pt.getSogliaLiqPerHP(buckets.get(i - 1));
			double sogliaUp = pt.getSogliaLiqPerHP(buckets.get(i));
			if (sogliaInf <= rischioLiquidita && rischioLiquidita < sogliaUp) {
				valore = buckets.get(i).getCodice();
				break;
			}
		}
		return valore;
	}

	/**
	 * Scans the profiles in sorted order and, within each, the buckets in list order. The first
	 * pair where CVaRp is below the threshold returns the profile index plus the bucket letter,
	 * for example index 2 with a bucket maximum of 5 gives "2M". Each threshold must be non-null
	 * because the comparison unboxes it.
	 */
	private String getTolleranzaMinimaRischioMercato(ParametriCatalogoSuitabilityI t) {

		SaldoSuitability saldo = getSaldoSuitability(t);
		if (saldo.getMisure() == null || Double.isNaN(saldo.getMisure().getCVarp())) {
			return NOT_DEFINED_STRING;
		}
		double cvar = saldo.getMisure().getCVarp();

		// soglia IP più restrittiva
		String valore = "4L";

		List<ProfiloTolleranzaI> profiliTolleranza = GestoreSuitability.getInstance().getParametri()
				.getProfiliTolleranza();
		Collections.sort(profiliTolleranza, new ProfiloTolleranzaComparator());
		for (ProfiloTolleranzaI pt : profiliTolleranza) {
			for (BucketI bucket : GestoreSuitability.getInstance().getParametri().getOrizzontiTemporali()) {
				Double soglia = pt.getSogliaVarPerHP(bucket);
				if (cvar < soglia) {
					valore = String.valueOf(pt.getIndice());
					valore += getBucketCode(bucket);
					return valore;
				}
			}
		}
		return valore;
	}

	/**
	 * Each call builds and computes a new position, full risk measures first and then ISR
	 * measures. Nothing is cached, so one row repeats this for three columns.
	 */
	private SaldoSuitability getSaldoSuitability(ParametriCatalogoSuitabilityI t) {
		SaldoSuitability saldo = new SaldoSuitability();
		saldo.setCodice(t.getCodice());
		saldo.trovaTitolo();
		saldo.calcolaTutteMisureRischio(GestoreRischio.getInstance().getParametriCalcoloDefault());
		saldo.calcolaMisureIsr(GestoreRischio.getInstance().getParametriCalcoloDefault());
		return saldo;
	}

	/**
	 * Classifies by upper bound: a maximum of 2 or less gives B, 5 or less gives M, and anything
	 * else gives L. For example, a maximum of 3 gives M.
	 */
	private String getBucketCode(BucketI bucket) {
		if (bucket.getMassimo() <= 2)
			return "B";
		else if (bucket.getMassimo() <= 5)
			return "M";
		return "L";
	}

	/**
	 * Only the first argument is read; any others are ignored.
	 */
	private void parseCommandLine(String[] args) {
		if (args != null && args.length > 0) {
			filePathP0C1 = args[0];
		}
	}

}
