/*
 * Declares two string-returning login operations that take key-value parameter maps.
 */
package com.valdaria.localism.activity.login;

import java.util.Map;

public interface ILoginPresenter {

    String login(String url, Map<String, String> params);

    String getWxAuthInfo(Map<String, String> params);

}
