package com.bralalio.common.search.util;

import com.bralalio.common.search.imp.DefaultUDSAdapter;

import javax.servlet.http.HttpServletRequest;

/**
 * <p>Title: 通用检索查询通用工厂类</p>
 * <p>Description: 查询类UserDefinedSearch的工厂类</p>
 */

public class UDSFactory {
    
    //-- 与http请求有关的构建方法
    
    /**
     * 与http请求有关的通用检索查询构建方法
     * @param request http请求
     * @param adapter 检索查询适配器(内部预定义了部分已使用的实现,自定义时实现UDSAdapter即可)
     * @return UserDefinedSearch实例对象
     * @throws Exception 创建时可能发生的异常
     */
    public static UserDefinedSearch getUserDefinedSearch(HttpServletRequest request,
            UDSAdapter adapter) throws Exception {
        return new UserDefinedSearch(request,adapter);
    }
    
    /**
     * 与查询ID有关的通用检索查询构建方法
     * @param sid 查询ID
     * @param adapter 检索查询适配器(内部预定义了部分已使用的实现,自定义时实现UDSAdapter即可)
     * @return UserDefinedSearch实例对象
     * @throws Exception 创建时可能发生的异常
     */
    public static UserDefinedSearch getUserDefinedSearch(String sid, UDSAdapter adapter) throws Exception {
        return new UserDefinedSearch(sid,adapter);
    }
    
    /**
     * 与http请求有关的通用检索查询构建方法(适配器使用默认的DefaultUDSAdapter)
     * @param request http请求
     * @return UserDefinedSearch实例对象
     * @throws Exception 创建时可能发生的异常
     */
    public static UserDefinedSearch getUserDefinedSearch(HttpServletRequest request) throws Exception{
        return new UserDefinedSearch(request,new DefaultUDSAdapter());
    }
    
    /**
     * 与查询ID有关的通用检索查询构建方法(适配器使用默认的DefaultUDSAdapter)
     * @param sid 查询ID
     * @return UserDefinedSearch实例对象
     * @throws Exception 创建时可能发生的异常
     */
    public static UserDefinedSearch getUserDefinedSearch(String sid) throws Exception {
        return new UserDefinedSearch(sid,new DefaultUDSAdapter());
    }
    
    /**
     * 通用检索管理台的SQL生成器
     * @return UDSSQLBuilder实例对象
     */
    public static UDSSQLBuilder getUDSSQLBuilder() {
        return new UDSSQLBuilder();
    }
}
