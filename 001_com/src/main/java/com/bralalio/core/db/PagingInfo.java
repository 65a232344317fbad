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
	 * 此方法将从HttpServletRequest中提取分页信息
	 */
	public PagingInfo(HttpServletRequest request,
					  int iPageSize,
					  String sRegion)
	{
		String pageno = request.getParameter("pageno");
		String pagesize = request.getParameter("pagesize");

		// A non-numeric pageno throws NumberFormatException. Zero or negative page numbers are
		// kept as given, and only the page size is forced positive below.
		m_iCurrerntPageNo = (pageno == null || "".equals(pageno)) ?
				 1 : Integer.parseInt(pageno);
		// 数据库查询时用，应与页面上pagesize条数保持一致
		m_iPageSize = (pagesize == null || "".equals(pagesize)) ?
				 iPageSize : Integer.parseInt(pagesize);
		// A page size of zero or less from the request falls back to iPageSize, so the division in
		// setTotalRecordCount has a positive divisor.
		if (m_iPageSize <= 0)
			m_iPageSize = iPageSize;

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
	 * set total record count.
	 */
	public void setTotalRecordCount(int iRecordCount)
	{
		m_iTotalRecordCount = iRecordCount;

	/*情况1：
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
	 */
		m_iTotalPageCount = iRecordCount / m_iPageSize;
		// Rounds the page count up. For example, 11 / 5 = 2 and 2 * 5 = 10 < 11, so the count
		// becomes 3. The page size must be set above 0 first, because the default constructor
		// leaves it at 0 and integer division by 0 throws ArithmeticException.
		if (m_iTotalPageCount * m_iPageSize < iRecordCount)
			m_iTotalPageCount++;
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
