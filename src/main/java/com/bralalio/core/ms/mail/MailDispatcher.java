/*
 * Queues outgoing email through two background threads. Callers put mail on a store queue. A store
 * thread writes each mail to an outbox table with its recipient rows, then passes it to a send
 * queue. A dispatch thread builds a MIME message from the stored recipients, sends it through
 * JavaMail and marks the outbox row as sent. Settings come from a classpath properties file,
 * optionally merged with database rows. startup opens one connection shared by all database work
 * and reloads unsent outbox rows; shutdown drains the store queue and waits for any mail in flight
 * before closing that connection.
 */
package com.bralalio.core.ms.mail;

import com.bralalio.core.base.BaseException;
import com.bralalio.core.db.DBConnectionProvider;
import com.bralalio.core.db.DataBaseExecutor;
import com.bralalio.core.db.Record;
import com.bralalio.core.db.RecordSet;
import com.bralalio.core.util.DateUtility;
import com.bralalio.core.util.UUIDGenerator;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import javax.activation.DataHandler;
import javax.activation.DataSource;
import javax.activation.FileDataSource;
import javax.mail.Authenticator;
import javax.mail.BodyPart;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Multipart;
import javax.mail.PasswordAuthentication;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.AddressException;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;
import javax.mail.internet.MimeUtility;

/**
 *设计模式：单例模式<BR>
 * <BR>
 *邮件派发引擎<BR>
 * 支持负责群体派发<BR>
 *
 */
public class MailDispatcher {
	private static Log logger = LogFactory.getFactory().getInstance(MailDispatcher.class);
	/**
	 * Created eagerly when the class loads; the settings are loaded separately by getInstance.
	 */
	private static MailDispatcher m_ins = new MailDispatcher();
	/**
	 * Stays null until loadProperties succeeds, so getInstance retries the load on each call while
	 * it is null.
	 */
	private static Properties m_properties= null;
	/**
	 * Read by SystemMailAccount each time JavaMail asks for credentials.
	 */
	private static String mailAccount ;
	private static String mailPassword ;
	/**
	 * Mails submitted by sendMail that are not yet persisted; the queue is unbounded, so put does
	 * not wait for space.
	 */
	private BlockingQueue<Email> m_storequeue = new LinkedBlockingQueue<Email>();
	/**
	 * Persisted mails awaiting delivery, filled by StoreWorker and by loadMailFromOutbox.
	 */
	private BlockingQueue<Email> m_sendqueue  = new LinkedBlockingQueue<Email>();
	
	private boolean m_bRunning = false;
	private boolean m_bStoreWorkerRunning = false;
	private boolean m_bDispatchWorkerRunning = false;
	
	/**
	 * True only while the dispatch thread holds a mail between taking it and finishing it;
	 * shutdown polls this flag.
	 */
	private boolean m_bHasMailInDispatch =false;
	private Thread m_storethread = null;
	private Thread m_sendthread = null ;
	
	/**
	 * Opened in startup, used by both worker threads and the outbox reload, and closed in
	 * shutdown.
	 */
	private Connection m_conn = null;
	
	public static MailDispatcher getInstance() {
    	if(m_properties==null) {
    		loadProperties();
    	}
    	return m_ins;
    }
    
    private MailDispatcher() {
    }
    
