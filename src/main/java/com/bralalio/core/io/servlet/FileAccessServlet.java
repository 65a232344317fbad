/*
 * Serves files to HTTP clients by a Base64-encoded path taken from the request URI after /file/,
 * with GET and POST handled the same way. init fixes two base directories in FileFactory: the data
 * root, which defaults to the web application's /data when unset, and the application home. Each
 * request decodes its path and resolves it through FileFactory against one of those bases. Any
 * result whose canonical path falls outside that base is rejected. Otherwise the file is streamed
 * as an attachment; in the other cases a script alert is written to the response.
 */
package com.bralalio.core.io.servlet;

import com.bralalio.core.code.Base64;
import com.bralalio.core.io.FileFactory;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 文件访问Servlet<br/>
 * 您可以使用 url : ${context}/file/${base64file_path}?fileName=* 的方式来访问或下载特定的文件<br/>
 * 其中fileName属性代表着文件下载时候使用的文件名<br/>
 * base64file_path代表是一个经过base64编码的<br/>
 * 路径,这个路径以/data为根目录的相对路径,所以如果<br/>
 * 您希望访问的文件位于 : /data/logs/common.error<br/>
 * 这个路径,那您就应该传递给 base64file_path的参数为 : logs/common.error
 * 但示例如下:<br/>
 * <table border="1">
 * 	<tr><td>需要访问的文件</td><td>文件路径</td><td>文件路径BASE64编码</td><td>fileName参数</td><td>传递给Servlet的URL</td></tr> 
 *  <tr><td>/data/logs/common.error</td><td>logs/common.error</td><td>bG9ncy9jb21tb24uZXJyb3I=</td>
 *  <td>common.error</td><td>${CONTEXT}/file/bG9ncy9jb21tb24uZXJyb3I=?fileName=common.error</td></tr>
 *  <tr><td>/data/pdf/hello.pdf</td><td>pdf/hello.pdf</td><td>cGRmL2hlbGxvLnBkZg==</td>
 *  <td>hello.pdf</td><td>${CONTEXT}/file/cGRmL2hlbGxvLnBkZg==?fileName=hello.pdf</td></tr>
 * </table>
 * @category com.bralalio.core.io.servlet
 */

public class FileAccessServlet extends HttpServlet {

	private static final long serialVersionUID = -373576765550054129L;

	/**
	 * Real path of the web application root, set in init and used as the containment base for
	 * app-prefixed requests.
	 */
	private String appHomePath;

	public FileAccessServlet() {
		super();
	}

	public void init(ServletConfig config) {
		String fileBasePath = FileFactory.getRootPath();

		// A root already set in FileFactory is kept; only an unset or empty one is replaced by the
		// context's /data directory.
		if(fileBasePath == null || fileBasePath.equals("")) {		
			String path = config.getServletContext().getRealPath("/data");
			FileFactory.setRootPath(path);
		}
		
		appHomePath = config.getServletContext().getRealPath("/");
		FileFactory.setAppHomePath(appHomePath);
	}

	private static boolean isWithin(File file, String basePath) throws IOException {
		String base = new File(basePath == null ? "" : basePath).getCanonicalPath();
		String path = file.getCanonicalPath();
		// Adding the separator keeps a sibling such as /data2 from passing as inside /data;
		// canonical paths also resolve .. segments and links before the comparison.
		String prefix = base.endsWith(File.separator) ? base : base + File.separator;
		return path.equals(base) || path.startsWith(prefix);
	}

	/**
	 * @param request the request send by the client to the server
	 * @param response the response send by the server to the client
	 * @throws ServletException
	 * @throws IOException
	 */
	public void doGet(HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException {
			downloadFileByPath(request,response);
	}

	/**
	 * @param request the request send by the client to the server
	 * @param response the response send by the server to the client
	 * @throws ServletException
	 * @throws IOException
	 */
	public void doPost(HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException {
			//不做不同对待
			downloadFileByPath(request,response);
	}

	public void downloadFileByPath(HttpServletRequest request, HttpServletResponse response){
		String ctx = request.getContextPath();
		String url = request.getRequestURI();
		String prefix = ctx + "/file/";
		// For context /ctx and URI /ctx/file/bG9ncy9jb21tb24uZXJyb3I=, rawpath is
		// bG9ncy9jb21tb24uZXJyb3I=; the query string carrying fileName is not part of the URI.
		String rawpath = url.substring(prefix.length());
		String fileName = request.getParameter("fileName");
        try {
        	File file = null;
			// Any raw path whose first three characters are app goes to the application branch and
			// is checked against appHomePath; all others are checked against the data root.
			if(rawpath.startsWith("app")){
            	//去除 前缀app 三个字母
            	file = FileFactory.getAppFile(Base64.decode(rawpath.substring(3)));
            	if(file != null && !isWithin(file, appHomePath)){
            		file = null;
            	}
            }else{
            	file = FileFactory.getNormalFile(Base64.decode(rawpath));
            	if(file != null && !isWithin(file, FileFactory.getRootPath())){
            		file = null;
            	}
            }
			// A path rejected by the containment check is reported exactly like a missing file.
			if(file == null || !file.exists()){

				response.setCharacterEncoding("gbk");
				PrintWriter out = response.getWriter();
				out.println("<script>alert('文件未找到，可能已经被删除');</script>");
			}
			else
			{
				if (fileName == null || fileName.length() == 0) 
				{
					fileName = file.getName();
				}
				InputStream fis = null;
				fis = new BufferedInputStream(new FileInputStream(file));
				byte[] buffer = new byte[8192];
				// 清空response
				response.reset(); // 设置response的Header
				// The name's GBK bytes are re-read as ISO-8859-1 so each byte passes through the
				// header unchanged, leaving the client to read them as GBK.
				response.addHeader("Content-Disposition","attachment;filename="+ new String(fileName.getBytes("gbk"), "ISO8859-1"));
				response.addHeader("Content-Length", ""+ file.length());
				
				OutputStream toClient = new BufferedOutputStream(response.getOutputStream());
				response.setContentType("application/octet-stream");
				try {
					// read returns -1 at end of stream, which ends the loop; the input stream is
					// closed even if a write fails.
					for (int n; (n = fis.read(buffer)) > 0;)
						toClient.write(buffer, 0, n);
				} finally {
					fis.close();
				}
				toClient.flush();
				toClient.close();
			}
		} 
        catch (IOException ex) 
        {
			try {
				response.reset();
				response.setCharacterEncoding("gbk");
				PrintWriter out = response.getWriter();
				// Backslashes are doubled before quotes are escaped, so the message stays inside
				// the single-quoted JavaScript string.
				out.println("<script>alert('下载文件时出错,错误信息:" + ex.toString().replace("\\", "\\\\").replace("'", "\\'") + "');</script>");
			} catch (IOException e) {
			}
		}
	}


}
