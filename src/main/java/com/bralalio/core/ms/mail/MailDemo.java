/*
 * Builds a test mail stamped with the current time, sets its recipients and sends it once through
 * Email.send.
 */
package com.bralalio.core.ms.mail;

import java.io.File;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

public class MailDemo {
	public static void main(String[] args) {
		// A numeric code and an address share one recipient array.
		String[] to = new String[]{"100001","user@mail.example"};
		String subject = "test mail "+ new Date();
		String content = "test content "+ new Date();
		Map<String,File> attach = new LinkedHashMap<String,File>();
		attach.put("C源代码", new File("E:\\WorkingSpace\\code.rar"));
		attach.put("README.TXT", new File("E:\\WorkingSpace\\PROJECT\\README.TXT"));
		Email mail = new Email(subject,content);
		mail.setRecipient(to);
		mail.send();
	}

}
