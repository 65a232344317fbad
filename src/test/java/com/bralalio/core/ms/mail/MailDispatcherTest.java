/*
 * Starts a GreenMail SMTP server on a free local port and points the dispatcher at it by writing
 * the port into BC_PROPERTIES before MailDispatcher starts. Mails are queued through Email, and
 * the tests check that their rows appear in MC_MAIL_OUTBOX. The tests then wait for GreenMail to
 * receive the mails and poll each row's STATUS, which goes from '0' to '1' once the mail is sent.
 * Delivery at startup is captured in start, before the @Before purge empties the mailboxes, and a
 * test checks it later. Subjects and addresses carry fresh UUIDs, so rows and messages from other
 * tests or runs are not taken for this test's.
 */
package com.bralalio.core.ms.mail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.sql.Connection;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeSet;

import javax.mail.Address;
import javax.mail.BodyPart;
import javax.mail.Message;
import javax.mail.Multipart;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeUtility;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import com.bralalio.core.db.DBConnectionProvider;
import com.bralalio.core.db.DataBaseExecutor;
import com.bralalio.core.db.JavaLangClass;
import com.bralalio.core.db.Record;
import com.bralalio.core.db.RecordSet;
import com.bralalio.core.util.UUIDGenerator;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;

/**
 * Mails through Email.send/sendToEach and MailDispatcher, delivered to GreenMail on a free port of
 * 127.0.0.1 (given to the dispatcher as a BC_PROPERTIES row of SDR_JAVA_MAIL).
 */
public class MailDispatcherTest {

	/**
	 * Milliseconds each wait below allows before giving up.
	 */
	private static final long WAIT = 10000;

	private static GreenMail greenMail;
	private static Connection conn;

	/**
	 * A fresh subject per run lets the startup test pick its own message out of everything sent at
	 * startup.
	 */
	private static String outboxSubject = "outbox " + UUIDGenerator.getUUID();
	private static boolean outboxDelivered;
	private static MimeMessage[] outboxMessages;

	@BeforeClass
	public static void start() throws Exception {
		// With dynamicPort, GreenMail takes a free port, which is read back below with
		// getSmtp().getPort().
		greenMail = new GreenMail(new ServerSetup(0, "127.0.0.1", "smtp").dynamicPort());
		greenMail.start();
		conn = DBConnectionProvider.getConnection("JavaMailDataSource");
		// Deleting first keeps a single port row when an earlier run left one behind.
		DataBaseExecutor.getExecutor(conn).execute(
				"DELETE FROM BC_PROPERTIES WHERE PROP_CLASS = 'SDR_JAVA_MAIL' AND PROP_NAME = 'mail.smtp.port'");
		Record prop = new Record(conn, "BC_PROPERTIES");
		prop.addData("PROP_CLASS", "SDR_JAVA_MAIL");
		prop.addData("PROP_NAME", "mail.smtp.port");
		prop.addData("PROP_VALUE", String.valueOf(greenMail.getSmtp().getPort()));
		prop.addData("PROP_ASORT", "1");
		prop.create();

		// an unsent outbox row, left as if the last run had stopped before sending it
		String mailId = UUIDGenerator.getUUID();
		Record outbox = new Record(conn, "MC_MAIL_OUTBOX");
		outbox.addData("MAIL_ID", mailId);
		outbox.addData("SUBJECT", outboxSubject);
		outbox.addData("CONTENT", "left in the outbox");
		outbox.addData("TO_EACH", "0");
		outbox.create();
		Record recipient = new Record(conn, "MC_MAIL_RECIPIENT");
		recipient.addData("MAIL_ID", mailId);
		recipient.addData("RECIPIENT_NAME", "outbox");
		recipient.addData("RECIPIENT_ADDR", "outbox-" + mailId + "@mail.example");
		recipient.create();
		// Every unsent row, including any left by earlier runs, is sent at startup, so the wait
		// below expects that many messages rather than one.
		int unsent = DataBaseExecutor.getExecutor(conn)
				.find("SELECT MAIL_ID FROM MC_MAIL_OUTBOX WHERE STATUS = '0'").size();

		// startup comes after the port row is stored, since the dispatcher takes its SMTP settings
		// from BC_PROPERTIES.
		MailDispatcher.getInstance().startup();
		outboxDelivered = greenMail.waitForIncomingEmail(WAIT, unsent);
		// Kept here because the @Before purge empties the mailboxes before the first test runs.
		outboxMessages = greenMail.getReceivedMessages();
	}

