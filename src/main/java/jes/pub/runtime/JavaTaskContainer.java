package jes.pub.runtime;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import jes.pub.entity.DjobInstanceKey;
import jes.subsystem.dao.DjobInstanceMapper;
import jes.subsystem.s.ClusterService;
import jes.subsystem.s.JdbcSupportDAO;
import jes.subsystem.s.OnlineLogService;
import jes.tools.frequence.FrequenceType;
import jes.utils.StringUtil;

import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ApplicationContext;
import org.springframework.stereotype.Component;
import org.springframework.util.MethodInvoker;

/**
 * The platform's Java tasks: a scheduled task for each row of jes_java_task, which names a bean,
 * one of its public methods and the method's string arguments (separated by ';', ${dataDate}
 * filled with the data date of the run). The scheduler issues each run through
 * {@link ClusterService#issuedDjob}, which records it once per data date and calls {@link #run}.
 */
@Component
public class JavaTaskContainer implements SchedulerTaskContainer {
	private static final Logger logger = Logger.getLogger(JavaTaskContainer.class);
	/** The parameter under which a Java task's runs are recorded. */
	private static final String PARAM = "javaTask";
	@Autowired
	private ApplicationContext context;
	@Autowired
	private ClusterService clusterService;
	@Autowired
	private DjobInstanceMapper djobInstanceMapper;
	@Autowired
	private OnlineLogService onlineLogService;

	@Override
	public List<AbstractScheduledTask> list() {
		List<AbstractScheduledTask> tasks = new ArrayList<>();
		for (Map<String, Object> row : JdbcSupportDAO.getJdbcTemplate().queryForList(
				"select TASK_ID, TASK_FREQ, START_TIME, DAY_OFFSET from jes_java_task")) {
			JavaTask task = new JavaTask();
			task.setTaskId((String) row.get("TASK_ID"));
			task.setFrequenceType(FrequenceType.getTypeByString((String) row.get("TASK_FREQ")));
			task.setStartTime((String) row.get("START_TIME"));
			// The driver may return any numeric type, so the value is read through Number.
			task.setOffsetDay(row.get("DAY_OFFSET") == null ? null : ((Number) row.get("DAY_OFFSET")).intValue());
			// Rows whose TASK_FREQ yields no frequency type are skipped.
			if (task.getFrequenceType() != null) {
				tasks.add(task);
			}
		}
		return tasks;
	}

	/**
	 * Calls the task's method signed in as the task's user, under a thread id of its own, so that
	 * its progress shows in the online log.
	 */
	public void run(String taskId, String dataDate) {
		// queryForMap throws when no row or more than one row matches. This happens before the
		// try, so the error goes to the caller.
		Map<String, Object> row = JdbcSupportDAO.getJdbcTemplate().queryForMap(
				"select BEAN_NAME, METHOD_NAME, ARGS, USER_ID from jes_java_task where TASK_ID=?", taskId);
		Login login = new Login();
		// The task's user has no institution id.
		login.setUser(new Login.User((String) row.get("USER_ID"), null));
		// The previous login is restored in finally, since this thread may run other work next.
		Login before = LoginManager.getLogin();
		LoginManager.setLogin(login);
		try {
			// Only ${dataDate} is filled. For example, "x;${dataDate}" becomes "x;" followed by
			// the data date.
			String args = StringUtil.makeTruthString((String) row.get("ARGS"), Map.of("dataDate", dataDate));
			MethodInvoker invoker = new MethodInvoker();
			invoker.setTargetObject(context.getBean((String) row.get("BEAN_NAME")));
			invoker.setTargetMethod((String) row.get("METHOD_NAME"));
			// A limit of -1 keeps empty arguments, so "a;;" gives three strings. Blank ARGS gives
			// no arguments, and every argument is a String.
			invoker.setArguments((Object[]) (StringUtil.isEmpty(args) ? new String[0] : args.split(";", -1)));
			// Looks up a method of that name whose parameters accept these strings. A missing bean
			// or method also ends up in the catch below.
			invoker.prepare();
			invoker.invoke();
		} catch (Exception e) {
			logger.error("java task " + taskId + " failed", e);
			onlineLogService.error(login.getThreadId(), "Java任务[" + taskId + "]运行失败：" + e, login.getUserId());
		} finally {
			LoginManager.setLogin(before);
		}
	}

	private class JavaTask extends AbstractScheduledTask {
		@Override
		public boolean checkRunned(String dataDate) {
			// A run counts as done once a jes_djob_instance row exists for this task, data date,
			// subsystem "DNA" and PARAM.
			return djobInstanceMapper.selectByPrimaryKey(new DjobInstanceKey(getTaskId(), dataDate, "DNA", PARAM)) != null;
		}

		@Override
		public Map<String, String> checkErrorInfo(String dataDate) {
			// No error details are kept for Java tasks.
			return null;
		}

		@Override
		public ScheduledTaskResult runTask(String dataDate) {
			ScheduledTaskResult result = new ScheduledTaskResult();
			result.setTaskId(getTaskId());
			// Success is whatever issuedDjob returns, not the outcome of the task's method.
			result.setSuccess(clusterService.issuedDjob(getTaskId(), dataDate, PARAM));
			return result;
		}

		@Override
		public void wirteLogger(String dataDate, ScheduledTaskResult result) {
		}
	}
}
