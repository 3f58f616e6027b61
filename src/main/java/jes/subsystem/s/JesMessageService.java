/*
 * Stores a message for a user of a subsystem, stamped with the local send time.
 */
package jes.subsystem.s;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;

import org.springframework.stereotype.Service;

/**
 * Messages sent to users, kept in jes_message.
 */
@Service
public class JesMessageService {
	public void sendMessage(String userId, String msg, String ssId) {
		// ssId comes before msg here to follow the column order.
		JdbcSupportDAO.getJdbcTemplate().update("insert into jes_message (USER_ID,SS_ID,MSG_CONTENT,SEND_TIME) values (?,?,?,?)",
				userId, ssId, msg, LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")));
	}
}