	@AfterClass
	public static void stop() throws Exception {
		// Removes the port row so it does not keep pointing at the server that stops below.
		DataBaseExecutor.getExecutor(conn).execute(
				"DELETE FROM BC_PROPERTIES WHERE PROP_CLASS = 'SDR_JAVA_MAIL' AND PROP_NAME = 'mail.smtp.port'");
		conn.close();
		greenMail.stop();
	}

	@Before
	public void purge() throws Exception {
		// Each test starts with empty mailboxes, so getReceivedMessages holds only that test's own
		// mail.
		greenMail.purgeEmailFromAllMailboxes();
	}

	@Test
	public void anUnsentOutboxRowIsSentWhenTheDispatcherStarts() throws Exception {
		assertTrue(outboxDelivered);
		MimeMessage found = null;
		for (MimeMessage m : outboxMessages) {
			if (outboxSubject.equals(m.getSubject())) {
				found = m;
			}
		}
		assertNotNull(found);
		assertEquals("left in the outbox", found.getContent());
		// STATUS 1 marks the row as sent; waitForStatus polls until the row leaves 0.
		assertEquals("1", waitForStatus(outboxSubject));
	}

	@Test
	public void sendDeliversToAnAddressAndAnAddressBookIdAndMarksTheRowSent() throws Exception {
		String personId = addPerson("Book Person");
		String address = "addr-" + UUIDGenerator.getUUID() + "@mail.example";
		String subject = "send " + UUIDGenerator.getUUID();
		Email mail = new Email(subject, "<b>内容</b> content");
		mail.setRecipient(new String[] { personId, address });
		mail.send();

		// one message, a copy of it in each recipient's mailbox
		assertTrue(greenMail.waitForIncomingEmail(WAIT, 1));
		MimeMessage[] received = greenMail.getReceivedMessages();
		// Waiting for 1 is enough, yet two copies are received, and each copy must carry both
		// addresses in TO.
		assertEquals(2, received.length);
		for (MimeMessage m : received) {
			assertEquals(subject, m.getSubject());
			assertEquals("<b>内容</b> content", m.getContent());
			assertEquals("sender@mail.example", ((InternetAddress) m.getFrom()[0]).getAddress());
			assertEquals(new TreeSet<String>(Arrays.asList(personId + "@mail.example", address)),
					to(m));
		}
		assertEquals("1", waitForStatus(subject));
	}

	@Test
	public void sendToEachSendsOneMessagePerRecipient() throws Exception {
		String a = "each-a-" + UUIDGenerator.getUUID() + "@mail.example";
		String b = "each-b-" + UUIDGenerator.getUUID() + "@mail.example";
		Email mail = new Email("each " + UUIDGenerator.getUUID(), "to each");
		mail.setRecipient(new String[] { a, b });
		// sendToEach sends a separate message to each address, so two messages arrive with one TO
		// address each.
		mail.sendToEach();

		assertTrue(greenMail.waitForIncomingEmail(WAIT, 2));
		MimeMessage[] received = greenMail.getReceivedMessages();
		assertEquals(2, received.length);
		TreeSet<String> seen = new TreeSet<String>();
		for (MimeMessage m : received) {
			assertEquals(1, m.getRecipients(Message.RecipientType.TO).length);
			seen.addAll(to(m));
		}
		assertEquals(new TreeSet<String>(Arrays.asList(a, b)), seen);
	}

