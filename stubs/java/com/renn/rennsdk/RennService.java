/*
 * Stand-in for the Renren SDK's RennService (com.renn.rennsdk), a sign-in SDK that no registry
 * serves. With no signed-in session there is no token to call the Renren open API with, so every
 * request is refused with a RennException.
 */
package com.renn.rennsdk;

import com.renn.rennsdk.exception.RennException;

public class RennService {

	RennService() {
	}

	public void sendAsynRequest(RennParam param, RennExecutor.CallBack callback) throws RennException {
		// Always throws; the Renren SDK sends the request.
		throw new RennException("not logged in to Renren");
	}
}
