package jes.ioc.entity.dna;

/**
 * Key of a calculation way: index id and start time.
 */
public class DnaIndexCalcWaysKey {
	private String indexId;
	/**
	 * Held as text, so ordering by it compares characters, not times.
	 */
	private String startTime;

	public String getIndexId() {
		return indexId;
	}

	public void setIndexId(String indexId) {
		this.indexId = indexId;
	}

	public String getStartTime() {
		return startTime;
	}

	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}
}
