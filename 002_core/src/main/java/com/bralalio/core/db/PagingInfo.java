package com.bralalio.core.db;

import com.bralalio.core.web.URLProcessor;

import javax.servlet.http.HttpServletRequest;

/**
 * Paging state for one request. Page numbers start at 1.
 */
public class PagingInfo {
	private int m_iPageSize;
	private int m_iCurrerntPageNo;
	private int m_iTotalPageCount;
	private int m_iTotalRecordCount;
	private String m_sEncodingURL;
	private static URLProcessor m_processor = new URLProcessor();
	
	public boolean isNeedCountTotal(){
		return true;
	}	
	
	public boolean isFirstPage(){
		if(m_iCurrerntPageNo<=1){
		  	return true;
		}
		return false;
	}
	
	public boolean isLastPage(){
		// With zero total pages, such as no records or setTotalRecordCount not yet called, every
		// page counts as last.
		if(m_iCurrerntPageNo>=m_iTotalPageCount){
		  	return true;
		}
		return false;
	}
	/**
	 * 构造方法
	 */
	public PagingInfo(){}
	/**
	 * 构造方法
	 * 
	 * @param request HTTP请求对象
	 * @param iPageSize 每页条数
	 * @param sRegion 请求编码的参数列表
	 */	
	public PagingInfo(HttpServletRequest request,int iPageSize,String sRegion) {
		String pageno = request.getParameter("pageno");//$NON-NLS-1$
		String pagesize = request.getParameter("pagesize");//$NON-NLS-1$
		// A non-numeric pageno or pagesize throws NumberFormatException. A pagesize of 0 falls
		// back to iPageSize; negative values are kept.
		m_iCurrerntPageNo = (pageno!=null && !"".equals(pageno))?Integer.parseInt(pageno):1; //$NON-NLS-1$
		m_iPageSize       = (pagesize!=null && !"".equals(pagesize))?Integer.parseInt(pagesize):iPageSize;//$NON-NLS-1$
		if (m_iPageSize == 0) {
			m_iPageSize = iPageSize;
		}
		m_sEncodingURL = m_processor.encode(request, sRegion);
	}
	/**
	 * 获取已编码URL
	 */	
	public String getEncodingURL(){
		return m_sEncodingURL;
	}
	/**
	 * 设置当前页
	 * 
	 * @param iPageNo 当前页
	 */	
	public void setCurrentPageNo(int iPageNo){
		m_iCurrerntPageNo = iPageNo;
	}
	/**
	 * 获取当前页
	 */	
	public int getCurrentPageNo(){
		return m_iCurrerntPageNo;
	}
	/**
	 * 设置每页条数
	 * 
	 * @param iPageSize 每页条数
	 */		
	public void setPageSize(int iPageSize){
		m_iPageSize = iPageSize;
	}
	/**
	 * 获取每页条数
	 */		
	public int getPageSize(){
		return m_iPageSize;
	}
	/**
	 * 获取总页数
	 */		
	public int getTotalPageCount(){
		return m_iTotalPageCount;
	}
	/**
	 * 设置总记录数
	 * 
	 * @param iRecordCount 总记录数
	 */		
	public void setTotalRecordCount(int iRecordCount) {
		this.m_iTotalRecordCount = iRecordCount;
		
		// A non-positive page size yields a single page.
		if (m_iPageSize <= 0) {
			m_iTotalPageCount = 1;
		} else { 
			// Ceiling division. For example, 25 records at size 10 gives 2, and 2*10 < 25 raises
			// it to 3. Exactly 20 records stays at 2.
			m_iTotalPageCount = iRecordCount/m_iPageSize;
		
			if((m_iTotalPageCount * m_iPageSize)<iRecordCount){
				m_iTotalPageCount++;
			}
		}
	}
	/**
	 * 获取总记录数
	 */			
	public int getTotalRecordCount() {
		return m_iTotalRecordCount;
	}
	/**
	 * 获取JSON格式字符串
	 */				
	public String getJsonString(){
		// Keys are single-quoted, for example
		// {'pagesize':10,'pageno':1,'pagecount':3,'recordcount':25}.
		StringBuffer sb = new StringBuffer();
		sb.append("{");//$NON-NLS-1$
		sb.append("'pagesize':").append(m_iPageSize).append(",");//$NON-NLS-1$ //$NON-NLS-2$//$NON-NLS-3$
		sb.append("'pageno':").append(m_iCurrerntPageNo).append(",");	//$NON-NLS-1$ //$NON-NLS-2$	 
		sb.append("'pagecount':").append(m_iTotalPageCount).append(",");//$NON-NLS-1$ //$NON-NLS-2$
		sb.append("'recordcount':").append(m_iTotalRecordCount);	//$NON-NLS-1$  
		sb.append("}");//$NON-NLS-1$
		return sb.toString();
	}

}
