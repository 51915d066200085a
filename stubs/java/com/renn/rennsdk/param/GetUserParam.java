/*
 * Stand-in for the Renren SDK's GetUserParam (com.renn.rennsdk.param), a sign-in SDK that no
 * registry serves: the user id for a user/get request.
 */
package com.renn.rennsdk.param;

import com.renn.rennsdk.RennParam;

public class GetUserParam extends RennParam {
	private Long mUserId;

	public void setUserId(Long userId) {
		mUserId = userId;
	}
}
