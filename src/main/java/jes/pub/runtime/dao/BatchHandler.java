package jes.pub.runtime.dao;

import java.util.List;

/**
 * One batch of mapper calls: {@link #doIt} is called with the mapper for each of the data.
 *
 * @param <M> the mapper interface
 * @param <T> the type of one datum
 */
public interface BatchHandler<M, T> {
	void doIt(M mapper, T data);

	/**
	 * Read once per execute; each element goes to doIt in list order.
	 */
	List<T> getDatas();
}
