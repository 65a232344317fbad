/*
 * Carries one mail's subject, content, optional attachments and recipients, which callers set
 * before calling send or sendToEach; each of those sets the each flag and passes this object to
 * the MailDispatcher singleton.
 */
package com.bralalio.core.ms.mail;

import java.io.File;
import java.util.List;
import java.util.Map;

public class Email { 
	
	protected String m_mailId = "";
	protected String m_subject = "";
	protected String m_content = "";
	protected String m_group = "";

	protected List<String> m_recipientList = null;
	protected String[] m_recipientArray = null;
	/**
	 * Set to "0" by send and "1" by sendToEach just before dispatch, so it stays empty until one
	 * of them runs.
	 */
	protected String m_each_flag = "";
	
	protected Map<String, File> m_attachments = null;
	
	public Email(String subject, String content){
		m_subject = subject;
		m_content = content;
	}
	
	public Email(String subject, String content, Map<String, File> attachments){
		m_subject = subject;
		m_content = content;
		m_attachments =  attachments;
	}
	
	public void setRecipientGroup(String groupCode){
		m_group = groupCode;
	}
	
	public void setRecipient(String[] recipientArray){
		m_recipientArray = recipientArray;
	}

	public void send(){
		m_each_flag = "0";
		MailDispatcher.getInstance().sendMail(this);
	}
	public void sendToEach(){
		m_each_flag = "1";
		MailDispatcher.getInstance().sendMail(this);
	}
	
}
