package jes.pub.runtime;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import javax.servlet.ServletContext;

import jes.tools.frequence.Frequence;

import org.apache.log4j.Logger;
import org.springframework.beans.factory.DisposableBean;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ApplicationListener;
import org.springframework.context.event.ContextRefreshedEvent;
import org.springframework.stereotype.Component;
import org.springframework.util.StringUtils;
import org.springframework.web.context.ServletContextAware;

/**
 * Runs the tasks of the {@link SchedulerTaskContainer} beans when due. A timer, started when the
 * context is refreshed if the web application sets the context parameter
 * {@code schedulerSeconds} (its period), calls {@link #tick} until the context closes.
 */
@Component
public class Scheduler implements ApplicationListener<ContextRefreshedEvent>, ServletContextAware, DisposableBean {
	private static final Logger logger = Logger.getLogger(Scheduler.class);
	@Autowired
	private List<SchedulerTaskContainer> containers;
	private String seconds;
	private Timer timer;

	@Override
	public void setServletContext(ServletContext servletContext) {
		// This is set before the context refresh. A missing or blank value means no timer is
		// started.
		seconds = servletContext.getInitParameter("schedulerSeconds");
	}

	@Override
	public synchronized void onApplicationEvent(ContextRefreshedEvent event) {
		// Refresh events can come more than once, so only the first one starts a timer.
		if (timer == null && StringUtils.hasText(seconds)) {
			// Seconds to milliseconds: 60 gives 60000. A non-numeric value throws here.
			long period = Long.parseLong(seconds.trim()) * 1000;
			// A daemon thread, so the timer does not keep the JVM running.
			timer = new Timer("scheduler", true);
			// The first tick comes after one period, then one every period.
			timer.schedule(new TimerTask() {
				@Override
				public void run() {
					tick(LocalDateTime.now());
				}
			}, period, period);
		}
	}

	@Override
	public synchronized void destroy() {
		if (timer != null) {
			timer.cancel();
		}
	}

	/** Runs each task for its data date due at the time given, unless it ran for that date. */
	public synchronized void tick(LocalDateTime now) {
		for (SchedulerTaskContainer container : containers) {
			for (AbstractScheduledTask task : container.list()) {
				// Each task has its own try, so one failure does not stop the others.
				try {
					String dataDate = dueDataDate(task, now);
					if (!task.checkRunned(dataDate)) {
						task.wirteLogger(dataDate, task.runTask(dataDate));
					}
				} catch (Throwable e) {
					logger.error("task " + task.getTaskId() + " failed", e);
				}
			}
		}
	}

	/**
	 * The last data date of the task's frequency whose run is due: its period ended at least the
	 * offset in days before the day of now, and on that day the start time (HH:mm) has passed.
	 */
	private static String dueDataDate(AbstractScheduledTask task, LocalDateTime now) {
		String start = task.getStartTime();
		LocalTime at = StringUtils.hasText(start) ? LocalTime.parse(start.trim()) : LocalTime.MIN;
		Integer offset = task.getOffsetDay();
		// A time before the start time counts as the previous day, and the offset goes back
		// further. For example, with start 08:00 and offset 1, a time of 07:00 on day D gives D-2.
		LocalDate day = now.toLocalDate().minusDays((now.toLocalTime().isBefore(at) ? 1 : 0) + (offset == null ? 0 : offset));
		Frequence period = Frequence.getInstance(day.toString(), task.getFrequenceType());
		// The day is used only when it is the data date of its own period. Otherwise that period
		// has not ended, so the one before it is taken.
		return period.getDataDate().equals(day.toString()) ? day.toString() : period.prev().getDataDate();
	}
}
