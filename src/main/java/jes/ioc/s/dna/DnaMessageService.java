/*
 * Declares hooks around sending a warning: one gets the plan, subject, content and executor
 * beforehand, one runs afterwards.
 */
package jes.ioc.s.dna;

import jes.ioc.entity.dna.DnaIndexWarningPlan;

public interface DnaMessageService {
	/**
	 * 发送预警信息前的动作
	 * @param plan
	 * @return
	 */
	public boolean beforeSendWarnMessage(DnaIndexWarningPlan plan,String subject,String content,String executor);
	
	/**
	 * 发送信息后的动作
	 * @return
	 */
	public boolean aftereSendWarnMessage();	
}
