package jes.tools.frequence;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

/**
 * One period of a frequency, e.g. the month holding a date. Its data date is the period's last
 * day. Dates are {@code yyyy-MM-dd}.
 */
public class Frequence {
	private final FrequenceType type;
	private final LocalDate first;

	private Frequence(FrequenceType type, LocalDate day) {
		this.type = type;
		this.first = firstDay(type, day);
	}

	/** The period of the type that holds the date. */
	public static Frequence getInstance(String date, FrequenceType type) {
		if (type == null) {
			throw new IllegalArgumentException("no frequency given for " + date);
		}
		return new Frequence(type, parse(date));
	}

	/** The period before this one. */
	public Frequence prev() {
		return prev(1);
	}

	/** The period n periods before this one. */
	public Frequence prev(int n) {
		// Daily periods step back by days, all others by whole periods of months. Here first is
		// the 1st of a month, so minusMonths never clips a day. For example, Q from 2024-04-01
		// with prev(2) gives 2023-10-01.
		return new Frequence(type, type.months == 0 ? first.minusDays(n) : first.minusMonths((long) type.months * n));
	}

	/** The last day of the period. */
	public String getDataDate() {
		return last().toString();
	}

	/** The first day of the period of this frequency that holds the date. */
	public String getFirstDate(String date) {
		return firstDay(type, parse(date)).toString();
	}

	/** The data dates of the frequency with the code from one date to another, both included. */
	public static List<String> getAllDataDate(String from, String to, String code) {
		List<String> dates = new ArrayList<String>();
		FrequenceType type = FrequenceType.getTypeByString(code);
		if (type == null) {
			return dates;
		}
		LocalDate start = parse(from);
		LocalDate end = parse(to);
		// Starts at the period holding from, and keeps each period whose last day is not after to.
		// For example, M from 2024-01-15 to 2024-03-20 gives 2024-01-31 and 2024-02-29. When from
		// is after to, the list is empty.
		for (Frequence f = new Frequence(type, start); !f.last().isAfter(end); f = new Frequence(type, f.last().plusDays(1))) {
			dates.add(f.getDataDate());
		}
		return dates;
	}

	private LocalDate last() {
		return type.months == 0 ? first : first.plusMonths(type.months).minusDays(1);
	}

	private static LocalDate firstDay(FrequenceType type, LocalDate day) {
		if (type.months == 0) {
			return day;
		}
		// Rounds the month down to the start of its period. For Q, month 8 gives (7/3)*3+1 = 7,
		// which is July.
		int month = (day.getMonthValue() - 1) / type.months * type.months + 1;
		return LocalDate.of(day.getYear(), month, 1);
	}

	private static LocalDate parse(String date) {
		// Only the first ten characters count, so a time part is ignored; text shorter than ten
		// characters throws.
		return LocalDate.parse(date.trim().substring(0, 10));
	}
}
