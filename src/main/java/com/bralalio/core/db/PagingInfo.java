package com.bralalio.core.db;

import com.bralalio.core.web.URLProcessor;

import javax.servlet.http.HttpServletRequest;

/**
  * 此类的作用是为web应用程序提供分页查询的分页信息
  */
public class PagingInfo
{
	private int m_iPageSize;
	private int m_iCurrerntPageNo;
	private int m_iTotalPageCount;
	private int m_iTotalRecordCount;
	private String m_sEncodingURL;

	/**
	 * One processor instance is shared by every PagingInfo.
	 */
	private static URLProcessor m_processor = new URLProcessor();

	/**
	 * 分页查询中表明是否需要查询总数
	 * 当前此查询始终返回true.
	 * @return true if need query total record count.
	 */
	public boolean isNeedCountTotal()
	{
		// Always true, so callers always run the count query as well as the page query.
		return(true);
	}

	/**
	 * this method return true if current page is first page.
	 */
	public boolean isFirstPage()
	{
		if (m_iCurrerntPageNo <= 1)
			return(true);
		else
			return(false);
	}

	/**
	 * this method return true if current page is last page.
	 */
	public boolean isLastPage()
	{
		// With zero records the page count is 0, so page 1 also counts as the last page.
		if (m_iCurrerntPageNo >= m_iTotalPageCount)
			return(true);
		else
			return(false);
	}

	/**
	 * default constructor.
	 */
	public PagingInfo()
	{
	}

	/**
	 * 构造方法
	 * 此方法将从HttpServletRequest中提取分页信息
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
	 * get the webUrl example as follow:
	 * http://localhost:7001/dispatcher?queryname=a.b&..&pageno={0}
	 *
	 */
	public String getEncodingURL()
	{
		return(m_sEncodingURL);
	}

	/**
	 * set current page no.
	 * @param iPageNo 当前页
	 */
	public void setCurrentPageNo(int iPageNo)
	{
		m_iCurrerntPageNo = iPageNo;
	}

	/**
	 * get current page no.
	 */
	public int getCurrentPageNo()
	{
		return(m_iCurrerntPageNo);
	}

	/**
	 * set page size.
	 * @param iPageSize 每页条数
	 */
	public void setPageSize(int iPageSize)
	{
		m_iPageSize = iPageSize;
	}

	/**
	 * get page size.
	 */
	public int getPageSize()
	{
		return(m_iPageSize);
	}

	/**
	 * get total page count.
	 */
	public int getTotalPageCount()
	{
		return (m_iTotalPageCount);
	}

	/**
	 * 设置总记录数
	 * set total record count.
	 * 情况1：
	 * m_iTotalRecordCount=10,
	 * m_iPageSize=5,
	 * 则m_iTotalPageCount=2
	 *
	 * 情况2：
	 * m_iTotalRecordCount=11,
	 * m_iPageSize=5,
	 * 则m_iTotalPageCount=3
	 *
	 * 情况3：
	 * m_iTotalRecordCount=0,
	 * m_iPageSize=5,
	 * 则m_iTotalPageCount=0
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
	 * get total record count.
	 */
	public int getTotalRecordCount()
	{
		return(m_iTotalRecordCount);
	}

	/**
	 * 转换成json格式字符串
	 */
	public String getJsonString()
	{
		StringBuffer sb = new StringBuffer();
		sb.append("{");
		// Keys are single-quoted, matching the output of Record and RecordSet.
		sb.append("'pagesize':").append(m_iPageSize).append(",");
		sb.append("'pageno':").append(m_iCurrerntPageNo).append(",");
		sb.append("'pagecount':").append(m_iTotalPageCount).append(",");
		sb.append("'recordcount':").append(m_iTotalRecordCount);
		sb.append("}");
		return(sb.toString());
	}

}