    public void startup() {
    	try {
    		// Returning early keeps a second call from opening another connection and starting
    		// duplicate threads.
    		if (m_bRunning) return;
    		m_bRunning = true;
    		m_bHasMailInDispatch = false;
    		// Cleared because loadMailFromOutbox below requeues every unsent outbox row; mails
    		// left from an earlier run would otherwise be queued twice.
    		m_sendqueue.clear();
    		logger.info("MailDispatcher Engine is starting...");
    		// loadPropertiesFromDB writes the datasource it used under this key, so both reads go
    		// to the same database.
    		String datasrc = m_properties.getProperty("datasource", "JavaMailDataSource") ;
    		m_conn = DBConnectionProvider.getConnection(datasrc);
    		m_storethread = new Thread(
    			new StoreWorker(),
    			"thread-MailDispatcher-StoreWorker");
			m_bStoreWorkerRunning = true;
    		m_storethread.start();
			m_sendthread = new Thread(
					new DispatchWorker(), 
					"thread-MailDispatcher-DispatchWorker");
			m_bDispatchWorkerRunning = true;
			m_sendthread.start();
			logger.info("MailDispatcher Engine has been started.");
			// Runs after the threads have started, so the dispatch thread may send reloaded mails
			// while loading continues.
			int iMailCount = loadMailFromOutbox();
			logger.info("[MailDispatcher] load "+iMailCount+" mail from out box.");
    	} catch( Exception e) {
    		e.printStackTrace();
    	}
    }
    
    public void shutdown() {
    	try {
    		m_bStoreWorkerRunning = false;
			m_bDispatchWorkerRunning = false;
			Object lock = new Object();
			synchronized (lock) {
				// The worker flags are cleared first, so the store worker leaves its loop once the
				// store queue is empty and the dispatch worker after the mail it holds. The private
				// lock only serves as a one-second polling timer.
				while (m_storequeue.size()>0){
					logger.info("[MailDispatcher]缓存中还有"+m_storequeue.size()+"个邮件.");
					lock.wait(1000);
				}
				logger.info("[MailDispatcher]缓存中已经没有邮件，系统可以正常关闭.");
				while(m_bHasMailInDispatch){
					logger.info("[MailDispatcher]目前还有处于发送中的邮件，此邮件发送完成后，系统可以正常关闭.");
					lock.wait(1000);
				}
				// Mails still queued here keep their unsent status in the outbox, which is how the
				// next startup finds them again.
				if( m_sendqueue.size() == 0){
					logger.info("[MailDispatcher]发送队列中已经没有邮件，系统可以正常关闭.");
				}else{
					logger.info("[MailDispatcher]发送队列中有"+m_sendqueue.size()+"个邮件，将在系统启动时继续发送这些邮件，系统可以正常关闭.");
				}
    		}//end synchronized
    		// The connection is closed only after both waits, because the workers use it until
    		// they finish.
    		if(m_conn!=null && ! m_conn.isClosed()) {
    			m_conn.close();
    		}
    	}catch(Exception e){
    		
    	}
    	// Resetting the flag lets a later sendMail start the engine again; sendMail sees the
    	// cleared store-worker flag and calls startup.
    	m_bRunning = false;
    }
    
	
    /**
     * 把邮件放入等待发送队列中
     * ***/
	public void sendMail(Email mail) {
		try {
			// Starts the engine lazily, on the first call and again after a shutdown.
			if ( ! m_bStoreWorkerRunning ) {
				startup();
			}
			m_storequeue.put(mail);
		}catch(InterruptedException e) {
			e.printStackTrace();
			// The interruption is turned into an unchecked exception, so callers need no checked
			// handling.
			throw new IllegalThreadStateException(e.getMessage());
		}
	}
	
	/**
     * 加载邮件系统配置文件，装载到内存中
     * ***/
	private static void loadProperties(){
		// The file is looked up with the thread's context class loader under the name
		// javamail.properties.
		ClassLoader ccl = Thread.currentThread().getContextClassLoader();
		InputStream in = null ;
		try {
			in = ccl.getResourceAsStream("javamail.properties");
			
	    	Properties properties = new Properties();
	    	properties.load(in);
	    	String datasource = properties.getProperty("datasource","");
	    	// With no datasource key, the file alone is the configuration; otherwise database rows
	    	// are added on top of the file values.
	    	if("".equals(datasource)) {
	    		m_properties = properties;
	    	} else {
	    		m_properties = loadPropertiesFromDB(datasource,properties);
	    	}
	    	// Credentials are read from the final merged settings, so database rows can override
	    	// the file.
	    	mailAccount = m_properties.getProperty("mail.user");
	    	mailPassword = m_properties.getProperty("mail.password") ;

    	} catch (IOException ex) {
    		logger.error("加载邮件系统配置文件时IO异常！");
			ex.printStackTrace();
		}finally{
			try{
				if(in != null)	in.close(); 
			}catch(Exception ee){
				
			}
		}
    }
	
