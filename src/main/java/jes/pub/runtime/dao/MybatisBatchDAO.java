package jes.pub.runtime.dao;

import org.apache.ibatis.session.ExecutorType;
import org.apache.ibatis.session.SqlSession;
import org.apache.ibatis.session.SqlSessionFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Repository;

/**
 * Runs a {@link BatchHandler} on a MyBatis session of its own in batch mode and commits it as
 * one; on an error nothing is committed.
 */
@Repository
public class MybatisBatchDAO {
	@Autowired
	private SqlSessionFactory sqlSessionFactory;

	public <M, T> void execute(Class<M> mapperClass, BatchHandler<M, T> handler) {
		// With autocommit off, nothing is written until commit. Closing the session without a
		// commit rolls the work back.
		try (SqlSession session = sqlSessionFactory.openSession(ExecutorType.BATCH, false)) {
			M mapper = session.getMapper(mapperClass);
			for (T data : handler.getDatas()) {
				handler.doIt(mapper, data);
			}
			// In batch mode, statements are flushed here, so database errors may appear at commit
			// rather than in doIt.
			session.commit();
		}
	}
}
