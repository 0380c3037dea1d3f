/*
 * Login contract: takes a JSON request and returns a JSON result.
 */
package com.lanlevio.jincinyun.interfaze;

import org.json.JSONObject;

public interface ILoginService {
	JSONObject onLogin(JSONObject jsonObject);
}