	@Test
	public void aGroupCodeReachesTheGroupMembers() throws Exception {
		String groupId = UUIDGenerator.getUUID();
		Record group = new Record(conn, "MC_PERSON_GROUP");
		group.addData("GROUP_UUID", groupId);
		group.addData("GROUP_CODE", "G" + groupId);
		group.create();
		String first = addPerson("First");
		String second = addPerson("Second");
		// Outside is in the address book but not in the group, so its address must not appear.
		addPerson("Outside");
		for (String member : new String[] { first, second }) {
			Record ref = new Record(conn, "MC_PERSON_REF_GROUP");
			ref.addData("PERSON_UUID", member);
			ref.addData("GROUP_UUID", groupId);
			ref.create();
		}
		Email mail = new Email("group " + groupId, "to the group");
		mail.setRecipientGroup("G" + groupId);
		mail.send();

		assertTrue(greenMail.waitForIncomingEmail(WAIT, 1));
		MimeMessage[] received = greenMail.getReceivedMessages();
		assertEquals(2, received.length);
		// Both copies carry the same TO header, so checking the first one is enough.
		assertEquals(new TreeSet<String>(Arrays.asList(first + "@mail.example", second + "@mail.example")),
				to(received[0]));
	}

	@Test
	public void anAttachmentArrives() throws Exception {
		File file = File.createTempFile("mail", ".txt");
		file.deleteOnExit();
		FileOutputStream out = new FileOutputStream(file);
		out.write("attached text".getBytes("UTF-8"));
		out.close();
		Map<String, File> attachments = new LinkedHashMap<String, File>();
		attachments.put("说明.txt", file);
		Email mail = new Email("attach " + UUIDGenerator.getUUID(), "see the file", attachments);
		mail.setRecipient(new String[] { "attach-" + UUIDGenerator.getUUID() + "@mail.example" });
		mail.send();

		assertTrue(greenMail.waitForIncomingEmail(WAIT, 1));
		// The body text is the first part and the attachment the second.
		Multipart parts = (Multipart) greenMail.getReceivedMessages()[0].getContent();
		assertEquals(2, parts.getCount());
		assertEquals("see the file", parts.getBodyPart(0).getContent());
		BodyPart attached = parts.getBodyPart(1);
		// The non-ASCII file name arrives MIME-encoded and is decoded before comparing.
		assertEquals("说明.txt", MimeUtility.decodeText(attached.getFileName()));
		assertEquals("attached text", attached.getContent());
	}

	@Test
	public void aMailThatCannotBeSentStaysUnsent() throws Exception {
		// an unknown address-book id stores no recipient row, so the SMTP send has no address
		String subject = "unsent " + UUIDGenerator.getUUID();
		Email mail = new Email(subject, "to nobody");
		mail.setRecipient(new String[] { UUIDGenerator.getUUID() });
		mail.send();
		try {
			// Once a mail queued later has been sent, the unsent one has already been tried, so
			// its STATUS can be read as final.
			sendAndWait("after unsent");
			assertEquals("0", outboxRow(subject).getString("STATUS"));
		} finally {
			// Without this, a later startup, such as the one in the shutdown test, would try the
			// row again.
			removeOutboxRow(subject);
		}
	}

	@Test
	public void aMailWhoseRecipientsCannotAllBeStoredIsNotSent() throws Exception {
		StringBuilder tooLong = new StringBuilder();
		// Fifty repeats of "long" give 200 characters before the domain, more than the recipient
		// column takes.
		while (tooLong.length() < 200) {
			tooLong.append("long");
		}
		String subject = "unstored " + UUIDGenerator.getUUID();
		Email mail = new Email(subject, "the second address does not fit its column");
		mail.setRecipient(new String[] { "kept@mail.example", tooLong + "@mail.example" });
		mail.send();
		try {
			sendAndWait("after unstored");
			// No message with this subject may arrive, not even to the address that fits.
			for (MimeMessage m : greenMail.getReceivedMessages()) {
				assertFalse(subject.equals(m.getSubject()));
			}
		} finally {
			removeOutboxRow(subject);
		}
	}

