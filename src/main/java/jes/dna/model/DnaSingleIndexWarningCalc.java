/*
 * Implements DnaIndexWarningCalc; calc returns null for any plan and date without reading either
 * argument.
 */
package jes.dna.model;

import jes.ioc.entity.dna.DnaIndexWarningPlan;
import jes.pub.model.EasyResult4FormSubmit;

public class DnaSingleIndexWarningCalc implements DnaIndexWarningCalc{

	@Override
	public EasyResult4FormSubmit calc(DnaIndexWarningPlan IndexWarningPlan,
			String dataDate) {
		return null;
	}

}
