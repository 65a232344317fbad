/*
 * Dispatches a request to one action of a search console, chosen by the "method" parameter and
 * defaulting to "user_frame". The actions cover user searches, common searches and the admin pages
 * for groups, columns and templates. Before dispatching it may store the encoded current URL and
 * any non-empty backurl as request attributes for the forwarded pages. Most branches call one
 * UDSHandler method on the same request and response, then forward to a JSP. Each branch returns,
 * so at most one action runs, and an unmatched method does nothing.
 */
package com.bralalio.common.search;

import com.bralalio.core.base.ServletBase;
import com.bralalio.core.web.BackURLEncoder;
import com.bralalio.core.web.RequestKit;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class ManageConsoleServlet extends ServletBase {
    @Override
    protected void performTask(HttpServletRequest request, HttpServletResponse response)
            throws Exception{
        RequestKit requestKit = new RequestKit(request);
        String method = requestKit.getParameter("method", "user_frame");
        // Only needback=true stores currenturl; the pattern handed to BackURLEncoder matches text
        // that contains no "result" and does not start with "LTPAToken".
        if ("true".equals(requestKit.getParameter("needback", "false")))
        {
            String currenturl = BackURLEncoder.encode(request,"^(?!.*(result)|(LTPAToken)).*$");
            request.setAttribute("currenturl", currenturl);
        }
        // An empty backurl counts as absent and sets no attribute, but the raw value is still
        // appended unchanged to the goback.jsp forwards below.
        String backurl = requestKit.getParameter("backurl", "");
        if (!"".equals(backurl)) {
            request.setAttribute("backurl", backurl);
        }
        // One handler serves whichever branch matches; it is created before the checks, so even
        // branches that never call it build one.
        UDSHandler udsh = new UDSHandler();
        // A request with no method parameter takes the default and lands here.
        if ("user_frame".equals(method)){
            forward("/jsp/common/search/user/user_frame.jsp");
            return;
        }
        //公用检索相关
        if ("user_search_list".equals(method)){
            // Each handler call runs before its forward, so the JSP sees whatever the handler
            // placed on the request.
            udsh.showUserSearchList(request,response);
            forward("/jsp/common/search/user/searchList.jsp");
            return;
        }
        if ("common_search_list".equals(method)){
            udsh.showCommonSearchList(request,response);
            forward("/jsp/common/search/user/searchList.jsp");
            return;
        }
        if ("uds_search_define".equals(method)){
            udsh.defineUserSearch(request,response);
            forward("/jsp/common/search/user/searchDefine.jsp");
            return;
        }
        if ("common_search_define".equals(method)){
            udsh.defineCommonSearch(request,response);
            forward("/jsp/common/search/user/searchDefine.jsp");
            return;
        }
        if ("save_search".equals(method)){
            udsh.saveSearch(request,response);
            // This re-reads the same parameter as above, so the target matches the other
            // goback.jsp forwards.
            backurl = requestKit.getParameter("backurl", "");
            forward("/jsp/common/goback.jsp?backurl=" + backurl);
            return;
        }
        // Searching by stored id, by an XML definition, or showing a result all render the same
        // result page.
        if ("search_by_id".equals(method)){
            udsh.doSearchById(request,response);
            forward("/jsp/common/search/user/commonSearchResult.jsp");
            return;
        }
        if ("search_by_xml".equals(method)){
            udsh.doSearchByXml(request,response);
            forward("/jsp/common/search/user/commonSearchResult.jsp");
            return;
        }
        if ("common_search_result".equals(method)){
            udsh.showSearchResult(request,response);
            forward("/jsp/common/search/user/commonSearchResult.jsp");
            return;
        }
        //管理组件相关
        if ("groupList".equals(method)){
            udsh.groupList(request,response);
            forward("/jsp/common/search/admin/groupList.jsp");
            return;
        }
        // new_group shows the basic-info form without a handler call, while group_detail calls the
        // handler first and then forwards to the same page.
        if ("new_group".equals(method)){
            forward("/jsp/common/search/admin/groupBasicInfo.jsp");
            return;
        }
        if ("group_detail".equals(method)){
            udsh.showGroupBasicInfo(request,response);
            forward("/jsp/common/search/admin/groupBasicInfo.jsp");
            return;
        }
        // No handler work here, only the empty page.
        if ("group_basic_info".equals(method)){
            forward("/jsp/common/search/empty.jsp");
            return;
        }
        if ("columnList".equals(method)){
            udsh.columnList(request,response);
            forward("/jsp/common/search/admin/columnList.jsp");
            return;
        }
        if ("templateList".equals(method)){
            udsh.templateList4MC(request,response);
            forward("/jsp/common/search/admin/templateList.jsp");
            return;
        }
        if ("columnDefine".equals(method)){
            udsh.defineColumn(request,response);
            forward("/jsp/common/search/admin/columnDefine.jsp");
            return;
        }
        if ("columnEdit".equals(method)){
            return;
        }
        // columnDefine and columnReference share defineColumn and differ only in the page they
        // forward to.
        if ("columnReference".equals(method)){
            udsh.defineColumn(request,response);
            forward("/jsp/common/search/admin/columnReference.jsp");
            return;
        }
        if ("template_define".equals(method)){
            udsh.defineTemplate(request,response);
            forward("/jsp/common/search/admin/templateDefine.jsp");
            return;
        }

        //数据录入
        if ("save_column".equals(method)){
            // No forward follows, so the response is left entirely to saveColumnRetJson.
            udsh.saveColumnRetJson(request,response);
            return;
        }
        // The remaining save and delete actions run the handler and then forward to goback.jsp
        // with the backurl read at the top.
        if ("save_template".equals(method)){
            udsh.saveTemplateRetId(request,response);
            forward("/jsp/common/goback.jsp?backurl=" + backurl);
            return;
        }
        if ("save_group_basic_info".equals(method)){
            udsh.saveGroupBasicInfo(request,response);
            forward("/jsp/common/goback.jsp?backurl=" + backurl);
            return;
        }
        if ("deleteGroup".equals(method)){
            udsh.deleteGroup(request,response);
            forward("/jsp/common/goback.jsp?backurl=" + backurl);
            return;
        }
        if ("deleteColumn".equals(method)){
            udsh.deleteColumn(request,response);
            forward("/jsp/common/goback.jsp?backurl=" + backurl);
            return;
        }
        if ("deleteTemplate".equals(method)){
            udsh.deleteTemplate(request,response);
            forward("/jsp/common/goback.jsp?backurl=" + backurl);
            return;
        }
    }
}
