/*
 * Keeps each user's function list in the inherited StubObject storage, with the user name as the
 * key for both setting and reading.
 */
package com.jaltatec.service.security;

import com.core.xml.StubObject;

import java.util.List;

/**
 * 系统权限中心，按用户名存储用户的功能表
 *
 */
public class SecurityContext extends StubObject {
    // 获取某个用户的功能表
    public List getUserFunctionList(String UserName) {
        List fncList = (List) getObject(UserName, null);
        return fncList;
    }

    // 设置某个用户的功能表
    public void setUserFunctionList(String UserName, List fncList) {
        setObject(UserName, fncList);
    }
}
