/*
 * Checked exception that gathers failures by name; the message lists every key, comma-separated
 * inside brackets in the map's iteration order, followed by a fixed failure suffix.
 */
package jes.dna.model;

import java.util.Map;

import jes.utils.StringUtil;

public class IndexCalcException extends Exception {
	private Map<String, Throwable> detail=null;
	private static final long serialVersionUID = -7674809357006578330L;
	/**
	 * The map must be non-null because its key set is read to build the message; it is stored as
	 * given, so getDetail returns that same map.
	 */
	public IndexCalcException(Map<String, Throwable> map){
		super("["+StringUtil.collectionToDelimitedString(map.keySet(), ",")+"]计算失败.");
		this.detail = map;
	}

	public Map<String, Throwable> getDetail() {
		return detail;
	}

	
	
}