	@Test
	public void shutdownStoresEveryQueuedMailAndTheEngineStartsAgain() throws Exception {
		String subject = "shutdown " + UUIDGenerator.getUUID();
		for (int i = 0; i < 5; i++) {
			Email mail = new Email(subject + " " + i, "queued before shutdown");
			mail.setRecipient(new String[] { "shutdown-" + i + "@mail.example" });
			mail.send();
		}
		// shutdown runs in its own daemon thread joined with WAIT, so a shutdown that never
		// returns fails the test instead of blocking it.
		Thread shutdown = new Thread() {
			public void run() {
				MailDispatcher.getInstance().shutdown();
			}
		};
		shutdown.setDaemon(true);
		shutdown.start();
		shutdown.join(WAIT);
		assertFalse(shutdown.isAlive());

		// The five mails are expected to have been stored by shutdown and to be sent by this
		// second startup.
		MailDispatcher.getInstance().startup();
		assertTrue(greenMail.waitForIncomingEmail(WAIT, 5));
		for (int i = 0; i < 5; i++) {
			assertEquals("1", waitForStatus(subject + " " + i));
		}
	}

	/** Sends a mail and waits until it is marked sent, so every mail queued before it has been handled. */
	private static void sendAndWait(String name) throws Exception {
		String subject = name + " " + UUIDGenerator.getUUID();
		Email mail = new Email(subject, "sent after the others");
		mail.setRecipient(new String[] { "after@mail.example" });
		mail.send();
		long end = System.currentTimeMillis() + WAIT;
		// send may return before the row is stored, and waitForStatus reads the first row, so this
		// polls until the row exists.
		while (outboxRow(subject) == null && System.currentTimeMillis() < end) {
			Thread.sleep(50);
		}
		assertEquals("1", waitForStatus(subject));
	}

	private static Record outboxRow(String subject) throws Exception {
		RecordSet rs = DataBaseExecutor.getExecutor(conn).find(
				"SELECT MAIL_ID, STATUS FROM MC_MAIL_OUTBOX WHERE SUBJECT = ?",
				Collections.singletonList(subject), Collections.singletonList(JavaLangClass.STRING));
		// Returns null when no row has this subject.
		return rs.size() == 0 ? null : rs.get(0);
	}

	/** Removes the outbox row of this subject and its recipients, so no later startup sends it. */
	private static void removeOutboxRow(String subject) throws Exception {
		Record row = outboxRow(subject);
		if (row == null) {
			return;
		}
		// The recipient rows go first, then the outbox row they belong to.
		for (String table : new String[] { "MC_MAIL_RECIPIENT", "MC_MAIL_OUTBOX" }) {
			Record rec = new Record(conn, table);
			// Records built with only a table name get MAIL_ID as their key here, so remove
			// deletes by it.
			rec.setPrimaryKey("MAIL_ID");
			rec.addData("MAIL_ID", row.getString("MAIL_ID"));
			rec.remove();
		}
	}

	/** Adds an address-book entry whose address is its id at mail.example and returns the id. */
	private static String addPerson(String name) throws Exception {
		String id = UUIDGenerator.getUUID();
		Record person = new Record(conn, "MC_ADDRESS_BOOK");
		person.addData("PERSON_UUID", id);
		person.addData("PERSON_NAME", name);
		person.addData("MAIL_ADDR", id + "@mail.example");
		person.create();
		return id;
	}

	private static TreeSet<String> to(MimeMessage m) throws Exception {
		TreeSet<String> out = new TreeSet<String>();
		for (Address a : m.getRecipients(Message.RecipientType.TO)) {
			out.add(((InternetAddress) a).getAddress());
		}
		return out;
	}

	/** The outbox STATUS of the mail with this subject, once it is no longer '0' or after WAIT. */
	private static String waitForStatus(String subject) throws Exception {
		long end = System.currentTimeMillis() + WAIT;
		String status;
		do {
			RecordSet rs = DataBaseExecutor.getExecutor(conn).find(
					"SELECT STATUS, LAST_SEND_TIME FROM MC_MAIL_OUTBOX WHERE SUBJECT = ?",
					Collections.singletonList(subject), Collections.singletonList(JavaLangClass.STRING));
			status = rs.get(0).getString("STATUS");
			if (!"0".equals(status)) {
				// A row that has left status 0 must also have LAST_SEND_TIME set.
				assertNotNull(rs.get(0).getObjectValue("LAST_SEND_TIME"));
				return status;
			}
			Thread.sleep(50);
		} while (System.currentTimeMillis() < end);
		// Reaching this line means the last status read was 0, so a caller asserting 1 fails.
		return status;
	}
}