	/**
	 * Reads the BC_PROPERTIES rows whose PROP_CLASS is SDR_JAVA_MAIL and copies them into the
	 * given file properties. Names are lowercased, so a row MAIL.SMTP.HOST becomes mail.smtp.host.
	 * When two rows share a name, the later row wins.
	 */
	private static Properties  loadPropertiesFromDB(String datasource,Properties properties){
		Connection conn= null;
		try{
			conn = DBConnectionProvider.getConnection(datasource);
			Record record = new Record(conn,"BC_PROPERTIES");
			record.setPrimaryKey("PROP_CLASS");
			record.addData("PROP_CLASS", "SDR_JAVA_MAIL");
			String columns[]  = {"PROP_NAME","PROP_VALUE"};
			RecordSet propSet = record.find(columns,new String[]{"PROP_ASORT"});
			for (int i = 0 ; i< propSet.size() ; i++){
				Record rec = propSet.get(i);
				// A null PROP_VALUE is stored as an empty string.
				properties.setProperty(rec.getString("PROP_NAME").toLowerCase(), rec.getString("PROP_VALUE",""));
			}
			properties.setProperty("datasource",datasource);
		}catch(SQLException e){
			e.printStackTrace();
			// SQL failures become BaseException. This runs before startup, so it uses and closes
			// its own connection.
			throw new BaseException(e);
		}finally{
			try {
				if(conn!=null)
					conn.close();
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
		return properties;
	}
	
	/**
	 * 服务启动时，从邮件发件箱表中直接加载没有发送出去的邮件
	 * 并发送这些邮件。
	 * ***/
	private int loadMailFromOutbox(){
		try{
			DataBaseExecutor executor = DataBaseExecutor.getExecutor(m_conn);
			RecordSet recordSet = executor.find("SELECT T.MAIL_ID,T.SUBJECT,T.CONTENT,T.TO_EACH,T.ATTACHMENTS FROM MC_MAIL_OUTBOX T WHERE T.STATUS = '0'");
			if (recordSet==null) return 0;
			for( int i=0 ; i< recordSet.size() ; i++){
				Record mailRec = recordSet.get(i);
				String subject = mailRec.getString("SUBJECT","");
				String content = mailRec.getString("CONTENT","");
				Email mail = new Email(subject,content);
				mail.m_mailId    = mailRec.getString("MAIL_ID", "");
				mail.m_each_flag = mailRec.getString("TO_EACH", "");
				String attachString = mailRec.getString("ATTACHMENTS", "");
				if(!"".equals(attachString)){
					Map<String,File> attachMap = new LinkedHashMap<String,File>();
					String allAttachs[] = attachString.split("@");
					for( int j=0 ; j < allAttachs.length ;j++){
						// 每个附件按 "文件名#文件路径" 存储
						String attach[] = allAttachs[j].split("#");
						attachMap.put(attach[0], new File(attach.length > 1 ? attach[1] : attach[0]));
					}
					mail.m_attachments = attachMap;
				}
				m_sendqueue.put(mail);
			}
			return recordSet.size();
		}catch(Exception e){
			return 0;
		}
		
	}
	
	/**
	 * 已发送邮件处理，将邮件的发送状态改为1
	 * 同时将发送时间设置为当前时间
	 * ***/
	private void markMailAsSendOut(Email mail) throws SQLException{
		// Updates the row keyed by MAIL_ID with status '1' and the current time, so later startups
		// skip this mail.
		Record mailRecord = new Record(m_conn,"MC_MAIL_OUTBOX");
		mailRecord.setPrimaryKey("MAIL_ID");
		mailRecord.addData("MAIL_ID", mail.m_mailId);
		mailRecord.addData("STATUS", "1");
		mailRecord.addData("LAST_SEND_TIME", DateUtility.getCurrentDateTime());
		mailRecord.update();
	}
	
	/**
	 * 转义SQL字符串字面量中的单引号
	 * ***/
	private static String escapeSql(String value){
		// Doubles each single quote so a value can sit inside a quoted SQL literal, for example
		// O'Brien becomes O''Brien.
		return value.replace("'", "''");
	}
	
	/**
	 * 存储邮件到数据库中
	 * 
	 * ***/
	private void store2db(Email mail) {
		try {
			Record mailRecord = new Record(m_conn,"MC_MAIL_OUTBOX");
			mail.m_mailId = UUIDGenerator.getUUID();
			mailRecord.setPrimaryKey("MAIL_ID");
			mailRecord.addData("MAIL_ID", mail.m_mailId);
			mailRecord.addData("SUBJECT", mail.m_subject);
			mailRecord.addData("CONTENT", mail.m_content);
			mailRecord.addData("TO_EACH", mail.m_each_flag);
			if(mail.m_attachments != null && mail.m_attachments.size()>0){
				StringBuffer sb = new StringBuffer();
				Iterator<String> attachIt = mail.m_attachments.keySet().iterator();
				while(attachIt.hasNext()){
					String fileName = attachIt.next();
					String filePath = mail.m_attachments.get(fileName).getAbsolutePath();
					// A leading "@" is written before every entry and substring(1) removes the
					// first one. For example, two files give "x#/p/x@y#/p/y".
					sb.append("@").append(fileName).append("#").append(filePath);
				}
				mailRecord.addData("ATTACHMENTS", sb.substring(1));
			}
			mailRecord.create();
			DataBaseExecutor executor = DataBaseExecutor.getExecutor(m_conn);
			if(mail.m_group != null && !"".equals(mail.m_group) ){
				StringBuffer sb = new StringBuffer();
				sb.append("INSERT INTO MC_MAIL_RECIPIENT(MAIL_ID,RECIPIENT_ID,RECIPIENT_NAME,RECIPIENT_ADDR) ");
				sb.append("SELECT '" + mail.m_mailId + "' MAIL_ID, P.PERSON_UUID,P.PERSON_NAME,P.MAIL_ADDR ");
				sb.append("FROM MC_ADDRESS_BOOK P, MC_PERSON_REF_GROUP PG, MC_PERSON_GROUP G ");
				sb.append("WHERE P.PERSON_UUID = PG.PERSON_UUID AND PG.GROUP_UUID = G.GROUP_UUID AND G.GROUP_CODE = '"+escapeSql(mail.m_group)+"'");
				executor.execute(sb.toString());
			}else if(mail.m_recipientArray != null && mail.m_recipientArray.length>0){
				StringBuffer sb = new StringBuffer();
				for( int i=0; i<mail.m_recipientArray.length ; i++ ){
					String recipient = mail.m_recipientArray[i];
					sb.setLength(0);
					sb.append("INSERT INTO MC_MAIL_RECIPIENT(MAIL_ID,RECIPIENT_ID,RECIPIENT_NAME,RECIPIENT_ADDR) ");
					// A value containing '@' after its first character is taken as a literal
					// address, named by its part before the '@': "ann@host" becomes name "ann"
					// with an empty RECIPIENT_ID. Any other value is looked up as a PERSON_UUID,
					// and no row is inserted if it is unknown.
					if(recipient.indexOf('@')>0){
						sb.append("SELECT '" + mail.m_mailId + "' MAIL_ID, '','"+escapeSql(recipient.split("@")[0])+"' PERSON_NAME,'"+escapeSql(recipient)+"' MAIL_ADDR FROM DUAL"); 
					}else{
						sb.append("SELECT '" + mail.m_mailId + "' MAIL_ID, P.PERSON_UUID,P.PERSON_NAME,P.MAIL_ADDR ");
						sb.append("FROM MC_ADDRESS_BOOK P WHERE P.PERSON_UUID = '"+escapeSql(recipient)+"'"); 
					}
					executor.execute(sb.toString());
				}
			}
		}catch(Exception e ) {
			e.printStackTrace();
			// StoreWorker catches this and logs it, and the mail is not passed to the send queue.
			throw new BaseException(e);
		}
	}
	
	/***
	 * 邮件发送，实现算法：
	 * ①read from database and construct MimeMessage instance
	 * ②send mail
	 * 
	 * **/
	private void send(Session mailSession, Email mail) throws MessagingException, UnsupportedEncodingException, SQLException {
		// Recipients come from MC_MAIL_RECIPIENT rows written by store2db, so the mail must
		// already carry its stored id.
		Message msg = new MimeMessage(mailSession);
		try {
			Record record = new Record(m_conn,"MC_MAIL_RECIPIENT");
			record.setPrimaryKey("MAIL_ID");
			record.addData("MAIL_ID", mail.m_mailId);
			RecordSet addrSet = record.find(new String[]{"RECIPIENT_NAME","RECIPIENT_ADDR"});
			// With no argument, JavaMail derives the sender from the session's properties.
			msg.setFrom();
			msg.setSubject(mail.m_subject);
			// The HTML body is the first part and each existing file follows it; files that are
			// null or missing are skipped without error.
			if(mail.m_attachments != null && mail.m_attachments.size()!=0){
		    	Multipart multipart = new MimeMultipart();
		    	BodyPart bodyPart = new MimeBodyPart();
		    	bodyPart.setContent(mail.m_content, "text/html;charset=utf-8");
		    	multipart.addBodyPart(bodyPart);
		    	Iterator<String> attachIt = mail.m_attachments.keySet().iterator();
	    		while(attachIt.hasNext()){
	    			String fileName = attachIt.next();
	    			File file = mail.m_attachments.get(fileName);
	    			if(file != null && file.exists()) {
	    				BodyPart attachmentPart = new MimeBodyPart();
	        			DataSource ds = new FileDataSource(file);
		        		attachmentPart.setDataHandler(new DataHandler(ds));
			            // Encoding the name keeps non-ASCII file names intact in the header.
			            attachmentPart.setFileName(MimeUtility.encodeText(fileName));
			            multipart.addBodyPart(attachmentPart);
	    			} 
	        	}
		    	msg.setContent(multipart);
			} else {
				msg.setContent(mail.m_content, "text/html;charset=utf-8");
			}
			
			// With the flag "1", the message is sent once per recipient, and setRecipient replaces
			// the TO list each time. Three rows therefore give three sends, each showing one
			// address. An exception stops the loop and skips markMailAsSendOut.
			if("1".equals(mail.m_each_flag)){
				for ( int i = 0 ; i < addrSet.size() ; i++){
					Record addr = addrSet.get(i);
					InternetAddress dest =  new InternetAddress(addr.getString("RECIPIENT_ADDR",""),addr.getString("RECIPIENT_NAME",""));
					msg.setRecipient(Message.RecipientType.TO, dest);
					Transport.send(msg);
				}
			}else{
				// Otherwise one message is addressed to every stored recipient at once.
				InternetAddress dest[] =  new InternetAddress[addrSet.size()];
				for ( int i = 0 ; i < addrSet.size() ; i++){
					Record addr = addrSet.get(i);
					dest[i] =  new InternetAddress(addr.getString("RECIPIENT_ADDR",""),addr.getString("RECIPIENT_NAME",""));
				}
				msg.setRecipients(Message.RecipientType.TO,dest);
				Transport.send(msg);
			}
		}catch (AddressException e) {
			e.printStackTrace();
			throw e;
		} catch (MessagingException e) {
			e.printStackTrace();
			throw e;
		}catch(UnsupportedEncodingException e){
			e.printStackTrace();
			throw e;
	    }catch(SQLException e){
			e.printStackTrace();
			throw e;
		} 
	}
	
	/**
	 * class StoreWorker<br>
	 * 存储工作类<br> 
	 * 把待存储队列中的邮件存入MC_MAIL_OUTBOX 发件箱，并放入 待派发队列中<br>
	 * 
	 * ***/
	class StoreWorker implements Runnable{
		public void run(){
			// Checking the queue as well lets the thread keep draining stored mails after shutdown
			// clears the flag.
			while(m_bStoreWorkerRunning || !m_storequeue.isEmpty()) {
				try {
					logger.info("[StoreWorker] waiting for a new mail.");
					//存储线程睡眠
					Email mail = m_storequeue.take();
					logger.info("[StoreWorker]take a new mail.");
					//存储线程唤醒，开始邮件存储业务逻辑
					store2db(mail);
					logger.info("[StoreWorker] save this mail to database.");
					////把邮件存入待派发队列中
					m_sendqueue.put(mail);
					logger.info("[StoreWorker] put this mail to send queue.");
				}catch(Exception e ) {
					// The failed mail has already left the queue, so it is dropped and the loop
					// continues.
					logger.error(e);
				}
			}
		}
	}// end class StoreWorker
	
	/**
	 * 邮件发送工作类<br>
	 * 监控消息队列，如果有新的邮件派发给发送线程并唤醒。<br>
	 * 业务逻辑： <br>
	 * 1. 取得一个邮件的MailID<br>
	 * 2. 取出此封邮件的收件人和附件信息<br>
	 * 3. 初始化邮件的MIMEMESSAGE<br>
	 * 4. 把此@E-mail发送出去<br>
	 * 
	 * 
	 * 
	 * ***/
	class DispatchWorker implements Runnable {
		
	    public void run() {
	    	// One session is built per thread from the merged settings, with the account
	    	// authenticator.
	    	Session mailSession = Session.getInstance(m_properties,new SystemMailAccount());
				while (m_bDispatchWorkerRunning) {
					try {
						m_bHasMailInDispatch = false;
						logger.info("[DispatchWorker] waiting for a new mail.");
						// 发信主线程睡眠
						Email email = m_sendqueue.take();
						logger.info("[DispatchWorker] take a new mail.");
						// 主线程唤醒，开始发信业务逻辑
						logger.debug("[DispatchWorker] after get a mail session.");
			    		logger.info("[DispatchWorker] begin send this mail.");
			    		// Set before sending so shutdown waits for this mail to finish.
			    		m_bHasMailInDispatch = true;
			    		send(mailSession,email);
			    		logger.info("[DispatchWorker] mail send is ok.");
			    		// Reached only after send returns normally; a failed mail keeps status '0'
			    		// and is reloaded on the next startup.
			    		markMailAsSendOut(email);
			    		logger.info("[DispatchWorker] mark this mail as dispatched state.");
			    		m_bHasMailInDispatch = false;
					} catch (Exception e) {
						// Reset on failure so shutdown does not wait on a mail that is no longer
						// being handled.
						m_bHasMailInDispatch = false;
						logger.error(e);
					}
				}
			}
	}// end class DispatchWorker
    
    class SystemMailAccount extends Authenticator{  
	        public SystemMailAccount(){  
	        	
			}//end SystemMailAccount
	        
	        /**
	         * Returns the static account and password as they stand when JavaMail requests
	         * authentication.
	         */
	        protected PasswordAuthentication getPasswordAuthentication(){  
	            return new PasswordAuthentication(mailAccount, mailPassword);  
	        }  
    }//end class SystemMailAccount
}//end class MailDispatcher
