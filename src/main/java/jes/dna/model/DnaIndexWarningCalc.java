/*
 * Contract for computing a warning result from a plan and a data date string.
 */
package jes.dna.model;

import jes.ioc.entity.dna.DnaIndexWarningPlan;
import jes.pub.model.EasyResult4FormSubmit;

public interface DnaIndexWarningCalc {
	public EasyResult4FormSubmit calc(DnaIndexWarningPlan IndexWarningPlan,String dataDate) ;

}
