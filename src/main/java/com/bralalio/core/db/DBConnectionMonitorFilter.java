/*
 * Servlet filter that turns on DBConnectionThreadLocal tracking in init. After each request,
 * whether it ends normally or with an exception, it closes the connections registered on the
 * thread, unless the request URI matches the case-insensitive pattern from the _except_url init
 * parameter. The pattern fields are static, so the first filter instance that sets them fixes them
 * for all instances.
 */
package com.bralalio.core.db;

import java.io.IOException;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;

import org.apache.regexp.RE;
import org.apache.regexp.RECompiler;
import org.apache.regexp.REProgram;

/**
 * ClassName:DBConnectionMonitorFilter
 */
public class DBConnectionMonitorFilter implements Filter
{
    private static String _except_url = null;

    private static RE _except_url_re = null;

    @Override
    public void destroy()
    {

    }

    /**
     * Closes the request thread's connections unless the URI matches the
     * configured exception pattern.
     * 
     * @param request
     * @param response
     * @param chain
     * @throws IOException
     * @throws ServletException
     */
    @Override
    public void doFilter(ServletRequest request, ServletResponse response,
            FilterChain chain) throws IOException, ServletException
    {
        try
        {
            // The request runs first, and cleanup happens in finally so that connections are
            // released even when the chain throws.
            chain.doFilter(request, response);
        }
        catch (Exception e)
        {
            throw e;
        }
        finally
        {
            // The cast requires an HTTP request.
            String uri = ((HttpServletRequest)request).getRequestURI();
            // With no pattern configured, every request closes its thread's connections.
            if (_except_url_re == null || !_except_url_re.match(uri))
            {
                DBConnectionThreadLocal.closeConnection();
            }
        }
    }

    /**
     * @param filterConfig
     * @throws ServletException
     */
    @Override
    public void init(FilterConfig filterConfig) throws ServletException
    {
        DBConnectionThreadLocal.enable(true);
        try
        {
            // The parameter is read only while the static field is unset.
            if (_except_url == null)
            {
                _except_url = filterConfig.getInitParameter("_except_url");
            }

            // A null or empty parameter leaves no pattern, so every request gets cleanup.
            if (_except_url_re == null && _except_url != null
                    && !_except_url.equals(""))
            {
                RECompiler compiler = new RECompiler();
                REProgram rep = compiler.compile(_except_url);
                _except_url_re = new RE(rep, RE.MATCH_CASEINDEPENDENT);
            }
        }
        catch (Exception e)
        {
            // If the pattern fails to compile, the error is printed and the filter keeps closing
            // connections for all requests.
            e.printStackTrace();
        }
    }

}
